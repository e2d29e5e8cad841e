/*
 * Small checks for typed text, and a display mask for phone numbers.
 */
package com.brinovan.app.xiao.utils;

public class VerifyTool {

	/** True when str holds a Chinese character. */
	public static boolean isCN(String str) {
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			// The range is the basic CJK ideograph block, the same one MyUtils uses for names.
			if (c >= '\u4e00' && c <= '\u9fa5') {
				return true;
			}
		}
		return false;
	}

	/** True when min <= length of str <= max. */
	public static boolean isCheckLength(String str, int min, int max) {
		return str.length() >= min && str.length() <= max;
	}

	/** A phone number for display, its middle four digits hidden: 138****5678. */
	public static String maskPhone(String phone) {
		// Shorter input, such as 1380000, is returned unmasked.
		if (phone == null || phone.length() < 11) {
			return phone;
		}
		return phone.substring(0, 3) + "****" + phone.substring(7);
	}
}
