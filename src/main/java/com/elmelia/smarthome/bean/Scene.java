package com.elmelia.smarthome.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A scene of the host. Sent to the host as Gson JSON, so the fields are exactly the wire keys.
 */
public class Scene implements Serializable {

	private static final long serialVersionUID = 1L;

	private String sceneId;
	private String name;
	private String image;
	private ArrayList<Action> actionlist;

	public String getSceneId() {
		return sceneId;
	}

	public void setSceneId(String sceneId) {
		this.sceneId = sceneId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public ArrayList<Action> getActionlist() {
		return actionlist;
	}

	public void setActionlist(ArrayList<Action> actionlist) {
		this.actionlist = actionlist;
	}

}
