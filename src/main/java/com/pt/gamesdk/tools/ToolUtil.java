/*
 * Static helpers. Preferences and connectivity are delegated to PtTool, alongside MD5, folders on
 * external storage, millisecond time stamps, UTF-8 URL encoding and decoding, and short toasts.
 */
package com.pt.gamesdk.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.widget.Toast;

import com.pt.MoTa.migu.PtTool;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;

public class ToolUtil {

	private static final String TAG = "ToolUtil";

	/** The SDK's preferences file, the same one PtTool keeps. */
	public static SharedPreferences getShare(Context context) {
		return PtTool.getShare(context);
	}

	public static boolean isConnect(Context context) {
		return PtTool.isConnect(context);
	}

	/** MD5 of the UTF-8 bytes as 32 lower-case hex digits; "" if it can't be computed. */
	public static String getMD5(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// A null str also ends in the catch and gives an empty string.
			byte[] digest = md.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff keeps a negative byte to two digits, so (byte) -1 prints ff.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			LogUtil.e(TAG, "md5异常:" + e.getMessage());
			return "";
		}
	}

	/** The folder dirName on the external storage, made if missing, ending with '/'. */
	public static String getSDPath(String dirName) {
		File dir = new File(Environment.getExternalStorageDirectory(), dirName);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The trailing '/' lets callers append a file name directly.
		return dir.getAbsolutePath() + "/";
	}

	/** 时间戳，毫秒 */
	public static String getTsStr() {
		// Decimal milliseconds since the epoch, as text.
		return System.currentTimeMillis() + "";
	}

	public static String getURLEncoder(String str) {
		// Both URL helpers map null to an empty string and fall back to the input when UTF-8
		// handling fails.
		if (str == null) {
			return "";
		}
		try {
			// Uses form encoding, so "a b&c" becomes "a+b%26c".
			return URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return str;
		}
	}

	public static String getURLDecoder(String str) {
		if (str == null) {
			return "";
		}
		try {
			// Malformed input such as "%zz" throws IllegalArgumentException, which is caught here
			// so str is returned unchanged.
			return URLDecoder.decode(str, "UTF-8");
		} catch (Exception e) {
			return str;
		}
	}

	public static void toastShow(String msg, Context context) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
