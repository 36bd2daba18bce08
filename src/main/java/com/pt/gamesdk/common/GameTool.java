/*
 * Static helpers for the SDK. Most getters read one key from the shared preferences returned by
 * ToolUtil.getShare and fall back to a fixed default, so results depend on what earlier code
 * stored there. getHeadMap gathers several of those values into a request map. The other helpers
 * read package, signature and telephony data, build dialogs, or post a user-name check through
 * JsonTool. Every getter reassigns the static share field before reading, so the field only ever
 * holds the preferences from the most recent call.
 */
package com.pt.gamesdk.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.WindowManager;

import com.pt.gamesdk.PTGameSDK;
import com.pt.gamesdk.init.ExitCallBackListener;
import com.pt.gamesdk.tools.Helper;
import com.pt.gamesdk.tools.JsonTool;
import com.pt.gamesdk.tools.LogUtil;
import com.pt.gamesdk.tools.PTSDKCmd;
import com.pt.gamesdk.tools.ToolUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GameTool {

	private static final String TAG = "GameTool";

	/**
	 * Overwritten by each getter; no method reads it without first assigning it.
	 */
	private static SharedPreferences share;

	/**
	 * Appends two uppercase hex digits for one byte, high nibble first, to the given buffer.
	 */
	private static void byte2hex(byte bytes, StringBuffer sign) {
		char[] digital = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'A', 'B', 'C', 'D', 'E', 'F' };
		// The mask promotes the byte to int, so negative bytes still give an index in 0..15; for
		// byte -1, 0xF0 shifted right 4 gives 15, which is 'F'.
		char temp1 = digital[(bytes & 0xf0) >> 4]; // 取字节中高 4 位的数字转换, >>> 取无符号右移，由于本例中的数
													// 字小,也可以用>> ;
		char temp2 = digital[bytes & 0x0f]; // 取字节中低 4 位的数字转换
		sign.append(temp1);
		sign.append(temp2);
	}

	/**
	 * 判断是否开启飞行模式
	 * 
	 * @param context
	 * @return
	 */
	public static boolean getAirplaneMode(Context context) {
		// A missing setting falls back to 0, which reads as not in airplane mode.
		return Settings.System.getInt(context.getContentResolver(),
				Settings.System.AIRPLANE_MODE_ON, 0) == 1;
	}

	public static String[] getAppVersionInfo(Context context) {
		// Defaults of empty strings stay in place if the package lookup throws. The order is
		// version code, version name, package name.
		String[] version = { "", "", "" };
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			version[0] = packageInfo.versionCode + "";
			// Concatenating with "" turns a null version name into the text "null" rather than
			// null.
			version[1] = packageInfo.versionName + "";
			version[2] = packageInfo.packageName + "";
		} catch (Exception e) {
			LogUtil.e(TAG, e.getMessage());
		}
		return version;
	}

	/**
	 * 渠道ID
	 * 
	 * @return
	 */
	public static String getChannalId(Context context) {
		// Reads "channalId" with an empty default, so an unset channel yields "" rather than null.
		share = ToolUtil.getShare(context);
		return share.getString("channalId", "");
	}

	/**
	 * 渠道ID
	 * 
	 * @return
	 */
	public static String getPachannalId(Context context) {
		share = ToolUtil.getShare(context);
		return share.getString("pachannalId", "");
	}

	/**
	 * CPID
	 * 
	 * @return
	 */
	public static String getCpId(Context context) {
		share = ToolUtil.getShare(context);
		return share.getString("cpid", "");
	}

	/**
	 * 游戏ID
	 * 
	 * @return
	 */
	public static String getGameId(Context context) {
		// Unlike most string getters here, the game id and agent id default to "0" when unset.
		share = ToolUtil.getShare(context);
		return share.getString("gameId", "0");
	}

	/**
	 * 游戏名称
	 * 
	 * @return
	 */
	public static String getGameName(Context context) {
		share = ToolUtil.getShare(context);
		return share.getString("gamename", "");
	}
	
	
	
	/**
	 * 代理商ID
	 * 
	 * @return
	 */
	public static String getAgentId(Context context) {
		share = ToolUtil.getShare(context);
		return share.getString("agentid", "0");
	}
	/**
	 * 获取 清单文件中 代理商ID
	 * 
	 * @return
	 */
	public static String getAgentIdInfo(Activity context,String  value) {
		// Reads the named entry from the application's manifest meta-data. It returns "" when
		// there is no meta-data, the key is absent, or the package lookup fails.
		String ai = "";
		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);

			if (appInfo.metaData != null) {
				ai = appInfo.metaData.getString(value, "");
			}
			Log.e(TAG, "读取的agentid：" + ai);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return ai;
	}

	/**
	 * 按类型获取应用的包名、版本等信息
	 * 
	 * @return
	 */
	public static String getManAppInfo(Context context, int type) {
		// Any type not matching a selector leaves the result as "", as does a failed package
		// lookup.
		String ai = "";
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			if (type == ConstantUtil.GET_PACKAGE_NAME)
				ai = packageInfo.packageName;
			if (ConstantUtil.GET_VERSION_CODE == type)
				ai = packageInfo.versionCode + "";
			if (ConstantUtil.GET_VERSION_NAME == type)
				ai = packageInfo.versionName;
			// Example: code 12, name 1.2 and package a.b give "12_1.2_a.b".
			if (ConstantUtil.GET_PACKAGE_CODE_NAME == type)
				ai = packageInfo.versionCode + "_" + packageInfo.versionName
						+ "_" + packageInfo.packageName;
			// Prefixes the agent id and appends the signing MD5 with its colons removed, for
			// example "0_12_1.2_a.b_1FA0..."; if the signature read fails, the last part is empty.
			if (ConstantUtil.GET_PACKAGE_CODE_NAME_MD5 == type)
				ai = getAgentId(context) + "_" + packageInfo.versionCode + "_"
						+ packageInfo.versionName + "_"
						+ packageInfo.packageName + "_"
						+ getApkMd5Val(context).replaceAll(":", "");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return ai;
	}

	/**
	 * 是否需安装应用
	 * 
	 * @return
	 */
	public static String getInstallAppFlag(Context context) {
		share = ToolUtil.getShare(context);
		return share.getString("appsetup", "0");
	}

	/**
	 * 是否不在提示安装应用
	 * 
	 * @return
	 */
	public static boolean getInstallAppDisagree(Context context) {
		share = ToolUtil.getShare(context);
		return share.getBoolean("install_app_disagree_forever", false);
	}

	/**
	 * 短信提示标识
	 * 
	 * @return
	 */
	public static String getDialogFlag(Context context) {
		share = ToolUtil.getShare(context);
		return share.getString("smshint", "0");
	}

	/**
	 * 是否需要回复移动
	 * 
	 * @return
	 */
	public static String getPhoneREG(Context context) {
		share = ToolUtil.getShare(context);
		return share.getString("phonereg", "0");
	}

	/**
	 * 日志上传标识
	 * 
	 * @return
	 */
	public static String getUploadErrorFlag(Context context) {
		share = ToolUtil.getShare(context);
		return share.getString("loger", "0");
	}

	/**
	 * 替换网络错误提示码
	 * 
	 * @param context
	 *            上下文
	 * @return
	 */
	public static String getNetErrorMsg(Context context) {
		return context.getString(Helper.getResStr(context, "pt_net_notconn_text"));
	}

	/**
	 * 辅助错误提示码
	 * 
	 * @param context
	 *            上下文
	 * @return
	 */
	public static String getErrorMsg(Context context) {
		return context.getString(Helper.getResStr(context, "pt_catch_error_show_text"));
	}

	/**
	 * 按资源名读取字符串，读取失败时返回空串
	 * 
	 * @param context
	 * @param name
	 * @return
	 */
	public static String getStringFlag(Context context, String name) {
		String text = "";
		try {
			// Any failure, including an unknown resource name, is swallowed and yields "".
			text = context.getString(Helper.getResStr(context, name));
		} catch (Exception e) {
		}
		return text;
	}

	/**
	 * 服务器支付号码
	 * 
	 * @return
	 */
	public static String getServerPhoneNumber(Context context) {
		share = ToolUtil.getShare(context);
		return share.getString("smsnumber", "");
	}

	/**
	 * 短信过滤关键字
	 * 
	 * @return
	 */
	public static String getRegex(Context context) {
		share = ToolUtil.getShare(context);
		return share.getString("regex", "");
	}

	/**
	 * imei
	 * 
	 * @return
	 */
	public static String getImei(Context context) {
		share = ToolUtil.getShare(context);
		return share.getString("imei", "0");
	}

	/**
	 * mac
	 * 
	 * @return
	 */
	public static String getPhoneMac(Context context) {
		share = ToolUtil.getShare(context);
		return share.getString("mac", "");
	}

	/**
	 * 设备ID,唯一编号
	 * 
	 * @return
	 */
	public static String getPin(Context context) {
		share = ToolUtil.getShare(context);
		return share.getString("pin", "");
	}

	/**
	 * 发起服务商
	 * 
	 * @return
	 */
	public static String getServerId(Context context) {
		share = ToolUtil.getShare(context);
		return share.getString("serverID", "-1");
	}

	/**
	 * 手机型号
	 * 
	 * @return
	 */
	public static String getPhoneModel(Context context) {
		share = ToolUtil.getShare(context);
		return share.getString("phone_model", "");
	}

	/**
	 * 手机品牌
	 * 
	 * @return
	 */
	public static String getPhoneBrand(Context context) {
		share = ToolUtil.getShare(context);
		return share.getString("phone_brand", "");
	}

	/**
	 * 版本号
	 * 
	 * @return
	 */
	public static String getVersionNumber(Context context) {
		share = ToolUtil.getShare(context);
		return share.getString("version_number", "");
	}

	/**
	 * 签名认证
	 * 
	 * @return
	 */
	public static String getSignFlag(Context context) {
		share = ToolUtil.getShare(context);
		return share.getString("usesign", "0");
	}

	/**
	 * Builds request header fields from stored preferences plus the SDK version constant. Each
	 * call re-reads preferences, so values saved later are picked up on the next call.
	 */
	public static Map<String, String> getHeadMap(Context mContext) {
		Map<String, String> sign = new HashMap<String, String>();
		sign.put("pchannelid", getPachannalId(mContext));
		sign.put("channelid", getChannalId(mContext));
		sign.put("gameid", getGameId(mContext));
		sign.put("mid", getImei(mContext));
		sign.put("phoneversion", getVersionNumber(mContext));
		sign.put("v", PTSDKCmd.SDK_VERSION);
		sign.put("model", getPhoneModel(mContext));
		sign.put("brand", getPhoneBrand(mContext));
		sign.put("phonemac", getPhoneMac(mContext));
		LogUtil.i(TAG, "map:" + sign);
		return sign;
	}

	/**
	 * 屏幕类型
	 * 
	 * @param activity
	 * @return
	 */
	public static int getScreenType(Context activity) {
		// Always reports portrait; the argument is not consulted.
		return PTGameSDK.PORTRAIT;
	}

	/**
	 * 当前运营商
	 * 
	 * @param mContext
	 * @return
	 */
	public static String getOperator(Context mContext) {
		TelephonyManager telephonyManager = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		String operator = "-1";
		// Appending "" turns a null subscriber id into the text "null", which matches no prefix
		// and so yields "-1".
		String smstype = telephonyManager.getSubscriberId() + "";
		LogUtil.e(TAG, "get sms type:" + smstype);

		// Matching is by prefix of the subscriber id, for example "46001..." gives the unipay
		// constant. Anything unmatched stays "-1".
		if (smstype.startsWith("46000") || smstype.startsWith("46002")
				|| smstype.startsWith("46007")) {
			operator = ConstantUtil.TYEP_MOBILE;
		} else if (smstype.startsWith("46001")) {
			operator = ConstantUtil.TYEP_UNIPAY;
		} else if (smstype.startsWith("46003")) {
			operator = ConstantUtil.TYEP_TELECOM;
		}
		return operator;
	}

	/**
	 * 显示Loading动画dialog
	 * 
	 * @param mContext
	 * @return
	 */
	public static Dialog getLoadingDialog(Context mContext) {
		// Shows a 90% opaque, modal loading dialog built from the named layout and returns it so
		// the caller can pass it to closeDialog.
		Dialog mLoading_dialog = new AlertDialog.Builder(mContext).create();
		WindowManager.LayoutParams attributes = mLoading_dialog.getWindow()
				.getAttributes();
		attributes.alpha = 0.9f;
		mLoading_dialog.getWindow().setAttributes(attributes);
		mLoading_dialog.show();
		mLoading_dialog.setCanceledOnTouchOutside(false);
		// Content is set after show(), because an AlertDialog installs its own content when first
		// shown and would replace a layout set earlier.
		mLoading_dialog
				.setContentView(Helper.getLayoutId(mContext,"pt_loading_process_dialog_anim"));
		return mLoading_dialog;
	}

	/**
	 * 将指定byte数组转换成16进制字符串
	 * 
	 * @param b
	 * @return
	 */
	private static String toHexString(byte[] b) {
		StringBuffer buffer = new StringBuffer();
		// Example: bytes 0x1F, 0xA0 give "1F:A0"; an empty array gives "".
		for (int i = 0, size = b.length; i < size; ++i) {
			byte2hex(b[i], buffer);
			// A colon goes between bytes only, never after the last one.
			if (i < size - 1) {
				buffer.append(":");
			}
		}
		return buffer.toString();
	}

	/**
	 * 释放对话框
	 * 
	 * @param mDialog
	 */
	public static void closeDialog(Dialog mDialog) {
		// Skips null or already hidden dialogs, so it is harmless to call more than once.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.cancel();
		}
	}

	/**
	 * 退出游戏接口
	 * 
	 * @param activity
	 * @param listen
	 *            退出接口
	 */
	public static void exitGame(final Context activity,
			final ExitCallBackListener listen) {
		// The dialog cannot be dismissed with back, so the listener is told the outcome only
		// through one of the two buttons.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("提示信息");
		builder.setMessage("您真的不玩了吗?").setCancelable(false)
				.setPositiveButton("不玩了", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						// 5000 means confirmed exit; the dialog is cancelled before the callback
						// runs.
						listen.callback(5000, "确认退出");
					}
				})
				.setNegativeButton("再玩会", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// 5001 means keep playing; here the callback runs before the dialog is
						// cancelled.
						listen.callback(5001, "继续游戏");
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * 检测用户名是否存在
	 * 
	 * @param strName
	 * @return
	 */
	public static boolean checkUserExist(String strName) {
		boolean flag = false;

		Map<String, String> map = new HashMap<String, String>();
		// Request type "42" with the name under "n" is posted to PTSDKCmd.HttpName.
		map.put("t", "42");
		map.put("n", strName);

		String json = JsonTool.getContentByPost(PTSDKCmd.HttpName, map);
		// A null or empty reply leaves the result false.
		if (null != json && !"".equals(json)) {
			try {
				JSONObject jo = new JSONObject(json);
				// Only a "result" of exactly "1" counts as existing; a parse error or any other
				// value gives false.
				if ("1".equals(jo.optString("result", "")))
					flag = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return flag;
	}

	/**
	 * 获取apk签名的MD5值
	 * 
	 * @return
	 */
	public static String getApkMd5Val(Context context) {
		// Returns the first signing certificate's MD5 as colon-separated uppercase hex, for
		// example "1F:A0:...".
		String md5Val = "";
		StringBuffer sb = new StringBuffer();
		try {
			// 当前的签名信息
			Signature sig = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_SIGNATURES).signatures[0];

			// 当前的MD5值
			MessageDigest md = MessageDigest.getInstance("MD5");
			// The MD5 is stored before the SHA1 and certificate steps, so a later failure still
			// returns it; a failure at or before this point returns "".
			md.update(sig.toByteArray());
			md5Val = toHexString(md.digest());
			sb.append("apk md5 = " + md5Val);

			// 当前的SHA1值
			md = MessageDigest.getInstance("SHA1");
			// The SHA1 digest and certificate fields go only into the local text buffer, not into
			// the return value.
			md.update(sig.toByteArray());
			String sha = toHexString(md.digest());
			sb.append("\napk SHA1 = " + sha);

			// 当前的一些签名属性
			InputStream is = new ByteArrayInputStream(sig.toByteArray());
			X509Certificate x509Cer = (X509Certificate) CertificateFactory
					.getInstance("X.509").generateCertificate(is);
			sb.append("\n sigAlgName = " + x509Cer.getSigAlgName());
			sb.append("\n subjectDN = " + x509Cer.getSubjectDN());
			is.close();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (CertificateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Only md5Val is returned; the text built in sb is not.
		return md5Val;
	}

}
