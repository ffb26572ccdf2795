/*
 * Describes one channel of a Camera2 host: its uuid, description, channel, region and active flag,
 * all kept as strings with a getter and setter for each.
 */
package com.elmelia.smarthome.bean;

/**
 * One channel of a camera host (Camera2).
 */
public class Channels {

	private String uuid;
	private String description;
	private String channel;
	private String region;
	/**
	 * A string rather than a boolean, so callers compare its text to decide whether the channel is
	 * active.
	 */
	private String active;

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

}
