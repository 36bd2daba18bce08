/*
 * Blocking HTTP helpers built on HttpURLConnection. open sets the method and ten-second connect
 * and read timeouts, and answer reads the body of a 200 answer and then disconnects whatever
 * happens. sendHttpPost combines the two for a form POST, and JsonTool reuses open and answer for
 * GET.
 */
package com.pt.gamesdk.tools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpGetPostUtil {

	private static final String TAG = "HttpGetPostUtil";

	/**
	 * POSTs params, a ready form body such as "a=1&b=2", to url; the body of a 200 answer, else
	 * null.
	 */
	public static String sendHttpPost(String url, String params) {
		try {
			HttpURLConnection conn = open(url, "POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream os = conn.getOutputStream();
			// A null params sends an empty body; the form text must already be URL-encoded.
			os.write((params == null ? "" : params).getBytes("UTF-8"));
			os.close();
			return answer(conn);
		} catch (Exception e) {
			// Exceptions end as null just like a non-200 answer, so callers cannot tell the two
			// apart.
			LogUtil.e(TAG, "访问:" + url + " 获取数据异常:" + e.getMessage());
		}
		return null;
	}

	static HttpURLConnection open(String url, String method) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10 * 1000);
		conn.setReadTimeout(10 * 1000);
		conn.setRequestMethod(method);
		return conn;
	}

	/** The body of a 200 answer, else null; the connection is closed after. */
	static String answer(HttpURLConnection conn) throws IOException {
		try {
			// Any other status returns null without reading the body.
			if (conn.getResponseCode() == 200) {
				InputStream is = conn.getInputStream();
				String result = StreamUtil.inputStreamToString(is);
				is.close();
				return result;
			}
			return null;
		} finally {
			conn.disconnect();
		}
	}
}
