/*
 * Holds one configured host object as a Serializable bean: what it is (id, cluster, type, subtype,
 * zonetype, region, name, icon), its live state (LQI, battery, value, enabled, online) and an
 * optional linked Action. Being Serializable lets a whole object travel in an Intent or Bundle
 * between screens.
 */
package com.elmelia.smarthome.bean;

import java.io.Serializable;

/**
 * A configured object of the host (zigbee device, zone, outlet...) with its live state
 * (LQI, battery, value, enabled, online) and, when linked, the action chosen for it.
 */
public class ConfigObj implements Serializable {

	/**
	 * A fixed version id, so a serialized copy still reads back after the class is recompiled
	 * without field changes; adding or retyping fields should be checked against stored or passed
	 * copies.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * LQI is the only numeric field; battery, value, enabled and online are strings that callers
	 * interpret themselves.
	 */
	private int LQI;
	private String battery;
	private String id;
	private String value;
	private String enabled;
	private String online;
	private String cluster;
	private String type;
	private String subtype;
	private String zonetype;
	private String region;
	private String name;
	private String icon;
	/**
	 * Null unless the object has been linked to an action; it is serialized along with the object.
	 */
	private Action action;

	public int getLQI() {
		return LQI;
	}

	public void setLQI(int LQI) {
		this.LQI = LQI;
	}

	public String getBattery() {
		return battery;
	}

	public void setBattery(String battery) {
		this.battery = battery;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getEnabled() {
		return enabled;
	}

	public void setEnabled(String enabled) {
		this.enabled = enabled;
	}

	public String getOnline() {
		return online;
	}

	public void setOnline(String online) {
		this.online = online;
	}

	public String getCluster() {
		return cluster;
	}

	public void setCluster(String cluster) {
		this.cluster = cluster;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSubtype() {
		return subtype;
	}

	public void setSubtype(String subtype) {
		this.subtype = subtype;
	}

	public void setZonetype(String zonetype) {
		this.zonetype = zonetype;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public Action getAction() {
		return action;
	}

	/**
	 * Keeps the given Action by reference, so editing it afterwards also changes this object's
	 * action.
	 */
	public void setAction(Action action) {
		this.action = action;
	}

}
