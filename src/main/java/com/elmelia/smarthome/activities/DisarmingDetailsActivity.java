/*
 * Edits one timer guard, or builds a new one, and saves it through the home controller. The guard
 * lives in the public static field disarming, so the state, time and repeat screens opened from
 * onClick can reach it, and onRestart redraws the form from it with setItem. onCreate fills the
 * guard from the "item_position"/"disarming" extras or with defaults, works out today and the
 * guard's own day, and builds the static day tables for the current year. The finish button turns
 * the guard into JSON and hands it to addTimerGuardList in a background task, then closes the
 * screen whether or not the save worked.
 */
package com.elmelia.smarthome.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elmelia.smarthome.R;
import com.elmelia.smarthome.bean.Disarming;
import com.elmelia.smarthome.net.WebServiceAPI;
import com.elmelia.smarthome.net.WebServiceApiImpl;
import com.elmelia.smarthome.util.Globals;
import com.elmelia.smarthome.util.UiCommon;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

public class DisarmingDetailsActivity extends ExActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private RelativeLayout stateLayout, repeatLayout, timeLayout;
	private TextView state, repeat, time;
	private CheckBox enabledBox, othersBox;
	/**
	 * One entry per day of the current year, with index 0 being January 1; both arrays are filled
	 * by setDaysInCurrentYear.
	 */
	public static String[] daysInYear, datesInYear;
	private WebServiceAPI server;
	public static Disarming disarming;
	private SimpleDateFormat formatter;
	/**
	 * itemPosition stays -1 unless the intent carries "item_position", and -1 means a new guard is
	 * built. defaultMonth and defaultDay start at today and switch to the guard's stored date when
	 * it has one.
	 */
	private int itemPosition = -1, currentYear, currentMonth, currentDay,
			defaultMonth, defaultDay;
	/**
	 * Indices into daysInYear for today and for the guard's date, set by setDaysInCurrentYear.
	 */
	public static int currentNum = 0, defaultNum = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.disarming_timing_details);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.containsKey("item_position")) {
			itemPosition = bundle.getInt("item_position", -1);
			disarming = (Disarming) bundle.getSerializable("disarming");
		}
		formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date curDate = new Date(System.currentTimeMillis());
		String str = formatter.format(curDate);
		// The formatter output is fixed-width yyyy-MM-dd HH:mm, so characters 0-10 are the date
		// and 11-16 the time, while 0-4, 5-7 and 8-10 are the year, month and day.
		String date = str.substring(0, 10);
		String hourMinute = str.substring(11, 16);
		currentYear = Integer.parseInt(str.substring(0, 4));
		currentMonth = Integer.parseInt(str.substring(5, 7));
		currentDay = Integer.parseInt(str.substring(8, 10));
		defaultMonth = currentMonth;
		defaultDay = currentDay;

		// A new guard gets a random "timerguard_" id, the first state label, the current date and
		// time, no weekdays (a one-off), exceptions off and active on.
		if (itemPosition == -1) {
			disarming = new Disarming();
			disarming.setId("timerguard_" + UUID.randomUUID().toString());
			disarming.setGuide(getString(Globals.state[0]));
			disarming.setDate(date);
			disarming.setTime(hourMinute);
			disarming.setWdays("");
			disarming.setException("no");
			disarming.setActive("yes");
		}
		if (disarming.getDate() != null && !disarming.getDate().equals("")) {
			// Assumes a zero-padded yyyy-MM-dd date, the layout given to new guards above.
			defaultMonth = Integer.parseInt(disarming.getDate().substring(5, 7));
			defaultDay = Integer.parseInt(disarming.getDate().substring(8, 10));
		}

		initView();
		setDaysInCurrentYear();
		setItem();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		setItem();
	}

	private void initView() {
		TextView tvMaintitle = (TextView) findViewById(R.id.base_title_text);
		Button addBtn = (Button) findViewById(R.id.base_title_btn);
		if (itemPosition == -1) {
			tvMaintitle.setText(getString(R.string.timer_guard_info));
		} else {
			tvMaintitle.setText(getString(R.string.timer_guard_info));
		}
		if (Globals.ISYANSHISTATE) {
			addBtn.setVisibility(View.INVISIBLE);
		} else {
			addBtn.setVisibility(View.VISIBLE);
		}

		addBtn.setText(getString(R.string.finish));
		addBtn.setOnClickListener(this);
		findViewById(R.id.base_img_back).setOnClickListener(this);
		findViewById(R.id.base_img_layout).setOnClickListener(this);
		state = (TextView) findViewById(R.id.disarming_details_state);
		time = (TextView) findViewById(R.id.disarming_details_time);
		repeat = (TextView) findViewById(R.id.disarming_details_repeat);
		enabledBox = (CheckBox) findViewById(R.id.disarming_details_enable);
		othersBox = (CheckBox) findViewById(R.id.disarming_details_others);
		stateLayout = (RelativeLayout) findViewById(R.id.disarming_details_state_layout);
		timeLayout = (RelativeLayout) findViewById(R.id.disarming_details_time_layout);
		repeatLayout = (RelativeLayout) findViewById(R.id.disarming_details_repeat_layout);
		// The state, time and repeat rows react to taps only when Globals.ISYANSHISTATE is false;
		// the check boxes listen in both cases.
		if (!Globals.ISYANSHISTATE) {
			stateLayout.setOnClickListener(this);
			timeLayout.setOnClickListener(this);
			repeatLayout.setOnClickListener(this);
		}
		enabledBox.setOnCheckedChangeListener(this);
		othersBox.setOnCheckedChangeListener(this);
	}

	private void setItem() {
		state.setText(disarming.getGuide());
		// An empty weekday string marks a one-off guard, shown with date and time; otherwise only
		// the time is shown and the repeat line lists the days.
		if (disarming.getWdays() == null || disarming.getWdays().equals("")) {// 一次性
			if (disarming.getDate().trim().equals("")) {
				Date curDate = new Date(System.currentTimeMillis());
				String str = formatter.format(curDate);
				String date = str.substring(0, 10);
				String hourMinute = str.substring(11, 16);
				disarming.setDate(date);
				disarming.setTime(hourMinute);
			}
			time.setText(new StringBuilder().append(disarming.getDate())
					.append(" ").append(disarming.getTime()).toString());
			repeat.setText(getString(R.string.never));

		} else {// 重复定时
			StringBuilder schedule = new StringBuilder();
			int repeatCount = 0;
			for (int i = 1; i <= 7; i++) {
				// Each digit 1-7 found anywhere in wdays counts once, so order and repeats do not
				// matter; "135" appends the labels Globals.day[0], day[2] and day[4].
				if (disarming.getWdays().contains("" + i)) {
					repeatCount++;
					schedule.append(getString(Globals.day[i - 1]));
				}
			}
			time.setText(disarming.getTime());
			// Seven matches means every day; a joined label equal to the workday string is shown
			// as the workday1 text instead.
			if (repeatCount == 7) {
				repeat.setText(getString(R.string.everyday));
			} else if (schedule.toString().trim().equals(getString(R.string.workday))) {
				repeat.setText(getString(R.string.workday1));
			} else {
				repeat.setText(schedule.toString());
			}
		}
		// Listeners are already attached, so these setChecked calls may fire onCheckedChanged,
		// which only writes the same yes/no back.
		enabledBox.setChecked(disarming.getActive().equals("yes"));
		othersBox.setChecked(disarming.getException().equals("yes"));
	}

	/**
	 * Builds the day labels and "year-month-day" strings for every day of the
	 * current year.
	 */
	private void setDaysInCurrentYear() {
		// The array length follows isLeapYear, matching the number of days the month loop produces
		// through getActualMaximum.
		if (isLeapYear(currentYear)) {
			daysInYear = new String[366];
			datesInYear = new String[366];
		} else {
			daysInYear = new String[365];
			datesInYear = new String[365];
		}
		int index = 0;
		for (int m = 1; m <= 12; m++) {
			// A cleared calendar set to this year and month gives that month's length, including
			// 29 for February in a leap year.
			Calendar c = Calendar.getInstance();
			c.clear();
			c.set(Calendar.YEAR, currentYear);
			c.set(Calendar.MONTH, m - 1);
			int maxDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);
			for (int d = 1; d <= maxDay; d++) {
				// index counts days from January 1, so February 1 is 31, and March 1 is 59, or 60
				// in a leap year.
				if (currentMonth == m && currentDay == d) {
					currentNum = index;
				}
				if (defaultMonth == m && defaultDay == d) {
					defaultNum = index;
				}
				c.set(Calendar.DAY_OF_MONTH, d);
				daysInYear[index] = new String(m + "\ufffd\ufffd" + d + "\ufffd\ufffd"
						+ " \ufffd\ufffd" + getWeek(c));
				// Month and day are not zero-padded here, so month 3 day 7 gives year-3-7, unlike
				// the yyyy-MM-dd form stored in the guard.
				datesInYear[index++] = new String(currentYear + "-" + m + "-"
						+ d);
			}
		}
	}

	private String getWeek(Calendar c) {
		String weeks[] = new String[] { "\ufffd\ufffd", "\u04bb", "\ufffd\ufffd",
				"\ufffd\ufffd", "\ufffd\ufffd", "\ufffd\ufffd", "\ufffd\ufffd" };
		// DAY_OF_WEEK runs from 1 (Sunday) to 7, so the index is 0 to 6; the clamp only catches
		// lower values.
		int index = c.get(Calendar.DAY_OF_WEEK) - 1;
		if (index < 0) {
			index = 0;
		}
		return weeks[index];
	}

	private boolean isLeapYear(int year) {
		// Gregorian rule: divisible by 4 but not by 100, or divisible by 400.
		return year % 4 == 0 && year % 100 != 0 || year % 400 == 0;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_img_layout:
		case R.id.base_img_back: {
			finish();
			break;
		}
		case R.id.base_title_btn: {
			// A repeating guard is saved with an empty date; a one-off guard keeps its date.
			if (disarming.getWdays() != null && !disarming.getWdays().equals("")) {
				disarming.setDate("");
			}
			new updateTimerGuardListTask().execute();
			break;
		}
		case R.id.disarming_details_state_layout: {
			// Each row opens its editor screen with "disarming"=true; the repeat screen also
			// receives the current weekday string.
			Bundle b = new Bundle();
			b.putBoolean("disarming", true);
			UiCommon.INSTANCE.showActivity(48, b);
			break;
		}
		case R.id.disarming_details_time_layout: {
			Bundle b = new Bundle();
			b.putBoolean("disarming", true);
			UiCommon.INSTANCE.showActivity(20, b);
			break;
		}
		case R.id.disarming_details_repeat_layout: {
			Bundle b = new Bundle();
			b.putString("weekday", disarming.getWdays());
			b.putBoolean("disarming", true);
			UiCommon.INSTANCE.showActivity(47, b);
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		switch (button.getId()) {
		case R.id.disarming_details_enable:
			// Stored as the "yes"/"no" strings that setItem reads back.
			disarming.setActive(isChecked ? "yes" : "no");
			break;
		case R.id.disarming_details_others:
			disarming.setException(isChecked ? "yes" : "no");
			break;
		default:
			break;
		}
	}

	private class updateTimerGuardListTask extends
			AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean result = false;
			if (server == null)
				server = new WebServiceApiImpl();
			try {
				String jsonStr = server.PCM_UpdateDisarmingData(
						DisarmingDetailsActivity.this, disarming);
				// The guard's JSON is passed with its id, and the same call serves new and edited
				// guards; only a zero return counts as success.
				if (Globals.mCurrentHomeController.addTimerGuardList(
						disarming.getId(), jsonStr) == 0)
					result = true;
			} catch (Exception e) {
				// Any exception leaves result false, which leads to the update_failed toast.
				e.getStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (!result)
				Toast.makeText(DisarmingDetailsActivity.this,
						getString(R.string.update_failed), Toast.LENGTH_SHORT).show();
			// The screen closes on failure too, after the toast.
			finish();
		}
	}
}
