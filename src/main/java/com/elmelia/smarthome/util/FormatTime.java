/*
 * Static helpers for time strings: converting a time between time zones, choosing a shorter
 * display form for times in the current day or year, and checking whether a resource update time
 * is older than ten minutes. Each method builds its own SimpleDateFormat on every call, and none
 * of them shares state.
 */
package com.elmelia.smarthome.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 时间转换：时区转换、列表显示格式、报警资源是否过期。
 */
public class FormatTime {

	/** 报警资源信息的有效时间（毫秒），过期后重新获取 */
	private static final long RESOURCE_VALID_TIME = 10 * 60 * 1000;

	/**
	 * 把 from 时区的时间串转成 to 时区的同格式时间串，解析失败返回 null。
	 */
	public static String dateTransformBetweenTimeZone(String time, String pattern,
			TimeZone from, TimeZone to) {
		if (time == null)
			return null;
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
		try {
			// The same formatter parses in the source zone and then formats in the target zone;
			// with pattern HH:mm, "10:00" read as UTC and written as UTC+8 becomes "18:00".
			format.setTimeZone(from);
			Date date = format.parse(time);
			format.setTimeZone(to);
			return format.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 今天只显示时分，今年显示月日时分，更早的显示年月日时分；解析不了的原样返回。
	 */
	public static String formatDisplayTime(String time, String pattern) {
		if (time == null)
			return null;
		try {
			Date date = new SimpleDateFormat(pattern, Locale.getDefault()).parse(time);
			Calendar now = Calendar.getInstance();
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			String display;
			// The year is compared first, so a date with the same day-of-year in an earlier year
			// still shows the full yyyy-MM-dd HH:mm form.
			if (cal.get(Calendar.YEAR) != now.get(Calendar.YEAR))
				display = "yyyy-MM-dd HH:mm";
			else if (cal.get(Calendar.DAY_OF_YEAR) != now.get(Calendar.DAY_OF_YEAR))
				display = "MM-dd HH:mm";
			else
				display = "HH:mm";
			return new SimpleDateFormat(display, Locale.getDefault()).format(date);
		} catch (ParseException e) {
			// Unlike dateTransformBetweenTimeZone, a parse failure here returns the input string,
			// not null.
			return time;
		}
	}

	/**
	 * 资源信息的更新时间（yyyy-MM-dd HH:mm:ss）为空、无法解析或已超过有效时间时返回 true。
	 */
	public static boolean timeInterval(String updatetime) {
		if (updatetime == null || updatetime.length() == 0)
			return true;
		try {
			Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(updatetime);
			// The check is strictly greater than; info updated exactly 600000 ms ago still counts
			// as valid, and 660000 ms ago (11 minutes) returns true.
			return System.currentTimeMillis() - date.getTime() > RESOURCE_VALID_TIME;
		} catch (ParseException e) {
			return true;
		}
	}
}
