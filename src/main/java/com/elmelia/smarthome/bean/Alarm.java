package com.elmelia.smarthome.bean;

/**
 * One alarm message of a host, as the web service and the local Alarm table hold it;
 * info is the JSON array of its pictures and clips, updatetime when info was last fetched.
 */
public class Alarm {

	private String alarmid;
	private String hostid;
	private int type;
	private String location;
	private String message;
	private String timestamp;
	private String imgh264;
	private String info;
	private String updatetime;
	private int isClick;

	public String getAlarmid() {
		return alarmid;
	}

	public void setAlarmid(String alarmid) {
		this.alarmid = alarmid;
	}

	public String getHostid() {
		return hostid;
	}

	public void setHostid(String hostid) {
		this.hostid = hostid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public void setImgh264(String imgh264) {
		this.imgh264 = imgh264;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}

	public int getIsClick() {
		return isClick;
	}

	public void setIsClick(int isClick) {
		this.isClick = isClick;
	}

}
