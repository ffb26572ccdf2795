/*
 * Shows the user's smart-home hosts, lets the user pick which one is current, and keeps each
 * host's data channel and home controller connected. The list lives in the shared
 * Globals.DEVICELIST, which this activity rebuilds from either a web-service query or LAN
 * discovery, depending on Globals.ISLANHOSTSTATE. LAN discovery callbacks and data-channel state
 * broadcasts arrive off the UI path and are passed as messages to one Handler, which changes the
 * list and refreshes the adapter. Picking a host persists its identify, updates
 * Globals.mCurrentDataChannel and mCurrentHomeController, runs a connect task and broadcasts the
 * resulting state. onStart registers the receiver and discovery listener, and onStop releases
 * them.
 */
package com.elmelia.smarthome.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elmelia.smarthome.CrashApplication;
import com.elmelia.smarthome.R;
import com.elmelia.smarthome.adapter.LanHostAdapter;
import com.elmelia.smarthome.bean.ArrayListResult;
import com.elmelia.smarthome.bean.Device;
import com.elmelia.smarthome.enums.PCM_ErrorCode_e;
import com.elmelia.smarthome.net.WebServiceAPI;
import com.elmelia.smarthome.net.WebServiceApiImpl;
import com.elmelia.smarthome.util.Globals;
import com.elmelia.smarthome.util.HostValidateUtil;
import com.elmelia.smarthome.util.ObjBuildUtil;
import com.elmelia.smarthome.util.UiCommon;
import com.elmelia.smarthome.widget.LoadingDialog;
import com.elmelia.smarthome.widget.RefreshLoadLayout;
import com.torvato.foundation.shdt.SHDataChannel;
import com.torvato.smarthomesdk.IHostManagementListener;
import com.torvato.smarthomesdk.SHHomeController;
import com.torvato.smarthomesdk.SHHostManagement;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.util.ArrayList;

import org.json.JSONException;

public class HostListActivity extends ExActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,ISimpleDialogListener,SwipeRefreshLayout.OnRefreshListener {

