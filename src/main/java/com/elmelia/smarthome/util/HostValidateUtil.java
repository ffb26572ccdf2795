/*
 * Builds and parses the JSON messages for managing a host's users. Each request method fills a new
 * object with type 129 and a subtype from 0 to 5, logs it and sends it to the given id through
 * SHDataTransporterNative. getUserList turns a reply into lists of active and pending HostUser
 * objects. One lazily created instance is shared, and each request method overwrites the arrs
 * field, so calls made at the same time on that instance share it. JSON errors are printed and
 * swallowed, so a request that fails while being built is never sent.
 */
package com.elmelia.smarthome.util;

import android.util.Log;

import com.elmelia.smarthome.bean.HostUser;
import com.torvato.foundation.shdt.SHDataTransporterNative;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HostValidateUtil {

	/**
	 * Holds the request most recently built; each request method replaces it before filling it, so
	 * it never carries keys over from an earlier call.
	 */
	private JSONObject arrs;
	private static HostValidateUtil instance;

	/**
	 * Creates the instance on the first call and returns that same object on each later call.
	 */
	public static HostValidateUtil getInstance() {
		if(null == instance) {
			instance = new HostValidateUtil();
		}
		return instance;
	}

	/**
	 * Logs the full message body at info level under the tag "HostValidateUtil" before sending it.
	 */
	private void sendMessage(String id, String msg) {
		Log.i("HostValidateUtil", msg);
		SHDataTransporterNative.sendMessage(id, msg);
	}
	
	/**
	 * Copies each of the ten keys only when it is present, so a missing key leaves that HostUser
	 * field at its default; on a JSON error it returns the user with the fields set so far.
	 */
	private HostUser getUser(JSONObject obj) {
		HostUser user = new HostUser();
		try {
			if(obj.has("username")) {
				user.setUsername(obj.getString("username"));
			}
			if(obj.has("alias")) {
				user.setAlias(obj.getString("alias"));
			}
			if(obj.has("system")) {
				user.setSystem(obj.getString("system"));
			}
			if(obj.has("version")) {
				user.setVersion(obj.getString("version"));
			}
			if(obj.has("machine")) {
				user.setMachine(obj.getString("machine"));
			}
			if(obj.has("subscription_state")) {
				user.setSubscriptionState(obj.getString("subscription_state"));
			}
			if(obj.has("location")) {
				user.setLocation(obj.getString("location"));
			}
			if(obj.has("online")) {
				user.setOnline(obj.getString("online"));
			}
			if(obj.has("comment")) {
				user.setComment(obj.getString("comment"));
			}
			if(obj.has("timestamp")) {
				user.setTimestamp(obj.getString("timestamp"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return user;
	}
	
	/*
	 * get user list: key 0 holds active users, key 1 pending users
	 * */
	public HashMap<Integer, ArrayList>  getUserList(String data) {
		// Empty or null data yields a map holding two empty lists, while a reply containing
		// "errcode" yields null. For example,
		// {"active_users":[{"username":"a"}],"pending_users":[]} gives key 0 one user and key 1 an
		// empty list. If "pending_users" is missing, the exception is caught after the active list
		// is filled, and key 1 stays empty.
		HashMap<Integer, ArrayList> userMap = new HashMap<Integer, ArrayList>();
		ArrayList<HostUser> list = new ArrayList<HostUser>();
		ArrayList<HostUser> pendingList = new ArrayList<HostUser>();
		if(null != data && !"".equals(data)) {
			try {
				JSONObject obj = new JSONObject(data);
				if(obj.has("errcode")) {
					return null;
				}
				JSONArray array = obj.getJSONArray("active_users");
				for(int i=0; i<array.length(); i++) {
					JSONObject objUser = array.getJSONObject(i);
					HostUser user = getUser(objUser);
					list.add(user);
				}
				JSONArray pendingArray = obj.getJSONArray("pending_users");
				for(int i=0; i<pendingArray.length(); i++) {
					JSONObject objUser = pendingArray.getJSONObject(i);
					HostUser user = getUser(objUser);
					pendingList.add(user);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		userMap.put(0, list);
		userMap.put(1, pendingList);
		return userMap;
	}
	
	// message type 129 is host user management; subtype selects the operation
	public void requestRegister(String id, String name) {
		// Subtype 0 sends the given name as "comment", with fixed system, version and machine
		// strings that are not read from the device.
		arrs = new JSONObject();
		try {
			arrs.put("type", 129);
			arrs.put("subtype", 0);
			arrs.put("comment", name);
			arrs.put("system", "apple");
			arrs.put("version", "8.1");
			arrs.put("machine", "iPhone5S");
			sendMessage(id, arrs.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Subtype 1 names the target user by "username" only.
	 */
	public void deleteUser(String id, String name) {
		arrs = new JSONObject();
		try {
			arrs.put("type", 129);
			arrs.put("subtype", 1);
			arrs.put("username", name);
			sendMessage(id, arrs.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same shape as deleteUser; only the subtype, 2, differs.
	 */
	public void defriend(String id, String name) {
		arrs = new JSONObject();
		try {
			arrs.put("type", 129);
			arrs.put("subtype", 2);
			arrs.put("username", name);
			sendMessage(id, arrs.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	public void validateSuccess(String id, String name) {
		arrs = new JSONObject();
		try {
			arrs.put("type", 129);
			arrs.put("subtype", 3);			
			arrs.put("username", name);
			sendMessage(id, arrs.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Subtype 4 sends a location with the same three fixed strings as requestRegister and no
	 * username.
	 */
	public void postUserinfo(String id, String location) {
		arrs = new JSONObject();
		try {
			arrs.put("type", 129);
			arrs.put("subtype", 4);
			arrs.put("location", location); 
			arrs.put("system", "apple");
			arrs.put("version", "8.1");
			arrs.put("machine", "iPhone5S");
			sendMessage(id, arrs.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Subtype 5 sends the user's name together with the new alias.
	 */
	public void editUserinfo(String id, String name, String alias) {
		arrs = new JSONObject();
		try {
			arrs.put("type", 129);
			arrs.put("subtype", 5);
			arrs.put("username", name);
			arrs.put("alias", alias);
			sendMessage(id, arrs.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
