/*
 * Keeps one shared instance that removes duplicate strings from a list while keeping their order;
 * getInstance does not use its context and always returns that instance.
 */
package com.elmelia.smarthome.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * 公共工具：列表去重等。
 */
public class BaseCommon {

	private static BaseCommon instance = new BaseCommon();

	public static BaseCommon getInstance(Context context) {
		return instance;
	}

	/**
	 * 去掉重复项，保留第一次出现的顺序。
	 */
	public ArrayList<String> removeDuplicate(List<String> list) {
		// The LinkedHashSet keeps only the first copy of each string, in insertion order, so
		// ["a","b","a"] becomes ["a","b"]; a null list throws.
		return new ArrayList<String>(new LinkedHashSet<String>(list));
	}
}
