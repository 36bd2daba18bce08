package com.pt.gamesdk.tools;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class JsonTool {

	private static final String TAG = "JsonTool";

	/**
	 * GET of url; the body of a 200 answer, else null.
	 */
	public static String getContent(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(10 * 1000);
			conn.setRequestMethod("GET");
			if (conn.getResponseCode() == 200) {
				InputStream is = conn.getInputStream();
				String result = StreamUtil.inputStreamToString(is);
				is.close();
				return result;
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "访问:" + url + " 获取数据异常:" + e.getMessage());
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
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
