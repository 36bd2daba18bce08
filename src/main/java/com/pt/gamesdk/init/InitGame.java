/*
 * Two-step SDK initialisation. initGameSdk writes the CP id, the agent id and its three parts,
 * device details and the held InitBean's pay flags into the SDK's preferences, then picks the live
 * or test server URLs in PTSDKCmd. initAndActivateReq then posts a t=0 request built from the
 * stored cpid and agentid. On a type "1" answer it stores the listed keys and sets
 * PTSDKCmd.isInitSdk before calling back. initGameSdk must run first, or the request sends empty
 * ids to an unset URL.
 */
package com.pt.gamesdk.init;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;

import com.pt.MoTa.migu.PtTool;
import com.pt.gamesdk.common.ConstantUtil;
import com.pt.gamesdk.tools.HttpServletTool;
import com.pt.gamesdk.tools.LogUtil;
import com.pt.gamesdk.tools.PTSDKCmd;
import com.pt.gamesdk.tools.ToolUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 初始化：保存游戏与设备信息，向服务器请求初始化
 */
public class InitGame {

	private static final String TAG = "InitGame";

	/** The keys of the init answer that are stored as they come, for GameTool's getters. */
	private static final String[] INIT_KEYS = { "gamename", "usesign", "pinkey", "pin",
			"smsnumber", "regex", "appsetup", "smshint", "phonereg", "loger" };

	/**
	 * Used by the background task and its result handler to read and write the preferences.
	 */
	private Context context;

	public InitGame(Context context) {
		this.context = context;
	}

	/**
	 * Stores the CP id, the agent id and its three parts (pachannalId-channalId-gameId), the
	 * device's details and the InitBean's choices, and points the SDK at the vendor server.
	 */
	public void initGameSdk(Context context, String cpId, String agentId, boolean debugMode) {
		// agentId needs at least three parts separated by '-'. "101-202-303" stores 101, 202 and
		// 303, while "101-202" or "101202303" throws on indexing before commit, so nothing is
		// saved.
		String[] parts = agentId.split("-");
		SharedPreferences.Editor editor = ToolUtil.getShare(context).edit();
		editor.putString("cpid", cpId);
		editor.putString("agentid", agentId);
		editor.putString("pachannalId", parts[0]);
		editor.putString("channalId", parts[1]);
		editor.putString("gameId", parts[2]);
		editor.putString("imei", PtTool.getImei(context));
		editor.putString("mac", getMac(context));
		editor.putString("phone_model", Build.MODEL);
		editor.putString("phone_brand", Build.BRAND);
		editor.putString("version_number", Build.VERSION.RELEASE);
		// When ConstantUtil holds no InitBean, the three pay flags keep whatever values were
		// stored earlier.
		InitBean bean = ConstantUtil.INITSDK_INITBEAN;
		if (bean != null) {
			editor.putBoolean(ConstantUtil.BOOLEAN_RECORD_PAY_ORDER, bean.getRecordPay());
			editor.putBoolean(ConstantUtil.BOOLEAN_USE_ALIPAY, bean.getUseAlipay());
			editor.putBoolean(ConstantUtil.BOOLEAN_ONLY_USE_ALIPAY, bean.getUseAlipayOnly());
		}
		// commit writes synchronously, so the stored ids are in place before initAndActivateReq
		// reads them.
		editor.commit();

		// debugMode swaps both URLs together, and they stay set in static fields for the rest of
		// the process.
		PTSDKCmd.HttpName = debugMode ? ConstantUtil.TEST_HTTP_URL : ConstantUtil.HTTP_URL;
		PTSDKCmd.HttpServerName = debugMode ? ConstantUtil.TEST_HTTP_SERVER_URL
				: ConstantUtil.HTTP_SERVER_URL;
	}

	private static String getMac(Context context) {
		try {
			WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(
					Context.WIFI_SERVICE);
			// A null connection info, a null MAC or any exception yields an empty string instead
			// of failing init.
			WifiInfo info = wifi.getConnectionInfo();
			if (info != null && info.getMacAddress() != null) {
				return info.getMacAddress();
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "mac:" + e.getMessage());
		}
		return "";
	}

	/**
	 * 初始化请求 (t=0, unsigned). Stores what the answer gives, sets PTSDKCmd.isInitSdk and calls
	 * back 1000; 1001 with the reason when the server refuses or can't be reached. The listener
	 * may be null.
	 */
	public void initAndActivateReq(final InitCallBackListener listener) {
		// doInBackground runs off the main thread and onPostExecute runs on it, so the listener is
		// always called on the main thread.
		new AsyncTask<String, Integer, String>() {
			@Override
			protected String doInBackground(String... params) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("t", "0");
				map.put("cpid", ToolUtil.getShare(context).getString("cpid", ""));
				map.put("agentid", ToolUtil.getShare(context).getString("agentid", ""));
				// The answer is null when the request fails or the status is not 200.
				return HttpServletTool.getSdkPostDataByServlet(PTSDKCmd.HttpName, map);
			}

			@Override
			protected void onPostExecute(String response) {
				// These defaults cover every failure path: a null or unparsable answer, a missing
				// init object, or any type other than "1" gives 1001, with the server's msg when
				// one was sent. For example, {"init":{"type":"0","msg":"X"}} calls back 1001 with
				// X.
				int code = 1001;
				String msg = "初始化失败";
				try {
					JSONObject init = new JSONObject(response).getJSONObject("init");
					msg = init.optString("msg", msg);
					if ("1".equals(init.optString("type"))) {
						SharedPreferences.Editor editor = ToolUtil.getShare(context).edit();
						// A key missing from the answer keeps any value stored before. A present
						// key is stored with getString, so a number arrives as its text.
						for (String key : INIT_KEYS) {
							if (init.has(key)) {
								editor.putString(key, init.getString(key));
							}
						}
						// Committed before isInitSdk turns true, so any code that sees the flag
						// also sees the stored keys.
						editor.commit();
						PTSDKCmd.isInitSdk = true;
						code = 1000;
					}
				} catch (Exception e) {
					LogUtil.e(TAG, "初始化异常:" + e.getMessage());
				}
				if (listener != null) {
					listener.callback(code, msg);
				}
			}
		}.execute("");
	}
}
