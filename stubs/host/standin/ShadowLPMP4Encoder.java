// Stand-in for the native MP4 writer behind com.torvato.foundation.media.LPMP4Encoder (libfoundation): a Robolectric
// shadow that writes no MP4. The recording file is a plain container of the raw H.264 frames given: each frame
// as a 4-byte big-endian length followed by its bytes (the layout com.mm.android.avtest.VideoActivity reads back).
package standin;

import com.torvato.foundation.media.LPMP4Encoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

@Implements(value = LPMP4Encoder.class, isInAndroidSdk = false)
public class ShadowLPMP4Encoder {

	/** One encoder handle and the file it writes. */
	public static final class Recording {
		public volatile String path;
		public volatile int timescale, frames;
		/** false once closeFile finished the file */
		public volatile boolean open;
		DataOutputStream out;
	}

	public static final Map<Long, Recording> encoders = new ConcurrentHashMap<>();
	private static final AtomicLong nextHandle = new AtomicLong(0x4e00);

	@Implementation
	public static long createMP4Encoder() {
		long h = nextHandle.incrementAndGet();
		encoders.put(h, new Recording());
		return h;
	}

	@Implementation
	public static void destroyMP4Encoder(long nativeMP4Encoder) {
		closeFile(nativeMP4Encoder);
		encoders.remove(nativeMP4Encoder);
	}

	@Implementation
	public static boolean createFile(long nativeMP4Encoder, String filepath, int timescale) {
		Recording r = encoders.get(nativeMP4Encoder);
		if (r == null || filepath == null)
			return false;
		closeFile(nativeMP4Encoder);
		try {
			r.out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(filepath)));
		} catch (IOException e) {
			return false;
		}
		r.path = filepath;
		r.timescale = timescale;
		r.frames = 0;
		r.open = true;
		return true;
	}

	@Implementation
	public static void closeFile(long nativeMP4Encoder) {
		Recording r = encoders.get(nativeMP4Encoder);
		if (r == null || r.out == null)
			return;
		try {
			r.out.close();
		} catch (IOException e) {
			// the file stays as far as it got
		}
		r.out = null;
		r.open = false;
	}

	/** Writes datalen bytes of data (at most the array) as one frame; startcode and framerate are not stored. */
	@Implementation
	public static int writeH264Data(long nativeMP4Encoder, byte[] data, int datalen, int startcode, int framerate) {
		Recording r = encoders.get(nativeMP4Encoder);
		if (r == null || r.out == null || data == null || datalen <= 0)
			return -1;
		int len = Math.min(datalen, data.length);
		try {
			r.out.writeInt(len);
			r.out.write(data, 0, len);
		} catch (IOException e) {
			return -1;
		}
		r.frames++;
		return 0;
	}

	@Resetter
	public static void reset() {
		for (Long h : encoders.keySet())
			closeFile(h);
		encoders.clear();
	}
}
