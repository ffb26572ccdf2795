/*
 * Passes the "value" string extra of each broadcast to GuardSystemActivity.updateUI, casting the
 * receiving context to that activity.
 */
package com.elmelia.smarthome.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elmelia.smarthome.activities.GuardSystemActivity;

public class GuardSystemReceiver extends BroadcastReceiver {

	GuardSystemActivity activity;
	String value = "";
	@Override
	public void onReceive(Context context, Intent arg1) {
		
		activity = (GuardSystemActivity)context;
		value = arg1.getExtras().getString("value");
		activity.updateUI(value);
	}

}
