package com.torvato.foundation.shdt;

import com.torvato.foundation.SHContext;

/**
 * Raw native calls; every method takes a handle from createVideoMonitor.
 */
public class SHVideoMonitorNative {
	public native static long createVideoMonitor(String cameraUuid);

	public native static void destroyVideoMonitor(long monitor);

	/**
	 * Frames of a started monitor go to the listener, with the context given to startMonitor as their monitor.
	 */
	public native static void setListener(long monitor, IMonitorListener listener);
	public native static void removeListener(long monitor);
	/**
	 * cameraInfo[0] receives the camera's audio description.
	 */
	public native static int startMonitor(long monitor, long channel, int quality, int timeout, SHCameraInfo[] cameraInfo, SHContext context);
	public native static int stopMonitor(long monitor);
	public native static int setMonitorQuality(long monitor, int quality);
	public native static int openMonitorSound(long monitor);
	public native static int closeMonitorSound(long monitor);
	public native static int sendPTZCommand(long monitor, long channel, int command, int speed);
	/**
	 * Sends len bytes of data (talk-back audio) to the camera.
	 */
	public native static int sendMonitorStream(long monitor, SHFrameInfo frameInfo, byte[] data, int len);
}
