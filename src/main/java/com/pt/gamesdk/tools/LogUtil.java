/*
 * Wrappers over android.util.Log that write only while the shared static flag equals "ptrue".
 */
package com.pt.gamesdk.tools;

import android.util.Log;

public class LogUtil {
	/**
	 * It stays null until a caller sets it, so all logging is off by default.
	 */
	public static String flag;

	public static void d(String tag, String msg) {
		if ("ptrue".equals(flag)) {
			Log.d(tag, msg);
		}

	}

	public static void e(String tag, String msg) {
		if ("ptrue".equals(flag)) {
			Log.e(tag, msg);
		}

	}

	public static void i(String tag, String msg) {
		if ("ptrue".equals(flag)) {
			Log.i(tag, msg);
		}

	}

	public static void v(String tag, String msg) {
		if ("ptrue".equals(flag)) {
			Log.v(tag, msg);
		}

	}

	public static void w(String tag, String msg) {
		if ("ptrue".equals(flag)) {
			Log.w(tag, msg);
		}

	}

}
