/*
 * Gives a single emptiness test for strings that may come from parsed JSON.
 */
package com.brinovan.app.xiao.utils;

public class StringUtil {

	/**
	 * True for null, "" and the text "null" (what org.json's getString gives for a JSON null).
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0 || str.equals("null");
	}
}
