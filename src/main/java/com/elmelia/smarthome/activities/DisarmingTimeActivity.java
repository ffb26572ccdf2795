/*
 * Edits the time, and for a one-off timer also the date, of the Timing held by the opening screen,
 * chosen by the "disarming" extra. setTime fills the hour and minute pickers from the "HH:mm" at
 * the end of the Timing's time string. For a one-off timer it also shows the day picker at a start
 * index into that screen's day list. The "now" button reloads the pickers from the current clock
 * time and the opening screen's currentNum. Confirm writes the picked time back as "HH:mm", stores
 * a three-part date for one-off timers, and closes.
 */
package com.elmelia.smarthome.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elmelia.smarthome.R;
import com.elmelia.smarthome.bean.Timing;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.simonvt.numberpicker.NumberPicker;

public class DisarmingTimeActivity extends ExActivity implements
		View.OnClickListener {
	private NumberPicker numPicker1;
	private NumberPicker numPicker2;
	private NumberPicker numPicker3;
	private TextView now;
	private TextView confirm;
	/**
	 * Only used to get the current clock time; characters 11 to 16 of its output are the HH:mm
	 * part.
	 */
	private SimpleDateFormat formatter = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm");
	private int hour;
	private int min;
	private String time;
	private Timing timing;
	private int dateValue;
	// Opened from the guard details screen (extra "disarming"): its guard and day arrays are used.
	private boolean disarming;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.disarming_timing_time);
		disarming = getIntent().hasExtra("disarming");
		timing = disarming ? DisarmingDetailsActivity.disarming : TimingSetActivity.timing;
		initView();
	}

	private void initView() {
		TextView tvMaintitle = (TextView) findViewById(R.id.base_title_text);
		tvMaintitle.setText(getString(R.string.time));
		findViewById(R.id.base_img_back).setOnClickListener(this);
		findViewById(R.id.base_img_layout).setOnClickListener(this);
		now = (TextView) findViewById(R.id.disarming_time_now);
		confirm = (TextView) findViewById(R.id.disarming_time_confirm);
		numPicker1 = (NumberPicker) findViewById(R.id.disarming_time_now_numberPicker1);
		numPicker2 = (NumberPicker) findViewById(R.id.disarming_time_now_numberPicker2);
		numPicker3 = (NumberPicker) findViewById(R.id.disarming_time_now_numberPicker3);
		numPicker1.setFocusable(true);
		numPicker1.setFocusableInTouchMode(true);
		numPicker2.setMaxValue(23);
		numPicker2.setMinValue(0);
		numPicker2.setFocusable(true);
		numPicker2.setFocusableInTouchMode(true);
		numPicker3.setMaxValue(59);
		numPicker3.setMinValue(0);
		numPicker3.setFocusable(true);
		numPicker3.setFocusableInTouchMode(true);
		// Expected to end in "HH:mm", since setTime reads only its last five characters.
		time = timing.getTime();
		// Start index into the opening screen's daysInYear for the day picker.
		dateValue = disarming ? DisarmingDetailsActivity.defaultNum : TimingSetActivity.defaultNum;
		now.setOnClickListener(this);
		confirm.setOnClickListener(this);
		setTime();
	}

	/**
	 * The day picker is shown only for a one-off timer with null or empty weekdays.
	 * Otherwise it is hidden.
	 */
	private void setTime() {
		if(timing.getWdays()==null || timing.getWdays().equals("")){
		numPicker1.setVisibility(View.VISIBLE);
		numPicker1.setMinValue(0);
		String[] daysInYear = disarming ? DisarmingDetailsActivity.daysInYear : TimingSetActivity.daysInYear;
		numPicker1.setDisplayedValues(daysInYear);
		// The highest index is length - 1, so the picker value is always a valid index into
		// daysInYear.
		numPicker1.setMaxValue(daysInYear.length - 1);
		numPicker1.setValue(dateValue);
		}else{
			numPicker1.setVisibility(View.GONE);
		}
		// Example: time "07:05" gives str "07:05", strH "07" and strM "05". The leading zeros are
		// dropped, so hour is 7 and minute is 5.
		String str = time.substring(time.length() - 5);
		String strH = str.substring(0, 2);
		String strM = str.substring(3);
		if (strH.startsWith("0")) {
			hour = Integer.parseInt(strH.substring(1));
		} else {
			hour = Integer.parseInt(strH);
		}
		if (strM.startsWith("0")) {
			min = Integer.parseInt(strM.substring(1));
		} else {
			min = Integer.parseInt(strM);
		}
		// These stay within the 0 to 23 and 0 to 59 ranges set in initView as long as the stored
		// time is a valid clock time.
		numPicker2.setValue(hour);
		numPicker3.setValue(min);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_img_back:
		case R.id.base_img_layout:
			finish();
			break;
		case R.id.disarming_time_now:
			Date curDate = new Date(System.currentTimeMillis());
			// Cutting the "yyyy-MM-dd HH:mm" output at 11 to 16 gives the same five-character form
			// that setTime parses.
			time = formatter.format(curDate).substring(11, 16);
			// Moves the day picker to the opening screen's current-day index instead of the stored
			// start index.
			dateValue=disarming ? DisarmingDetailsActivity.currentNum : TimingSetActivity.currentNum;
			setTime();
			break;
		case R.id.disarming_time_confirm:
			hour = numPicker2.getValue();
			min = numPicker3.getValue();
			// This local shadows the field, so the field keeps the time loaded earlier.
			String time;
			// Example: hour 7 and minute 5 give "07:05", while hour 14 and minute 30 give "14:30".
			if (hour < 10) {
				time = "0" + hour + ":";
			} else {
				time = hour + ":";
			}
			if (min < 10) {
				time = time + "0" + min;
			} else {
				time = time + min;
			}
			timing.setTime(time);
			// This is the same test setTime uses, so the day picker read below is the one that was
			// shown.
			if(timing.getWdays()==null || timing.getWdays().equals("")){
				    // datesInYear runs parallel to the displayed daysInYear. Each entry must
				    // have three '-' separated parts. Month and day are padded, so 3 and 9 become
				    // 03 and 09.
				    String date=(disarming ? DisarmingDetailsActivity.datesInYear : TimingSetActivity.datesInYear)[numPicker1.getValue()];
				    String[] dateArr=date.split("-");
				    // A part that already has two characters is left as it is.
				    if(dateArr[1].length()<2){
				    	dateArr[1] = "0" + dateArr[1];
				    }
				    if(dateArr[2].length()<2){
				    	dateArr[2] = "0" + dateArr[2];
				    }
				   timing.setDate(dateArr[0]+"-"+dateArr[1]+"-"+dateArr[2]);
			}
			// No result is returned; the opening screen sees the change through the shared Timing.
			finish();
			break;
		}
	}
}
