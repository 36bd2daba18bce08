/*
 * Shortcuts for a GET and an unsigned form POST. The GET shares HttpGetPostUtil's timeouts and its
 * rule that only a 200 answer counts, and the POST goes through HttpServletTool.
 */
package com.pt.gamesdk.tools;

import java.util.Map;

public class JsonTool {

	private static final String TAG = "JsonTool";

	/**
	 * GET of url; the body of a 200 answer, else null.
	 */
	public static String getContent(String url) {
		try {
			return HttpGetPostUtil.answer(HttpGetPostUtil.open(url, "GET"));
		} catch (Exception e) {
			// Failures are logged and reported as null, the same as a non-200 answer.
			LogUtil.e(TAG, "访问:" + url + " 获取数据异常:" + e.getMessage());
		}
		return null;
	}

	/**
	 * POST of params as a form, unsigned.
	 */
	public static String getContentByPost(String url, Map<String, String> params) {
		return HttpServletTool.getPostDataCommByServlet(url, params);
	}
}
