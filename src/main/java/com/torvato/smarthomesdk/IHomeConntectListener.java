/*
 * Callback for connection state changes, reported as one of the two state constants declared here.
 */
package com.torvato.smarthomesdk;

public interface IHomeConntectListener {

	static public final int SHHC_CONNECT_STATE_DISCONNECTED = 0;
	static public final int SHHC_CONNECT_STATE_CONNECTED 	= 1;
	
	void onConnectState(int state);
}
