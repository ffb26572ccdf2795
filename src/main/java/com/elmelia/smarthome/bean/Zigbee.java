/*
 * Serializable description of one Zigbee node. It holds numeric addressing fields (cluster,
 * endpoint, network address, logical type, subtype) and text fields (id, name, icon, region,
 * type). It also keeps a validity flag stored as text, plus extras for travel time, zone type and
 * a normally-open setting, all reached through plain getters and setters.
 */
package com.elmelia.smarthome.bean;

import java.io.Serializable;

public class Zigbee implements Serializable{

	/**
	 * Fixing this id keeps stored forms readable across builds; changing it makes older serialized
	 * objects fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = -5821642272031743898L;
	private int cluster;
	private int endpoint;
	private String icon;
	private String id;
	private int logicaltype;
	private String name;
	private int nwkaddr;
	private String region;
	private int subtype;
	private String type;
	/**
	 * Held as the text "true" by default, so checks compare strings, not booleans.
	 */
	private String valid = "true";
	
	private int travelTime = 0;//行程
	
	/**
	 * Starts empty rather than null, unlike the other strings; travelTime and normalOpen start at
	 * 0.
	 */
	private String zonetype = "";
	
	private int normalOpen = 0; //防区常开常闭
	
	public int getCluster() {
		return cluster;
	}
	public void setCluster(int cluster) {
		this.cluster = cluster;
	}
	public int getEndpoint() {
		return endpoint;
	}
	public void setEndpoint(int endpoint) {
		this.endpoint = endpoint;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public int getLogicaltype() {
		return logicaltype;
	}
	public void setLogicaltype(int logicaltype) {
		this.logicaltype = logicaltype;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getNwkaddr() {
		return nwkaddr;
	}
	public void setNwkaddr(int nwkaddr) {
		this.nwkaddr = nwkaddr;
	}
	public String getRegion() {
		return region;
	}
	public void setRegion(String region) {
		this.region = region;
	}
	public int getSubtype() {
		return subtype;
	}
	public void setSubtype(int subtype) {
		this.subtype = subtype;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getValid() {
		return valid;
	}
	public void setValid(String valid) {
		this.valid = valid;
	}
	
	public int getTravelTime() {
		return travelTime;
	}
	public void setTravelTime(int travelTime) {
		this.travelTime = travelTime;
	}
	public String getZonetype() {
		return zonetype;
	}
	public void setZonetype(String zonetype) {
		this.zonetype = zonetype;
	}
	public int getNormalOpen() {
		return normalOpen;
	}
	public void setNormalOpen(int normalOpen) {
		this.normalOpen = normalOpen;
	}
	
	
	
}
