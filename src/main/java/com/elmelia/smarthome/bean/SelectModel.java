package com.elmelia.smarthome.bean;

/**
 * One choice of a filter grid: its id (alarm type code or region index, -1 for a blank cell)
 * and the text shown.
 */
public class SelectModel {

	private int id;

	private String name;

	public SelectModel(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

}
