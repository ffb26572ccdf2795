/*
 * Backs a flat device list showing each device's name, kind label and icon, with a heading above
 * each run of equal regions and no section index. getView fills in a missing icon name from the
 * device's cluster and subtype, writes it back through setIcon, then resolves it to a drawable. In
 * add-device mode each row shows a choice marker and reveals its right-hand frame only when the
 * device id is in DevManagerList2Activity.configList, a static list read on each add-mode bind.
 */
package com.elmelia.smarthome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmelia.smarthome.R;
import com.elmelia.smarthome.activities.DevManagerList2Activity;
import com.elmelia.smarthome.bean.ConfigObj;
import com.elmelia.smarthome.bean.Zigbee;
import com.elmelia.smarthome.util.Globals;
import com.elmelia.smarthome.util.UiCommon;

import java.util.ArrayList;

public class DevManagerAdapter3 extends BaseAdapter {

	private Context context;
	private ArrayList<Zigbee> mList;
	/**
	 * Nothing in this class assigns it, so getSelectPosition returns -1.
	 */
	private int selectPosition = -1;
	private boolean isAddDev = false;

	public DevManagerAdapter3(Context context, ArrayList<Zigbee> mList,
			boolean isAddDev) {
		this.context = context;
		this.mList = mList;
		this.isAddDev = isAddDev;

		if (this.mList == null) {
			this.mList = new ArrayList<Zigbee>();
		}
	}

	/**
	 * The list is stored as given; unlike in the constructor, a null here is not replaced.
	 */
	public void notify(ArrayList<Zigbee> mList) {
		this.mList = mList;

		notifyDataSetChanged();
	}

	public int getSelectPosition() {
		return selectPosition;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.dev_manager_list_item, null);
			holder.title = (TextView) convertView
					.findViewById(R.id.devlist_item_title);
			holder.name = (TextView) convertView
					.findViewById(R.id.devlist_item_name);
			holder.kind = (TextView) convertView
					.findViewById(R.id.devlist_item_kind);
			holder.img = (ImageView) convertView
					.findViewById(R.id.devlist_item_img);
			holder.frame = (FrameLayout) convertView
					.findViewById(R.id.devlist_item_right);
			holder.moreImg = (ImageView) convertView
					.findViewById(R.id.devlist_item_more);
			holder.chooseImg = (ImageView) convertView
					.findViewById(R.id.devlist_item_choose);

			convertView.setTag(holder);
		}

		Zigbee zigbee = mList.get(position);
		holder.name.setText(zigbee.getName());
		// The first entry equal to the device's type picks the label at the same index of
		// Globals.ZigBee_Name, and no match leaves the text unset.
		for (int i = 0; i < Globals.ZigBee_Type.length; i++) {
			if (Globals.ZigBee_Type[i].equals(zigbee.getType())) {
				holder.kind.setText(Globals.ZigBee_Name[i]);
				break;
			}
		}
		// Only a null or empty icon name gets a default. Listed cluster values choose it, and any
		// other cluster leaves it empty.
		if (zigbee.getIcon() == null || zigbee.getIcon().equals("")) {
			switch (zigbee.getCluster()) {
			case 0x0006:
				zigbee.setIcon("onofflight_icon.png");
				break;
			case 0x0008:
				zigbee.setIcon("shade_icon.png");
				break;
			case 0x0500:
				// An unlisted subtype falls through to the type check: IASZone gets the
				// contact-sensor icon and anything else gets the light icon.
				if (zigbee.getSubtype() == 0x8001)
					zigbee.setIcon("iasdido_icon.png");

				// 门磁传感器
				else if (zigbee.getSubtype() == 0x15)
					zigbee.setIcon("iascontact_sensor_icon.png");

				// motion_sensor 红外传感器
				else if (zigbee.getSubtype() == 0x0d)
					zigbee.setIcon("iasmotion_sensor_icon.png");

				// fire_sensor
				else if (zigbee.getSubtype() == 0x28)
					zigbee.setIcon("iasfire_sensor_icon.png");

				// water_sensor
				else if (zigbee.getSubtype() == 0x2a)
					zigbee.setIcon("iaswater_sensor_icon.png");

				// gas_sensor
				else if (zigbee.getSubtype() == 0x2b)
					zigbee.setIcon("iasgas_sensor_icon.png");

				// iasemergency
				else if (zigbee.getSubtype() == 0x2c)
					zigbee.setIcon("iasemergency_icon.png");

				// iasmovement
				else if (zigbee.getSubtype() == 0x2d)
					zigbee.setIcon("iasmovement_sensor_icon.png");

				// remotecontrol
				else if (zigbee.getSubtype() == 0x010f)
					zigbee.setIcon("remotecontrol_icon.png");
				else
				// 门磁传感器
				if (zigbee.getType().equals("IASZone"))
					zigbee.setIcon("iascontact_sensor_icon.png");
				else
					zigbee.setIcon("onofflight_icon.png");

				break;
			case 0x0502:
				zigbee.setIcon("buzzer_icon.png");
				break;
			}
		}
		int id = UiCommon.INSTANCE.getBigIconResourceId(zigbee.getIcon(), "_",
				"icon");
		// -1 means no drawable matched, so the unkown_off drawable is used.
		if (id == -1) {
			holder.img.setImageResource(R.drawable.unkown_off);
		} else {
			holder.img.setImageResource(id);
		}

		String code0 = zigbee.getRegion();
		String code1 = position - 1 >= 0 ? mList.get(position - 1).getRegion()
				: "";
		// A heading appears on the first row of each region run; row 0 compares with "", so it
		// shows unless its region is empty.
		if (!code1.equals(code0)) {
			holder.title.setVisibility(View.VISIBLE);
			holder.title.setText(code0);
		} else {
			holder.title.setVisibility(View.GONE);
		}

		// isAddDev is set once in the constructor, so all rows take the same branch.
		if (!isAddDev) {
			holder.moreImg.setVisibility(View.VISIBLE);
			holder.chooseImg.setVisibility(View.GONE);
		} else {
			holder.frame.setVisibility(View.INVISIBLE);
			holder.moreImg.setVisibility(View.GONE);
			holder.chooseImg.setVisibility(View.VISIBLE);

			// The frame was hidden just above and is shown only on an id match, so recycled rows
			// never carry over the previous frame.
			if (DevManagerList2Activity.configList.size() > 0) {
				for (ConfigObj configObj : DevManagerList2Activity.configList) {
					if (configObj.getId().equals(zigbee.getId())) {
						holder.frame.setVisibility(View.VISIBLE);
						break;
					}
				}
			}
		}
		return convertView;
	}

	class ViewHolder {
		TextView title, name, kind;
		FrameLayout frame;
		ImageView img, moreImg, chooseImg;
	}
}
