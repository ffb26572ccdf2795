/*
 * Shows a pull-to-refresh list of Zigbee devices in one of two modes chosen by the "flag" extra.
 * In selection mode, tapping a device toggles a ConfigObj and a matching Action in two
 * index-aligned lists, and the title button hands both back to TimingSetActivity's static lists.
 * In management mode (flag 1), the activity creates the global SHZigbeeComposer and starts
 * configuration mode over a port forward; its callbacks are posted to mHandler, which opens device
 * screens or appends joined devices. Back navigation runs endConfigMode, which clears the global
 * composer and listener before finishing.
 */
package com.elmelia.smarthome.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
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

import com.elmelia.smarthome.R;
import com.elmelia.smarthome.adapter.DevManagerAdapter3;
import com.elmelia.smarthome.bean.Action;
import com.elmelia.smarthome.bean.ConfigObj;
import com.elmelia.smarthome.bean.Zigbee;
import com.elmelia.smarthome.receiver.DevManagerList2Receiver;
import com.elmelia.smarthome.util.Globals;
import com.elmelia.smarthome.util.ObjBuildUtil;
import com.elmelia.smarthome.util.UiCommon;
import com.elmelia.smarthome.util.UiHelper;
import com.elmelia.smarthome.widget.LoadingDialog;
import com.elmelia.smarthome.widget.PullToRefreshBase;
import com.elmelia.smarthome.widget.PullToRefreshListView;
import com.torvato.smarthomesdk.IZigbeeComposerListener;
import com.torvato.smarthomesdk.SHZigbeeComposer;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备管理列表-首页显示设备列表Activity
 * 
 */
