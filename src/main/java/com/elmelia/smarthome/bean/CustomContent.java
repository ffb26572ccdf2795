/*
 * Holds one pushed message as a Serializable bean, so it can ride in an Intent extra from the
 * notification to the screen that shows it. ntype and subtype classify the message, while host_id,
 * camera, alarm_type, guard_state and username give its context, and sound and time drive how and
 * when it is presented.
 */
package com.elmelia.smarthome.bean;

import java.io.Serializable;

/**
 * A pushed message (alarm, guard change, host request) waiting to be shown; sound is a raw
 * resource id.
 */
public class CustomContent implements Serializable {

	/**
	 * A fixed version id keeps copies serialized into a pending notification Intent readable after
	 * reinstalling a build with the same fields.
	 */
	private static final long serialVersionUID = 1L;

	private int ntype;
	private String host_id;
	private String title;
	private String description;
	private String cam_uuid;
	private String cam_name;
	private int alarm_type;
	private int guard_state;
	private int subtype;
	private String username;
	/**
	 * An int raw resource id, such as the one AlarmType_e.SoundType returns, not a file name.
	 */
	private int sound;
	/**
	 * A long set by the caller; the class applies no unit or clock of its own.
	 */
	private long time;

	public int getNtype() {
		return ntype;
	}

	public void setNtype(int ntype) {
		this.ntype = ntype;
	}

	public String getHost_id() {
		return host_id;
	}

	public void setHost_id(String host_id) {
		this.host_id = host_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCam_uuid() {
		return cam_uuid;
	}

	public void setCam_uuid(String cam_uuid) {
		this.cam_uuid = cam_uuid;
	}

	/**
	 * cam_name, alarm_type, guard_state and username can only be written here; this class offers
	 * no getters for them.
	 */
	public void setCam_name(String cam_name) {
		this.cam_name = cam_name;
	}

	public void setAlarm_type(int alarm_type) {
		this.alarm_type = alarm_type;
	}

	public void setGuard_state(int guard_state) {
		this.guard_state = guard_state;
	}

	public int getSubtype() {
		return subtype;
	}

	public void setSubtype(int subtype) {
		this.subtype = subtype;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public int getSound() {
		return sound;
	}

	public void setSound(int sound) {
		this.sound = sound;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

}
