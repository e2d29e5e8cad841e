/*
 * Holds precompiled patterns for phone, name, pay password and email input, shared through one
 * lazily made instance. Every check returns false for null rather than throwing.
 */
package com.brinovan.app.xiao.utils;

import java.util.regex.Pattern;

/**
 * Format checks of what the user types.
 */
public class MyUtils {

	private static MyUtils instance;

	/**
	 * The second digit in 3-9 plus nine more digits makes exactly 11, so 13800138000 passes and
	 * 12800138000 fails.
	 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	private static final Pattern ZHONGWEN = Pattern.compile("^[\\u4e00-\\u9fa5·]{2,15}$");
	private static final Pattern PAY_NUMBER = Pattern.compile("^\\d{6}$");
	private static final Pattern EMAIL = Pattern
			.compile("^[\\w.+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

	public static synchronized MyUtils getInstance() {
		if (instance == null) {
			instance = new MyUtils();
		}
		return instance;
	}

	/** A mainland mobile number: 11 digits starting with 13 to 19. */
	public boolean isMobileNO(String mobile) {
		return mobile != null && MOBILE.matcher(mobile).matches();
	}

	/** A real name: 2 to 15 Chinese characters (a middle dot allowed). */
	public boolean isZHONGWEN(String name) {
		return name != null && ZHONGWEN.matcher(name).matches();
	}

	/** A pay password: exactly six digits. */
	public boolean checkNumber(String psd) {
		return psd != null && PAY_NUMBER.matcher(psd).matches();
	}

	public boolean isEmail(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}
}
