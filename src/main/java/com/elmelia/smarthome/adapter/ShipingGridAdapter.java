/*
 * Draws a grid of devices for a ShiPinPlayActivity, each tile with an icon and a name that switch
 * between on and off styles. Tapping the icon or its enclosing layout asks the activity's
 * setWarning to switch the device to the opposite state.
 */
package com.elmelia.smarthome.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmelia.smarthome.R;
import com.elmelia.smarthome.activities.ShiPinPlayActivity;
import com.elmelia.smarthome.bean.ConfigObj;
import com.elmelia.smarthome.util.UiCommon;

public class ShipingGridAdapter extends ArrayListAdapter<ConfigObj> {

	private ShiPinPlayActivity activity;

	public ShipingGridAdapter(Activity context) {
		super(context);
		// Requires the context to be a ShiPinPlayActivity; any other type makes this cast throw.
		activity = (ShiPinPlayActivity)context;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup arg2) {
		ViewHolder holder = null;
		if (contentView == null) {
			contentView = LayoutInflater.from(mContext).inflate(
					R.layout.tab_lightitem, null);

			holder = new ViewHolder();
			holder.img = (ImageView) contentView.findViewById(R.id.light_img);
			holder.text = (TextView) contentView.findViewById(R.id.light_name);
			contentView.setTag(holder);
		} else {
			holder = (ViewHolder) contentView.getTag();
		}
		final ConfigObj configObj = (ConfigObj) getItem(position);
		holder.text.setText(configObj.getName());
		// The values "0" and "19" are rewritten in place on the ConfigObj as "off" and "on", so
		// the item keeps the word form after this bind and later clicks compare against it.
		if (configObj.getValue().equals("0")) {
			configObj.setValue("off");
		} else if (configObj.getValue().equals("19")) {
			configObj.setValue("on");
		}
		if ("on".equals(configObj.getValue())) {
			int id = UiCommon.INSTANCE.getBigIconResourceId(
					configObj.getIcon(), "_", "on");
			// When no icon resource is found, the image is left as it was.
			if (id != -1) {
				holder.img.setImageResource(id);
			}
			holder.text.setTextColor(mContext.getResources().getColor(
					R.color.blue));
		} else {
			int id = UiCommon.INSTANCE.getBigIconResourceId(
					configObj.getIcon(), "_", "off");
			if (id != -1) {
				holder.img.setImageResource(id);
			}
			holder.text.setTextColor(mContext.getResources().getColor(
					R.color.gray3));
		}
		holder.img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (configObj.getName() != null
						&& !configObj.getName().equals("")) {
					// The third argument is true when the current value is not "on", so an off
					// tile requests on and an on tile requests off; items with no name do nothing.
					activity.setWarning(configObj.getCluster(),
							configObj.getId(),
							!configObj.getValue().equals("on"));
				}
			}
		});
		((LinearLayout) holder.img.getParent())
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (configObj.getName() != null
								&& !configObj.getName().equals("")) {
							activity.setWarning(configObj.getCluster(),
									configObj.getId(),
									!configObj.getValue().equals("on"));
						}
					}
				});
		return contentView;
	}

	static class ViewHolder {

		ImageView img;
		TextView text;

	}

}
