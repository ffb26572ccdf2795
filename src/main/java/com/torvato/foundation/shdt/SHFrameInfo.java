/*
 * Tagged holder for one frame: frameType says whether audioFrameInfo or videoFrameInfo applies.
 * The quality constants run from high as 0 to low as 2.
 */
package com.torvato.foundation.shdt;

public class SHFrameInfo {
	public static final int SHDT_FRAME_TYPE_AUDIO = 0;
	public static final int SHDT_FRAME_TYPE_VIDEO = 1;
	public static final int SHDT_STREAM_QUALITY_HIGH = 0;
	public static final int SHDT_STREAM_QUALITY_NORMAL = 1;
	public static final int SHDT_STREAM_QUALITY_LOW = 2;

	public int frameType;
	public SHAudioFrameInfo audioFrameInfo;
	public SHVideoFrameInfo videoFrameInfo;
}
