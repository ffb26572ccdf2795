package com.mm.android.audiorecord;

/**
 * 音频编码基类: encoders of 16-bit little-endian PCM.
 */
public abstract class AudioEncode {

	/**
	 * Encodes nLength bytes of PCM read from src at nOffset into dst from nDstOffset.
	 * @return the number of bytes written to dst
	 */
	public abstract int encode(byte[] src, int nOffset, int nLength, byte[] dst, int nDstOffset);

	/** The 16-bit little-endian sample at src[pos], src[pos + 1]. */
	protected static int readSample(byte[] src, int pos) {
		return (short) ((src[pos] & 0xff) | (src[pos + 1] << 8));
	}

	/** Index of the first segment end that val does not exceed, or table.length. */
	protected static int segment(int val, int[] table) {
		for (int i = 0; i < table.length; i++) {
			if (val <= table[i]) {
				return i;
			}
		}
		return table.length;
	}
}
