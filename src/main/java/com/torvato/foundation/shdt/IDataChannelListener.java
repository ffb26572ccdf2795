/*
 * Callback contract through which a data channel reports its connection state as one of the
 * integer codes declared here.
 */
package com.torvato.foundation.shdt;

public interface IDataChannelListener {
	public static final int SHDT_CONNECT_STATE_INVALID = 0;
	public static final int SHDT_CONNECT_STATE_FAILED = 1;
	public static final int SHDT_CONNECT_STATE_CONNECTED = 2;
	public static final int SHDT_CONNECT_STATE_CONNECTING = 3;
	public static final int SHDT_CONNECT_STATE_DISCONNECT = 4;
	public static final int SHDT_CONNECT_STATE_TIMEOUT= 5;
	public static final int SHDT_CONNECT_STATE_SERVER_ERROR = 6;
	public static final int SHDT_CONNECT_STATE_NOT_FOUND= 7;
	public static final int SHDT_CONNECT_STATE_NIL_USER = 8;
	public static final int SHDT_CONNECT_STATE_CANCEL = 9;
	public static final int SHDT_CONNECT_STATE_CREATE_FAIL = 10;
	public static final int SHDT_CONNECT_STATE_REJECT = 11;
	public static final int SHDT_CONNECT_STATE_UNAUTH= 12;
	/**
	 * This value stands apart from the run 0 to 12, and no code from 13 to 99 is declared.
	 */
	public static final int SHDT_CONNECT_STATE_UNKNOW_ERROR= 100;
	
	/**
	 * SHDataChannel registers an implementation with the native channel and turns each state it
	 * receives into a broadcast.
	 */
	public void onConnectState(SHDataChannel dataChannel, int state);
}
