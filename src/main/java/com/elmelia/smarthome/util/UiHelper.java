/*
 * Static helpers to register a receiver for one action and to unregister it without failing when
 * it was not registered.
 */
package com.elmelia.smarthome.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

/**
 * 注册/注销界面内使用的广播接收器。
 */
public class UiHelper {

	public static void RegistBroadCast(Context context, BroadcastReceiver receiver, String action) {
		context.registerReceiver(receiver, new IntentFilter(action));
	}

	public static void UnRegistBroadCast(Context context, BroadcastReceiver receiver) {
		try {
			// Android throws IllegalArgumentException for a receiver that is not registered;
			// catching it lets this be called more than once or before registering.
			context.unregisterReceiver(receiver);
		} catch (IllegalArgumentException e) {
			// 未注册过
			e.printStackTrace();
		}
	}
}
