/*
 * Shows a list of Zigbee devices in one of two modes. Opened with extra "flag" equal to 1, it
 * manages devices: it starts a Zigbee composer in config mode, lists the objects it reports, adds
 * newly joined devices, reacts to key presses by opening device screens, and deletes on long
 * press. Otherwise it picks devices for a scene, toggling each tapped device in parallel
 * configList and actionList lists that the finish button hands back to SceneSetActivity. SDK
 * callbacks post Messages to mHandler, so list and adapter changes happen on the main thread.
 */
package com.elmelia.smarthome.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elmelia.smarthome.R;
import com.elmelia.smarthome.adapter.DevManagerAdapter2;
import com.elmelia.smarthome.bean.Action;
import com.elmelia.smarthome.bean.ConfigObj;
import com.elmelia.smarthome.bean.Zigbee;
import com.elmelia.smarthome.receiver.DevManagerListReceiver;
import com.elmelia.smarthome.util.Globals;
import com.elmelia.smarthome.util.ObjBuildUtil;
import com.elmelia.smarthome.util.UiCommon;
import com.elmelia.smarthome.util.UiHelper;
import com.elmelia.smarthome.widget.LoadingDialog;
import com.elmelia.smarthome.widget.PullToRefreshBase;
import com.elmelia.smarthome.widget.PullToRefreshListView;
import com.torvato.smarthomesdk.IZigbeeComposerListener;
import com.torvato.smarthomesdk.SHResultListener;
import com.torvato.smarthomesdk.SHZigbeeComposer;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the title bar and as the dialog listener for the delete
 * confirmation, whose request code carries the arrayList index.
 */
