/*
 * Parses Alipay result strings into JSON objects and RSA-signs text. getAlipayJson does the
 * splitting that getSignContent and getSignValue build on. Each public method catches its own
 * exceptions and returns whatever it built before failing, or null.
 */
package com.pt.gamesdk.pay.alipay2;

import com.pt.gamesdk.tools.LogUtil;

import java.net.URLDecoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

import org.json.JSONObject;

public class SignUtils {
	private static final String ALGORITHM = "RSA";

	private static final String SIGN_ALGORITHMS = "SHA1WithRSA";

	private static final String DEFAULT_CHARSET = "UTF-8";

	private static final String TAG = "SignUtils";

	private static final String EXTRA = "BC";

	public static JSONObject getAlipayJson(String content, String type) {

		JSONObject aJO = new JSONObject();

		try {
			// type is treated as a regular expression by split. Each value keeps everything after
			// its first '=', so values that contain '=' survive. A piece with no '=' throws and
			// stops parsing, which leaves the keys gathered so far.
			String[] params_list = content.split(type);
			for (String param : params_list) {
				String[] param_child = param.split("=");
				aJO.put(param_child[0], param.substring(param_child[0].length() + 1));
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
		return aJO;
	}

	public static String getAlipaySign(String express, String value) {

		PKCS8EncodedKeySpec pkcs8KeySpec;
		KeyFactory keyFactory;
		PrivateKey privateKey;
		Signature signature;
		String signString = null;
		try {

			// value must URL-decode to Base64 PKCS#8 private-key text. Any failure here leaves
			// signString null.
			express = URLDecoder.decode(express, DEFAULT_CHARSET);
			value = URLDecoder.decode(value, DEFAULT_CHARSET);
			pkcs8KeySpec = new PKCS8EncodedKeySpec(Base64.decode(value));

			keyFactory = KeyFactory.getInstance(ALGORITHM, EXTRA);

			privateKey = keyFactory.generatePrivate(pkcs8KeySpec);

			signature = Signature.getInstance(SIGN_ALGORITHMS);

			signature.initSign(privateKey);

			signature.update(express.getBytes(DEFAULT_CHARSET));

			byte[] signed = signature.sign();

			signString = Base64.encode(signed);
		} catch (Exception e) {
			e.printStackTrace();
		}
		LogUtil.e(TAG, "返回签名:" + signString);
		return signString;

	}

	public static String getSignContent(String content) {

		String sign = null;
		try {

			JSONObject aJO = getAlipayJson(content, ";");
			String result = aJO.getString("result");

			// For example, resultStatus={9000};result={a="1"&sign="xyz"} gives a result of
			// {a="1"&sign="xyz"}. The first and last characters are trimmed, the rest is split on
			// '&', and the quotes are stripped, giving xyz.
			aJO = getAlipayJson(result.substring(1, result.length() - 1), "&");

			sign = aJO.getString("sign").replace("\"", "");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return sign;
	}

	public static String getSignValue(String content) {

		String sign = null;
		try {

			JSONObject aJO = getAlipayJson(content, "&");

			sign = aJO.getString("sign").replace("\"", "");
		} catch (Exception e) {

			e.printStackTrace();
		}
		return sign;
	}
}
