// Stand-in for Alipay's PayTask (not served by any registry). It answers unpaid (6001) unless a
// test's own call sets paid. Paid: Alipay's back end (backEnd) tells the merchant that the order
// out_trade_no is paid, and pay answers resultStatus={9000} with the order info plus
// success="true", signed SHA1withRSA with Alipay's key pair, whose public key merchants verify
// with. A test's own call (setForged) makes a forged 9000 answer instead: nothing is paid and the
// content is changed after signing.
package com.alipay.sdk.app;

import android.app.Activity;

import java.security.KeyPair;
import java.security.PublicKey;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;

import vendorstub.VendorServer;

public class PayTask {

	private static final KeyPair KEYS = VendorServer.rsaKeys();
	private static final AtomicInteger TRADES = new AtomicInteger();

	private static boolean paid = false;
	private static boolean forged = false;

	/** Alipay's back end: told (merchant's order id, Alipay trade no) of each paid order. */
	public static BiConsumer<String, String> backEnd;

	/** Only a test's own call sets this. */
	public static void setPaid(boolean value) {
		paid = value;
	}

	/** Only a test's own call sets this. */
	public static void setForged(boolean value) {
		forged = value;
	}

	/** Alipay's public key, as merchants hold it. */
	public static PublicKey publicKey() {
		return KEYS.getPublic();
	}

	public PayTask(Activity activity) {
	}

	/** payInfo: the order info, then &sign="..."&sign_type="RSA". */
	public String pay(String payInfo) {
		int end = payInfo.indexOf("&sign=");
		String orderInfo = end < 0 ? payInfo : payInfo.substring(0, end);
		String outTradeNo = field(orderInfo, "out_trade_no");
		if (!(paid || forged) || outTradeNo == null) {
			return "resultStatus={6001};memo={用户中途取消};result={}";
		}
		String content = orderInfo + "&success=\"true\"";
		String sign = VendorServer.rsaSign(KEYS.getPrivate(), content);
		if (forged) {
			content = content.replace("total_fee=\"" + field(orderInfo, "total_fee") + "\"",
					"total_fee=\"0.01\"");
		} else if (backEnd != null) {
			backEnd.accept(outTradeNo, "2088" + TRADES.incrementAndGet());
		}
		return "resultStatus={9000};memo={};result={" + content + "&sign_type=\"RSA\"&sign=\""
				+ sign + "\"}";
	}

	private static String field(String info, String name) {
		for (String pair : info.split("&")) {
			if (pair.startsWith(name + "=\"") && pair.endsWith("\"")) {
				return pair.substring(name.length() + 2, pair.length() - 1);
			}
		}
		return null;
	}
}
