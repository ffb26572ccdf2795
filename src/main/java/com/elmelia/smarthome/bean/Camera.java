/*
 * Serializable holder for one camera channel together with its host's connection details: address,
 * port, user, protocol and status. Every value, numbers included, is kept as a String, so port and
 * channel must be parsed before any numeric use. No field is checked or defaulted here, and any of
 * them can be null.
 */
package com.elmelia.smarthome.bean;

import java.io.Serializable;

/**
 * One channel of an IP camera host, flattened with the host's fields (the field names are
 * the keys of the Gson copy kept in SharedPreferences).
 */
public class Camera implements Serializable {

	/**
	 * A fixed version id keeps a serialized Camera readable after fields change.
	 */
	private static final long serialVersionUID = 1L;

	private String uuid;
	private String description;
	private String channel;
	private String region;
	private String active;
	private String name;
	private String type;
	private String subType;
	private String ipaddr;
	/**
	 * Held as text, with no range or format check.
	 */
	private String port;
	private String user;
	private String pwd;
	private String protocol;
	private String status;
	private String sdate;
	private String micon;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getActive() {
		return active;
	}

	public void setActive(String active) {
		this.active = active;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSubType() {
		return subType;
	}

	public void setSubType(String subType) {
		this.subType = subType;
	}

	public String getIpaddr() {
		return ipaddr;
	}

	public void setIpaddr(String ipaddr) {
		this.ipaddr = ipaddr;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getSdate() {
		return sdate;
	}

	public void setSdate(String sdate) {
		this.sdate = sdate;
	}

	public void setMicon(String micon) {
		this.micon = micon;
	}

}
