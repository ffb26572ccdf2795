// Stand-in for the cloud web service the app talks to (net/WebServiceApiImpl):
// POST http://u.service.example:8080/homehand_spring_6/ziga8/usss.do with {"method":M,"params":{...}},
// answering {"result":code,"info":text|object|array}. Accounts, sessions (JSESSIONID cookie), captchas,
// host bindings, alarm messages and firmware versions are kept in memory, seeded from stubs/host/seed.json.
// It also serves the firmware files and alarm pictures its answers point to (GET under /homehand_spring_6/).
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class CloudServer {

	static final String DOMAIN = "@service.example";
	static final String BASE = "/homehand_spring_6";
	static final String URL_BASE = "http://u.service.example:8080" + BASE;
	/** result of every method that needs a session when there is none (the app re-logs in on it) */
	static final int NO_SESSION = -1;
	static final Set<String> LOGGED_IN = new HashSet<>(Arrays.asList("Logout", "ModifyUserInfo", "GetDeviceInfo",
			"RegisterDevice", "UnregisterDevice", "ModifyDeviceInfo", "GetAlarmListNums", "GetAlarmsBackward",
			"GetAlarmsForward", "GetAlarmList3", "GetAlarmInfo2", "UploadTerminalInfo"));

	// the fields the seed sets are named as its keys (read with Gson)
	static final class Account {
		String username, password, nickname = "", telephone = "", email = "";
		/** bound host serial -> the label this account gave it */
		final Map<String, String> labels = new LinkedHashMap<>();
		JsonObject terminal;
	}

	static final class Host {
		String id, serial, identify, name, model, version, password;
		boolean online = true;
		/** accounts that asked to bind the host and wait for an owner to approve (type 129 subtype 3) */
		final Set<String> pending = new LinkedHashSet<>();
	}

	static final class Alarm {
		long id;
		String host, location, message, time;
		int type;
		JsonArray resources = new JsonArray();
	}

	static final class Firmware {
		String model, version, release_time, author, notes;
		int size;
	}

	static final class Session {
		String user, captcha, resetToken;
		/** false for the session ResttingPWD opens: it may only change the password */
		boolean full;
	}

	private static final Map<String, Account> accounts = new LinkedHashMap<>();
	private static final Map<String, Host> hosts = new LinkedHashMap<>();
	private static final List<Alarm> alarms = new ArrayList<>();
	private static final List<Firmware> firmware = new ArrayList<>();
	private static final Map<String, Session> sessions = new HashMap<>();
	private static final SecureRandom random = new SecureRandom();
	private static final Pattern COOKIE = Pattern.compile("JSESSIONID=([0-9a-f]+)");
	private static HttpServer server;
	private static JsonObject seed;
	private static long lastAlarmId;
	private static String lastCaptcha;
	/** the method answered with failStatus and the page failPage instead of its answer; null: none */
	private static volatile String failMethod;
	private static volatile int failStatus;
	private static volatile String failPage;

	private CloudServer() {
	}

	/** Binds 127.0.0.1:8080 once and loads the seed; later calls do nothing. */
	public static synchronized void start() {
		if (server != null)
			return;
		reset();
		final HttpServer s;
		try {
			s = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
		} catch (IOException e) {
			throw new IllegalStateException("cloud stand-in cannot bind 127.0.0.1:8080", e);
		}
		s.createContext(BASE + "/ziga8/usss.do", CloudServer::serve);
		s.createContext(BASE + "/", CloudServer::serveFile);
		s.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "cloud-standin");
			t.setDaemon(true);
			return t;
		}));
		// the dispatcher thread inherits daemon status from the thread that starts the server
		Thread starter = new Thread(s::start);
		starter.setDaemon(true);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		server = s;
	}

	/** Forgets every account, session, binding and alarm, and loads the seed again. */
	public static synchronized void reset() {
		if (seed == null)
			seed = JsonParser.parseString(readSeed()).getAsJsonObject();
		accounts.clear();
		hosts.clear();
		alarms.clear();
		firmware.clear();
		sessions.clear();
		lastAlarmId = 0;
		lastCaptcha = null;
		failMethod = null;
		Gson gson = new Gson();
		for (JsonElement e : seed.getAsJsonArray("hosts")) {
			Host h = gson.fromJson(e, Host.class);
			hosts.put(h.serial, h);
		}
		for (JsonElement e : seed.getAsJsonArray("accounts")) {
			Account a = gson.fromJson(e, Account.class);
			for (JsonElement serial : e.getAsJsonObject().getAsJsonArray("hosts"))
				a.labels.put(serial.getAsString(), hosts.get(serial.getAsString()).name);
			accounts.put(a.username, a);
		}
		for (JsonElement e : seed.getAsJsonArray("firmware"))
			firmware.add(gson.fromJson(e, Firmware.class));
		for (JsonElement e : seed.getAsJsonArray("alarms"))
			addAlarm(gson.fromJson(e, Alarm.class));
	}

	/**
	 * An alarm the host raises now (UTC time). A resource URL ending in .h264 is a clip, any other a
	 * picture. Returns the new alarm id, or null if no such host (serial or identify).
	 */
	public static synchronized String addAlarm(String host, int type, String location, String message,
			String... resourceUrls) {
		Host h = findHost(host);
		if (h == null)
			return null;
		JsonArray res = new JsonArray();
		for (String url : resourceUrls) {
			JsonObject r = new JsonObject();
			r.addProperty("type", url.endsWith(".h264") ? "h264" : "img");
			r.addProperty("url", url);
			res.add(r);
		}
		Alarm al = new Alarm();
		al.host = h.serial;
		al.type = type;
		al.location = location;
		al.message = message;
		al.time = utc().format(new Date());
		al.resources = res;
		return String.valueOf(addAlarm(al).id);
	}

	/** An alarm a hub raised (Hubs.raiseAlarm), recorded now with one picture per linked camera (res/ALARMID-N.jpg). */
	public static synchronized String hubAlarm(String host, int type, String location, String message, int pictures) {
		String id = addAlarm(host, type, location, message);
		for (int n = 0; id != null && n < pictures; n++) {
			JsonObject r = new JsonObject();
			r.addProperty("type", "img");
			r.addProperty("url", URL_BASE + "/res/" + id + "-" + n + ".jpg");
			findAlarm(id).resources.add(r);
		}
		return id;
	}

	/** Marks a host (serial or identify) on line or off line, as CheckDeviceID reports it. */
	public static synchronized void setOnline(String host, boolean online) {
		Host h = findHost(host);
		if (h != null)
			h.online = online;
	}

	/**
	 * An owner approved a pending binding (the host got type 129 subtype 3 for the user): binds the
	 * host to the account. The user may be given with any domain or none. Returns false if nothing
	 * was pending.
	 */
	public static synchronized boolean approve(String host, String user) {
		Host h = findHost(host);
		Account a = accounts.get(account(user));
		if (h == null || a == null || !h.pending.remove(a.username))
			return false;
		a.labels.put(h.serial, h.name);
		return true;
	}

	/**
	 * Answers every later call of a method with this HTTP status and HTML page instead of its answer, as the
	 * service's web server does when the method fails (500 with its error page, or 200 with a notice page);
	 * a null method answers normally again.
	 */
	public static synchronized void failWith(String method, int status, String page) {
		failStatus = status;
		failPage = page;
		failMethod = method;
	}

	/** The code of the captcha image handed out last. */
	public static synchronized String lastCaptcha() {
		return lastCaptcha;
	}

	/** Serials of the hosts bound to an account (user with any domain or none); empty if no such account. */
	public static synchronized List<String> hostsOf(String user) {
		Account a = accounts.get(account(user));
		return a == null ? new ArrayList<String>() : new ArrayList<>(a.labels.keySet());
	}

	/** The terminal an account's app uploaded last (UploadTerminalInfo params), null if none. */
	public static synchronized JsonObject terminal(String user) {
		Account a = accounts.get(account(user));
		return a == null || a.terminal == null ? null : a.terminal.deepCopy();
	}

	/** A copy of a host (serial or identify) with the seed keys plus "pending" (user names); null if none. */
	public static synchronized JsonObject host(String host) {
		Host h = findHost(host);
		return h == null ? null : new Gson().toJsonTree(h).getAsJsonObject();
	}

	// ---------------------------------------------------------------- transport

	private static void serve(HttpExchange ex) throws IOException {
		try {
			if (!"POST".equals(ex.getRequestMethod())) {
				reply(ex, 405, "text/plain", new byte[0]);
				return;
			}
			JsonObject req;
			try {
				req = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
						.getAsJsonObject();
			} catch (RuntimeException e) {
				reply(ex, 400, "text/plain", "bad json".getBytes(StandardCharsets.UTF_8));
				return;
			}
			JsonObject p = req.has("params") && req.get("params").isJsonObject() ? req.getAsJsonObject("params")
					: new JsonObject();
			if (str(req, "method").equals(failMethod)) {
				reply(ex, failStatus, "text/html;charset=utf-8", failPage.getBytes(StandardCharsets.UTF_8));
				return;
			}
			String cookie = ex.getRequestHeaders().getFirst("Cookie");
			Matcher m = COOKIE.matcher(cookie == null ? "" : cookie);
			Call c = new Call(m.find() ? m.group(1) : null);
			JsonObject answer;
			synchronized (CloudServer.class) {
				c.session = c.sid == null ? null : sessions.get(c.sid);
				answer = dispatch(str(req, "method"), p, c);
			}
			if (c.newSid != null)
				ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + c.newSid + "; Path=" + BASE);
			reply(ex, 200, "application/json;charset=utf-8", ascii(answer.toString()).getBytes(StandardCharsets.US_ASCII));
		} finally {
			ex.close();
		}
	}

	/** GET of a firmware file (firmware/MODEL-VERSION.bin) or an alarm picture (res/ALARMID-N.jpg). */
	private static void serveFile(HttpExchange ex) throws IOException {
		try {
			String name = ex.getRequestURI().getPath().substring(BASE.length() + 1);
			byte[] body = null;
			String type = "application/octet-stream";
			synchronized (CloudServer.class) {
				for (Firmware f : firmware)
					if (name.equals("firmware/" + f.model + "-" + f.version + ".bin"))
						body = firmwareBytes(f);
				Matcher m = Pattern.compile("res/(\\d+)-(\\d+)\\.\\w+").matcher(name);
				if (body == null && m.matches()) {
					Alarm a = findAlarm(m.group(1));
					int n = Integer.parseInt(m.group(2));
					if (a != null && n < a.resources.size()
							&& "img".equals(str(a.resources.get(n).getAsJsonObject(), "type"))) {
						body = png(m.group(1));
						type = "image/png";
					}
				}
			}
			if (body == null)
				reply(ex, 404, "text/plain", new byte[0]);
			else
				reply(ex, 200, type, body);
		} finally {
			ex.close();
		}
	}

	private static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		}
	}

	/** Escapes non-ASCII as \\uXXXX (only strings hold it), so the app's default-charset decoding reads it right. */
	private static String ascii(String json) {
		StringBuilder sb = new StringBuilder(json.length());
		for (char ch : json.toCharArray())
			sb.append(ch < 0x80 ? String.valueOf(ch) : String.format("\\u%04x", (int) ch));
		return sb.toString();
	}

	private static final class Call {
		final String sid;
		Session session;
		String newSid;

		Call(String sid) {
			this.sid = sid;
		}

		/** The account of a logged-in session, or null. */
		Account user() {
			return session != null && session.full ? accounts.get(session.user) : null;
		}

		Session open(String user, boolean full) {
			if (sid != null)
				sessions.remove(sid);
			newSid = hex(16);
			session = new Session();
			session.user = user;
			session.full = full;
			sessions.put(newSid, session);
			return session;
		}
	}

	// ---------------------------------------------------------------- methods

	private static JsonObject dispatch(String method, JsonObject p, Call c) {
		Account a = c.user();
		if (a == null && LOGGED_IN.contains(method))
			return r(NO_SESSION, "not logged in");
		switch (method) {
		case "CheckUserName": {
			String name = str(p, "username");
			if (!validName(name))
				return r(-2, "bad user name");
			return accounts.containsKey(name) ? r(-1, "user exists") : r(0, "ok");
		}
		case "Login": {
			a = accounts.get(str(p, "username"));
			if (a == null)
				return r(-1, "no such user");
			if (!a.password.equals(str(p, "password")))
				return r(-2, "wrong password");
			c.open(a.username, true);
			return r(0, a.username);
		}
		case "Logout":
			sessions.remove(c.sid);
			return r(0, "ok");
		case "ApplyCaptcha": {
			Session s = c.session != null ? c.session : c.open(null, false);
			s.captcha = lastCaptcha = String.format("%04d", random.nextInt(10000));
			return r(0, Base64.getEncoder().encodeToString(png(s.captcha)));
		}
		case "Register": {
			if (c.session == null || c.session.captcha == null || !c.session.captcha.equals(str(p, "captcha")))
				return r(-1, "wrong captcha");
			String name = str(p, "username");
			if (!validName(name) || str(p, "password").isEmpty() || accounts.containsKey(name))
				return r(-3, "cannot register " + name);
			c.session.captcha = null;
			a = new Account();
			a.username = name;
			a.password = str(p, "password");
			a.nickname = str(p, "nickname");
			a.telephone = str(p, "mtelephone");
			a.email = str(p, "mail");
			accounts.put(name, a);
			Host h = findHost(str(p, "deviceid"));
			return h != null && bind(a, h) < 0 ? r(-2, "waiting for the owner of " + h.serial) : r(0, "ok");
		}
		case "ResttingPWD": {
			a = accounts.get(str(p, "username"));
			Host h = findHost(str(p, "deviceid"));
			if (a == null || h == null || !a.labels.containsKey(h.serial))
				return r(-1, "verification failed");
			Session s = c.open(a.username, false);
			s.resetToken = hex(16);
			return r(0, s.resetToken);
		}
		case "ChangePassword": {
			if (c.session == null || c.session.user == null)
				return r(NO_SESSION, "not logged in");
			a = accounts.get(c.session.user);
			if (a == null)
				return r(-2, "no such user");
			String old = str(p, "oldpassword");
			String neu = str(p, "newpassword");
			if (!old.equals(a.password) && !old.equals(c.session.resetToken))
				return r(-3, "wrong old password");
			if (neu.isEmpty())
				return r(-2, "empty password");
			a.password = neu;
			c.session.resetToken = null;
			return r(0, "ok");
		}
		case "ModifyUserInfo": {
			a.nickname = str(p, "nickname");
			a.telephone = str(p, "telephone");
			a.email = str(p, "email");
			return r(0, "ok");
		}
		case "CheckDeviceID": {
			Host h = findHost(str(p, "deviceid"));
			if (h == null)
				return r(-2, "no such host");
			return h.online ? r(0, "online") : r(-1, "offline");
		}
		case "GetDeviceInfo": {
			JsonArray list = new JsonArray();
			for (Map.Entry<String, String> e : a.labels.entrySet()) {
				Host h = hosts.get(e.getKey());
				JsonObject o = new JsonObject();
				o.addProperty("deviceid", h.id);
				o.addProperty("deviceno", h.serial);
				o.addProperty("identify", h.identify);
				o.addProperty("lable", e.getValue());
				list.add(o);
			}
			return r(0, list);
		}
		case "RegisterDevice": {
			Host h = findHost(str(p, "deviceno"));
			if (h == null)
				return r(-3, "no such host");
			// the host's owner admits the account on the hub (HostValidateUtil, type 129)
			a.labels.putIfAbsent(h.serial, h.name);
			return r(0, "ok");
		}
		case "UnregisterDevice": {
			Host h = findHost(str(p, "deviceid"));
			if (h == null || (a.labels.remove(h.serial) == null && !h.pending.remove(a.username)))
				return r(-3, "host not bound");
			return r(0, "ok");
		}
		case "ModifyDeviceInfo": {
			Host h = findHost(str(p, "deviceid"));
			if (h == null || !a.labels.containsKey(h.serial))
				return r(-2, "host not bound");
			a.labels.put(h.serial, str(p, "lable"));
			return r(0, "ok");
		}
		case "GetAlarmListNums": {
			return r(0, String.valueOf(alarmsOf(a, p, "startTime").size()));
		}
		case "GetAlarmsBackward":
		case "GetAlarmsForward": {
			boolean back = method.equals("GetAlarmsBackward");
			long from = number(str(p, "alarmid"), back ? Long.MAX_VALUE : 0);
			int count = (int) number(str(p, "count"), -1);
			List<Alarm> list = new ArrayList<>();
			for (Alarm al : alarmsOf(a, p, "beginTime"))
				if (back ? al.id < from : al.id > from)
					list.add(al);
			// backward pages from the cursor towards older ones, forward from the cursor towards newer ones
			if (back)
				Collections.reverse(list);
			List<Alarm> page = count > 0 && count < list.size() ? list.subList(0, count) : list;
			JsonArray out = alarmArray(page, !back);
			// backward answers how many older alarms are left
			return r(back ? list.size() - page.size() : 0, out);
		}
		case "GetAlarmList3": {
			List<Alarm> list = new ArrayList<>();
			if (p.has("limit") && p.get("limit").isJsonArray())
				for (JsonElement e : p.getAsJsonArray("limit")) {
					JsonObject o = e.getAsJsonObject();
					Host h = findHost(str(o, "deviceid"));
					String since = time(str(o, "startTime"));
					if (h != null && a.labels.containsKey(h.serial))
						for (Alarm al : alarmsOf(a, p, null))
							if (al.host.equals(h.serial) && (since.isEmpty() || al.time.compareTo(since) > 0) && !list.contains(al))
								list.add(al);
				}
			Collections.sort(list, (x, y) -> Long.compare(x.id, y.id));
			return r(0, alarmArray(list, true));
		}
		case "GetAlarmInfo2": {
			Alarm al = findAlarm(str(p, "alarmid"));
			Host h = findHost(str(p, "deviceid"));
			if (al == null || !a.labels.containsKey(al.host) || (h != null && !h.serial.equals(al.host)))
				return r(-2, "no such alarm");
			return r(0, al.resources.deepCopy());
		}
		case "UploadTerminalInfo": {
			if (str(p, "type").isEmpty() || str(p, "appid").isEmpty())
				return r(-3, "type and appid needed");
			a.terminal = p.deepCopy();
			return r(0, "ok");
		}
		case "GetFirmwareAvailableVersion": {
			Firmware newest = null;
			for (Firmware f : firmware)
				if (f.model.equals(str(p, "host_mode")) && (newest == null || compareVersions(f.version, newest.version) > 0))
					newest = f;
			if (newest == null)
				return r(-2, "no firmware for " + str(p, "host_mode"));
			JsonObject o = new JsonObject();
			o.addProperty("model", newest.model);
			o.addProperty("version", newest.version);
			return r(0, o);
		}
		case "GetFirmwareVersionInfo": {
			for (Firmware f : firmware)
				if (f.version.equals(str(p, "version"))) {
					JsonObject o = new JsonObject();
					o.addProperty("version", f.version);
					o.addProperty("size", String.valueOf(f.size));
					o.addProperty("md5", md5(firmwareBytes(f)));
					o.addProperty("url", URL_BASE + "/firmware/" + f.model + "-" + f.version + ".bin");
					o.addProperty("release_time", f.release_time);
					o.addProperty("author", f.author);
					o.addProperty("notes", f.notes);
					return r(0, o);
				}
			return r(-2, "no firmware version " + str(p, "version"));
		}
		default:
			return r(-1024, "unknown method " + method);
		}
	}

	/** Binds the host if it is free or already this account's (0); otherwise the account waits for approval (-1). */
	private static int bind(Account a, Host h) {
		if (a.labels.containsKey(h.serial))
			return 0;
		for (Account other : accounts.values())
			if (other.labels.containsKey(h.serial)) {
				h.pending.add(a.username);
				return -1;
			}
		a.labels.put(h.serial, h.name);
		return 0;
	}

	/**
	 * Alarms of the account's hosts, oldest first, filtered by deviceid, type, location, and the time
	 * range beginKey..endTime (both optional, inclusive; no range if beginKey is null).
	 */
	private static List<Alarm> alarmsOf(Account a, JsonObject p, String beginKey) {
		Host only = str(p, "deviceid").isEmpty() ? null : findHost(str(p, "deviceid"));
		String type = str(p, "type"), location = str(p, "location");
		String begin = beginKey == null ? "" : time(str(p, beginKey)), end = time(str(p, "endTime"));
		List<Alarm> list = new ArrayList<>();
		for (Alarm al : alarms) {
			if (!a.labels.containsKey(al.host) || (!str(p, "deviceid").isEmpty() && (only == null || !only.serial.equals(al.host))))
				continue;
			if (!type.isEmpty() && !type.equals(String.valueOf(al.type)))
				continue;
			if (!location.isEmpty() && !location.equals(al.location))
				continue;
			if ((!begin.isEmpty() && al.time.compareTo(begin) < 0) || (!end.isEmpty() && al.time.compareTo(end) > 0))
				continue;
			list.add(al);
		}
		return list;
	}

	/** The alarms as the parsers read them, newest first if reversed (both key spellings the app uses). */
	private static JsonArray alarmArray(List<Alarm> list, boolean reversed) {
		JsonArray out = new JsonArray();
		for (int i = 0; i < list.size(); i++) {
			Alarm al = list.get(reversed ? list.size() - 1 - i : i);
			JsonObject o = new JsonObject();
			o.addProperty("alarmid", String.valueOf(al.id));
			o.addProperty("type", String.valueOf(al.type));
			o.addProperty("location", al.location);
			o.addProperty("message", al.message);
			o.addProperty("createtime", al.time);
			o.addProperty("timestamp", al.time);
			o.addProperty("deviceno", al.host);
			o.addProperty("deviceid", al.host);
			out.add(o);
		}
		return out;
	}

	// ---------------------------------------------------------------- helpers

	private static Alarm addAlarm(Alarm al) {
		al.id = ++lastAlarmId;
		al.time = time(al.time);
		alarms.add(al);
		return al;
	}

	private static Alarm findAlarm(String id) {
		for (Alarm al : alarms)
			if (String.valueOf(al.id).equals(id))
				return al;
		return null;
	}

	/** A host by serial, identify or id. */
	private static Host findHost(String key) {
		if (key == null || key.isEmpty())
			return null;
		for (Host h : hosts.values())
			if (key.equals(h.serial) || key.equals(h.identify) || key.equals(h.id))
				return h;
		return null;
	}

	/** The account key of a user name given with any domain or none. */
	private static String account(String user) {
		int at = user.indexOf('@');
		return (at < 0 ? user : user.substring(0, at)) + DOMAIN;
	}

	private static boolean validName(String name) {
		return name.endsWith(DOMAIN) && name.length() > DOMAIN.length() && name.indexOf('@') == name.length() - DOMAIN.length();
	}

	private static JsonObject r(int code, Object info) {
		JsonObject o = new JsonObject();
		o.addProperty("result", code);
		if (info instanceof JsonElement)
			o.add("info", (JsonElement) info);
		else
			o.addProperty("info", String.valueOf(info));
		return o;
	}

	private static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	private static long number(String s, long dflt) {
		try {
			return Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	/** UTC yyyy-MM-dd HH:mm:ss, the form every alarm time has */
	private static SimpleDateFormat utc() {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f;
	}

	/** A time as yyyy-MM-dd HH:mm:ss (zero padded, so strings compare in time order); "" stays "". */
	private static String time(String s) {
		try {
			return s.trim().isEmpty() ? "" : utc().format(utc().parse(s.trim()));
		} catch (ParseException e) {
			return s.trim();
		}
	}

	private static int compareVersions(String x, String y) {
		String[] a = x.split("\\."), b = y.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			long d = number(i < a.length ? a[i] : "0", 0) - number(i < b.length ? b[i] : "0", 0);
			if (d != 0)
				return d < 0 ? -1 : 1;
		}
		return 0;
	}

	/** The firmware file: its model and version line repeated to its size. */
	private static byte[] firmwareBytes(Firmware f) {
		byte[] line = ("firmware " + f.model + " " + f.version + "\n").getBytes(StandardCharsets.US_ASCII);
		byte[] out = new byte[f.size];
		for (int i = 0; i < out.length; i++)
			out[i] = line[i % line.length];
		return out;
	}

	private static String md5(byte[] data) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(data))
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String hex(int bytes) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bytes; i++)
			sb.append(String.format("%02x", random.nextInt(256)));
		return sb.toString();
	}

	/** 3x5 dot patterns of the digits 0-9, rows top to bottom. */
	private static final String[] DIGITS = { "111101101101111", "010110010010111", "111001111100111",
			"111001111001111", "101101111001001", "111100111001111", "111100111101111", "111001010010010",
			"111101111101111", "111101111001111" };

	/** A PNG showing the digits (dark on light, each a little shifted, with a few stray dots). */
	private static byte[] png(String digits) {
		int scale = 5, cell = 3 * scale + 6;
		BufferedImage img = new BufferedImage(cell * digits.length() + 10, 5 * scale + 16, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < img.getHeight(); y++)
			for (int x = 0; x < img.getWidth(); x++)
				img.setRGB(x, y, random.nextInt(40) == 0 ? 0x9090a0 : 0xf0f0e8);
		for (int i = 0; i < digits.length(); i++) {
			String dots = DIGITS[digits.charAt(i) - '0'];
			int left = 5 + i * cell + random.nextInt(4), top = 4 + random.nextInt(6);
			for (int d = 0; d < 15; d++)
				if (dots.charAt(d) == '1')
					for (int y = 0; y < scale; y++)
						for (int x = 0; x < scale; x++)
							img.setRGB(left + d % 3 * scale + x, top + d / 3 * scale + y, 0x203060);
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** stubs/host/seed.json from the working directory (the project), else seed.json on the class path. */
	private static String readSeed() {
		try {
			Path file = Paths.get("stubs", "host", "seed.json");
			if (Files.exists(file))
				return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
			try (InputStream in = CloudServer.class.getResourceAsStream("/seed.json")) {
				if (in == null)
					throw new IllegalStateException("no stubs/host/seed.json in " + Paths.get("").toAbsolutePath());
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
