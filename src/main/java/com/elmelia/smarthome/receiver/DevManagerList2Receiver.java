/*
 * Forwards the "value" string extra of each broadcast to DevManagerList2Activity.updateUI; the
 * receiver must be registered from that activity, because its context is cast to it.
 */
package com.elmelia.smarthome.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elmelia.smarthome.activities.DevManagerList2Activity;

public class DevManagerList2Receiver extends BroadcastReceiver {

	DevManagerList2Activity activity;
	String value = "";
	@Override
	public void onReceive(Context context, Intent arg1) {
		
		activity = (DevManagerList2Activity)context;
		value = arg1.getExtras().getString("value");
		activity.updateUI(value);
	}

}
