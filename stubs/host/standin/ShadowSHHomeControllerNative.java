// Stand-in for the native home controller behind com.torvato.smarthomesdk.SHHomeControllerNative (libfoundation):
// a Robolectric shadow serving the hub (standin.Hubs) its handle was started on: objects, scenes, regions,
// cameras, timers, alarm associations and guard state, with the listener callbacks the hub pushes
// (onObjectValueChange, onGuardState, onAlarm) delivered from the stand-in's thread.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.torvato.foundation.SHContext;
import com.torvato.smarthomesdk.IHomeControllerListener;
import com.torvato.smarthomesdk.SHHomeController;
import com.torvato.smarthomesdk.SHHomeControllerNative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import standin.Hubs.Session;

@Implements(value = SHHomeControllerNative.class, isInAndroidSdk = false)
public class ShadowSHHomeControllerNative {

	// ---- handle and connection ----

	@Implementation
	public static long createHomeController() {
		return Hubs.create('C');
	}

	@Implementation
	public static void destroyHomeController(long h) {
		Hubs.destroy(h);
	}

	@Implementation
	public static void setListener(long h, IHomeControllerListener listener) {
		Hubs.session(h).listener = listener;
	}

	@Implementation
	public static void removeListener(long h) {
		setListener(h, null);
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

	@Implementation
	public static int getConnectState(long h) {
		return Hubs.connectState(h);
	}

	// ---- guard ----

	/** Answers the state and also reports it to this controller through onGuardState. */
	@Implementation
	public static int getGuardState(long h) {
		int r = Hubs.with(h, (s, hub) -> {
			int g = hub.guard();
			Hubs.push(hub, 'C', s, (l, c) -> ((IHomeControllerListener) l).onGuardState((SHHomeController) c, g));
			return g;
		});
		return r == Hubs.DISCONNECTED ? -1 : r;
	}

	/** 0 unguarded, 1 guarded, 2 perimeter; every controller of the hub hears onGuardState. Disarming clears zone alarms. */
	@Implementation
	public static int setGuardState(long h, int guardstate) {
		return Hubs.with(h, (s, hub) -> {
			if (guardstate < 0 || guardstate > 2)
				return Hubs.EPARAM;
			Hubs.setGuard(hub, guardstate);
			if (guardstate == 0)
				for (JsonElement e : hub.list("objects"))
					if ("1280".equals(Hubs.str(e.getAsJsonObject(), "cluster")) && !"0".equals(Hubs.str(e.getAsJsonObject(), "value")))
						Hubs.setValue(hub, e.getAsJsonObject(), "0");
			return Hubs.OK;
		});
	}

	// ---- objects ----

	@Implementation
	public static int getObjectsList(long h, String[] objectsArray) {
		return Hubs.get(h, objectsArray, (s, hub) -> Hubs.objects(hub, false));
	}

	/** One onObjectValueChange per object, to this controller. */
	@Implementation
	public static int checkObjectsState(long h) {
		return Hubs.with(h, (s, hub) -> {
			for (JsonElement e : hub.list("objects"))
				Hubs.changed(hub, e.getAsJsonObject(), s);
			return Hubs.OK;
		});
	}

	@Implementation
	public static int toggleOnOff(long h, String deviceId) {
		return Hubs.act(h, deviceId, "toggle-value", "");
	}

	@Implementation
	public static int moveLevelObject(long h, String deviceId, int level) {
		return Hubs.act(h, deviceId, "set-value", String.valueOf(Math.max(0, Math.min(255, level))));
	}

	/** The level stays where it is; the controllers hear the value it stopped at. */
	@Implementation
	public static int stopLevelObject(long h, String deviceId) {
		return Hubs.with(h, (s, hub) -> {
			JsonObject o = hub.object(deviceId);
			if (o == null)
				return Hubs.EPARAM;
			Hubs.changed(hub, o, null);
			return Hubs.OK;
		});
	}

	@Implementation
	public static int setWarning(long h, String cameraID, boolean enable) {
		return Hubs.act(h, cameraID, "set-value", enable ? "on" : "off");
	}

	/** Arms ("true") or bypasses ("false") a zone sensor. */
	@Implementation
	public static int setIASEnable(long h, String cameraId, boolean enable) {
		return Hubs.act(h, cameraId, "set-value", String.valueOf(enable));
	}

	// ---- scenes ----

	@Implementation
	public static int getScenesList(long h, String[] scenesArray) {
		return Hubs.get(h, scenesArray, (s, hub) -> Hubs.wrap("scenelist", hub.list("scenelist")));
	}

	/** Adds the scene, or replaces the one with the same id. */
	@Implementation
	public static int addScene(long h, String sceneID, String scene) {
		return add(h, "scenelist", "sceneId", sceneID, scene);
	}

	@Implementation
	public static int deleteScene(long h, String sceneID) {
		return delete(h, "scenelist", "sceneId", sceneID);
	}

	/** Runs the scene's actions on the devices (each change is pushed as onObjectValueChange). */
	@Implementation
	public static int executeScene(long h, String sceneID) {
		return Hubs.with(h, (s, hub) -> {
			JsonObject scene = Hubs.find(hub.list("scenelist"), "sceneId", sceneID);
			if (scene == null)
				return Hubs.EPARAM;
			for (JsonElement e : Hubs.array(scene, "actionlist"))
				Hubs.run(hub, e.getAsJsonObject());
			return Hubs.OK;
		});
	}

	// ---- regions and cameras: the whole list is replaced ----

	@Implementation
	public static int getRegionsList(long h, String[] regionsArray) {
		return Hubs.get(h, regionsArray, (s, hub) -> Hubs.wrap("regionlist", hub.list("regionlist")));
	}

	@Implementation
	public static int setRegionsList(long h, String regions) {
		return replace(h, "regionlist", regions);
	}

	@Implementation
	public static int getCamerasList(long h, String[] camerasArray) {
		return Hubs.get(h, camerasArray, (s, hub) -> Hubs.wrap("cameralist", hub.list("cameralist")));
	}

	@Implementation
	public static int setCamerasList(long h, String camerasArray) {
		return replace(h, "cameralist", camerasArray);
	}

	// ---- timers ----

	@Implementation
	public static int getTimerTaskList(long h, String[] timerTaskListArray) {
		return Hubs.get(h, timerTaskListArray, (s, hub) -> Hubs.wrap("timerTaskList", hub.list("timerTaskList")));
	}

	/** The first argument is the task id. */
	@Implementation
	public static int addTimerTask(long h, String isEnable, String timerTaskList) {
		return add(h, "timerTaskList", "id", isEnable, timerTaskList);
	}

	@Implementation
	public static int deleteTimerTask(long h, String timerTaskListName) {
		return delete(h, "timerTaskList", "id", timerTaskListName);
	}

	@Implementation
	public static int getTimerGuardList(long h, String[] timerGuardListArray) {
		return Hubs.get(h, timerGuardListArray, (s, hub) -> Hubs.wrap("timerGuardList", hub.list("timerGuardList")));
	}

	/** The JSON comes without "id": the first argument is kept as the id. */
	@Implementation
	public static int addTimerGuard(long h, String isEnable, String timerGuardList) {
		return add(h, "timerGuardList", "id", isEnable, timerGuardList);
	}

	@Implementation
	public static int deleteTimerGuard(long h, String timerGuardListName) {
		return delete(h, "timerGuardList", "id", timerGuardListName);
	}

	// ---- alarm associations ----

	@Implementation
	public static int getAlarmAssociationList(long h, String[] AlarmAssociationListArray) {
		return Hubs.get(h, AlarmAssociationListArray,
				(s, hub) -> Hubs.wrap("alarmAssociatedList", hub.list("alarmAssociatedList")));
	}

	/** The app sends "description" (shown back as "name") and needs a zone in zoneDevList. */
	@Implementation
	public static int addAlarmAssociation(long h, String isEnable, String AlarmAssociationList) {
		JsonObject o = Hubs.parse(AlarmAssociationList);
		if (o == null || Hubs.array(o, "zoneDevList").size() == 0)
			return Hubs.EPARAM;
		if (Hubs.str(o, "name").isEmpty())
			o.addProperty("name", Hubs.str(o, "description"));
		return add(h, "alarmAssociatedList", "id", isEnable, o.toString());
	}

	@Implementation
	public static int deleteAlarmAssociation(long h, String AlarmAssociationListName) {
		return delete(h, "alarmAssociatedList", "id", AlarmAssociationListName);
	}

	// ---- list helpers ----

	/** Adds item json under id (a new id if none given), replacing the item with that id. */
	private static int add(long h, String list, String key, String id, String json) {
		JsonObject o = Hubs.parse(json);
		if (o == null)
			return Hubs.EPARAM;
		return Hubs.with(h, (s, hub) -> {
			o.addProperty(key, id != null && !id.isEmpty() ? id : list + "_" + Hubs.newHandle());
			Hubs.put(hub.list(list), key, o);
			return Hubs.OK;
		});
	}

	private static int delete(long h, String list, String key, String id) {
		return Hubs.with(h, (s, hub) -> Hubs.remove(hub.list(list), key, id) ? Hubs.OK : Hubs.EPARAM);
	}

	/** Replaces a whole list with json {list: [...]}. */
	private static int replace(long h, String list, String json) {
		JsonObject o = Hubs.parse(json);
		if (o == null || !o.has(list) || !o.get(list).isJsonArray())
			return Hubs.EPARAM;
		JsonArray items = o.getAsJsonArray(list);
		return Hubs.with(h, (s, hub) -> {
			hub.s.add(list, items);
			return Hubs.OK;
		});
	}
}
