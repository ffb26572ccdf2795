/*
 * Describes one account on the host's user list: username, alias, the client's system, version and
 * machine, subscriptionState, location, online flag, comment and timestamp. Every field is a
 * string with a setter, but only username and comment can be read back through getters.
 */
package com.elmelia.smarthome.bean;

/**
 * A user (account) of the host, as the host's user list gives it.
 */
public class HostUser {

	/**
	 * Together with comment, one of only two values callers can read back from this bean.
	 */
	private String username;
	private String alias;
	private String system;
	private String version;
	private String machine;
	private String subscriptionState;
	private String location;
	private String online;
	private String comment;
	private String timestamp;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public void setSystem(String system) {
		this.system = system;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setMachine(String machine) {
		this.machine = machine;
	}

	public void setSubscriptionState(String subscriptionState) {
		this.subscriptionState = subscriptionState;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setOnline(String online) {
		this.online = online;
	}

	/**
	 * Together with getUsername, one of the only two getters in this class.
	 */
	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

}
