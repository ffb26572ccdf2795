/*
 * Hosts the app's four bottom tabs, a left slide-out menu and the link to the user's home hosts.
 * onCreate reads the saved device identify. In remote mode a background thread fetches the device
 * list, and handler case 2 picks the current device and opens a data channel and controller for
 * each device. In LAN mode the data is refreshed at once. Channel-state broadcasts reach mHandler
 * case 8, which marks each device and, for the current one, calls updateData; that asks the
 * controller for scenes, regions, objects and cameras, whose results handler cases 101 to 104
 * parse into Globals and re-broadcast.
 */
package com.elmelia.smarthome.activity;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.elmelia.smarthome.CrashApplication;
import com.elmelia.smarthome.R;
import com.elmelia.smarthome.activities.AlarmLinkageActivity;
import com.elmelia.smarthome.activities.AreaManagerActivity;
import com.elmelia.smarthome.activities.DevManagerListActivity;
import com.elmelia.smarthome.activities.DisarmingActivity;
import com.elmelia.smarthome.activities.GuardSystemActivity;
import com.elmelia.smarthome.activities.HistoryActivity;
import com.elmelia.smarthome.activities.HostListActivity;
import com.elmelia.smarthome.activities.HostValidateActivtiy;
import com.elmelia.smarthome.activities.SceneDevListActivity;
import com.elmelia.smarthome.bean.ArrayListResult;
import com.elmelia.smarthome.bean.ConfigObj;
import com.elmelia.smarthome.bean.CustomContent;
import com.elmelia.smarthome.bean.Device;
import com.elmelia.smarthome.db.Database;
import com.elmelia.smarthome.db.DatabaseImpl;
import com.elmelia.smarthome.net.WebServiceAPI;
import com.elmelia.smarthome.net.WebServiceApiImpl;
import com.elmelia.smarthome.receiver.ConnectionChangeReceiver;
import com.elmelia.smarthome.receiver.HomeReceiver;
import com.elmelia.smarthome.resideMenu.ResideMenu;
import com.elmelia.smarthome.resideMenu.ResideMenuInfo;
import com.elmelia.smarthome.resideMenu.ResideMenuItem;
import com.elmelia.smarthome.util.BaseCommon;
import com.elmelia.smarthome.util.Globals;
import com.elmelia.smarthome.util.ObjBuildUtil;
import com.elmelia.smarthome.util.UiCommon;
import com.elmelia.smarthome.util.Utils;
import com.elmelia.smarthome.util.doThread;
import com.torvato.foundation.shdt.SHDataChannel;
import com.torvato.foundation.shdt.SHDataTransporterNative;
import com.torvato.smarthomesdk.IHomeControllerListener;
import com.torvato.smarthomesdk.SHHomeController;
import com.torvato.smarthomesdk.SHResultListener;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;