public class DevManagerListActivity extends ExActivity implements
		View.OnClickListener, ISimpleDialogListener {
	private DevManagerAdapter2 adapter;
	private ListView listView;
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * Filtered, region-sorted devices backing the adapter; the list view's first row is a header,
	 * so row position p maps to index p - 1.
	 */
	private ArrayList<Zigbee> arrayList = new ArrayList<Zigbee>();
	private DevManagerListReceiver receiver = null;
	private ProgressDialog progressDialog;
	/**
	 * True for scene selection, false for device management; fixed in onCreate before initView
	 * reads it.
	 */
	private boolean isAddDev = true;
	/**
	 * Static, so a selection survives this screen; in management mode it keeps whatever an earlier
	 * screen left in it.
	 */
	public static ArrayList<ConfigObj> configList;// 需要实时添加或删除
	private ConfigObj obj;// 要添加的配置对象
	/**
	 * Parallel to configList: entry i is the default command for configList entry i, so both lists
	 * must be added to and removed from together.
	 */
	private ArrayList<Action> actionList;// 对象对应的命令集
	private boolean isOK = true;// 是否可以跳转到灯泡
	/**
	 * Set only once beginConfigMode reports success; until then a pull-to-refresh in management
	 * mode sends no request.
	 */
	private boolean isBeginConfigMode = false;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dev_manager_list);
		Bundle bundle = getIntent().getExtras();

		// A missing bundle or any flag other than 1 selects scene-selection mode.
		if (bundle != null && bundle.getInt("flag") == 1) {
			isAddDev = false;
		} else if (SceneSetActivity.objectList != null) {
			configList = (ArrayList<ConfigObj>) SceneSetActivity.objectList
					.clone();
			actionList = (ArrayList<Action>) SceneSetActivity.actionList
					.clone();
		} else {
			configList = new ArrayList<ConfigObj>();
			actionList = new ArrayList<Action>();
		}

		arrayList = new ArrayList<Zigbee>();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The receiver is created and registered only once even though onResume runs after every
		// return to this screen; onDestroy unregisters it.
		if (receiver == null) {
			receiver = new DevManagerListReceiver();
			UiHelper.RegistBroadCast(this, receiver,
					"com.elmelia.smarthome.listener.ObjectValueChange");
		}
		// Reopens key-press navigation each time this screen is in front again, pairing with the
		// reset in onPause.
		isOK = true;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onPause() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		// Blocks key presses that arrive while another screen covers this one from opening further
		// screens.
		isOK = false;
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		// Back never finishes directly: the task ends config mode off the main thread and finishes
		// in its result callback, in either mode.
		new endConfigMode(this, R.string.zigend, R.string.load_fail)
				.execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		UiHelper.UnRegistBroadCast(this, receiver);
	}

	private void initView() {
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.dev_list);
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// The label is only the last-updated text; the reload itself depends on
						// the mode below.
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_ABBREV_ALL);

						refreshView
								.getLoadingLayoutProxy()
								.setLastUpdatedLabel(
										getString(R.string.ZNJJ_HOME_LASTREFERSH_CHA)
												+ label);
						// Management mode reloads from the Zigbee composer (message 1), scene mode
						// from the current home controller (message 103).
						if (!isAddDev) {
							if (isBeginConfigMode) {
								Globals.mSHZigbeeComposer
										.getObjectsList(new SHResultListener() {

											@Override
											public void onResult(Object result) {
												Message msg = new Message();
												msg.what = 1;
												msg.obj = result;
												mHandler.sendMessage(msg);
											}

										});
							}

						} else {
							Globals.mCurrentHomeController
									.getObjectsList(new SHResultListener() {

										@Override
										public void onResult(Object result) {
											Message msg = new Message();
											msg.what = 103;
											msg.obj = result;
											mHandler.sendMessage(msg);
										}

									});
						}
					}

				});

		// The header row that offsets every click position comes from the pull-to-refresh view.
		listView = mPullRefreshListView.getRefreshableView();
		listView.setHeaderDividersEnabled(true);
		TextView tv_maintitle = (TextView) findViewById(R.id.base_title_text);
		Button btntitle = (Button) findViewById(R.id.base_title_btn);

		tv_maintitle.setText(R.string.dev_manager_list);
		findViewById(R.id.base_img_back).setOnClickListener(this);
		findViewById(R.id.base_img_layout).setOnClickListener(this);
		// Only scene selection has a finish button; management mode leaves it as the layout
		// defines it.
		if (isAddDev) {
			btntitle.setText(R.string.finish);
			btntitle.setVisibility(View.VISIBLE);
			btntitle.setOnClickListener(this);
		}

		// The adapter gets the mode so it can render selection differently; later updates go
		// through its notify method with arrayList.
		adapter = new DevManagerAdapter2(this, arrayList, isAddDev);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long arg3) {
				// Subtracts the header row; for example, tapping the first device row gives
				// position 1 and index 0.
				Zigbee zigbee = arrayList.get(position - 1);

				if (isAddDev) {
					// 添加到配置列表
					int item = -1;
					// Matches by device id, so a device can appear at most once in configList
					// through this path.
					for (int i = 0; i < configList.size(); i++) {
						if (configList.get(i).getId().equals(zigbee.getId())) {
							item = i;
							break;
						}
					}

					// Not selected yet: append a ConfigObj built from the device and a default
					// command at the same index in actionList.
					if (item == -1) {
						obj = new ConfigObj();
						obj.setId(zigbee.getId());
						obj.setName(zigbee.getName());
						obj.setCluster(String.valueOf(zigbee.getCluster()));
						obj.setIcon(zigbee.getIcon());
						obj.setRegion(zigbee.getRegion());
						obj.setSubtype(String.valueOf(zigbee.getSubtype()));
						obj.setType(zigbee.getType());
						obj.setEnabled(zigbee.getValid());

						configList.add(obj);

						Action action = new Action();
						action.setObjectId(obj.getId());
						action.setCommand("set-value");// 默认选择关闭状态
						action.setCommandValue("off");
						actionList.add(action);
					} else {
						// Already selected: tapping again deselects, removing the same index from
						// both lists to keep them aligned.
						configList.remove(item);
						actionList.remove(item);
					}
					adapter.notifyDataSetChanged();
				} else {
					// Management mode opens screen 22 with the tapped device, the same screen key
					// presses open.
					Bundle b = new Bundle();
					b.putSerializable("zigbee", zigbee);
					UiCommon.INSTANCE.showActivity(22, b);
				}

			}

		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View view,
					int position, long arg3) {
				// Returning false lets the long press fall through to a normal click handling path
				// instead of offering deletion.
				if (isAddDev) {
					return false;// 选择场景设备时不能删除设备
				}

				// The request code is the arrayList index, which onPositiveButtonClicked passes on
				// to delItem_Task.
				SimpleDialogFragment.SimpleDialogBuilder builder = SimpleDialogFragment
						.createBuilder(DevManagerListActivity.this,
								getSupportFragmentManager())
						.setTitle(arrayList.get(position - 1).getName())
						.setMessage(R.string.dev_delete).setPositiveButtonText(
								R.string.sure).setNegativeButtonText(
								R.string.cancel).setRequestCode(position - 1);
				builder.show();
				return true;
			}
		});

		// Management mode starts the composer; scene mode uses the cached global list when present
		// and fetches it otherwise.
		if (!isAddDev) {
			initDevs();
		} else {
			if (Globals.ZIGBEEOBJECTLIST != null) {
				Collections.sort(Globals.ZIGBEEOBJECTLIST, new SortByRegion());

				for (Zigbee zigbee2 : Globals.ZIGBEEOBJECTLIST) {
					// Controllers, configuration tools, on/off and level switches and untyped
					// objects are left out; the same filter appears in message cases 1, 5 and 103.
					if (!zigbee2.getType().equals(
							"IASControlAndIndicatingEquipment")
							&& !zigbee2.getType().equals("ConfigurationTool")
							&& !zigbee2.getType().equals("OnOffSwitch")
							&& !zigbee2.getType().equals("LevelControlSwitch")
							&& !zigbee2.getType().equals("")) {
						arrayList.add(zigbee2);
					}
				}
				adapter.notify(arrayList);
			} else {
				Globals.mCurrentHomeController
						.getObjectsList(new SHResultListener() {

							@Override
							public void onResult(Object result) {
								Message msg = new Message();
								msg.what = 103;
								msg.obj = result;
								mHandler.sendMessage(msg);
							}

						});
			}
		}
	}

	/**
	 * Orders devices by region name using String.compareTo, so regions sort lexicographically and
	 * devices of one region end up next to each other.
	 */
	class SortByRegion implements Comparator {

		@Override
		public int compare(Object o1, Object o2) {
			Zigbee z1 = (Zigbee) o1;
			Zigbee z2 = (Zigbee) o2;
			return z1.getRegion().compareTo(z2.getRegion());
		}
	}

	/**
	 * Message codes: 0 is the beginConfigMode result in arg1, 1 the composer's object list, 4 a
	 * key press, 5 a joined object, and 103 the home controller's object list.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			// 搜索子设备
			case 0:
				// An arg1 of 0 counts as success; only then is the composer's object list
				// requested.
				if (msg.arg1 == 0) {
					isBeginConfigMode = true;// 只有配置模式打开时才允许下拉刷新

					Globals.mSHZigbeeComposer.getObjectsList(new SHResultListener() {

						@Override
						public void onResult(Object result) {
							Message msg = new Message();
							msg.what = 1;
							msg.obj = result;
							mHandler.sendMessage(msg);
						}

					});
				} else {
					// Shows the raw result code and then a localized search-failure tip.
					Toast.makeText(getApplicationContext(), "错误：" + msg.arg1, Toast.LENGTH_SHORT)
							.show();
					UiCommon.INSTANCE
							.showTip(getString(R.string.ZNJJ_DEV_SEARCH_FAILD));
				}

				break;

			// 获取所有设备
			case 1:
				mPullRefreshListView.onRefreshComplete();
				String result = (String) msg.obj;
				// An empty string keeps the current list, but the equipment search below still
				// runs.
				if (!"".equals(result)) {
					arrayList.clear();
					// Replaces the global cache as well as the visible list, so scene selection
					// opened later reuses this result without fetching.
					Globals.ZIGBEEOBJECTLIST = new ArrayList<Zigbee>();
					Globals.ZIGBEEOBJECTLIST = ObjBuildUtil.str2ZigbeeList(result);
					if (Globals.ZIGBEEOBJECTLIST != null) {
						Collections
								.sort(Globals.ZIGBEEOBJECTLIST, new SortByRegion());

						for (Zigbee zigbee : Globals.ZIGBEEOBJECTLIST) {
							if (!zigbee.getType().equals(
									"IASControlAndIndicatingEquipment")
									&& !zigbee.getType().equals(
											"ConfigurationTool")
									&& !zigbee.getType().equals("OnOffSwitch")
									&& !zigbee.getType().equals(
											"LevelControlSwitch")
									&& !zigbee.getType().equals("")) {
								arrayList.add(zigbee);
							}
						}
					}

					adapter.notify(arrayList);
				}
				// Starts a device search after each list load; its result is only logged, and
				// joined devices arrive later as message 5.
				Globals.mSHZigbeeComposer.searchEquipment(new SHResultListener() {

					@Override
					public void onResult(Object result) {
						Log.i("test", "searchEquipment***********"
								+ (Integer) result);
					}
				});
				break;

			// 左右形键键值
			case 4:
				// The payload may be JSON with an id or already a bare id; when parsing fails, str
				// stays the raw text and is used as the id.
				String str = msg.obj.toString();
				try {
					JSONObject jsonObject = new JSONObject(str);
					if (jsonObject.has("id")) {
						str = jsonObject.getString("id");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// isOK lets one key press open one screen at a time. It is cleared when a screen
				// opens, set again in onResume, and also set when the switch screen (request 7608)
				// returns with data.
				if (isOK) {
					// Looks the id up among listed devices only, so filtered-out types such as
					// switches are never matched here.
					Zigbee zb = null;
					for (Zigbee zigbee : arrayList) {
						if (zigbee.getId().equals(str)) {
							zb = zigbee;
							break;
						}
					}

					if (zb == null) {
						getObjectInfo(str);// 远程获取对象信息
					} else {
						// Only clusters 1280 and 1282 or mains power outlets open a screen; other
						// known devices ignore the key press.
						if (zb.getCluster() == 1280 || zb.getCluster() == 1282
								|| zb.getType().equals("MainsPowerOutlet")) {
							isOK = false;
							Bundle b = new Bundle();
							b.putSerializable("zigbee", zb);
							// 跳转到灯泡界面
							UiCommon.INSTANCE.showActivity(22, b);
						}
					}
				}

				break;

			// 增加设备
			case 5:
				boolean isExist = false;

				// Built from the join payload; when the id is already listed the remaining fields
				// are not parsed and the case ends.
				Zigbee object = new Zigbee();
				String str2 = msg.obj.toString();

				try {
					JSONObject item = new JSONObject(str2);
					if (item.has("id")) {
						object.setId(item.getString("id"));
					}

					for (Zigbee zigbee : arrayList) {
						if (zigbee.getId().equals(object.getId())) {
							isExist = true;
							break;
						}
					}

					if (!isExist) {
						if (item.has("cluster")) {
							object.setCluster(item.getInt("cluster"));
						}
						if (item.has("endpoint")) {
							object.setEndpoint(item.getInt("endpoint"));
						}
						if (item.has("icon")) {
							object.setIcon(item.getString("icon"));
						}
						if (item.has("logicaltype")) {
							object.setLogicaltype(item.getInt("logicaltype"));
						}
						if (item.has("name")) {
							object.setName(item.getString("name"));
						}
						if (item.has("nwkaddr")) {
							object.setNwkaddr(item.getInt("nwkaddr"));
						}

						// An empty region is replaced by a fixed label so sorting and grouping
						// still have a region value.
						if (item.has("region")) {
							if (item.getString("region").length() == 0) {
								object.setRegion("未知区域");
							} else {
								object.setRegion(item.getString("region"));
							}
						}

						if (item.has("subtype")) {
							object.setSubtype(item.getInt("subtype"));
						}
						if (item.has("type")) {
							object.setType(item.getString("type"));
						}
						if (item.has("zonetype")) {
							object.setZonetype(item.getString("zonetype"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// 已在列表中的设备不再添加
				if (isExist) {
					break;
				}

				// The join is shown only when its type passes the shared filter; it is appended
				// without re-sorting by region.
				if (!object.getType().equals("IASControlAndIndicatingEquipment")
						&& !object.getType().equals("ConfigurationTool")
						&& !object.getType().equals("OnOffSwitch")
						&& !object.getType().equals("LevelControlSwitch")
						&& !object.getType().equals("")) {
					arrayList.add(object);
					adapter.notifyDataSetChanged();
				}

				break;

			case 103:
				mPullRefreshListView.onRefreshComplete();
				String objectResult = (String) msg.obj;

				// Unlike case 1, a null payload or unparseable list leaves both the visible list
				// and the global cache unchanged.
				if (objectResult != null) {
					ArrayList<Zigbee> zigbees = ObjBuildUtil
							.str2ZigbeeList(objectResult);
					if (zigbees != null) {
						Collections.sort(zigbees, new SortByRegion());
						arrayList.clear();
						Globals.ZIGBEEOBJECTLIST = zigbees;
						Collections.sort(Globals.ZIGBEEOBJECTLIST,
								new SortByRegion());
						for (Zigbee zigbee : Globals.ZIGBEEOBJECTLIST) {

							if (!zigbee.getType().equals(
									"IASControlAndIndicatingEquipment")
									&& !zigbee.getType().equals(
											"ConfigurationTool")
									&& !zigbee.getType().equals("OnOffSwitch")
									&& !zigbee.getType().equals(
											"LevelControlSwitch")
									&& !zigbee.getType().equals("")) {
								arrayList.add(zigbee);
							}
						}
						adapter.notify(arrayList);
					}
				}
				break;
			}
		};
	};

	/**
	 * Creates a fresh composer in the global slot each time management mode opens; other code
	 * reaches it through Globals until back clears it.
	 */
	private void initDevs() {
		Globals.mSHZigbeeComposer = new SHZigbeeComposer(
				DevManagerListActivity.this);
		// The timeout applies to the composer's requests such as getObjectInfo and removeObject.
		Globals.mSHZigbeeComposer
				.setTimeout(6L);// 设置超时时间
		// Key presses and joins are forwarded as messages 4 and 5 so they are handled on the main
		// thread; progress and connection-state events are ignored.
		Globals.ZIGBEECOMPOSERLISTENER = new IZigbeeComposerListener() {

			@Override
			public void onUpdateKeyInfoProgress(SHZigbeeComposer arg0, int arg1) {
			}

			@Override
			public void onKeyPress(SHZigbeeComposer ZigbeeComposer, String objInfo) {
				android.os.Message msg = mHandler.obtainMessage();
				msg.obj = objInfo;
				msg.what = 4;
				mHandler.sendMessage(msg);
			}

			@Override
			public void onObjectJoin(SHZigbeeComposer ZigbeeComposer, String objInfo) {
				android.os.Message msg = mHandler.obtainMessage();
				msg.obj = objInfo;
				msg.what = 5;
				mHandler.sendMessage(msg);
			}

			@Override
			public void onConnectState(SHZigbeeComposer ZigbeeComposer, int state) {
			}
		};

		// The listener must be set before start so no event is missed once the data channel opens.
		Globals.mSHZigbeeComposer.setListener(Globals.ZIGBEECOMPOSERLISTENER);
		Globals.mSHZigbeeComposer.start(Globals.mCurrentDataChannel);

		Globals.mSHZigbeeComposer.beginConfigMode(true, new SHResultListener() {

			@Override
			public void onResult(Object result) {
				Message msg = new Message();
				// The result is cast straight to Integer; message 0 reads it from arg1.
				msg.arg1 = (Integer) result;
				msg.what = 0;
				mHandler.sendMessage(msg);
			}

		});
	}

	/**
	 * Public refresh entry point; it redraws from the current list only for a non-empty string and
	 * a non-empty list, and loads no data.
	 */
	public void updateUI(String str) {
		if (!"".equals(str)) {
			if (arrayList != null && arrayList.size() > 0) {
				adapter.notify(arrayList);
			}
		}

	}

	/**
	 * Looks up a device that is not in the list; the call runs synchronously on the thread
	 * handling message 4.
	 */
	private void getObjectInfo(String id) {
		String[] sb = new String[1];
		// The SDK fills the one-element array with the object's JSON; a return of 0 is treated as
		// success and anything else is ignored.
		int ret = Globals.mSHZigbeeComposer.getObjectInfo(id, sb);

		if (ret == 0) {
			try {
				JSONObject item = new JSONObject(sb[0]);
				if (item.has("type")) {
					// Only on/off switches open screen 31, with request code 7608 so
					// onActivityResult can reopen key-press navigation.
					if ("OnOffSwitch".equals(item.getString("type"))) {
						isOK = false;
						Bundle bundle = new Bundle();
						bundle.putString("ID", id);
						UiCommon.INSTANCE.showActivityForResult(31, bundle, 7608);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Shows a blocking progress dialog while the composer leaves config mode, then clears the
	 * global composer state and finishes the activity.
	 */
	protected class endConfigMode extends
			LoadingDialog<Context, Integer> {

		public endConfigMode(Activity activity, int loading_res, int fail_res) {
			super(activity, loading_res, fail_res, false);
			// The dialog is shown as soon as the task is constructed, not when it executes, and
			// onPause also dismisses it.
			progressDialog = ProgressDialog.show(DevManagerListActivity.this, "",
					getString(R.string.ZNJJ_DEV_EXIT).toString(), true, false);
		}

		@Override
		public Integer doInBackground(Context... arg0) {
			int ret = -1;
			// Skipped when no composer exists, as in scene mode, or when disconnected; ret then
			// stays -1.
			if (Globals.mSHZigbeeComposer != null && Globals.CONNECTSTATE) {
				ret = Globals.mSHZigbeeComposer.endConfigMode();
				Log.i("sean", "----------endConfigMode::" + ret);
			}
			return ret;
		}

		@Override
		public void doStuffWithResult(Integer result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			// Clearing these globals means any later management screen builds a new composer in
			// initDevs.
			Globals.mSHZigbeeComposer = null;
			Globals.ZIGBEECOMPOSERLISTENER = null;
			finish();
		}

	}

	/**
	 * Removes the device at the index given to execute from the gateway, and from the list only on
	 * success.
	 */
	private class delItem_Task extends
			LoadingDialog<Integer, Boolean> {
		int jIndex = 0;

		public delItem_Task(Activity activity, int load_loading, int load_fail) {
			super(activity, load_loading, load_fail);
		}

		@Override
		public Boolean doInBackground(Integer... params) {
			// The index is stored so the result callback removes the same entry that was sent to
			// the gateway.
			jIndex = params[0];
			Zigbee zb = arrayList.get(jIndex);

			if (Globals.mSHZigbeeComposer.removeObject(zb.getId()) == 0)
				return true;

			return false;
		}

		@Override
		public void doStuffWithResult(Boolean Result) {
			// Removal succeeds only when removeObject returned 0; on failure the list is left as
			// it was and a failure tip is shown.
			if (Result) {
				arrayList.remove(jIndex);
				adapter.notify(arrayList);
				UiCommon.INSTANCE.showTip(getString(R.string.dev_delete_success));
			} else {
				UiCommon.INSTANCE.showTip(getString(R.string.dev_delete_failed));
			}

		}
	}

	/**
	 * Here which is the request code set on the dialog, that is the arrayList index.
	 */
	@Override
	public void onPositiveButtonClicked(int which) {
		new delItem_Task(this, R.string.loading, R.string.load_fail)
				.execute(which);
	}

	@Override
	public void onNegativeButtonClicked(int which) {

	}

	/**
	 * The back arrow and its surrounding layout both behave like the back key, ending config mode
	 * first.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_img_layout:
		case R.id.base_img_back:
			onBackPressed();
			break;
		case R.id.base_title_btn:
			// Hands over the working lists, keeping configList and actionList index-aligned for
			// SceneSetActivity.
			SceneSetActivity.objectList = configList;
			SceneSetActivity.actionList = actionList;
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onPositiveButtonClicked(int arg0, String arg1) {

	}

	/**
	 * Only a result that carries data from the switch screen re-enables key presses here;
	 * otherwise onResume does it.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			if (requestCode == 7608) {
				isOK = true;
			}
		}
	}
}
