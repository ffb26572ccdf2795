// Stand-in for the native zigbee composer behind com.torvato.smarthomesdk.SHZigbeeComposerNative (libfoundation):
// a Robolectric shadow giving the zigbee view of the hub's devices (standin.Hubs): config mode and pairing
// (a device waiting in the seed joins with onObjectJoin), device info edits, key bindings and removal.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.torvato.foundation.SHContext;
import com.torvato.smarthomesdk.IZigbeeComposerListener;
import com.torvato.smarthomesdk.SHZigbeeComposer;
import com.torvato.smarthomesdk.SHZigbeeComposerNative;

import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import standin.Hubs.Session;

@Implements(value = SHZigbeeComposerNative.class, isInAndroidSdk = false)
public class ShadowSHZigbeeComposerNative {

	@Implementation
	public static long createZigbeeComposer() {
		return Hubs.create('Z');
	}

	@Implementation
	public static void destroyZigbeeComposer(long zigbeeComposer) {
		Hubs.destroy(zigbeeComposer);
	}

	@Implementation
	public static void setListener(long zigbeeComposer, IZigbeeComposerListener listener) {
		Hubs.session(zigbeeComposer).listener = listener;
	}

	@Implementation
	public static void removeListener(long zigbeeComposer) {
		setListener(zigbeeComposer, null);
	}

	@Implementation
	public static int setTimeout(long zigbeeComposer, long second) {
		return Hubs.setTimeout(zigbeeComposer, second);
	}

	@Implementation
	public static int start(long zigbeeComposer, String ipaddress, int port, SHContext context) {
		return Hubs.start(zigbeeComposer, ipaddress, port, context);
	}

	@Implementation
	public static int stop(long zigbeeComposer) {
		return Hubs.stop(zigbeeComposer);
	}

	@Implementation
	public static int getConnectState(long zigbeeComposer) {
		return Hubs.connectState(zigbeeComposer);
	}

	// ---- config mode and pairing ----

	@Implementation
	public static int beginConfigMode(long zigbeeComposer, boolean allowJoin) {
		return Hubs.with(zigbeeComposer, (s, hub) -> {
			s.configMode = true;
			s.allowJoin = allowJoin;
			return Hubs.OK;
		});
	}

	@Implementation
	public static int endConfigMode(long zigbeeComposer) {
		return Hubs.with(zigbeeComposer, (s, hub) -> {
			s.configMode = s.allowJoin = false;
			return Hubs.OK;
		});
	}

	/** In config mode with joining allowed, the devices waiting to be paired join: onObjectJoin with their JSON. */
	@Implementation
	public static int searchEquipment(long zigbeeComposer) {
		return Hubs.with(zigbeeComposer, (s, hub) -> {
			if (!s.configMode || !s.allowJoin)
				return Hubs.FAILED;
			JsonArray waiting = hub.list("joining");
			while (waiting.size() > 0) {
				JsonObject o = waiting.remove(0).getAsJsonObject();
				hub.list("objects").add(o);
				String payload = Hubs.view(o, true).toString();
				Hubs.push(hub, 'Z', null, (l, c) -> ((IZigbeeComposerListener) l).onObjectJoin((SHZigbeeComposer) c, payload));
			}
			return Hubs.OK;
		});
	}

	@Implementation
	public static int asearchEquipment(long zigbeeComposer) {
		return searchEquipment(zigbeeComposer);
	}

	// ---- devices ----

	@Implementation
	public static int turnOn(long zigbeeComposer, String id, boolean status) {
		return Hubs.act(zigbeeComposer, id, "set-value", status ? "on" : "off");
	}

	@Implementation
	public static int setWarning(long zigbeeComposer, String id, boolean status) {
		return Hubs.act(zigbeeComposer, id, "set-value", status ? "on" : "off");
	}

	@Implementation
	public static int getObjectsList(long zigbeeComposer, String[] info) {
		return Hubs.get(zigbeeComposer, info, (s, hub) -> Hubs.objects(hub, true));
	}

	@Implementation
	public static int getObjectInfo(long zigbeeComposer, String id, String[] info) {
		return Hubs.get(zigbeeComposer, info, (s, hub) -> {
			JsonObject o = hub.object(id);
			return o == null ? null : Hubs.view(o, true).toString();
		});
	}

	/** Merges the Jackson JSON of bean.Zigbee into the device (the id and null fields are left alone). */
	@Implementation
	public static int setObjectInfo(long zigbeeComposer, String id, String info) {
		JsonObject in = Hubs.parse(info);
		if (in == null)
			return Hubs.EPARAM;
		return Hubs.with(zigbeeComposer, (s, hub) -> {
			JsonObject o = hub.object(id);
			if (o == null)
				return Hubs.EPARAM;
			for (Map.Entry<String, JsonElement> e : in.entrySet())
				if (!e.getKey().equals("id") && !e.getValue().isJsonNull())
					o.add(e.getKey(), e.getValue());
			return Hubs.OK;
		});
	}

	/** {"objectId": key, "ctrlList": [{objectId, command, commandValue}]} */
	@Implementation
	public static int getKeyControlList(long zigbeeComposer, String id, String[] info) {
		return Hubs.get(zigbeeComposer, info, (s, hub) -> {
			if (hub.object(id) == null)
				return null;
			JsonObject r = new JsonObject();
			r.addProperty("objectId", id);
			JsonElement list = hub.keyControls().get(id);
			r.add("ctrlList", list == null ? new JsonArray() : list.deepCopy());
			return r.toString();
		});
	}

	/** info is {"ctrlList": [...]}, the key's whole binding list. */
	@Implementation
	public static int setKeyControlList(long zigbeeComposer, String id, String info) {
		JsonObject in = Hubs.parse(info);
		if (in == null || !in.has("ctrlList") || !in.get("ctrlList").isJsonArray())
			return Hubs.EPARAM;
		return Hubs.with(zigbeeComposer, (s, hub) -> {
			if (hub.object(id) == null)
				return Hubs.EPARAM;
			hub.keyControls().add(id, in.getAsJsonArray("ctrlList"));
			return Hubs.OK;
		});
	}

	/** The device leaves the network, with its key bindings. */
	@Implementation
	public static int removeObject(long zigbeeComposer, String id) {
		return Hubs.with(zigbeeComposer, (s, hub) -> {
			if (!Hubs.remove(hub.list("objects"), "id", id))
				return Hubs.EPARAM;
			hub.keyControls().remove(id);
			return Hubs.OK;
		});
	}
}
