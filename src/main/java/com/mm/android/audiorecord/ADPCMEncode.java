package com.mm.android.audiorecord;

/**
 * IMA ADPCM 编码: 4 bits per 16-bit sample, two samples per byte with the first in the low nibble. The predictor
 * and step index carry on from one encode call to the next.
 */
public class ADPCMEncode extends AudioEncode {
	private static final int[] INDEX_TABLE = {-1, -1, -1, -1, 2, 4, 6, 8, -1, -1, -1, -1, 2, 4, 6, 8};
	private static final int[] STEP_TABLE = {
		7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 19, 21, 23, 25, 28, 31, 34, 37, 41, 45,
		50, 55, 60, 66, 73, 80, 88, 97, 107, 118, 130, 143, 157, 173, 190, 209, 230, 253, 279, 307,
		337, 371, 408, 449, 494, 544, 598, 658, 724, 796, 876, 963, 1060, 1166, 1282, 1411, 1552, 1707, 1878, 2066,
		2272, 2499, 2749, 3024, 3327, 3660, 4026, 4428, 4871, 5358, 5894, 6484, 7132, 7845, 8630, 9493, 10442, 11487,
		12635, 13899, 15289, 16818, 18500, 20350, 22385, 24623, 27086, 29794, 32767};

	private int m_nPredicted = 0;
	private int m_nIndex = 0;

	@Override
	public int encode(byte[] src, int nOffset, int nLength, byte[] dst, int nDstOffset) {
		int nSamples = nLength / 2;
		for (int i = 0; i < nSamples; i++) {
			int code = encodeSample(readSample(src, nOffset + i * 2));
			int pos = nDstOffset + i / 2;
			if ((i & 1) == 0) {
				dst[pos] = (byte) code;
			} else {
				dst[pos] |= (byte) (code << 4);
			}
		}
		return (nSamples + 1) / 2;
	}

	private int encodeSample(int sample) {
		int step = STEP_TABLE[m_nIndex];
		int diff = sample - m_nPredicted;
		int code = 0;
		if (diff < 0) {
			code = 8;
			diff = -diff;
		}
		// The difference is quantised in three steps; delta is what the decoder will reconstruct.
		int delta = step >> 3;
		if (diff >= step) {
			code |= 4;
			diff -= step;
			delta += step;
		}
		step >>= 1;
		if (diff >= step) {
			code |= 2;
			diff -= step;
			delta += step;
		}
		step >>= 1;
		if (diff >= step) {
			code |= 1;
			delta += step;
		}
		m_nPredicted += (code & 8) != 0 ? -delta : delta;
		m_nPredicted = Math.max(-32768, Math.min(32767, m_nPredicted));
		m_nIndex = Math.max(0, Math.min(88, m_nIndex + INDEX_TABLE[code]));
		return code;
	}
}
