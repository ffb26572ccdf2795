package com.elmelia.smarthome.bean;

import java.util.ArrayList;

/**
 * A ResultModel that also carries the list the request returned.
 */
public class ArrayListResult<T> extends ResultModel {

	private ArrayList<T> list;

	public ArrayList<T> getList() {
		return list;
	}

	public void setList(ArrayList<T> list) {
		this.list = list;
	}

}
