/*
 * Shows a grid of icon names taken from the inherited list. Each name is resolved to a drawable
 * through UiCommon, and the cell whose name equals selectItem is highlighted.
 */
package com.elmelia.smarthome.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elmelia.smarthome.R;
import com.elmelia.smarthome.util.UiCommon;

public class IconGridAdapter extends ArrayListAdapter<String> {

	/**
	 * Default selection, so this icon's cell is highlighted until setSelectItem is called.
	 */
	private String selectItem = "onofflight_icon.png";

	public IconGridAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.dev_icon_pick_item, null);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.dev_icon_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A result of -1 means no drawable matched the name, and the cell falls back to the
		// onofflight_icon drawable.
		int resid = UiCommon.INSTANCE.getBigIconResourceId(mList.get(position), "_", "icon");
		if (resid == -1) {
			holder.img.setImageResource(R.drawable.onofflight_icon);
		} else {
			holder.img.setImageResource(resid);
		}

		// An empty selection never matches any cell. The matching cell gets a solid checked
		// colour; the others get a bordered drawable at alpha 40 of 255.
		if (!selectItem.equals("") && selectItem.equals(mList.get(position))) {
			((LinearLayout) convertView).setBackgroundColor(mContext
					.getResources().getColor(R.color.guide_state_checked));
		} else {
			((LinearLayout) convertView).setBackgroundDrawable(mContext
					.getResources().getDrawable(R.drawable.whiteline_border));
			((LinearLayout) convertView).getBackground().setAlpha(40);
		}

		return convertView;
	}

	/**
	 * Takes effect on the next bind, so the caller must notify a data change for the highlight to
	 * move.
	 */
	public void setSelectItem(String selectItem) {
		this.selectItem = selectItem;
	}

	static class ViewHolder {
		ImageView img;
	}

}
