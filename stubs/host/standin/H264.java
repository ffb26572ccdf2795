// Stand-in for the H.264 bit stream of the IP cameras (made by their encoders, read by the player's decoder): the
// camera stand-in (ShadowSHVideoMonitorNative) sends Annex-B frames built here (I frame = SPS + PPS + IDR slice,
// P frame = one non-IDR slice; the slice bytes are filler, not coded pictures), and the decoder stand-in
// (ShadowDecoder) reads the picture size back from the SPS of any stream, its own or a real one.
package standin;

import java.io.ByteArrayOutputStream;

public final class H264 {

	public static final int NAL_IDR = 5, NAL_SPS = 7;

	private H264() {
	}

	/** One Annex-B frame of a width x height picture (both multiples of 16); seq varies the filler. */
	public static byte[] frame(int width, int height, boolean key, int seq) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (key) {
			nal(out, 0x67, sps(width, height));
			nal(out, 0x68, new byte[] { (byte) 0xCE, 0x3C, (byte) 0x80 });
		}
		byte[] slice = new byte[key ? width * height / 64 : width * height / 512];
		for (int i = 0; i < slice.length; i++)
			slice[i] = (byte) ((i * 31 + seq * 7) % 255 + 1); // never 0, so no start code appears inside
		nal(out, key ? 0x65 : 0x41, slice);
		return out.toByteArray();
	}

	private static void nal(ByteArrayOutputStream out, int header, byte[] payload) {
		out.write(new byte[] { 0, 0, 0, 1, (byte) header }, 0, 5);
		out.write(payload, 0, payload.length);
	}

	/** Baseline-profile SPS (level 3.0, one reference frame, frame coding, no cropping, no VUI). */
	private static byte[] sps(int width, int height) {
		// profile 66, constraint flags 0xC0, level 30; sps id 0, log2_max_frame_num 4, pic order type 0,
		// log2_max_poc_lsb 4, one reference frame, no frame num gaps
		StringBuilder b = new StringBuilder("010000101100000000011110" + "1111" + "010" + "0");
		ue(b, width / 16 - 1);
		ue(b, height / 16 - 1);
		b.append("1100"); // frame_mbs_only, direct_8x8_inference, no cropping, no VUI
		b.append('1'); // rbsp stop bit
		while (b.length() % 8 != 0)
			b.append('0');
		byte[] out = new byte[b.length() / 8];
		for (int i = 0; i < out.length; i++)
			out[i] = (byte) Integer.parseInt(b.substring(i * 8, i * 8 + 8), 2);
		return out;
	}

	private static void ue(StringBuilder b, int v) {
		String s = Integer.toBinaryString(v + 1);
		for (int i = 1; i < s.length(); i++)
			b.append('0');
		b.append(s);
	}

	/** Offset of the first byte after the header of the first NAL unit of this type (any type if < 0), or -1. */
	public static int find(byte[] s, int type) {
		for (int i = 0; i + 3 < s.length; i++)
			if (s[i] == 0 && s[i + 1] == 0 && s[i + 2] == 1) {
				if (type < 0 || (s[i + 3] & 0x1f) == type)
					return i + 4;
				i += 2;
			}
		return -1;
	}

	/** {width, height} from the stream's first SPS (baseline, main or extended profile), else null. */
	public static int[] size(byte[] s) {
		int p = find(s, NAL_SPS);
		if (p < 0)
			return null;
		// its bits up to the next start code (00 00 00 / 00 00 01), without emulation prevention bytes (00 00 03)
		StringBuilder bits = new StringBuilder();
		for (int zeros = 0; p < s.length && (zeros < 2 || (s[p] & 0xff) > 1); p++) {
			if (zeros < 2 || s[p] != 3)
				bits.append(Integer.toBinaryString(s[p] & 0xff | 0x100).substring(1));
			zeros = s[p] == 0 ? zeros + 1 : 0;
		}
		Bits b = new Bits(bits);
		int profile = b.u(8);
		if (profile != 66 && profile != 77 && profile != 88)
			return null; // only baseline, main and extended profile SPS are read here
		b.u(16); // constraint flags, level
		b.ue(); // seq_parameter_set_id
		b.ue(); // log2_max_frame_num_minus4
		int poc = b.ue();
		if (poc == 1)
			return null; // cycle-based picture order: not read here
		if (poc == 0)
			b.ue();
		b.ue(); // max_num_ref_frames
		b.u(1);
		int width = (b.ue() + 1) * 16;
		int mapUnits = b.ue() + 1;
		int frameMbsOnly = b.u(1);
		int height = mapUnits * 16 * (2 - frameMbsOnly);
		b.u(2 - frameMbsOnly); // mb_adaptive_frame_field, direct_8x8_inference
		if (b.u(1) == 1) { // frame cropping, in 4:2:0 chroma samples
			width -= (b.ue() + b.ue()) * 2;
			height -= (b.ue() + b.ue()) * 2 * (2 - frameMbsOnly);
		}
		return width > 0 && height > 0 ? new int[] { width, height } : null;
	}

	private static final class Bits {
		final CharSequence s;
		int p;

		Bits(CharSequence s) {
			this.s = s;
		}

		int u(int n) {
			int v = 0;
			for (; n > 0; n--, p++)
				v = v << 1 | (p < s.length() && s.charAt(p) == '1' ? 1 : 0);
			return v;
		}

		int ue() {
			int zeros = 0;
			while (u(1) == 0 && zeros < 31)
				zeros++;
			return (1 << zeros) - 1 + u(zeros);
		}
	}
}
