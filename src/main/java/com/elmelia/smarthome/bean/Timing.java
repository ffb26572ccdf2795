package com.elmelia.smarthome.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A timer of the host: a guard timer (guard holds the localized guard state) or a task timer
 * with its actions. time is "HH:mm", date "yyyy-MM-dd" or empty, wdays the repeat days ("135").
 */
public class Timing implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String active;
	private String guard;
	private String time;
	private String date;
	private String wdays;
	private String exception;
	private ArrayList<Action> actionlist;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getActive() {
		return active;
	}

	public void setActive(String active) {
		this.active = active;
	}

	public String getGuard() {
		return guard;
	}

	public void setGuard(String guard) {
		this.guard = guard;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getWdays() {
		return wdays;
	}

	public void setWdays(String wdays) {
		this.wdays = wdays;
	}

	public String getException() {
		return exception;
	}

	public void setException(String exception) {
		this.exception = exception;
	}

	public ArrayList<Action> getActionlist() {
		return actionlist;
	}

	public void setActionlist(ArrayList<Action> actionlist) {
		this.actionlist = actionlist;
	}

}
