// Stand-in for the smart-home hubs (hosts) the vendor SDK reaches through libfoundation: one in-memory hub per
// host serial, seeded from stubs/host/hub-seed.json, shared by the shadows of SHDataChannelNative,
// SHHomeControllerNative, SHZigbeeComposerNative and SHHostManagementNative. The app's listeners are called
// from one daemon thread of the stand-in, as they would be from the native side.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.torvato.foundation.shdt.IDataChannelListener;
import com.torvato.foundation.shdt.SHDataChannel;
import com.torvato.smarthomesdk.IHomeControllerListener;
import com.torvato.smarthomesdk.IZigbeeComposerListener;
import com.torvato.smarthomesdk.SHHomeController;
import com.torvato.smarthomesdk.SHZigbeeComposer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.ToIntBiFunction;

public final class Hubs {

	public static final String SEED = "stubs/host/hub-seed.json";
	/** SHHCDefine return codes the stand-in answers */
	static final int OK = 0, FAILED = 1, DISCONNECTED = 3, EPARAM = 4, UNAUTHORIZED = 10, UNKNOWN = 11;
	/** IDataChannelListener states */
	static final int CONNECTED = 2, DISCONNECT = 4, NOT_SWITCHED_ON = 6, NOT_FOUND = 7;
	/** device fields that are numbers in the zigbee view (str2ZigbeeList getInt) and text in the home view */
	static final String[] INTS = { "cluster", "subtype", "endpoint", "nwkaddr", "logicaltype", "travelTime", "normalOpen" };
	/** device types that only command others: kept out of the home controller's object list */
	static final Set<String> CONTROLLERS = Set.of("OnOffSwitch", "LevelControlSwitch", "ConfigurationTool",
			"IASControlAndIndicatingEquipment");

	/** One hub: its seed entry, kept as JSON in the shapes the app parses. */
	public static final class Hub {
		public final String serial;
		public final JsonObject s;

		Hub(String serial, JsonObject s) {
			this.serial = serial;
			this.s = s;
		}

		public String str(String key) {
			return Hubs.str(s, key);
		}

		/** A list of the hub (objects, joining, regionlist, scenelist, timerTaskList, ... active_users). */
		public JsonArray list(String key) {
			if (!s.has(key) || !s.get(key).isJsonArray())
				s.add(key, new JsonArray());
			return s.getAsJsonArray(key);
		}

		public JsonObject object(String id) {
			return find(list("objects"), "id", id);
		}

		public int guard() {
			return s.get("guard").getAsInt();
		}

		public boolean online() {
			return !s.has("online") || s.get("online").getAsBoolean();
		}

		boolean onLan() {
			return s.has("onLan") && s.get("onLan").getAsBoolean();
		}

		JsonObject keyControls() {
			if (!s.has("keyControls"))
				s.add("keyControls", new JsonObject());
			return s.getAsJsonObject("keyControls");
		}
	}

	/** A native client handle: home controller ('C'), zigbee composer ('Z') or host management ('M'). */
	static final class Session {
		final char kind;
		Object listener, ctx;
		String hub;
		boolean connected, discovering, configMode, allowJoin;
		long timeout;

		Session(char kind) {
			this.kind = kind;
		}
	}

	/** A data channel handle: the token the app created it with and its connect state. */
	static final class Channel {
		final String token;
		IDataChannelListener listener;
		SHDataChannel ctx;
		int state;

		Channel(String token) {
			this.token = token;
		}
	}

	private static final Map<String, Hub> hubs = new LinkedHashMap<>();
	static final Map<Long, Session> sessions = new HashMap<>();
	static final Map<Long, Channel> channels = new HashMap<>();
	/** local port of a port forward -> serial of the hub behind it */
	static final Map<Integer, String> forwards = new HashMap<>();
	private static long nextHandle = 0x5100;
	private static int nextPort = 40000;
	private static ScheduledExecutorService exec;

	private Hubs() {
	}

	// ---- API for tests ----