public class DevManagerList2Activity extends ExActivity implements
		View.OnClickListener, ISimpleDialogListener{

	/**
	 * Registered once in onResume; the null check stops repeated resumes from registering it
	 * again. It is unregistered in onDestroy.
	 */
	private DevManagerList2Receiver receiver = null;

	private PullToRefreshListView mPullRefreshListView;
	private ListView listView;
	/**
	 * Filtered, region-sorted devices backing the adapter. The tasks replace this list rather than
	 * mutating it, so each refresh passes the new instance through adapter.notify.
	 */
	private ArrayList<Zigbee> arrayList = new ArrayList<Zigbee>();
	private DevManagerAdapter3 adapter;

	/**
	 * True unless the intent carries flag 1; it chooses between timing selection and device
	 * management throughout the activity.
	 */
	private boolean isAddDev = true;
	
	private ProgressDialog progressDialog;
	
	private boolean isOK = true;
	
	/**
	 * Set after the first search whose result is 0. Later searches then skip the progress dialog
	 * and report 0 whatever the composer returns.
	 */
	private boolean isBeginConfigMode = false;
	/**
	 * Entry i here belongs with entry i of actionList. Adds append to both lists, and removals
	 * drop the same index from both, so the two must change together.
	 */
	public static ArrayList<ConfigObj> configList;
	private ArrayList<Action> actionList;
	
	private ConfigObj obj;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dev_manager_list);
		Bundle bundle = getIntent().getExtras();
		//flag=1 从设备管理进入  不加入定时
		if (bundle != null && bundle.getInt("flag") == 1) {
			isAddDev = false;
		} else {
			if (TimingSetActivity.objectList != null) {
				// Cloned so toggles here change only the local lists until the finish button
				// assigns them back. A back press therefore discards the selection.
				configList = (ArrayList<ConfigObj>) TimingSetActivity.objectList
						.clone();
				actionList = (ArrayList<Action>) TimingSetActivity.actionList
						.clone();
			} else {
				configList = new ArrayList<ConfigObj>();
				actionList = new ArrayList<Action>();
			}
		}
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (receiver == null) {
			receiver = new DevManagerList2Receiver();
			UiHelper.RegistBroadCast(this, receiver,
					"com.elmelia.smarthome.listener.ObjectValueChange");
		}

		// Releases the latch described in mHandler once this screen is visible again.
		isOK = true;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Returning from a device screen in management mode repeats the search to refresh the
		// list.
		if (!isAddDev) {
			new serachDevsTask().execute();
		}
	}

	@Override
	protected void onPause() {
		// Dismissed here so the dialog window does not outlive the paused activity.
		if (progressDialog != null)
			progressDialog.dismiss();
		isOK = false;
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		// Does not call super; endConfigMode finishes the activity after asking the gateway to
		// leave configuration mode.
		new endConfigMode(this,R.string.zigend, R.string.load_fail).execute();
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
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);

						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(
										""
												+ getString(R.string.ZNJJ_HOME_LASTREFERSH_CHA)
												+ label);
						// A pull re-reads from the home controller in selection mode or searches
						// through the composer in management mode.
						if (isAddDev) {
							new getZigbeeListTask().execute();
						} else {
							new serachDevsTask().execute();
						}
					}
				});
		listView = mPullRefreshListView.getRefreshableView();
		listView.setHeaderDividersEnabled(true);

		TextView tv_maintitle = (TextView) findViewById(R.id.base_title_text);
		Button btntitle = (Button) findViewById(R.id.base_title_btn);

		tv_maintitle.setText(R.string.dev_manager_list);
		findViewById(R.id.base_img_back).setOnClickListener(this);
		
		findViewById(R.id.base_img_layout).setOnClickListener(this);

		// The finish button exists only in selection mode, so the onClick branch that copies the
		// lists is reachable only there.
		if (isAddDev) {
			btntitle.setText(R.string.finish);
			btntitle.setVisibility(View.VISIBLE);
			btntitle.setOnClickListener(this);
		}

		// Fills the list at once from the cached global list, before any task returns. Sorting
		// here reorders the global list in place.
		if (Globals.ZIGBEEOBJECTLIST != null) {
			arrayList = new ArrayList<Zigbee>();
			Collections.sort(Globals.ZIGBEEOBJECTLIST, new SortByRegion());
			for (Zigbee zigbee : Globals.ZIGBEEOBJECTLIST) {
				// Types matched here, plus an empty type, are left out of the list. The same
				// filter appears in the handler and in both tasks and must be kept in step.
				if (zigbee.getType().equals("IASControlAndIndicatingEquipment")
						|| zigbee.getType().equals("ConfigurationTool") 
						|| zigbee.getType().equals("OnOffSwitch")
						|| zigbee.getType().equals("LevelControlSwitch")
						|| zigbee.getType().equals("")) {

				} else {
					arrayList.add(zigbee);
				}
			}
		}
		adapter = new DevManagerAdapter3(this, arrayList, isAddDev);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The click position is one past the arrayList index; the long-click handler
				// applies the same shift.
				Zigbee zigbee = arrayList.get(position - 1);
				if (isAddDev) {
					int item = -1;
					// Finds the device by id. A hit removes that index from both configList and
					// actionList; a miss appends one entry to each.
					for(int i=0;i<configList.size();i++)
					{
						if(configList.get(i).getId().equals(zigbee.getId()))
						{
							item=i;
							break;
						}
					}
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
						// The default action depends on cluster. For example, a device with
						// cluster 8 gets set-value "0", cluster 6 gets set-value "off", and any
						// other cluster gets set-enable "true".
						if(zigbee.getCluster()==6)
						{
							action.setCommand("set-value");
							action.setCommandValue("off");
						}else if(zigbee.getCluster()==8)
						{
							action.setCommand("set-value");
							action.setCommandValue("0");
						}else{
							action.setCommand("set-enable");
							action.setCommandValue("true");
						}
						actionList.add(action);
					} else {
						configList.remove(item);
						actionList.remove(item);
					}
					adapter.notifyDataSetChanged();
				} else {
					Bundle b = new Bundle();
					b.putSerializable("zigbee", zigbee);
					UiCommon.INSTANCE.showActivity(22, b);
				}
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The dialog's request code is the arrayList index, which onPositiveButtonClicked
				// passes on to delItem_Task.
				SimpleDialogFragment
						.createBuilder(DevManagerList2Activity.this,
								getSupportFragmentManager())
						.setTitle(arrayList.get(position - 1).getName())
						.setMessage(R.string.dev_delete)
						.setPositiveButtonText(R.string.sure)
						.setNegativeButtonText(R.string.cancel)
						.setRequestCode(position - 1).show();
				return true;
			}

		});
		// Runs after the adapter is set, because both tasks report through adapter.notify.
		initDevs();
	}

	private void initDevs() {
		if (isAddDev) {
			new getZigbeeListTask().execute();
		} else {
			// The composer is created only in management mode. Delete, key-press and join handling
			// all go through this global instance.
			Globals.mSHZigbeeComposer = new SHZigbeeComposer(
					DevManagerList2Activity.this);
			Globals.mSHZigbeeComposer.setTimeout(6);
			Globals.ZIGBEECOMPOSERLISTENER = new IZigbeeComposerListener() {

				@Override
				public void onConnectState(SHZigbeeComposer ZigbeeComposer,
						int state) {
					Log.i("Test",
							"=========SHZigbeeComposerListener onConnectState = state:"
									+ state);
				}

				@Override
				public void onKeyPress(SHZigbeeComposer ZigbeeComposer,
						String key) {
					Log.i("Test",
							"=========SHZigbeeComposerListener onKeyPress = key:"
									+ key);
					// Key presses are posted as message 4 and joins as message 5, so the list and
					// the screen changes are handled by mHandler rather than inside the callback.
					Message msg = mHandler.obtainMessage();
					msg.obj = key;
					msg.what = 4;
					mHandler.sendMessage(msg);
				}

				@Override
				public void onObjectJoin(SHZigbeeComposer ZigbeeComposer,
						String object) {
					Log.i("Test",
							"=========SHZigbeeComposerListener onObjectJoin = object:"
									+ object);
					Message msg = mHandler.obtainMessage();
					msg.obj = object;
					msg.what = 5;
					mHandler.sendMessage(msg);
				}

				@Override
				public void onUpdateKeyInfoProgress(
						SHZigbeeComposer composer, int progress) {
					Log.i("Test",
							"=========SHZigbeeComposerListener onUpdateKeyInfoProgress = progress:"
									+ progress);
				}
			};
			Globals.mSHZigbeeComposer
					.setListener(Globals.ZIGBEECOMPOSERLISTENER);
			// Starts the search only after the listener is attached, so join events raised during
			// the search reach mHandler.
			new serachDevsTask().execute();
		}

	}

	public void updateUI(String value) {
		// Skips the refresh when the value is empty or the list is empty.
		if (!"".equals(value) && arrayList != null && arrayList.size() > 0) {
			adapter.notify(arrayList);
		}
	}

	/**
	 * Created during field initialisation on the activity's thread, so handleMessage runs there.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 4:
				// The payload may be JSON carrying an id, or a bare id. If parsing fails, the raw
				// string is used as the id.
				String key = msg.obj.toString();
				try {
					JSONObject jsonObject = new JSONObject(key);
					if (jsonObject.has("id")) {
						key = jsonObject.getString("id");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// isOK acts as a one-shot latch so a burst of key presses opens only one screen;
				// it is taken when a screen opens and reset in onResume and when request 7608
				// returns with data.
				if (isOK) {
					Zigbee zigbee = null;
					for (Zigbee zig : arrayList) {
						if (zig.getId().equals(key)) {
							zigbee = zig;
							break;
						}
					}
					// An id not in the list is looked up through getObjectInfo. A listed device
					// opens its screen only for cluster 0x0500 or 0x0502 or type MainsPowerOutlet;
					// other listed devices are ignored.
					if (zigbee == null) {
						getObjectInfo(key);
					} else if (zigbee.getCluster() == 0x0500
							|| zigbee.getCluster() == 0x0502
							|| zigbee.getType().equals("MainsPowerOutlet")) {
						isOK = false;
						Bundle b = new Bundle();
						b.putSerializable("zigbee", zigbee);
						UiCommon.INSTANCE.showActivity(22,
								b);
					}
				}

				break;
			case 5:
				Zigbee object = new Zigbee();
				String str = msg.obj.toString();
				try {
					JSONObject item = new JSONObject(str);
					if (item.has("id"))
						object.setId(item.getString("id"));
					// A joined id already in the list leaves this case through the break in the
					// else branch, so duplicates are never added.
					boolean isNew = true;
					for (Zigbee zig : arrayList) {
						if (zig.getId().equals(object.getId()))
							isNew = false;
					}
					if (isNew) {
						if (item.has("cluster"))
							object.setCluster(item.getInt("cluster"));
						if (item.has("endpoint"))
							object.setEndpoint(item.getInt("endpoint"));
						if (item.has("icon"))
							object.setIcon(item.getString("icon"));
						if (item.has("logicaltype"))
							object.setLogicaltype(item.getInt("logicaltype"));
						if (item.has("name"))
							object.setName(item.getString("name"));
						if (item.has("nwkaddr"))
							object.setNwkaddr(item.getInt("nwkaddr"));
						if (item.has("region")) {
							// An empty region is replaced with a fixed label, so the device sorts
							// and groups with a non-empty name.
							if (item.getString("region").length() == 0) {
								object.setRegion("未知区域");
							} else {
								object.setRegion(item.getString("region"));
							}
						}

						if (item.has("subtype"))
							object.setSubtype(item.getInt("subtype"));
						if (item.has("type"))
							object.setType(item.getString("type"));
						if (item.has("zonetype"))
							object.setZonetype(item.getString("zonetype"));
					} else {
						// already listed
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (!object.getType().equals("IASControlAndIndicatingEquipment")
						&& !object.getType().equals("ConfigurationTool")
						&& !object.getType().equals("OnOffSwitch")
						&& !object.getType().equals("LevelControlSwitch")
						&& !object.getType().equals("")) {
					// Appended at the end without re-sorting, so joined devices appear after the
					// region-sorted ones.
					arrayList.add(object);
					adapter.notifyDataSetChanged();
				}
				break;
			}
		}

	};

	class SortByRegion implements Comparator {
		@Override
		public int compare(Object o1, Object o2) {
			Zigbee z1 = (Zigbee) o1;
			Zigbee z2 = (Zigbee) o2;
			// Orders devices by plain String comparison of region names.
			return z1.getRegion().compareTo(z2.getRegion());
		}
	}

	private class getZigbeeListTask extends
			AsyncTask<Void, Void, ArrayList<Zigbee>> {

		@Override
		protected ArrayList<Zigbee> doInBackground(Void... params) {
			ArrayList<Zigbee> zigbees = new ArrayList<Zigbee>();
			try {
				// getObjectsList writes its text into ZIGBEELIST[0] and returns 0 on success. A
				// non-zero result, or an exception before parsing, yields the empty list, which
				// clears the display.
				int ret = Globals.mCurrentHomeController
						.getObjectsList(Globals.ZIGBEELIST);
				if (ret == 0) {
					zigbees = ObjBuildUtil
							.str2ZigbeeList(Globals.ZIGBEELIST[0]);
					Collections.sort(zigbees, new SortByRegion());
				}
			} catch (Exception e) {
				e.getStackTrace();
			}

			return zigbees;
		}

		@Override
		protected void onPostExecute(ArrayList<Zigbee> result) {
			if (result != null) {
				arrayList = new ArrayList<Zigbee>();
				// Updates the global cache that initView reads when this screen next opens.
				Globals.ZIGBEEOBJECTLIST = result;
				Collections.sort(Globals.ZIGBEEOBJECTLIST, new SortByRegion());
				for (Zigbee zigbee : Globals.ZIGBEEOBJECTLIST) {
					if (zigbee.getType().equals("IASControlAndIndicatingEquipment")
							|| zigbee.getType().equals("ConfigurationTool")
							|| zigbee.getType().equals("OnOffSwitch")
							|| zigbee.getType().equals("LevelControlSwitch")
							|| zigbee.getType().equals("")) {
					} else {
						arrayList.add(zigbee);
					}
				}
				adapter.notify(arrayList);
			}
			// Called on every path so the pull indicator stops even when nothing changed.
			mPullRefreshListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	/**
	 * 搜索设备
	 */
	protected class serachDevsTask extends AsyncTask<Context, Integer, Integer> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!isBeginConfigMode)
				progressDialog = ProgressDialog.show(DevManagerList2Activity.this,
						"", getString(R.string.ZNJJ_DEV_SEARCH).toString(),
						true, false);
		}

		@Override
		protected Integer doInBackground(Context... params) {
			int res = 1;
			Globals.LOCALZIGBEEPORT = new int[1];
			if (Globals.mCurrentDataChannel != null
					&& Globals.mSHZigbeeComposer != null) {
				Globals.mCurrentDataChannel.startPortForward(
						"127.0.0.1", 12343,
						Globals.LOCALZIGBEEPORT);

				// res stays 1 when the data channel or composer is missing or start fails.
				// Otherwise it takes beginConfigMode's result, and the equipment search is started
				// as well.
				if (Globals.mSHZigbeeComposer.start("127.0.0.1",
						Globals.LOCALZIGBEEPORT[0]) == 0) {
					res = Globals.mSHZigbeeComposer.beginConfigMode(true);
					Globals.mSHZigbeeComposer.asearchEquipment();
				}
				if (isBeginConfigMode)
					res = 0;
			}
			return res;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			try {
				if (progressDialog != null) {
					progressDialog.dismiss();

					progressDialog = null;
				}
				if (result == 0) {
					isBeginConfigMode = true;
					int res = Globals.mSHZigbeeComposer
							.getObjectsList(Globals.ZIGBEELIST);
					// An empty string leaves the current list untouched. A failure tip can still
					// follow when res is 1, even after the list was replaced.
					if (!"".equals(Globals.ZIGBEELIST[0])) {
						arrayList = new ArrayList<Zigbee>();
						Globals.ZIGBEEOBJECTLIST = new ArrayList<Zigbee>();
						Globals.ZIGBEEOBJECTLIST = ObjBuildUtil
								.str2ZigbeeList(Globals.ZIGBEELIST[0]);
						if (Globals.ZIGBEEOBJECTLIST != null) {
							Collections.sort(Globals.ZIGBEEOBJECTLIST,
									new SortByRegion());
							for (Zigbee zigbee : Globals.ZIGBEEOBJECTLIST) {
								if (zigbee.getType().equals(
										"IASControlAndIndicatingEquipment")
										|| zigbee.getType().equals(
												"ConfigurationTool")
										|| zigbee.getType().equals(
                                                "OnOffSwitch")
                                        || zigbee.getType().equals(
                                                "LevelControlSwitch")
										|| zigbee.getType().equals("")) {
								} else {
									arrayList.add(zigbee);
								}
							}
						}
						adapter.notify(arrayList);
					}
					if (1 == res) {
						UiCommon.INSTANCE
								.showTip(getString(R.string.ZNJJ_DEV_SEARCH_FAILD));
					}
				} else {
					UiCommon.INSTANCE
							.showTip(getString(R.string.ZNJJ_DEV_SEARCH_FAILD));
				}
			} catch (Exception e) {
				Log.i("Test",
						"Exception:********" + e.getMessage());
				e.printStackTrace();
			}
			mPullRefreshListView.onRefreshComplete();
		}
	}

	private void getObjectInfo(String id) {
		String[] info = new String[1];
		// Fills info[0] with the object's JSON. Only an OnOffSwitch opens screen 31 for result
		// 7608; other types and non-zero returns do nothing.
		int ret = Globals.mSHZigbeeComposer.getObjectInfo(id, info);
		if (ret == 0) {
			try {
				JSONObject item = new JSONObject(info[0]);
				if (item.has("type")) {
					if ("OnOffSwitch".equals(item.getString("type"))) {
						isOK = false;
						Bundle bundle = new Bundle();
						bundle.putString("ID", id);
						UiCommon.INSTANCE.showActivityForResult(
								31, bundle, 7608);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 删除设备
	 * 
	 */

		private class delItem_Task extends LoadingDialog<Integer, Boolean> {
			/**
			 * Saved in doInBackground so doStuffWithResult removes the same index that was
			 * deleted.
			 */
			int jIndex = 0;

			public delItem_Task(Activity activity, int loadingMsg,int failMsg) {
				super(activity, loadingMsg, failMsg);
			}

			@Override
			public Boolean doInBackground(Integer... params) {
				jIndex = params[0];
				Zigbee zb = arrayList.get(jIndex);
				// Only a return of 0 counts as deleted. The device is removed from arrayList but
				// not from Globals.ZIGBEEOBJECTLIST.
				int ret = Globals.mSHZigbeeComposer.removeObject(zb.getId());
				if (ret == 0)
					return true;
				else
					return false;
			}

			@Override
			public void doStuffWithResult(Boolean ret) {
				if (ret) {
					arrayList.remove(jIndex);
					adapter.notify(arrayList);
					UiCommon.INSTANCE.showTip(getString(R.string.dev_delete_success));
				} else {
					UiCommon.INSTANCE.showTip(getString(R.string.dev_delete_failed));
				}
			}
		}

	@Override
	public void onPositiveButtonClicked(int position) {
		// position is the dialog request code, which holds the arrayList index set in the
		// long-click handler.
		new delItem_Task(this, R.string.loading, R.string.load_fail).execute(position);
	}

	@Override
	public void onPositiveButtonClicked(int requestCode, String text) {

	}

	@Override
	public void onNegativeButtonClicked(int requestCode) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null)
			switch (requestCode) {
			case 7608:
				isOK = true;
				break;
			}
	}
	
	/**
	 * 退出配置模式
	 * 
	 */
	protected class endConfigMode extends LoadingDialog<Context, Integer> {
		public endConfigMode(Activity activity, int loadingMsg, int failMsg) {
			super(activity, loadingMsg, failMsg, false);
			// The constructor shows its own dialog in the shared field, so onPause can dismiss it
			// too.
			progressDialog = ProgressDialog.show(DevManagerList2Activity.this,
					"", getString(R.string.ZNJJ_DEV_EXIT).toString(), true,
					false);
		}

		@Override
		public Integer doInBackground(Context... params) {
			// Stays -1 when there is no composer or no connection. The result is not checked:
			// doStuffWithResult always clears the globals and finishes.
			int ret = -1;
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
			Globals.mSHZigbeeComposer = null;
			Globals.ZIGBEECOMPOSERLISTENER = null;
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_img_back:
		case R.id.base_img_layout:
			onBackPressed();
			break;
		case R.id.base_title_btn:
			// Assigns these lists themselves, not copies, to TimingSetActivity and finishes
			// without running endConfigMode.
			TimingSetActivity.objectList=configList;
			TimingSetActivity.actionList=actionList;
			finish();
			break;
		}
	}

}
