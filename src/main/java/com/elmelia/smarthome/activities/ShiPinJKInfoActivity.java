/*
 * Shows, read-only, the settings of the entry of Globals.CAMERAOBJECTLIST chosen by the intent
 * extra "value" (0 when absent). initView fills all ten fields once, and the back controls are the
 * only handled clicks. There is no onResume refresh, so changes saved elsewhere while this screen
 * is open appear only when it is reopened.
 */
package com.elmelia.smarthome.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elmelia.smarthome.R;
import com.elmelia.smarthome.bean.Camera;
import com.elmelia.smarthome.util.Globals;

public class ShiPinJKInfoActivity extends ExActivity implements View.OnClickListener{

	private TextView	tvMaintitle = null;
	
	private TextView channel_name,area,channel_id,device_name,type,comm_pro;
	private TextView ip,port,user_name,password;
	private int value;
	private Camera camera;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shipinjk_camera_info);
		initView();
	}

	private void initView() {
		value = getIntent().getIntExtra("value", 0);
		// This holds the global entry itself, not a copy, and only reads it.
		camera = Globals.CAMERAOBJECTLIST.get(value);
		
		tvMaintitle = (TextView) findViewById(R.id.base_title_text);
		tvMaintitle.setText(getString(R.string.basic_information));
		findViewById(R.id.base_img_back).setOnClickListener(this);
		findViewById(R.id.base_img_layout).setOnClickListener(this);
		channel_name = (TextView) findViewById(R.id.shipinjk_camera_info_channel_name);
		area = (TextView) findViewById(R.id.shipinjk_camera_info_area);
		channel_id = (TextView) findViewById(R.id.shipinjk_camera_info_channel_id);
		device_name = (TextView) findViewById(R.id.shipinjk_camera_info_device_name);
		type = (TextView) findViewById(R.id.shipinjk_camera_info_type);
		comm_pro = (TextView) findViewById(R.id.shipinjk_camera_info_comm_pro);
		ip = (TextView) findViewById(R.id.shipinjk_camera_info_ip);
		port = (TextView) findViewById(R.id.shipinjk_camera_info_port);
		user_name = (TextView) findViewById(R.id.shipinjk_camera_info_user_name);
		password = (TextView) findViewById(R.id.shipinjk_camera_info_password);
		channel_name.setText(camera.getDescription());
		if (camera.getRegion().length() == 0) {
			area.setText("");
		}else {
			area.setText(camera.getRegion());
		}
		channel_id.setText(camera.getChannel());
		device_name.setText(camera.getName());
		type.setText(camera.getType());
		comm_pro.setText(camera.getProtocol());
		ip.setText(camera.getIpaddr());
		port.setText(camera.getPort());
		user_name.setText(camera.getUser());
		password.setText(camera.getPwd());
	}

	@Override
	public void onClick(View arg0) {
		// Both back controls close the screen; no other view registers this listener.
		switch (arg0.getId()) {
		case R.id.base_img_back:
		case R.id.base_img_layout:
			finish();
			break;
		default:
			break;
		}
	}
}
