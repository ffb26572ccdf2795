/*
 * Shows ConfigObj lights as fixed-size grid cells, each with a name and an on/off bulb image, and
 * sends taps to the hosting ZNKZActivity. Cells with a null or empty name are blank placeholders
 * that ignore taps. Binding rewrites a value of "0" to "off" and "19" to "on" inside the object
 * itself, so displaying a cell changes its data.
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
import com.elmelia.smarthome.activity.ZNKZActivity;
import com.elmelia.smarthome.bean.ConfigObj;

public class LightGridAdapter extends ArrayListAdapter<ConfigObj> {

	private String selectItem = "";
	private int width, height;
	private ZNKZActivity activity;

	public LightGridAdapter(Activity context, int width, int height) {
		super(context);
		this.width = width;
		this.height = height;
		// The cast throws ClassCastException unless the adapter is created from a ZNKZActivity.
		this.activity = (ZNKZActivity) context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.tab_lightitem, null);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.light_img);
			holder.text = (TextView) convertView.findViewById(R.id.light_name);
			((LinearLayout) convertView).setLayoutParams(new AbsListView.LayoutParams(width, height));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final ConfigObj configObj = (ConfigObj) getItem(position);
		if (configObj.getName() == null || configObj.getName().equals("")) {
			holder.img.setVisibility(View.INVISIBLE);
			holder.text.setVisibility(View.INVISIBLE);
		} else {
			holder.img.setVisibility(View.VISIBLE);
			holder.text.setVisibility(View.VISIBLE);
			holder.text.setText(configObj.getName());
			// Named cells need a non-null value, since equals is called on it. Example: "19"
			// becomes "on" and shows light_on; a value such as "5" stays unchanged and shows
			// light_normal.
			if (configObj.getValue().equals("0")) {
				configObj.setValue("off");
			} else if (configObj.getValue().equals("19")) {
				configObj.setValue("on");
			}
			if ("on".equals(configObj.getValue())) {
				holder.img.setImageResource(R.drawable.light_on);
			} else {
				holder.img.setImageResource(R.drawable.light_normal);
			}
		}
		((LinearLayout) convertView).getBackground().setAlpha(40);
		// Cluster "1282" calls setWarning with the opposite of the current state, so a value of
		// "on" sends false. Other clusters call toggleOnOff with the type and id. The same handler
		// goes on the image's parent layout below, so a tap anywhere in the cell acts the same
		// way.
		holder.img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (configObj.getName() != null
						&& !configObj.getName().equals("")) {
					if (configObj.getCluster().equals("1282")) {
						activity.setWarning(configObj.getCluster(),
								configObj.getId(), !configObj.getValue().equals("on"));
					} else {
						activity.toggleOnOff(configObj.getType(),
								configObj.getId());
					}
				}
			}
		});

		((LinearLayout) holder.img.getParent())
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						if (configObj.getName() != null
								&& !configObj.getName().equals("")) {
							if (configObj.getCluster().equals("1282")) {
								activity.setWarning(configObj.getCluster(),
										configObj.getId(), !configObj
												.getValue().equals("on"));
							} else {
								activity.toggleOnOff(configObj.getType(),
										configObj.getId());
							}
						}
					}
				});
		return convertView;
	}

	public void setSelectItem(String selectItem) {
		this.selectItem = selectItem;
	}

	static class ViewHolder {
		ImageView img;
		TextView text;
	}

}
