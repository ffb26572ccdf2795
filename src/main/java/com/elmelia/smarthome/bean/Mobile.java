package com.elmelia.smarthome.bean;

/**
 * The phone's hardware and system version, sent with the terminal info.
 */
public class Mobile {

	private String hardware;
	private String software;

	public String getHardware() {
		return hardware;
	}

	public void setHardware(String hardware) {
		this.hardware = hardware;
	}

	public String getSoftware() {
		return software;
	}

	public void setSoftware(String software) {
		this.software = software;
	}

}
