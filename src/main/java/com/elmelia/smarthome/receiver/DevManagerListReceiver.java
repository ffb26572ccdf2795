/*
 * Forwards the "value" string extra of each broadcast to DevManagerListActivity.updateUI; the
 * receiver must be registered from that activity, because its context is cast to it.
 */
package com.elmelia.smarthome.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elmelia.smarthome.activities.DevManagerListActivity;

public class DevManagerListReceiver extends BroadcastReceiver {

	DevManagerListActivity activity;
	String value = "";
	@Override
	public void onReceive(Context context, Intent arg1) {
		
		activity = (DevManagerListActivity)context;
		value = arg1.getExtras().getString("value");
		activity.updateUI(value);
	}

}
