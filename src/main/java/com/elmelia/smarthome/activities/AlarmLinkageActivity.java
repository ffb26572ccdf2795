/*
 * Shows alarm linkages: stored ones fetched from the home controller, plus a placeholder for each
 * IAS zone device that has none yet. The combined list is cached in Globals.ALARMLINKAGEOBJECTLIST
 * so it can show at once on creation. A background task reloads it on create, on restart and on
 * pull-to-refresh. Tapping a row opens a detail screen with that linkage, and long-pressing asks
 * whether to delete it. Rows are read at list position minus one, so position 1 maps to index 0.
 */
package com.elmelia.smarthome.activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elmelia.smarthome.R;
import com.elmelia.smarthome.adapter.AlarmLinkageAdapter;
import com.elmelia.smarthome.bean.AlarmLinkage;
import com.elmelia.smarthome.util.Globals;
import com.elmelia.smarthome.util.ObjBuildUtil;
import com.elmelia.smarthome.util.UiCommon;
import com.elmelia.smarthome.widget.LoadingDialog;
import com.elmelia.smarthome.widget.PullToRefreshBase;
import com.elmelia.smarthome.widget.PullToRefreshListView;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.util.ArrayList;
import java.util.UUID;

public class AlarmLinkageActivity extends ExActivity implements ISimpleDialogListener, View.OnClickListener {

