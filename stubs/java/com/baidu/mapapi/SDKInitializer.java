// Stand-in for com.baidu.mapapi.SDKInitializer of the Baidu Map SDK. No map engine here: initialize only checks
// the API key that the real SDK reads from the manifest, and warns when it is missing.
package com.baidu.mapapi;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class SDKInitializer {

	private static final String API_KEY = "com.baidu.lbsapi.API_KEY";

	public static void initialize(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (info.metaData == null || info.metaData.getString(API_KEY) == null) {
				Log.w("SDKInitializer", "no " + API_KEY + " in the manifest, map key check skipped");
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.w("SDKInitializer", e);
		}
	}
}
