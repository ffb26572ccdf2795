/*
 * Serializable command holder for the target object id, the command and its value, all kept as
 * strings, null until set and stored by plain setters without checks.
 */
package com.elmelia.smarthome.bean;

import java.io.Serializable;

public class Controller implements Serializable{
	
	private String objectId;
	
	private String commandValue;
	
	private String command;

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public String getCommandValue() {
		return commandValue;
	}

	public void setCommandValue(String commandValue) {
		this.commandValue = commandValue;
	}

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}
	
	

}
