/*
 * Builds time-stamp text.
 */
package com.pt.gamesdk.tools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StringUtil {

	/** 当前时间，格式 yyyy-MM-dd HH:mm:ss */
	public static String getDateTime() {
		// A new formatter is made on each call because SimpleDateFormat is not thread-safe; it
		// uses the device's default time zone.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		return df.format(new Date());
	}
}
