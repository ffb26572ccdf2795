// Stand-in for the native live view of an IP camera channel behind com.torvato.foundation.shdt.SHVideoMonitorNative
// (libfoundation): a Robolectric shadow. startMonitor over a connected data channel (standin.Hubs) whose hub lists
// the camera channel uuid (cameralist) starts a daemon thread that plays the camera: H.264 frames (standin.H264: an
// I frame, then P frames) of the quality's size at `fps`, and while sound is open G.711A audio (silence), to the
// monitor's listener. PTZ commands and talk-back audio the app sends are kept in ptzCommands / talkBack for tests.
package standin;

import com.google.gson.JsonObject;
import com.torvato.foundation.SHContext;
import com.torvato.foundation.shdt.IMonitorListener;
import com.torvato.foundation.shdt.SHAudioFrameInfo;
import com.torvato.foundation.shdt.SHCameraInfo;
import com.torvato.foundation.shdt.SHDTDefine;
import com.torvato.foundation.shdt.SHFrameInfo;
import com.torvato.foundation.shdt.SHPTZCommand;
import com.torvato.foundation.shdt.SHVideoFrameInfo;
import com.torvato.foundation.shdt.SHVideoMonitor;
import com.torvato.foundation.shdt.SHVideoMonitorNative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

@Implements(value = SHVideoMonitorNative.class, isInAndroidSdk = false)
public class ShadowSHVideoMonitorNative {

	/** Picture size per quality (SHFrameInfo.SHDT_STREAM_QUALITY_HIGH, _NORMAL, _LOW): 720p, D1, CIF. */
	static final int[][] SIZES = { { 1280, 720 }, { 704, 576 }, { 352, 288 } };

	public record Ptz(long monitor, long channel, int command, int speed) {
	}

	public record TalkBack(long monitor, SHFrameInfo info, byte[] data) {
	}

	/** One monitor handle: the camera channel it views and the state of its stream. */
	public static final class Monitor implements Runnable {
		public final String uuid;
		public volatile IMonitorListener listener;
		public volatile SHContext context;
		public volatile int quality;
		public volatile boolean sound;
		public volatile int videoFrames, audioFrames;
		volatile Thread thread;

		Monitor(String uuid) {
			this.uuid = uuid;
		}

