/*
 * Shows the user's cameras as a grid of square tiles, each with a stored snapshot or a placeholder
 * icon, and offers open, info, edit and delete actions from a bottom popup menu. Camera data lives
 * in Globals.CAMERAOBJECTLIST and in two entries of the "Global" preferences: "CameraList" holds
 * the device-level JSON, and "CameraListRecombine" holds the Gson form of the flat Camera list.
 * Pull-to-refresh asks the home controller for the list and passes the reply to a Handler, which
 * rebuilds both stores and the adapter. Deletion edits localCameraList, serializes it into
 * submitJson and sends it through save_Task, which updates the preferences only on a zero result.
 * A tile's menu button records the tile index in item_pressed, and the popup's actions read it.
 */
package com.elmelia.smarthome.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.elmelia.smarthome.R;
import com.elmelia.smarthome.adapter.ArrayListAdapter;
import com.elmelia.smarthome.bean.Camera;
import com.elmelia.smarthome.bean.Camera2;
import com.elmelia.smarthome.bean.Channels;
import com.elmelia.smarthome.util.Globals;
import com.elmelia.smarthome.util.ObjBuildUtil;
import com.elmelia.smarthome.util.UiCommon;
import com.elmelia.smarthome.widget.LoadingDialog;
import com.elmelia.smarthome.widget.RefreshLoadLayout;
import com.torvato.smarthomesdk.SHResultListener;

import java.io.File;
import java.sql.Date;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频监控主界面
 * 
 */
