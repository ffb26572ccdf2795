/*
 * Lists devices in a TimingSetActivity with an icon, a name and an on/off button, and derives the
 * button state from the actions passed to setActions. Tapping the button calls the activity's
 * updateState with the device id. Unlike the scene rows, these rows also read a set-enable action.
 */
package com.elmelia.smarthome.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmelia.smarthome.R;
import com.elmelia.smarthome.activities.TimingSetActivity;
import com.elmelia.smarthome.bean.Action;
import com.elmelia.smarthome.bean.ConfigObj;
import com.elmelia.smarthome.util.UiCommon;

import java.util.ArrayList;

public class TimingAdapter extends ArrayListAdapter<ConfigObj> {

	private ArrayList<Action> actions = new ArrayList<Action>();
	private TimingSetActivity activity;

	public TimingAdapter(Activity context) {
		super(context);
		// The context must be a TimingSetActivity, or this cast throws.
		this.activity = (TimingSetActivity) context;
	}

	/**
	 * Stores the list by reference with no redraw; refresh the adapter afterwards so the buttons
	 * reflect it.
	 */
	public void setActions(ArrayList<Action> actions) {
		this.actions = actions;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup arg2) {

		ViewHolder holder = null;
		if (contentView == null) {

			contentView = LayoutInflater.from(mContext).inflate(
					R.layout.scene_set_raw, null);

			holder = new ViewHolder();
			holder.img = (ImageView) contentView
					.findViewById(R.id.scene_set_item_img);
			holder.name = (TextView) contentView
					.findViewById(R.id.scene_set_item_name);
			holder.check = (ImageView) contentView
					.findViewById(R.id.scene_set_item_enable);
			contentView.setTag(holder);
		} else {

			holder = (ViewHolder) contentView.getTag();

		}

		final ConfigObj configObj = mList.get(position);
		// A result of -1 means no icon resource matched, so the default light icon is shown.
		int id = UiCommon.INSTANCE.getBigIconResourceId(
				configObj.getIcon(), ".", "");
		if (id!=-1) {
			holder.img.setImageResource(id);
		} else {
			holder.img.setImageResource(R.drawable.onofflight_icon);
		}
		holder.name.setText(configObj.getName());
		holder.check.setBackgroundDrawable(mContext
				.getResources().getDrawable(R.drawable.butn_close));
		// Buttons start closed because rows are recycled. The search stops at the first action for
		// this device, even when its command is neither set-value nor set-enable.
		for (Action action : actions) {
			if (action.getObjectId().equals(configObj.getId())) {
				// set-value is open for "on" or "255"; set-enable is open only for "true". Other
				// commands, or no action, leave the button closed.
				if ("set-value".equals(action.getCommand())) {
					if ("on".equals(action.getCommandValue())
							|| "255".equals(action.getCommandValue())) {
						holder.check.setBackgroundDrawable(mContext
								.getResources().getDrawable(R.drawable.butn_open));
					} else {
						holder.check.setBackgroundDrawable(mContext
								.getResources().getDrawable(R.drawable.butn_close));
					}
				} else if ("set-enable".equals(action.getCommand())) {
					if ("true".equals(action.getCommandValue())) {
						holder.check.setBackgroundDrawable(mContext
								.getResources().getDrawable(R.drawable.butn_open));
					} else {
						holder.check.setBackgroundDrawable(mContext
								.getResources().getDrawable(R.drawable.butn_close));
					}
				}
				break;
			}
		}
		
		// The listener is set on each bind so that a recycled row reports the id of the device it
		// now shows.
		holder.check.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				activity.updateState(configObj.getId());
			}
		});
		

		return contentView;
	}

	static class ViewHolder {
		ImageView img;
		TextView name;
		ImageView check;
	}

}
