// Stand-in for com.baidu.location.LocationClientOption of the Baidu location SDK: the settings of a
// LocationClient. The stand-in client reads the mode, GPS and address settings; the others are kept and copied.
package com.baidu.location;

public class LocationClientOption {

	public enum LocationMode {
		Hight_Accuracy, Battery_Saving, Device_Sensors
	}

	private LocationMode mLocationMode = LocationMode.Hight_Accuracy;
	private String mCoorType = "gcj02";
	private int mScanSpan = 0;
	private boolean mIsNeedAddress = false;
	private boolean mOpenGps = false;
	private boolean mLocationNotify = false;
	private boolean mIsNeedLocationDescribe = false;
	private boolean mIsNeedLocationPoiList = false;
	private boolean mIgnoreKillProcess = true;
	private boolean mIgnoreCacheException = true;
	private boolean mEnableSimulateGps = false;

	public LocationClientOption() {
	}

	public LocationClientOption(LocationClientOption other) {
		mLocationMode = other.mLocationMode;
		mCoorType = other.mCoorType;
		mScanSpan = other.mScanSpan;
		mIsNeedAddress = other.mIsNeedAddress;
		mOpenGps = other.mOpenGps;
		mLocationNotify = other.mLocationNotify;
		mIsNeedLocationDescribe = other.mIsNeedLocationDescribe;
		mIsNeedLocationPoiList = other.mIsNeedLocationPoiList;
		mIgnoreKillProcess = other.mIgnoreKillProcess;
		mIgnoreCacheException = other.mIgnoreCacheException;
		mEnableSimulateGps = other.mEnableSimulateGps;
	}

	/**
	 * Device_Sensors uses GPS only, Battery_Saving the network only, Hight_Accuracy both.
	 */
	public void setLocationMode(LocationMode mode) {
		mLocationMode = mode;
	}

	public LocationMode getLocationMode() {
		return mLocationMode;
	}

	/**
	 * "gcj02", "bd09" or "bd09ll".
	 */
	public void setCoorType(String coorType) {
		mCoorType = coorType;
	}

	/**
	 * Milliseconds between fixes in the SDK (below 1000: one fix per start); this stand-in's LocationClient always
	 * makes one fix per start.
	 */
	public void setScanSpan(int scanSpan) {
		mScanSpan = scanSpan;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		mIsNeedAddress = isNeedAddress;
	}

	public boolean isNeedAddress() {
		return mIsNeedAddress;
	}

	public void setOpenGps(boolean openGps) {
		mOpenGps = openGps;
	}

	public boolean isOpenGps() {
		return mOpenGps;
	}

	public void setLocationNotify(boolean locationNotify) {
		mLocationNotify = locationNotify;
	}

	public void setIsNeedLocationDescribe(boolean isNeedLocationDescribe) {
		mIsNeedLocationDescribe = isNeedLocationDescribe;
	}

	public void setIsNeedLocationPoiList(boolean isNeedLocationPoiList) {
		mIsNeedLocationPoiList = isNeedLocationPoiList;
	}

	public void setIgnoreKillProcess(boolean ignoreKillProcess) {
		mIgnoreKillProcess = ignoreKillProcess;
	}

	public void SetIgnoreCacheException(boolean ignoreCacheException) {
		mIgnoreCacheException = ignoreCacheException;
	}

	public void setEnableSimulateGps(boolean enableSimulateGps) {
		mEnableSimulateGps = enableSimulateGps;
	}
}
