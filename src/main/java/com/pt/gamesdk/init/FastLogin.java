/*
 * Runs the SDK's one-tap account flow: a stored account is logged in directly, and otherwise a new
 * account is registered on the server and then logged in. Both steps run as background HTTP tasks
 * whose results are parsed on the UI thread. The tasks share the singleton's credential fields,
 * the static login URL and the callbackCode and callbackMsg pair. Every outcome ends in one
 * handler message that reports the code to the listener and starts MQTTService, whether the
 * attempt succeeded or failed.
 */
package com.pt.gamesdk.init;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.pt.gamesdk.PTGameSDK;
import com.pt.gamesdk.common.GameTool;
import com.pt.gamesdk.common.MQTTService;
import com.pt.gamesdk.tools.JsonTool;
import com.pt.gamesdk.tools.LogUtil;
import com.pt.gamesdk.tools.PTSDKCmd;
import com.pt.gamesdk.tools.PTSign;
import com.pt.gamesdk.tools.ToolUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class FastLogin {
	private String register_userName;
	private String register_passWord;

	private String input_userName;
	private String input_passWord;

	private static final String TAG = "FastLogin";
	private LoginCallBackListener loginListener;
	private Context context;
	/**
	 * One instance per process; it keeps the Context given on the first getInstance call, and
	 * later contexts are ignored.
	 */
	private static FastLogin fastLogin;
	private SharedPreferences sharedPreferences;

	private String fastRegisterURL;
	private FastRegisterTask fastRegisterTask;

	/**
	 * Takes no account data and only appends the type parameter, so the result is the same on
	 * every call.
	 */
	public static String getFastRegisterURL(Context context){
		StringBuilder sb = new StringBuilder();
		sb.append(PTSDKCmd.HttpName);
		sb.append("?t=").append("3");// type
		return sb.toString();
	}

	/**
	 * Not synchronized, so it is meant to be called from one thread.
	 */
	public static FastLogin getInstance(Context context) {
		if (fastLogin == null)
			fastLogin = new FastLogin(context);
		return fastLogin;
	}

	public FastLogin(Context context) {
		this.context = context;
		// Restores the last saved account, so a device that has registered or logged in before
		// reuses those credentials.
		sharedPreferences = ToolUtil.getShare(context);
		input_userName = sharedPreferences.getString("name", "");
		input_passWord = sharedPreferences.getString("password", "");
	}

	
	/**
	 * Static, so it is shared by all instances; it is set before each LoginTask starts and read
	 * from its background thread.
	 */
	private static String loginURL;

	/**
	 * For example, the name abc gives HttpName + "?t=4&n=abc&p=" + the MD5 of the password +
	 * "&md5=" + the APK's MD5 value.
	 */
	public static String getLoginURL(String username, String password,Context context){
		StringBuilder sb = new StringBuilder();
		sb.append(PTSDKCmd.HttpName);
		sb.append("?t=").append("4");
		sb.append("&n=").append(username);
		String pwd = ToolUtil.getMD5(password);// 密码是md5的值
		sb.append("&p=").append(pwd);
		sb.append("&md5=").append(GameTool.getApkMd5Val(context));
		return sb.toString();
	}

	public void loginTask() {
		// The flag is stored per account name, for example as abc_local_account_is_ok; only a
		// successful registration sets it.
		if (sharedPreferences.getBoolean(input_userName + "_local_account_is_ok", false)) {
			loginURL = getLoginURL(input_userName, input_passWord, context);
			loginTask = new LoginTask();
			loginTask.execute("");
		} else {
			fastRegisterURL = getFastRegisterURL(context);
			fastRegisterTask = new FastRegisterTask();
			fastRegisterTask.execute("");
		}
	}

	/**
	 * Set the listener before starting, because the handler reads it when the result is delivered.
	 */
	public void startFastLogin(LoginCallBackListener loginListener) {
		this.loginListener = loginListener;
		loginTask();
	}

	private class FastRegisterTask extends AsyncTask<String, Integer, String> {
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {
			LogUtil.i(TAG, "<--- FastRegisterURL_REQUEST: " + fastRegisterURL);
			String response = JsonTool.getContent(fastRegisterURL);
			LogUtil.i(TAG, "---> FastRegisterURL_RESPONSE: " + (response != null ? response.length() : 0));
			return response;
		}

		@Override
		protected void onPostExecute(String response) {
			if (response != null) {
				try {
					// The payload sits under "register", while ts and sign are read from the top
					// level of the same response.
					JSONObject jsonObject = new JSONObject(response).getJSONObject("register");
					String isUse = GameTool.getSignFlag(PTGameSDK.context);
					String ts = new JSONObject(response).optString("ts", "");
					String sign = new JSONObject(response).optString("sign", "");
					boolean isSign = true;
					// verify the response signature when signing is enabled
					if ("1".equals(isUse)) {
						isSign = false;
						StringBuffer buffer = new StringBuffer();
						buffer.append(jsonObject.optString("uid", ""));
						buffer.append(jsonObject.optString("username", ""));
						buffer.append(jsonObject.optString("password", ""));
						// The expected sign is the MD5 of uid, username, password, ts and the key,
						// joined in that order.
						buffer.append(ts).append(PTSign.getKey());
						String md5 = ToolUtil.getMD5(buffer.toString());
						if (md5.equals(sign)) {
							isSign = true;
						}
					}
					if (isSign) {
						if (Integer.parseInt(jsonObject.getString("isLogin")) == 1) {// 注册成功
							register_userName = jsonObject.getString("username");
							register_passWord = jsonObject.getString("password");
							String sp_sign = jsonObject.getString("sign");
							SharedPreferences.Editor editor = sharedPreferences.edit();
							editor.putString("name", register_userName);
							editor.putString("password", register_passWord);
							editor.putString("uid", jsonObject.getString("uid"));
							editor.putString("sign", sp_sign);
							// This flag makes later loginTask calls skip registration for this
							// name.
							editor.putBoolean(register_userName + "_local_account_is_ok", true);
							editor.commit();
							input_userName = register_userName;
							input_passWord = register_passWord;
							// Chains straight into login with the new credentials, so the listener
							// hears only the final login result and not the registration.
							loginURL = getLoginURL(input_userName, input_passWord, context);
							loginTask = new LoginTask();
							loginTask.execute("");
						} else {
							callbackCode = 3005;
							callbackMsg = "注册失败";
							handler.sendEmptyMessage(1001);
						}
					}else {
						callbackCode = 3005;
						callbackMsg = "注册失败";
						handler.sendEmptyMessage(1001);
					}

				} catch (Exception e) {
					callbackCode = 3005;
					callbackMsg = "注册失败";
					handler.sendEmptyMessage(1001);
					e.printStackTrace();
				}
			} else {
				callbackCode = 3005;
				callbackMsg = "注册失败";
				handler.sendEmptyMessage(1001);
			}
		}

	}
	private LoginTask loginTask;
	/**
	 * Written just before each 1001 message and read in handleMessage; this pair is the only way
	 * results reach the listener.
	 */
	private int callbackCode;

	private String callbackMsg;
	/**
	 * Created without a Looper, so it is tied to the thread that built the instance; messages run
	 * there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1001:
				if (loginListener != null) {
					loginListener.callback(callbackCode, callbackMsg);
					LogUtil.e(TAG, "登录回调啊:" + callbackCode);
				} else {
					LogUtil.e(TAG, "登录不回调啊:" + callbackCode);
				}

				// Runs on every outcome, success or failure.
				MQTTService.actionStart(context);

				break;
			}
		}
	};

	private class LoginTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			return JsonTool.getContent(loginURL);
		}

		@Override
		protected void onPostExecute(String response) {
			if (response != null) {
				try {
					JSONObject jsonObject = new JSONObject(response).getJSONObject("login");
					String sid = jsonObject.optString("sid", "");
					String uid = jsonObject.optString("uid", "");
					String username = jsonObject.optString("username", "");
					String ts = new JSONObject(response).optString("ts", "");
					String sign =new JSONObject(response).optString("sign", "");
					String isUse = GameTool.getSignFlag(PTGameSDK.context);
					boolean isSign = true;

					// verify the response signature when signing is enabled
					if ("1".equals(isUse)) {
						isSign = false;
						StringBuilder builder = new StringBuilder();
						builder.append(uid).append(username);
						builder.append(sid).append(ts);
						// Unlike registration, the login signature also appends the pin code after
						// the key.
						builder.append(PTSign.getKey()).append(PTSign.getPinCode());
						String md5 = ToolUtil.getMD5(builder.toString());
						if (md5.equals(sign)) {
							isSign = true;
						}
					}
					if (isSign) {
						if (Integer.parseInt(jsonObject.getString("isLogin")) == 1) {// 登录成功
							String sp_sign = jsonObject.getString("sign");
							String sp_sid = jsonObject.getString("sid");
							
							SharedPreferences.Editor editor = sharedPreferences.edit();
							editor.putString("name", input_userName);
							editor.putString("password", input_passWord);
							editor.putString("uid", jsonObject.getString("uid"));
							editor.putString("sign", sp_sign);
							editor.putString("sid", sp_sid);
							SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.CHINA);
							String loginTime = df.format(new Date());
							// The login time and game name are stored per account name as well as
							// in the global loginTime key.
							editor.putString(input_userName + "_loginTime", loginTime);
							editor.putString("loginTime", loginTime);
							editor.putString(input_userName + "_loginGame", GameTool.getGameName(context));
							editor.commit();
							// On success the listener receives the sid as the message, not a text
							// message.
							PTSDKCmd.isLogin = true;
							callbackCode = 3000;
							callbackMsg = sp_sid;
							handler.sendEmptyMessage(1001);
						} else {
							callbackCode = 3003;
							callbackMsg = "登录失败";
							handler.sendEmptyMessage(1001);
						}
					}else {
						callbackCode = 3003;
						callbackMsg = "登录失败";
						handler.sendEmptyMessage(1001);
					}

				} catch (JSONException e) {
					callbackCode = 3003;
					callbackMsg = "登录失败";
					handler.sendEmptyMessage(1001);
					e.printStackTrace();
				}
			} else {
				callbackCode = 3003;
				callbackMsg = "登录失败";
				handler.sendEmptyMessage(1001);
			}
		}

		protected void onPreExecute() {
		}

	}
}
