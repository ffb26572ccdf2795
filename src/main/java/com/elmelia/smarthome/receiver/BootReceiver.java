/*
 * Records boot and shutdown broadcasts in the "Global" shared preferences. On boot it starts the
 * push service by intent action and sets boot_broadcast to 1. On shutdown it sets first_start_app
 * to true. Other actions are ignored.
 */
package com.elmelia.smarthome.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class BootReceiver extends BroadcastReceiver {
	static final String ACTION_BOOT_COMPLETED = "android.intent.action.BOOT_COMPLETED";
	static final String ACTION_SHUTDOWN = "android.intent.action.ACTION_SHUTDOWN";

	@Override
	public void onReceive(Context context, Intent arg1) {
		if (arg1.getAction().equals(ACTION_BOOT_COMPLETED)) {
			context.startService(new Intent("cn.jpush.android.service.PushService"));
			SharedPreferences SP = context.getSharedPreferences("Global",
					Context.MODE_WORLD_READABLE);
			SharedPreferences.Editor editor = SP.edit();
			editor.putInt("boot_broadcast", 1);
			editor.commit();
		} else if (arg1.getAction().equals(ACTION_SHUTDOWN)) {
			SharedPreferences SP = context.getSharedPreferences("Global",
					Context.MODE_WORLD_READABLE);
			SharedPreferences.Editor editor = SP.edit();
			editor.putBoolean("first_start_app", true);
			// commit() writes synchronously, so the flag is on disk before onReceive returns,
			// which matters because the process ends shortly after a shutdown broadcast.
			editor.commit();
		}
	}

}
