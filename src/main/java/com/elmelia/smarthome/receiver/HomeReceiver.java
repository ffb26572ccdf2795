/*
 * Hands the int "state" extra of each broadcast to MenuTabActivity.updateData, which must be the
 * registering context.
 */
package com.elmelia.smarthome.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.elmelia.smarthome.activity.MenuTabActivity;

public class HomeReceiver extends BroadcastReceiver {

	int state =1;
	boolean flag = false;
	MenuTabActivity activity;
	@Override
	public void onReceive(Context context, Intent arg1) {
		
		Log.i("test", "HomeReceiver-->\ufffd\ufffd\ufffd\ufffd\ufffd\u043b\ufffd");
		activity = (MenuTabActivity)context;
		// Bundle.getInt returns 0 when the extra is absent, so the initial value of 1 is
		// overwritten either way.
		state = arg1.getExtras().getInt("state");
		activity.updateData(state);
	}

}
