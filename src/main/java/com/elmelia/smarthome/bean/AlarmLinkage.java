/*
 * Serializable so that a whole linkage can travel in an Intent extra. Every list starts empty, but
 * the setters accept null, which is why the details screen checks local and remote again.
 */
package com.elmelia.smarthome.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Alarm linkage of one zone device: the actions run when it alarms. Camera ids to record
 * locally or upload are kept in local/remote, other actions sit on the objects in objs.
 */
public class AlarmLinkage implements Serializable {

	/**
	 * A fixed version id keeps linkages serialized earlier readable after fields are added.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String description;
	/**
	 * The details screen treats only "yes" as enabled and writes "yes" or "no".
	 */
	private String active;
	private String linked;
	private String zoneDevId;
	private ArrayList<String> local = new ArrayList<String>();
	private ArrayList<String> remote = new ArrayList<String>();
	private ArrayList<ConfigObj> objs = new ArrayList<ConfigObj>();
	/**
	 * The details screen's save replaces this list with actions built from local and remote at
	 * that moment.
	 */
	private ArrayList<Action> actions = new ArrayList<Action>();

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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getActive() {
		return active;
	}

	public void setActive(String active) {
		this.active = active;
	}

	public String getLinked() {
		return linked;
	}

	public void setLinked(String linked) {
		this.linked = linked;
	}

	public String getZoneDevId() {
		return zoneDevId;
	}

	public void setZoneDevId(String zoneDevId) {
		this.zoneDevId = zoneDevId;
	}

	public ArrayList<String> getLocal() {
		return local;
	}

	public void setLocal(ArrayList<String> local) {
		this.local = local;
	}

	public ArrayList<String> getRemote() {
		return remote;
	}

	public void setRemote(ArrayList<String> remote) {
		this.remote = remote;
	}

	public ArrayList<ConfigObj> getObjs() {
		return objs;
	}

	public void setObjs(ArrayList<ConfigObj> objs) {
		this.objs = objs;
	}

	public ArrayList<Action> getActions() {
		return actions;
	}

	public void setActions(ArrayList<Action> actions) {
		this.actions = actions;
	}

}
