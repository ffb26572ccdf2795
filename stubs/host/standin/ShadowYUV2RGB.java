// Stand-in for the native colour conversion behind com.mm.android.avplaysdk.render.YUV2RGB (libSimplePlayer):
// a Robolectric shadow doing the real I420 -> 32-bit conversion (BT.601, video range), optionally flipped
// vertically. The pixels are laid out the way Bitmap.copyPixelsFromBuffer reads them in this runtime (the caller,
// UiCommon.decodeToBitmap, copies them into an ARGB_8888 Bitmap): A,R,G,B bytes under Robolectric's legacy
// graphics, R,G,B,A (Android's own memory layout) otherwise.
package standin;

import android.graphics.Bitmap;

import com.mm.android.avplaysdk.render.YUV2RGB;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;

@Implements(value = YUV2RGB.class, isInAndroidSdk = false)
public class ShadowYUV2RGB {

	/** @return 0, or -1 when a buffer is too small for the size */
	@Implementation
	public static int yuv2ARGB(byte[] pSrcI420, int nWidth, int nHeight, boolean bFlip, byte[] pDstARGB) {
		int cw = (nWidth + 1) / 2, ch = (nHeight + 1) / 2;
		int uOff = nWidth * nHeight, vOff = uOff + cw * ch;
		if (pSrcI420 == null || pDstARGB == null || nWidth <= 0 || nHeight <= 0 || pSrcI420.length < vOff + cw * ch
				|| pDstARGB.length < nWidth * nHeight * 4) {
			return -1;
		}
		boolean alphaFirst = alphaFirst();
		for (int y = 0; y < nHeight; y++) {
			int sy = bFlip ? nHeight - 1 - y : y;
			for (int x = 0; x < nWidth; x++) {
				int c = 298 * ((pSrcI420[sy * nWidth + x] & 0xff) - 16);
				int u = (pSrcI420[uOff + (sy / 2) * cw + x / 2] & 0xff) - 128;
				int v = (pSrcI420[vOff + (sy / 2) * cw + x / 2] & 0xff) - 128;
				int r = clamp((c + 409 * v + 128) >> 8);
				int g = clamp((c - 100 * u - 208 * v + 128) >> 8);
				int b = clamp((c + 516 * u + 128) >> 8);
				int o = (y * nWidth + x) * 4;
				int a = alphaFirst ? o : o + 3;
				int rgb = alphaFirst ? o + 1 : o;
				pDstARGB[a] = (byte) 0xff;
				pDstARGB[rgb] = (byte) r;
				pDstARGB[rgb + 1] = (byte) g;
				pDstARGB[rgb + 2] = (byte) b;
			}
		}
		return 0;
	}

	private static int clamp(int v) {
		return v < 0 ? 0 : v > 255 ? 255 : v;
	}

	/** Whether a Bitmap takes copied pixel bytes as A,R,G,B (Robolectric's legacy graphics) rather than R,G,B,A. */
	private static boolean alphaFirst() {
		Bitmap probe = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		probe.copyPixelsFromBuffer(ByteBuffer.wrap(new byte[] { (byte) 0xff, 1, 2, 3 }));
		boolean alphaFirst = probe.getPixel(0, 0) == 0xff010203;
		probe.recycle();
		return alphaFirst;
	}
}
