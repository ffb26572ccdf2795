package com.elmelia.smarthome.bean;

/**
 * One linked action (objectId, command, commandValue) of a scene, timer or alarm linkage. It is
 * the same record as Controller and adds no fields, so Gson writes exactly those three keys.
 */
public class Action extends Controller {

	public Action() {
	}

	public Action(String objectId, String command, String commandValue) {
		setObjectId(objectId);
		setCommand(command);
		setCommandValue(commandValue);
	}

}
