package com.elmelia.smarthome.bean;

import java.io.Serializable;

/**
 * A region (room) of the home: its name and the file name of its picture.
 */
public class Region implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;

	private String img;

	public Region() {
	}

	public Region(String name, String img) {
		this.name = name;
		this.img = img;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

}
