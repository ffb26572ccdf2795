// Stand-in for com.baidu.location.BDLocation of the Baidu location SDK: a location result with its type code
// and, when the address was asked for and found, its city.
package com.baidu.location;

public class BDLocation {

	/** A GPS fix. */
	public static final int TypeGpsLocation = 61;
	/** No fix could be made (no provider gave a location). */
	public static final int TypeCriteriaException = 62;
	/** A network (cell/Wi-Fi) fix. */
	public static final int TypeNetWorkLocation = 161;
	public static final int TypeServerError = 167;

	private int mLocType = TypeCriteriaException;
	private String mCity;

	public int getLocType() {
		return mLocType;
	}

	void setLocType(int locType) {
		mLocType = locType;
	}

	/**
	 * The city name with its suffix (e.g. "...市"), or null when there is no address.
	 */
	public String getCity() {
		return mCity;
	}

	void setCity(String city) {
		mCity = city;
	}
}
