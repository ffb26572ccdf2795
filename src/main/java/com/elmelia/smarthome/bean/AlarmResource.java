/*
 * Serializable holder pairing a picture URL with a picture type string, both null until set and
 * stored without checks.
 */
package com.elmelia.smarthome.bean;

import java.io.Serializable;

public class AlarmResource implements Serializable{

	private String picUrl;
	private String pictype;
	
	public String getPicUrl() {
		return picUrl;
	}
	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}
	public String getPictype() {
		return pictype;
	}
	public void setPictype(String pictype) {
		this.pictype = pictype;
	}
	
	
	
}
