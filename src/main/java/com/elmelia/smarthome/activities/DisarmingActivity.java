/*
 * Lists timer tasks and timer guards together in one pull-to-refresh list and lets the user open,
 * add or delete entries. The two kinds are cached separately in Globals.TIMINGOBJECTLIST and
 * Globals.GUIDEOBJECTLIST and joined into dataList, tasks first. Fetching is chained:
 * GetTimingListTask replaces the tasks and always starts getDisalarmingListTask, which appends the
 * guards, refreshes the adapter and ends the pull animation. onCreate shows whatever is cached and
 * fetches only what is missing, while pull-to-refresh and onRestart rerun the whole chain.
 */
package com.elmelia.smarthome.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elmelia.smarthome.R;
import com.elmelia.smarthome.adapter.TimingListAdapter;
import com.elmelia.smarthome.bean.Timing;
import com.elmelia.smarthome.util.Globals;
import com.elmelia.smarthome.util.ObjBuildUtil;
import com.elmelia.smarthome.util.UiCommon;
import com.elmelia.smarthome.widget.PullToRefreshBase;
import com.elmelia.smarthome.widget.PullToRefreshListView;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.util.ArrayList;

public class DisarmingActivity extends ExActivity implements View.OnClickListener,
		ISimpleDialogListener {

	private PullToRefreshListView mPullRefreshListView;
	private ListView myList;
	private TimingListAdapter adapter;
	/**
	 * Static so other screens can reach the same list; it is refilled when a fresh timer list
	 * arrives.
	 */
	protected static ArrayList<Timing> dataList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.disarming_timing);
		// Cached tasks go in before cached guards, the same order the fetch chain produces.
		dataList = new ArrayList<Timing>();
		if (Globals.TIMINGOBJECTLIST != null)
			dataList.addAll(Globals.TIMINGOBJECTLIST);

		if (Globals.GUIDEOBJECTLIST != null)
			dataList.addAll(Globals.GUIDEOBJECTLIST);
		initView();
		getData();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		new GetTimingListTask().execute();
	}

	@Override
	protected void onDestroy() {
		// Drops the timer cache so the next opening reloads both lists.
		Globals.TIMINGOBJECTLIST = null;
		super.onDestroy();
	}

	private void initView() {
		TextView tvMaintitle = (TextView) findViewById(R.id.base_title_text);
		Button addBtn = (Button) findViewById(R.id.base_title_btn);
		tvMaintitle.setText(getString(R.string.timer_guard));
		addBtn.setText(getString(R.string.add));
		// When Globals.ISYANSHISTATE is set, the add button is hidden with INVISIBLE, so it keeps
		// its slot in the title bar.
		if (Globals.ISYANSHISTATE) {
			addBtn.setVisibility(View.INVISIBLE);
		} else {
			addBtn.setVisibility(View.VISIBLE);
		}
		addBtn.setOnClickListener(this);
		findViewById(R.id.base_img_back).setOnClickListener(this);
		findViewById(R.id.base_img_layout).setOnClickListener(this);
		mPullRefreshListView = (PullToRefreshListView) this
				.findViewById(R.id.disarming_list);
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The last-updated label shows the refresh moment, formatted with
						// abbreviated date and time.
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(
										new StringBuilder()
												.append(getString(R.string.ZNJJ_HOME_LASTREFERSH_CHA))
												.append(label).toString());
						new GetTimingListTask().execute();
					}
				});

		myList = mPullRefreshListView.getRefreshableView();
		myList.setHeaderDividersEnabled(true);
		adapter = new TimingListAdapter(this, dataList);
		myList.setAdapter(adapter);
		myList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle b = new Bundle();
				// List positions run one ahead of dataList indices, so position 1 is dataList[0].
				// The entry is passed as "timing" to screen 52, which the add button opens with no
				// bundle.
				b.putSerializable("timing", dataList.get(position - 1));
				UiCommon.INSTANCE.showActivity(52, b);
			}
		});
		myList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent,
					View view, int position, long id) {
			    SimpleDialogFragment.SimpleDialogBuilder builder = SimpleDialogFragment.createBuilder(
					DisarmingActivity.this, getSupportFragmentManager());
			    builder.setTitle(dataList.get(position - 1).getName());
				builder.setMessage(getString(R.string.delete_timer_guard));
				builder.setPositiveButtonText(getString(R.string.sure));
				builder.setNegativeButtonText(getString(R.string.cancel));
				// The row position becomes the request code, so onPositiveButtonClicked finds the
				// same entry again with requestCode - 1.
				builder.setRequestCode(position);
				builder.show();
				return true;
			}
		});
	}

	private void getData() {
		// Missing tasks trigger the full chain, which also reloads guards. When only guards are
		// missing, just the guard fetch runs and appends to the cached tasks already in dataList.
		// With both cached, nothing is fetched.
		if (Globals.TIMINGOBJECTLIST == null) {
			new GetTimingListTask().execute();
		} else if (Globals.GUIDEOBJECTLIST == null) {
			new getDisalarmingListTask().execute();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_img_layout:
		case R.id.base_img_back:
			finish();
			break;
		case R.id.base_title_btn:
			UiCommon.INSTANCE.showActivity(52, null);
			break;
		default:
			break;
		}
	}

	private class GetTimingListTask extends
			AsyncTask<Void, Void, ArrayList<Timing>> {

		@Override
		protected ArrayList<Timing> doInBackground(Void... params) {
			ArrayList<Timing> result = null;
			try {
				// A zero return is taken as success, after which the raw list left in
				// TIMINGSLIST[0] is parsed; any other return or an exception yields null.
				if (Globals.mCurrentHomeController.getTimerTaskList(Globals.TIMINGSLIST) == 0) {
					result = ObjBuildUtil.strTimingList(DisarmingActivity.this,
							Globals.TIMINGSLIST[0]);
				}
			} catch (Exception e) {
				e.getStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(ArrayList<Timing> result) {
			// dataList is cleared even on failure, so guards reappear only if the following guard
			// fetch succeeds; the task cache is replaced only on success.
			dataList.clear();
			if (result != null) {
				Globals.TIMINGOBJECTLIST = result;
				dataList.addAll(result);
			}
			// Started here rather than alongside, so guards are always appended after tasks.
			new getDisalarmingListTask().execute();
			super.onPostExecute(result);
		}
	}

	private class getDisalarmingListTask extends
			AsyncTask<Void, Void, ArrayList<Timing>> {

		@Override
		protected ArrayList<Timing> doInBackground(Void... params) {
			// Stays null when the fetch fails, so the cached guards are kept and the failure toast
			// below is shown.
			ArrayList<Timing> arrayList = null;
			try {
				// Same convention as the task fetch: zero means GUIDELIST[0] holds the raw guard
				// list.
				if (Globals.mCurrentHomeController.getTimerGuardList(Globals.GUIDELIST) == 0) {
					arrayList = ObjBuildUtil.str2DisarmingList(
							DisarmingActivity.this, Globals.GUIDELIST[0]);
				}
			} catch (Exception e) {
				e.getStackTrace();
			}
			return arrayList;
		}

		@Override
		protected void onPostExecute(ArrayList<Timing> result) {
			if (result != null) {
				Globals.GUIDEOBJECTLIST = result;
				dataList.addAll(result);
			} else
				Toast.makeText(DisarmingActivity.this,
						getString(R.string.load_fail), Toast.LENGTH_SHORT).show();
			// Runs whether or not the fetch worked, so the pull animation always stops.
			adapter.notify(dataList);
			mPullRefreshListView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	@Override
	public void onNegativeButtonClicked(int requestCode) {

	}

	@Override
	public void onPositiveButtonClicked(int requestCode) {
		// requestCode is the long-pressed row position, so row 3 maps to dataList[2]; an entry
		// whose guard text equals ZNJJ_HOME_OTHER_CHA goes to deleteTimerTask, any other to
		// deleteTimerGuard.
		Timing timing = dataList.get(requestCode - 1);
		// Tasks and guards are deleted through their own calls.
		int ret = timing.getGuard().equals(getString(R.string.ZNJJ_HOME_OTHER_CHA))
				? Globals.mCurrentHomeController.deleteTimerTask(timing.getId())
				: Globals.mCurrentHomeController.deleteTimerGuard(timing.getId());
		if (ret == 0) {
			// Only dataList changes here; the Globals caches keep the deleted entry until a later
			// successful fetch replaces them.
			dataList.remove(requestCode - 1);
			Toast.makeText(this, getString(R.string.del_success), Toast.LENGTH_SHORT).show();
			adapter.notify(dataList);
		} else {
			Toast.makeText(this, getString(R.string.del_fail), Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void onPositiveButtonClicked(int requestCode, String inputText) {

	}

}
