/*
 * Shows the household's regions in a grid, lets the user add or rename them through an edit
 * dialog, and returns a chosen region to the caller. The list lives in Globals.OR_REGIONLIST, and
 * dataList points at that same list. When Globals.ISYANSHISTATE is false, a blank Region is kept
 * as the last item and acts as the "add" cell, so each send to the host first drops it and each
 * result path puts it back. Host calls are asynchronous: SDK callbacks post Messages to handler,
 * which rolls back failed edits and forwards to mRegionListener. A fetched list travels through a
 * broadcast to getRegionReceiver.
 */
package com.elmelia.smarthome.activities;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.elmelia.smarthome.R;
import com.elmelia.smarthome.adapter.AreaGridAdapter;
import com.elmelia.smarthome.bean.Region;
import com.elmelia.smarthome.interfaces.RegionListener;
import com.elmelia.smarthome.util.Globals;
import com.elmelia.smarthome.util.ObjBuildUtil;
import com.elmelia.smarthome.util.SpecificSymbol;
import com.elmelia.smarthome.util.UiCommon;
import com.elmelia.smarthome.widget.EditDialogFragment;
import com.torvato.smarthomesdk.SHResultListener;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

import java.util.ArrayList;

/**
 * 功能: 用户设置区域
 */
public class AreaManagerActivity extends ExActivity implements
		View.OnClickListener, ISimpleDialogListener,
		SwipeRefreshLayout.OnRefreshListener {
	private GridView gridView;
	private AreaGridAdapter adapter;
	private Button editBtn;
	private TextView tvTitle;
	private ProgressDialog progressDialog;
	private SharedPreferences SP;
	private SharedPreferences.Editor editor;
	private RegionListener mRegionListener;
	private ArrayList<Region> dataList;
	private ArrayList<Region> regionList;
	private SwipeRefreshLayout mSwipeLayout;
	/**
	 * defaultRegion stays empty unless the starting intent carries "region"; chooseArea branches
	 * on it.
	 */
	private String regionStr, defaultRegion = "";
	/**
	 * Set from the intent's "value" extra; 37 and 34 make chooseArea return the pick with
	 * setResult instead of writing it to DevManagerSetActivity.zigbee.
	 */
	private int activity_value = -1;
	/**
	 * preRegionStr holds the name before a rename so handler case 0 can restore it if the host
	 * rejects the new list.
	 */
	private String requestStr = "", preRegionStr;
	private boolean isRunning = false;
	/**
	 * Guards onStart so the receiver is registered at most once per instance; onDestroy
	 * unregisters it.
	 */
	private boolean regionReceiverOn = false;
	/**
	 * Receives the broadcast sent by handler case 102 after a fetch, rebinds dataList to the new
	 * global list, appends the add cell and stops the refresh spinner.
	 */
	BroadcastReceiver getRegionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			dataList = Globals.OR_REGIONLIST;
			if (!Globals.ISYANSHISTATE) {
				dataList.add(new Region("", ""));
			}
			mSwipeLayout.setRefreshing(false);
			adapter.notifyData(dataList);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.area_manager);
		// Both extras are optional; without a bundle defaultRegion stays "" and activity_value
		// stays -1, so a grid tap in normal mode makes chooseArea do nothing.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			defaultRegion = bundle.getString("region");
			activity_value = bundle.getInt("value");
		}

		initView();
		initListener();
	}

	protected void onStart() {
		// 只注册一次，onDestroy 里注销
		if (!regionReceiverOn) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.elmelia.smarthome.region");
			registerReceiver(getRegionReceiver, intentFilter);
			regionReceiverOn = true;
		}
		super.onStart();
	}

	private void initView() {
		SP = getSharedPreferences("Global", MODE_PRIVATE);
		regionStr = SP.getString("RegionList", "");
		tvTitle = (TextView) findViewById(R.id.base_title_text);
		tvTitle.setText(R.string.area_manager);
		editBtn = (Button) findViewById(R.id.base_title_btn);
		if (!Globals.ISYANSHISTATE) {
			editBtn.setVisibility(View.VISIBLE);
			editBtn.setOnClickListener(this);
			editBtn.setText(R.string.edit);
		}
		findViewById(R.id.base_img_back).setOnClickListener(this);
		findViewById(R.id.base_img_layout).setOnClickListener(this);

		// Three square cells per row: on a 1080-pixel-wide display each cell is 360 by 360.
		int cellWidth = this.getWindowManager().getDefaultDisplay().getWidth() / 3;
		int height = cellWidth;
		mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.area_manager_refreshable);
		mSwipeLayout
				.setOnRefreshListener(this);
		gridView = (GridView) findViewById(R.id.area_grid);
		adapter = new AreaGridAdapter(this, cellWidth, height);
		gridView.setAdapter(adapter);
		// In edit mode any cell opens the dialog, with -1 for the trailing add cell and the index
		// otherwise. In normal mode the add cell opens the add dialog and clears the selection,
		// while any other cell is selected and chooseArea acts on it.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (!Globals.ISYANSHISTATE) {
					if (adapter.getEditState()) {
						int i = position == dataList.size() - 1 ? -1 : position;
						showEditDialog(i);
					} else {
						if (position == dataList.size() - 1) {
							position = -1;
							showEditDialog(position);
						}
						adapter.setSelectItem(position);
						adapter.notifyDataSetChanged();
						if (position != -1) {
							chooseArea();
						}
					}
				}
			}
		});
		// Not a copy: appending the add cell here also changes Globals.OR_REGIONLIST, which is why
		// onDestroy strips it again.
		dataList = Globals.OR_REGIONLIST;
		if (!Globals.ISYANSHISTATE && dataList != null) {
			dataList.add(new Region("", ""));
		}
		// 只有添加格时也要向主机获取区域
		if (dataList != null && dataList.size() > (Globals.ISYANSHISTATE ? 0 : 1)) {
			adapter.notifyData(dataList);
		}else{
				// With Globals.ISYANSHISTATE false, a list holding only the add cell has size 1
				// and fails the test above, so regions are requested; the reply reaches handler as
				// message 102.
				Globals.mCurrentHomeController.getRegionsList(new SHResultListener(){
					public void onResult(Object objResultContent)
					{
						Message msg = new Message();
						msg.what = 102;
						msg.obj = objResultContent;
						handler.sendMessage(msg);
					}
				});
		}
	}	  

	// 初始化监听事件
	private void initListener() {
		mRegionListener = new RegionListener() {
			@Override
			public void onConnectState(int state) {
				Log.i("RegionListener", "state=" + state);
				isRunning = false;
			}

			@Override
			public void getRegionsList(int result) {

			}

			// Common end of every add, rename or update reply, run on the UI thread from handler.
			// A result of 0 means the host accepted the list, which is then stored as
			// Globals.OR_REGIONLIST and as JSON under "RegionList"; any other result shows a tip
			// with the code. Both paths strip blank-named entries first and append a fresh add
			// cell afterwards.
			@Override
			public void setRegionsListResult(int result) {
				if (result == 0) {
					for (int i = 0; i < dataList.size(); i++) {
						if (dataList.get(i).getName().equals("")) {
							dataList.remove(i);
						}
					}
					Globals.OR_REGIONLIST = dataList;
					editor = SP.edit();
					editor.putString("RegionList",
							new Gson().toJson(dataList));
					editor.commit();
				} else {
					for (int i = 0; i < dataList.size(); i++) {
						if (dataList.get(i).getName().equals("")) {
							dataList.remove(i);
						}
						}
					UiCommon.INSTANCE.showTip(getString(R.string.area_update_error)+","+result);
				}
				if (result == -1) {
					if (!isRunning) {
						isRunning = true;
					}
				}
				if (!Globals.ISYANSHISTATE) {
					dataList.add(new Region("", ""));
				}
				requestStr="";
				adapter.notifyData(dataList);
			}
		};
	}

	// 选择区域
	private void chooseArea() {
		// A position of -1 writes the unclassified label in the zigbee path and returns an empty
		// name in the result path.
		int pos = adapter.getSelectItem();
		if (!defaultRegion.equals("")) {
			if (activity_value == 37 || activity_value == 34) {
				Intent intent = new Intent();
				if (pos == -1) {
					intent.putExtra("value", "");
				} else {
					intent.putExtra("value", dataList.get(pos).getName());
				}
				// Result code 11 with a "value" extra carries the chosen name back to the starting
				// activity.
				setResult(11, intent);
				finish();
			} else {
				if (pos == -1) {
					DevManagerSetActivity.zigbee
							.setRegion(getString(R.string.unclassified));
				} else {
					DevManagerSetActivity.zigbee
							.setRegion(dataList.get(pos).getName());
				}
			}
			finish();
		} else {
			if (defaultRegion.equals("")
					&& (activity_value == 37 || activity_value == 34)) {
				Intent intent = new Intent();
				if (pos == -1) {
					intent.putExtra("value", "");
				} else {
					intent.putExtra("value", dataList.get(pos).getName());
				}
				setResult(11, intent);
				finish();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_img_layout:
		case R.id.base_img_back:
			finish();
			break;
		// Toggles edit mode; entering it clears the selection and is refused while dataList is
		// null or empty.
		case R.id.base_title_btn:
			if (adapter.getEditState()) {
				editBtn.setText(R.string.edit);
				adapter.setEditState(false);
				adapter.notifyDataSetChanged();
			} else {
				if (dataList != null && dataList.size() > 0) {
					editBtn.setText(getString(R.string.finish));
					adapter.setSelectItem(-1);
					adapter.setEditState(true);
					adapter.notifyDataSetChanged();
				}
			}
			break;
		}
	}

	public void showEditDialog(int position) {
		EditDialogFragment.show(this, position);
	}

	@Override
	public void onPositiveButtonClicked(int requestCode) {

	}

	@Override
	public void onPositiveButtonClicked(final int requestCode,
			final String requestStr) {
		// Empty input shows the area_not tip; a name equal to an existing one after trimming shows
		// area_existed and sends nothing.
		if (null != requestStr && !requestStr.equals("")) {
			if (null != dataList && dataList.size() > 0) {
				for (Region region : dataList) {
					if (region.getName().equals(requestStr.trim())) {
						UiCommon.INSTANCE
								.showTip(getString(R.string.area_existed));
						return;
					}
				}
			}
			// Names rejected by SpecificSymbol.Symbol show input_error and leave the list
			// untouched.
			if (!SpecificSymbol.Symbol(requestStr)) {
				UiCommon.INSTANCE.showTip(getString(R.string.input_error));
				}else {
				this.requestStr=requestStr;
				// The add cell is dropped so it is not sent to the host; requestCode -1 means add,
				// and 0 or more is the index of a renamed region.
				dataList.remove(dataList.size() - 1);
				if (requestCode == -1) {
					Region region = new Region();
					region.setImg(Globals.REGIONICON);
					region.setName(requestStr);
					dataList.add(region);
					// The SDK result is passed as an Integer in the message data and handled on
					// the UI thread as case -1.
					Globals.mCurrentHomeController.setRegionsList(ObjBuildUtil.format2Str(dataList),new SHResultListener(){
									public void onResult(Object objResultContent)
									{
										Message msg = new Message();
										msg.what = -1;
										Bundle b 	 	= new Bundle();
										b.putInt("result", (Integer) objResultContent);
										msg.setData(b);
										handler.sendMessage(msg);
				}
					});
				} else if (requestCode >= 0) {
					// The old name is kept so a rejected rename can be undone in handler case 0.
					preRegionStr = dataList.get(requestCode).getName();
					dataList.get(requestCode).setName(requestStr);
					Globals.mCurrentHomeController.setRegionsList(ObjBuildUtil.format2Str(dataList),new SHResultListener(){
									public void onResult(Object objResultContent)
									{
										Message msg = new Message();
										msg.what = 0;
										Bundle b 	 	= new Bundle();
										b.putInt("result", (Integer) objResultContent);
										b.putInt("requestCode", requestCode);
										msg.setData(b);
										handler.sendMessage(msg);
				}
					});
}
}
} else {
			UiCommon.INSTANCE.showTip(getString(R.string.area_not));
		}
	}

	@Override
	public void onNegativeButtonClicked(int requestCode) {

	}

	/**
	 * Created on the main thread, so SDK callbacks reach the list only through here. Each edit
	 * case first undoes its own change when the result is non-zero: -1 drops the appended region,
	 * -2 reinserts the removed one at its position, and 0 restores the old name. All three then
	 * hand off to setRegionsListResult.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		switch (msg.what) { 
		case -1: // add region
			Bundle b 	 	= msg.getData();
			int result 		= b.getInt("result");
			if (result!=0) {
				dataList.remove(dataList.size() - 1);
			}
			mRegionListener.setRegionsListResult(result);
			break;
		case -2: // update region
			b 	 	= msg.getData();
			result 		= b.getInt("result");
			int position = b.getInt("position");
			Region region = (Region) b.getSerializable("region");
			if (result!=0) {
				dataList.add(position, region);
			}
			mRegionListener.setRegionsListResult(result);
			break;
		case 0: // rename region
			b 	= msg.getData();
			result 	= b.getInt("result");
			int requestCode = b.getInt("requestCode");
			if (b.getInt("result")!=0) {
				dataList.get(requestCode).setName(
						preRegionStr);
			}
			mRegionListener.setRegionsListResult(result);
			break;
		// A non-null reply string is parsed into a fresh global list and broadcast to
		// getRegionReceiver, which rebuilds the grid; the spinner is stopped either way.
		case 102://获取区域
			String regionResult=(String)msg.obj;
			if (regionResult!=null) {
				Globals.OR_REGIONLIST = ObjBuildUtil.str2RegionList(regionResult);
				Intent intent = new Intent(
						"com.elmelia.smarthome.region");
				sendBroadcast(intent);
				}
			mSwipeLayout.setRefreshing(false);
			break;
		}
		super.handleMessage(msg);
		}
	};

	/**
	 * Like an add or rename, it drops the add cell before sending; position and region travel in
	 * the message so case -2 can reinsert the region if the host refuses.
	 */
	public void updateUI(final Region region, final int requestCode,
			final int position) {
		dataList.remove(dataList.size() - 1);
		Globals.mCurrentHomeController.setRegionsList(ObjBuildUtil.format2Str(dataList),new SHResultListener(){
					public void onResult(Object objResultContent)
					{
						Message msg = new Message();
						msg.what = -2;
						Bundle b 	 	= new Bundle();
						b.putInt("result", (Integer) objResultContent);
						b.putInt("position", position);
						b.putSerializable("region", region);
						msg.setData(b);
						handler.sendMessage(msg);
				}
				});
	}

	@Override
	public void onBackPressed() {
		// Back first leaves edit mode; only a second press closes the screen.
		if (adapter.getEditState()) {
			editBtn.setText(R.string.edit);
			adapter.setEditState(false);
			adapter.notifyDataSetChanged();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(getRegionReceiver);
		// Removes the add cell from the shared global list so it does not linger there; a null or
		// empty last name counts as the add cell.
		if (!Globals.ISYANSHISTATE && dataList != null
				&& (dataList.get(dataList.size() - 1).getName() == null || dataList
						.get(dataList.size() - 1).getName().equals(""))) {
			dataList.remove(dataList.size() - 1);
		}
		super.onDestroy();

	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh uses the same fetch path as an empty startup, ending in handler case
		// 102.
		Globals.mCurrentHomeController.getRegionsList(new SHResultListener(){
			public void onResult(Object objResultContent)
			{
				Message msg = new Message();
				msg.what = 102;
				msg.obj = objResultContent;
				handler.sendMessage(msg);
			}
   
		});
	}
}