		@Override
		public void run() {
			long start = System.currentTimeMillis();
			for (int n = 0, lastWidth = 0; thread == Thread.currentThread(); n++) {
				int rate = Math.max(1, fps);
				int[] size = SIZES[quality];
				// an I frame every two seconds, and at once when a new quality changes the size
				boolean key = n % (2 * rate) == 0 || size[0] != lastWidth;
				lastWidth = size[0];
				SHVideoFrameInfo info = new SHVideoFrameInfo();
				info.width = size[0];
				info.height = size[1];
				info.rate = rate;
				info.timestamp = System.currentTimeMillis() - start;
				info.type = key ? SHVideoFrameInfo.SHDT_VIDEO_FRAME_TYPE_I : SHVideoFrameInfo.SHDT_VIDEO_FRAME_TYPE_P;
				IMonitorListener l = listener;
				SHVideoMonitor vm = context instanceof SHVideoMonitor ? (SHVideoMonitor) context : null;
				try {
					if (l != null) {
						videoFrames++;
						l.onVideoFrame(vm, info, H264.frame(size[0], size[1], key, n));
					}
					if (l != null && sound) {
						byte[] g711 = new byte[8000 / rate];
						Arrays.fill(g711, (byte) 0xD5); // A-law silence
						audioFrames++;
						l.onAudioFrame(vm, audioFormat(info.timestamp), g711);
					}
				} catch (RuntimeException e) {
					// as on a native thread: the stream goes on; a test can look at the failure
					if (listenerError == null)
						listenerError = e;
				}
				try {
					Thread.sleep(1000 / rate);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	public static final Map<Long, Monitor> monitors = new ConcurrentHashMap<>();
	public static final List<Ptz> ptzCommands = new CopyOnWriteArrayList<>();
	public static final List<TalkBack> talkBack = new CopyOnWriteArrayList<>();
	/** frames per second of every stream */
	public static volatile int fps = 5;
	/** the first exception a listener threw on a stand-in thread */
	public static volatile RuntimeException listenerError;
	private static final AtomicLong nextHandle = new AtomicLong(0x5a00);

	/** The audio the camera sends and plays: 8 kHz 16-bit mono G.711 A-law, 64 kbit/s. */
	static SHAudioFrameInfo audioFormat(long timestamp) {
		SHAudioFrameInfo a = new SHAudioFrameInfo();
		a.timestamp = timestamp;
		a.sampleRate = 8000;
		a.depth = 16;
		a.channelNum = 1;
		a.rate = 64000;
		a.type = SHAudioFrameInfo.SHDT_AUDIO_FRAME_TYPE_G711;
		return a;
	}

	/** 0 when the data channel is connected to a hub listing this camera channel as active, else why not. */
	private static int check(long channel, String uuid) {
		synchronized (Hubs.class) {
			Hubs.Channel ch = Hubs.channels.get(channel);
			if (ch == null || ch.state != Hubs.CONNECTED)
				return SHDTDefine.SHDT_ERROR_NOT_CONNECTED;
			Hubs.Hub hub = Hubs.get(ch.token);
			JsonObject cam = hub == null || uuid == null ? null : Hubs.channel(hub, uuid);
			if (cam == null)
				return SHDTDefine.SHDT_ERROR_CARMRA_NOT_FOUND;
			return "false".equals(Hubs.str(cam, "active")) ? SHDTDefine.SHDT_ERROR_CARMRA_DISABLED : 0;
		}
	}

	@Implementation
	public static long createVideoMonitor(String cameraUuid) {
		long h = nextHandle.incrementAndGet();
		monitors.put(h, new Monitor(cameraUuid));
		return h;
	}

	@Implementation
	public static void destroyVideoMonitor(long monitor) {
		stopMonitor(monitor);
		monitors.remove(monitor);
	}

	@Implementation
	public static void setListener(long monitor, IMonitorListener listener) {
		Monitor m = monitors.get(monitor);
		if (m != null)
			m.listener = listener;
	}

	@Implementation
	public static void removeListener(long monitor) {
		setListener(monitor, null);
	}

	@Implementation
	public static int startMonitor(long monitor, long channel, int quality, int timeout, SHCameraInfo[] cameraInfo,
			SHContext context) {
		Monitor m = monitors.get(monitor);
		if (m == null)
			return SHDTDefine.SHDT_ERROR_INVALID_MONITOR_ID;
		if (quality < 0 || quality >= SIZES.length)
			return SHDTDefine.SHDT_ERROR_INVALID_PARAMS;
		int ret = check(channel, m.uuid);
		if (ret != 0)
			return ret;
		stopMonitor(monitor);
		if (cameraInfo != null && cameraInfo.length > 0) {
			cameraInfo[0] = new SHCameraInfo();
			cameraInfo[0].bPlayAudio = true;
			cameraInfo[0].playAudioFmt = audioFormat(0);
		}
		m.quality = quality;
		m.context = context;
		Thread t = new Thread(m, "standin-camera-" + m.uuid);
		t.setDaemon(true);
		m.thread = t;
		t.start();
		return SHDTDefine.SHDT_ERROR_SUCCESS;
	}

	@Implementation
	public static int stopMonitor(long monitor) {
		Monitor m = monitors.get(monitor);
		if (m == null)
			return SHDTDefine.SHDT_ERROR_INVALID_MONITOR_ID;
		Thread t = m.thread;
		m.thread = null;
		if (t != null && t != Thread.currentThread()) {
			t.interrupt();
			try {
				t.join(1000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		return t == null ? SHDTDefine.SHDT_ERROR_STREAM_NOT_CREATED : SHDTDefine.SHDT_ERROR_SUCCESS;
	}

	@Implementation
	public static int setMonitorQuality(long monitor, int quality) {
		Monitor m = monitors.get(monitor);
		if (m == null)
			return SHDTDefine.SHDT_ERROR_INVALID_MONITOR_ID;
		if (quality < 0 || quality >= SIZES.length)
			return SHDTDefine.SHDT_ERROR_INVALID_PARAMS;
		m.quality = quality;
		return SHDTDefine.SHDT_ERROR_SUCCESS;
	}

	@Implementation
	public static int openMonitorSound(long monitor) {
		return sound(monitor, true);
	}

	@Implementation
	public static int closeMonitorSound(long monitor) {
		return sound(monitor, false);
	}

	private static int sound(long monitor, boolean on) {
		Monitor m = monitors.get(monitor);
		if (m == null)
			return SHDTDefine.SHDT_ERROR_INVALID_MONITOR_ID;
		m.sound = on;
		return SHDTDefine.SHDT_ERROR_SUCCESS;
	}

	@Implementation
	public static int sendPTZCommand(long monitor, long channel, int command, int speed) {
		Monitor m = monitors.get(monitor);
		if (m == null)
			return SHDTDefine.SHDT_ERROR_INVALID_MONITOR_ID;
		if (command < SHPTZCommand.SHDT_PTZ_COMMAND_UP || command > SHPTZCommand.SHDT_PTZ_COMMAND_STOP_V_NAVIGATE)
			return SHDTDefine.SHDT_ERROR_INVALID_PARAMS;
		int ret = check(channel, m.uuid);
		if (ret == 0)
			ptzCommands.add(new Ptz(monitor, channel, command, speed));
		return ret;
	}

	@Implementation
	public static int sendMonitorStream(long monitor, SHFrameInfo frameInfo, byte[] data, int len) {
		Monitor m = monitors.get(monitor);
		if (m == null)
			return SHDTDefine.SHDT_ERROR_INVALID_MONITOR_ID;
		if (m.thread == null)
			return SHDTDefine.SHDT_ERROR_STREAM_NOT_CREATED;
		if (frameInfo == null || data == null || len < 0 || len > data.length)
			return SHDTDefine.SHDT_ERROR_INVALID_PARAMS;
		talkBack.add(new TalkBack(monitor, frameInfo, Arrays.copyOf(data, len)));
		return SHDTDefine.SHDT_ERROR_SUCCESS;
	}

	@Resetter
	public static void reset() {
		for (Long h : monitors.keySet())
			stopMonitor(h);
		monitors.clear();
		ptzCommands.clear();
		talkBack.clear();
		fps = 5;
		listenerError = null;
	}
}
