/*
 * Receives an async call's result as an Object: a String or null from queries, or an Integer
 * status from firmware upgrade.
 */
package com.torvato.smarthomesdk;

public interface SHResultListener {

	void onResult(Object result);
}
