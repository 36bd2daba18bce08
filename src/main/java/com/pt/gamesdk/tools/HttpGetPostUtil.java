package com.pt.gamesdk.tools;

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
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(10 * 1000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			byte[] data = (params == null ? "" : params).getBytes("UTF-8");
			OutputStream os = conn.getOutputStream();
			os.write(data);
			os.close();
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
}
