/*
 * Backs a flat device list whose rows carry name, region, kind label and icon, with a heading
 * above each run of equal regions but no section index or pinned heading. When a device has no
 * icon name, getView picks one from its cluster and subtype and writes it back through setIcon
 * before resolving it to a drawable. In add-device mode each row shows a choice marker and reveals
 * its right-hand frame only when the device id is in DevManagerListActivity.configList.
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
import com.elmelia.smarthome.activities.DevManagerListActivity;
import com.elmelia.smarthome.bean.ConfigObj;
import com.elmelia.smarthome.bean.Zigbee;
import com.elmelia.smarthome.util.Globals;
import com.elmelia.smarthome.util.UiCommon;

import java.util.ArrayList;

public class DevManagerAdapter2 extends BaseAdapter {

	private Context context;
	private ArrayList<Zigbee> mList;
	private int selectPosition = -1;
	private boolean isAddDev = false;

	public DevManagerAdapter2(Context context, ArrayList<Zigbee> mList,
			boolean isAddDev) {
		this.context = context;
		this.mList = mList;
		this.isAddDev = isAddDev;

		// Only the constructor replaces a null list. notify stores what it is given, so getCount
		// needs a non-null list from then on.
		if (this.mList == null) {
			this.mList = new ArrayList<Zigbee>();
		}
	}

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
			holder.area = (TextView) convertView
					.findViewById(R.id.devlist_item_area);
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
		holder.area.setText(zigbee.getRegion());
		// Parallel arrays: the first matching type chooses the label at the same index, and no
		// match leaves the kind text unset here.
		for (int i = 0; i < Globals.ZigBee_Type.length; i++) {
			if (Globals.ZigBee_Type[i].equals(zigbee.getType())) {
				holder.kind.setText(Globals.ZigBee_Name[i]);
				break;
			}
		}
		// The default runs only for a null or empty icon name; a name already set is used as it
		// is.
		if (zigbee.getIcon() == null || zigbee.getIcon().equals("")) {
			// Cluster values not listed leave the icon empty, and the lookup below then decides
			// the image.
			switch (zigbee.getCluster()) {
			case 0x0006:
				zigbee.setIcon("onofflight_icon.png");
				break;
			case 0x0008:
				zigbee.setIcon("shade_icon.png");
				break;
			case 0x0500:
				// Within this cluster the subtype picks the icon. An unlisted subtype falls
				// through to the type check, where IASZone gets the contact-sensor icon and
				// anything else gets the light icon.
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
		// -1 means no drawable matched the icon name, so the unkown_off drawable is shown.
		if (id == -1) {
			holder.img.setImageResource(R.drawable.unkown_off);
		} else {
			holder.img.setImageResource(id);
		}

		String code0 = zigbee.getRegion();
		String code1 = position - 1 >= 0 ? mList.get(position - 1).getRegion()
				: "";
		// A heading appears where the region changes from the previous row's; row 0 compares with
		// "", so an empty region there shows none.
		if (!code1.equals(code0)) {
			holder.title.setVisibility(View.VISIBLE);
			holder.title.setText(code0);
		} else {
			holder.title.setVisibility(View.GONE);
		}

		if (!isAddDev) {
			holder.moreImg.setVisibility(View.VISIBLE);
			holder.chooseImg.setVisibility(View.GONE);
		} else {
			// Hidden first and revealed only on an id match, so a recycled row drops the previous
			// device's frame state.
			holder.frame.setVisibility(View.INVISIBLE);
			holder.moreImg.setVisibility(View.GONE);
			holder.chooseImg.setVisibility(View.VISIBLE);

			if (DevManagerListActivity.configList.size() > 0) {
				for (ConfigObj configObj : DevManagerListActivity.configList) {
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
		TextView title, name, area, kind;
		FrameLayout frame;
		ImageView img, moreImg, chooseImg;
	}
}
