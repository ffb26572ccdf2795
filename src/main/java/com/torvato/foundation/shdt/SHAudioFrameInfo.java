/*
 * Plain mutable holder for one audio frame's timestamp, format and encoding. Its type field takes
 * one of the three constants.
 */
package com.torvato.foundation.shdt;

public class SHAudioFrameInfo {
	public static final int SHDT_AUDIO_FRAME_TYPE_PCM = 0;
	public static final int SHDT_AUDIO_FRAME_TYPE_ADPCM = 1;
	public static final int SHDT_AUDIO_FRAME_TYPE_G711 = 2;

	public long timestamp;
	public int sampleRate;
	public int depth;
	public int channelNum;
	public int rate;
	public int type;
}
