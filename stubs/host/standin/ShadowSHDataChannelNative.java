// Stand-in for the native data channels behind com.torvato.foundation.shdt.SHDataChannelNative (libfoundation):
// a Robolectric shadow. A channel is made for a token (host serial, identify, or "sip:IP:5050" of a LAN host);
// connect answers the state (2 connected, 6 hub switched off, 7 no such hub) and tells the channel's listener of a change
// from the stand-in's thread; port forwards hand out local ports that lead the SDK clients to that hub (Hubs.start).
package standin;

import com.torvato.foundation.SHContext;
import com.torvato.foundation.shdt.IDataChannelListener;
import com.torvato.foundation.shdt.SHDataChannel;
import com.torvato.foundation.shdt.SHDataChannelNative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import standin.Hubs.Channel;
import standin.Hubs.Hub;

@Implements(value = SHDataChannelNative.class, isInAndroidSdk = false)
public class ShadowSHDataChannelNative {

	/** SHDTDefine.SHDT_ERROR_NOT_CONNECTED */
	static final int NOT_CONNECTED = 25;

	@Implementation
	public static long createDataChannel(String username) {
		synchronized (Hubs.class) {
			long h = Hubs.newHandle();
			Hubs.channels.put(h, new Channel(username));
			return h;
		}
	}

	@Implementation
	public static void destroyDataChannel(long channel) {
		synchronized (Hubs.class) {
			Hubs.channels.remove(channel);
		}
	}

	@Implementation
	public static void setListener(long channel, IDataChannelListener listener) {
		synchronized (Hubs.class) {
			Channel ch = Hubs.channels.get(channel);
			if (ch != null)
				ch.listener = listener;
		}
	}

	@Implementation
	public static void removeListener(long channel) {
		setListener(channel, null);
	}

	@Implementation
	public static int connect(long channel, int timeout, SHContext context) {
		try {
			Thread.sleep(100); // the handshake's round trips, as a real connect takes them
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		synchronized (Hubs.class) {
			Channel ch = Hubs.channels.get(channel);
			if (ch == null)
				return Hubs.NOT_FOUND;
			if (context instanceof SHDataChannel)
				ch.ctx = (SHDataChannel) context;
			Hub hub = Hubs.resolve(ch.token);
			Hubs.setState(ch, hub == null ? Hubs.NOT_FOUND : hub.online() ? Hubs.CONNECTED : Hubs.NOT_SWITCHED_ON);
			return ch.state;
		}
	}

	@Implementation
	public static void disconnect(long channel) {
		synchronized (Hubs.class) {
			Channel ch = Hubs.channels.get(channel);
			if (ch != null)
				Hubs.setState(ch, Hubs.DISCONNECT);
		}
	}

	@Implementation
	public static int getConnectState(long channel) {
		synchronized (Hubs.class) {
			Channel ch = Hubs.channels.get(channel);
			return ch == null ? 0 : ch.state;
		}
	}

	/** The remote port names the service (12341, 12343, 12345); every one leads to the channel's hub. */
	@Implementation
	public static int startPortForward(long channel, String ip, int port, int[] recvPort) {
		synchronized (Hubs.class) {
			Channel ch = Hubs.channels.get(channel);
			Hub hub = ch == null || ch.state != Hubs.CONNECTED ? null : Hubs.resolve(ch.token);
			if (recvPort != null && recvPort.length > 0)
				recvPort[0] = -1;
			if (hub == null)
				return NOT_CONNECTED;
			int local = Hubs.newPort();
			Hubs.forwards.put(local, hub.serial);
			if (recvPort != null && recvPort.length > 0)
				recvPort[0] = local;
			return 0;
		}
	}

	@Implementation
	public static void stopPortForward(long channel, int port) {
		synchronized (Hubs.class) {
			Hubs.forwards.remove(port);
		}
	}

	@Resetter
	public static void reset() {
		Hubs.reset();
	}
}
