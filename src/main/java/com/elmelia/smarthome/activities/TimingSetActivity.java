/*
 * Edits an existing timer entry (a Timing) or creates a new one, then submits it. onCreate treats
 * any extras bundle as edit mode and reads the serialized "timing" from it; without extras it
 * builds a new Timing dated now. The Timing, its action list and the matching ConfigObj list sit
 * in public static fields, which onRestart reads again when the screen comes back. initView wires
 * the rows and checkboxes, setData pairs actions with config objects, and setItem renders the time
 * and repeat text. The title button validates the name and runs addTimingTask off the UI thread.
 */
package com.elmelia.smarthome.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elmelia.smarthome.R;
import com.elmelia.smarthome.activity.EditTextActivity;
import com.elmelia.smarthome.adapter.TimingAdapter;
import com.elmelia.smarthome.bean.Action;
import com.elmelia.smarthome.bean.ConfigObj;
import com.elmelia.smarthome.bean.Timing;
import com.elmelia.smarthome.net.WebServiceAPI;
import com.elmelia.smarthome.net.WebServiceApiImpl;
import com.elmelia.smarthome.util.Globals;
import com.elmelia.smarthome.util.SpecificSymbol;
import com.elmelia.smarthome.util.UiCommon;
import com.torvato.smarthomesdk.SHHCDefine;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

