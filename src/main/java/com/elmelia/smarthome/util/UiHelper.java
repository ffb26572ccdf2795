package com.elmelia.smarthome.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.HashMap;

/**
 * 注册/注销界面内使用的广播接收器。接收器收到的 context 总是注册它的界面
 * (各界面的接收器把它转成界面本身)。
 */
public class UiHelper {

	/** 接收器 -> 替它注册的转发接收器 */
	private static final HashMap<BroadcastReceiver, BroadcastReceiver> forwards = new HashMap<BroadcastReceiver, BroadcastReceiver>();

	public static void RegistBroadCast(final Context context, final BroadcastReceiver receiver, String action) {
		BroadcastReceiver forward = new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				receiver.onReceive(context, intent);
			}
		};
		forwards.put(receiver, forward);
		context.registerReceiver(forward, new IntentFilter(action));
	}

	public static void UnRegistBroadCast(Context context, BroadcastReceiver receiver) {
		try {
			context.unregisterReceiver(forwards.containsKey(receiver) ? forwards.remove(receiver) : receiver);
		} catch (IllegalArgumentException e) {
			// 未注册过
			e.printStackTrace();
		}
	}
}
