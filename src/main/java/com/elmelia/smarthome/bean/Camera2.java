/*
 * Holds one camera host as a plain mutable bean: its name, type and subtype, network address and
 * port, login user and pwd, protocol, status and sdate, plus the list of its Channels. Every field
 * has a setter, and every field except sdate also has a getter.
 */
package com.elmelia.smarthome.bean;

import java.util.ArrayList;

/**
 * One IP camera host of the host's camera list, with its channels.
 */
public class Camera2 {

	private String name;
	private String type;
	private String subType;
	private String ipaddr;
	/**
	 * The port is kept as text, like the address, so any caller that needs a number must parse it
	 * itself.
	 */
	private String port;
	private String user;
	private String pwd;
	private String protocol;
	private String status;
	private String sdate;
	/**
	 * Stays null until setChannels is called, so readers of getChannels must allow for null.
	 */
	private ArrayList<Channels> channels;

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

	public void setSdate(String sdate) {
		this.sdate = sdate;
	}

	public ArrayList<Channels> getChannels() {
		return channels;
	}

	/**
	 * Stores the caller's list itself, so later changes to that list show through getChannels.
	 */
	public void setChannels(ArrayList<Channels> channels) {
		this.channels = channels;
	}

}
