/*
 * Starts the play SDK once per process, passing the package name, and logs whether startup
 * succeeded.
 */
package com.mm.android.avtest;

import android.app.Application;
import android.util.Log;

import com.mm.android.avplaysdk.AVPlaySDK;

public class MyApplication extends Application {
	private final String TAG = "MyApplication";
	@Override
	public void onCreate() {
		boolean flag = AVPlaySDK.startup(getPackageName());
		Log.i(TAG, "AVPlaySDK init " + flag);
		super.onCreate();
	}

}
