/*
 * Holds a result code and info text that start as "999" and "0" until their setters replace them.
 */
package com.elmelia.smarthome.bean;

public class ResultModel {
	
	private String ResultCode;
	
	private String Info;
	
	public ResultModel(){
		ResultCode = "999";
		Info = "0";
	}

	public String getResultCode() {
		return ResultCode;
	}

	public void setResultCode(String resultCode) {
		ResultCode = resultCode;
	}

	public String getInfo() {
		return Info;
	}

	public void setInfo(String info) {
		Info = info;
	}
	
	
}
