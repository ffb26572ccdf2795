/*
 * Shows regions as fixed-size grid cells, where an entry with an empty name is drawn as an add
 * button instead of a label. A selected index and an edit flag decide which cells show the choose
 * and delete icons, and the last position never shows either. Delete and add taps call back into
 * the owning AreaManagerActivity, so the adapter must be built with that activity.
 */
package com.elmelia.smarthome.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmelia.smarthome.R;
import com.elmelia.smarthome.activities.AreaManagerActivity;
import com.elmelia.smarthome.bean.Region;

import java.util.ArrayList;

/**
 * @variable selectItem 记录当前选择项 删除选项positions参数 true为正在编辑 flase为非编辑
 * @description 区域列表Adapter
 */

public class AreaGridAdapter extends ArrayListAdapter<Region> {
	// 记录当前选择项
	private int selectItem = -1;
	// 删除选项positions参数 true为正在编辑 flase为非编辑
	private boolean isEditState = false;

	private AreaManagerActivity activity;

	private int width, height;

	public AreaGridAdapter(Activity context, int width, int height) {
		super(context);
		this.width = width;
		this.height = height;
		// The cast throws ClassCastException for any other activity.
		activity = (AreaManagerActivity) context;
	}

	public void notifyData(ArrayList<Region> arraylist) {
		// A null list becomes an empty one, so later counting and indexing never meet null.
		setList(arraylist == null ? new ArrayList<Region>() : arraylist);
		notifyDataSetChanged();
	}

	static class ViewHolder {
		TextView name;
		ImageView addImg;
		ImageView deleteImg;
		ImageView chooseImg;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.area_raw, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.area_name);
			holder.addImg = (ImageView) convertView
					.findViewById(R.id.area_addimg);
			holder.deleteImg = (ImageView) convertView
					.findViewById(R.id.area_deleteicon);
			holder.chooseImg = (ImageView) convertView
					.findViewById(R.id.area_chooseicon);
			((LinearLayout) convertView).setLayoutParams(new AbsListView.LayoutParams(
					width, height));

			// The fixed width and height are applied only when a cell is inflated and recycled
			// cells keep them; the cast requires the layout root to be a LinearLayout.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.name.setText(mList.get(position).getName());
		// Region names must not be null; an empty name turns the cell into the add button.
		if (mList.get(position).getName().equals("")) {
			holder.addImg.setVisibility(View.VISIBLE);
			holder.name.setVisibility(View.GONE);
		} else {
			holder.addImg.setVisibility(View.GONE);
			holder.name.setVisibility(View.VISIBLE);
		}

		// 若选择项匹配positions 则显示chooseImg
		if (selectItem == position && position < (getCount() - 1)) {
			// The last position is excluded, so its cell never shows the choose mark even when it
			// is selected.
			holder.chooseImg.setVisibility(View.VISIBLE);
		} else {
			holder.chooseImg.setVisibility(View.GONE);
		}

		// 若为编辑状态 则显示deleteImg
		if (isEditState && position < (getCount() - 1)) {
			holder.deleteImg.setVisibility(View.VISIBLE);
		} else {
			holder.deleteImg.setVisibility(View.GONE);
		}

		holder.deleteImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Removes the region at this row's position and passes it to the activity with -2
				// and the position, then redraws the grid.
				activity.updateUI(mList.remove(position), -2, position);
				notifyDataSetChanged();
			}
		});

		holder.addImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The selection is reset to -1 and passed on, so the edit dialog opens with no
				// region chosen.
				selectItem = -1;
				activity.showEditDialog(selectItem);
			}
		});

		return convertView;
	}

	// 设置选择项
	public void setSelectItem(int selectItem) {
		// Selecting the same index twice clears the selection, e.g. 2 then 2 gives -1; neither
		// this nor setEditState redraws the grid, so the caller must refresh.
		if (this.selectItem == selectItem) {
			this.selectItem = -1;
		} else {
			this.selectItem = selectItem;
		}
	}

	public int getSelectItem() {
		return selectItem;
	}

	// 设置为编辑状态
	public void setEditState(boolean isEditState) {
		this.isEditState = isEditState;
	}

	public boolean getEditState() {
		return isEditState;
	}

}
