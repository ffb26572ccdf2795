// Stand-in for the native render surface of com.mm.android.avplaysdk.render.BasicGLSurfaceView (libSimplePlayer's
// OpenGL renderer): a Robolectric shadow keeping, per surface handle, the window attached to it and the size
// DHPlayer.surfaceCreated / surfaceChanged report (see ShadowDHPlayer). Nothing is drawn.
package standin;

import android.view.Surface;

import com.mm.android.avplaysdk.render.BasicGLSurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

@Implements(value = BasicGLSurfaceView.class, isInAndroidSdk = false)
public class ShadowBasicGLSurfaceView extends ShadowSurfaceView {

	/** One render surface: the window frames would be drawn on (null while detached) and its size. */
	public static final class RenderSurface {
		public volatile Surface window;
		public volatile boolean created;
		public volatile int width, height;
	}

	public static final Map<Long, RenderSurface> surfaces = new ConcurrentHashMap<>();
	private static final AtomicLong nextHandle = new AtomicLong(0x6a00);

	@Implementation
	protected static long createSurface() {
		long h = nextHandle.incrementAndGet();
		surfaces.put(h, new RenderSurface());
		return h;
	}

	@Implementation
	protected static void destroySurface(long nSurfaceHandle) {
		surfaces.remove(nSurfaceHandle);
	}

	@Implementation
	protected static void setWindow(long nSurfaceHandle, Surface surface) {
		RenderSurface s = surfaces.get(nSurfaceHandle);
		if (s != null)
			s.window = surface;
	}

	@Resetter
	public static void reset() {
		surfaces.clear();
	}
}
