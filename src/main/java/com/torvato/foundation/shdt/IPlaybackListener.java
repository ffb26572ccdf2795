/*
 * Same frame callback pair as the monitor listener, but the source is an SHVideoPlayback.
 */
package com.torvato.foundation.shdt;

public interface IPlaybackListener {
	public void onVideoFrame(SHVideoPlayback videoPlayback,SHVideoFrameInfo frameInfo,byte[] frameData);
	public void onAudioFrame(SHVideoPlayback videoPlayback,SHAudioFrameInfo frameInfo,byte[] frameData);
}
