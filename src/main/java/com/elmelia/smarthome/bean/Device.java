/*
 * Serializable record of one host device. It holds two SDK connection objects, a data channel and
 * a home controller, next to an on/off flag, a numeric state value and descriptive strings such as
 * number, label, IP, version and model. Every member is a plain getter or setter with no checks.
 */
package com.elmelia.smarthome.bean;

import com.torvato.foundation.shdt.SHDataChannel;
import com.torvato.smarthomesdk.SHHomeController;

import java.io.Serializable;

public class Device implements Serializable{

	/**
	 * Neither object is created here; both stay null until their setters run.
	 */
	private SHDataChannel dataChannel;
	private SHHomeController homeController;
	
	public SHDataChannel getDataChannel() {
		return dataChannel;
	}
	public void setDataChannel(SHDataChannel dataChannel) {
		this.dataChannel = dataChannel;
	}
	public SHHomeController getHomeController() {
		return homeController;
	}
	public void setHomeController(SHHomeController homeController) {
		this.homeController = homeController;
	}
	/**
	 * 设备的状态
	 */
	private boolean state = false;
	/**
	 * 设备的状态值
	 */
	private int stateValue = 0;
	
	/**
	 * state starts false and stateValue starts at 0 until set.
	 */
	public boolean isState() {
		return state;
	}
	public void setState(boolean state) {
		this.state = state;
	}
	
	public int getStateValue() {
		return stateValue;
	}
	public void setStateValue(int stateValue) {
		this.stateValue = stateValue;
	}
	
	/**
	 * Identity strings start as null and take any text, so hostIp is not checked to be an address.
	 */
	private String id;//ID
	
	private String no;//编号
	
	private String identify;//标识
	
	private String lable;//标签名字
	
	private String hostIp;//ip
	
	private String hostVersion;//版本
	
	private String hostModel;//型号
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	
	public String getNo() {
		return no;
	}
	public void setNo(String no) {
		this.no = no;
	}
	
	public String getIdentify() {
		return identify;
	}
	public void setIdentify(String identify) {
		this.identify = identify;
	}
	
	public String getLable() {
		return lable;
	}
	public void setLable(String lable) {
		this.lable = lable;
	}
	
	public String getHostIp() {
		return hostIp;
	}
	public void setHostIp(String hostIp) {
		this.hostIp = hostIp;
	}
	
	public String getHostVersion() {
		return hostVersion;
	}
	public void setHostVersion(String hostVersion) {
		this.hostVersion = hostVersion;
	}
	
	public String getHostModel() {
		return hostModel;
	}
	public void setHostModel(String hostModel) {
		this.hostModel = hostModel;
	}
	
	
	
}