	/** Restores every hub from the seed and drops pending callbacks; handles the app holds stay valid. */
	public static synchronized void reset() {
		JsonObject seed;
		try {
			seed = JsonParser.parseString(Files.readString(Paths.get(SEED))).getAsJsonObject();
		} catch (IOException e) {
			throw new IllegalStateException("hub stand-in: cannot read " + SEED, e);
		}
		hubs.clear();
		for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("hubs").entrySet())
			hubs.put(e.getKey(), new Hub(e.getKey(), e.getValue().getAsJsonObject().deepCopy()));
		if (exec != null)
			exec.shutdownNow();
		exec = null;
	}

	/** The hub with this serial (or identify / LAN token), null if none. */
	public static synchronized Hub get(String serial) {
		return resolve(serial);
	}

	/** Waits until the callbacks queued so far have been delivered (then idle the main looper). */
	public static void await() {
		try {
			executor().submit(() -> {
			}).get(5, TimeUnit.SECONDS);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * A zone sensor of the hub trips: its value becomes "1", onAlarm goes to the home controllers in the shape
	 * ObjBuildUtil.str2CustomContent reads (with the cameras its active alarm associations record), and those
	 * associations' device actions run; the cloud records it as the host's alarm message (a picture per camera).
	 * Returns false if the hub or device is unknown.
	 */
	public static synchronized boolean raiseAlarm(String serial, String objectId) {
		Hub hub = resolve(serial);
		JsonObject o = hub == null ? null : hub.object(objectId);
		if (o == null)
			return false;
		setValue(hub, o, "1");
		JsonObject alarm = new JsonObject();
		alarm.addProperty("alarmValue", 1);
		alarm.addProperty("objectId", objectId);
		alarm.addProperty("objectName", str(o, "name"));
		alarm.addProperty("location", str(o, "region"));
		alarm.addProperty("objectType", str(o, "subtype"));
		JsonArray cameras = new JsonArray();
		for (JsonElement a : hub.list("alarmAssociatedList")) {
			JsonObject link = a.getAsJsonObject();
			if (!"yes".equals(str(link, "active")) || find(array(link, "zoneDevList"), "zoneDevId", objectId) == null)
				continue;
			for (JsonElement e : array(link, "actionlist")) {
				JsonObject act = e.getAsJsonObject();
				String command = str(act, "command");
				JsonObject channel = channel(hub, str(act, "objectId"));
				if (channel != null && command.endsWith("-video")) {
					JsonObject c = new JsonObject();
					c.addProperty("cameraName", str(channel, "name"));
					c.addProperty("cameraUuid", str(channel, "uuid"));
					cameras.add(c);
				} else
					run(hub, act);
			}
		}
		alarm.add("relatedCameraList", cameras);
		CloudServer.hubAlarm(hub.serial, o.get("subtype").getAsInt(), str(o, "region"), str(o, "name"), cameras.size());
		String payload = alarm.toString();
		push(hub, 'C', null, (l, c) -> ((IHomeControllerListener) l).onAlarm((SHHomeController) c, payload));
		return true;
	}

	/** The hub's guard state changes by itself (a timed guard, another phone): onGuardState to the home controllers. */
	public static synchronized void setGuard(String serial, int state) {
		setGuard(resolve(serial), state);
	}

	static void setGuard(Hub hub, int state) {
		hub.s.addProperty("guard", state);
		push(hub, 'C', null, (l, c) -> ((IHomeControllerListener) l).onGuardState((SHHomeController) c, state));
	}

	/** A key of a wireless switch is pressed: onKeyPress to the zigbee composers, then the key's ctrlList runs. */
	public static synchronized boolean pressKey(String serial, String objectId) {
		Hub hub = resolve(serial);
		if (hub == null || hub.object(objectId) == null)
			return false;
		JsonObject key = new JsonObject();
		key.addProperty("id", objectId);
		String payload = key.toString();
		push(hub, 'Z', null, (l, c) -> ((IZigbeeComposerListener) l).onKeyPress((SHZigbeeComposer) c, payload));
		JsonElement ctrl = hub.keyControls().get(objectId);
		if (ctrl != null)
			for (JsonElement e : ctrl.getAsJsonArray())
				run(hub, e.getAsJsonObject());
		return true;
	}

	/** Switches a hub on or off; switching off drops its data channels (state 4) and client sessions. */
	public static synchronized void setOnline(String serial, boolean online) {
		Hub hub = resolve(serial);
		if (hub == null)
			return;
		hub.s.addProperty("online", online);
		if (online)
			return;
		for (Channel ch : channels.values())
			if (ch.state == CONNECTED && resolve(ch.token) == hub)
				setState(ch, DISCONNECT);
		for (Session s : sessions.values())
			if (hub.serial.equals(s.hub))
				s.connected = false;
	}

	/**
	 * A SIP message reached the hub (HostValidateUtil, type 129): subtype 0 register (the sender becomes a pending
	 * user), 1 delete and 2 defriend (the user leaves both lists), 3 approve (pending -> active), 4 post info (the
	 * sender's location/system/version/machine), 5 alias. 1, 2, 3 and 5 need an active sender (or none, in LAN mode).
	 * Returns 0, or 1 unknown hub, 4 not a type 129 message / unknown user, 10 sender not an active user.
	 */
	public static synchronized int onSipMessage(String toHostSerial, String fromUser, String message) {
		Hub hub = resolve(toHostSerial);
		JsonObject m = parse(message);
		if (hub == null)
			return FAILED;
		String subtype = str(m, "subtype"), name = subtype.equals("0") || subtype.equals("4") ? fromUser : str(m, "username");
		if (m == null || !"129".equals(str(m, "type")) || name == null)
			return EPARAM;
		JsonArray active = hub.list("active_users"), pending = hub.list("pending_users");
		if (Set.of("1", "2", "3", "5").contains(subtype) && fromUser != null && find(active, "username", fromUser) == null)
			return UNAUTHORIZED;
		JsonObject user = find(active, "username", name), asked = find(pending, "username", name);
		switch (subtype) {
		case "0":
			if (user != null)
				return OK;
			if (asked == null) {
				asked = new JsonObject();
				asked.addProperty("username", name);
				asked.addProperty("alias", "");
				asked.addProperty("location", "");
				pending.add(asked);
			}
			copy(m, asked, "comment", "system", "version", "machine");
			asked.addProperty("subscription_state", "pending");
			asked.addProperty("online", "true");
			asked.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
			return OK;
		case "1":
		case "2":
			return remove(active, "username", name) | remove(pending, "username", name) ? OK : EPARAM;
		case "3":
			if (asked != null) {
				pending.remove(asked);
				asked.addProperty("subscription_state", "subscribed");
				active.add(asked);
				CloudServer.approve(hub.serial, name);
			}
			return asked != null || user != null ? OK : EPARAM;
		case "4":
		case "5":
			user = user != null ? user : asked;
			if (user == null)
				return EPARAM;
			copy(m, user, "location", "system", "version", "machine", "alias");
			return OK;
		default:
			return EPARAM;
		}
	}

	// ---- shared by the shadows ----

	static synchronized long newHandle() {
		return ++nextHandle;
	}

	static synchronized int newPort() {
		return nextPort++;
	}

	/** A new client handle of a kind ('C', 'Z', 'M'). */
	static synchronized long create(char kind) {
		long h = newHandle();
		sessions.put(h, new Session(kind));
		return h;
	}

	static synchronized void destroy(long h) {
		sessions.remove(h);
	}

	static synchronized Session session(long h) {
		Session s = sessions.get(h);
		return s != null ? s : new Session('-');
	}

	static synchronized int setTimeout(long h, long timeout) {
		session(h).timeout = timeout;
		return sessions.containsKey(h) ? OK : FAILED;
	}

	static synchronized int stop(long h) {
		Session s = session(h);
		s.connected = s.configMode = s.allowJoin = false;
		return OK;
	}

	/** 1 while the session is started on a switched-on hub, else 0. */
	static int connectState(long h) {
		return with(h, (s, hub) -> 1) == 1 ? 1 : 0;
	}

	/** Runs op on the hub a started client session is connected to; 3 (disconnected) without one. */
	static synchronized int with(long h, ToIntBiFunction<Session, Hub> op) {
		Session s = sessions.get(h);
		Hub hub = s == null || !s.connected ? null : hubs().get(s.hub);
		if (hub == null || !hub.online())
			return DISCONNECTED;
		return op.applyAsInt(s, hub);
	}

	/** A getter: the JSON goes to out[0]; 0, or 4 when g answers null (unknown id). */
	static int get(long h, String[] out, BiFunction<Session, Hub, String> g) {
		return with(h, (s, hub) -> {
			String r = g.apply(s, hub);
			if (out != null && out.length > 0)
				out[0] = r;
			return r == null ? EPARAM : OK;
		});
	}

	/** Connects a client session to the hub behind a port forward (127.0.0.1) or at a LAN address. */
	static synchronized int start(long h, String ip, int port, Object ctx) {
		Session s = sessions.get(h);
		if (s == null)
			return FAILED;
		String serial = "127.0.0.1".equals(ip) || "localhost".equals(ip) ? forwards.get(port) : null;
		Hub hub = serial != null ? hubs().get(serial) : null;
		for (Hub lan : hubs().values())
			if (serial == null && lan.onLan() && lan.str("ip").equals(ip))
				hub = lan;
		s.ctx = ctx;
		s.connected = hub != null && hub.online();
		s.hub = s.connected ? hub.serial : null;
		return s.connected ? OK : FAILED;
	}

	/** The hub a data-channel token names: serial, identify, or for LAN hubs "sip:IP:5050" / IP. */
	static synchronized Hub resolve(String key) {
		if (key == null)
			return null;
		for (Hub hub : hubs().values()) {
			String ip = hub.str("ip");
			if (key.equals(hub.serial) || key.equals(hub.str("identify"))
					|| hub.onLan() && (key.equals(ip) || key.equals("sip:" + ip + ":5050")))
				return hub;
		}
		return null;
	}

	static synchronized Map<String, Hub> hubs() {
		if (hubs.isEmpty())
			reset();
		return hubs;
	}

	/** Sets a channel's state and, when it changed, tells its listener (which broadcasts DCNotification). */
	static void setState(Channel ch, int state) {
		IDataChannelListener l = ch.state != state ? ch.listener : null;
		ch.state = state;
		SHDataChannel c = ch.ctx;
		if (l != null)
			post(() -> l.onConnectState(c, state));
	}

	/** Calls every connected session of a kind on the hub (or only one), with its listener and wrapper object. */
	static void push(Hub hub, char kind, Session only, BiConsumer<Object, Object> call) {
		for (Session s : only != null ? List.of(only) : new ArrayList<>(sessions.values())) {
			Object l = s.listener, c = s.ctx;
			if (s.kind == kind && s.connected && hub.serial.equals(s.hub) && l != null)
				post(() -> call.accept(l, c));
		}
	}

	static synchronized void post(Runnable r) {
		later(0, r);
	}

	static synchronized void later(long ms, Runnable r) {
		executor().schedule(() -> {
			try {
				r.run();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}, ms, TimeUnit.MILLISECONDS);
	}

	private static synchronized ScheduledExecutorService executor() {
		if (exec == null)
			exec = Executors.newSingleThreadScheduledExecutor(r -> {
				Thread t = new Thread(r, "hub-standin");
				t.setDaemon(true);
				return t;
			});
		return exec;
	}

	// ---- devices ----

	/** A device in the home view (int fields as text) or the zigbee view (int fields as numbers). */
	static JsonObject view(JsonObject o, boolean zigbee) {
		JsonObject v = o.deepCopy();
		for (String k : INTS)
			if (v.has(k) && !v.get(k).isJsonNull()) {
				String t = v.get(k).getAsString();
				v.add(k, zigbee ? new JsonPrimitive(t.matches("-?\\d+") ? Integer.parseInt(t) : 0) : new JsonPrimitive(t));
			}
		return v;
	}

	static String objects(Hub hub, boolean zigbee) {
		JsonArray a = new JsonArray();
		for (JsonElement e : hub.list("objects"))
			if (zigbee || !CONTROLLERS.contains(str(e.getAsJsonObject(), "type")))
				a.add(view(e.getAsJsonObject(), zigbee));
		JsonObject r = new JsonObject();
		r.add("objects", a);
		return r.toString();
	}

	/** Tells the home controllers about a device's state (onObjectValueChange), or only one session. */
	static void changed(Hub hub, JsonObject o, Session only) {
		JsonObject v = new JsonObject();
		for (String k : new String[] { "id", "value", "enabled", "LQI", "battery", "online" })
			v.addProperty(k, str(o, k));
		String payload = v.toString();
		push(hub, 'C', only, (l, c) -> ((IHomeControllerListener) l).onObjectValueChange((SHHomeController) c, payload));
	}

	static boolean isOn(JsonObject o) {
		String v = str(o, "value");
		return "on".equals(v) || v.matches("\\d+") && Integer.parseInt(v) > 0;
	}

	/** Sets a device value: level devices (cluster 8) keep 0..255, zones keep numbers, the rest "on"/"off". */
	static void setValue(Hub hub, JsonObject o, String v) {
		String cluster = str(o, "cluster");
		if ("8".equals(cluster))
			v = "on".equals(v) ? "255" : "off".equals(v) ? "0" : v;
		else if (!"1280".equals(cluster) && v.matches("\\d+"))
			v = Integer.parseInt(v) > 0 ? "on" : "off";
		o.addProperty("value", v);
		changed(hub, o, null);
	}

	/** Runs one action {objectId, command, commandValue} of a scene, key, timer or alarm association. */
	static void run(Hub hub, JsonObject action) {
		JsonObject o = hub.object(str(action, "objectId"));
		String v = str(action, "commandValue");
		if (o == null)
			return;
		switch (str(action, "command")) {
		case "toggle-value":
			setValue(hub, o, isOn(o) ? "off" : "on");
			break;
		case "set-value":
			if ("1280".equals(str(o, "cluster")) && (v.equals("true") || v.equals("false"))) {
				o.addProperty("enabled", v);
				changed(hub, o, null);
			} else
				setValue(hub, o, v);
			break;
		case "delay-off":
			later(1000L * (v.matches("\\d+") ? Integer.parseInt(v) : 0), () -> {
				synchronized (Hubs.class) {
					if (hubs.get(hub.serial) == hub && hub.object(str(o, "id")) == o)
						setValue(hub, o, "off");
				}
			});
			break;
		default:
			break;
		}
	}

	/** Runs one command on a device of the session's hub; 4 for an unknown device. */
	static int act(long h, String id, String command, String value) {
		return with(h, (s, hub) -> {
			if (hub.object(id) == null)
				return EPARAM;
			JsonObject a = new JsonObject();
			a.addProperty("objectId", id);
			a.addProperty("command", command);
			a.addProperty("commandValue", value);
			run(hub, a);
			return OK;
		});
	}

	/** The camera channel with this uuid, null if none. */
	static JsonObject channel(Hub hub, String uuid) {
		for (JsonElement cam : hub.list("cameralist")) {
			JsonObject c = find(array(cam.getAsJsonObject(), "channels"), "uuid", uuid);
			if (c != null)
				return c;
		}
		return null;
	}

	// ---- JSON helpers ----

	static String str(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	/** o[key] as an array; an empty one if missing */
	static JsonArray array(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
	}

	static JsonObject parse(String json) {
		try {
			JsonElement e = JsonParser.parseString(json);
			return e.isJsonObject() ? e.getAsJsonObject() : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	static JsonObject find(JsonArray a, String key, String value) {
		for (JsonElement e : a)
			if (e.isJsonObject() && value != null && value.equals(str(e.getAsJsonObject(), key)))
				return e.getAsJsonObject();
		return null;
	}

	static boolean remove(JsonArray a, String key, String value) {
		JsonObject o = find(a, key, value);
		return o != null && a.remove(o);
	}

	/** Replaces the item with the same key value, or adds it at the end. */
	static void put(JsonArray a, String key, JsonObject o) {
		for (int i = 0; i < a.size(); i++)
			if (str(o, key).equals(str(a.get(i).getAsJsonObject(), key))) {
				a.set(i, o);
				return;
			}
		a.add(o);
	}

	static String wrap(String key, JsonArray a) {
		JsonObject r = new JsonObject();
		r.add(key, a.deepCopy());
		return r.toString();
	}

	static void copy(JsonObject from, JsonObject to, String... keys) {
		for (String k : keys)
			if (from.has(k) && !from.get(k).isJsonNull())
				to.add(k, from.get(k).deepCopy());
	}
}
