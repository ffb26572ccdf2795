/*
 * Wraps one LocationClient, built in the constructor with the default option. Listeners are added
 * and removed directly on it. start() and stop() check isStarted under a lock, so repeating either
 * does nothing.
 */
package com.elmelia.smarthome.service;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 百度定位的封装：整个应用共用一个 LocationClient (由 CrashApplication 创建)，
 * 页面注册自己的监听器，设置定位参数后 start()，离开时 unregisterListener() 并 stop()。
 */
public class LocationService {

	/**
	 * Held while the client is built and while start() or stop() checks isStarted and acts, so two
	 * callers cannot both pass the check.
	 */
	private final Object objLock = new Object();
	private LocationClient client;
	private LocationClientOption mOption;

	public LocationService(Context locationContext) {
		synchronized (objLock) {
			client = new LocationClient(locationContext);
			client.setLocOption(getDefaultLocationClientOption());
		}
	}

	public boolean registerListener(BDLocationListener listener) {
		if (listener == null) {
			return false;
		}
		client.registerLocationListener(listener);
		return true;
	}

	public void unregisterListener(BDLocationListener listener) {
		if (listener != null) {
			client.unRegisterLocationListener(listener);
		}
	}

	/** 设置定位参数；正在定位时先停下，参数在下次 start() 时生效 */
	public boolean setLocationOption(LocationClientOption option) {
		if (option == null) {
			return false;
		}
		if (client.isStarted()) {
			client.stop();
		}
		client.setLocOption(option);
		return true;
	}

	/** 默认参数：高精度，百度经纬度坐标，每 3 秒定位一次，需要地址 (城市) */
	public LocationClientOption getDefaultLocationClientOption() {
		// Only the first call, made by the constructor, builds the option; later calls return that
		// same object, so changes to it are shared.
		if (mOption == null) {
			mOption = new LocationClientOption();
			mOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
			mOption.setCoorType("bd09ll");
			mOption.setScanSpan(3000);
			mOption.setIsNeedAddress(true);
			mOption.setOpenGps(true);
			mOption.setIgnoreKillProcess(true);
		}
		return mOption;
	}

	public void start() {
		synchronized (objLock) {
			// A second start() while running is skipped rather than restarting the client.
			if (client != null && !client.isStarted()) {
				client.start();
			}
		}
	}

	public void stop() {
		synchronized (objLock) {
			if (client != null && client.isStarted()) {
				client.stop();
			}
		}
	}
}
