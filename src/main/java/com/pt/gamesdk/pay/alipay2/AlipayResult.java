/*
 * Splits PayTask's raw result with SignUtils.getAlipayJson on ';' and keeps resultStatus and
 * result, each stripped of one enclosing pair of braces; either is null when absent.
 */
package com.pt.gamesdk.pay.alipay2;

import org.json.JSONObject;

/**
 * PayTask's result string, such as resultStatus={9000};memo={};result={...}. Each value is read
 * without its braces.
 */
public class AlipayResult {

	private String resultStatus;
	private String result;

	public AlipayResult(String rawResult) {
		JSONObject jo = SignUtils.getAlipayJson(rawResult, ";");
		resultStatus = unwrap(jo.optString("resultStatus", null));
		result = unwrap(jo.optString("result", null));
	}

	private static String unwrap(String value) {
		// Only a value that both starts with '{' and ends with '}' loses them: "{9000}" gives
		// 9000, while "9000" and null pass through unchanged.
		if (value != null && value.startsWith("{") && value.endsWith("}")) {
			return value.substring(1, value.length() - 1);
		}
		return value;
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
