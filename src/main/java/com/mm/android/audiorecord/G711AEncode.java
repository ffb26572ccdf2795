/*
 * Converts each 16-bit sample to one A-law byte through a segment lookup and returns the sample
 * count.
 */
package com.mm.android.audiorecord;

/**
 * G.711 A-law 编码: one byte per 16-bit sample.
 */
public class G711AEncode extends AudioEncode {
	private static final int[] SEG_END = {0x1F, 0x3F, 0x7F, 0xFF, 0x1FF, 0x3FF, 0x7FF, 0xFFF};

	@Override
	public int encode(byte[] src, int nOffset, int nLength, byte[] dst, int nDstOffset) {
		// An odd trailing byte is ignored.
		int nSamples = nLength / 2;
		for (int i = 0; i < nSamples; i++) {
			dst[nDstOffset + i] = linear2alaw(readSample(src, nOffset + i * 2));
		}
		return nSamples;
	}

	private static byte linear2alaw(int pcm) {
		int mask;
		// A-law works on the top 13 bits.
		pcm = pcm >> 3;
		if (pcm >= 0) {
			mask = 0xD5;
		} else {
			mask = 0x55;
			// Negative values become -pcm - 1, so -1 maps to 0 and -4096 to 4095.
			pcm = -pcm - 1;
		}
		int seg = segment(pcm, SEG_END);
		if (seg >= 8) {
			return (byte) (0x7F ^ mask);
		}
		int aval = seg << 4;
		aval |= (seg < 2 ? (pcm >> 1) : (pcm >> seg)) & 0x0F;
		return (byte) (aval ^ mask);
	}
}
