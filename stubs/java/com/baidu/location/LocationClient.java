// Stand-in for com.baidu.location.LocationClient of the Baidu location SDK. There is no Baidu location server
// here: each start() takes the platform's last known fix (GPS and/or network, as the option's mode says) and,
// when the address is wanted, the city from the platform Geocoder; the result goes to the listeners on the main
// thread. Without a fix the result is TypeCriteriaException with no city.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private Context mContext;
	private LocationClientOption mOption = new LocationClientOption();
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mStarted = false;

	private final Runnable mLocateTask = new Runnable() {
		@Override
		public void run() {
			if (!mStarted) {
				return;
			}
			BDLocation location = locate();
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
				listener.onReceiveLocation(location);
			}
		}
	};

	public LocationClient(Context context) {
		mContext = context.getApplicationContext();
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		mListeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		mOption = new LocationClientOption(option);
	}

	public LocationClientOption getLocOption() {
		return mOption;
	}

	public void start() {
		if (!mStarted) {
			mStarted = true;
			mHandler.post(mLocateTask);
		}
	}

	public void stop() {
		mStarted = false;
		mHandler.removeCallbacks(mLocateTask);
	}

	public boolean isStarted() {
		return mStarted;
	}

	private BDLocation locate() {
		BDLocation result = new BDLocation();
		LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		LocationClientOption.LocationMode mode = mOption.getLocationMode();
		Location fix = null;
		try {
			if (mOption.isOpenGps() && mode != LocationClientOption.LocationMode.Battery_Saving) {
				fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}
			if (fix == null && mode != LocationClientOption.LocationMode.Device_Sensors) {
				fix = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
		} catch (RuntimeException e) {
			// No permission or no such provider on this device.
			Log.w("LocationClient", e);
		}
		if (fix == null) {
			return result;
		}
		result.setLocType(LocationManager.GPS_PROVIDER.equals(fix.getProvider())
				? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation);
		if (mOption.isNeedAddress() && Geocoder.isPresent()) {
			try {
				List<Address> addresses = new Geocoder(mContext).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
				if (addresses != null && !addresses.isEmpty()) {
					result.setCity(addresses.get(0).getLocality());
				}
			} catch (IOException e) {
				Log.w("LocationClient", e);
			}
		}
		return result;
	}
}
