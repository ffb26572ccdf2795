// Stand-in for com.wt.calendarcard.CalendarCard of the CalendarCard library: a month grid with previous/next
// month arrows; tapping a day reports it to the OnCellItemClick.
package com.wt.calendarcard;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class CalendarCard extends LinearLayout {

	private static final int WEEKS = 6;
	private Calendar mMonth;
	private OnCellItemClick mOnCellItemClick;
	private TextView mTitle;
	private TextView[] mCells = new TextView[WEEKS * 7];

	public CalendarCard(Context context) {
		super(context);
		init(context);
	}

	public CalendarCard(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		mMonth = Calendar.getInstance();
		mMonth.set(Calendar.DAY_OF_MONTH, 1);

		LinearLayout header = newRow(context);
		TextView prev = newCell(context, header, "<");
		mTitle = newCell(context, header, "");
		TextView next = newCell(context, header, ">");
		prev.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mMonth.add(Calendar.MONTH, -1);
				updateCells();
			}
		});
		next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mMonth.add(Calendar.MONTH, 1);
				updateCells();
			}
		});

		String[] weekdays = new DateFormatSymbols(Locale.getDefault()).getShortWeekdays();
		LinearLayout names = newRow(context);
		for (int d = Calendar.SUNDAY; d <= Calendar.SATURDAY; d++) {
			newCell(context, names, weekdays[d]);
		}
		OnClickListener dayClick = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnCellItemClick != null && v.getTag() != null) {
					mOnCellItemClick.onCellClick(v, (CardGridItem) v.getTag());
				}
			}
		};
		for (int w = 0; w < WEEKS; w++) {
			LinearLayout week = newRow(context);
			for (int d = 0; d < 7; d++) {
				TextView cell = newCell(context, week, "");
				cell.setOnClickListener(dayClick);
				mCells[w * 7 + d] = cell;
			}
		}
		updateCells();
	}

	private LinearLayout newRow(Context context) {
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(HORIZONTAL);
		addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		return row;
	}

	private TextView newCell(Context context, LinearLayout row, String text) {
		TextView cell = new TextView(context);
		cell.setGravity(Gravity.CENTER);
		cell.setPadding(0, 12, 0, 12);
		cell.setText(text);
		row.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		return cell;
	}

	/**
	 * Fills the grid with the days of mMonth, the first week starting on Sunday; today is shown in red.
	 */
	private void updateCells() {
		mTitle.setText(new SimpleDateFormat("yyyy-MM", Locale.getDefault()).format(mMonth.getTime()));
		Calendar today = Calendar.getInstance();
		int offset = mMonth.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		int days = mMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int i = 0; i < mCells.length; i++) {
			TextView cell = mCells[i];
			int day = i - offset + 1;
			if (day < 1 || day > days) {
				cell.setText("");
				cell.setTag(null);
				continue;
			}
			Calendar date = (Calendar) mMonth.clone();
			date.set(Calendar.DAY_OF_MONTH, day);
			cell.setText(String.valueOf(day));
			cell.setTag(new CardGridItem(date));
			boolean isToday = date.get(Calendar.YEAR) == today.get(Calendar.YEAR)
					&& date.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);
			cell.setTextColor(isToday ? Color.RED : Color.DKGRAY);
		}
	}

	public void setOnCellItemClick(OnCellItemClick onCellItemClick) {
		mOnCellItemClick = onCellItemClick;
	}
}
