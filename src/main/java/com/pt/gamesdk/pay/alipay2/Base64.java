/*
 * Thin wrapper over android.util.Base64 that encodes without line breaks and decodes with the
 * default flags.
 */
package com.pt.gamesdk.pay.alipay2;

public class Base64 {

	public static String encode(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}

	/** Line breaks and other whitespace in str are skipped. */
	public static byte[] decode(String str) {
		return android.util.Base64.decode(str, android.util.Base64.DEFAULT);
	}
}
