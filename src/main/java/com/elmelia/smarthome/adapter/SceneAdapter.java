/*
 * Lists candidate devices for a scene in a SceneSetActivity, each row with an icon, name, region
 * and an on/off button. The button state is read from the actions list given through setActions,
 * and tapping the button calls the activity's updateState with the device id.
 */
package com.elmelia.smarthome.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmelia.smarthome.R;
import com.elmelia.smarthome.activities.SceneSetActivity;
import com.elmelia.smarthome.bean.Action;
import com.elmelia.smarthome.bean.ConfigObj;
import com.elmelia.smarthome.util.UiCommon;

import java.util.ArrayList;

public class SceneAdapter extends ArrayListAdapter<ConfigObj> {

	private ArrayList<Action> actions = new ArrayList<Action>();
	private SceneSetActivity activity;

	/**
	 * The context must be a SceneSetActivity; any other activity makes this cast throw
	 * ClassCastException.
	 */
	public SceneAdapter(Activity context) {
		super(context);
		this.activity = (SceneSetActivity) context;
	}

	/**
	 * Replaces the actions by reference without redrawing, so the caller must refresh the list for
	 * the buttons to change.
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
			holder.region = (TextView) contentView
					.findViewById(R.id.scene_set_item_area);
			holder.check = (ImageView) contentView
					.findViewById(R.id.scene_set_item_enable);
			contentView.setTag(holder);
		} else {

			holder = (ViewHolder) contentView.getTag();

		}

		final ConfigObj configObj = mList.get(position);
		// A result of -1 means no icon matched the name, so the default light icon is used.
		int id = UiCommon.INSTANCE.getBigIconResourceId(
				configObj.getIcon(), ".", "");
		if (id!=-1) {
			holder.img.setImageResource(id);
		} else {
			holder.img.setImageResource(R.drawable.onofflight_icon);
		}
		holder.name.setText(configObj.getName());
		holder.region.setText(configObj.getRegion());
		// Only the first action for this device is used; a set-value of "on" or "255" shows the
		// open button, any other value, or no action, the closed one.
		holder.check.setBackgroundDrawable(mContext
				.getResources().getDrawable(R.drawable.butn_close));
		// The closed state is set before the search because the row may be recycled from a device
		// that was shown open.
		for (Action action : actions) {
			if (action.getObjectId().equals(configObj.getId())) {
				if ("set-value".equals(action.getCommand())) {
					if ("on".equals(action.getCommandValue())
							|| "255".equals(action.getCommandValue())) {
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
		
		// The listener is reassigned on every bind so that a recycled row acts on the device it
		// now shows, not the one it was created for.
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
		TextView region;
		ImageView check;
	}

}
