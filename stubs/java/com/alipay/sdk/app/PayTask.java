// Stand-in for Alipay's PayTask (not served by any registry). It answers unpaid (6001) unless a
// test's own call sets paid; the issue for pay gives it its signed result.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static boolean paid = false;

	/** Only a test's own call sets this. */
	public static void setPaid(boolean value) {
		paid = value;
	}

	public PayTask(Activity activity) {
	}

	public String pay(String payInfo) {
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}
}
