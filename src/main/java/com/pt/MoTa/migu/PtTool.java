/*
 * Static helpers for device and app information: the device IMEI, a private SharedPreferences
 * file, a network check, a random digit string and a manifest meta-data lookup. The methods share
 * no state, and several turn failures into fallback values instead of throwing.
 */
package com.pt.MoTa.migu;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.util.Random;

public class PtTool {
	
	private static final String TAG = "PtTool";
	/*
	 * 获取imei号
	 */
	public static String getImei(final Context context) {
		TelephonyManager telManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		
		String imei = telManager.getDeviceId();
		
		// A null device id is reported as "0", so callers get a string rather than null.
		if (imei == null) {
			
			imei = "0";
		}
		return imei;
	}
	
	
	public static SharedPreferences getShare(Context context) {
		
		return context.getSharedPreferences("haoyu_fytx_user_info",
				Context.MODE_PRIVATE);
	}

	public static boolean isConnect(Context context) {
		// 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
		try {
			ConnectivityManager connectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivity != null) {
				// 获取网络连接管理的对象
				NetworkInfo info = connectivity.getActiveNetworkInfo();
				// Gives true only when there is an active network that is connected and in the
				// CONNECTED state. A missing service, no active network or any exception gives
				// false.
				if (info != null && info.isConnected()) {
					// 判断当前网络是否已经连接
					if (info.getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		} catch (Exception e) {
		}
		return false;
	}
	
	/**
	 * 生成随机数
	 * @param length 随机数的长度
	 * @return
	 */
	public static String getRandom(int length) {

		StringBuffer sb = new StringBuffer();
		Random random = new Random();
		// A length of 0 is treated as 1. A negative length gives an empty string because the loop
		// never runs. With length 3 the result is three digits, such as "406".
		length = length == 0 ? 1 : length;
		for (int i = 0; i < length; i++) {

			sb.append(String.valueOf(Math.abs(random.nextInt()) % 10));
		}

		return sb.toString();
	}
	
	/***
	 * 获取AndroidManifest.xml中的<meta-data/>标签的信息
	 * @param type boolean : 是否是int型数据
	 * @param key
	 * @param activity
	 * @return
	 */
	public static String getMainInfo(Activity activity, String key,
			boolean type) {

		String temp = "";
		ApplicationInfo appInfo;
		try {

			appInfo = activity.getPackageManager().getApplicationInfo(
					activity.getPackageName(), PackageManager.GET_META_DATA);

			// With type true the value is read as an int and turned into text, and a missing key
			// yields "0". Otherwise getString is used, which yields null for a missing key. Any
			// failure, such as having no meta-data at all, leaves the empty default.
			temp = type ? appInfo.metaData.getInt(key) + "" : appInfo.metaData
					.getString(key);

		} catch (Exception e) {

			e.printStackTrace();
		}

		return temp;
	}
}
