/*
 * Converts JSON text into the app's bean objects (regions, controllers, config objects, devices,
 * cameras, Zigbee objects, scenes, alarm notices, alarm linkages, actions and timers), and writes
 * a region list back to JSON. Most parsers follow one pattern. Null or empty text gives an empty
 * result without parsing. Otherwise the parser reads a named array from a top-level object, builds
 * one bean per element and sets only the fields that are present. A caught exception is printed
 * and the list built so far is returned, except in str2AlarmAssociatedList, str2ActionsList and
 * str2DisarmingList, which return null on JSONException. Two methods use static state: str2CrtList
 * writes UiCommon.FathObjectId, and str2AlarmAssociatedList reads Globals.OBJECTARRAYLIST, so that
 * list must be filled before linkages are parsed.
 */
package com.elmelia.smarthome.util;

import android.content.Context;
import android.util.Log;

import com.elmelia.smarthome.R;
import com.elmelia.smarthome.bean.Action;
import com.elmelia.smarthome.bean.AlarmLinkage;
import com.elmelia.smarthome.bean.Camera;
import com.elmelia.smarthome.bean.Camera2;
import com.elmelia.smarthome.bean.Channels;
import com.elmelia.smarthome.bean.ConfigObj;
import com.elmelia.smarthome.bean.Controller;
import com.elmelia.smarthome.bean.CustomContent;
import com.elmelia.smarthome.bean.Device;
import com.elmelia.smarthome.bean.Region;
import com.elmelia.smarthome.bean.Scene;
import com.elmelia.smarthome.bean.Timing;
import com.elmelia.smarthome.bean.Zigbee;
import com.elmelia.smarthome.enums.AlarmType_e;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and declares no fields, so each call depends only on its arguments and
 * the two shared statics named above.
 */
