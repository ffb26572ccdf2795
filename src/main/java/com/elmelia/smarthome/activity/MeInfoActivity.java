/*
 * Fills the profile screen from the "Global" preferences and Globals.DEVICELIST. It shows the user
 * name, the label of the host whose identify matches the one saved for this user, and the total
 * number of hosts.
 */
package com.elmelia.smarthome.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elmelia.smarthome.R;
import com.elmelia.smarthome.activities.ExActivity;
import com.elmelia.smarthome.bean.Device;
import com.elmelia.smarthome.util.Globals;

/**
 * 个人信息：登录的用户名、当前主机和已绑定的主机数。
 */
public class MeInfoActivity extends ExActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_info);
		SharedPreferences SP = getSharedPreferences("Global", MODE_PRIVATE);
		((TextView) findViewById(R.id.base_title_text)).setText(getString(R.string.me_info_title));
		findViewById(R.id.base_img_back).setOnClickListener(this);
		findViewById(R.id.base_img_layout).setOnClickListener(this);
		((TextView) findViewById(R.id.me_info_username)).setText(SP.getString("UserName", Globals.USERNAME));

		// 当前主机：与 MenuTabActivity 一样，用保存在 Globals.USERNAME 键下的 identify 在主机列表中查找
		String identify = SP.getString(Globals.USERNAME, "");
		// An empty identify or no matching host leaves the host name blank, and a null host list
		// shows a count of 0.
		String hostName = "";
		int hostNum = 0;
		if (Globals.DEVICELIST != null) {
			hostNum = Globals.DEVICELIST.size();
			for (Device device : Globals.DEVICELIST) {
				if (identify.equals(device.getIdentify())) {
					// A host with a null or empty label is shown by its identify instead.
					hostName = device.getLable() == null || device.getLable().length() == 0
							? device.getIdentify() : device.getLable();
					// Stops at the first match; the count was already taken from the whole list.
					break;
				}
			}
		}
		((TextView) findViewById(R.id.me_info_hostname)).setText(hostName);
		((TextView) findViewById(R.id.me_info_hostnum)).setText(String.valueOf(hostNum));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_img_back:
		case R.id.base_img_layout:
			finish();
			break;
		default:
			break;
		}
	}
}
