/*
 * Callback contract for server events. It reports state changes using the constants declared here,
 * answers incoming connection requests with an int, and receives text messages or raw data.
 */
package com.torvato.foundation.shdt;

/**
 * SHDataTransporterNative.init and setServerListener both take an implementation of this
 * interface.
 */
public interface ISipServerListener {

	public static final int SHDT_SERVER_STATE_INVALID = 0;
	public static final int SHDT_SERVER_STATE_CONNECTED = 1;
	public static final int SHDT_SERVER_STATE_UNKNOW_ERROR = 2;
	public static final int SHDT_SERVER_STATE_REQUEST_TIMEOUT = 3;
	public static final int SHDT_SERVER_STATE_SERVER_ERROR = 4;
	public static final int SHDT_SERVER_STATE_BAD_GATEWAY = 5;
	public static final int SHDT_SERVER_STATE_UNAVAILABLE = 6;
	public static final int SHDT_SERVER_STATE_SERVER_TIMEOUT = 7;
	public static final int SHDT_SERVER_STATE_UNAUTHORIZED = 8;
	public static final int SHDT_SERVER_STATE_NOT_FOUND = 9;
	
	public void onServerState(int state);
	
	public int onConnectionRequest(String remoteUser, int streamId);
	
	public void onReceiveMessage(String fromUser,String message);
	
	public void onReceiveData(String server, byte[] data);

}
