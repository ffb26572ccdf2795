/*
 * Only stores the receiving context, cast to MenuTabActivity, in a field; nothing is read from the
 * broadcast.
 */
package com.elmelia.smarthome.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elmelia.smarthome.activity.MenuTabActivity;

public class MenuTabReceiver extends BroadcastReceiver {

	MenuTabActivity activity;
	@Override
	public void onReceive(Context context, Intent arg1) {
		
		activity = (MenuTabActivity)context;
	}

}
