/*
 * JNI entry points for native host management, each call taking the long handle that
 * createHostManagement returns. SHHostManagement holds that handle and checks it for 0 before
 * every call. String[] parameters are output slots that the native side fills and that are read
 * back as element 0.
 */
package com.torvato.smarthomesdk;

import com.torvato.foundation.SHContext;

public class SHHostManagementNative {
	
	public static native long createHostManagement();
	public static native void destroyHostManagement(long nativeHostController);

	public static native void setListener(long nativeHostController, IHostManagementListener listener);
	public static native void removeListener(long nativeHostController);

	public static native int setTimeout(long nativeHostController, long second);
	/**
	 * SHHostManagement passes itself as the context when it starts.
	 */
	public static native int start(long nativeHostController, String ipaddress, int port, SHContext context);
	public static native int stop(long nativeHostController);
	public static native int getConnectState(long nativeHostController);
	
	public static native int startLanHostDiscovery(long nativeHostController);
	public static native int stopLanHostDiscovery(long nativeHostController);
	public static native int queryHostVersion(long nativeHostController,String[] softWareVer);
	public static native int sysUpgradeFirmware(long nativeHostController,String Privatekey, String MD5Value, String downloadURL);
	
	public static native int getUserList(long nativeHostController,String username,String[] userList);

}
