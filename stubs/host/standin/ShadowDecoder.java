// Stand-in for the native H.264 decoder behind com.mm.android.avplaysdk.decoder.Decoder (libSimplePlayer): a
// Robolectric shadow that does not decode. A key frame (an IDR slice, or a frame marked I when it has no NAL units)
// gives an I420 picture of the stream's size (from its SPS, else the frame info): a grey diagonal luma ramp.
// A later P frame gives that picture again; a P frame before any key frame, or audio, gives nothing.
package standin;

import com.mm.android.avplaysdk.decoder.DecodedData;
import com.mm.android.avplaysdk.decoder.Decoder;
import com.mm.android.avplaysdk.param.AVFrameInfo;
import com.mm.android.avplaysdk.param.AVVideoFrameInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicLong;

@Implements(value = Decoder.class, isInAndroidSdk = false)
public class ShadowDecoder {

	private static final AtomicLong nextHandle = new AtomicLong(0x7100);

	private long handle;
	private byte[] picture;
	private int width, height;
	/** pictures this decoder has put out */
	public int decoded;

	@Implementation
	public long createDecoder() {
		handle = nextHandle.incrementAndGet();
		return handle;
	}

	@Implementation
	public void destroyDecoder(long dec) {
		if (dec == handle) {
			handle = 0;
			picture = null;
		}
	}

	@Implementation
	public boolean decode(long dec, AVFrameInfo pFrameInfo, byte[] lpSrc, DecodedData pDst) {
		if (dec == 0 || dec != handle || pFrameInfo == null || lpSrc == null || pDst == null
				|| pFrameInfo.nFrameType == AVFrameInfo.AUDIO_FRAME) {
			return false;
		}
		AVVideoFrameInfo v = pFrameInfo.videoFrameInfo;
		boolean key = H264.find(lpSrc, -1) >= 0 ? H264.find(lpSrc, H264.NAL_IDR) >= 0
				: v != null && v.nVideoFrameType == AVVideoFrameInfo.I_FRAME;
		if (key) {
			int[] size = H264.size(lpSrc);
			if (size == null && v != null && v.nWidth > 0 && v.nHeight > 0)
				size = new int[] { v.nWidth, v.nHeight };
			if (size == null)
				return false;
			width = size[0];
			height = size[1];
			picture = picture(width, height);
		}
		if (picture == null)
			return false;
		pDst.nDataType = DecodedData.DATA_I420;
		pDst.lpData = picture.clone();
		pDst.videoFrameInfo = new AVVideoFrameInfo();
		pDst.videoFrameInfo.nWidth = width;
		pDst.videoFrameInfo.nHeight = height;
		pDst.videoFrameInfo.nVideoFrameType = key ? AVVideoFrameInfo.I_FRAME : AVVideoFrameInfo.P_FRAME;
		if (v != null) {
			pDst.videoFrameInfo.nFrameRate = v.nFrameRate;
			pDst.videoFrameInfo.nVideoEncodeType = v.nVideoEncodeType;
		}
		decoded++;
		return true;
	}

	/** I420: luma from 16 (top left) to 235 (bottom right), chroma neutral. */
	static byte[] picture(int w, int h) {
		int cw = (w + 1) / 2, ch = (h + 1) / 2;
		byte[] yuv = new byte[w * h + 2 * cw * ch];
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				yuv[y * w + x] = (byte) (16 + 219 * (x + y) / Math.max(1, w + h - 2));
		Arrays.fill(yuv, w * h, yuv.length, (byte) 128);
		return yuv;
	}
}