public class TimingSetActivity extends ExActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	private TextView tvtitle;
	private Button btntitle;

	private ListView listView;
	private RelativeLayout footView;
	private TimingAdapter adapter;
	/**
	 * Indexes into daysInYear and datesInYear for today and for the timing's date, both set by
	 * setDaysInCurrentYear; if no day of the current year matches, defaultNum keeps its earlier
	 * static value.
	 */
	public static int currentNum = 0, defaultNum = 0;
	/**
	 * Parsed from the formatted current time; defaultMonth and defaultDay fall back to today and
	 * are replaced by the timing's own date when it has one.
	 */
	private int currentYear, currentMonth, currentDay, defaultDay, defaultMonth;
	/** 正在编辑的定时任务的ID. */
	private String chooseTimingId = "";
	private SimpleDateFormat formatter;

	/**
	 * One entry per day of the current year, in calendar order: a label built from month, day and
	 * weekday, and a matching unpadded date string.
	 */
	public static String[] daysInYear;
	public static String[] datesInYear;
	/**
	 * True in edit mode; it decides whether the guard row is clickable and whether onClick makes a
	 * new id or only checks names against other entries.
	 */
	public static boolean update = false;
	public static Timing timing;
	public static ArrayList<Action> actionList;
	private WebServiceAPI server;
	private TextView time, repeat, nameTv, guard;

	private CheckBox enabledBox, othersBox;
	private LinearLayout time_layout, repeat_layout, guard_layout,
			buttom_layout, name_layout;
	public static ArrayList<ConfigObj> objectList;
	private String submitStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timing_set);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			// The Timing is expected under the key "timing", since chooseTimingId and actionList
			// are read from it right away.
			timing = (Timing) bundle.getSerializable("timing");
			update = true;
			chooseTimingId = timing.getId();
			actionList = timing.getActionlist();
		} else {
			update = false;
			// Clearing the static lists here keeps actions left from an earlier edit out of the
			// new entry; initView then recreates actionList as an empty list.
			actionList = null;
			objectList = null;
			timing = new Timing();
			timing.setGuard(getString(R.string.ZNJJ_HOME_OTHER_CHA));
		}
		// The fixed-width pattern "yyyy-MM-dd HH:mm" makes the substring offsets below valid: 0-10
		// date, 11-16 time, 0-4 year, 5-7 month, 8-10 day.
		formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String str = formatter.format(curDate);

		String date = str.substring(0, 10);
		String time = str.substring(11, 16);
		currentYear = Integer.parseInt(str.substring(0, 4));
		currentMonth = Integer.parseInt(str.substring(5, 7));
		currentDay = Integer.parseInt(str.substring(8, 10));
		defaultMonth = currentMonth;
		defaultDay = currentDay;
		if (!update) {
			timing.setDate(date);
			timing.setTime(time);
			timing.setWdays("");
			timing.setException("no");
			timing.setActive("yes");
			timing.setGuard(getString(R.string.ZNJJ_HOME_OTHER_CHA));
		}
		// A stored date must use the same zero-padded layout, otherwise substring(5, 7) and
		// substring(8, 10) would not land on month and day and parseInt could throw.
		if (timing.getDate() != null && !timing.getDate().equals("")) {
			defaultMonth = Integer.parseInt(timing.getDate().substring(5, 7));
			defaultDay = Integer.parseInt(timing.getDate().substring(8, 10));
		}
		initView();
		setDaysInCurrentYear();

		// setItem must run after initView because it writes to views found there; since the
		// checkbox listeners are already attached, its setChecked calls fire onCheckedChanged,
		// which writes the same values back to timing.
		setItem();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		setItem();
		guard.setText(timing.getGuard());
		// Other screens may have changed timing, actionList and objectList in the shared static
		// fields, so the list and the guard-dependent bottom area are refreshed when returning.
		if (timing.getGuard().equals(getString(R.string.ZNJJ_HOME_OTHER_CHA))) {
			buttom_layout.setVisibility(View.VISIBLE);
			adapter.setList(objectList);
			adapter.setActions(actionList);
			adapter.notifyDataSetChanged();
			UiCommon.INSTANCE.setListViewHeightBasedOnChildren(listView);
		} else {
			buttom_layout.setVisibility(View.GONE);
		}
	}

	private void initView() {
		this.tvtitle = ((TextView) findViewById(R.id.base_title_text));
		this.btntitle = ((Button) findViewById(R.id.base_title_btn));
		nameTv = ((TextView) findViewById(R.id.disarming_details_name));
		nameTv.setText(timing.getName());
		guard = ((TextView) findViewById(R.id.disarming_details_guard));
		guard.setText(timing.getGuard());
		listView = ((ListView) findViewById(R.id.scene_set_list));
		this.tvtitle.setText(getString(R.string.set_timing));
		this.btntitle.setText(getString(R.string.finish));
		this.btntitle.setVisibility(View.VISIBLE);
		footView = (RelativeLayout) findViewById(R.id.timing_set_footer_add_layout);
		footView.setOnClickListener(this);
		// actionList can be null here both in new-entry mode and when the edited Timing carries no
		// list.
		if (actionList == null) {
			actionList = new ArrayList<Action>();
		}
		// setData reads actionList, so it must come after the null check above.
		setData();

		adapter = new TimingAdapter(this);
		adapter.setList(objectList);
		adapter.setActions(actionList);
		listView.setAdapter(adapter);
		UiCommon.INSTANCE.setListViewHeightBasedOnChildren(listView);
		this.btntitle.setOnClickListener(this);
		findViewById(R.id.base_img_back).setOnClickListener(this);
		findViewById(R.id.base_img_layout).setOnClickListener(this);
		this.time_layout = (LinearLayout) findViewById(R.id.disarming_details_time_layout);
		this.repeat_layout = (LinearLayout) findViewById(R.id.disarming_details_repeat_layout);
		this.guard_layout = (LinearLayout) findViewById(R.id.disarming_details_guard_layout);
		this.buttom_layout = (LinearLayout) findViewById(R.id.disarming_details_buttom_layout);
		this.name_layout = (LinearLayout) findViewById(R.id.disarming_details_name_layout);
		// The bottom layout is visible only when the guard equals the ZNJJ_HOME_OTHER_CHA string;
		// onRestart repeats this check.
		if (timing.getGuard().equals(getString(R.string.ZNJJ_HOME_OTHER_CHA))) {
			buttom_layout.setVisibility(View.VISIBLE);
		} else {
			buttom_layout.setVisibility(View.GONE);
		}
		// When Globals.ISYANSHISTATE is true none of the detail rows get listeners, so only the
		// checkboxes, title button and back controls respond.
		if (!Globals.ISYANSHISTATE) {
			this.time_layout.setOnClickListener(this);
			this.repeat_layout.setOnClickListener(this);
			// The guard row is clickable for new entries, or for edits whose guard is not
			// ZNJJ_HOME_OTHER_CHA.
			if (!update
					|| !timing.getGuard().equals(
							getString(R.string.ZNJJ_HOME_OTHER_CHA))) {
				this.guard_layout.setOnClickListener(this);
			}
			this.name_layout.setOnClickListener(this);
		}
		time = (TextView) findViewById(R.id.disarming_details_time);
		repeat = (TextView) findViewById(R.id.disarming_details_repeat);
		enabledBox = (CheckBox) findViewById(R.id.disarming_details_enable);
		othersBox = (CheckBox) findViewById(R.id.disarming_details_others);
		enabledBox.setOnCheckedChangeListener(this);
		othersBox.setOnCheckedChangeListener(this);
	}

	/**
	 * Each action adds the first ConfigObj in Globals.OBJECTARRAYLIST with the same id, so
	 * objectList follows actionList's order; actions with no match are skipped, which can leave
	 * the two lists of different lengths.
	 */
	private void setData() {
		objectList = new ArrayList<ConfigObj>();
		if (Globals.OBJECTARRAYLIST != null && actionList != null) {
			for (Action a : TimingSetActivity.actionList) {
				for (ConfigObj o : Globals.OBJECTARRAYLIST) {
					if (a.getObjectId().equals(o.getId())) {
						objectList.add(o);
						break;
					}
				}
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
		case R.id.base_title_btn:
			// Checks run in order: at least one action when the guard is ZNJJ_HOME_OTHER_CHA, then
			// a non-blank name, then SpecificSymbol.Symbol; each failure shows a tip and keeps the
			// screen open.
			if (timing.getGuard().equals(getString(R.string.ZNJJ_HOME_OTHER_CHA))
					&& actionList.size() == 0) {
				UiCommon.INSTANCE.showTip(getString(R.string.select_device));
				break;
			}
			if (nameTv.getText().toString().trim().equals("")) {
				UiCommon.INSTANCE.showTip(getString(R.string.please_input));
				break;
			}
			if (!SpecificSymbol.Symbol(nameTv.getText().toString())) {
				UiCommon.INSTANCE.showTip(getString(R.string.input_error));
				break;
			}
			if (!update) {
				// The id prefix follows the guard: "timertask_" or "timerguard_" plus an
				// upper-cased random UUID.
				String id = UUID.randomUUID().toString().toUpperCase();
				if (timing.getGuard().equals(
						getString(R.string.ZNJJ_HOME_OTHER_CHA))) {
					timing.setId("timertask_" + id);
				} else {
					timing.setId("timerguard_" + id);
				}
				// The id is assigned before this duplicate-name check, so returning early leaves
				// the new id on timing.
				for (Timing s : DisarmingActivity.dataList) {
					if (s.getName() != null
							&& s.getName().equals(
									nameTv.getText().toString().trim())) {
						UiCommon.INSTANCE.showTip(getString(R.string.timing_existed));
						return;
					}
				}
			} else {
				// In edit mode the entry with chooseTimingId is skipped, so saving under its own
				// unchanged name passes.
				for (Timing s : DisarmingActivity.dataList) {
					if (s.getName() != null && !s.getId().equals(chooseTimingId)
							&& s.getName().equals(nameTv.getText().toString().trim())) {
						UiCommon.INSTANCE.showTip(getString(R.string.timing_existed));
						return;
					}
				}
			}
			timing.setActionlist(actionList);
			// The stored name is the untrimmed text, while the duplicate checks above compare
			// trimmed text.
			timing.setName(nameTv.getText().toString());
			if (enabledBox.isChecked()) {
				timing.setActive("yes");
			} else {
				timing.setActive("no");
			}
			if (othersBox.isChecked()) {
				timing.setException("yes");
			} else {
				timing.setException("no");
			}
			// Returns at once; addTimingTask closes the activity only when the controller reports
			// success.
			new addTimingTask().execute();
			break;
		case R.id.disarming_details_time_layout:
			UiCommon.INSTANCE.showActivity(20, null);
			break;
		case R.id.disarming_details_repeat_layout:
			Bundle b = new Bundle();
			// The current weekday string is passed under "weekday" so the next screen starts from
			// it.
			b.putString("weekday", timing.getWdays());
			UiCommon.INSTANCE.showActivity(47, b);
			break;
		case R.id.footer_add_layout:
		case R.id.footer_add_btn:
			// 增加
			if (objectList == null) {
				objectList = new ArrayList<ConfigObj>();
			}
			if (actionList == null) {
				actionList = new ArrayList<Action>();
			}
			UiCommon.INSTANCE.showActivity(53, null);
			break;
		case R.id.disarming_details_name_layout:
			Intent i = new Intent(this, EditTextActivity.class);
			if (nameTv.getText().toString().trim().equals("")) {
				i.putExtra("name", "");
			} else {
				i.putExtra("name", nameTv.getText().toString().trim());
			}
			i.putExtra("title", getString(R.string.timing_task_name));
			// The edited name comes back through onActivityResult under request code 1.
			startActivityForResult(i, 1);
			break;
		case R.id.disarming_details_guard_layout:
			UiCommon.INSTANCE.showActivity(48, null);
			break;
		case R.id.timing_set_footer_add_layout:
			if (objectList == null) {
				objectList = new ArrayList<ConfigObj>();
			}
			if (actionList == null) {
				actionList = new ArrayList<Action>();
			}
			UiCommon.INSTANCE.showActivity(53, null);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The name changes only for request code 1 with result code 11 and non-null data; any
		// other result leaves it as it was.
		if (data != null && requestCode == 1 && resultCode == 11) {
			nameTv.setText(data.getStringExtra("name"));
		}
	}

	/**
	 * Fills the arrays month by month using Calendar's actual month length, so an entry's index is
	 * its day of the year minus one; in a non-leap year, month 3 day 1 gets index 31 + 28 = 59.
	 */
	private void setDaysInCurrentYear() {
		Calendar cal;

		if (isLeapYear(currentYear)) {
			daysInYear = new String[366];
			datesInYear = new String[366];
		} else {
			daysInYear = new String[365];
			datesInYear = new String[365];
		}

		int tempIndex = 0;
		for (int i = 1; i <= 12; i++) {
			cal = Calendar.getInstance();

			// clear() resets every field, so only the year and month set next decide the month
			// length.
			cal.clear();
			cal.set(Calendar.YEAR, currentYear);
			cal.set(Calendar.MONTH, i - 1);
			int maxDate = cal.getActualMaximum(Calendar.DATE);
			for (int j = 1; j <= maxDate; j++) {
				if (currentMonth == i && currentDay == j) {
					currentNum = tempIndex;
				}
				if (defaultMonth == i && defaultDay == j) {
					defaultNum = tempIndex;
				}
				// DATE is set before getWeek so the weekday label belongs to day j.
				cal.set(Calendar.DATE, j);
				daysInYear[tempIndex] = new String(i + "月" + j + "日" + " "
						+ "周" + getWeek(cal));
				// Month and day here are not zero-padded, e.g. "2024-3-9", unlike the "yyyy-MM-dd"
				// date in timing.
				datesInYear[tempIndex] = new String(currentYear + "-" + i
						+ "-" + j);
				tempIndex++;
			}
		}
	}

	private String getWeek(Calendar cal) {
		String[] weeks = { "日", "一", "二", "三", "四", "五", "六" };
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one indexes weeks
		// with Sunday first.
		int week_index = cal.get(Calendar.DAY_OF_WEEK) - 1;
		if (week_index < 0) {
			week_index = 0;
		}
		return weeks[week_index];
	}

	/**
	 * 闰年判断。
	 * 
	 * @param year 要判断的年份
	 * @return 返回判断结果
	 */
	private boolean isLeapYear(int year) {
		// Example: 1900 is divisible by 100 but not 400, so false; 2000 is divisible by 400, so
		// true.
		return (((year % 4 == 0) && (year % 100 != 0)) || (year % 400 == 0));
	}

	/**
	 * Flips the command value of every action with this objectId between "on"/"off", "255"/"0" or
	 * "true"/"false"; other values are left unchanged. The list is then redrawn and its height
	 * measured again.
	 */
	public void updateState(String objectId) {
		for (int i = 0; i < actionList.size(); i++) {
			if (objectId.equals(actionList.get(i).getObjectId())) {
				if (actionList.get(i).getCommandValue().equals("on")) {
					actionList.get(i).setCommandValue("off");
				} else if (actionList.get(i).getCommandValue().equals("off")) {
					actionList.get(i).setCommandValue("on");
				} else if (actionList.get(i).getCommandValue().equals("255")) {
					actionList.get(i).setCommandValue("0");
				} else if (actionList.get(i).getCommandValue().equals("0")) {
					actionList.get(i).setCommandValue("255");
				} else if (actionList.get(i).getCommandValue().equals("true")) {
					actionList.get(i).setCommandValue("false");
				} else if (actionList.get(i).getCommandValue().equals("false")) {
					actionList.get(i).setCommandValue("true");
				}
			}
		}
		adapter.notifyDataSetChanged();
		UiCommon.INSTANCE.setListViewHeightBasedOnChildren(listView);
	}

	private void setItem() {

		// An empty weekday string means a one-off entry: date and time are shown, repeat reads
		// "never", and a blank date is filled with the current time.
		if (timing.getWdays() == null || timing.getWdays().equals("")) {
			if (timing.getDate().trim().equals("")) {
				Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
				String str = formatter.format(curDate);

				String date = str.substring(0, 10);
				String time = str.substring(11, 16);
				timing.setDate(date);
				timing.setTime(time);
			}
			this.time.setText(timing.getDate() + " " + timing.getTime());
			repeat.setText(getString(R.string.never));
		} else {
			StringBuilder sb = new StringBuilder();
			int dayCount = 0;
			// Each digit 1 to 7 found in the weekday string adds the label Globals.day[i - 1]; for
			// example, "135" adds three labels. Seven matches show "everyday", and a joined text
			// equal to the workday string shows workday1.
			for (int i = 1; i <= 7; i++) {
				if (timing.getWdays().contains("" + i)) {
					dayCount++;
					sb.append(getString(Globals.day[i - 1]));
				}
			}
			this.time.setText(timing.getTime());
			if (dayCount == 7) {
				repeat.setText(getString(R.string.everyday));
			} else if (sb.toString().trim().equals(getString(R.string.workday))) {
				repeat.setText(getString(R.string.workday1));
			} else {
				repeat.setText(sb.toString());
			}
		}
		// Only the exact value "yes" counts as checked.
		enabledBox.setChecked(timing.getActive().equals("yes"));
		othersBox.setChecked(timing.getException().equals("yes"));
	}

	private class addTimingTask extends AsyncTask<Void, Void, Integer> {
		@Override
		protected Integer doInBackground(Void... params) {
			// Stays -1 when any call below throws, and that value reaches onPostExecute like any
			// controller code.
			int result = -1;
			// Created on the first submit and reused by later submits from this activity.
			if (server == null) {
				server = new WebServiceApiImpl();
			}
			try {
				// The server call runs first, and its returned id is passed to the home controller
				// along with the timing id.
				String id = server.PCM_UpdateTimingData(TimingSetActivity.this,
						timing);
				// The guard chooses between addTimerTask and addTimerGuardList, in line with the
				// id prefix set in onClick.
				if (timing.getGuard().equals(
						getString(R.string.ZNJJ_HOME_OTHER_CHA))) {
					result = Globals.mCurrentHomeController.addTimerTask(
							timing.getId(), id);
				} else {
					result = Globals.mCurrentHomeController.addTimerGuardList(
							timing.getId(), id);
				}
				Log.i("test", "m:" + result);
			} catch (Exception e) {
				e.getStackTrace();

			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Success closes the screen; a response timeout shows request_out, and any other code
			// shows update_failed and keeps the screen open.
			if (result == SHHCDefine.SHHC_RETURN_SUCCESS) {
				finish();
			} else if (SHHCDefine.SHHC_RETURN_RESPTIMEOUT == result) {
				Toast.makeText(TimingSetActivity.this,
						getString(R.string.request_out), Toast.LENGTH_SHORT)
						.show();
			} else {
				Toast.makeText(TimingSetActivity.this,
						getString(R.string.update_failed), Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Keeps timing in step with both checkboxes on every change, including the setChecked
		// calls made by setItem.
		switch (buttonView.getId()) {
		case R.id.disarming_details_enable:
			if (enabledBox.isChecked()) {
				timing.setActive("yes");
			} else {
				timing.setActive("no");
			}
			break;
		case R.id.disarming_details_others:
			if (othersBox.isChecked()) {
				timing.setException("yes");
			} else {
				timing.setException("no");
			}
			break;

		default:
			break;
		}
	}
}
