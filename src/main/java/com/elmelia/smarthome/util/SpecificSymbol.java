/*
 * Checks a name character by character against a fixed set of ASCII and full-width punctuation
 * marks.
 */
package com.elmelia.smarthome.util;

/**
 * 检查名称中的特殊符号。
 */
public class SpecificSymbol {

	private static final String SYMBOLS = "`~!@#$%^&*()+=|{}':;\",\\[].<>/?！￥…（）—【】‘’；：“”。，、？";

	/**
	 * 不含特殊符号时返回 true。
	 */
	public static boolean Symbol(String str) {
		// An empty string has no characters to check and returns true; a null string throws.
		for (int i = 0; i < str.length(); i++) {
			if (SYMBOLS.indexOf(str.charAt(i)) >= 0)
				return false;
		}
		return true;
	}
}
