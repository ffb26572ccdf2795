/*
 * Callback pair that receives each video or audio frame's metadata and bytes from an
 * SHVideoMonitor.
 */
package com.torvato.foundation.shdt;

public interface IMonitorListener {
	public void onVideoFrame(SHVideoMonitor videoMonitor,SHVideoFrameInfo frameInfo,byte[] frameData);
	public void onAudioFrame(SHVideoMonitor videoMonitor,SHAudioFrameInfo frameInfo,byte[] frameData);
}
