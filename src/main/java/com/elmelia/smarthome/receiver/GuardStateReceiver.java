/*
 * Passes the int "guardState" extra to GuardSystemActivity.updateState, casting the receiving
 * context to that activity. An absent extra arrives as 0.
 */
package com.elmelia.smarthome.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elmelia.smarthome.activities.GuardSystemActivity;

public class GuardStateReceiver extends BroadcastReceiver {

	GuardSystemActivity activity;
	int value = 0;
	@Override
	public void onReceive(Context context, Intent arg1) {
		
		activity = (GuardSystemActivity)context;
		value = arg1.getExtras().getInt("guardState");
		activity.updateState(value);
	}

}
