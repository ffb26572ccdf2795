package com.elmelia.smarthome.bean;

/**
 * A host and the time from which its newer alarms are asked for.
 */
public class HostUpdateTime {

	private String deviceId;

	private String startTime;

	public HostUpdateTime(String deviceId, String startTime) {
		this.deviceId = deviceId;
		this.startTime = startTime;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getStartTime() {
		return startTime;
	}

}
