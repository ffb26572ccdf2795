package com.torvato.foundation.shdt;

/**
 * Describes one video frame; type holds one of the codes below.
 */
public class SHVideoFrameInfo {
	public static final int SHDT_VIDEO_FRAME_TYPE_I = 'I';
	public static final int SHDT_VIDEO_FRAME_TYPE_P = 'P';
	public static final int SHDT_VIDEO_FRAME_TYPE_B = 'B';

	public long timestamp;
	public int width;
	public int height;
	/**
	 * Frames per second.
	 */
	public int rate;
	public int type;
}