public class ObjBuildUtil {
	/**
	 * Expects {"regionlist":[{"name":…,"image":…},…]}. If "regionlist" is missing or the text is
	 * malformed, the JSONException is caught and the list is empty, or holds the regions read
	 * before the failure.
	 */
	public static ArrayList<Region> str2RegionList(String strRegion) {
		ArrayList<Region> regionlist = new ArrayList<Region>();
		// Null and "" both skip parsing and return the empty list.
		if (strRegion != null && !"".equals(strRegion)) {
			try {
				JSONObject jsonObject = new JSONObject(strRegion);
				JSONArray jsonArray = jsonObject.getJSONArray("regionlist");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObjectItem = jsonArray.getJSONObject(i);
					Region region = new Region();
					if (jsonObjectItem.has("name"))
						region.setName(jsonObjectItem.getString("name"));

					if (jsonObjectItem.has("image"))
						region.setImg(jsonObjectItem.getString("image"));

					regionlist.add(region);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return regionlist;
	}

	/**
	 * Does the reverse of str2RegionList, writing the same "regionlist"/"name"/"image" layout so
	 * its output can be read back by that method. datalist must not be null, because only
	 * JSONException is caught; a JSON failure returns "".
	 */
	public static String format2Str(ArrayList<Region> datalist) {
		String newStr = "";
		try {
			JSONObject reginonobj = new JSONObject();
			JSONArray regionarr = new JSONArray();
			for (int i = 0; i < datalist.size(); i++) {
				Region region = datalist.get(i);
				// Regions with an empty or no name are left out of the output.
				if (region.getName() != null && !region.getName().equals("")) {
					JSONObject regionObj = new JSONObject();
					regionObj.put("name", region.getName());
					// org.json drops a key whose value is null, so a region with a null image is
					// written without "image", and str2RegionList then leaves its img unset.
					regionObj.put("image", region.getImg());
					regionarr.put(regionObj);
				}
			}
			reginonobj.put("regionlist", regionarr);
			newStr = reginonobj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return newStr;
	}

	/*
	 * 解析出Controller列表
	 */
	public static ArrayList<Controller> str2CrtList(String strCrtList) {
		// Expects {"ctrlList":[{command, commandValue, objectId},…], "objectId":…}. Each array
		// element becomes one Controller; a missing "ctrlList" gives an empty list and leaves
		// FathObjectId untouched.
		ArrayList<Controller> ctrtlist = new ArrayList<Controller>();
		if (null == strCrtList || "".equals(strCrtList)) {
			return ctrtlist;
		}
		JSONArray jsonArray;
		try {
			JSONObject jsonObject = new JSONObject(strCrtList);
			jsonArray = jsonObject.getJSONArray("ctrlList");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObjectItem = jsonArray.getJSONObject(i);
				Controller ctrlItem = new Controller();

				if (jsonObjectItem.has("command"))
					ctrlItem.setCommand(jsonObjectItem.getString("command"));
				if (jsonObjectItem.has("commandValue"))
					ctrlItem.setCommandValue(jsonObjectItem
							.getString("commandValue"));
				if (jsonObjectItem.has("objectId"))
					ctrlItem.setObjectId(jsonObjectItem.getString("objectId"));

				ctrtlist.add(ctrlItem);
			}
			// The top-level objectId goes into the static UiCommon.FathObjectId only after the
			// whole array has parsed. If it is absent, or an element fails first, the field keeps
			// whatever value an earlier call left.
			if (jsonObject.has("objectId"))
				UiCommon.FathObjectId = jsonObject.getString("objectId");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ctrtlist;
	}

	/*
	 * 转化单个Object
	 */
	public static ConfigObj str2Object(String strObject) {
		// Parses one bare object, with no wrapping array, and reads only LQI, battery, id, value,
		// enabled and online. Empty input returns a ConfigObj with its default field values rather
		// than null.
		ConfigObj configObj = new ConfigObj();
		if (null == strObject || "".equals(strObject)) {
			return configObj;
		}
		try {
			JSONObject jsonObjectItem = new JSONObject(strObject);
			// An empty LQI string is skipped here; a value that is not a number reads as 0.
			if (jsonObjectItem.has("LQI")
					&& !jsonObjectItem.getString("LQI").equals(""))
				configObj.setLQI(jsonObjectItem.optInt("LQI"));
			// getString also accepts numbers and booleans and returns their text, so a numeric
			// battery such as 80 is stored as "80".
			if (jsonObjectItem.has("battery"))
				configObj.setBattery(jsonObjectItem.getString("battery"));
			if (jsonObjectItem.has("id"))
				configObj.setId(jsonObjectItem.getString("id"));
			if (jsonObjectItem.has("value"))
				configObj.setValue(jsonObjectItem.getString("value"));
			if (jsonObjectItem.has("enabled"))
				configObj.setEnabled(jsonObjectItem.getString("enabled"));
			if (jsonObjectItem.has("online"))
				configObj.setOnline(jsonObjectItem.getString("online"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return configObj;
	}

	/*
	 * 转化ObjectArraylist列表
	 */
	public static ArrayList<ConfigObj> str2ObjectsList(String strObjects) {
		// Reads the full object list from {"objects":[…]}. A missing "objects" key is not an error
		// here; the method simply returns the empty list.
		ArrayList<ConfigObj> objectlist = new ArrayList<ConfigObj>();
		if (null == strObjects || "".equals(strObjects)) {
			return objectlist;
		}
		try {
			JSONObject jsonObject = new JSONObject(strObjects);
			if (jsonObject.has("objects")) {
				JSONArray jsonArray = jsonObject.getJSONArray("objects");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObjectItem = jsonArray.getJSONObject(i);
					ConfigObj configObj = new ConfigObj();
					// An empty or non-numeric LQI reads as 0.
					if (jsonObjectItem.has("LQI"))
						configObj.setLQI(jsonObjectItem.optInt("LQI"));

					if (jsonObjectItem.has("battery"))
						configObj.setBattery(jsonObjectItem
								.getString("battery"));
					if (jsonObjectItem.has("id"))
						configObj.setId(jsonObjectItem.getString("id"));
					if (jsonObjectItem.has("cluster"))
						configObj.setCluster(jsonObjectItem
								.getString("cluster"));
					if (jsonObjectItem.has("type"))
						configObj.setType(jsonObjectItem.getString("type"));
					if (jsonObjectItem.has("subtype"))
						configObj.setSubtype(jsonObjectItem
								.getString("subtype"));

					if (jsonObjectItem.has("enabled"))
						configObj.setEnabled(jsonObjectItem
								.getString("enabled"));
					if (jsonObjectItem.has("value"))
						configObj.setValue(jsonObjectItem.getString("value"));
					// A zonetype may be absent; the field then keeps the ConfigObj default.
					if (jsonObjectItem.has("zonetype"))
						configObj
								.setZonetype(jsonObjectItem.getString("zonetype"));

						// An empty region is replaced by a fixed placeholder string, while a
						// missing region leaves the field unset, so callers see three cases: real
						// name, placeholder, or default.
						if (jsonObjectItem.has("region"))
						{
							if("".equals(jsonObjectItem.getString("region")))
								configObj.setRegion("\u672a\u77e5\u533a\u57df");
							else
								configObj.setRegion(jsonObjectItem.getString("region"));
						}
						if (jsonObjectItem.has("name"))
							configObj.setName(jsonObjectItem.getString("name"));
						// An empty icon becomes the file name "unkown_icon.png" so the UI has an
						// image to load; a missing icon leaves the field unset.
						if (jsonObjectItem.has("icon"))
						{
							if("".equals(jsonObjectItem.getString("icon")))
								configObj.setIcon("unkown_icon.png");
							else
								configObj.setIcon(jsonObjectItem.getString("icon"));
							
						}
					if (jsonObjectItem.has("online"))
						configObj.setOnline(jsonObjectItem.getString("online"));
					// Each element is added even when none of its keys matched, so the list length
					// equals the array length unless parsing fails partway.
					objectlist.add(configObj);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return objectlist;
	}

	/**
	 * Unlike the other parsers, the input is a bare JSON array. Null returns the empty list, while
	 * "" reaches the JSONArray constructor, fails, and also returns it.
	 */
	public static ArrayList<Device> str2Dev(String jsonStr) {
		ArrayList<Device> dataList = new ArrayList<Device>();
		try {
			if (null != jsonStr) {
				JSONArray jsonArray = new JSONArray(jsonStr);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObjectItem = jsonArray.getJSONObject(i);
					Device objCom = new Device();
					if (jsonObjectItem.has("deviceid"))
						objCom.setId(jsonObjectItem.getString("deviceid"));
					if (jsonObjectItem.has("deviceno"))
						objCom.setNo(jsonObjectItem.getString("deviceno"));
					if (jsonObjectItem.has("identify"))
						objCom.setIdentify(jsonObjectItem.getString("identify"));
					if (jsonObjectItem.has("lable"))
						objCom.setLable(jsonObjectItem.getString("lable"));

					// If an element fails, the exception skips the de-duplication below, so the
					// partial list comes back unsorted and may contain repeats.
					dataList.add(objCom);
				}
				// Devices without an identify field leave it unset; the de-duplication below keeps
				// one of them.
				dataList = removeDuplicteDevices(dataList);

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return dataList;
	}

	/**
	 * Reads one LAN host description into a Device. Null or malformed input returns a Device with
	 * only the fields set before the failure.
	 */
	public static Device str2LanDev(String jsonStr) {
		Device dev = new Device();
		try {
			if (null != jsonStr) {
				JSONObject jsonObjectItem = new JSONObject(jsonStr);
				if (jsonObjectItem.has("hostSerialNumber"))
					dev.setNo(jsonObjectItem.getString("hostSerialNumber"));

				if (jsonObjectItem.has("hostIp")) {
					dev.setHostIp(jsonObjectItem.getString("hostIp"));
					// The identify is built from the host IP; for hostIp "X" it becomes
					// "sip:X:5050". This is the key that removeDuplicteDevices sorts and
					// de-duplicates on.
					dev.setIdentify("sip:" + jsonObjectItem.getString("hostIp")
							+ ":5050");
				}

				if (jsonObjectItem.has("hostModel"))
					dev.setHostModel(jsonObjectItem.getString("hostModel"));
				if (jsonObjectItem.has("hostVersion"))
					dev.setHostVersion(jsonObjectItem.getString("hostVersion"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return dev;
	}

	// 去掉List中identify重复的item，结果按identify排序
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static ArrayList<Device> removeDuplicteDevices(
			ArrayList<Device> devices) {
		// The TreeSet treats devices with equal identify as the same element, so only the first of
		// each identify is kept and the result comes out sorted by identify. A null identify
		// compares as "null".
		Set s = new TreeSet(new Comparator() {
			public int compare(Object o1, Object o2) {
				return String.valueOf(((Device) o1)
						.getIdentify())
						.compareTo(
								String.valueOf(((Device) o2).getIdentify()));
			};
		});
		// TreeSet.addAll only reads the input, so the caller's list is left as it was and the
		// result is a new list.
		s.addAll(devices);
		return new ArrayList(s);
	}

	/**
	 * Flattens cameras into channels. Each channel element becomes its own Camera carrying the
	 * parent camera's fields, so two cameras with 3 and 2 channels give 5 entries, and a camera
	 * with no "channels" key gives none.
	 */
	public static ArrayList<Camera> str2CameraList(Context context,
			String strCamera) {
		ArrayList<Camera> cameralist = new ArrayList<Camera>();
		if (null == strCamera || "".equals(strCamera)) {
			return cameralist;
		}
		try {
			JSONObject jsonObject = new JSONObject(strCamera);
			JSONArray jsonArray = jsonObject.getJSONArray("cameralist");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObjectItem = jsonArray.getJSONObject(i);
				JSONArray jsonArrayChannels;
				if (jsonObjectItem.has("channels")) {
					jsonArrayChannels = jsonObjectItem
							.getJSONArray("channels");
					for (int j = 0; j < jsonArrayChannels.length(); j++) {
						JSONObject jsonObjectChannel = jsonArrayChannels
								.getJSONObject(j);
						Camera camera = new Camera();
						if (jsonObjectChannel.has("uuid"))
							camera.setUuid(jsonObjectChannel.getString("uuid"));

						// An empty channel name is shown as the localized unknown string; a
						// missing name leaves the description unset.
						if (jsonObjectChannel.has("name"))
						{
							if("".equals(jsonObjectChannel.getString("name")))
								camera.setDescription(context.getString(R.string.unKnown));
							else
								camera.setDescription(jsonObjectChannel.getString("name"));
						}
						if (jsonObjectChannel.has("channel"))
							camera.setChannel(jsonObjectChannel
									.getString("channel"));
						if (jsonObjectChannel.has("region"))
						{
							if("".equals(jsonObjectChannel.getString("region")))
								camera.setRegion(context.getString(R.string.unKnown));
							else
								camera.setRegion(jsonObjectChannel
									.getString("region"));
						}
						if (jsonObjectChannel.has("active"))
							camera.setActive(jsonObjectChannel
									.getString("active"));

						// The parent fields are read with getString, so each of these nine keys
						// must exist. A missing one throws, ends the whole parse, and returns only
						// the channels added before it.
						camera.setName(jsonObjectItem.getString("name"));
						camera.setType(jsonObjectItem.getString("type"));
						camera.setSubType(jsonObjectItem.getString("subtype"));
						camera.setIpaddr(jsonObjectItem.getString("ipaddr"));
						camera.setPort(jsonObjectItem.getString("port"));
						camera.setUser(jsonObjectItem.getString("user"));
						camera.setPwd(jsonObjectItem.getString("pwd"));
						camera.setProtocol(jsonObjectItem.getString("protocol"));
						camera.setStatus(jsonObjectItem.getString("status"));

						cameralist.add(camera);

					}
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return cameralist;
	}

	/**
	 * Keeps the nesting that str2CameraList flattens. Each camera becomes one Camera2 holding a
	 * list of its Channels, with the same rules for empty names and regions.
	 */
	public static ArrayList<Camera2> str2CameraList2(Context context,
			String strCamera) {
		ArrayList<Camera2> cameralist = new ArrayList<Camera2>();
		if (null == strCamera || "".equals(strCamera)) {
			return cameralist;
		}
		try {
			JSONObject jsonObject = new JSONObject(strCamera);
			JSONArray jsonArray = jsonObject.getJSONArray("cameralist");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObjectItem = jsonArray.getJSONObject(i);
				// The Camera2 is created for every element but is added only when the camera has a
				// "channels" key. A camera whose channels array is empty is still added, with an
				// empty channel list.
				Camera2 camera2 = new Camera2();
				if (jsonObjectItem.has("channels")) {
					JSONArray jsonArrayChannels = jsonObjectItem
							.getJSONArray("channels");
					ArrayList<Channels> arrayChannel = new ArrayList<Channels>();
					for (int j = 0; j < jsonArrayChannels.length(); j++) {
						JSONObject jsonObjectChannel = jsonArrayChannels
								.getJSONObject(j);
						Channels mchannels = new Channels();
						if (jsonObjectChannel.has("uuid"))
							mchannels.setUuid(jsonObjectChannel
									.getString("uuid"));
						if (jsonObjectChannel.has("name"))
						{
							if("".equals(jsonObjectChannel.getString("name")))
								mchannels.setDescription(
										context.getString(R.string.unKnown));
							else
								mchannels.setDescription(
										jsonObjectChannel.getString("name"));
						}
						if (jsonObjectChannel.has("channel"))
							mchannels.setChannel(jsonObjectChannel
									.getString("channel"));
						if (jsonObjectChannel.has("region"))
						{
							if("".equals(jsonObjectChannel.getString("region")))
								mchannels.setRegion(context.getString(R.string.unKnown));
							else
								mchannels.setRegion(
									jsonObjectChannel.getString("region"));
						}
							
						if (jsonObjectChannel.has("active"))
							mchannels.setActive(jsonObjectChannel
									.getString("active"));

						arrayChannel.add(mchannels);
					}

					// As in str2CameraList, a missing parent key throws here, so the channels
					// parsed for this camera are lost along with the rest of the input.
					camera2.setName(jsonObjectItem.getString("name"));
					camera2.setType(jsonObjectItem.getString("type"));
					camera2.setSubType(jsonObjectItem.getString("subtype"));
					camera2.setIpaddr(jsonObjectItem.getString("ipaddr"));
					camera2.setPort(jsonObjectItem.getString("port"));
					camera2.setUser(jsonObjectItem.getString("user"));
					camera2.setPwd(jsonObjectItem.getString("pwd"));
					camera2.setProtocol(jsonObjectItem.getString("protocol"));
					camera2.setStatus(jsonObjectItem.getString("status"));
					camera2.setChannels(arrayChannel);

					cameralist.add(camera2);

				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return cameralist;
	}

	/*
	 * 解析Zigbee对象列表，先取objects，没有时取ObjectList
	 */
	public static ArrayList<Zigbee> str2ZigbeeList(String strZigbeeLsit) {
		ArrayList<Zigbee> dataList = new ArrayList<Zigbee>();
		if (null == strZigbeeLsit || "".equals(strZigbeeLsit)) {
			return dataList;
		}
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(strZigbeeLsit);
			JSONArray jsonArray = null;
			// A missing or non-array "objects" is caught locally and the method retries with
			// "ObjectList". If that also fails, the outer catch returns the empty list.
			try {
				jsonArray = jsonObject.getJSONArray("objects");
			} catch (JSONException e) {
				e.printStackTrace();
				jsonArray = jsonObject.getJSONArray("ObjectList");
			}
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObjectItem = jsonArray.getJSONObject(i);
				Zigbee zigbee = new Zigbee();
				if (jsonObjectItem.has("cluster"))
					zigbee.setCluster(jsonObjectItem.getInt("cluster"));
				if (jsonObjectItem.has("endpoint"))
					zigbee.setEndpoint(jsonObjectItem.getInt("endpoint"));
				if (jsonObjectItem.has("icon"))
					zigbee.setIcon(jsonObjectItem.getString("icon"));
				if (jsonObjectItem.has("id"))
					zigbee.setId(jsonObjectItem.getString("id"));
				if (jsonObjectItem.has("logicaltype"))
					zigbee.setLogicaltype(jsonObjectItem.getInt("logicaltype"));
				if (jsonObjectItem.has("name"))
					zigbee.setName(jsonObjectItem.getString("name"));
				if (jsonObjectItem.has("nwkaddr"))
					zigbee.setNwkaddr(jsonObjectItem.getInt("nwkaddr"));
				
				if (jsonObjectItem.has("region"))
				{
					// An empty region gets the same fixed placeholder that str2ObjectsList uses,
					// so Zigbee objects and config objects group under one name.
					if(jsonObjectItem.getString("region").length() == 0)
						zigbee.setRegion("\u672a\u77e5\u533a\u57df");
					else
				       zigbee.setRegion(jsonObjectItem.getString("region"));
				}

				if (jsonObjectItem.has("subtype"))
					zigbee.setSubtype(jsonObjectItem.getInt("subtype"));

				if (jsonObjectItem.has("type"))
					zigbee.setType(jsonObjectItem.getString("type"));
				if (jsonObjectItem.has("valid"))
					zigbee.setValid(jsonObjectItem.getString("valid"));
				if (jsonObjectItem.has("travelTime"))
					zigbee.setTravelTime(jsonObjectItem.getInt("travelTime"));
				if (jsonObjectItem.has("zonetype"))
					zigbee.setZonetype(jsonObjectItem.getString("zonetype"));
				if (jsonObjectItem.has("normalOpen"))
					zigbee.setNormalOpen(jsonObjectItem.getInt("normalOpen"));

				dataList.add(zigbee);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return dataList;
	}

	/*
	 * sceneList
	 */
	public static ArrayList<Scene> str2SceneList(String strSceneLsit) {
		// Parses {"scenelist":[…]}. It catches every Exception, not only JSONException, logs it,
		// and returns the scenes completed before the failure.
		ArrayList<Scene> dataList = new ArrayList<Scene>();
		if (null == strSceneLsit || "".equals(strSceneLsit)) {
			return dataList;
		}
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(strSceneLsit);
			JSONArray jsonArray = jsonObject.getJSONArray("scenelist");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObjectItem = jsonArray.getJSONObject(i);
				Scene scene = new Scene();
				if (jsonObjectItem.has("sceneId"))
					scene.setSceneId(jsonObjectItem.getString("sceneId"));
				if (jsonObjectItem.has("name"))
					scene.setName(jsonObjectItem.getString("name"));
				if (jsonObjectItem.has("image"))
					scene.setImage(jsonObjectItem.getString("image"));

				if (jsonObjectItem.has("actionlist")) {
					ArrayList<Action> actionList = new ArrayList<Action>();
					JSONArray jsonArrayactionList = jsonObjectItem
							.getJSONArray("actionlist");
					// An empty "actionlist" array skips setActionlist, so the scene keeps its
					// default action list instead of getting an empty one.
					if (jsonArrayactionList.length() > 0) {
						for (int j = 0; j < jsonArrayactionList.length(); j++) {
							JSONObject jsonObjectActionItem = jsonArrayactionList
									.getJSONObject(j);
							Action action = new Action();

							if (jsonObjectActionItem.has("objectId"))
								action.setObjectId(jsonObjectActionItem
										.getString("objectId"));
							if (jsonObjectActionItem.has("command"))
								action.setCommand(jsonObjectActionItem
										.getString("command"));
							if (jsonObjectActionItem.has("commandValue"))
								action.setCommandValue(jsonObjectActionItem
										.getString("commandValue"));
							// Each action is built in full but kept only when it names an
							// objectId, so entries without a target are dropped silently.
							if (jsonObjectActionItem.has("objectId"))
								actionList.add(action);
						}
						scene.setActionlist(actionList);
					}
				}
				dataList.add(scene);
			}
		} catch (Exception e) {
			Log.i("Test", e.toString());
			e.printStackTrace();
		}
		return dataList;
	}

	/*
	 * 警告信息，通知用
	 */
	public static CustomContent str2CustomContent(Context context,
			String strCustomContent, String currentHostName) {
		// Builds a notification only for an active alarm. It returns null for empty input, a
		// missing "alarmValue", any value other than 1, or a failure before the content is
		// created. A failure after that returns the partly filled content.
		CustomContent mcontent = null;
		if (null == strCustomContent || "".equals(strCustomContent)) {
			return mcontent;
		}
		Log.i("test", "报警信息：" + strCustomContent);
		try {
			JSONObject jsonObject = new JSONObject(strCustomContent);
			String regionName = "";
			String objectName = "";
			if (jsonObject.has("alarmValue")) {
				
				// 添加报警恢复判断
				int alarmValue = jsonObject.getInt("alarmValue");
				if (alarmValue == 1) {
					mcontent = new CustomContent();
					mcontent.setNtype(0);// 类型设置0报警
					if (jsonObject.has("objectName"))
						objectName = jsonObject.getString("objectName");
					if (jsonObject.has("objectId"))
						mcontent.setHost_id(jsonObject.getString("objectId"));
					if (jsonObject.has("location"))
						regionName = jsonObject.getString("location");
					// objectType is parsed with Integer.parseInt. A non-numeric value throws
					// NumberFormatException, which the catch-all below absorbs, leaving the title
					// and the later fields unset.
					if (jsonObject.has("objectType"))
						mcontent.setTitle(AlarmType_e
								.AlarmType(
										context,
										Integer.parseInt(jsonObject
												.getString("objectType"))));
					if (jsonObject.has("relatedCameraList")) {
						JSONArray jsonArraycamera = jsonObject
								.getJSONArray("relatedCameraList");
						// Each camera entry overwrites the previous one, so only the last name and
						// uuid in relatedCameraList are kept.
						for (int i = 0; i < jsonArraycamera.length(); i++) {
							JSONObject jsonObjectItemname = jsonArraycamera
									.getJSONObject(i);
							if (jsonObjectItemname.has("cameraName"))
								mcontent.setCam_name(jsonObjectItemname
										.getString("cameraName"));
							if (jsonObjectItemname.has("cameraUuid"))
								mcontent.setCam_uuid(jsonObjectItemname
										.getString("cameraUuid"));
						}
					}
	
					// Joins host, location and object name with spaces. For "Home", "Kitchen",
					// "Smoke" the result is "Home Kitchen Smoke"; missing parts stay empty, but
					// their separating spaces remain.
					StringBuffer bufContent = new StringBuffer();
					bufContent.append(currentHostName);
					bufContent.append(" ");
					bufContent.append(regionName);
					bufContent.append(" ");
					bufContent.append(objectName);
					// 编辑 报警内容
					mcontent.setDescription(bufContent.toString());
	
					// The timestamp is the moment the message is parsed on this device, not a time
					// taken from the payload.
					mcontent.setTime(System.currentTimeMillis());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mcontent;
	}

	/*
	 * 警告信息联动
	 */
	public static ArrayList<AlarmLinkage> str2AlarmAssociatedList(
			Context context, String strAlarmLinkage) {
		// Parses {"alarmAssociatedList":[…]} into one AlarmLinkage per zone device, with its
		// linked actions. On JSONException it returns null rather than a partial list.
		ArrayList<AlarmLinkage> dataList = new ArrayList<AlarmLinkage>();
		if ("".equals(strAlarmLinkage)) {
			return dataList;
		}
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(strAlarmLinkage);
			JSONArray jsonArray = jsonObject.getJSONArray("alarmAssociatedList");
			String zoneDevIDBLStr = "aaa";
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObjectItem = jsonArray.getJSONObject(i);
				AlarmLinkage bjld = new AlarmLinkage();
				if (jsonObjectItem.has("id"))
					bjld.setId(jsonObjectItem.getString("id"));
				if (jsonObjectItem.has("name"))
					bjld.setDescription(jsonObjectItem.getString("name"));
				if (jsonObjectItem.has("active"))
					bjld.setActive(jsonObjectItem.getString("active"));
				if (jsonObjectItem.has("zoneDevList")) {
					JSONArray jsonArrayzoneDevList = jsonObjectItem
							.getJSONArray("zoneDevList");
					// Only the first zoneDevList entry is read. An empty zoneDevList makes
					// getJSONObject(0) throw, and the method then returns null.
					JSONObject jsonObjectzoneDev = jsonArrayzoneDevList
							.getJSONObject(0);

					if (jsonObjectzoneDev.has("zoneDevId"))
						bjld.setZoneDevId(jsonObjectzoneDev
								.getString("zoneDevId"));
				}
				if (jsonObjectItem.has("actionlist")) {
					JSONArray jsonArrayactionList = jsonObjectItem
							.getJSONArray("actionlist");
	
					ArrayList<ConfigObj> Configobjs = new ArrayList<ConfigObj>();
					// Collects the localized category labels (local camera, remote camera, zigbee
					// actions) found among the actions, without duplicates, to be joined into one
					// string below.
					HashSet<String> hashObj = new HashSet<String>();
	
					// recordids and uploadids collect the object ids of record and upload actions,
					// each kept once in first-seen order.
					ArrayList<String> recordids = new ArrayList<String>();
					ArrayList<String> uploadids = new ArrayList<String>();
					for (int j = 0; j < jsonArrayactionList.length(); j++) {
						JSONObject jsonObjectActionItem = jsonArrayactionList
								.getJSONObject(j);
						Action actionObj = new Action();
						ConfigObj obj = new ConfigObj();
						// Actions without an objectId add nothing at all: no label, no camera id
						// and no ConfigObj.
						if (jsonObjectActionItem.has("objectId")) {
							actionObj.setObjectId(jsonObjectActionItem
									.getString("objectId"));
							// Looks the action's object up in the global object list by id and
							// takes a copy of it; when none matches, a fresh ConfigObj is used, so
							// the action still appears in the returned objects.
							for (ConfigObj tempObj : Globals.OBJECTARRAYLIST) {
								if (actionObj.getObjectId().equals(
										tempObj.getId())) {
									obj = new Gson().fromJson(new Gson().toJson(tempObj), ConfigObj.class);
									break;
								}
							}
							if (jsonObjectActionItem.has("command")) {
								actionObj.setCommand(jsonObjectActionItem
										.getString("command"));
								// 录像类动作只记录摄像头id，不加入对象列表
								if (actionObj.getCommand()
										.equals("record-video")) {
									hashObj.add(context
											.getString(R.string.local_camera));
									if (!recordids.contains(jsonObjectActionItem
											.getString("objectId")))
										recordids.add(jsonObjectActionItem
												.getString("objectId"));
									// The continue also skips commandValue and the Configobjs
									// entry, so record and upload actions appear only through
									// recordids and uploadids.
									continue;
								} else if (actionObj.getCommand().equals(
										"upload-video")) {
									hashObj.add(context
											.getString(R.string.remote_camera));

									if (!uploadids.contains(jsonObjectActionItem
											.getString("objectId")))
										uploadids.add(jsonObjectActionItem
												.getString("objectId"));
									continue;
								} else if (actionObj.getCommand()
										.equals("set-value")
										|| actionObj.getCommand().equals(
												"toggle-value")
										|| actionObj.getCommand().equals(
												"delay-off")) {
									// Commands other than the five named here add no label but
									// still fall through and are added to Configobjs.
									hashObj.add(context
											.getString(R.string.zigbee_actions));
								}
							}
							if (jsonObjectActionItem.has("commandValue"))
								actionObj.setCommandValue(jsonObjectActionItem
										.getString("commandValue"));
							// Each action has its own copy, so the global entry stays as it is and
							// two actions on one object keep both.
							obj.setAction(actionObj);
							Configobjs.add(obj);
						}
					}
					bjld.setLocal(recordids);
					bjld.setRemote(uploadids);
					StringBuilder hashStr = new StringBuilder();
					int tempCount = 0;
					// tempCount finds the last element so no comma trails it; labels A and B give
					// "A,B", and an empty set gives "". HashSet order is unspecified, so label
					// order may differ between runs.
					for (String s : hashObj) {
						tempCount++;
						if (tempCount == hashObj.size())
							hashStr.append(s);
						else
							hashStr.append(s).append(",");
					}
					bjld.setLinked(hashStr.toString());
					bjld.setObjs(Configobjs);
				}
				// The blacklist is a space-joined string checked with contains(), so any zone id
				// that is a substring of an earlier one (or of the "aaa" seed) is skipped as a
				// duplicate; an item without a zone id (no zoneDevList) is skipped too.
				if (bjld.getZoneDevId() == null || zoneDevIDBLStr.contains(bjld.getZoneDevId()))
					continue;

				// The zone id is added to the blacklist only once the item is accepted, so the
				// first linkage for a zone wins and later ones are dropped.
				zoneDevIDBLStr += " " + bjld.getZoneDevId();
				dataList.add(bjld);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return dataList;
	}

	/*
	 * 转换Action列表
	 */
	public static ArrayList<Action> str2ActionsList(String strActionLsit) {
		// Reads the same "ctrlList" layout as str2CrtList but returns Action objects and leaves
		// FathObjectId alone. Unlike the scene and timer parsers, it keeps actions without an
		// objectId. Returns null on JSONException.
		ArrayList<Action> dataList = new ArrayList<Action>();
		if ("".equals(strActionLsit)) {
			return dataList;
		}
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(strActionLsit);
			JSONArray jsonArray = jsonObject.getJSONArray("ctrlList");

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObjectItem = jsonArray.getJSONObject(i);
				Action object = new Action();
				if (jsonObjectItem.has("objectId"))
					object.setObjectId(jsonObjectItem.getString("objectId"));
				if (jsonObjectItem.has("command"))
					object.setCommand(jsonObjectItem.getString("command"));
				if (jsonObjectItem.has("commandValue"))
					object.setCommandValue(jsonObjectItem
							.getString("commandValue"));
				dataList.add(object);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return dataList;
	}

	/*
	 * 定时布防信息 timerGuardList
	 */
	public static ArrayList<Timing> str2DisarmingList(Context context,
			String strDisarmingList) {
		// Parses {"timerGuardList":[…]} into arm/disarm timers. Guard mode, time and date are
		// turned into display strings, and a JSONException returns null.
		ArrayList<Timing> dataList = new ArrayList<Timing>();
		if ("".equals(strDisarmingList)) {
			return dataList;
		}
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(strDisarmingList);
			JSONArray jsonArray = jsonObject.getJSONArray("timerGuardList");

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObjectItem = jsonArray.getJSONObject(i);
				Timing object = new Timing();
				if (jsonObjectItem.has("id"))
					object.setId(jsonObjectItem.getString("id"));
				if (jsonObjectItem.has("active"))
					object.setActive(jsonObjectItem.getString("active"));
				if (jsonObjectItem.has("guard")) {
					// Each known guard code maps to one localized label, stored as both guard and
					// name. An unknown code leaves both unset.
					if (jsonObjectItem.getString("guard").equals("GUARDED")) {
						object.setGuard(context
								.getString(R.string.ZNJJ_HOME_BUFANG_CHA));
						object.setName(context
								.getString(R.string.ZNJJ_HOME_BUFANG_CHA));
					} else if (jsonObjectItem.getString("guard").equals(
							"UNGUARD")) {
						object.setGuard(context
								.getString(R.string.ZNJJ_HOME_CEFANG_CHA));
						object.setName(context
								.getString(R.string.ZNJJ_HOME_CEFANG_CHA));
					} else if (jsonObjectItem.getString("guard").equals(
							"OUTER_GUARDED")) {
						object.setGuard(context
								.getString(R.string.ZNJJ_HOME_BIANJIE_CHA));
						object.setName(context
								.getString(R.string.ZNJJ_HOME_BIANJIE_CHA));
					}
				}

				if (jsonObjectItem.has("wdays"))
					object.setWdays(jsonObjectItem.getString("wdays"));
				if (jsonObjectItem.has("exception"))
					object.setException(jsonObjectItem.getString("exception"));

				if (jsonObjectItem.has("time")) {
					JSONObject jsonObjectTime = jsonObjectItem
							.getJSONObject("time");
					// hour and minute must exist once "time" is present, or the whole call returns
					// null. Single characters are zero-padded, so hour "7" and minute "5" give
					// "07:05", while longer strings pass through unchanged.
					String hour = jsonObjectTime.getString("hour");
					if (hour.length() < 2)
						hour = "0" + hour;
					String minute = jsonObjectTime.getString("minute");
					if (minute.length() < 2)
						minute = "0" + minute;
					object.setTime(hour + ":" + minute);
				}

				if (jsonObjectItem.has("date")) {
					JSONObject jsonObjectDate = jsonObjectItem
							.getJSONObject("date");
					String year = jsonObjectDate.getString("year");
					// An empty year is stored as the date ""; otherwise month and day are padded
					// like the time, so month "3" and day "9" append "-03-09" to the year.
					if (year != null && !year.equals("")) {
						String month = jsonObjectDate.getString("month");
						if (month.length() < 2)
							month = "0" + month;
						year += "-" + month + "-";
						String day = jsonObjectDate.getString("day");
						if (day.length() < 2)
							day = "0" + day;
						year += day;
					}
					object.setDate(year);

				}
				// Guard timers carry no actions, so the action list is set to null explicitly.
				object.setActionlist(null);
				dataList.add(object);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return dataList;
	}

	/*
	 * timerTaskList
	 */
	public static ArrayList<Timing> strTimingList(Context context,
			String strTimerList) {
		// Parses {"timerTaskList":[…]} into action timers. The time, date and action rules match
		// str2DisarmingList and str2SceneList, but it catches every Exception and returns a
		// partial list, never null.
		ArrayList<Timing> dataList = new ArrayList<Timing>();
		if (null == strTimerList || "".equals(strTimerList)) {
			return dataList;
		}
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(strTimerList);
			JSONArray jsonArray = jsonObject.getJSONArray("timerTaskList");

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObjectItem = jsonArray.getJSONObject(i);
				Timing timing = new Timing();
				// Every task timer gets the same localized guard label here, whereas
				// str2DisarmingList takes the guard from the payload; the name comes from the
				// payload instead.
				timing.setGuard(context.getString(R.string.ZNJJ_HOME_OTHER_CHA));

				if (jsonObjectItem.has("id"))
					timing.setId(jsonObjectItem.getString("id"));
				if (jsonObjectItem.has("name"))
					timing.setName(jsonObjectItem.getString("name"));
				if (jsonObjectItem.has("active"))
					timing.setActive(jsonObjectItem.getString("active"));

				if (jsonObjectItem.has("time")) {
					JSONObject jsonObjectTime = jsonObjectItem
							.getJSONObject("time");
					// Same padding as the guard timers: hour "9" and minute "30" give "09:30". A
					// missing hour or minute throws and ends parsing with the timers added so far.
					String hour = jsonObjectTime.getString("hour");
					if (hour.length() < 2)
						hour = "0" + hour;
					String minute = jsonObjectTime.getString("minute");
					if (minute.length() < 2)
						minute = "0" + minute;
					timing.setTime(hour + ":" + minute);
				}

				if (jsonObjectItem.has("date")) {
					JSONObject jsonObjectDate = jsonObjectItem
							.getJSONObject("date");
					String year = jsonObjectDate.getString("year");
					if (year != null && !year.equals("")) {
						String month = jsonObjectDate.getString("month");
						if (month.length() < 2)
							month = "0" + month;
						year += "-" + month + "-";
						String day = jsonObjectDate.getString("day");
						if (day.length() < 2)
							day = "0" + day;
						year += day;
					}
					timing.setDate(year);

				}

				if (jsonObjectItem.has("wdays"))
					timing.setWdays(jsonObjectItem.getString("wdays"));
				if (jsonObjectItem.has("exception"))
					timing.setException(jsonObjectItem.getString("exception"));

				if (jsonObjectItem.has("actionlist")) {
					ArrayList<Action> actionList = new ArrayList<Action>();
					JSONArray jsonArrayactionList = jsonObjectItem
							.getJSONArray("actionlist");
					// As in scenes, an empty "actionlist" leaves the timer's default list in
					// place, and actions without an objectId are dropped.
					if (jsonArrayactionList.length() > 0) {
						for (int j = 0; j < jsonArrayactionList.length(); j++) {
							JSONObject jsonObjectActionItem = jsonArrayactionList
									.getJSONObject(j);
							Action action = new Action();
							if (jsonObjectActionItem.has("objectId"))
								action.setObjectId(jsonObjectActionItem
										.getString("objectId"));
							if (jsonObjectActionItem.has("command"))
								action.setCommand(jsonObjectActionItem
										.getString("command"));
							if (jsonObjectActionItem.has("commandValue"))
								action.setCommandValue(jsonObjectActionItem
										.getString("commandValue"));
							if (jsonObjectActionItem.has("objectId"))
								actionList.add(action);
						}
						timing.setActionlist(actionList);
					}
				}
				dataList.add(timing);
			}
		} catch (Exception e) {
			Log.i("Test", e.toString());
			e.printStackTrace();
		}
		return dataList;
	}

}
