/*
 * Converts each 16-bit sample to one μ-law byte: magnitude, clip, bias, then segment lookup.
 */
package com.mm.android.audiorecord;

/**
 * G.711 μ-law 编码: one byte per 16-bit sample.
 */
public class G711UEncode extends AudioEncode {
	private static final int[] SEG_END = {0x3F, 0x7F, 0xFF, 0x1FF, 0x3FF, 0x7FF, 0xFFF, 0x1FFF};
	private static final int BIAS = 0x84;
	private static final int CLIP = 8159;

	@Override
	public int encode(byte[] src, int nOffset, int nLength, byte[] dst, int nDstOffset) {
		int nSamples = nLength / 2;
		for (int i = 0; i < nSamples; i++) {
			dst[nDstOffset + i] = linear2ulaw(readSample(src, nOffset + i * 2));
		}
		return nSamples;
	}

	private static byte linear2ulaw(int pcm) {
		int mask;
		// μ-law works on the top 14 bits.
		pcm = pcm >> 2;
		if (pcm < 0) {
			pcm = -pcm;
			mask = 0x7F;
		} else {
			mask = 0xFF;
		}
		if (pcm > CLIP) {
			pcm = CLIP;
		}
		pcm += (BIAS >> 2);
		int seg = segment(pcm, SEG_END);
		if (seg >= 8) {
			return (byte) (0x7F ^ mask);
		}
		// Example: 1000 shifts to 250, plus bias 33 gives 283, which falls in segment 3 (≤ 0x1FF);
		// (283 >> 4) & 0x0F = 1, so uval is 0x31 and the byte is 0x31 ^ 0xFF = 0xCE.
		int uval = (seg << 4) | ((pcm >> (seg + 1)) & 0x0F);
		return (byte) (uval ^ mask);
	}
}
