/*
 * Static native bindings that take no channel handle. They cover init and release, server listener
 * registration, account and server address setup, register and unregister, synchronous and
 * asynchronous messages, and data sent through the server.
 */
package com.torvato.foundation.shdt;

public class SHDataTransporterNative {
	public native static int init(ISipServerListener listener);
	public native static void release();
	public native static void setServerListener(ISipServerListener listener);
	
	public native static void removeServerListener();
	
	public native static void register();
	public native static void unregister();
	
	public native static int setAccount(String username,String serverURL);
	public native static int removeAccount();
	
	public native static void removeMessageListener();	
	/**
	 * Takes an IResultListener for its outcome, whereas sendMessage below returns its int result
	 * directly.
	 */
	public native static int asendMessage(String destUserId,String data,IResultListener listener);
	public native static void setMessageListener(IResultListener listener);
	public native static int sendMessage(String destUserID,String message);
	public native static int setServerAddress(String address,String type,String fromDeviceId);
	
	public native static int sendDataByServer(String username,byte[] data,int dataType);
	public native static void ipChange();
	
	public native static int asendData(int id,int dataType,byte[] data);
}
