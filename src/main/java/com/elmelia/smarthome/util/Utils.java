/*
 * Holds a static log string for the current run and saves log text under the key log_text in the
 * default SharedPreferences.
 */
package com.elmelia.smarthome.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 运行日志的缓存与保存。
 */
public class Utils {

	/** 本次运行积累的日志 */
	public static String logStringCache = "";

	/**
	 * 把日志保存到默认的 SharedPreferences（键 log_text）。
	 */
	public static void setLogText(Context context, String text) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// commit writes the value before returning, on the calling thread.
		sp.edit().putString("log_text", text).commit();
	}
}
