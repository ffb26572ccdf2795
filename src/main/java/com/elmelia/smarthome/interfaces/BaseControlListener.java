/*
 * Connection-control operations, each reporting its outcome as an int, declared without the SDK
 * connection listener as a base.
 */
package com.elmelia.smarthome.interfaces;

public interface BaseControlListener {
	public int startConnection();
	public int startPortForward();
	public int getProfileVersion(int[] versions);
	public int getConnectState();
}
