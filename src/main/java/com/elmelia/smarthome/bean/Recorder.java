/*
 * Stores one local recording row: an int id, the owning username, name and date, the icon and
 * video paths, an int type, the timelong length and an isDelete mark. All values are plain fields
 * with getters and setters.
 */
package com.elmelia.smarthome.bean;

/**
 * One local recording (snapshot or video) of the History table; isDelete marks it for deletion.
 */
public class Recorder {

	/**
	 * An int row id, unlike the string ids used by the host-side beans.
	 */
	private int id;
	private String username;
	private String name;
	private String date;
	private String icon;
	private String video;
	private int type;
	/**
	 * Length of the recording as a whole int; the unit is not fixed by this class.
	 */
	private int timelong;
	/**
	 * An int flag rather than a boolean, so it maps directly onto a numeric table column.
	 */
	private int isDelete;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getVideo() {
		return video;
	}

	public void setVideo(String video) {
		this.video = video;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getTimelong() {
		return timelong;
	}

	public void setTimelong(int timelong) {
		this.timelong = timelong;
	}

	public int getIsDelete() {
		return isDelete;
	}

	public void setIsDelete(int isDelete) {
		this.isDelete = isDelete;
	}

}
