/*
 * Displays an elapsed-time counter in hh:mm:ss form that counts whole seconds from zero once
 * beginTime() is called. A Handler reposts a ticker every second. Each tick raises totaltime and
 * redraws the text through dealTime(). When the context is a ShiPinPlayActivity, each tick also
 * sends a DIGITAL message to that activity's handler. endTime() and detaching only set a stop
 * flag, which the next tick reads. A settings observer keeps the 12- or 24-hour pattern in step
 * with the system setting.
 */
package com.elmelia.smarthome.widget;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.DigitalClock;

import com.elmelia.smarthome.activities.ShiPinPlayActivity;

import java.util.Calendar;

/**
 * 自定义数字时钟
 * 
 * 
 */
public class CustomDigitalClock extends DigitalClock {
	/** 计时的效果 */
	public static final int DIGITAL = 3001;
	/** 秒数 */
	public static long distanceTime;
	private boolean mTickerStopped = true;
	Calendar mCalendar;
	private final static String m12 = "h:mm aa";
	private final static String m24 = "k:mm";
	private FormatChangeObserver mFormatChangeObserver;
	private Runnable mTicker;
	private Handler mHandler;
	private long endTime;
	private Context context;
	/** 从0计时的秒数 */
	private int totaltime=-1;
	private String mFormat;

	public CustomDigitalClock(Context context) {
		super(context);
		this.context=context;
		initClock(context);
	}

	public CustomDigitalClock(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		initClock(context);
	}

	private void initClock(Context context) {
		if (mCalendar == null) {
			mCalendar = Calendar.getInstance();
		}

		// Registered while the view is attached to a window, unregistered when it is detached.
		mFormatChangeObserver = new FormatChangeObserver();

		setFormat();
		mHandler = new Handler();
	}

	@Override
	protected void onAttachedToWindow() {
		mTickerStopped = true;
		super.onAttachedToWindow();
		getContext().getContentResolver().registerContentObserver(
				Settings.System.CONTENT_URI, true, mFormatChangeObserver);
	}

	/**
	 * 取得从0开始计时的秒数
	 * 
	 * @return
	 */
	public int getTotalTime() {
		Log.i("shipintest", "getTotalTime()");

		// Before any tick has run the count is still -1, so callers see 0 instead.
		if (totaltime < 0) {
			totaltime = 0;
		}
		return totaltime;
	}

	//从0开始计时
	public void beginTime() {
		Log.i("shipintest", "beginTime()");
		totaltime =-1;
		setText("00:00:00");
		mTickerStopped = false;
		// A ticker still pending from an earlier start is dropped, so only one count runs.
		mHandler.removeCallbacks(mTicker);
		mTicker = new Runnable() {
			@Override
			public void run() {
				// The count is raised before the stop check. A tick that finds the flag set ends
				// the chain by clearing mTicker and not posting itself again.
				totaltime++;
				Log.i("shipintest", "totaltime:" + totaltime);
				if (mTickerStopped) {
					Log.i("shipintest", "mTickerStopped = false");

					mTicker = null;
					return;
				} else {
					Log.i("shipintest", "mTickerStopped = true");
					if (totaltime <= 0) {
						setText("00:00:00");
					} else {
						setText(dealTime(totaltime));
					}
					invalidate();
					long now = SystemClock.uptimeMillis();
					// Aligns the next tick to the next whole second of uptime: at now = 12345 ms,
					// next = 12345 + (1000 - 345) = 13000.
					long next = now + (1000 - now % 1000);
					if(context instanceof ShiPinPlayActivity){
						Message msg=new Message();
						msg.what=DIGITAL;
						((ShiPinPlayActivity)context).mHandler.sendMessage(msg);
					}
					mHandler.postAtTime(mTicker, next);
				}
			}
		};
		// The first tick runs at once rather than being posted, so the count and display update
		// immediately.
		mTicker.run();
	}
	public void endTime(){
		mTickerStopped = true;
	}
    /***
     * 将秒数转化成时分秒的形式
     * @param time
     * @return
     */
	public String dealTime(int time) {
		String timeStr = null;
		int hour = 0;
		int minute = 0;
		int second = 0;
		// Values under a minute, including negative ones, take this branch; 59 gives 00:00:59.
		if (time <= 59) {
			timeStr = "00:00:"+timeStrFormat(time + "");
		} else {
			if (time >= 60 && time < 3600) {
				minute = time / 60;
				second = time % 60;
				timeStr = "00:" + timeStrFormat(minute + "") + ":"
						+ timeStrFormat(second + "");
			} else if (time >= 3600 && time < 86400) {
				// For 3725 seconds: hour = 1, minute = (3725 - 3600) / 60 = 2, second = 125 % 60 =
				// 5, giving 01:02:05.
				hour = time / 3600;
				minute = (time - hour * 3600) / 60;
				second = (time - hour * 3600) % 60;
				timeStr = timeStrFormat(hour + "") + ":"
						+ timeStrFormat(minute + "") + ":"
						+ timeStrFormat(second + "");
			}else {
				// At a full day (86400 seconds) or more, the counter is set back to zero, so the
				// display wraps after 23:59:59.
				totaltime=0;
				timeStr="00:00:00";
			}
		}
		return timeStr;
	}

	private String timeStrFormat(String timeStr) {
		// Only single-character strings get a leading zero; longer ones, such as "-1", pass
		// through unchanged.
		switch (timeStr.length()) {
		case 1:
			timeStr = "0" + timeStr;
			break;
		}
		return timeStr;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mTickerStopped = true;
		getContext().getContentResolver().unregisterContentObserver(mFormatChangeObserver);
	}
    /**
     * 设置endTime
     * @param endTime
     */
	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}
	/* begin 时钟 */
	private boolean get24HourMode() {
		return DateFormat.is24HourFormat(getContext());
	}

	private void setFormat() {
		if (get24HourMode()) {
			mFormat = m24;
		} else {
			mFormat = m12;
		}
	}

	/**
	 * It is registered on Settings.System with descendants, so any change there, not just the time
	 * format, recomputes mFormat.
	 */
	private class FormatChangeObserver extends ContentObserver {
		public FormatChangeObserver() {
			super(new Handler());
		}

		@Override
		public void onChange(boolean selfChange) {
			setFormat();
		}
	}
	/* end 时钟 */
}
