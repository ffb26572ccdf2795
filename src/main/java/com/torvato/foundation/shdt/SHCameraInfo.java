/*
 * Pairs an audio-playback flag with an audio format description.
 */
package com.torvato.foundation.shdt;

public class SHCameraInfo {
	public boolean bPlayAudio;
	public SHAudioFrameInfo playAudioFmt;
}