public class MenuTabActivity extends TabActivity implements OnClickListener,
		OnCheckedChangeListener {

	/**
	 * Set by the first back press and cleared by mExitHandler 2000 ms later; a second back press
	 * while it is true releases the transporter and ends the app.
	 */
	private boolean isExit;

	/**
	 * Static so showLeftMenuM can open it without an instance; each onCreate replaces it with the
	 * newest activity's menu.
	 */
	private static ResideMenu resideMenu;
	private ResideMenuItem itemBufang;/* 布防状态 */
	private ResideMenuItem itemHaoyou;
	private ResideMenuItem itemShebei;/* 设备管理 */
	private ResideMenuItem itemDsbcf;/* 定时任务 */
	private ResideMenuItem itemBjld;/* 报警联动 */
	private ResideMenuItem itemLsjl;/* 历史记录 */
	private ResideMenuItem itemQygl; // 区域管理
	private ResideMenuItem itemCjms; // 场景管理
	/**
	 * Filled in initView with the tags zhijia, shequ, xiaoxi and wode, which onCheckedChanged uses
	 * to switch tabs.
	 */
	private TabHost mTabHost;

	private WebServiceAPI server;
	/**
	 * Label shown in the menu header; it stays empty until handler case 2 or setIndentify finds
	 * the device matching identify.
	 */
	private String deviceName = "";
	/**
	 * Identifier of the chosen device, stored in prefs under Globals.USERNAME; compared with each
	 * device's identify and with the tokenId of channel broadcasts.
	 */
	private String identify;
	private SharedPreferences SP;
	/**
	 * Shared by handler case 2 and clearData; clearData creates it only if it is still null.
	 */
	private Editor editor;
	// 添加消息数据库
	private Database DB;
	// 用户信息
	private ResideMenuInfo userInfo;
	private RadioButton zhijia, shequ, xiaoxi, wode;
	/**
	 * Reused by onGuardState for each broadcast it sends.
	 */
	private Intent intent;
	/** 是否连接数据通道成功 */
	private boolean SIPisOK = true;
	/**
	 * Set only at the end of connectSIPServer; until then disconnectAll and connectAll return at
	 * once.
	 */
	private boolean isInitSIP = false; // 是否已初始化
	/**
	 * Makes updateData hand the queued push to UiCommon on its first call only.
	 */
	private boolean isFrist = true; // 是否第一次调用
	public HomeReceiver receiver; // 主机切换广播
	/**
	 * True while the home tab is shown; onCheckedChanged sets it for every tab switch.
	 */
	public static boolean is_first_ac = true; // 当前是否为首页标签
	/**
	 * Kept in step with the slide menu by menuListener; while false, back closes the menu instead
	 * of starting the exit sequence.
	 */
	private boolean is_closed = true;

	// 数据通道连接状态的广播
	private BroadcastReceiver _dataChannelStateBroadcastReceiver;
	// 监听网络变更的接收者
	public ConnectionChangeReceiver connectReceiver;
	// 断开、连接数据通道的后台线程：按提交顺序逐个执行
	private final ExecutorService channelExecutor = Executors.newSingleThreadExecutor();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Setup order matters: setUpMenu creates userInfo and the menu items, which setListener
		// wires up and updateData writes to. initListener must set Globals.HOMECONTROLLERLISTENER
		// before the LAN branch hands it to each controller.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab);
		Log.i("test", "MenuTabActivity-->onCreate");
		// Every preference this class reads or writes lives in the "Global" file.
		SP = getSharedPreferences("Global", MODE_PRIVATE);
		// 用户名，与设备相绑定的
		identify = SP.getString(Globals.USERNAME, "");

		Globals.ISREADLOGOUT = false;
		// 获取屏幕大小
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		UiCommon.widthPixels = dm.widthPixels;

		// 程序版本号
		try {
			PackageManager pm = getPackageManager();
			PackageInfo pinfo = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_CONFIGURATIONS);
			// If the package lookup fails, Globals.versionName keeps its previous value.
			Globals.versionName = pinfo.versionName;
		} catch (NameNotFoundException e) {
		}
		initPush(); // 推送服务
		initView();
		setUpMenu();
		setListener();
		initListener();
		// In LAN mode the device list and controllers are taken as already built, so the screen is
		// marked connected right away. Each controller is then given the listener that
		// initListener just created.
		if (!Globals.ISLANHOSTSTATE) {
			new getDeviceInfo().start();
		} else {
			updateData(2);
			for (int i = 0; i < Globals.DEVICELIST.size(); i++) {
				Globals.DEVICELIST.get(i).getHomeController()
						.setListener(Globals.HOMECONTROLLERLISTENER);
			}
		}
	}

	@Override
	protected void onStart() {
		Log.i("test", "MenuTabActivity-->onStart");
		super.onStart();
	}

	@Override
	protected void onResume() {
		// Each receiver is created and registered only when its field is null, so repeated resumes
		// do not register it twice; onDestroy unregisters all three and clears the fields.
		UiCommon.INSTANCE.setCurrActivity(this);
		getUnReadAlarmList();
		// 获取主机切换广播
		if (receiver == null) {
			receiver = new HomeReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.elmelia.smarthome.listener.hostchange");
			registerReceiver(receiver, filter);
		}
		// 网络监听广播
		if (connectReceiver == null) {
			connectReceiver = new ConnectionChangeReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			registerReceiver(connectReceiver, filter);
		}
		if (_dataChannelStateBroadcastReceiver == null) {
			// Turns the data-channel notification into mHandler message 8, so device state and UI
			// updates run on the main thread; a missing "state" extra counts as 0.
			_dataChannelStateBroadcastReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(final Context context, final Intent aIntent) {
					String tokenId = aIntent.getStringExtra("tokenId");
					int state = aIntent.getIntExtra("state", 0);
					Message msg = new Message();
					msg.what = 8;
					msg.arg1 = state;
					msg.obj = tokenId;
					mHandler.sendMessage(msg);
				}
			};
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.torvato.foundation.shdt.DCNotification");
			registerReceiver(_dataChannelStateBroadcastReceiver, filter);
		}
		super.onResume();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onStop() {
		Log.i("test", "MenuTabActivity-->onStop");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		Log.i("test", "MenuTabActivity-->onDestroy");
		super.onDestroy();
		// 注销广播
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
		if (connectReceiver != null) {
			unregisterReceiver(connectReceiver);
			connectReceiver = null;
		}
		if (_dataChannelStateBroadcastReceiver != null) {
			unregisterReceiver(_dataChannelStateBroadcastReceiver);
			_dataChannelStateBroadcastReceiver = null;
		}
		// Ends the channel thread after queued disconnect and connect tasks finish.
		channelExecutor.shutdown();
		// 日志保存
		Utils.setLogText(getApplicationContext(), Utils.logStringCache);
	}

	/**
	 * Starts doThread at minimum priority only when a push registration ID exists and the app is
	 * not in LAN mode. On the first launch it clears first_start_app and either shows the init
	 * toast (boot_broadcast 0) or resets boot_broadcast to 0 (value 1). A CustomContent in the
	 * launch intent is queued only if its time differs from the saved BAIDU_PUSH_TIME. For
	 * example, saved 0 and obj time 1000 queue it and save 1000; a relaunch with time 1000 skips
	 * it.
	 */
	private void initPush() {
		// 获取极光推送ID
		Globals.JPUSHID = JPushInterface.getRegistrationID(getApplicationContext());
		// 如果极光推送ID不为空
		if (Globals.JPUSHID != null && Globals.ISLANHOSTSTATE == false) {
			doThread thrd = new doThread();
			thrd.setPriority(Thread.MIN_PRIORITY);
			thrd.start();
		}
		int boot_broadcast = SP.getInt("boot_broadcast", 0);
		boolean first_start_app = SP.getBoolean("first_start_app", true);
		// 第一次加载App
		if (first_start_app) {
			Editor editor = SP.edit();
			editor.putBoolean("first_start_app", false);
			editor.commit();
			if (boot_broadcast == 0) {
				Toast.makeText(this, getString(R.string.jpush_init), Toast.LENGTH_LONG).show();
			} else if (boot_broadcast == 1) {
				editor = SP.edit();
				editor.putInt("boot_broadcast", 0);
				editor.commit();
			}
		}
		// 读取Intent消息
		Intent intent = getIntent();
		if (intent != null) {
			Bundle mBundle = intent.getExtras();
			if (mBundle != null && mBundle.containsKey("obj")) {
				CustomContent obj = (CustomContent) mBundle.getSerializable("obj");
				long time = SP.getLong("BAIDU_PUSH_TIME", 0);
				if (obj != null && time != obj.getTime()) {
					UiCommon.customContents.add(obj);
					Editor editor = SP.edit();
					editor.putLong("BAIDU_PUSH_TIME", obj.getTime());
					editor.commit();
				}
			}
		}
	}

	private void initView() {

		zhijia = (RadioButton) findViewById(R.id.main_tab_zj_radio);
		shequ = (RadioButton) findViewById(R.id.main_tab_sq_radio);
		xiaoxi = (RadioButton) findViewById(R.id.main_tab_xx_radio);
		wode = (RadioButton) findViewById(R.id.main_tab_wd_radio);

		zhijia.setChecked(true);

		zhijia.setOnCheckedChangeListener(this);
		shequ.setOnCheckedChangeListener(this);
		xiaoxi.setOnCheckedChangeListener(this);
		wode.setOnCheckedChangeListener(this);

		mTabHost = this.getTabHost();

		mTabHost.addTab(mTabHost
				.newTabSpec("zhijia")
				.setIndicator(
						getString(R.string.app_name))
				.setContent(new Intent(this, ZNKZActivity.class)));
		// The shequ and xiaoxi tabs both load CommunityActivity; every indicator uses the app
		// name, since the radio buttons do the visible switching.
		mTabHost.addTab(mTabHost.newTabSpec("shequ").setIndicator(getString(R.string.app_name))
				.setContent(new Intent(this, CommunityActivity.class)));
		mTabHost.addTab(mTabHost.newTabSpec("xiaoxi").setIndicator(getString(R.string.app_name))
				.setContent(new Intent(this, CommunityActivity.class)));
		mTabHost.addTab(mTabHost.newTabSpec("wode").setIndicator(getString(R.string.app_name))
				.setContent(new Intent(this, MeActivity.class)));

	}

	private void setUpMenu() {
		resideMenu = new ResideMenu(this);
		resideMenu.attachToActivity(this);
		resideMenu.setMenuListener(menuListener);
		// Only the left direction stays enabled, which matches showLeftMenuM and dispatchKeyEvent.
		resideMenu.setScaleValue(0.8f);
		resideMenu.setDirectionDisable(ResideMenu.DIRECTION_RIGHT);

		itemBufang = new ResideMenuItem(this, R.drawable.menu_bufang, "布防状态");
		itemHaoyou = new ResideMenuItem(this, R.drawable.menu_haoyou, "我的好友");
		itemCjms = new ResideMenuItem(this, R.drawable.menu_cj, "场景配置");
		itemShebei = new ResideMenuItem(this, R.drawable.menu_shebei, "设备管理");
		itemBjld = new ResideMenuItem(this, R.drawable.menu_bjld, "报警联动");
		itemDsbcf = new ResideMenuItem(this, R.drawable.menu_dsbcf, "定时任务");
		itemQygl = new ResideMenuItem(this, R.drawable.menu_qygl, "区域管理");
		itemLsjl = new ResideMenuItem(this, R.drawable.menu_lsjl, "历史记录");
		resideMenu.addMenuItem(itemBufang);
		resideMenu.addMenuItem(itemHaoyou);
		resideMenu.addMenuItem(itemCjms);
		resideMenu.addMenuItem(itemShebei);
		resideMenu.addMenuItem(itemBjld);
		resideMenu.addMenuItem(itemDsbcf);
		// 添加区域管理
		resideMenu.addMenuItem(itemQygl);
		resideMenu.addMenuItem(itemLsjl);

		// At this point deviceName is still empty, so the header starts with no title and the
		// not-connected text until updateData fills them.
		userInfo = new ResideMenuInfo(this, deviceName,
				getString(R.string.ZNJJ_HOME_HOSTLOGIN_FAILD_CHA));
	}

	/**
	 * 初始化主机控制器的回调监听
	 */
	public void initListener() {
		// Replaces the global listener every controller is given. Each callback ignores
		// controllers other than Globals.mCurrentHomeController, so other hosts do not change this
		// screen.
		Globals.HOMECONTROLLERLISTENER = new IHomeControllerListener() {
			// 状态改变回调
			@Override
			public void onConnectState(SHHomeController hc, int arg1) {

			}

			@Override
			public void onObjectValueChange(SHHomeController hc, String result) {
				// Parses the change and copies LQI, battery, value, enabled and online into the
				// first cached object with the same id, then broadcasts the raw result. Nothing is
				// applied until OBJECTARRAYLIST has been loaded by handler case 103.
				if (Globals.DEVICELIST != null && Globals.mCurrentHomeController != null
						&& Globals.OBJECTARRAYLIST != null
						&& Globals.mCurrentHomeController == hc) {
					ConfigObj cObj = ObjBuildUtil.str2Object(result);
					for (ConfigObj obj : Globals.OBJECTARRAYLIST) {
						if (cObj.getId().equals(obj.getId())) {
							obj.setLQI(cObj.getLQI());
							obj.setBattery(cObj.getBattery());
							obj.setValue(cObj.getValue());
							obj.setEnabled(cObj.getEnabled());
							obj.setOnline(cObj.getOnline());
							break;
						}
					}
					Intent intent = new Intent("com.elmelia.smarthome.listener.ObjectValueChange");
					intent.putExtra("value", result);
					sendBroadcast(intent);
				}
			}

			@Override
			public void onAlarm(SHHomeController hc, String result) {

				if (Globals.DEVICELIST != null && Globals.mCurrentHomeController != null
						&& Globals.mCurrentHomeController == hc) {
					// Alarms reach mHandler message 6 only in LAN mode and only when the result is
					// not null.
					if (Globals.ISLANHOSTSTATE && result != null) {
						Message msg = new Message();
						msg.what = 6;
						msg.obj = result;
						mHandler.sendMessage(msg);
					}
				}
			}

			@Override
			public void onGuardState(SHHomeController hc, int arg1) {
				// Sends message 2 to update the menu's guard label, broadcasts the new guard state
				// and stores it in Globals.GUIDESTATE. The first guard state received while
				// CONNECTSTATE is false also marks the host connected and broadcasts
				// onConnectState, with the guard value as "state".
				if (Globals.mCurrentHomeController == hc) {
					Log.i("test", "onGuardState value=" + arg1);
					Message msg = mHandler.obtainMessage();
					msg.arg1 = arg1;
					msg.what = 2;
					mHandler.sendMessage(msg);

					intent = new Intent("com.elmelia.smarthome.listener.guardStateChange");
					intent.putExtra("guardState", arg1);
					sendBroadcast(intent);
					Globals.GUIDESTATE = arg1;
					if (Globals.CONNECTSTATE == false) {
						Globals.CONNECTSTATE = true;
						intent = new Intent("com.elmelia.smarthome.listener.onConnectState");
						intent.putExtra("state", arg1);
						sendBroadcast(intent);
					}

				}
			}
		};
	}

	/**
	 * 刷新数据
	 */
	public void updateData(int state) {
		// State 2 means connected, the same value mHandler case 8 uses; any other value shows the
		// not-connected text. The data requests below are sent in both cases.
		setIndentify(); // 获取设备名称
		// 更换信息显示
		if (2 == state) {
			Globals.CONNECTSTATE = true;
			userInfo.setTitle(deviceName);
			userInfo.setStation("已连接");
		} else {
			Globals.CONNECTSTATE = false;
			userInfo.setTitle(deviceName);
			userInfo.setStation(getString(R.string.ZNJJ_HOME_HOSTLOGIN_FAILD_CHA));
		}
		// 极光推送的消息
		if (isFrist) {
			isFrist = false;
			// Hands UiCommon the index of the last queued push; with an empty queue that index is
			// -1.
			UiCommon.INSTANCE.doPush(UiCommon.customContents.size() - 1);
		}
		homeControllerGetData();
	}

	private void homeControllerGetData() {
		// Sends four asynchronous requests whose results go to handler with codes 101 to 104, so
		// parsing and broadcasts run on the main thread; they may arrive in any order.
		// getGuardState gets no result listener here.
		Globals.mCurrentHomeController.getScenesList(new SHResultListener() {
			@Override
			public void onResult(Object arg0) {
				Message msg = new Message();
				msg.what = 101;
				msg.obj = arg0;
				handler.sendMessage(msg);
			}
		});
		Globals.mCurrentHomeController.getRegionsList(new SHResultListener() {
			@Override
			public void onResult(Object arg0) {
				Message msg = new Message();
				msg.what = 102;
				msg.obj = arg0;
				handler.sendMessage(msg);
			}
		});
		Globals.mCurrentHomeController.getObjectsList(new SHResultListener() {
			@Override
			public void onResult(Object arg0) {
				Message msg = new Message();
				msg.what = 103;
				msg.obj = arg0;
				handler.sendMessage(msg);
			}
		});
		Globals.mCurrentHomeController.getCamerasList(new SHResultListener() {
			@Override
			public void onResult(Object arg0) {
				Message msg = new Message();
				msg.what = 104;
				msg.obj = arg0;
				handler.sendMessage(msg);
			}
		});

		Globals.mCurrentHomeController.getGuardState();
	}

	public void connectSIPServer() {
		// An empty or missing list returns before isInitSIP is set, so later network changes will
		// not reconnect anything.
		if ((Globals.DEVICELIST == null) || (0 == Globals.DEVICELIST.size())) {
			return;
		}
		// Channels and controllers are built lazily, so calling this again reuses the existing
		// ones. The channel key is the device number in LAN mode and its identify otherwise. Each
		// new controller is started on its device's channel, and the device matching identify
		// becomes the current channel and controller. Every channel is asked to connect on each
		// call, including ones created earlier.
		for (int i = 0; i < Globals.DEVICELIST.size(); i++) {
			if (Globals.DEVICELIST.get(i).getDataChannel() == null) {
				SHDataChannel dataChannel = null;
				if (Globals.ISLANHOSTSTATE) {
					dataChannel = new SHDataChannel(this, Globals.DEVICELIST.get(i).getNo());
				} else {
					dataChannel = new SHDataChannel(this, Globals.DEVICELIST.get(i).getIdentify());
				}
				Globals.DEVICELIST.get(i).setDataChannel(dataChannel);
			}
			if (Globals.DEVICELIST.get(i).getHomeController() == null) {
				SHHomeController homeController = new SHHomeController(
						CrashApplication.getInstance());
				homeController.setTimeout(Globals.TIMEOUTFORCAMERA);
				homeController.setListener(Globals.HOMECONTROLLERLISTENER);
				homeController.start(Globals.DEVICELIST.get(i).getDataChannel());
				Globals.DEVICELIST.get(i).setHomeController(homeController);
			}
			if (identify.equals(Globals.DEVICELIST.get(i).getIdentify())) {
				Globals.mCurrentDataChannel = Globals.DEVICELIST.get(i).getDataChannel();
				Globals.mCurrentHomeController = Globals.DEVICELIST.get(i).getHomeController();
			}
			Globals.DEVICELIST.get(i).getDataChannel().connect(10000);
		}
		isInitSIP = true;
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Result of getDeviceInfo; only result code "0" is used. If no device matches the
			// saved identify, the first device takes its place and is persisted. For example,
			// saved "A" and list [B, C] make B current and store B. The channels are then
			// connected.
			case 2:
				@SuppressWarnings("unchecked")
				ArrayListResult<Device> dataList = (ArrayListResult<Device>) msg.obj;
				if (dataList.getResultCode().equals("0")) {
					Globals.DEVICELIST = dataList.getList();
					boolean flag = false;
					if (Globals.DEVICELIST != null && Globals.DEVICELIST.size() > 0) {
						for (int i = 0; i < Globals.DEVICELIST.size(); i++) {
							if (identify.equals(Globals.DEVICELIST.get(i).getIdentify())) {
								deviceName = Globals.DEVICELIST.get(i).getLable();
								flag = true;
								break;
							}
						}
						if (!flag) {
							identify = Globals.DEVICELIST.get(0).getIdentify();
							deviceName = Globals.DEVICELIST.get(0).getLable();
							editor = SP.edit();
							editor.putString(Globals.USERNAME, identify);
							editor.commit();
						}
						if (SIPisOK) {
							Log.i("test", "连接dataChannel");
							connectSIPServer();
						}
					}
				}
				break;
			case 101: {
				String sceneResult = (String) msg.obj;
				if (sceneResult != null) {
					Globals.SCENEOBJECTLIST = ObjBuildUtil.str2SceneList(sceneResult);

					Intent intent = new Intent("com.elmelia.smarthome.scene");
					sendBroadcast(intent);
				}
				break;
			}
			case 102: {
				String regionResult = (String) msg.obj;
				if (regionResult != null) {
					Globals.OR_REGIONLIST = ObjBuildUtil.str2RegionList(regionResult);
					Intent intent = new Intent("com.elmelia.smarthome.region");
					sendBroadcast(intent);
				}
				break;
			}
			case 103: {
				String objectResult = (String) msg.obj;
				if (objectResult != null) {
					Globals.OBJECTARRAYLIST = ObjBuildUtil.str2ObjectsList(objectResult);
					ArrayList<String> regions = new ArrayList<String>();
					for (int i = 0; i < Globals.OBJECTARRAYLIST.size(); i++) {
						ConfigObj object = Globals.OBJECTARRAYLIST.get(i);
						// Objects with cluster "1280" and objects with a blank name contribute no
						// region. The rest have their regions collected and then de-duplicated
						// into REGIONNAMELIST.
						if (!(object.getCluster().equals("1280"))) {
							if (!object.getName().trim().equals("")) {
								regions.add(object.getRegion());
							}
						}
					}
					// removeDuplicate turns the collected regions into the region name list;
					// objects sharing a region add it only once.
					Globals.REGIONNAMELIST = BaseCommon.getInstance(MenuTabActivity.this)
							.removeDuplicate(regions);
					// Runs only after OBJECTARRAYLIST holds the new list, which
					// onObjectValueChange needs before it applies any update.
					Globals.mCurrentHomeController.checkObjectsState();
					Intent intent = new Intent("com.elmelia.smarthome.object");
					sendBroadcast(intent);
				}
				break;
			}
			case 104:
				String cameraResult = (String) msg.obj;
				// Stores the parsed camera list as Gson JSON under CameraListRecombine and the raw
				// reply under CameraList; clearData empties both keys.
				if (cameraResult != null) {
					Globals.CAMERAOBJECTLIST = ObjBuildUtil.str2CameraList(MenuTabActivity.this,
							cameraResult);
					SP.edit()
							.putString("CameraListRecombine",
									new Gson().toJson(Globals.CAMERAOBJECTLIST)).commit();
					SP.edit().putString("CameraList", cameraResult).commit();
				}
				break;
			}
			// Reached by every case, including unknown codes.
			super.handleMessage(msg);
		}
	};

	public void getUnReadAlarmList() {

		// The database object is created on first use and kept; the unread count returned here is
		// not kept by this class.
		if (DB == null) {
			DB = new DatabaseImpl();
		}
		DB.getUnreadAlarmNums();
	}

	/*** 设置identify ***/
	private void setIndentify() {
		// Rereads identify from prefs because handler case 2 may have replaced it. A device with a
		// null or empty label shows its identify instead. With no match, deviceName keeps its
		// earlier value.
		identify = SP.getString(Globals.USERNAME, "");
		if (Globals.DEVICELIST != null) {
			for (int i = 0; i < Globals.DEVICELIST.size(); i++) {
				if (identify.equals(Globals.DEVICELIST.get(i).getIdentify())) {
					deviceName = Globals.DEVICELIST.get(i).getLable();
					if (deviceName == null || deviceName.length() == 0) {
						deviceName = Globals.DEVICELIST.get(i).getIdentify();
					}
					break;
				}
			}
		}
	}

	/*** 网络状态变更，更新数据 ***/
	public void networkChangeData() {
		// Only remote mode reconnects. Both tasks go onto channelExecutor, so each device is
		// disconnected before it is connected again.
		if (!Globals.ISLANHOSTSTATE) {
			disconnectAll();
			connectAll();
		}
	}

	private void disconnectAll() {
		// Does nothing until connectSIPServer has finished at least once.
		if ((Globals.DEVICELIST == null) || (!isInitSIP)) {
			return;
		}
		// disconnect and connect run on one background thread in the order they are called, so a
		// connect always follows the disconnect before it.
		channelExecutor.execute(new Runnable() {
			public void run() {
				// The list is read when the task runs, not when it is queued.
				for (Device device : Globals.DEVICELIST) {
					device.getDataChannel().disconnect();
				}
			}
		});
	}

	private void connectAll() {
		if ((Globals.DEVICELIST == null) || (!isInitSIP)) {
			return;
		}
		// Same guard as disconnectAll; queued after it when called from networkChangeData.
		channelExecutor.execute(new Runnable() {
			public void run() {
				for (Device device : Globals.DEVICELIST) {
					device.getDataChannel().connect(10000);
				}
			}
		});
	}

	private void clearData() {
		// Drops the cached lists in Globals and blanks the matching saved strings, committing each
		// write at once.
		if (editor == null) {
			editor = SP.edit();
		}
		Globals.OR_REGIONLIST = null;
		editor.putString("RegionList", "").commit();

		Globals.OBJECTARRAYLIST = null;

		Globals.CAMERAOBJECTLIST = null;
		editor.putString("CameraListRecombine", "").commit();
		editor.putString("CameraList", "").commit();

		Globals.SCENEOBJECTLIST = null;
		Globals.ZIGBEEOBJECTLIST = null;
	}

	private void setListener() {
		// Must run after setUpMenu, which creates userInfo and every item used here.
		resideMenu.addMenuInfo(userInfo);
		userInfo.setOnClickListener(this);

		itemHaoyou.setOnClickListener(this);
		itemCjms.setOnClickListener(this);
		itemBufang.setOnClickListener(this);
		itemShebei.setOnClickListener(this);
		itemLsjl.setOnClickListener(this);
		itemBjld.setOnClickListener(this);
		itemDsbcf.setOnClickListener(this);
		// 区域管理
		itemQygl.setOnClickListener(this);
	}

	public static void showLeftMenuM() {
		// Opens the shared static menu on the left, the only side left enabled.
		resideMenu.openMenu(ResideMenu.DIRECTION_LEFT);
	}

	int mLocalPort = -1;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// All touches go through the slide menu, which handles its own swipe gestures; the
		// activity's own dispatch is not called here.
		return resideMenu.dispatchTouchEvent(ev);
	}

	@Override
	public void onClick(View view) {
		// Views are matched by identity against the header and menu items; each opens its own
		// screen. Device management is opened with flag 1.
		if (view == userInfo) { // 主机列表
			startActivity(new Intent(this, HostListActivity.class));
		} else if (view == itemBufang) {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), GuardSystemActivity.class);
			startActivity(intent);
		} else if (view == itemCjms) {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), SceneDevListActivity.class);
			startActivity(intent);
		} else if (view == itemShebei) {
			Bundle bundle = new Bundle();
			bundle.putInt("flag", 1);
			Intent intent = new Intent(this, DevManagerListActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
		} else if (view == itemLsjl) { // 历史纪录
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), HistoryActivity.class);
			startActivity(intent);
		} else if (view == itemHaoyou) { // 我的好友
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), HostValidateActivtiy.class);
			startActivity(intent);
		} else if (view == itemBjld) { // 报警联动
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), AlarmLinkageActivity.class);
			startActivity(intent);
		} else if (view == itemDsbcf) { // 定时任务
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), DisarmingActivity.class);
			startActivity(intent);
		} else if (view == itemQygl) { // 区域管理
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), AreaManagerActivity.class);
			startActivity(intent);
		}
	}

	public ResideMenu getResideMenu() {
		return resideMenu;
	}

	/**
	 * Keeps is_closed in step with the menu, which dispatchKeyEvent reads.
	 */
	private ResideMenu.OnMenuListener menuListener = new ResideMenu.OnMenuListener() {
		@Override
		public void openMenu() {
			is_closed = false;
		}

		@Override
		public void closeMenu() {
			is_closed = true;
		}
	};

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The button being unchecked also calls back; only the newly checked one acts. The chosen
		// tab's text turns blue, the other three gray, and is_first_ac is true only for the home
		// tab.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.main_tab_zj_radio:
				mTabHost.setCurrentTabByTag("zhijia");
				is_first_ac = true;
				zhijia.setTextColor(getResources().getColor(R.color.blue_radiobutton));
				shequ.setTextColor(getResources().getColor(R.color.gray_radiobutton));
				xiaoxi.setTextColor(getResources().getColor(R.color.gray_radiobutton));
				wode.setTextColor(getResources().getColor(R.color.gray_radiobutton));
				break;

			case R.id.main_tab_sq_radio:
				mTabHost.setCurrentTabByTag("shequ");
				is_first_ac = false;
				zhijia.setTextColor(getResources().getColor(R.color.gray_radiobutton));
				shequ.setTextColor(getResources().getColor(R.color.blue_radiobutton));
				xiaoxi.setTextColor(getResources().getColor(R.color.gray_radiobutton));
				wode.setTextColor(getResources().getColor(R.color.gray_radiobutton));
				break;

			case R.id.main_tab_xx_radio:
				mTabHost.setCurrentTabByTag("xiaoxi");
				is_first_ac = false;
				zhijia.setTextColor(getResources().getColor(R.color.gray_radiobutton));
				shequ.setTextColor(getResources().getColor(R.color.gray_radiobutton));
				xiaoxi.setTextColor(getResources().getColor(R.color.blue_radiobutton));
				wode.setTextColor(getResources().getColor(R.color.gray_radiobutton));
				break;

			case R.id.main_tab_wd_radio:
				mTabHost.setCurrentTabByTag("wode");
				is_first_ac = false;
				zhijia.setTextColor(getResources().getColor(R.color.gray_radiobutton));
				shequ.setTextColor(getResources().getColor(R.color.gray_radiobutton));
				xiaoxi.setTextColor(getResources().getColor(R.color.gray_radiobutton));
				wode.setTextColor(getResources().getColor(R.color.blue_radiobutton));
				break;

			default:
				break;
			}
		}
	}

	// 处理布防状态、通道状态与报警的消息
	Handler mHandler = new Handler() {
		// Code 2 sets the guard label for states 0, 1 and 2, and other values leave it unchanged.
		// Code 8 applies a channel state: the device whose identify equals tokenId is online only
		// when the state is 2, and the current device also gets updateData. Code 6 builds a
		// CustomContent from the alarm text using deviceName and queues it.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int state = msg.arg1;// 获取消息信息
			switch (msg.what) {
			case 2:
				switch (state) {
				case 0:
					itemBufang.setState(MenuTabActivity.this
							.getString(R.string.ZNJJ_HOME_CEFANG_CHA).toString());
					super.handleMessage(msg);
					return;
				case 1:
					itemBufang.setState(MenuTabActivity.this
							.getString(R.string.ZNJJ_HOME_BUFANG_CHA).toString());
					super.handleMessage(msg);
					return;
				case 2:
					itemBufang.setState(MenuTabActivity.this
							.getString(R.string.ZNJJ_HOME_BIANJIE_CHA).toString());
					super.handleMessage(msg);
					return;
				}
				super.handleMessage(msg);
				return;
			case 8:
				String tokenId = (String) msg.obj;
				for (int i = 0; i < Globals.DEVICELIST.size(); i++) {
					if (Globals.DEVICELIST.get(i).getIdentify().equals(tokenId)) {
						if (2 == state) {
							Globals.DEVICELIST.get(i).setState(true);
						} else {
							Globals.DEVICELIST.get(i).setState(false);
						}
						break;
					}
				}
				if (tokenId.equals(identify)) {
					updateData(state);
				}
				break;
			case 6:
				CustomContent obj = ObjBuildUtil.str2CustomContent(MenuTabActivity.this, msg.obj
						.toString(), deviceName);
				if (obj != null) {
					UiCommon.customContents.add(obj);
					// When UiCommon reports index 11 and the alarm lacks a host id or camera uuid,
					// the newest queued push is opened; otherwise only the title and description
					// are shown.
					if (UiCommon.INSTANCE.getCurrActiIdx() == 11) {
						if (TextUtils.isEmpty(obj.getHost_id())
								|| TextUtils.isEmpty(obj.getCam_uuid())) {
							UiCommon.INSTANCE.doPush(UiCommon.customContents.size() - 1);
						} else {
							UiCommon.INSTANCE.showPush(obj.getTitle(), obj.getDescription());
						}
					} else {
						// 显示推送文本框
						UiCommon.INSTANCE.showPush(obj.getTitle(), obj.getDescription());
					}
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	Handler mExitHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the first ACTION_DOWN of back is handled and then returns false; other keys and
		// events go to the default dispatch. For example, a press at 0 s shows the toast, a press
		// at 1.5 s exits, and a press at 2.5 s would show the toast again.
		boolean is_dispatch = false;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			if (is_closed) {
				if (!isExit) {
					isExit = true;
					Toast.makeText(getApplicationContext(), getString(R.string.exit_app),
							Toast.LENGTH_SHORT).show();
					mExitHandler.sendEmptyMessageDelayed(0, 2000);
				} else {
					SHDataTransporterNative.release();
					UiCommon.INSTANCE.finishAppNow();
				}
			} else {
				resideMenu.closeMenu();
			}
		} else {
			is_dispatch = super.dispatchKeyEvent(event);
		}
		return is_dispatch;
	}

	/**
	 * Fetches the device list only when none is cached and passes it to handler case 2. On a
	 * JSONException no message is sent, so no channel is connected.
	 */
	private class getDeviceInfo extends Thread {
		@Override
		public void run() {
			if (Globals.DEVICELIST == null || Globals.DEVICELIST.size() == 0) {
				if (server == null) {
					server = new WebServiceApiImpl();
				}
				try {
					ArrayListResult<Device> dataList = server.PCM_GetDeviceInfo("");
					Message message = new Message();
					message.what = 2;
					message.obj = dataList;
					handler.sendMessage(message);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		}
	}
}
