/*
 * Draws each filter cell as a plain centered TextView, sized to the width and height given at
 * construction, and highlights only the selected position.
 */
package com.elmelia.smarthome.adapter;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.elmelia.smarthome.R;
import com.elmelia.smarthome.bean.SelectModel;

/**
 * 报警信息筛选 (类型 / 位置) 的网格，id 为 -1 的是补齐用的空格，选中项高亮。
 */
public class AlarmGridAdapter extends ArrayListAdapter<SelectModel> {
	private int width, height;
	// 当前选中项
	private int selectItem = -1;

	public AlarmGridAdapter(Activity context, int width, int height) {
		super(context);
		this.width = width;
		this.height = height;
	}

	/**
	 * Only stores the index, with -1 meaning none. The grid uses it the next time getView binds
	 * the cells.
	 */
	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		TextView cell = (TextView) convertView;
		if (cell == null) {
			cell = new TextView(mContext);
			cell.setLayoutParams(new AbsListView.LayoutParams(width, height));
			cell.setGravity(Gravity.CENTER);
			cell.setTextColor(mContext.getResources().getColor(R.color.white));
		}
		SelectModel model = mList.get(position);
		cell.setText(model.getName());
		// A padding cell (id -1) is never highlighted even when selected. Every other cell is
		// reset to transparent because recycled cells keep their old color.
		if (position == selectItem && model.getId() != -1) {
			cell.setBackgroundColor(mContext.getResources().getColor(R.color.base_on_blue));
		} else {
			cell.setBackgroundColor(0);
		}
		return cell;
	}
}
