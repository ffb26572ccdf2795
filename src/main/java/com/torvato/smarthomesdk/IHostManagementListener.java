/*
 * Callbacks for host management: the connection state, each discovered host as a string, and
 * firmware download progress as an int.
 */
package com.torvato.smarthomesdk;

public interface IHostManagementListener {
	
	static public final int SHHM_CONNECT_STATE_DISCONNECTED = 0;
	static public final int SHHM_CONNECT_STATE_CONNECTED 	= 1;
	
	void onConnectState(SHHostManagement hostManagement, int state);
	void onHostDiscovered(SHHostManagement hostManagement, String hostInfo);
	void onDownloadFirmwareProgress(SHHostManagement hostManagement, int progress);

}