public class ShiPinJKActivity extends ExActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
	private RefreshLoadLayout swipeLayout;
	private RelativeLayout frame;
	private GridView gridView;
	private ArrayList<Camera> dataList;
	/**
	 * Index into dataList of the tile whose menu was opened last; it is set by the adapter's more
	 * button before the popup shows and is read by every popup action.
	 */
	private int item_pressed;
	private ImageView add;
	private SharedPreferences SP;
	private SharedPreferences.Editor editor;
	/**
	 * The device in localCameraList that owns the channel being deleted; camera2Index is its
	 * position in that list and cameraIndex is the channel's position inside it.
	 */
	private Camera2 camera2;
	private int camera2Index = 0;
	private int cameraIndex = 0;
	/**
	 * Device-level list parsed from the "CameraList" preference; reloaded in onResume and after a
	 * failed save, so removals made during deletion are dropped unless the server accepts them.
	 */
	private ArrayList<Camera2> localCameraList;
	/**
	 * Built by the delete action, then read by save_Task both when sending and when storing it
	 * after success.
	 */
	private String submitJson;
	private boolean theLast=false;//当前所需删除的摄像头是否为仅剩一个摄像头
	private CameraGridAdapter mAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.spjk);
		initView();
	}



	/**
	 * Takes the shared list from Globals when one exists, otherwise keeps the list already held
	 * (empty on first start); localCameraList is reparsed so that deletion matches against the
	 * stored JSON.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(Globals.CAMERAOBJECTLIST !=null) {
			dataList = Globals.CAMERAOBJECTLIST;
		}
		localCameraList = ObjBuildUtil.str2CameraList2(getApplicationContext(),
				SP.getString("CameraList", ""));
		mAdapter.setList(dataList);
		mAdapter.notifyDataSetChanged();

	}


	private void initView() {
		// SP must be assigned here, before onResume reads "CameraList" from it.
		SP = getSharedPreferences("Global", Context.MODE_PRIVATE);
		editor = SP.edit();
		frame = (RelativeLayout) findViewById(R.id.spjk_frame);
		add = (ImageView) findViewById(R.id.shipinjk_camera_add_right);
		// With Globals.ISYANSHISTATE set, the add button is hidden but keeps its space, and its
		// click listener is still attached below.
		if(Globals.ISYANSHISTATE){
			add.setVisibility(View.INVISIBLE);
		}
		findViewById(R.id.shipinjk_camera_add_back).setOnClickListener(this);
		findViewById(R.id.shipinjk_camera_add_left).setOnClickListener(this);
		findViewById(R.id.shipinjk_camera_add_right).setOnClickListener(this);
		dataList = new ArrayList<Camera>();
		gridView = (GridView) findViewById(R.id.spjk_gridview);
		// 设置每列的宽度
		int itemWidth = getWindowManager().getDefaultDisplay().getWidth() / 2;
		// Tiles are square at half the display width; a 1080-pixel-wide screen gives 540 by 540
		// tiles.
		int itemHeight = getWindowManager().getDefaultDisplay().getWidth() / 2;
		mAdapter = new CameraGridAdapter(this, itemWidth, itemHeight);
		gridView.setAdapter(mAdapter);
		swipeLayout = (RefreshLoadLayout) findViewById(R.id.spjk_swipelayout);
		swipeLayout.setGridView(gridView);
		// Pulling the grid down calls this activity's onRefresh.
		swipeLayout.setOnRefreshListener(this);
		
	}

	private PopupWindow edit_camera_pop;

	/**
	 * The popup is built on first use and reused afterwards; each of its rows routes clicks to
	 * this activity's onClick.
	 */
	private void showPopupWindowEditCamera() {
		if (edit_camera_pop == null) {
			LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = mLayoutInflater.inflate(R.layout.shipinjk_edit_camera, null);
			RelativeLayout re = (RelativeLayout) view.findViewById(R.id.shipinjk_edit_camera_re);
			RelativeLayout open = (RelativeLayout) view.findViewById(R.id.shipinjk_edit_camera_open);
			RelativeLayout info = (RelativeLayout) view.findViewById(R.id.shipinjk_edit_camera_info);
			RelativeLayout edit = (RelativeLayout) view.findViewById(R.id.shipinjk_edit_camera_edit);
			RelativeLayout delete = (RelativeLayout) view.findViewById(R.id.shipinjk_edit_camera_delete);
			re.setOnClickListener(this);
			open.setOnClickListener(this);
			info.setOnClickListener(this);
			edit.setOnClickListener(this);
			delete.setOnClickListener(this);
			edit_camera_pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			edit_camera_pop.setAnimationStyle(R.style.AnimBottom);
			edit_camera_pop.setFocusable(true);
			edit_camera_pop.setOutsideTouchable(true);
			// A background drawable is set because PopupWindow dismisses on outside touches and
			// the back key only when it has one.
			edit_camera_pop.setBackgroundDrawable(new BitmapDrawable());
		}
		edit_camera_pop.update();
		edit_camera_pop.showAtLocation(frame, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * 关闭弹出pop
	 */
	private void closePopupWindowEditCamera() {
		if (edit_camera_pop != null) {
			edit_camera_pop.dismiss();
		}
	}

	/**
	 * 启动监控
	 * 
	 * @param position
	 */
	private void showVideo(int position) {
		// Stamps the current time as sdate on each entry whose uuid matches the chosen camera,
		// saving the whole list to "CameraListRecombine" after every match, then opens a screen
		// through UiCommon with "id" 1 and the camera.
		Camera camera = dataList.get(position);
		
		if(dataList!=null){
			for(int i=0;i<dataList.size();i++){
				if(camera.getUuid().equals(dataList.get(i).getUuid())){
					dataList.get(i).setSdate(UiCommon.INSTANCE.Date2Str(new Date(System.currentTimeMillis())));
					editor.putString("CameraListRecombine", new Gson().toJson(dataList));
					editor.commit();
				}
			}
		}
		
		Bundle bundle = new Bundle();
		bundle.putInt("id", 1);
		bundle.putSerializable("camera", camera);
		UiCommon.INSTANCE.showActivity(56, bundle);
	}

	@Override
	public void onClick(View v) {
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		// Both back controls close the screen; the info and edit actions pass item_pressed as
		// "value".
		case R.id.shipinjk_camera_add_left:
		case R.id.shipinjk_camera_add_back:
			finish();
			break;
		case R.id.shipinjk_camera_add_right:
			UiCommon.INSTANCE.showActivity(37, null);
			break;
		case R.id.shipinjk_edit_camera_re:
			closePopupWindowEditCamera();
			break;
		case R.id.shipinjk_edit_camera_open:
			showVideo(item_pressed);
			closePopupWindowEditCamera();
			break;
		case R.id.shipinjk_edit_camera_info:
			bundle.putInt("value", item_pressed);
			UiCommon.INSTANCE.showActivity(35, bundle);
			closePopupWindowEditCamera();
			break;
		case R.id.shipinjk_edit_camera_edit:
			bundle.putInt("value", item_pressed);
			UiCommon.INSTANCE.showActivity(34, bundle);
			closePopupWindowEditCamera();
			break;
		case R.id.shipinjk_edit_camera_delete:
			if(dataList.size()!=1){
				theLast=false;
				String ipStr = dataList.get(item_pressed).getIpaddr();
				camera2 = null;
				// The first stored device whose ipaddr equals the tile's is taken as its owner.
				for(int i=0;i<localCameraList.size();i++){
					if(ipStr.equals(localCameraList.get(i).getIpaddr())){
						camera2 = localCameraList.get(i);
						camera2Index = i;
						break;
					}
				}
				// a channel whose device the stored list does not hold (the list was reloaded elsewhere) is not deleted
				if(camera2 == null){
					Toast.makeText(this, getString(R.string.delete_failed), Toast.LENGTH_SHORT).show();
					closePopupWindowEditCamera();
					break;
				}

				// A device with a single channel is removed entirely rather than being left with
				// an empty channel array.
				if(camera2.getChannels().size()==1){
					localCameraList.remove(camera2Index);
				}else{
					// The channel is found by uuid within the owning device.
					for(int j=0;j<camera2.getChannels().size();j++){
						if(camera2.getChannels().get(j).getUuid().equals(dataList.get(item_pressed).getUuid())){
							cameraIndex=j;
							break;
						}
					}

					camera2.getChannels().remove(cameraIndex);
					localCameraList.set(camera2Index, camera2);
				}
			}else{
				// When the tile is the only one left, the list is replaced by one device whose
				// fields and single channel are all empty strings, so the submitted cameralist
				// array still holds one entry.
				theLast=true;
				Camera2 camera2 = new Camera2();
				camera2.setName("");
				camera2.setType("");
				camera2.setIpaddr("");
				camera2.setPort("");
				camera2.setUser("");
				camera2.setPwd("");
				camera2.setProtocol("");
				camera2.setSubType("");
				camera2.setStatus("");
				ArrayList<Channels> arrayChannels = new ArrayList<Channels>();
				Channels channel = new Channels();
				channel.setChannel("");
				channel.setDescription("");
				channel.setRegion("");
				channel.setActive("");
				channel.setUuid("");
				arrayChannels.add(channel);
				camera2.setChannels(arrayChannels);
				localCameraList.clear();
				localCameraList.add(camera2);
			}
			
			// Result shape:
			// {"cameralist":[{"name":..,"type":..,"subtype":..,..,"channels":[{"uuid":..,"name":..,"channel":..,"region":..,"active":..}]}]},
			// where a channel's "name" comes from its description.
			JSONObject Obj = new JSONObject();
			JSONArray cameraArray = new JSONArray();
			try {
				for(int i=0;i<localCameraList.size();i++){
					JSONObject cameraObj = new JSONObject();
					cameraObj.put("name", localCameraList.get(i).getName());
					cameraObj.put("type", localCameraList.get(i).getType());
					cameraObj.put("subtype", localCameraList.get(i).getSubType());
					cameraObj.put("ipaddr", localCameraList.get(i).getIpaddr());
					cameraObj.put("port", localCameraList.get(i).getPort());
					cameraObj.put("user", localCameraList.get(i).getUser());
					cameraObj.put("pwd", localCameraList.get(i).getPwd());
					cameraObj.put("protocol", localCameraList.get(i).getProtocol());
					cameraObj.put("status", localCameraList.get(i).getStatus());
					
					JSONArray channelArray = new JSONArray();
					for(int j=0;j<localCameraList.get(i).getChannels().size();j++){
					JSONObject channelObj = new JSONObject();
					channelObj.put("uuid", localCameraList.get(i).getChannels().get(j).getUuid());
					channelObj.put("name", localCameraList.get(i).getChannels().get(j).getDescription());
					channelObj.put("channel", localCameraList.get(i).getChannels().get(j).getChannel());
					channelObj.put("region", localCameraList.get(i).getChannels().get(j).getRegion());
					channelObj.put("active", localCameraList.get(i).getChannels().get(j).getActive());
					channelArray.put(channelObj);
					}
					cameraObj.put("channels", channelArray);
					cameraArray.put(cameraObj);
				}
			Obj.put("cameralist", cameraArray);
			submitJson = Obj.toString();
			} catch (JSONException e) {
				// If serialization throws, submitJson keeps its previous value and the task is
				// still started.
				e.printStackTrace();
			}
			// The grid is not changed here; only a zero result from save_Task refreshes it.
			new save_Task(this, R.string.loading, R.string.load_fail).execute();
			closePopupWindowEditCamera();
			break;
		default:
			break;
		}
	}

	/**
	 * Holds its own editor on the "Global" preferences because its tile click listeners write the
	 * updated list there.
	 */
	public class CameraGridAdapter extends ArrayListAdapter<Camera> {
		private Context context;
		private int width, height;
		private SharedPreferences SP;
		private SharedPreferences.Editor editor;
		public CameraGridAdapter(Activity context, int width, int height) {
			super(context);
			this.context = context;
			this.width = width;
			this.height = height;
			SP = context.getSharedPreferences("Global", Context.MODE_PRIVATE);
			editor = SP.edit();
		}
		
		

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			ViewHolder holder;
			// 如果缓存convertView为空，则需要创建View
			if (convertView == null) {
				// New cells are created only when the grid has no view to recycle; recycled cells
				// reuse the ViewHolder kept in their tag.
				convertView = LayoutInflater.from(mContext).inflate(R.layout.camera_grid_item, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.camera_grid_item_name);
				holder.area = (TextView) convertView.findViewById(R.id.camera_grid_item_area);
				holder.bgIv = (ImageView) convertView.findViewById(R.id.camera_grid_item_iv);
				holder.moreIv = (ImageView) convertView.findViewById(R.id.camera_grid_item_more);
				holder.cameraIv = (ImageView) convertView.findViewById(R.id.camera_grid_item_camera);
				// Each created cell is given the width and height passed in, so every tile has the
				// same size.
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(width, height);
				((LinearLayout)convertView).setLayoutParams(lp);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.name.setText(mList.get(position).getName());
			holder.area.setText(mList.get(position).getRegion());
			// Without a logged-in user name there is no snapshot folder, so the placeholder icon
			// is shown.
			if (Globals.USERNAME == null || Globals.USERNAME.length() == 0) {
				holder.bgIv.setVisibility(View.GONE);
				holder.cameraIv.setVisibility(View.VISIBLE);
			} else {
				// Snapshots are read from the user's IMAGE folder, in a file named by
				// UiCommon.toMd5 of the channel uuid's bytes; a null bitmap falls back to the
				// placeholder.
				String path = UiCommon.INSTANCE.DEFAULT_DATA_USER_BASEPATH + Globals.USERNAME + File.separator + "IMAGE";
				String name = UiCommon.INSTANCE.toMd5(mList.get(position).getUuid().getBytes());
				Bitmap m = UiCommon.INSTANCE.getPic2(path, name);
				if (m == null) {
					holder.bgIv.setVisibility(View.GONE);
					holder.cameraIv.setVisibility(View.VISIBLE);
				} else {
					holder.bgIv.setImageBitmap(m);
					holder.bgIv.setVisibility(View.VISIBLE);
					holder.cameraIv.setVisibility(View.GONE);
				}
			}
			// Listeners are set again on every getView so a recycled cell acts on the position it
			// now shows.
			holder.bgIv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Camera camera = mList.get(position);
					if(mList !=null){
						for(int i=0;i<mList.size();i++){
							if(camera.getUuid().equals(mList.get(i).getUuid())){
								mList.get(i).setSdate(UiCommon.INSTANCE.Date2Str(new Date(System.currentTimeMillis())));
								// Globals then refers to this same list object, so later changes
								// through either reference are seen by both.
								Globals.CAMERAOBJECTLIST = mList;
								editor.putString("CameraListRecombine", new Gson().toJson(mList));
								editor.commit();
							}
						}
					}
					Bundle bundle = new Bundle();
					bundle.putInt("id", 1);
					bundle.putSerializable("camera", camera);
					Intent intent = new Intent(context,ShiPinPlayActivity.class);
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			});
			// Tapping the placeholder icon behaves exactly like tapping a snapshot.
			holder.cameraIv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Camera camera = mList.get(position);
					if(mList !=null){
						for(int i=0;i<mList.size();i++){
							if(camera.getUuid().equals(mList.get(i).getUuid())){
								mList.get(i).setSdate(UiCommon.INSTANCE.Date2Str(new Date(System.currentTimeMillis())));
								Globals.CAMERAOBJECTLIST = mList;
								editor.putString("CameraListRecombine", new Gson().toJson(mList));
								editor.commit();
							}
						}
					}
					Bundle bundle = new Bundle();
					bundle.putInt("id", 1);
					bundle.putSerializable("camera", camera);
					Intent intent = new Intent(context,ShiPinPlayActivity.class);
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			});
			holder.moreIv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					 // The edit menu opens only while Globals.ISYANSHISTATE is false.
					 if(!Globals.ISYANSHISTATE){
					 item_pressed = position;
					showPopupWindowEditCamera();
					 }
				}
			});
			return convertView;
		}

	}

	/**
	 * Child views of one grid cell, stored as the cell's tag so that findViewById runs only once
	 * per created view.
	 */
	static class ViewHolder {
		public ImageView bgIv;
		public TextView name, area;
		public ImageView moreIv;
		public ImageView cameraIv;
	}

	@Override
	public void onRefresh() {
		// The listener touches no views; it forwards the response as message 104 to handler, whose
		// handleMessage runs on the main looper, since the handler is created during construction
		// of the activity.
		Log.i("test", "onRefresh()");
		Globals.mCurrentHomeController.getCamerasList(new SHResultListener() {
			@Override
			public void onResult(Object response) {
				Message msg = new Message();
				msg.what = 104;
				msg.obj = response;
				handler.sendMessage(msg);
			}
		});
	}
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			case 104:
				// The response is cast to String; a null reply leaves the grid and both preference
				// entries unchanged.
				String result = (String) msg.obj;
				
				if (result != null) {
					Globals.CAMERAOBJECTLIST= ObjBuildUtil.str2CameraList(ShiPinJKActivity.this, result);
					// Both keys are written from the same reply, so the device JSON and the flat
					// list stay consistent.
					SP.edit().putString("CameraListRecombine", new Gson().toJson(Globals.CAMERAOBJECTLIST)).commit();
					SP.edit().putString("CameraList", result).commit();
					dataList = Globals.CAMERAOBJECTLIST;
					mAdapter.setList(dataList);
					mAdapter.notifyDataSetChanged();
				} 
				// The refresh spinner is stopped whether or not a reply arrived.
				swipeLayout.setRefreshing(false);
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}

	};
	/**
	 * doInBackground returns -2 when UiCommon.connectChannel fails, otherwise the controller's
	 * result for the submitted JSON; doStuffWithResult treats only 0 as success.
	 */
	private class save_Task extends LoadingDialog<Void, Integer> {
		public save_Task(Activity activity, int loadingMsg, int failMsg) {
			super(activity, loadingMsg, failMsg);
		}

		@Override
		public Integer doInBackground(Void... params) {
			if (!UiCommon.INSTANCE.connectChannel()) {
				return -2;
			}
			return Globals.mCurrentHomeController.setCamerasList(submitJson);
		}

		@Override
		public void doStuffWithResult(Integer result) {
			if (result == 0) {
				// On success the sent JSON becomes the stored "CameraList", and the flat list and
				// "CameraListRecombine" are rebuilt from it.
				editor.putString("CameraList",submitJson);
				editor.commit();
				// The old list is emptied before being replaced; the adapter may still hold that
				// object, so setList and notifyDataSetChanged follow within this method.
				Globals.CAMERAOBJECTLIST.clear();
				Globals.CAMERAOBJECTLIST = null;
				Globals.CAMERAOBJECTLIST= ObjBuildUtil.str2CameraList(ShiPinJKActivity.this, submitJson);
				editor.putString("CameraListRecombine", new Gson().toJson(Globals.CAMERAOBJECTLIST)).commit();
				dataList = Globals.CAMERAOBJECTLIST;
				mAdapter.setList(dataList);
				mAdapter.notifyDataSetChanged();
			}else{
				// On failure localCameraList is reparsed from the stored JSON, discarding the
				// removal made before sending.
				localCameraList = ObjBuildUtil.str2CameraList2(getApplicationContext(),SP.getString("CameraList", ""));
				Toast.makeText(ShiPinJKActivity.this, getString(R.string.delete_failed), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
