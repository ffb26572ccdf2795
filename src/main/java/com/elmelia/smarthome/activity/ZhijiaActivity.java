/*
 * Home-screen fragment that shows the unread alarm count and newest alarm from the local database,
 * a grid of scenes, and cached weather for the located city. onCreate starts location updates.
 * Each usable fix saves the city to the "Global" preferences and requests weather, whose parsed
 * fields are also cached there and shown by showWetherInfo. The scene grid is rebuilt by initData
 * on every resume and whenever the "com.elmelia.smarthome.scene" broadcast arrives while the
 * fragment is started. Pull-to-refresh asks the home controller for scenes, regions, objects and
 * cameras, routing each result through mHandler into shared Globals lists.
 */
package com.elmelia.smarthome.activity;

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
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.elmelia.smarthome.CrashApplication;
import com.elmelia.smarthome.R;
import com.elmelia.smarthome.activities.BaoJingXXActivity;
import com.elmelia.smarthome.activities.SceneSetActivity;
import com.elmelia.smarthome.activities.ShiPinJKActivity;
import com.elmelia.smarthome.adapter.SceneGridAdapter;
import com.elmelia.smarthome.bean.Alarm;
import com.elmelia.smarthome.bean.ConfigObj;
import com.elmelia.smarthome.bean.Scene;
import com.elmelia.smarthome.db.Database;
import com.elmelia.smarthome.db.DatabaseImpl;
import com.elmelia.smarthome.interfaces.SceneListener;
import com.elmelia.smarthome.net.WebServiceAPI;
import com.elmelia.smarthome.net.WebServiceApiImpl;
import com.elmelia.smarthome.service.LocationService;
import com.elmelia.smarthome.util.BaseCommon;
import com.elmelia.smarthome.util.CharacterParser;
import com.elmelia.smarthome.util.FormatTime;
import com.elmelia.smarthome.util.Globals;
import com.elmelia.smarthome.util.ObjBuildUtil;
import com.elmelia.smarthome.util.UiCommon;
import com.elmelia.smarthome.widget.NoScrollGridView;
import com.torvato.smarthomesdk.SHResultListener;

import java.util.ArrayList;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click handler for the alarm panel and camera icon, and as the refresh listener for
 * the swipe layout.
 */
