// Stand-in for com.baidu.location.BDLocationListener of the Baidu location SDK.
package com.baidu.location;

/**
 * Receives the results of a started LocationClient.
 */
public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
