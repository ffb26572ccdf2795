/*
 * Edits the settings of one camera channel and saves the whole camera list to the home controller.
 * initView copies entry "value" of Globals.CAMERAOBJECTLIST into the static cameraEdit. It then
 * finds the matching device in the "CameraList" preference by IP and the matching channel by uuid.
 * Each tapped row opens a child editor; text results come back through onActivityResult keyed by
 * request code, and onResume redraws every field from cameraEdit. The title button copies
 * cameraEdit into that device and channel, serialises every device to JSON and hands it to
 * save_Task. Only a return code of 0 rewrites both preferences and Globals.CAMERAOBJECTLIST.
 */
package com.elmelia.smarthome.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.elmelia.smarthome.R;
import com.elmelia.smarthome.bean.Camera;
import com.elmelia.smarthome.bean.Camera2;
import com.elmelia.smarthome.bean.Channels;
import com.elmelia.smarthome.util.Globals;
import com.elmelia.smarthome.util.ObjBuildUtil;
import com.elmelia.smarthome.util.UiCommon;
import com.elmelia.smarthome.widget.LoadingDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShiPinJKEditActivity extends ExActivity implements View.OnClickListener{

	private TextView	tvMaintitle = null;
	private Button complete;
	
	/**
	 * Private preferences file "Global"; the editor below writes both "CameraList" and
	 * "CameraListRecombine" after a successful save.
	 */
	private SharedPreferences SP;
	private SharedPreferences.Editor editor;
	
	private RelativeLayout channel_name_re,area_re,channel_id_re,device_name_re,type_re;
	private RelativeLayout comm_pro_re,ip_re,port_re,user_name_re,password_re;
	private TextView channel_name,area,channel_id,device_name,type,comm_pro;
	private TextView ip,port,user_name,password;
	private Intent intent;
	private Bundle bundle;
	/**
	 * Index into Globals.CAMERAOBJECTLIST taken from the intent extra "value", 0 when absent.
	 */
	private int value;
	/**
	 * Devices parsed from the stored "CameraList" JSON, each holding its channels; the whole list
	 * is re-serialised on save, not only the edited device.
	 */
	private ArrayList<Camera2> Camera2List;
	private Camera2 camera2;
	/**
	 * Built in onClick just before save_Task starts, then read by both doInBackground and
	 * doStuffWithResult.
	 */
	private String submitJson;
	/**
	 * Static, so the object changed by result callbacks survives while child editors are in front.
	 * It is a copy of the entry in Globals.CAMERAOBJECTLIST, so edits reach that list only through a
	 * successful save.
	 */
	public static Camera cameraEdit;
	
	/**
	 * Both default to 0, so if no channel uuid matches, the save replaces the device's first
	 * channel.
	 */
	private int camera2Index = 0,cameraIndex = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shipinjk_camera_edit);
		initView();
	}
	
	@Override
	protected void onResume() {
		// Runs after onActivityResult when a child editor closes, so values set there appear here.
		channel_name.setText(cameraEdit.getDescription());
		if (cameraEdit.getRegion().length() == 0) {
			area.setText("");
		}else {
			area.setText(cameraEdit.getRegion());
		}
		channel_id.setText(cameraEdit.getChannel());
		device_name.setText(cameraEdit.getName());
		type.setText(cameraEdit.getType());
		comm_pro.setText(cameraEdit.getProtocol());
		ip.setText(cameraEdit.getIpaddr());
		port.setText(cameraEdit.getPort());
		user_name.setText(cameraEdit.getUser());
		password.setText(cameraEdit.getPwd());
		super.onResume();
	}

	private void initView() {
		SP = getApplicationContext().getSharedPreferences("Global", MODE_PRIVATE);
		editor = SP.edit();
		value = getIntent().getIntExtra("value", 0);
		Camera2List = ObjBuildUtil.str2CameraList2(getApplicationContext(), SP.getString("CameraList", ""));
		// Serialising and reparsing with Gson yields a separate Camera object built from the
		// global entry.
		cameraEdit = new Gson().fromJson(new Gson().toJson(Globals.CAMERAOBJECTLIST.get(value)), Camera.class);
		
		// find the stored device by IP, then the edited channel by uuid
		String ipStr = cameraEdit.getIpaddr();
		// The first device whose IP matches wins; a later device with the same IP is never edited.
		for (int i = 0; i < Camera2List.size(); i++) {
			if (ipStr.equals(Camera2List.get(i).getIpaddr())) {
				camera2 = Camera2List.get(i);
				camera2Index = i;
				break;
			}
		}
		// no stored device has the same IP (the channel list was reloaded without the stored one): nothing to edit
		if (camera2 == null) {
			Toast.makeText(this, getString(R.string.ZNJJ_LOAD_DATA_FAIL), Toast.LENGTH_SHORT).show();
			finish();
		}
		// The camera2 != null test is needed because finish() does not return from initView, so
		// the view setup below still runs for a finishing activity.
		for (int j = 0; camera2 != null && j < camera2.getChannels().size(); j++) {
			if (camera2.getChannels().get(j).getUuid().equals(cameraEdit.getUuid())) {
				cameraIndex = j;
				break;
			}
		}
		tvMaintitle = (TextView) findViewById(R.id.base_title_text);
		tvMaintitle.setText(getString(R.string.basic_information));
		findViewById(R.id.base_img_back).setOnClickListener(this);
		findViewById(R.id.base_img_layout).setOnClickListener(this);
		complete = (Button) findViewById(R.id.base_title_btn);
		complete.setVisibility(View.VISIBLE);
		complete.setOnClickListener(this);
		channel_name = (TextView) findViewById(R.id.shipinjk_camera_edit_channel_name);
		area = (TextView) findViewById(R.id.shipinjk_camera_edit_area);
		channel_id = (TextView) findViewById(R.id.shipinjk_camera_edit_channel_id);
		device_name = (TextView) findViewById(R.id.shipinjk_camera_edit_device_name);
		type = (TextView) findViewById(R.id.shipinjk_camera_edit_type);
		comm_pro = (TextView) findViewById(R.id.shipinjk_camera_edit_comm_pro);
		ip = (TextView) findViewById(R.id.shipinjk_camera_edit_ip);
		port = (TextView) findViewById(R.id.shipinjk_camera_edit_port);
		user_name = (TextView) findViewById(R.id.shipinjk_camera_edit_user_name);
		password = (TextView) findViewById(R.id.shipinjk_camera_edit_password);
		channel_name_re = (RelativeLayout)findViewById(R.id.shipinjk_camera_edit_re1);
		area_re = (RelativeLayout)findViewById(R.id.shipinjk_camera_edit_re2);
		channel_id_re = (RelativeLayout)findViewById(R.id.shipinjk_camera_edit_re3);
		device_name_re = (RelativeLayout)findViewById(R.id.shipinjk_camera_edit_re4);
		type_re = (RelativeLayout)findViewById(R.id.shipinjk_camera_edit_re5);
		comm_pro_re = (RelativeLayout)findViewById(R.id.shipinjk_camera_edit_re6);
		ip_re = (RelativeLayout)findViewById(R.id.shipinjk_camera_edit_re7);
		port_re = (RelativeLayout)findViewById(R.id.shipinjk_camera_edit_re8);
		user_name_re = (RelativeLayout)findViewById(R.id.shipinjk_camera_edit_re9);
		password_re = (RelativeLayout)findViewById(R.id.shipinjk_camera_edit_re10);
		channel_name_re.setOnClickListener(this);
		area_re.setOnClickListener(this);
		channel_id_re.setOnClickListener(this);
		device_name_re.setOnClickListener(this);
		type_re.setOnClickListener(this);
		comm_pro_re.setOnClickListener(this);
		ip_re.setOnClickListener(this);
		port_re.setOnClickListener(this);
		user_name_re.setOnClickListener(this);
		password_re.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		// Text rows pass the currently shown value and a request code; the same code, also sent as
		// the "requestCode" extra, selects the field in onActivityResult.
		switch (arg0.getId()) {
		case R.id.base_img_back:
		case R.id.base_img_layout:
			finish();
			break;
		case R.id.shipinjk_camera_edit_re1:
			intent = new Intent(this, ShiPinJKTextEditActivity.class);
			intent.putExtra("title", getString(R.string.channel_name));
			intent.putExtra("value", channel_name.getText().toString());
			intent.putExtra("requestCode", 1);
			startActivityForResult(intent, 1);
			break;
		// The region picker gets the current region and value 34; its result arrives under code 11
		// and is stored with setRegion.
		case R.id.shipinjk_camera_edit_re2:
			intent = new Intent(this, AreaManagerActivity.class);
			bundle = new Bundle();
			bundle.putString("region",cameraEdit.getRegion());
			bundle.putInt("value", 34);
			intent.putExtras(bundle);
			startActivityForResult(intent, 11);
			break;
		case R.id.shipinjk_camera_edit_re4:
			intent = new Intent(this, ShiPinJKTextEditActivity.class);
			intent.putExtra("title", getString(R.string.device_name));
			intent.putExtra("value", device_name.getText().toString());
			intent.putExtra("requestCode", 4);
			startActivityForResult(intent, 4);
			break;
		case R.id.shipinjk_camera_edit_re5:
			// A DVR with more than one channel cannot change type, because type is stored once per
			// device and is shared by all its channels.
			if (cameraEdit.getType().equals("DVR")&&camera2.getChannels().size()>1) {
				Toast.makeText(ShiPinJKEditActivity.this, getString(R.string.modify_type_error), Toast.LENGTH_SHORT).show();
			}else {
				bundle = new Bundle();
				// Type and protocol pickers are opened through UiCommon rather than for a result,
				// so no case in onActivityResult handles them.
				bundle.putString("value", cameraEdit.getType());
				bundle.putInt("index", 5);
				bundle.putInt("activity", 34);
				UiCommon.INSTANCE.showActivity(36, bundle);
			}
			break;
		case R.id.shipinjk_camera_edit_re6:
			bundle = new Bundle();
			bundle.putString("value", cameraEdit.getProtocol());
			bundle.putInt("index", 6);
			bundle.putInt("activity", 34);
			UiCommon.INSTANCE.showActivity(36, bundle);
			break;
		case R.id.shipinjk_camera_edit_re7:
			intent = new Intent(this, ShiPinJKTextEditActivity.class);
			intent.putExtra("title", "IP");
			intent.putExtra("value", ip.getText().toString());
			intent.putExtra("requestCode", 7);
			startActivityForResult(intent, 7);
			break;
		case R.id.shipinjk_camera_edit_re8:
			intent = new Intent(this, ShiPinJKTextEditActivity.class);
			intent.putExtra("title", getString(R.string.port));
			intent.putExtra("value", port.getText().toString());
			intent.putExtra("requestCode", 8);
			startActivityForResult(intent, 8);
			break;
		case R.id.shipinjk_camera_edit_re9:
			intent = new Intent(this, ShiPinJKTextEditActivity.class);
			intent.putExtra("title", getString(R.string.user_name));
			intent.putExtra("value", user_name.getText().toString());
			intent.putExtra("requestCode", 9);
			startActivityForResult(intent, 9);
			break;
		case R.id.shipinjk_camera_edit_re10:
			intent = new Intent(this, ShiPinJKTextEditActivity.class);
			intent.putExtra("title", getString(R.string.password));
			intent.putExtra("value", password.getText().toString());
			intent.putExtra("requestCode", 10);
			startActivityForResult(intent, 10);
			break;
		case R.id.base_title_btn:
			// All eight device and region fields must be non-empty; channel name and channel id
			// are not checked.
			if (cameraEdit.getName().length()>0&&cameraEdit.getType().length()>0&&cameraEdit.getProtocol().length()>0
					&&cameraEdit.getIpaddr().length()>0&&cameraEdit.getPort().length()>0&&cameraEdit.getUser().length()>0
					&&cameraEdit.getPwd().length()>0&&cameraEdit.getRegion().length()>0) {
					// Device-level fields are copied into the stored device, so every channel of
					// that device gets the new IP, port, user and password.
					camera2.setName(cameraEdit.getName());
					camera2.setType(cameraEdit.getType());
					camera2.setSubType(cameraEdit.getSubType());
					camera2.setIpaddr(cameraEdit.getIpaddr());
					camera2.setPort(cameraEdit.getPort());
					camera2.setUser(cameraEdit.getUser());
					camera2.setPwd(cameraEdit.getPwd());
					camera2.setProtocol(cameraEdit.getProtocol());
					camera2.setStatus(cameraEdit.getStatus());
					camera2.setSdate(cameraEdit.getSdate());
					
					// A fresh Channels object with these five fields replaces the stored channel
					// at cameraIndex.
					Channels channel = new Channels();
					channel.setActive(cameraEdit.getActive());
					channel.setChannel(cameraEdit.getChannel());
					channel.setDescription(cameraEdit.getDescription());
					channel.setRegion(cameraEdit.getRegion());
					channel.setUuid(cameraEdit.getUuid());
					
					camera2.getChannels().set(cameraIndex, channel);
					Camera2List.set(camera2Index, camera2);
					
					// The output has the shape
					// {"cameralist":[{name,type,subtype,ipaddr,port,user,pwd,protocol,status,channels:[{uuid,name,channel,region,active}]}]},
					// where the channel "name" holds the description; sdate is set on the device
					// above but not written here.
					JSONObject Obj = new JSONObject();
					JSONArray cameraArray = new JSONArray();
					try {
						for (int i = 0; i < Camera2List.size(); i++) {
							JSONObject cameraObj = new JSONObject();
							cameraObj.put("name", Camera2List.get(i).getName());
							cameraObj.put("type", Camera2List.get(i).getType());
							cameraObj.put("subtype", Camera2List.get(i).getSubType());
							cameraObj.put("ipaddr", Camera2List.get(i).getIpaddr());
							cameraObj.put("port", Camera2List.get(i).getPort());
							cameraObj.put("user", Camera2List.get(i).getUser());
							cameraObj.put("pwd", Camera2List.get(i).getPwd());
							cameraObj.put("protocol", Camera2List.get(i).getProtocol());
							cameraObj.put("status", Camera2List.get(i).getStatus());
							JSONArray channelArray = new JSONArray();
							for (int j = 0; j < Camera2List.get(i).getChannels().size(); j++) {
								JSONObject channelObj = new JSONObject();
								channelObj.put("uuid", Camera2List.get(i).getChannels().get(j).getUuid());
								channelObj.put("name", Camera2List.get(i).getChannels().get(j).getDescription());
								channelObj.put("channel", Camera2List.get(i).getChannels().get(j).getChannel());
								channelObj.put("region", Camera2List.get(i).getChannels().get(j).getRegion());
								channelObj.put("active", Camera2List.get(i).getChannels().get(j).getActive());
								channelArray.put(channelObj);
							}
							cameraObj.put("channels", channelArray);
							cameraArray.put(cameraObj);
						}
						Obj.put("cameralist", cameraArray);
						submitJson = Obj.toString();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					new save_Task(ShiPinJKEditActivity.this, R.string.loading, R.string.load_fail).execute();
			}else {
				Toast.makeText(ShiPinJKEditActivity.this, getString(R.string.please_complete), Toast.LENGTH_SHORT).show();
			}
			break;
		// Row re3 (channel id) has a listener but no case, so tapping it lands here and does
		// nothing.
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null result skips every update and also the super call; resultCode is not checked, so
		// any returned data is applied.
		if (data != null) {
			switch (requestCode) {
			case 1:
				cameraEdit.setDescription(data.getStringExtra("value"));
				break;
			case 4:
				cameraEdit.setName(data.getStringExtra("value"));
				break;
			case 7:
				cameraEdit.setIpaddr(data.getStringExtra("value"));
				break;
			case 8:
				cameraEdit.setPort(data.getStringExtra("value"));
				break;
			case 9:
				cameraEdit.setUser(data.getStringExtra("value"));
				break;
			case 10:
				cameraEdit.setPwd(data.getStringExtra("value"));
				break;
			case 11:
				cameraEdit.setRegion(data.getStringExtra("value"));
				break;
			default:
				break;
			}

			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Sends submitJson to the current home controller and, on success, makes local state match
	 * what was sent.
	 */
	private class save_Task extends LoadingDialog<Void, Integer> {
		public save_Task(Activity ctx, int loadingMsg, int failMsg) {
			super(ctx, loadingMsg, failMsg);
		}

		@Override
		public Integer doInBackground(Void... params) {
			int rs;
			// -2 marks a failed channel connection; otherwise the controller's own return code is
			// passed through, and only 0 counts as success below.
			if (!UiCommon.INSTANCE.connectChannel()) {
				rs = -2;
				Log.i("shipintest", "!UiCommon.INSTANCE.connectChannel():"+rs);
			} else {
				int ret = Globals.mCurrentHomeController.setCamerasList(submitJson);
				rs = ret;
				Log.i("shipintest", "ret:"+ret);
			}
			return rs;
		}

		@Override
		public void doStuffWithResult(Integer ret) {
			if (ret == 0) {
				// Order matters: the new "CameraList" is stored first, then the flat per-channel
				// list is rebuilt from the same JSON and stored as "CameraListRecombine", so both
				// preferences and the global list agree.
				editor.putString("CameraList", submitJson);
				editor.commit();
				// clear() empties the old list object itself, so any screen still holding that
				// reference sees it empty.
				Globals.CAMERAOBJECTLIST.clear();
				Globals.CAMERAOBJECTLIST = null;
				Globals.CAMERAOBJECTLIST = ObjBuildUtil.str2CameraList(ShiPinJKEditActivity.this, submitJson);
				editor.putString("CameraListRecombine", new Gson().toJson(Globals.CAMERAOBJECTLIST));
				editor.commit();
				finish();
			}else {
				// Any non-zero code, including -2, keeps the screen open with cameraEdit
				// unchanged, so the user can retry.
				Toast.makeText(ShiPinJKEditActivity.this, getString(R.string.submit_information_failure), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