	private ListView listView;
	/**
	 * Holds the last web-service result; because it is a field, a failed query returns whatever
	 * the previous query stored, possibly null.
	 */
	private ArrayListResult<Device> arrayModel;
	private LanHostAdapter mAdapter;
	private WebServiceAPI server;
	private SlPicPopupWindow2 menuWindow;
	private ProgressDialog progressDialog;
	private RefreshLoadLayout swipeLayout;
	private View footerView;
	private Device device;
	private SharedPreferences SP;
	/**
	 * Identify of the current host, read from and written back to the "Global" preferences under
	 * the key Globals.USERNAME; an empty string means none has been chosen.
	 */
	private String identify;
	private SharedPreferences.Editor editor;
	private TextView tvTitle;
	private IHostManagementListener hostManagementListener;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hostlist);
		initView();
	}

	@Override
	protected void onStart() {
		Log.i("test", "HostListActivity-->onStart");
		super.onStart();
		// 注册数据通道状态的广播消息
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.torvato.foundation.shdt.DCNotification");
		// The receiver must be registered here because onStop unregisters it; registering it
		// anywhere else would break that pairing.
		registerReceiver(_dataChannelStateBroadcastReceiver, filter);
		if (Globals.ISLANHOSTSTATE) {
			// The listener has to exist before the discovery task runs, because that task hands it
			// to the shared SHHostManagement.
			initListener();
			new getLanDeviceInfoTask(false).execute();
		}
		
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		onRefresh();
	}

	

	@Override
	protected void onResume() {
		super.onResume();
		
	 // Re-selects the current host after another screen may have changed the global list; with no
	 // break, the last entry whose identify matches wins.
	 if(Globals.DEVICELIST!=null)
	 {	for (int i = 0; i < Globals.DEVICELIST.size(); i++) {
		 			
					if (identify.equals(Globals.DEVICELIST.get(i).getIdentify())) {
						device=Globals.DEVICELIST.get(i);
					}
				} 
	 }
	}

	@Override
	protected void onStop() {
		super.onStop();
		// 注销广播
		unregisterReceiver(_dataChannelStateBroadcastReceiver);
		// Detaches this activity's listener and stops discovery so that the shared manager does
		// not call back into a stopped screen.
		if (Globals.mSHHostManagement != null) {
			Globals.mSHHostManagement.removeListener();
			Globals.mSHHostManagement.stopLanHostDiscovery();
		}
	}

	private void initView() {
		SP = getSharedPreferences("Global", MODE_PRIVATE);
		identify = SP.getString(Globals.USERNAME, "");
		tvTitle = (TextView) findViewById(R.id.base_title_text);
		tvTitle.setText(getString(R.string.hostlist));
		// Clears any earlier LAN result so that it is not mixed into this screen's list.
		Globals.LANDEVICELIST=null;

		if (Globals.DEVICELIST != null) {
			for (int i = 0; i < Globals.DEVICELIST.size(); i++) {
				// Takes the first host whose identify matches the saved one; if none matches,
				// device stays null.
				if (identify.equals(Globals.DEVICELIST.get(i).getIdentify())) {
					device=Globals.DEVICELIST.get(i);
					break;
				}
			}
		} else {
			// Creates an empty global list so the adapter and the handler can add to it without
			// null checks.
			Globals.DEVICELIST = new ArrayList<Device>();
		}
		listView=(ListView)findViewById(R.id.base_listview);
        footerView=LayoutInflater.from(HostListActivity.this).inflate(R.layout.footer_view, null);
		listView.setHeaderDividersEnabled(true);
		  // The footer add button appears only outside LAN mode or for a registered user; a
		  // registered user gets the scan label, and onClick routes that user differently.
		  if(!Globals.ISLANHOSTSTATE||Globals.RegisterUser)
		  {
			listView.setFooterDividersEnabled(true);
			listView.addFooterView(footerView);
			Button btn=(Button) findViewById(R.id.host_button);
			btn.setOnClickListener(this);
			if(Globals.RegisterUser)
			{
				btn.setText(getString(R.string.scan_text));
			}
		  }
		swipeLayout = (RefreshLoadLayout)findViewById(R.id.base_swipelayout);
		swipeLayout.setListView(listView);
		swipeLayout.setOnRefreshListener(this);
		mAdapter = new LanHostAdapter(this);
		mAdapter.setListView(listView);
		mAdapter.setIdentify(identify);
		mAdapter.setList(Globals.DEVICELIST);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		findViewById(R.id.base_img_back).setOnClickListener(this);
	    findViewById(R.id.base_img_layout).setOnClickListener(this);

	}

	public void initListener() {
		hostManagementListener = new IHostManagementListener() {
			@Override
			public void onConnectState(SHHostManagement hostManagement, int state) {
				
			}

			@Override
			public void onDownloadFirmwareProgress(SHHostManagement hostManagement,
					int progress) {
				
			}

			@Override
			public void onHostDiscovered(SHHostManagement hostManagement, String str) {
				// Discovery may report a host before any list exists, so one is created here.
				if (Globals.DEVICELIST == null) {
					Globals.DEVICELIST = new ArrayList<Device>();
				}
					Device device = ObjBuildUtil.str2LanDev(str);
					Log.i("test", "LostListActivity-->设备发现");
					// Devices with no identify are ignored. Hosts already in the list are skipped
					// by the handler, on the UI thread that adds them, so each host is added once.
					if (device.getIdentify() != null) {
						// Message code 7 is handled by the handler, which creates the host's
						// channel and controller and appends it to the list.
						Message msg = new Message();
						msg.what = 7;
						msg.obj = device;
						handler.sendMessage(msg);
					}
				
			}
		};
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			device = (Device) listView.getItemAtPosition(position);
			// The tapped host is already current but its state flag is false; a stateValue of 11
			// sends a registration request instead of connecting.
			if (identify.equals(device.getIdentify()) && !device.isState()) {
				if (device.getStateValue()==11) {
					Toast.makeText(HostListActivity.this, "未通过验证", Toast.LENGTH_SHORT).show();
					// The request text is the saved "requesContent" preference, or a default built
					// from Globals.USERNAME if none is saved.
					String content=SP.getString("requesContent", "我是"+Globals.USERNAME);
					HostValidateUtil.getInstance().requestRegister(device.getIdentify(),content);
				}else {
					new getConnectStateTask(this, R.string.loading,
							R.string.load_fail, true).execute(device);
				}
			} else {
				// Tapping the current host while its state flag is true does nothing.
				if (!identify.equals(device.getIdentify())) {
					if (device.getStateValue()==11) {
						Toast.makeText(HostListActivity.this, "未通过验证", Toast.LENGTH_SHORT).show();
						String content=SP.getString("requesContent", "我是"+Globals.USERNAME);
						HostValidateUtil.getInstance().requestRegister(device.getIdentify(),content);
					}else {
					// Switching hosts persists the new identify, repaints the selection and points
					// the globals at the host's channel and controller before the connect task
					// reads them.
					identify = device.getIdentify();
					editor = SP.edit();
					editor.putString(Globals.USERNAME, device.getIdentify())
							.commit();
					mAdapter.setIdentify(identify);
					mAdapter.notifyDataSetChanged();
					Globals.mCurrentDataChannel = device.getDataChannel();
					Globals.mCurrentHomeController = device
							.getHomeController();
					new getConnectStateTask(this, R.string.loading,
							R.string.load_fail, true).execute(device);
				}
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Deleting a host is offered only outside LAN mode, and the long press is always consumed.
		if (!Globals.ISLANHOSTSTATE) {
			SimpleDialogFragment.SimpleDialogBuilder builder = null;
			final Device obj = (Device) listView.getItemAtPosition(position);
			if (obj != null) {
				if (obj.getLable() == null) {
					// When a host has no label, its identify is copied into the label so the
					// confirmation text has a name to show.
					obj.setLable(obj.getIdentify());
				}
				builder = SimpleDialogFragment.createBuilder(this,
						getSupportFragmentManager());

				builder.setTitle(getString(R.string.deletehost))
						.setMessage(
								getString(R.string.deletehost2) + obj.getLable()
										+ "?")
						.setPositiveButtonText(getString(R.string.sure))
						.setNegativeButtonText(getString(R.string.cancel))
						.setRequestCode(Integer.parseInt("22222" + position))
						.show();
			}
		}

		return true;
	}

	// 实现onClick接口的方法
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.base_img_layout:
		case R.id.base_img_back:
			finish();
			break;
		case R.id.host_button:
			Bundle bundle = new Bundle();
			if(Globals.RegisterUser)
			{
				// A registered user goes straight to screen 8 with ActivityCode 5; other users get
				// the popup of add options.
				bundle.putInt("ActivityCode", 5);
				UiCommon.INSTANCE.showActivity(8, bundle);
			}else {
			menuWindow = new SlPicPopupWindow2(this, itemsOnClick);
			menuWindow.showAtLocation((View) findViewById(R.id.host_list),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
			break;

		default:
			break;
		}
	}

	// 为弹出窗口实现监听类
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		public void onClick(View v) {
			Bundle bundle = new Bundle();
			// The popup is dismissed before navigating, whichever item was tapped.
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_scan:
				bundle.putInt("ActivityCode", 10);
				UiCommon.INSTANCE.showActivity(8, bundle);
				break;
			case R.id.btn_fromlan:
				bundle.putBoolean("isAddLanHost", true);
				// Request code 7611 makes onActivityResult refresh the list when the LAN add
				// screen returns.
				UiCommon.INSTANCE.showActivityForResult(3, bundle, 7611);
				break;
			default:
				break;
			}

		}

	};

	// 更新在线状态
	public void updateDeviceState() {
		// The adapter is refreshed only when there are hosts to show.
		if (Globals.DEVICELIST != null && Globals.DEVICELIST.size() != 0) {
			mAdapter.setIdentify(identify);
			mAdapter.notifyDataSetChanged();
		}
	}

	// 更新数据
	public void updateData() {
		new getDeviceInfoTask().execute();

	}

	// 更新状态
	public void updateUI(int state) {
		// Any progress dialog is closed before the state is handled, so a late state update cannot
		// leave it open.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		switch (state) {
		// States 1 and 2 only repaint; 3 through 12 and 100 also show a tip, with 10, 11 and 12
		// sharing the same error text. Other values are ignored.
		case 1:// 在线
			updateDeviceState();
			break;
		case 2:// 在线
			updateDeviceState();
			break;
		case 3:// 正在连接
			updateDeviceState();
			UiCommon.INSTANCE.showTip(getString(R.string.connection_now));
			break;
		case 4: // 断线
			updateDeviceState();
			UiCommon.INSTANCE.showTip(getString(R.string.connection_off));
			break;
		case 5:// 掉线
			updateDeviceState();
			UiCommon.INSTANCE.showTip(getString(R.string.connection_out));
			break;
		case 6:// 没找到主机
			updateDeviceState();
			UiCommon.INSTANCE.showTip(getString(R.string.connection_miss));
			break;
		case 7:// 连接失败，网络不可达
			updateDeviceState();
			UiCommon.INSTANCE.showTip(getString(R.string.connection_not));
			break;
		case 8: // 连接失败，控制器不存在
			updateDeviceState();
			UiCommon.INSTANCE.showTip(getString(R.string.connection_null));
			break;
		case 9:// 连接失败，已取消
			updateDeviceState();
			UiCommon.INSTANCE.showTip(getString(R.string.connection_cancel));
			break;
		case 10:// 连接失败，错误
			updateDeviceState();
			UiCommon.INSTANCE.showTip(getString(R.string.connection_error));
			break;
		case 11:
			updateDeviceState();
			UiCommon.INSTANCE.showTip(getString(R.string.connection_error));
			break;
		case 12:
			updateDeviceState();
			UiCommon.INSTANCE.showTip(getString(R.string.connection_error));
			break;
		case 100:// 未知错误
			updateDeviceState();
			UiCommon.INSTANCE.showTip(getString(R.string.connection_unknow));
			break;
		default:
			break;
		}
	}

	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			// Code 7607 returns a new label in "tvalue" for the host in "identify", and every list
			// entry with that identify is relabelled.
			if (requestCode == 7607) {
				String tvalue = data.getStringExtra("tvalue");
				String iden = data.getStringExtra("identify");
				for (int i = 0; i < Globals.DEVICELIST.size(); i++) {
					if (iden.equals(Globals.DEVICELIST.get(i).getIdentify())) {
						Globals.DEVICELIST.get(i).setLable(tvalue);
					}
				}
				mAdapter.setIdentify(identify);
				mAdapter.notifyDataSetChanged();
			}
			if(requestCode==7611)
			{
				onRefresh();
			}
			
		}
	}

	@Override
	public void onPositiveButtonClicked(int requestCode) {
		String requestText = String.valueOf(requestCode);
		// The first five digits of the code are the prefix and the rest is the list position, e.g.
		// 222223 gives prefix 22222 and position 3.
		int pos = Integer.parseInt(requestText.substring(5));
		Device obj = (Device) listView.getItemAtPosition(pos);
        // Prefix 11111 makes the host current; in LAN mode it then opens screen 2, otherwise it
        // repaints and connects through the current channel.
        if (requestText.startsWith("11111")) {
        	this.editor = SP.edit();
        	this.editor.putString(Globals.USERNAME, obj.getIdentify());
        	this.editor.commit();
        	this.identify = SP.getString(Globals.USERNAME, "");
        	if(Globals.ISLANHOSTSTATE)
        	{
        		
        		UiCommon.INSTANCE.showActivity(2,null);
        	}else {
				mAdapter.setIdentify(obj.getIdentify());
				mAdapter.notifyDataSetChanged();
				new getConnectStateTask(this, R.string.loading,
						R.string.load_fail, true).execute(obj);
        	}
        } else if (requestText.startsWith("22222")) {
        	// The current host cannot be deleted; only other hosts go to the unregister task.
        	if (obj.getIdentify().equals(identify)) {
        		UiCommon.INSTANCE.showTip(getString(R.string.delete_error));
        	} else {	
        		new UnregisterDeviceTask(this, R.string.loading, R.string.load_fail, false).execute(pos);
        	}
        }
	}

	@Override
	public void onPositiveButtonClicked(int requestCode, String inputText) {
		
	}

	@Override
	public void onNegativeButtonClicked(int requestCode) {
		
	}

	// 处理连接状态
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 7:
					// Runs on the UI thread, so the duplicate check and the append cannot
					// interleave with another discovery message.
					Device lan_device = (Device) msg.obj;
					boolean alreadyListed = false;
					// A host whose identify is already listed is ignored, so repeated discovery
					// reports add each host only once.
					for (Device gDevice : Globals.DEVICELIST) {
						if (gDevice.getIdentify().equals(
								lan_device.getIdentify())) {
							alreadyListed = true;
							break;
						}
					}
					if (alreadyListed) {
						break;
					}
					// 设备回调监听
					if (lan_device.getDataChannel() == null) {
						SHDataChannel dataChannel = new SHDataChannel(HostListActivity.this, 
								lan_device.getIdentify());
						lan_device.setDataChannel(dataChannel);
					}
					if (lan_device.getHomeController() == null) {
						// Each new controller gets the shared timeout and listener and is started
						// on the host's channel before it is stored.
						SHHomeController homeController = new SHHomeController(
								CrashApplication.getInstance());
						homeController
								.setTimeout(Globals.TIMEOUTFORCAMERA);
						homeController
								.setListener(Globals.HOMECONTROLLERLISTENER);
						homeController.start(lan_device.getDataChannel());
						lan_device.setHomeController(homeController);
					}
					// If the discovered host is the saved current one, the globals point at it
					// before it is connected.
					if (identify.equals(lan_device.getIdentify())) {
						Globals.mCurrentDataChannel=lan_device.getDataChannel();
						Globals.mCurrentHomeController=lan_device.getHomeController();
					}
					Log.i("test", "lan state:"+lan_device.getDataChannel().getConnectState());
					// Starts connecting with a 10000 timeout right away; its progress comes back
					// through the broadcast receiver as message 8.
					lan_device.getDataChannel().connect(10000);
					Globals.DEVICELIST.add(lan_device);
					mAdapter.setList(Globals.DEVICELIST);
					if (identify.equals(lan_device.getIdentify())) {
						mAdapter.setIdentify(identify);
					}
					mAdapter.notifyDataSetChanged();
					break;
				case 8:
					String tokenId = (String) msg.obj;
					Log.i("test", "device:"+tokenId);
					for (int i = 0; i < Globals.DEVICELIST.size(); i++) {
						// Finds the host whose identify equals the broadcast tokenId. Only state 2
						// sets its state flag true; any other value, including the missing-value
						// default 0, sets it false.
						if (Globals.DEVICELIST.get(i).getIdentify().equals(tokenId)) {
							Log.i("test", "msg.arg1:"+msg.arg1);
							if (2 == msg.arg1) {
								Globals.DEVICELIST.get(i).setState(true);
							} else {
									Globals.DEVICELIST.get(i).setState(false);
							}
							mAdapter.setList(Globals.DEVICELIST);
							mAdapter.setIdentify(identify);
							mAdapter.notifyDataSetChanged();
							break;
						}
					}
					
					
					break;
				default:
					break;
				}
			};
		};

		/**
		 * 接收数据通道的状态
		 */
		private BroadcastReceiver _dataChannelStateBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// A missing "state" extra reads as 0. The work is passed to the handler as message
				// 8 so list changes stay on the handler's thread.
				String tokenId = intent.getStringExtra("tokenId");
				int state = intent.getIntExtra("state", 0);
				Log.i("test", "_dataChannelStateBroadcastReceiver-->"+"state:"+state);
				Message msg = new Message();
				msg.what = 8;
				msg.arg1 = state;
				msg.obj = tokenId;
				handler.sendMessage(msg);
			}
		};

	/**
	 * 查询设备列表任务
	 * 
	 */
	private class getDeviceInfoTask extends
			AsyncTask<Void, Void, ArrayListResult<Device>> {

		/**
		 * The server client is created once and reused. A result code of "-1" triggers a fresh
		 * login, but this query still returns the "-1" result, which onPostExecute turns into a
		 * retry tip.
		 */
		@Override
		protected ArrayListResult<Device> doInBackground(Void... params) {
			if (server == null)
				server = new WebServiceApiImpl();
			try {
				arrayModel = server.PCM_GetDeviceInfo("");
				if ("-1".equals(arrayModel.getResultCode())) {
					server.PCM_UserLogin(Globals.USERNAME, Globals.PASSWORD);
				}
			} catch (JSONException e) {
				Log.i("Test",
						"Exception:*****" + e.getMessage().toString().trim());
			}
			return arrayModel;
		}

		@Override
		protected void onPostExecute(ArrayListResult<Device> result) {
			try {
				// Any exception here, including a null result or a non-numeric code, is caught and
				// logged, and the refresh spinner is still stopped below.
				if ((Integer.parseInt(result.getResultCode())) >= 0) {
					if (result.getList() != null && result.getList().size() > 0) {
						ArrayList<Device> dataList = result.getList();
						// 首次查询的时候添加设备的回调监听(+通道状态)
						if (Globals.DEVICELIST == null) {
							// On the first load the server list becomes the global list, and every
							// host gets a channel, a controller and a connect call.
							Globals.DEVICELIST = dataList;
							// 初始化设备回调监听
							for (int i = 0; i < Globals.DEVICELIST.size(); i++) {
								if (Globals.DEVICELIST.get(i).getDataChannel() == null) {
									SHDataChannel dataChannel;
									if (Globals.ISLANHOSTSTATE) {
										// In LAN mode a channel is keyed by the host's getNo()
										// value, otherwise by its identify.
										dataChannel = new SHDataChannel(HostListActivity.this, 
												Globals.DEVICELIST.get(i).getNo());
									}else {
										dataChannel = new SHDataChannel(HostListActivity.this, 
												Globals.DEVICELIST.get(i)
														.getIdentify());
									}
									
									Globals.DEVICELIST.get(i).setDataChannel(
											dataChannel);
								}
								if (Globals.DEVICELIST.get(i)
										.getHomeController() == null) {
									SHHomeController homeController = new SHHomeController(
											CrashApplication.getInstance());
									homeController.setTimeout(Globals.TIMEOUTFORCAMERA);
									homeController.setListener(Globals.HOMECONTROLLERLISTENER);
									homeController.start(Globals.DEVICELIST
											.get(i).getDataChannel());
									Globals.DEVICELIST.get(i).setHomeController(
											homeController);
								}
								if (identify.equals(Globals.DEVICELIST.get(i)
										.getIdentify())) {
									Globals.mCurrentDataChannel = Globals.DEVICELIST
											.get(i).getDataChannel();
									Globals.mCurrentHomeController = Globals.DEVICELIST
											.get(i).getHomeController();
								}
								Globals.DEVICELIST.get(i).getDataChannel()
										.connect(10000);
							}
						} else {
							// 更新主机列表，保留已有的状态和通道
							for (int i = 0; i < Globals.DEVICELIST.size(); i++) {
								Device device = Globals.DEVICELIST.get(i);
								// On a refresh, hosts that match by id carry over their state,
								// stateValue, channel and controller to the new entries, so open
								// connections are reused rather than recreated. Hosts without an
								// id are skipped.
								if (device.getId() != null) {
									for (int j = 0; j < dataList.size(); j++) {
										if (device.getId().equals(
												dataList.get(j).getId())) {
											dataList.get(j).setState(
													device.isState());
											dataList.get(j).setStateValue(
													device.getStateValue());
											dataList.get(j)
													.setDataChannel(
															device.getDataChannel());
											dataList.get(j)
													.setHomeController(
															device.getHomeController());
										}
									}
								}
							}
							Globals.DEVICELIST = dataList;
							// 初始化设备回调监听
							for (int i = 0; i < Globals.DEVICELIST.size(); i++) {
								if (Globals.DEVICELIST.get(i).getDataChannel() == null) {
									SHDataChannel dataChannel;
									if (Globals.ISLANHOSTSTATE) {
										dataChannel = new SHDataChannel(HostListActivity.this, 
												Globals.DEVICELIST.get(i).getNo());
									}else {
										dataChannel = new SHDataChannel(HostListActivity.this, 
												Globals.DEVICELIST.get(i)
														.getIdentify());
									}
									
									Globals.DEVICELIST.get(i).setDataChannel(
											dataChannel);
								}
								if (Globals.DEVICELIST.get(i)
										.getHomeController() == null) {
									SHHomeController homeController = new SHHomeController(
											CrashApplication.getInstance());
									homeController.setTimeout(Globals.TIMEOUTFORCAMERA);
									homeController.setListener(Globals.HOMECONTROLLERLISTENER);
									homeController.start(Globals.DEVICELIST
											.get(i).getDataChannel());
									Globals.DEVICELIST.get(i).setHomeController(
											homeController);
								}
								if (identify.equals(Globals.DEVICELIST.get(i)
										.getIdentify())) {
									Globals.mCurrentDataChannel = Globals.DEVICELIST
											.get(i).getDataChannel();
									Globals.mCurrentHomeController = Globals.DEVICELIST
											.get(i).getHomeController();
								}
								// On a refresh, only channels whose state is not 2 are
								// reconnected, so an already connected host is left alone.
								if (Globals.DEVICELIST.get(i).getDataChannel()
										.getConnectState() != 2) {
									Log.i("test",
											"连接%%%%%："
													+ Globals.DEVICELIST.get(i)
															.getDataChannel()
															.getConnectState());
									Globals.DEVICELIST.get(i).getDataChannel()
											.connect(10000);
								}
							}

						}

						// If the saved host is among the results, the adapter's selection and the
						// stored preference are refreshed.
						for (int i = 0; i < result.getList().size(); i++) {
							if (identify.equals(result.getList().get(i)
									.getIdentify())) {
								mAdapter.setIdentify(identify);
								editor = SP.edit();
								editor.putString(Globals.USERNAME,
										result.getList().get(i).getIdentify());
								editor.commit();
							}
						}
						mAdapter.setList(Globals.DEVICELIST);
						mAdapter.notifyDataSetChanged();
					}
				} else {
					// A negative result code gives the retry tip for "-1" and a generic error tip
					// for anything else.
					if ("-1".equals(result.getResultCode()))
						UiCommon.INSTANCE.showTip(getString(R.string.retry));
					else
						UiCommon.INSTANCE.showTip(getString(R.string.find_exception));
				}
			} catch (Exception e) {
				Log.i("Test", e.toString() + "");
			}
			swipeLayout.setRefreshing(false);
            super.onPostExecute(result);
		}
	}

	
	/**
	 *查询已连接的设备状态
	 */
	protected class getConnectStateTask extends
	LoadingDialog<Device,Integer> {
		
		/**
		 * Connects through Globals.mCurrentDataChannel rather than its Device argument, so callers
		 * set that global before executing. The final false is passed on to LoadingDialog.
		 */
		public getConnectStateTask(Activity activity, int loadingMsg,
				int failMsg, boolean showDialog) {
			super(activity, loadingMsg, failMsg, showDialog,false);
		}

		@Override
		public Integer doInBackground(Device... params) {
			
			int res=Globals.mCurrentDataChannel.getConnectState();
			// Connects with a 10000 timeout only when the state is not already 2, and returns the
			// state it ends with.
			if(res != 2)
			{
				res= Globals.mCurrentDataChannel.connect(10000);
			}
			return res;
		}

		@Override
		public void doStuffWithResult(Integer result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			Log.i("test", "连接结果："+result);
			if (2 != result) {
				// A result of 6 shows host_noton, any other non-2 result shows host_no_connect,
				// and 2 shows nothing.
				if (6 == result) {
					UiCommon.INSTANCE.showTip(getString(R.string.host_noton));
				} else {
					UiCommon.INSTANCE.showTip(getString(R.string.host_no_connect));
				}
			}
			// Whatever the outcome, DEFAULT_ZZKZITEM is reset to 0 and the state is broadcast as a
			// hostchange intent.
			Globals.DEFAULT_ZZKZITEM = 0;
			Intent intent = new Intent("com.elmelia.smarthome.listener.hostchange");
			intent.putExtra("state", result);
			HostListActivity.this.sendBroadcast(intent);
		}
	}
	
	
	/**
	 * 主机解绑任务
	 * 
	 */

	protected class UnregisterDeviceTask extends
			LoadingDialog<Integer, PCM_ErrorCode_e> {
		/**
		 * Position of the host being unregistered, kept from doInBackground so doStuffWithResult
		 * can tear down the same entry.
		 */
		int pos;
		public UnregisterDeviceTask(Activity activity, int loadingMsg,
				int failMsg, boolean showDialog) {
			super(activity, loadingMsg, failMsg, showDialog);
		}
		@Override
		public PCM_ErrorCode_e doInBackground(Integer... params) {
			PCM_ErrorCode_e res = null;
			pos = params[0];
			try {
				// A JSONException leaves the result null, so the success branch below is skipped
				// and nothing is removed.
				res = new WebServiceApiImpl().PCM_UnregisterDevice(mAdapter.getList().get(pos).getNo());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return res;
		}
		@Override
		public void doStuffWithResult(PCM_ErrorCode_e result) {
			if (result == PCM_ErrorCode_e.PCM_OK) {
				// After the server confirms, the host's controller is stopped and destroyed and
				// its channel destroyed before the entry is removed and the list reloaded.
				if(Globals.DEVICELIST.get(pos).getHomeController()!=null)
					{
						Globals.DEVICELIST.get(pos).getHomeController().stop();
					    Globals.DEVICELIST.get(pos).getHomeController().destroy();
					}
				if(Globals.DEVICELIST.get(pos).getDataChannel()!=null)
					{
					   Globals.DEVICELIST.get(pos).getDataChannel().destroy();
					}
				mAdapter.getList().remove(pos);
				updateData();
				mAdapter.notifyDataSetChanged();
			}
		}
	}
	
	
	/**
	 * 查询局域网设备列表任务
	 * 
	 */
	private class getLanDeviceInfoTask extends AsyncTask<Void, Void, Integer> {
		/**
		 * When true, this task was started by a pull-to-refresh and must stop the spinner when it
		 * finishes.
		 */
		private boolean userRefresh=false;
		public getLanDeviceInfoTask(boolean userRefresh) {
			this.userRefresh=userRefresh;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			int ret=-1;
			// The host manager is shared through Globals and created once, on first use.
			if (Globals.mSHHostManagement == null) {
				Globals.mSHHostManagement = new SHHostManagement(
						HostListActivity.this);
			}
			Globals.mSHHostManagement.setListener(hostManagementListener);
			// Discovery starts only when the manager's state is not 1, and the task then returns
			// its result; otherwise it returns -1.
			if (Globals.mSHHostManagement.getConnectState() != 1) {
				ret = Globals.mSHHostManagement.startLanHostDiscovery();
				Log.i("test", "开始查询局域网主机："+ret);
			}
			return ret;
		}

		@Override
		protected void onPostExecute(Integer ret) {
			if (userRefresh) {
				swipeLayout.setRefreshing(false);
			}
			super.onPostExecute(ret);
		}
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back finishes the activity and still passes the key on to the superclass.
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onRefresh() {
		Log.i("test", "onRefresh");
		// Pull-to-refresh, onRestart and the LAN add result all come here; LAN mode reruns
		// discovery, otherwise the server list is queried again.
		if (Globals.ISLANHOSTSTATE) {
			new getLanDeviceInfoTask(true).execute();
		}else {
			new getDeviceInfoTask().execute();
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	} 


}
