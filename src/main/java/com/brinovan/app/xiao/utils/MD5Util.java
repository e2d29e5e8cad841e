/*
 * Hashes a string to a hex MD5 digest. Both checked exceptions are wrapped as
 * IllegalStateException, since every Java platform must provide MD5 and UTF-8.
 */
package com.brinovan.app.xiao.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

	/** The MD5 of the UTF-8 bytes of str, as 32 lower-case hex digits. */
	public static String string2MD5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(
					str.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff keeps the byte unsigned, so -1 prints as ff rather than as a
				// sign-extended value.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
