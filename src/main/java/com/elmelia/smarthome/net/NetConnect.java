/*
 * Reports whether the device currently has a usable network connection, using the system
 * ConnectivityManager.
 */
package com.elmelia.smarthome.net;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络连接状态。
 */
public class NetConnect {

	/**
	 * 有可用的网络连接时返回 true。
	 */
	public static boolean hasInternet(Activity activity) {
		ConnectivityManager manager = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, so that case yields false.
		return info != null && info.isAvailable();
	}
}
