/*
 * Validates an ID number in three stages, each returning false early: the format regex, a strict
 * parse of the birth date in characters 6 to 13, then the weighted checksum.
 */
package com.brinovan.app.xiao.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Checks of the 18-digit resident identity card number (GB 11643-1999).
 */
public class IDCardUtils {

	private static final int[] WEIGHT = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7,
			9, 10, 5, 8, 4, 2 };
	private static final char[] CHECK = { '1', '0', 'X', '9', '8', '7', '6',
			'5', '4', '3', '2' };

	/**
	 * True for 17 digits and a check character that match, with a birth date that exists and is
	 * not in the future.
	 */
	public static boolean isValidate18Idcard(String idcard) {
		if (idcard == null || !idcard.matches("^\\d{17}[\\dXx]$")) {
			return false;
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		// Non-lenient parsing makes an impossible date such as month 13 fail instead of rolling
		// over into the next year.
		format.setLenient(false);
		try {
			Date birth = format.parse(idcard.substring(6, 14));
			if (birth.after(new Date())) {
				return false;
			}
		} catch (ParseException e) {
			return false;
		}
		// Each of the first 17 digits is multiplied by its weight and the products are summed; sum
		// % 11 picks the check character. For 110101199003074514 the sum is 206, 206 % 11 = 8, and
		// CHECK[8] is '4', the last character.
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (idcard.charAt(i) - '0') * WEIGHT[i];
		}
		return Character.toUpperCase(idcard.charAt(17)) == CHECK[sum % 11];
	}
}