	private AlarmLinkageAdapter adapter;
	private ArrayList<AlarmLinkage> arrayList;
	private ListView myList;
	private PullToRefreshListView mPullRefreshListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm_linkage);
		initView();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloads whenever the activity returns from being stopped.
		new getAlarmAssociationListTask(AlarmLinkageActivity.this, R.string.loading, R.string.load_fail, false).execute();

	}
	private void initView() {
		// Reuses the list cached by an earlier load so the screen is filled before the task
		// finishes.
		if (Globals.ALARMLINKAGEOBJECTLIST != null) {
			arrayList = Globals.ALARMLINKAGEOBJECTLIST;
		}
		
		// With no cache, a placeholder entry is built for every IAS zone so the list is not empty
		// while loading; with no device list yet the list starts empty.
		if (arrayList ==null) {
			arrayList =new ArrayList<AlarmLinkage>();
			int len2 = Globals.OBJECTARRAYLIST == null ? 0 : Globals.OBJECTARRAYLIST.size();
			for (int j = 0; j < len2; j++) {
				if (Globals.OBJECTARRAYLIST.get(j) !=null &&"IASZone".equals(Globals.OBJECTARRAYLIST.get(j).getType())) {
					AlarmLinkage link = new AlarmLinkage();
					// Placeholders get a random id with an "alarm_" prefix, so each one is
					// distinct from the others.
					link.setId("alarm_"+UUID.randomUUID().toString());
					link.setZoneDevId(Globals.OBJECTARRAYLIST.get(j).getId());
					link.setName(Globals.OBJECTARRAYLIST.get(j).getName());
					link.setActive("yes");
					link.setLinked("");
					arrayList.add(link);
				}
			}
			// The placeholders are cached so the next creation skips this step.
			Globals.ALARMLINKAGEOBJECTLIST = arrayList;
		}
			
		
		TextView tvMaintitle = (TextView) findViewById(R.id.base_title_text);
		tvMaintitle.setText(getString(R.string.alarmlinkage));
		findViewById(R.id.base_img_back).setOnClickListener(this);
		findViewById(R.id.base_img_layout).setOnClickListener(this);

		mPullRefreshListView =(PullToRefreshListView) findViewById(R.id.alarm_list);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>(){
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME|DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy()
				.setLastUpdatedLabel(getString(R.string.ZNJJ_HOME_LASTREFERSH_CHA)+label);
				new getAlarmAssociationListTask(AlarmLinkageActivity.this, R.string.loading, R.string.load_fail, false).execute();

			}
		}
				);

		myList = mPullRefreshListView.getRefreshableView();
		myList.setHeaderDividersEnabled(true);
		adapter = new AlarmLinkageAdapter(AlarmLinkageActivity.this, arrayList);
		myList.setAdapter(adapter);
		myList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
				Bundle b = new Bundle();
				// A tap at position 3 sends arrayList entry 2 to screen 41.
				b.putSerializable("link", arrayList.get( position-1));
				UiCommon.INSTANCE.showActivity(41, b);
			}
		});
		myList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View view, int position, long arg3) {
				// The row position is passed as the request code and comes back as the which
				// argument of onPositiveButtonClicked.
				SimpleDialogFragment.createBuilder(AlarmLinkageActivity.this, getSupportFragmentManager())
						.setTitle(((TextView) view.findViewById(R.id.alarm_item_name)).getText().toString())
						.setMessage(getString(R.string.delete_alarm_linkage))
						.setPositiveButtonText(getString(R.string.sure))
						.setNegativeButtonText(getString(R.string.cancel)).setRequestCode(position).show();
				return true;
			}
		});
		new getAlarmAssociationListTask(AlarmLinkageActivity.this, R.string.loading, R.string.load_fail, false).execute();

	}


	@Override
	public void onPositiveButtonClicked(int which) {
		// A return of 0 means the delete succeeded; only then is the entry removed locally, at the
		// same position minus one used for taps.
		if (Globals.mCurrentHomeController.deleteAlarmAssociation(arrayList.get(which -1).getId())==0) {
			arrayList.remove(which -1);
			Toast.makeText(AlarmLinkageActivity.this, getString(R.string.del_success), Toast.LENGTH_LONG).show();

		}else {
			Toast.makeText(AlarmLinkageActivity.this, getString(R.string.del_fail), Toast.LENGTH_LONG).show();
		}
		// The adapter is refreshed after both success and failure.
		adapter.notify(arrayList);
	}

	@Override
	public void onNegativeButtonClicked(int arg0) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_img_back:
		case R.id.base_img_layout:
			finish();
			break;
		}
	}

	/**
	 * Loads linkages off the UI thread and merges them with placeholders when the result arrives.
	 */
	private class getAlarmAssociationListTask extends LoadingDialog<String, ArrayList<AlarmLinkage>> {

		public getAlarmAssociationListTask(Activity activity, int loadingMsg, int failMsg, boolean showDialog) {
			super(activity, loadingMsg, failMsg, showDialog);
		}

		@Override
		public ArrayList<AlarmLinkage> doInBackground(String... params) {
			ArrayList<AlarmLinkage> arrayList = new ArrayList<AlarmLinkage>();
			try {
				if (Globals.mCurrentHomeController.getAlarmAssociationList(Globals.ALARMLINKAGELIST) == 0) {
					arrayList = ObjBuildUtil.str2AlarmAssociatedList(AlarmLinkageActivity.this, Globals.ALARMLINKAGELIST[0]);
					Log.i("Test0", Globals.ALARMLINKAGELIST[0]);

				}

			} catch (Exception e) {
				e.getStackTrace();
				arrayList = null;
			}
			return arrayList;
		}

		@Override
		public void doStuffWithResult(ArrayList<AlarmLinkage> storedLinkages) {
			if (storedLinkages != null) {
				// With no device list yet, only the stored linkages are shown.
				int len2 = Globals.OBJECTARRAYLIST == null ? 0 : Globals.OBJECTARRAYLIST.size();
				arrayList = new ArrayList<AlarmLinkage>();
				for (int j = 0; j < len2; j++) {
					// Unlike initView, devices with subtype "271" get no placeholder here.
					if (Globals.OBJECTARRAYLIST.get(j) !=null && !Globals.OBJECTARRAYLIST.get(j).getSubtype().equals("271")&&"IASZone".equals(Globals.OBJECTARRAYLIST.get(j).getType())) {
						AlarmLinkage link = new AlarmLinkage();
						link.setId("alarm_"+UUID.randomUUID().toString());
						link.setZoneDevId(Globals.OBJECTARRAYLIST.get(j).getId());
						link.setName(Globals.OBJECTARRAYLIST.get(j).getName());
						link.setActive("yes");
						link.setLinked("");
						// Each placeholder is added first and removed again once a stored linkage
						// with the same zone device id is found.
						arrayList.add(link);
						// Zones that already have a stored linkage are not shown twice
						for (AlarmLinkage linkage : storedLinkages) {
							if (linkage.getZoneDevId().equals(Globals.OBJECTARRAYLIST.get(j).getId())) {
								arrayList.remove(link);
								break;
							}
						}
					}
				}
				// Stored linkages go first. With 2 stored linkages and 3 eligible zones, one of
				// which is already linked, the list holds the 2 stored entries followed by 2
				// placeholders.
				arrayList.addAll(0, storedLinkages);
				Globals.ALARMLINKAGEOBJECTLIST = arrayList;
			}

			adapter.notify(arrayList);
			// Ends the pull-to-refresh animation whether or not new data arrived.
			mPullRefreshListView.onRefreshComplete();
		}
	}

	@Override
	public void onPositiveButtonClicked(int requestCode, String input) {
		
	}
	
}
