// Stand-in for the native host management behind com.torvato.smarthomesdk.SHHostManagementNative (libfoundation):
// a Robolectric shadow for LAN discovery of the hubs (standin.Hubs) on the LAN (onHostDiscovered), host version,
// the hub's user lists, and firmware upgrade (the hub's password starts a download reported through
// onDownloadFirmwareProgress up to 101).
package standin;

import com.google.gson.JsonObject;
import com.torvato.foundation.SHContext;
import com.torvato.smarthomesdk.IHostManagementListener;
import com.torvato.smarthomesdk.SHHostManagement;
import com.torvato.smarthomesdk.SHHostManagementNative;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import standin.Hubs.Hub;
import standin.Hubs.Session;

@Implements(value = SHHostManagementNative.class, isInAndroidSdk = false)
public class ShadowSHHostManagementNative {

	/** SHHCDefine.SH_UP_FIRMWARE_REENTER */
	static final int FW_REENTER = 200;
	/** a firmware file named MODEL-VERSION.bin (the cloud stand-in's download URLs) */
	static final Pattern FIRMWARE = Pattern.compile("([^/]+)-([^/-]+)\\.bin$");

	@Implementation
	public static long createHostManagement() {
		return Hubs.create('M');
	}

	@Implementation
	public static void destroyHostManagement(long h) {
		Hubs.destroy(h);
	}

	/** While discovery runs, a new listener hears the hubs on the LAN again. */
	@Implementation
	public static void setListener(long h, IHostManagementListener listener) {
		synchronized (Hubs.class) {
			Session s = Hubs.session(h);
			s.listener = listener;
			if (s.discovering)
				announce(s);
		}
	}

	@Implementation
	public static void removeListener(long h) {
		Hubs.session(h).listener = null;
	}

	@Implementation
	public static int setTimeout(long h, long second) {
		return Hubs.setTimeout(h, second);
	}

	@Implementation
	public static int start(long h, String ipaddress, int port, SHContext context) {
		return Hubs.start(h, ipaddress, port, context);
	}

	@Implementation
	public static int stop(long h) {
		return Hubs.stop(h);
	}

	/** 1 while connected to a hub or discovering. */
	@Implementation
	public static int getConnectState(long h) {
		return Hubs.session(h).discovering ? 1 : Hubs.connectState(h);
	}

	@Implementation
	public static int startLanHostDiscovery(long h) {
		synchronized (Hubs.class) {
			Session s = Hubs.session(h);
			s.discovering = true;
			announce(s);
			return s.kind == 'M' ? Hubs.OK : Hubs.FAILED;
		}
	}

	@Implementation
	public static int stopLanHostDiscovery(long h) {
		Hubs.session(h).discovering = false;
		return Hubs.OK;
	}

	/** onHostDiscovered for every switched-on hub on the LAN. */
	private static void announce(Session s) {
		for (Hub hub : Hubs.hubs().values()) {
			if (!hub.onLan() || !hub.online() || s.listener == null)
				continue;
			JsonObject o = new JsonObject();
			o.addProperty("hostSerialNumber", hub.serial);
			o.addProperty("hostIp", hub.str("ip"));
			o.addProperty("hostModel", hub.str("model"));
			o.addProperty("hostVersion", hub.str("version"));
			IHostManagementListener l = (IHostManagementListener) s.listener;
			SHHostManagement c = s.ctx instanceof SHHostManagement ? (SHHostManagement) s.ctx : null;
			String payload = o.toString();
			Hubs.post(() -> l.onHostDiscovered(c, payload));
		}
	}

	/** {"buildTime", "mode" (the model), "releaseTime", "softWareVer"} */
	@Implementation
	public static int queryHostVersion(long h, String[] softWareVer) {
		return Hubs.get(h, softWareVer, (s, hub) -> {
			JsonObject o = new JsonObject();
			o.addProperty("buildTime", hub.str("buildTime"));
			o.addProperty("mode", hub.str("model"));
			o.addProperty("releaseTime", hub.str("releaseTime"));
			o.addProperty("softWareVer", hub.str("version"));
			return o.toString();
		});
	}

	/** {"active_users": [...], "pending_users": [...]} */
	@Implementation
	public static int getUserList(long h, String username, String[] userList) {
		return Hubs.get(h, userList, (s, hub) -> {
			JsonObject o = new JsonObject();
			o.add("active_users", hub.list("active_users").deepCopy());
			o.add("pending_users", hub.list("pending_users").deepCopy());
			return o.toString();
		});
	}

	/**
	 * Privatekey must be the hub's password (else 11, which the app logs); 4 without md5 or url, 200 while a
	 * download runs. The download then reports 0, 20 .. 100 and 101 (done: the hub takes the version the file
	 * name MODEL-VERSION.bin gives), or 102 when the file is for another model.
	 */
	@Implementation
	public static int sysUpgradeFirmware(long h, String Privatekey, String MD5Value, String downloadURL) {
		return Hubs.with(h, (s, hub) -> {
			if (MD5Value == null || MD5Value.isEmpty() || downloadURL == null || downloadURL.isEmpty())
				return Hubs.EPARAM;
			if (!hub.str("password").equals(Privatekey))
				return Hubs.UNKNOWN;
			if (hub.s.has("upgrading"))
				return FW_REENTER;
			hub.s.addProperty("upgrading", true);
			Matcher m = FIRMWARE.matcher(downloadURL);
			boolean named = m.find(), fits = !named || m.group(1).equals(hub.str("model"));
			String version = named && fits ? m.group(2) : hub.str("version");
			IHostManagementListener l = (IHostManagementListener) s.listener;
			Object c = s.ctx;
			for (int i = 0; i <= 6; i++) {
				int progress = i < 6 ? i * 20 : fits ? 101 : 102;
				Hubs.later(50L * (i + 1), () -> {
					if (progress > 100)
						synchronized (Hubs.class) {
							hub.s.remove("upgrading");
							hub.s.addProperty("version", version);
						}
					if (l != null)
						l.onDownloadFirmwareProgress((SHHostManagement) c, progress);
				});
			}
			return Hubs.OK;
		});
	}
}
