// Stand-in for the native SIP stack behind com.torvato.foundation.shdt.SHDataTransporterNative
// (libfoundation): a Robolectric shadow that keeps the listener, server addresses and account the app
// sets, and keeps every message the app sends (for the hub stand-in to take those addressed to its host).
package standin;

import com.torvato.foundation.shdt.ISipServerListener;
import com.torvato.foundation.shdt.SHDataTransporterNative;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(value = SHDataTransporterNative.class, isInAndroidSdk = false)
public class ShadowSHDataTransporterNative {

	/** One message the app sent: to whom (the host's identify) and the text. */
	public static final class Sent {
		public final String to;
		public final String message;

		Sent(String to, String message) {
			this.to = to;
			this.message = message;
		}

		@Override
		public String toString() {
			return to + " <- " + message;
		}
	}

	/** Messages sent since the last release, oldest first. */
	public static final List<Sent> messages = new CopyOnWriteArrayList<Sent>();
	public static volatile ISipServerListener listener;
	/** setServerAddress arguments: STUN server, TURN server, SIP gateway URL. */
	public static volatile String stunServer, turnServer, sipServer;
	/** setAccount arguments: the SIP user (null in LAN mode) and its password. */
	public static volatile String account, password;
	public static volatile boolean initialized;

	@Implementation
	public static int init(ISipServerListener serverListener) {
		listener = serverListener;
		initialized = true;
		return 0;
	}

	@Implementation
	public static int setServerAddress(String address, String type, String fromDeviceId) {
		stunServer = address;
		turnServer = type;
		sipServer = fromDeviceId;
		return 0;
	}

	@Implementation
	public static int setAccount(String username, String serverURL) {
		account = username;
		password = serverURL;
		return 0;
	}

	@Implementation
	public static int sendMessage(String destUserID, String message) {
		messages.add(new Sent(destUserID, message));
		return Hubs.onSipMessage(destUserID, account, message);
	}

	@Resetter
	public static void reset() {
		release();
	}

	@Implementation
	public static void release() {
		messages.clear();
		listener = null;
		stunServer = turnServer = sipServer = null;
		account = password = null;
		initialized = false;
	}
}
