/*
 * Shows the security sensors, which are config objects of type "IASZone", together with three tabs
 * for the hub's guard modes. A tap on a tab for a different mode runs setGuardStateTask, which
 * calls the home controller off the UI thread. mGuardListener then labels the tab as in progress
 * or failed. updateState applies a mode reported from outside and checks the matching tab.
 * Pull-to-refresh asks the controller for the object list; the handler parses it into Globals and
 * broadcasts "com.elmelia.smarthome.object", whose receiver filters the list again. guardState is
 * shared by taps, the task and updateState, and decides whether a tap sends a request.
 */
package com.elmelia.smarthome.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elmelia.smarthome.R;
import com.elmelia.smarthome.adapter.GuardAdapter;
import com.elmelia.smarthome.bean.ConfigObj;
import com.elmelia.smarthome.interfaces.GuardListener;
import com.elmelia.smarthome.receiver.GuardStateReceiver;
import com.elmelia.smarthome.receiver.GuardSystemReceiver;
import com.elmelia.smarthome.util.BaseCommon;
import com.elmelia.smarthome.util.Globals;
import com.elmelia.smarthome.util.ObjBuildUtil;
import com.elmelia.smarthome.util.UiHelper;
import com.elmelia.smarthome.widget.RefreshLoadLayout;
import com.torvato.smarthomesdk.IHomeControllerListener;
import com.torvato.smarthomesdk.SHResultListener;

import java.util.ArrayList;

