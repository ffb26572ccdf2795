/*
 * Binds each ConfigObj to a recycled guard_item row through a ViewHolder kept in the view's tag.
 * Each row shows the big icon, name, region, battery and a colored state.
 */
package com.elmelia.smarthome.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmelia.smarthome.R;
import com.elmelia.smarthome.bean.ConfigObj;
import com.elmelia.smarthome.util.UiCommon;

/**
 * 安防界面的防区传感器列表：图标、名称、区域、电量和状态 (离线 / 报警 / 正常)。
 */
public class GuardAdapter extends ArrayListAdapter<ConfigObj> {

	public GuardAdapter(Activity context) {
		super(context);
	}

	/**
	 * Keeps the row's child views so that a recycled row skips the findViewById lookups.
	 */
	static class ViewHolder {
		ImageView icon;
		TextView name;
		TextView region;
		TextView battery;
		TextView state;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.guard_item, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.guard_item_icon);
			holder.name = (TextView) convertView.findViewById(R.id.guard_item_name);
			holder.region = (TextView) convertView.findViewById(R.id.guard_item_region);
			holder.battery = (TextView) convertView.findViewById(R.id.guard_item_battery);
			holder.state = (TextView) convertView.findViewById(R.id.guard_item_state);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ConfigObj obj = mList.get(position);
		// An icon that resolves to no drawable (-1) falls back to the unknown-device image.
		int id = UiCommon.INSTANCE.getBigIconResourceId(obj.getIcon(), "_", "icon");
		holder.icon.setImageResource(id == -1 ? R.drawable.unkown_off : id);
		holder.name.setText(obj.getName());
		holder.region.setText(obj.getRegion());
		// A null or empty battery leaves the field blank instead of filling the format string with
		// nothing.
		holder.battery.setText(TextUtils.isEmpty(obj.getBattery()) ? ""
				: mContext.getString(R.string.guard_battery, obj.getBattery()));

		// 离线优先，其次 value 非 0 为报警
		String value = obj.getValue();
		// Offline is checked first, so an offline sensor reads offline even with an alarm value.
		// An online of "false" or "0" means offline; anything else, null included, counts as
		// online.
		if ("false".equals(obj.getOnline()) || "0".equals(obj.getOnline())) {
			holder.state.setText(R.string.guard_offline);
			holder.state.setTextColor(mContext.getResources().getColor(R.color.gray));
		} else if (TextUtils.isEmpty(value) || "0".equals(value) || "off".equals(value)) {
			holder.state.setText(R.string.guard_normal);
			holder.state.setTextColor(mContext.getResources().getColor(R.color.guide_state_checked));
		} else {
			holder.state.setText(R.string.guard_alarm);
			holder.state.setTextColor(Color.RED);
		}
		return convertView;
	}
}
