// Stand-in for the native stream player behind com.mm.android.avplaysdk.nativeplayer.DHPlayer (libSimplePlayer):
// a Robolectric shadow of the natives the Java side calls (AVPlaySDK, BasicGLSurfaceView, SoundRecord). Each player
// handle keeps its state: frames given while it plays count as shown (audio as heard while its sound is on); before
// play they wait in a frame list of LIST_SIZE, which play empties. No decoding or drawing takes place.
package standin;

import com.mm.android.avplaysdk.indexer.IIndexListener;
import com.mm.android.avplaysdk.nativeplayer.DHPlayer;
import com.mm.android.avplaysdk.param.AVFrameInfo;
import com.mm.android.avplaysdk.param.AVVideoFrameInfo;
import com.mm.android.avplaysdk.render.IRenderListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

@Implements(value = DHPlayer.class, isInAndroidSdk = false)
public class ShadowDHPlayer {

	public static final int LIST_SIZE = 100;

	/** One player handle: frames accepted, waiting for play, audio frames heard; size of the last video frame. */
	public static final class Player {
		public long surface;
		public volatile boolean playing, sound;
		public int received, queued, heard, width, height;
		public IRenderListener renderListener;
		public IIndexListener indexListener;
	}

	public static final Map<Long, Player> players = new ConcurrentHashMap<>();
	public static final Set<Long> echoCancellers = ConcurrentHashMap.newKeySet();
	public static volatile boolean started;
	private static final AtomicLong nextHandle = new AtomicLong(0x6100);

	@Implementation
	public static int startup(String strResPath, String strSysPath) {
		started = true;
		return DHPlayer.INIT_ERR_OK;
	}

	@Implementation
	public static long createPlayer(int nParseMode, int nFPS, boolean bMuteCurrentSurface) {
		long h = nextHandle.incrementAndGet();
		players.put(h, new Player());
		return h;
	}

	@Implementation
	public static boolean destroyPlayer(long nPlayerHandle) {
		return players.remove(nPlayerHandle) != null;
	}

	@Implementation
	public static int inputFrame(long nPlayerHandle, AVFrameInfo pFrameInfo, byte[] lpData) {
		Player p = players.get(nPlayerHandle);
		if (p == null || pFrameInfo == null || lpData == null)
			return DHPlayer.SEND_DATA_NO_MORE_DATA;
		synchronized (p) {
			if (!p.playing) {
				if (p.queued >= LIST_SIZE)
					return DHPlayer.SEND_DATA_LIST_FULL;
				p.queued++;
			}
			p.received++;
			AVVideoFrameInfo v = pFrameInfo.videoFrameInfo;
			if (pFrameInfo.nFrameType == AVFrameInfo.AUDIO_FRAME) {
				if (p.playing && p.sound)
					p.heard++;
			} else if (v != null) {
				p.width = v.nWidth;
				p.height = v.nHeight;
			}
			return DHPlayer.SEND_DATA_NO_ERROR;
		}
	}

	/** Plays on a render surface made by BasicGLSurfaceView; the frames waiting are shown at once. */
	@Implementation
	public static boolean play(long nPlayerHandle, long nSurfaceHandle) {
		Player p = players.get(nPlayerHandle);
		if (p == null || !ShadowBasicGLSurfaceView.surfaces.containsKey(nSurfaceHandle))
			return false;
		synchronized (p) {
			p.surface = nSurfaceHandle;
			p.playing = true;
			p.queued = 0;
		}
		return true;
	}

	@Implementation
	public static boolean stop(long nPlayerHandle) {
		Player p = players.get(nPlayerHandle);
		if (p != null)
			p.playing = false;
		return p != null;
	}

	@Implementation
	public static boolean setRenderListener(long nPlayerHandle, IRenderListener pDisplayCallback) {
		Player p = players.get(nPlayerHandle);
		if (p != null)
			p.renderListener = pDisplayCallback;
		return p != null;
	}

	@Implementation
	public static boolean setIndexListener(long nPlayerHandle, IIndexListener pIndexCallback) {
		Player p = players.get(nPlayerHandle);
		if (p != null)
			p.indexListener = pIndexCallback;
		return p != null;
	}

	@Implementation
	public static boolean playSound(long nPlayerHandle) {
		Player p = players.get(nPlayerHandle);
		if (p != null)
			p.sound = true;
		return p != null;
	}

	@Implementation
	public static boolean stopSound(long nPlayerHandle) {
		Player p = players.get(nPlayerHandle);
		if (p != null)
			p.sound = false;
		return p != null;
	}

	@Implementation
	public static void surfaceCreated(long nSurfaceHandle) {
		ShadowBasicGLSurfaceView.RenderSurface s = ShadowBasicGLSurfaceView.surfaces.get(nSurfaceHandle);
		if (s != null)
			s.created = true;
	}

	@Implementation
	public static void surfaceChanged(long nSurfaceHandle, int nWidth, int nHeight) {
		ShadowBasicGLSurfaceView.RenderSurface s = ShadowBasicGLSurfaceView.surfaces.get(nSurfaceHandle);
		if (s != null) {
			s.width = nWidth;
			s.height = nHeight;
		}
	}

	@Implementation
	public static long echoInit(int nEchoSampleNum) {
		long h = nextHandle.incrementAndGet();
		echoCancellers.add(h);
		return h;
	}

	@Implementation
	public static int echoDeInit(long nEchoCancelHandle) {
		return echoCancellers.remove(nEchoCancelHandle) ? 0 : -1;
	}

	/** The reference signal the echo canceller plays to measure the echo: 100 ms of 1 kHz, 8 kHz 16-bit PCM. */
	@Implementation
	public static byte[] echoGetSignalBuffer() {
		byte[] pcm = new byte[800 * 2];
		for (int i = 0; i < 800; i++) {
			int v = (int) (16000 * Math.sin(2 * Math.PI * 1000 * i / 8000));
			pcm[2 * i] = (byte) v;
			pcm[2 * i + 1] = (byte) (v >> 8);
		}
		return pcm;
	}

	@Resetter
	public static void reset() {
		players.clear();
		echoCancellers.clear();
		started = false;
	}
}