public class GuardSystemActivity extends ExActivity implements
		CompoundButton.OnCheckedChangeListener, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
	/**
	 * Tab for SHHC_GUARD_STATE_GUARDED. bianjieRadio is the tab for the outer guarded mode and
	 * chefangRadio the tab for the unguarded mode.
	 */
	private RadioButton anfangRadio;
	private RadioButton chefangRadio;
	private RadioButton bianjieRadio;
	private ListView listView;
	/**
	 * setData replaces this with a new list each time, so the adapter must be handed it again
	 * afterward.
	 */
	private ArrayList<ConfigObj> dataList;
	private GuardAdapter adapter;
	private RefreshLoadLayout swipeLayout;
	private GuardSystemReceiver receiver;
	/**
	 * 用于标识当前布防的状态 0代表撤防，1代表安防，2代表边界防；默认为安防
	 */
	private int guardState = IHomeControllerListener.SHHC_GUARD_STATE_GUARDED;

	private GuardStateReceiver guardStateReceiver;
	private TextView tv_Title;
	private GuardListener mGuardListener;
	/**
	 * Set true after a -1 result from a set request, and reset to false by onConnectState.
	 */
	private boolean isRunning = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guard_system);
		initView();
		initListener();
	}

	/**
	 * Runs on the broadcast sent by the refresh handler; it filters Globals.OBJECTARRAYLIST again
	 * and redraws the list.
	 */
	BroadcastReceiver getConfigObjectReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			setData();
			adapter.setList(dataList);
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onStart() {
		// The null checks mean the registrations happen once per instance, even though onStart
		// runs each time the screen returns. onDestroy undoes all three registrations.
		if (receiver == null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.elmelia.smarthome.object");
			registerReceiver(getConfigObjectReceiver, filter);
			receiver = new GuardSystemReceiver();
			UiHelper.RegistBroadCast(this, receiver,
					"com.elmelia.smarthome.listener.ObjectValueChange");
		}

		if (guardStateReceiver == null) {
			guardStateReceiver = new GuardStateReceiver();
			UiHelper.RegistBroadCast(this, guardStateReceiver,
					"com.elmelia.smarthome.listener.guardStateChange");
		}

		super.onStart();
	}

	private void initView() {
		tv_Title = (TextView) findViewById(R.id.base_title_text);
		tv_Title.setText(R.string.security);
		// setData runs before the adapter is built, so the adapter gets a filled list when it is
		// created.
		setData();
		anfangRadio = (RadioButton) findViewById(R.id.guide_tab1);
		bianjieRadio = (RadioButton) findViewById(R.id.guide_tab2);
		chefangRadio = (RadioButton) findViewById(R.id.guide_tab3);
		listView = (ListView) findViewById(R.id.base_listview);
		adapter = new GuardAdapter(this);
		adapter.setList(dataList);
		listView.setAdapter(adapter);
		swipeLayout = (RefreshLoadLayout) findViewById(R.id.base_swipelayout);
		swipeLayout.setListView(listView);
		swipeLayout.setOnRefreshListener(this);

		// Checks the tab for the last mode stored in Globals and dims the other two backgrounds to
		// alpha 40 out of 255. Any other value leaves no tab checked. Listeners are attached only
		// further down, so this check does not trigger onCheckedChanged.
		if (Globals.GUIDESTATE == IHomeControllerListener.SHHC_GUARD_STATE_UNGUARDED) {
			chefangRadio.setChecked(true);
			bianjieRadio.getBackground().setAlpha(40);
			anfangRadio.getBackground().setAlpha(40);
		} else if (Globals.GUIDESTATE == IHomeControllerListener.SHHC_GUARD_STATE_GUARDED) {
			anfangRadio.setChecked(true);
			bianjieRadio.getBackground().setAlpha(40);
			chefangRadio.getBackground().setAlpha(40);
		} else if (Globals.GUIDESTATE == IHomeControllerListener.SHHC_GUARD_STATE_OUTER_GUARDED) {
			bianjieRadio.setChecked(true);
			anfangRadio.getBackground().setAlpha(40);
			chefangRadio.getBackground().setAlpha(40);
		}
		// Copying the stored mode means a tap on the tab that is already active sends nothing.
		guardState = Globals.GUIDESTATE;

		// Clicks send requests, while checked changes only redraw labels and background alphas.
		anfangRadio.setOnClickListener(this);
		bianjieRadio.setOnClickListener(this);
		chefangRadio.setOnClickListener(this);

		anfangRadio.setOnCheckedChangeListener(this);
		bianjieRadio.setOnCheckedChangeListener(this);
		chefangRadio.setOnCheckedChangeListener(this);

		findViewById(R.id.base_img_back).setOnClickListener(this);
		findViewById(R.id.base_img_layout).setOnClickListener(this);
	}

	private void initListener() {
		// Only setGuardStateResult and onConnectState do work here. Both are called from this
		// class on the UI thread, so they can change views directly.
		mGuardListener = new GuardListener() {

			@Override
			public void onConnectState(int state) {
				Log.i("GuardListener", "state=" + state);
				isRunning = false;
			}

			@Override
			public void getGuardStateResult(int result) {

			}

			@Override
			public void setGuardStateResult(int result) {
				Log.i("GuardListener", "result=" + result);
				// guardState holds the mode just requested, set by the task before this call.
				// Result 0 shows the in-progress text and any other value shows the failure text.
				switch (guardState) {
				case IHomeControllerListener.SHHC_GUARD_STATE_UNGUARDED:
					// 撤防
					if (result == 0) {
						chefangRadio.setText(getString(R.string.ZNJJ_HOME_CEFANGING_CHA).toString());
					} else {
						chefangRadio.setText(getString(R.string.ZNJJ_HOME_CEFANG_FAILD_CHA).toString());
					}
					break;

				case IHomeControllerListener.SHHC_GUARD_STATE_GUARDED:
					// 安防
					if (result == 0) {
						anfangRadio.setText(getString(R.string.ZNJJ_HOME_BUFANGING_CHA).toString());
					} else {
						anfangRadio.setText(getString(R.string.ZNJJ_HOME_BUFANG_FAILD_CHA).toString());
					}

					break;

				case IHomeControllerListener.SHHC_GUARD_STATE_OUTER_GUARDED:
					// 边界防
					if (result == 0) {
						bianjieRadio.setText(getString(R.string.ZNJJ_HOME_BIANJIEING_CHA).toString());
					} else {
						bianjieRadio.setText(getString(R.string.ZNJJ_HOME_BIANJIE_FAILD_CHA).toString());
					}
					break;
				}

				if (result == -1 && !isRunning) {
					isRunning = true;
				}
			}

		};

	}

	/**
	 * Keeps only objects whose type is "IASZone". A null or empty global list gives an empty list,
	 * never null.
	 */
	private void setData() {
		dataList = new ArrayList<ConfigObj>();
		if (Globals.OBJECTARRAYLIST != null
				&& Globals.OBJECTARRAYLIST.size() > 0) {
			for (ConfigObj obj : Globals.OBJECTARRAYLIST) {
				if ("IASZone".equals(obj.getType())) {
					dataList.add(obj);
				}
			}
		}
	}

	public void updateUI(String value) {
		// The list is rebuilt from Globals, not from the value passed in.
		setData();
		adapter.setList(dataList);
		adapter.notifyDataSetChanged();
	}

	public void updateState(int state) {
		// Tracks the mode the hub reports, so a tap on another tab sends a request.
		guardState = state;
		// setChecked fires onCheckedChanged, which brightens this tab, dims the others and resets
		// the label of the tab that loses its check. The text set here then replaces any
		// in-progress or failure label on the new tab. An unknown state changes no tab, but
		// guardState still takes it.
		switch (state) {
		case IHomeControllerListener.SHHC_GUARD_STATE_UNGUARDED:
			chefangRadio.setChecked(true);
			chefangRadio.setText(getString(R.string.ZNJJ_HOME_CEFANG_CHA).toString());
			break;
		case IHomeControllerListener.SHHC_GUARD_STATE_GUARDED:
			anfangRadio.setChecked(true);
			anfangRadio.setText(getString(R.string.ZNJJ_HOME_BUFANG_CHA).toString());
			break;
		case IHomeControllerListener.SHHC_GUARD_STATE_OUTER_GUARDED:
			bianjieRadio.setChecked(true);
			bianjieRadio.setText(getString(R.string.ZNJJ_HOME_BIANJIE_CHA).toString());
			break;
		default:
			break;
		}
		// Redraws the sensor rows after the mode change.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_img_back:
		case R.id.base_img_layout:
			finish();
			break;
		/**
		 * 安防的功能
		 */
		case R.id.guide_tab1:
			// A request is sent only for a different mode while connected. guardState changes as
			// soon as the task is built, so a second tap on the same tab before the result arrives
			// sends nothing.
			if (guardState != IHomeControllerListener.SHHC_GUARD_STATE_GUARDED && Globals.CONNECTSTATE) {
				new setGuardStateTask(IHomeControllerListener.SHHC_GUARD_STATE_GUARDED).execute();
			}

			break;

		/**
		 * 边界防的功能
		 */
		case R.id.guide_tab2:
			// Same rule as the guarded tab, here for the outer guarded mode.
			if (guardState != IHomeControllerListener.SHHC_GUARD_STATE_OUTER_GUARDED && Globals.CONNECTSTATE) {
				new setGuardStateTask(IHomeControllerListener.SHHC_GUARD_STATE_OUTER_GUARDED).execute();
			}
			break;

		/**
		 * 撤防的功能
		 */
		case R.id.guide_tab3:
			// Same rule again, for the unguarded mode.
			if (guardState != IHomeControllerListener.SHHC_GUARD_STATE_UNGUARDED && Globals.CONNECTSTATE) {
				new setGuardStateTask(IHomeControllerListener.SHHC_GUARD_STATE_UNGUARDED).execute();
			}
			break;

		}
	}

	@Override
	public void onCheckedChanged(CompoundButton cb, boolean arg1) {
		switch (cb.getId()) {
		case R.id.guide_tab1:
			// A tab that loses its check gets its plain mode label back, which clears any
			// in-progress or failure text left by the listener.
			if (!arg1) {
				anfangRadio.setText(getString(R.string.ZNJJ_HOME_BUFANG_CHA));
			} else {
				anfangRadio.getBackground().setAlpha(255);
				bianjieRadio.getBackground().setAlpha(40);
				chefangRadio.getBackground().setAlpha(40);
			}
			break;
		case R.id.guide_tab2:
			if (!arg1) {
				bianjieRadio.setText(getString(R.string.ZNJJ_HOME_BIANJIE_CHA));
			} else {
				anfangRadio.getBackground().setAlpha(40);
				bianjieRadio.getBackground().setAlpha(255);
				chefangRadio.getBackground().setAlpha(40);
			}
			break;
		case R.id.guide_tab3:
			if (!arg1) {
				chefangRadio.setText(getString(R.string.ZNJJ_HOME_CEFANG_CHA));

			} else {
				anfangRadio.getBackground().setAlpha(40);
				bianjieRadio.getBackground().setAlpha(40);
				chefangRadio.getBackground().setAlpha(255);
			}
			break;
		}
	}

	/**
	 * Created on the UI thread, so messages posted from the SDK callback are handled there and can
	 * touch views. Code 103 carries the object list as a string.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 103:
				String objectResult = (String) msg.obj;
				// A null result leaves the globals unchanged but still stops the refresh spinner
				// below.
				if (objectResult != null) {
					Globals.OBJECTARRAYLIST = ObjBuildUtil
										.str2ObjectsList(objectResult);
					// Regions are taken from every parsed object, not only IASZone ones, before
					// duplicates are removed.
					ArrayList<String> regions=new ArrayList<String>();
					for(int i=0;i<Globals.OBJECTARRAYLIST.size();i++){
						ConfigObj object=Globals.OBJECTARRAYLIST.get(i);
						regions.add(object.getRegion());
					}
					Globals.REGIONNAMELIST=BaseCommon.getInstance(GuardSystemActivity.this).removeDuplicate(regions);
					// Reaches getConfigObjectReceiver here, and any other screen registered for
					// this action.
					Intent intent = new Intent("com.elmelia.smarthome.object");
					sendBroadcast(intent);
				}
				swipeLayout.setRefreshing(false);
				break;
			}
			super.handleMessage(msg);
		};
	};

	@Override
	public void onRefresh() {
		// The result is forwarded to handler as message 103, so parsing and view updates happen on
		// the UI thread.
		Globals.mCurrentHomeController.getObjectsList(new SHResultListener() {
			@Override
			public void onResult(Object result) {
				Message msg = new Message();
				msg.what = 103;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * 设置SDK的布防状态
	 * 
	 */
	protected class setGuardStateTask extends
			AsyncTask<Integer, Integer, Integer> {

		/**
		 * execute() passes no arguments. The task keeps the mode it asks for, since a hub report
		 * may change guardState (set here) while it runs.
		 */
		private final int type;

		/**
		 * Runs at the tap on the UI thread, before execute starts the background call.
		 */
		public setGuardStateTask(int type) {
			guardState = type;
			this.type = type;
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			// The returned int goes to onPostExecute, where 0 is handled as accepted and anything
			// else as failure.
			return Globals.mCurrentHomeController
					.setGuardState(type);
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// onPostExecute runs on the UI thread, so the listener can change tab labels. The result
			// is shown on this task's mode.
			guardState = type;
			mGuardListener.setGuardStateResult(result);
			// A failed request leaves the mode the hub last reported, so the same tab can be tried
			// again.
			if (result != 0)
				guardState = Globals.GUIDESTATE;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the three receivers that onStart registered.
		unregisterReceiver(getConfigObjectReceiver);
		UiHelper.UnRegistBroadCast(this, receiver);
		UiHelper.UnRegistBroadCast(this, guardStateReceiver);

	}

}
