/*
 * Ignores the broadcast's contents and calls updateRegion on ZNKZActivity, which must be the
 * context the receiver is registered through.
 */
package com.elmelia.smarthome.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elmelia.smarthome.activity.ZNKZActivity;

public class ObjectListReceiver extends BroadcastReceiver {

	ZNKZActivity activity;
	int state =1;
	boolean flag = false;
	@Override
	public void onReceive(Context context, Intent arg1) {

		activity = (ZNKZActivity)context;
		activity.updateRegion();
	}

}
