/*
 * Lets the user fill in a new camera, split it into named channels with regions, and save the
 * whole camera list to the home controller. Field editors return values through onActivityResult
 * into the shared static camera and the arrayChannels list, and onResume copies the camera back
 * onto the labels. Pressing complete checks the input, serializes every known camera plus the new
 * one into submitJson and runs save_Task off the UI thread. Only a zero result from the controller
 * stores submitJson in preferences and rebuilds the global camera list; any other result drops the
 * new camera from dataList.
 */
package com.elmelia.smarthome.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.elmelia.smarthome.R;
import com.elmelia.smarthome.bean.Camera2;
import com.elmelia.smarthome.bean.Channels;
import com.elmelia.smarthome.util.Globals;
import com.elmelia.smarthome.util.LinearLayoutForListView;
import com.elmelia.smarthome.util.ObjBuildUtil;
import com.elmelia.smarthome.util.UiCommon;
import com.elmelia.smarthome.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShiPinJKAddActivity extends ExActivity implements View.OnClickListener{
	private TextView tvMaintitle = null;
	private InfoAdapter adapter;
	private LinearLayoutForListView channel_listview;
	private TextView choose_cha_number,area,device_name,type,comm_pro,ip,port,user_name,password;
	private Button complete;
	private RelativeLayout channel_id_re,channel_name_re,area_re,device_name_re,type_re,comm_pro_re,ip_re,port_re,user_name_re,password_re;
	/**
	 * Public and static, so the values shown in onResume are read from this object; initView seeds
	 * every field with an empty string so the length checks in onClick never see null.
	 */
	public static Camera2 camera;
	/**
	 * Cameras already saved, read from the "CameraList" preference; the new camera is appended and
	 * the whole list is sent.
	 */
	private ArrayList<Camera2> dataList;
	private ArrayList<Channels> arrayChannels;
	private SharedPreferences SP;
	private SharedPreferences.Editor editor;
	private String localCameraList;
	/**
	 * Must always match arrayChannels.size(), because InfoAdapter.getCount returns this value
	 * while getItem and getView index arrayChannels.
	 */
	private int channel_number = 1;
	public int current_channel_no = -1;
	/**
	 * Remembers whether the type was DVR on the previous onResume, so channel data is reset only
	 * when the type actually changes.
	 */
	private boolean is_DVR = false;
	private Bundle bundle;
	private Intent intent;
	/**
	 * The JSON built in onClick; save_Task sends it and, on success, stores it unchanged.
	 */
	private String submitJson;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shipinjk_camera_add);
		initView();
	}
	
	@Override
	protected void onResume() {
		// Type and protocol have no case in onActivityResult, so these labels are refreshed from
		// the static camera each time the screen returns.
		choose_cha_number.setText(String.valueOf(channel_number));
		device_name.setText(camera.getName());
		type.setText(camera.getType());
		comm_pro.setText(camera.getProtocol());
		ip.setText(camera.getIpaddr());
		port.setText(camera.getPort());
		user_name.setText(camera.getUser());
		password.setText(camera.getPwd());
		if(type.getText().toString().equals("DVR")){
			
			// Switching to DVR enables the channel-count row and resets to one channel "0".
			// Without the is_DVR guard, returning from any editor would erase the channel names
			// and regions already entered.
			if(is_DVR == false){
				is_DVR = true;
				channel_id_re.setEnabled(true);
				channel_number = 1;
				choose_cha_number.setText(String.valueOf(channel_number));
				arrayChannels.clear();
				Channels channel = new Channels();
				channel.setChannel("0");
				channel.setDescription("");
				channel.setRegion("");
				arrayChannels.add(channel);
				channel_listview.setAdapter(adapter);
				
			}
		}else{
			// Leaving DVR disables the channel-count row and resets to a single channel "0",
			// keeping channel_number and arrayChannels the same size.
			if(is_DVR == true){
				is_DVR = false;
				channel_id_re.setEnabled(false);
				channel_number = 1;
				choose_cha_number.setText(String.valueOf(channel_number));
				arrayChannels.clear();
				Channels channel = new Channels();
				channel.setChannel("0");
				channel.setDescription("");
				channel.setRegion("");
				arrayChannels.add(channel);
				channel_listview.setAdapter(adapter);
			}
			
		}
		super.onResume();
	}
	private void initView() {
		camera = new Camera2();
		camera.setName("");
		camera.setType("");
		camera.setIpaddr("");
		camera.setPort("");
		camera.setUser("");
		camera.setPwd("");
		camera.setProtocol("");
		camera.setSubType("");
		camera.setStatus("");
		SP = getApplicationContext().getSharedPreferences("Global", Activity.MODE_PRIVATE);
		editor = SP.edit();
		// An empty string (no saved list) starts an empty dataList instead of parsing.
		localCameraList = SP.getString("CameraList", "");
		if(localCameraList!=null && localCameraList.length()>0){
			dataList = ObjBuildUtil.str2CameraList2(this, localCameraList);
		}else{
			dataList = new ArrayList<Camera2>();
		}
		arrayChannels = new ArrayList<Channels>();
		// One default channel "0" matches the initial channel_number of 1, so the adapter has an
		// item to draw.
		Channels channel = new Channels();
		channel.setChannel("0");
		channel.setDescription("");
		channel.setRegion("");
		arrayChannels.add(channel);
		tvMaintitle = (TextView)findViewById(R.id.base_title_text);
		tvMaintitle.setText(getString(R.string.basic_information));
		findViewById(R.id.base_img_back).setOnClickListener(this);
		findViewById(R.id.base_img_layout).setOnClickListener(this);
		complete = (Button)findViewById(R.id.base_title_btn);
		complete.setVisibility(View.VISIBLE);
		complete.setOnClickListener(this);
		channel_listview = (LinearLayoutForListView)findViewById(R.id.shipinjk_camera_add_list);
		choose_cha_number = (TextView)findViewById(R.id.shipinjk_camera_add_channel_id);
		device_name = (TextView)findViewById(R.id.shipinjk_camera_add_device_name);
		type = (TextView)findViewById(R.id.shipinjk_camera_add_type);
		comm_pro = (TextView)findViewById(R.id.shipinjk_camera_add_comm_pro);
		ip = (TextView)findViewById(R.id.shipinjk_camera_add_ip);
		port = (TextView)findViewById(R.id.shipinjk_camera_add_port);
		user_name = (TextView)findViewById(R.id.shipinjk_camera_add_user_name);
		password = (TextView)findViewById(R.id.shipinjk_camera_add_password);
		channel_id_re = (RelativeLayout)findViewById(R.id.shipinjk_camera_add_re3);
		device_name_re = (RelativeLayout)findViewById(R.id.shipinjk_camera_add_re4);
		type_re = (RelativeLayout)findViewById(R.id.shipinjk_camera_add_re5);
		comm_pro_re = (RelativeLayout)findViewById(R.id.shipinjk_camera_add_re6);
		ip_re = (RelativeLayout)findViewById(R.id.shipinjk_camera_add_re7);
		port_re = (RelativeLayout)findViewById(R.id.shipinjk_camera_add_re8);
		user_name_re = (RelativeLayout)findViewById(R.id.shipinjk_camera_add_re9);
		password_re = (RelativeLayout)findViewById(R.id.shipinjk_camera_add_re10);
		// Channel count can only be chosen for DVR cameras; onResume toggles this row.
		channel_id_re.setEnabled(false);
		channel_id_re.setOnClickListener(this);
		device_name_re.setOnClickListener(this);
		type_re.setOnClickListener(this);
		comm_pro_re.setOnClickListener(this);
		ip_re.setOnClickListener(this);
		port_re.setOnClickListener(this);
		user_name_re.setOnClickListener(this);
		password_re.setOnClickListener(this);
		adapter = new InfoAdapter();
		// setAdapter is called again after each change to arrayChannels to redraw the rows, since
		// this layout is a custom list class.
		channel_listview.setAdapter(adapter);
	}
	class InfoAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// Returns channel_number, not arrayChannels.size(); the two are kept equal by every
			// place that rebuilds the list.
			return channel_number;
		}

		@Override
		public Object getItem(int position) {
			return arrayChannels.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup arg2) {
			ViewHolder holder;
			// Views are recycled: a new row is inflated only when no old one is passed in, and its
			// child views are cached in a ViewHolder tag.
			if (view == null) {
				holder = new ViewHolder();
				view = LayoutInflater.from(ShiPinJKAddActivity.this).inflate(
						R.layout.shipinjk_camera_add_item, null);
				holder.re1 = (RelativeLayout)view.findViewById(R.id.shipinjk_camera_add_re1);
				holder.re2 = (RelativeLayout)view.findViewById(R.id.shipinjk_camera_add_re2);
				holder.no = (TextView)view.findViewById(R.id.shipinjk_camera_add_tongdao_no);
				holder.channel_name = (TextView)view.findViewById(R.id.shipinjk_camera_add_channel_name);
				holder.area = (TextView)view.findViewById(R.id.shipinjk_camera_add_area);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			// Row label is the channel string resource followed by the channel number, e.g.
			// channel "2" appends "2".
			holder.no.setText(new StringBuilder(getString(R.string.channel)).append(arrayChannels.get(position).getChannel()).toString());
			holder.channel_name.setText(arrayChannels.get(position).getDescription());
			holder.area.setText(arrayChannels.get(position).getRegion());
			final ViewHolder holder1 = holder;
			holder.re1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					intent = new Intent(ShiPinJKAddActivity.this,ShiPinJKTextEditActivity.class);
					intent.putExtra("title", getString(R.string.channel_name));
					intent.putExtra("value", holder1.channel_name.getText().toString());
					intent.putExtra("requestCode", 20);
					// The row position is used as the request code, so onActivityResult can index
					// arrayChannels with requestCode for the name (20) and region (11) results.
					startActivityForResult(intent, position);
				}
			});
			holder.re2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					intent = new Intent(ShiPinJKAddActivity.this, AreaManagerActivity.class);
					bundle = new Bundle();
					bundle.putString("region", holder1.area.getText().toString());
					bundle.putInt("value", 37);
					intent.putExtras(bundle);
					// Same position-as-request-code scheme as the name row; 37 is passed to the
					// area screen under "value".
					startActivityForResult(intent, position);
				}
			});
			return view;
		}
		
	}
	private final class ViewHolder {
		public RelativeLayout re1;
		public RelativeLayout re2;
		public TextView no;
		public TextView channel_name;
		public TextView area;
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.base_img_layout:
		case R.id.base_img_back:
			finish();
			break;
		case R.id.base_title_btn://完成
			// Duplicates are matched by the IP and port pair; when either field is empty, this
			// check is skipped.
			if(camera.getIpaddr().length() > 0 && camera.getPort().length() > 0){
				boolean alreadyAdded = false;
				for (int i=0; i<dataList.size(); i++) { //检查相机列表里是否已经存在要添加的相机
					if (dataList.get(i).getIpaddr().equals(camera.getIpaddr())
							&& dataList.get(i).getPort().equals(camera.getPort())) {
						Toast.makeText(this,getString(R.string.camera_has_been_add), Toast.LENGTH_SHORT).show();
						alreadyAdded = true;
						break;
					}
				}
				if (alreadyAdded) {
					// This break leaves the switch, so nothing is saved when the camera is already
					// listed.
					break;
				}
				
			}
			boolean regionMissing = false;
			// Every channel needs a region; the first empty one stops the save with a toast.
			for(int k = 0;k<arrayChannels.size();k++){
				if(arrayChannels.get(k).getRegion().length()==0){
					Toast.makeText(this, getString(R.string.select_region), Toast.LENGTH_SHORT).show();
					regionMissing = true;
					break;
				}
			}
			if(regionMissing){
				break;
			}
			if(camera.getName().length() > 0 && camera.getType().length() > 0 && camera.getProtocol().length() > 0 
					&& camera.getUser().length() > 0 && camera.getPwd().length() > 0){
				// Each channel gets a fresh upper-case random UUID and is marked active just
				// before saving.
				for (int i=0; i<arrayChannels.size(); i++) {  //为每个channel设置uuid
					String uuid = UUID.randomUUID().toString().toUpperCase();
					arrayChannels.get(i).setUuid(uuid);
					arrayChannels.get(i).setActive("true");
				}
				camera.setChannels(arrayChannels);
				camera.setSubType("");
				camera.setStatus("connected");
				// The camera is appended to the in-memory list before the controller confirms; a
				// failed save takes it out again, so pressing complete again retries it.
				dataList.add(camera);
				// The whole dataList is serialized, not only the new camera, as
				// {"cameralist":[...]} with each camera's channels nested; a channel's description
				// is written under "name".
				JSONObject Obj = new JSONObject();
				JSONArray cameraArray = new JSONArray();
				try{
					for(int i=0; i<dataList.size(); i++){ 
						JSONObject cameraObj = new JSONObject();
						cameraObj.put("name", dataList.get(i).getName());
						cameraObj.put("type", dataList.get(i).getType());
						cameraObj.put("subtype", dataList.get(i).getSubType());
						cameraObj.put("ipaddr", dataList.get(i).getIpaddr());
						cameraObj.put("port", dataList.get(i).getPort());
						cameraObj.put("user", dataList.get(i).getUser());
						cameraObj.put("pwd", dataList.get(i).getPwd());
						cameraObj.put("protocol", dataList.get(i).getProtocol());
						cameraObj.put("status", dataList.get(i).getStatus());
						JSONArray channelArray = new JSONArray();
						for(int j=0; j<dataList.get(i).getChannels().size(); j++){
							JSONObject channelObj = new JSONObject();
							channelObj.put("uuid", dataList.get(i).getChannels().get(j).getUuid());
							channelObj.put("name", dataList.get(i).getChannels().get(j).getDescription());
							channelObj.put("channel", dataList.get(i).getChannels().get(j).getChannel());
							channelObj.put("region", dataList.get(i).getChannels().get(j).getRegion());
							channelObj.put("active", dataList.get(i).getChannels().get(j).getActive());
							channelArray.put(channelObj);
						}
						cameraObj.put("channels", channelArray);
						cameraArray.put(cameraObj);
						
					}
					Obj.put("cameralist", cameraArray);
					submitJson = Obj.toString();
				}catch (JSONException e) {
					e.printStackTrace();
				}
				// The task reads submitJson, so it must be started only after the JSON has been
				// built above.
				new save_Task(this,R.string.loading,R.string.load_fail).execute();
			}else{
				Toast.makeText(this, getString(R.string.please_complete), Toast.LENGTH_SHORT).show();
			}		
			break;	
		case R.id.shipinjk_camera_add_re4://相机名称
			intent = new Intent(ShiPinJKAddActivity.this,ShiPinJKTextEditActivity.class);
			intent.putExtra("title", getString(R.string.device_name));
			intent.putExtra("value", device_name.getText().toString());
			intent.putExtra("requestCode", 4);
			startActivityForResult(intent, 4);
			break;
		case R.id.shipinjk_camera_add_re5://相机类型
			bundle = new Bundle();
			bundle.putString("value", camera.getType());
			bundle.putInt("index", 5);
			bundle.putInt("activity", 37);
			// Type and protocol are chosen through a screen opened by UiCommon with index 5 or 6;
			// this class handles no result for them.
			UiCommon.INSTANCE.showActivity(36, bundle);		
			break;
		case R.id.shipinjk_camera_add_re6://通信协议
			bundle = new Bundle();
			bundle.putString("value", camera.getProtocol());
			bundle.putInt("index", 6);
			bundle.putInt("activity", 37);
			UiCommon.INSTANCE.showActivity(36, bundle);
			break;
		case R.id.shipinjk_camera_add_re7://ip
			intent = new Intent(ShiPinJKAddActivity.this,ShiPinJKTextEditActivity.class);
			intent.putExtra("title", "IP");
			intent.putExtra("value", ip.getText().toString());
			intent.putExtra("requestCode", 7);
			startActivityForResult(intent, 7);
			break;
		case R.id.shipinjk_camera_add_re8://port
			intent = new Intent(ShiPinJKAddActivity.this,ShiPinJKTextEditActivity.class);
			intent.putExtra("title", getString(R.string.port));
			intent.putExtra("value", port.getText().toString());
			intent.putExtra("requestCode", 8);
			startActivityForResult(intent, 8);
			break;
		case R.id.shipinjk_camera_add_re9://username
			intent = new Intent(ShiPinJKAddActivity.this,ShiPinJKTextEditActivity.class);
			intent.putExtra("title", getString(R.string.user_name));
			intent.putExtra("value", user_name.getText().toString());
			intent.putExtra("requestCode", 9);
			startActivityForResult(intent, 9);
			break;
		case R.id.shipinjk_camera_add_re10://password
			intent = new Intent(ShiPinJKAddActivity.this,ShiPinJKTextEditActivity.class);
			intent.putExtra("title", getString(R.string.camera_password));
			intent.putExtra("value", password.getText().toString());
			intent.putExtra("requestCode", 10);
			startActivityForResult(intent, 10);
			break;
		case R.id.shipinjk_camera_add_re3://选择通道数量
			intent = new Intent(ShiPinJKAddActivity.this,ShiPinJKTextEditActivity.class);
			intent.putExtra("title", getString(R.string.choose_channel_number));
			// The current count goes to the editor, which returns the new count as an int under
			// "value" with result code 3.
			intent.putExtra("value", choose_cha_number.getText().toString());
			intent.putExtra("requestCode", 3);
			startActivityForResult(intent, 3);
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null intent (for example after backing out of an editor) changes nothing.
		if(data == null){
			return;
		}
		// the editor reports which field it edited through resultCode; requestCode carries the channel index
		switch(resultCode){
		case 3:
			// The count defaults to 1 when the extra is missing; the list is rebuilt with channels
			// numbered from zero, e.g. 3 gives "0", "1", "2", and all names and regions are
			// cleared.
			channel_number = Integer.valueOf(data.getIntExtra("value", 1));
			Log.i("shipintest", "channel_number:"+channel_number);
			arrayChannels.clear();
			for(int i=0; i<channel_number; i++){
				Channels channel = new Channels();
				channel.setChannel(String.valueOf(i));
				channel.setDescription("");
				channel.setRegion("");
				arrayChannels.add(channel);
			}
			channel_listview.setAdapter(adapter);
			break;
		case 4://相机名称
			camera.setName(data.getStringExtra("value"));
			break;
		case 7://IP
			camera.setIpaddr(data.getStringExtra("value"));
			break;
		case 8://端口
			camera.setPort(data.getStringExtra("value"));
			break;
		case 9://摄像头用户名
			camera.setUser(data.getStringExtra("value"));
			break;
		case 10://摄像头密码
			camera.setPwd(data.getStringExtra("value"));
			break;
		case 11://区域
			// requestCode is the row position passed in getView, so it selects the channel whose
			// region changed.
			arrayChannels.get(requestCode).setRegion(data.getStringExtra("value"));
			channel_listview.setAdapter(adapter);
			break;
		case 20://通道名称
			arrayChannels.get(requestCode).setDescription(data.getStringExtra("value"));
			channel_listview.setAdapter(adapter);
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private class save_Task extends LoadingDialog<Void, Integer> {

		public save_Task(Activity activity, int load_msg, int error_msg) {
			super(activity, load_msg, error_msg);
		}

		@Override
		public Integer doInBackground(Void... arg0) {
			// -2 marks a failed channel connection; otherwise the controller's own code is
			// returned, and only 0 counts as success in doStuffWithResult.
			boolean isConnected = UiCommon.INSTANCE.connectChannel();
			if (!isConnected) {
				return -2;
			}
			return Globals.mCurrentHomeController.setCamerasList(submitJson);
		}

		@Override
		public void doStuffWithResult(Integer ret) {
			if (ret == 0) {
				// Saving submitJson makes it the dataList source the next time this screen opens.
				editor.putString("CameraList", submitJson);
				editor.commit();
				// the list is rebuilt from the same JSON that was just sent (none was loaded before the first camera)
				if (Globals.CAMERAOBJECTLIST != null)
					Globals.CAMERAOBJECTLIST.clear();
				Globals.CAMERAOBJECTLIST = null;
				Globals.CAMERAOBJECTLIST = ObjBuildUtil.str2CameraList(ShiPinJKAddActivity.this, submitJson);
				// A Gson copy of the rebuilt list is stored under a separate preference key.
				editor.putString("CameraListRecombine", new Gson().toJson(Globals.CAMERAOBJECTLIST));
				editor.commit();
				finish();
			} else {
				// Removing the camera leaves dataList as it was loaded, so a later save does not
				// send it twice.
				dataList.remove(camera);
				Toast.makeText(ShiPinJKAddActivity.this, getString(R.string.add_camera_failer), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
}
