/*
 * Tracks connectivity for MenuTabActivity. On a CONNECTIVITY_ACTION broadcast it stores the active
 * network's type name in Globals.CONNTECTTYPE and asks the activity to refresh its data, or stores
 * "nonet" when there is no available network.
 */
package com.elmelia.smarthome.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.elmelia.smarthome.activity.MenuTabActivity;
import com.elmelia.smarthome.util.Globals;

public class ConnectionChangeReceiver extends BroadcastReceiver {

	
	 private NetworkInfo info;
     private ConnectivityManager connectivityManager;
	MenuTabActivity activity;
	@Override
	public void onReceive(Context context, Intent arg1) {
		// The receiver has to be registered through a MenuTabActivity context, because the context
		// is cast before the action is even checked.
		activity = (MenuTabActivity)context;
		if (arg1.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {

			Log.d("mark", "");
			connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			info = connectivityManager.getActiveNetworkInfo();
			if (info != null && info.isAvailable()) {
				String name = info.getTypeName();
				Log.d("mark", "" + name);
				Globals.CONNTECTTYPE = name;
				activity.networkChangeData();

			} else {
				Globals.CONNTECTTYPE = "nonet";
				Log.d("mark", "");
			}
		} 

	}

}
