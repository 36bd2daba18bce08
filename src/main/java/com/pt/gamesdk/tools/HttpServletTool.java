/*
 * Posts form-encoded parameters to a URL and returns the response body, or null when the status is
 * not 200 or any exception occurs. The signed variant reads the sign flag and the channel header
 * map from GameTool. It then either signs the parameter map through PTSign or merges the
 * URL-encoded header values into it, and shares the body-building and send steps with the plain
 * variant. Both methods change the caller's map in place, so callers see the added and removed
 * entries afterwards.
 */
package com.pt.gamesdk.tools;

import com.pt.gamesdk.PTGameSDK;
import com.pt.gamesdk.common.GameTool;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Set;

public class HttpServletTool {
	private static final String TAG = "HttpServletTool";

	public static String getSdkPostDataByServlet(String urlPath,
			Map<String, String> params) {
		InputStream is = null;
		OutputStream os = null;
		String strResult = null;
		HttpURLConnection urlConn = null;
		StringBuffer tempstr = null;
		try {
			URL postUrl = new URL(urlPath);
			urlConn = (HttpURLConnection) postUrl.openConnection();
			urlConn.setDoInput(true);
			// setting the connection
			urlConn.setDoOutput(true);
			urlConn.setConnectTimeout(10 * 1000);
			urlConn.setReadTimeout(10 * 1000);
			urlConn.setRequestMethod("POST");
			// 是否使用签名
			String signFlag = GameTool.getSignFlag(PTGameSDK.activity); // 1是开启签名
			Map<String, String> headMap = GameTool
					.getHeadMap(PTGameSDK.activity); // 获取渠道包头信息
			// 如果sdk初始化接口 不需要加密
			if ("1".equals(signFlag) && !"0".equals(params.get("t"))) {
				urlConn.setRequestProperty("signFlag", "true");
				Set<String> keys = headMap.keySet();
				for (String key : keys) {
					urlConn.setRequestProperty(key,
							ToolUtil.getURLEncoder(headMap.get(key)));
					// Type "12" forces gameid to "0". Because this runs after each header inside
					// the loop, it wins even when the header map holds its own gameid.
					if ("12".equals(params.get("t"))) { // 只有客户端错误日志 gameid 为0
						urlConn.setRequestProperty("gameid", "0");
					}
				}
			}
			tempstr = new StringBuffer();
			if (params != null && !params.isEmpty()) {
				if ("1".equals(signFlag) && !"0".equals(params.get("t"))) { // 签名
																			// 调用PTSign
																			// 生成组装sgin
																			// 返回一个连接sgin串、
					if (!"39".equals(params.get("t"))) {
					params.put("ts", ToolUtil.getTsStr()); // 时间戳 加在sgin部分
					}
					// The order matters: the signature is computed while "pin" is in the map, then
					// "pin" is removed so it is never sent, and "signval" is added last so it is
					// not part of its own input.
					String sginStr = "";
					// 初始化 3
					if ("3".equals(params.get("t"))) {
						sginStr = PTSign.getPtInitSign(params); // 初始化时签名

					} else {
						// Type "3" signs with the stored key alone, and other types with the key
						// plus the pin code.
						sginStr = PTSign.getPtSign(params);
					}
					// 获得签名完毕 去掉pin值
					params.remove("pin");
					// 组装签名字段
					params.put("signval", sginStr);

				} else { // 不签名时 把URL编码后的头信息合并进参数表
					// Header values overwrite any parameter that has the same key.
					setAllMap(headMap, params);
					if ("12".equals(params.get("t"))) { // 只有客户端错误日志 gameid 为0
						params.put("gameid", "0");
					}

					LogUtil.i(TAG, "合并参数:" + params.toString());
				}
				LogUtil.i(TAG, "输出上传参数:" + params.toString());

				for (Map.Entry<String, String> entry : params.entrySet()) {
					tempstr.append(entry.getKey()).append("=")
							.append(entry.getValue()).append("&");
				}
				// Values are joined as key=value& in map iteration order with no further encoding,
				// and the trailing "&" is dropped, so {a=1, b=2} gives "a=1&b=2". A null or empty
				// map leaves an empty body.
				tempstr.deleteCharAt(tempstr.length() - 1);
			}
			byte[] data = tempstr.toString().getBytes();
			// set the request properties

			urlConn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");

			// Content-Length is the byte count in the platform default charset, not the character
			// count.
			urlConn.setRequestProperty("Content-Length",
					String.valueOf(data.length));
			// set the request content
			os = urlConn.getOutputStream();
			os.write(data);
			LogUtil.i(TAG, "http result code: " + urlConn.getResponseCode());
			// get the result
			if (urlConn.getResponseCode() == 200) {
				is = urlConn.getInputStream();
				strResult = StreamUtil.inputStreamToString(is);
				is.close();
			}

			os.close();
			urlConn.disconnect();

		} catch (Exception e) {
			// On any failure the URL and the body built so far are logged, and null is returned.
			LogUtil.i(TAG, "访问:" + urlPath + "?" + tempstr
					+ "获取数据异常:" + e.getMessage());
			e.printStackTrace();
		} finally {
			if (urlConn != null) {
				urlConn.disconnect();
			}
		}
		return strResult;
	}

	// 不带sign
	public static String getPostDataCommByServlet(String urlPath,
			Map<String, String> params) {
		InputStream is = null;
		OutputStream os = null;
		String strResult = null;
		HttpURLConnection urlConn = null;
		StringBuffer tempstr = null;
		try {
			URL postUrl = new URL(urlPath);
			// open connection
			urlConn = (HttpURLConnection) postUrl.openConnection();
			// setting the connection
			urlConn.setDoInput(true);
			urlConn.setDoOutput(true);
			// Unlike the signed variant, this sets no timeouts and adds no sign or header entries.
			urlConn.setRequestMethod("POST");
			// combining the parameters
			tempstr = new StringBuffer();
			if (params != null && !params.isEmpty()) {

				for (Map.Entry<String, String> entry : params.entrySet()) {
					tempstr.append(entry.getKey()).append("=")
							.append(entry.getValue()).append("&");
				}
				tempstr.deleteCharAt(tempstr.length() - 1);
			}
			byte[] data = tempstr.toString().getBytes();
			// set the request properties

			urlConn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");

			urlConn.setRequestProperty("Content-Length",
					String.valueOf(data.length));
			// set the request content
			os = urlConn.getOutputStream();
			os.write(data);
			LogUtil.i(TAG, "http result code: " + urlConn.getResponseCode());
			// get the result
			if (urlConn.getResponseCode() == 200) {
				is = urlConn.getInputStream();
				strResult = StreamUtil.inputStreamToString(is);
				is.close();
			}

			os.close();
			urlConn.disconnect();

		} catch (Exception e) {
			LogUtil.i(TAG, "访问:" + urlPath + "?" + tempstr
					+ "获取数据异常:" + e.getMessage());
			e.printStackTrace();
		} finally {
			if (urlConn != null) {
				urlConn.disconnect();
			}
		}
		return strResult;
	}

	// 把源表的值URL编码后放入目标表
	private static void setAllMap(Map<String, String> sorceMap,
			Map<String, String> destinieMap) {
		// If either map is null, nothing is copied.
		if (sorceMap == null || destinieMap == null) {
			return;
		}
		Set<String> keys = sorceMap.keySet();
		for (String key : keys) {
			destinieMap.put(key, ToolUtil.getURLEncoder(sorceMap.get(key)));
		}

	}
}