public class ZhijiaActivity extends Fragment implements View.OnClickListener,
		SwipeRefreshLayout.OnRefreshListener {
	private View view;
	private LocationService locationService;
	/**
	 * Message code that ends the refresh spinner; it is 272 in decimal, so it does not collide
	 * with result codes 101 to 104 handled by the same handler.
	 */
	private final int REFRESH_COMPLETE = 0X110;
	private WebServiceAPI server;

	private SwipeRefreshLayout mSwipeLayout;
	private String mContent = "???";
	private Intent intent;

	private SharedPreferences SP;
	private CharacterParser characterParser;

	private Database DB;
	/**
	 * Newest alarm from the last getLatestAlarm call, or null when the database returned none.
	 */
	private Alarm alarm = null;

	// 实时视频监控相关控件
	private ImageView spjk_iv;
	// 报警信息相关控件
	private RelativeLayout bjxx_re;
	private TextView alarmNum;
	private TextView timeTv;
	private TextView areaTv;

	// 情景模式列表 相关控件
	private NoScrollGridView gridView;
	private SceneGridAdapter adapter;
	private SceneListener mSceneListener;
	/**
	 * When Globals.SCENEOBJECTLIST is non-null this refers to that same list object, so adding
	 * defaults or the trailing add entry also changes the global list.
	 */
	private ArrayList<Scene> dataList; // 加载到gridView的数据
	/**
	 * Created in onStart and dropped in onStop, so scene broadcasts are handled only while the
	 * fragment is started; the null check keeps a repeated onStart from registering twice.
	 */
	private BroadcastReceiver getSceneReceiver;
	/**
	 * Shared by every executeSceneTask: the first task creates it, a later task reuses it while it
	 * is showing, and it is cancelled by whichever task finishes first or by onDestroy.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Set when a scene execution reports -1 and cleared on any connection-state callback.
	 */
	private boolean isRunning = false;

	/**
	 * Seeded from preferences in onCreateView and replaced by each accepted location fix; the
	 * weather request uses it as the city name.
	 */
	private String cityLocation = ""; // 当前城市
	private String pm25 = ""; // pm指数
	private String qlty = ""; // 空气质量
	private String hum = ""; // 湿度
	private String tmp = ""; // 温度

	// 天气相关信息
	private TextView temTv; // 当前温度
	private TextView humTv; // 当前湿度
	private TextView pmTv; // 当前PM指数
	private TextView hjTv; // 当前环境质量
	private TextView cityTv; // 当前城市

	public static ZhijiaActivity newInstance(String content) {
		ZhijiaActivity fragment = new ZhijiaActivity();
		fragment.mContent = content;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so layout parameters from the container are not applied to
		// the root view.
		view = LayoutInflater.from(getActivity()).inflate(R.layout.zhijia, null);
		DB = new DatabaseImpl();// 数据库初始化

		// Loads the values cached by earlier location and weather results so the panel can show
		// them before a new fetch completes; an empty string means no value yet.
		SP = getActivity().getSharedPreferences("Global", Context.MODE_PRIVATE); // 获取公共参数
		cityLocation = SP.getString("CityLocation", ""); // 取出当前城市
		pm25 = SP.getString("WhetherPm", ""); // pm指数
		qlty = SP.getString("WhetherQlty", ""); // 空气质量
		hum = SP.getString("WhetherHum", ""); // 湿度
		tmp = SP.getString("WhetherTmp", ""); // 温度

		characterParser = CharacterParser.getInstance(); // 汉字转拼音

		// initView must run after the preferences are read, because it ends by calling
		// showWetherInfo with these fields.
		initView();
		// Builds the scene listener that each executeSceneTask calls when it finishes.
		initListener();
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Registered here and removed in onDestroy, so location updates keep arriving while the
		// fragment is stopped; mListener writes to cityTv, which initView assigns.
		locationService = CrashApplication.getInstance().locationService;
		locationService.registerListener(mListener); // 注册监听
		locationService.setLocationOption(locationService
				.getDefaultLocationClientOption());
		locationService.start(); // 定位SDK,开始定位
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
		// 获取广播的情景数据
		if (getSceneReceiver == null) {
			getSceneReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// A broadcast that arrives while the global scene list is still null is
					// ignored, leaving the grid as it was.
					if (Globals.SCENEOBJECTLIST != null) {
						initData();
					}
				}
			};
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.elmelia.smarthome.scene");
			getActivity().registerReceiver(getSceneReceiver, filter);
		}
	}

	@Override
	public void onResume() {
		// Both the alarm panel and the scene grid are reloaded every time the fragment resumes.
		getUnReadAlarmList();
		initData();
		super.onResume();
	}

	@Override
	public void onStop() {
		if (getSceneReceiver != null) {
			// Unregistering and nulling the receiver lets the next onStart create and register a
			// fresh one.
			getActivity().unregisterReceiver(getSceneReceiver);
			getSceneReceiver = null;
		}
		super.onStop();
	}

	@Override
	public void onDestroy() {
		locationService.unregisterListener(mListener); // 注销掉监听
		locationService.stop(); // 停止定位服务
		// 情景执行中关闭界面：对话框随窗口一起关掉，执行结束时不再取消它
		if (progressDialog != null) {
			progressDialog.cancel();
			progressDialog = null;
		}
		super.onDestroy();
	}

	private void initView() {
		mSwipeLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.zhijia_refreshable); // 下拉刷新layout
		mSwipeLayout.setOnRefreshListener(this);

		bjxx_re = (RelativeLayout) view.findViewById(R.id.zhijia_alarm_re);
		bjxx_re.setOnClickListener(this);

		spjk_iv = (ImageView) view.findViewById(R.id.zhijia_spjk_iv);
		spjk_iv.setOnClickListener(this);

		alarmNum = (TextView) view.findViewById(R.id.zhijia_num_tv);
		timeTv = (TextView) view.findViewById(R.id.zhijia_time_tv);
		areaTv = (TextView) view.findViewById(R.id.zhijia_area_tv);

		// 设置情景的宽，高：每个情景为屏幕宽度的三分之一的正方形
		int width = getActivity().getWindowManager().getDefaultDisplay()
				.getWidth() / 3;
		// Example: on a 1080-pixel-wide display, integer division gives each scene cell 360 by
		// 360.
		int height = width;
		gridView = (NoScrollGridView) view.findViewById(R.id.zhijia_gridview);
		// 情景模式列表
		adapter = new SceneGridAdapter(getActivity(), width, height);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// In demo mode every cell runs its scene directly, because initData appends no add
				// entry in that mode.
				if (Globals.ISYANSHISTATE) {
					// 演示模式
					new executeSceneTask(dataList.get(position).getSceneId())
							.execute();
				} else {
					// Outside demo mode the last cell is the add entry; with three scenes plus
					// that entry, positions 0 to 2 are scenes and position 3 opens the setter.
					if (position < dataList.size() - 1) {
						// An empty scene id marks a default placeholder from initData, which is
						// sent to SceneSetActivity to be set up; request code 1 and the position
						// let onActivityResult replace that entry.
						if (!dataList.get(position).getSceneId().equals("")) {
							new executeSceneTask(dataList.get(position)
									.getSceneId()).execute();
						} else {
							Intent intent = new Intent(getActivity(),
									SceneSetActivity.class);
							Bundle bundle = new Bundle();
							bundle.putInt("position", position);
							bundle.putSerializable("scene",
									dataList.get(position));
							bundle.putBoolean("flag", true);
							intent.putExtras(bundle);
							startActivityForResult(intent, 1);
						}
					} else {
						// Request code 2 creates a new scene, which onActivityResult inserts
						// before the add entry.
						Intent intent = new Intent(getActivity(),
								SceneSetActivity.class);
						startActivityForResult(intent, 2);
					}
				}
			}
		});

		// 天气相关信息
		temTv = (TextView) view.findViewById(R.id.zhijia_tmp); // 当前温度
		humTv = (TextView) view.findViewById(R.id.zhijia_hum); // 当前湿度
		pmTv = (TextView) view.findViewById(R.id.zhijia_pm25); // 当前PM指数
		hjTv = (TextView) view.findViewById(R.id.zhijia_jhq_level); // 当前环境质量
		cityTv = (TextView) view.findViewById(R.id.zhijia_city_location); // 当前城市

		showWetherInfo();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.zhijia_alarm_re: { // 报警信息
			intent = new Intent(getActivity(), BaoJingXXActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.zhijia_spjk_iv: { // 实时视频监控
			intent = new Intent(getActivity(), ShiPinJKActivity.class);
			startActivity(intent);
			break;
		}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 21 is acted on; any other result, or a null intent, leaves the list
		// unchanged.
		if (requestCode == 1 && resultCode == 21) {
			if (data != null) {
				int position = data.getIntExtra("position", -1);
				// The returned position is the one sent with the request, so the placeholder is
				// replaced in place.
				dataList.set(position, (Scene) data.getSerializableExtra("scene"));
				adapter.setList(dataList);
				adapter.notifyDataSetChanged();
			}
		} else if (requestCode == 2 && resultCode == 21) {
			if (data != null) {
				data.getIntExtra("position", -1);
				// Inserting at size minus one keeps the add entry last: with four entries the new
				// scene goes to index 3 and the add entry moves to index 4.
				dataList.add(dataList.size() - 1, (Scene) data.getSerializableExtra("scene"));
				adapter.setList(dataList);
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 从数据库中获取报警信息
	 */
	private void getUnReadAlarmList() {
		// Recreates the database handle if it is null before querying.
		if (DB == null) {
			DB = new DatabaseImpl();
		}
		int num = DB.getUnreadAlarmNums();
		// With no unread alarms the count is hidden and a fixed message is shown; areaTv keeps
		// whatever text it had.
		if (num == 0) {
			alarmNum.setVisibility(View.INVISIBLE); // 隐藏报警数目
			timeTv.setText("\u6682\u65e0\u62a5\u8b66");
		} else {
			alarmNum.setVisibility(View.VISIBLE);
			alarmNum.setText(num + "");
			getLatestAlarm(); // 查寻最新的报警信息
		}
	}

	/**
	 * 从数据库查询最新的报警
	 */
	private void getLatestAlarm() {
		if (DB == null) {
			DB = new DatabaseImpl();
		}
		alarm = DB.getLatestAlarm();
		if (alarm != null) {
			// The stored timestamp is UTC in the pattern yyyy-MM-dd HH:mm:ss and is shifted to the
			// device time zone; a null conversion leaves the previous time text in place.
			String localTime = FormatTime.dateTransformBetweenTimeZone(
					alarm.getTimestamp(), "yyyy-MM-dd HH:mm:ss",
					TimeZone.getTimeZone("UTC"), TimeZone.getDefault());// UTC转本地时间
			if (localTime != null) {
				timeTv.setText(UiCommon.INSTANCE.formatTime(localTime));
			}
			alarmType(alarm.getLocation(), alarm.getType());
		} else {
			timeTv.setText("\u6682\u65e0\u62a5\u8b66");
		}
	}

	/**
	 * 报警之后，将报警发生位置及报警类型加入到相应的布局中
	 * 
	 * @param area
	 *            报警发生的位置
	 * @param type
	 *            报警类型代码
	 */
	public void alarmType(String area, int type) {
		// Each listed code appends its own description string to the area; any code not listed
		// gets the default description.
		switch (type) {
		case 65535:
			areaTv.setText(area + getString(R.string.alarm_type12));
			break;
		case 277:
			areaTv.setText(area + getString(R.string.alarm_type8));
			break;
		case 271:
			areaTv.setText(area + getString(R.string.alarm_type7));
			break;
		case 541:
			areaTv.setText(area + getString(R.string.alarm_type9));
			break;
		case 61937:
			areaTv.setText(area + getString(R.string.alarm_type11));
			break;
		case 32769:
			areaTv.setText(area + getString(R.string.alarm_type10));
			break;
		case 40:
			areaTv.setText(area + getString(R.string.alarm_type2));
			break;
		case 42:
			areaTv.setText(area + getString(R.string.alarm_type3));
			break;
		case 43:
			areaTv.setText(area + getString(R.string.alarm_type4));
			break;
		case 44:
			areaTv.setText(area + getString(R.string.alarm_type5));
			break;
		case 21:
			areaTv.setText(area + getString(R.string.alarm_type1));
			break;
		case 45:
			areaTv.setText(area + getString(R.string.alarm_type6));
			break;
		case 13:
			areaTv.setText(area + getString(R.string.alarm_type0));
			break;
		case 36865:
			areaTv.setText(area + getString(R.string.alarm_type13));
			break;
		case 36866:
			areaTv.setText(area + getString(R.string.alarm_type14));
			break;
		case 36867:
			areaTv.setText(area + getString(R.string.alarm_type15));
			break;

		default:
			areaTv.setText(area + getString(R.string.alarm_type16));
			break;
		}
	}

	/**
	 * 加载情景数据，并在末尾加入添加情景的条目
	 */
	private void initData() {
		// Because dataList aliases the global list, the defaults and add entry below are added to
		// Globals.SCENEOBJECTLIST itself whenever it is non-null.
		dataList = Globals.SCENEOBJECTLIST; // 从操作器中获取所有情景数据
		if (dataList == null) {
			dataList = new ArrayList<Scene>();
		}
		// The three defaults get empty scene ids, which the grid click handler treats as not yet
		// configured.
		if (!Globals.ISYANSHISTATE && dataList.size() == 0) {
			// 非演示状态下，没有读取到情景模式，则显示默认的3个模式
			Scene scene;
			// 添加默认情景（回家模式、离家模式、影音模式）
			scene = new Scene();
			scene.setName("\u56de\u5bb6\u6a21\u5f0f");
			scene.setImage("cj_athome.png");
			scene.setSceneId("");
			scene.setActionlist(new ArrayList<>());
			dataList.add(scene);
			scene = new Scene();
			scene.setName("\u79bb\u5bb6\u6a21\u5f0f");
			scene.setImage("cj_leavehome.png");
			scene.setSceneId("");
			scene.setActionlist(new ArrayList<>());
			dataList.add(scene);
			scene = new Scene();
			scene.setName("\u5f71\u97f3\u6a21\u5f0f");
			scene.setImage("cj_movie.png");
			scene.setSceneId("");
			scene.setActionlist(new ArrayList<>());
			dataList.add(scene);
		}
		
		// The add entry is a bare Scene with a null name; checking the last name stops a second
		// one being appended when initData runs again on the same list, as on each resume.
		if (!Globals.ISYANSHISTATE && dataList.get(dataList.size() - 1).getName() != null) {
			// 添加情景（添加按钮）
			dataList.add(new Scene());
		}
		adapter.setList(dataList);
		adapter.notifyDataSetChanged(); // 刷新
	}

	/**
	 * 注册情景监听接口
	 */
	private void initListener() {
		mSceneListener = new SceneListener() {

			// 获取情景列表回调
			@Override
			public void getScenesListResult(int erroCode) {
			}

			// 执行情景回调
			@Override
			public void executeSceneResult(int erroCode) {
				Log.i("SceneListener", "result=" + erroCode);
				// A result of -1 sets isRunning; any other code leaves it unchanged.
				if (erroCode == -1 && !isRunning) {
					isRunning = true;
				}
			}

			// 添加情景回调
			@Override
			public void addSceneResult(int erroCode) {
			}

			@Override
			public void onConnectState(int state) {
				// Any connection-state change clears isRunning, whatever the state value.
				isRunning = false;
			}
		};
	}

	/**
	 * 显示天气相关信息
	 */
	private void showWetherInfo() {
		// Each field is shown only when non-empty, so a blank cached value leaves the layout's
		// existing text in place.
		if (!cityLocation.equals("")) { // 城市信息
			cityTv.setText(cityLocation);
		}
		if (!pm25.equals("")) { // 当前pm25指数
			pmTv.setText(pm25 + "");
		}
		if (!qlty.equals("")) { // 当前空气质量
			hjTv.setText(qlty + "");
		}
		if (!hum.equals("")) { // 当前湿度
			humTv.setText(hum + "");
		}
		if (!tmp.equals("")) { // 当前温度
			temTv.setText(tmp + "\u2103");
		}
	}

	@Override
	public void onRefresh() {
		Log.i("test", "ZhijiaActivity-->onRefresh()");
		homeControllerGetData();// 获取主控中心的数据

		// The spinner is stopped after a fixed 2000 ms whether or not the four controller requests
		// have answered.
		mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETE, 2000);
	}

	private void homeControllerGetData() {
		// The four requests report back on SDK callbacks; each result is posted to mHandler so
		// that parsing, global updates and broadcasts happen on the handler's thread. The handler
		// uses the application context, since the fragment may be detached by then.
		Globals.mCurrentHomeController.getScenesList(new SHResultListener() {
			
			@Override
			public void onResult(Object object) {
				Message msg = new Message();
				msg.what = 101;
				msg.obj = object;
				mHandler.sendMessage(msg);
			}
		});
		Globals.mCurrentHomeController.getRegionsList(new SHResultListener() {
			
			@Override
			public void onResult(Object object) {
				Message msg = new Message();
				msg.what = 102;
				msg.obj = object;
				mHandler.sendMessage(msg);
			}
		});
		Globals.mCurrentHomeController.getObjectsList(new SHResultListener() {
			
			@Override
			public void onResult(Object object) {
				Message msg = new Message();
				msg.what = 103;
				msg.obj = object;
				mHandler.sendMessage(msg);
			}
		});
		Globals.mCurrentHomeController.getCamerasList(new SHResultListener() {
			
			@Override
			public void onResult(Object object) {
				Message msg = new Message();
				msg.what = 104;
				msg.obj = object;
				mHandler.sendMessage(msg);
			}
		});
		// Weather is requested with the current cityLocation, which is empty if no fix has arrived
		// and none was cached.
		getWetherInfo(cityLocation);
	}
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// A scene list result replaces the global list and broadcasts
			// "com.elmelia.smarthome.scene", which this fragment's own receiver handles by calling
			// initData.
			case 101: {
				// A null result leaves the global scene list unchanged and sends no broadcast.
				String result = (String)msg.obj;
				if (result != null) {
					Globals.SCENEOBJECTLIST = ObjBuildUtil.str2SceneList(result);
					Intent intent = new Intent("com.elmelia.smarthome.scene");
					CrashApplication.getInstance().sendBroadcast(intent);
				}
				break;
			}
			case 102: {
				String result = (String)msg.obj;
				if (result != null) {
					Globals.OR_REGIONLIST = ObjBuildUtil.str2RegionList(result);
					Intent intent = new Intent("com.elmelia.smarthome.region");
					CrashApplication.getInstance().sendBroadcast(intent);
				}
				break;
			}
			case 103: {
				String result = (String)msg.obj;
				if (result != null) {
					Log.i("test", "ZhijiaActivity-->\u8bbe\u5907\uff1a" + result);
					// Region names from every object, with duplicates removed, are stored in
					// REGIONNAMELIST before the object broadcast, so receivers see both lists
					// updated.
					Globals.OBJECTARRAYLIST = ObjBuildUtil.str2ObjectsList(result);
					ArrayList<String> regions = new ArrayList<String>();
					for (int i = 0; i < Globals.OBJECTARRAYLIST.size(); i++) {
						ConfigObj object = Globals.OBJECTARRAYLIST.get(i);
						regions.add(object.getRegion());
					}
					Globals.REGIONNAMELIST = BaseCommon.getInstance(CrashApplication.getInstance()).removeDuplicate(regions);
					
					Intent intent = new Intent("com.elmelia.smarthome.object");
					CrashApplication.getInstance().sendBroadcast(intent);

				}
				break;
			}
			case 104: {
				String result = (String)msg.obj;
				if (result != null) {
					// Camera results update the global list only; no broadcast is sent for them.
					Globals.CAMERAOBJECTLIST = ObjBuildUtil.str2CameraList(CrashApplication.getInstance(), result);
				}
				break;
			}
			case REFRESH_COMPLETE: {
				// Ends the pull-to-refresh spinner started by onRefresh.
				mSwipeLayout.setRefreshing(false);
				break;
			}
			}
		};
	};

	/**
	 * 执行情景联动
	 * 
	 */
	protected class executeSceneTask extends AsyncTask<Void, Void, Integer> {

		String sceneId = "";

		/**
		 * The constructor runs on the calling thread, so the dialog shows before background work
		 * starts; it is indeterminate and cannot be cancelled by the user.
		 */
		public executeSceneTask(String sceneId) {
			this.sceneId = sceneId;
			if (progressDialog == null) {
				progressDialog = ProgressDialog.show(getActivity(), "",
						getString(R.string.starting), true, false);
			}
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// Runs the blocking execute call off the main thread and hands its integer code to
			// onPostExecute.
			return Globals.mCurrentHomeController.executeScene(sceneId);
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			// Cancelling and nulling the shared field lets the next task show a fresh dialog.
			if (progressDialog != null) {
				progressDialog.cancel();
				progressDialog = null;
			}
			// Passes the code to the scene listener, which only acts on -1.
			mSceneListener.executeSceneResult(result);
		}
	}

	/**
	 * 根据传入的城市名称获取相应的天气信息（PM2.5，空气质量，温湿度）
	 * 
	 * @param cityCN
	 *            汉字-城市名
	 */
	private void getWetherInfo(String cityCN) {
		// The city name is converted to pinyin and appended as the city query parameter.
		String cityPinyin = characterParser.getSelling(cityCN); // 汉字转拼音
		StringBuffer sb = new StringBuffer();
		sb.append("https://api.heweather.com/x3/weather?city=");
		sb.append(cityPinyin);
		sb.append("&key=YOUR_HEWEATHER_API_KEY");
		// The request runs on a getWeatherTask, whose result updates the fields, preferences and
		// views on the main thread.
		new getWeatherTask().execute(sb.toString());
	}

	private BDLocationListener mListener = new BDLocationListener() {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				// A server-error fix is ignored entirely, keeping the previous city.
				if (location.getLocType() == BDLocation.TypeServerError) {
					return;
				}
				String city = location.getCity();
				// Only a city name ending in the given suffix character is used, with that
				// character removed and the rest trimmed; other names are ignored.
				if (city != null && city.endsWith("\u5e02")) {
					city = city.substring(0, city.length() - 1).trim();
					cityLocation = city;
					cityTv.setText(cityLocation);
					SP.edit().putString("CityLocation", cityLocation).commit(); // 保存城市信息
					getWetherInfo(cityLocation); // 获取相应天气信息
				}
			}
		}

	};

	/**
	 * 获取天气信息
	 */
	private class getWeatherTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			// The web service client is created lazily and kept for later tasks.
			if (server == null) {
				server = new WebServiceApiImpl();
			}
			return server.PCM_GetWeatherInfo(params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null or empty response leaves every field unchanged and skips the redraw.
			if (result != null && result.length() > 0) {
				JSONObject resultJsonObj = null;
				try {
					resultJsonObj = new JSONObject(result);
					// Reads the first element of the array under the top-level key: aqi.city gives
					// pm25 and qlty, and now gives hum and tmp; each value present is stored in
					// its field and cached in preferences.
					if (resultJsonObj.has("HeWeather data service 3.0")) {
						JSONArray resultJsonArray = resultJsonObj
								.getJSONArray("HeWeather data service 3.0");
						if (resultJsonArray == null
								|| resultJsonArray.length() == 0) {
							return;
						}
						JSONObject obj = (JSONObject) resultJsonArray.opt(0);
						if (obj.has("aqi")) {
							JSONObject aqiObj = obj.getJSONObject("aqi");
							if (aqiObj.has("city")) {
								JSONObject cityObj = aqiObj
										.getJSONObject("city");
								if (cityObj.has("pm25")) {
									pm25 = cityObj.getString("pm25");
									SP.edit().putString("WhetherPm", pm25)
											.commit();
								}
								if (cityObj.has("qlty")) {
									qlty = cityObj.getString("qlty");
									SP.edit().putString("WhetherQlty", qlty)
											.commit();
								}
							}
						}
						if (obj.has("now")) {
							JSONObject nowObj = obj.getJSONObject("now");
							if (nowObj.has("hum")) {
								hum = nowObj.getString("hum");
								SP.edit().putString("WhetherHum", hum).commit();
							}
							if (nowObj.has("tmp")) {
								tmp = nowObj.getString("tmp");
								SP.edit().putString("WhetherTmp", tmp).commit();
							}
						}
					}
				} catch (JSONException e) {
					// A parse error is only logged; values already parsed before it stay updated
					// and are still shown below.
					Log.i("test", "" + e.toString());
				}
				// Redraws from whatever the fields hold after a complete or partial parse.
				showWetherInfo();
			}
		}
	}
}
