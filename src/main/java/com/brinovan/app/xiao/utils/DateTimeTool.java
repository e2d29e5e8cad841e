/*
 * Formats server timestamps for display: seconds become the milliseconds Date needs, shown in the
 * device's time zone, and text that isn't a number comes back unchanged.
 */
package com.brinovan.app.xiao.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTimeTool {

	/** A time in seconds since 1970, as the server sends it, shown as yyyy-MM-dd. */
	public static String getTimeStr2(String seconds) {
		try {
			long time = Long.parseLong(seconds.trim()) * 1000L;
			return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
		} catch (NumberFormatException e) {
			return seconds;
		}
	}
}
