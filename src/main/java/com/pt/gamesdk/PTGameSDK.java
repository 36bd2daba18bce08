/*
 * Singleton entry point the game calls to initialize, pay, query orders, exit and forward Activity
 * lifecycle events, delegating each call to helpers such as InitGame, PtOperatorSDK,
 * PtPayGoodsTool and MtResServer. The first Activity passed to getInstance is kept in static
 * fields. State is shared with the helpers through static flags in PTSDKCmd and ConstantUtil.
 * initSdk checks the agent id, runs InitGame's init and activation request, and starts operator
 * payment only when usePayFlag is set. sdkOnDestroy clears the login, init and pay-list flags and
 * stops the MQTT service.
 */
package com.pt.gamesdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Handler;
import android.util.Log;

import com.pt.gamesdk.common.ConstantUtil;
import com.pt.gamesdk.common.GameTool;
import com.pt.gamesdk.common.MQTTService;
import com.pt.gamesdk.common.MtResServer;
import com.pt.gamesdk.common.QueryCpOrder;
import com.pt.gamesdk.common.SmsPayMentServer;
import com.pt.gamesdk.init.ExitCallBackListener;
import com.pt.gamesdk.init.InitBean;
import com.pt.gamesdk.init.InitCallBackListener;
import com.pt.gamesdk.init.InitGame;
import com.pt.gamesdk.pay.bean.PaymentInfo;
import com.pt.gamesdk.pay.callback.PayCallBackListener;
import com.pt.gamesdk.pay.service.PtPayGoodsTool;
import com.pt.gamesdk.single.PtOperatorSDK;
import com.pt.gamesdk.tools.Helper;
import com.pt.gamesdk.tools.LogUtil;
import com.pt.gamesdk.tools.PTSDKCmd;
import com.pt.gamesdk.tools.ToolUtil;

public class PTGameSDK {

	/*** 竖屏 */
	public static final int PORTRAIT = 7;
	/*** 横屏 */
	public static final int LANDSCAPE = 6;

	/**
	 * In this class these are set only by the constructor, so they keep the Activity from the
	 * first getInstance call.
	 */
	public static Activity activity;
	public static Context context;
	private SharedPreferences share;
	public static final String TAG = "PTGameSDK";

	private static final String VERSION = "1-1-106-s-wsm";

	/**
	 * Static, so a false set through the boolean initSdk stays in force for later initSdk calls;
	 * sdkOnDestroy does not reset it.
	 */
	private static boolean usePayFlag = true;

	public Handler mHandler;

	PTGameSDK(Activity context) {

		activity = context;

		PTGameSDK.context = context;

		try {
			
			Resources res = context.getResources();
			// The log flag comes from a string resource looked up by name. Any failure is ignored
			// and leaves LogUtil.flag as it was.
			LogUtil.flag = res.getString(Helper.getResStr(context,
					"pt_print_locat"));
		} catch (Exception e) {
		}
		PTSDKCmd.SDK_VERSION = VERSION;
		PTSDKCmd.SMSPAYID  = "79";
		
	}


	/**
	 * 获取SDK实例
	 * 
	 * @param activity
	 */
	public static PTGameSDK getInstance(Activity activity) {
		
		// Created once and never replaced, so later calls ignore their Activity argument. The
		// check is not synchronized.
		if (instance == null) {

			instance = new PTGameSDK(activity);
		}
		
		return instance;
	}

	public boolean isInit() {

		return PTSDKCmd.isInitSdk;
	}

	public boolean isLogin() {

		return PTSDKCmd.isLogin;
	}

	public String getSid() {

		// Reads from the preferences returned by ToolUtil.getShare on the static Activity, and
		// gives null when the key was never stored.
		share = ToolUtil.getShare(activity);

		return share.getString("sid", null);
	}

	public String getUserId() {

		share = ToolUtil.getShare(activity);

		return share.getString("uid", null);
	}

	private static PTGameSDK instance = null;

	/**
	 * 初始换SDK 初始化成功结果在服务器回调，请保证在服务器回调设置成功后显示游戏界面
	 * 
	 * @param activity
	 * @param initBean
	 *            初始化Bean参数，如果设置参数不完整将造成一系列bug
	 */
	public void initSdk(Activity activity, InitBean initBean) {

		initSdk(activity, initBean, null);

	}

	/**
	 * 初始换SDK 初始化成功结果在服务器回调，请保证在服务器回调设置成功后显示游戏界面
	 * 
	 * @param activity
	 * @param initCallBackListener
	 *            初始完成回调接口
	 * @param initBean
	 *            初始化Bean参数，如果设置参数不完整将造成一系列bug
	 */
	public void initSdk(Activity activity, InitBean initBean,
			InitCallBackListener initCallBackListener) {

		// Stored globally before any checks, so the bean is kept even if the agent id below is
		// rejected.
		ConstantUtil.INITSDK_INITBEAN = initBean;

		String agentId = GameTool.getAgentIdInfo(activity, "agentid");

		String cpId = initBean.getCpId();

		boolean debugFlag = initBean.getDebugMode();

		
		if (!agentId.contains("-")) {

			Log.e(TAG, "agentID格式有误");
		} else {

			// The id must split into exactly three parts. "a-b-c" passes, while "a-b" or "a-b-c-d"
			// only log an error. "a-b-" also fails because split drops the trailing empty part. On
			// failure no init runs and the listener is not passed on.
			String str[] = agentId.split("-");

			boolean flag = str.length == 3;

			if (!flag) {

				Log.e(TAG, "agentID有误");
			} else {
				// initializeApp
				InitGame initGame = new InitGame(activity);

				initGame.initGameSdk(activity, cpId, agentId, debugFlag);

				// 判断 初始化接口
				initGame.initAndActivateReq(initCallBackListener);

				// Operator payment is set up with the bean's mobile app id, key and decode mode,
				// only when usePayFlag is true.
				if (usePayFlag) {

					String mobAppid = initBean.getMobileAppid();
					String mobAppKey = initBean.getMobileAppKey();
					boolean decodeMode = initBean.getDecodeMode();
					// 移动支付部分

					PtOperatorSDK.getInstance(activity).initSdk(activity,
							mobAppid, mobAppKey, decodeMode);
				}

			}

		}

	}

	/**
	 * 初始换SDK，并设置是否使用SDK自身的支付
	 * 
	 * @param activity
	 * @param initBean
	 * @param usePayFlag
	 */
	public void initSdk(Activity activity, InitBean initBean,
			boolean usePayFlag) {

		// Sets both this class's flag and the shared ConstantUtil copy, then runs the normal init
		// with no listener.
		PTGameSDK.usePayFlag = usePayFlag;
		ConstantUtil.BOOLEAN_USE_OUR_PAY = usePayFlag;

		initSdk(activity, initBean, null);
	}

	/** 回调监听 */
	public static PayCallBackListener pay_callback_Listener;

	public void showPayWindow(Activity activity, PaymentInfo pay_objs,
			PayCallBackListener payCallBackListener) {

		// 若网络未连接，则提示网络错误信息
		if (!ToolUtil.isConnect(activity)) {

			// Without a network the caller only sees a toast, and the listener is not stored.
			ToolUtil.toastShow(GameTool.getNetErrorMsg(activity), activity);
		} else {

			// The listener goes into a public static field, replacing any earlier one, before the
			// login-and-pay check starts.
			PTGameSDK.pay_callback_Listener = payCallBackListener;

			PtPayGoodsTool.checkLoginPay(activity, pay_objs);

		}

	}

	/**
	 * 摩天轮精确回传
	 * 
	 * @param context
	 * @param motaKey
	 *            手机平台提供的表示key
	 * @param motaValue
	 *            手机平台提供的表示value
	 * 
	 */
	public void uploadMota(Context context, String motaKey, String motaValue) {

		MtResServer.uploadMota(context, motaKey, motaValue);
	}

	/**
	 * 获取订单结果
	 * 
	 * @param context
	 * @param orderID
	 * @param porderID
	 * @return 查询结果数组
	 */
	public String[] checkOrderResult(Context context, String orderID,
			String porderID) {

		return QueryCpOrder.getInstance(context).queryOrderInfo(orderID,
				porderID);
	}

	/**
	 * 将支付成功后的短息发送至服务器
	 * 
	 * @param context
	 * @param paymentInfo
	 */
	public void smsPayMentResult(Context context, PaymentInfo paymentInfo) {

		SmsPayMentServer.uploadSmsData(context, paymentInfo);

	}

	/**
	 * 获取返回结果
	 * 
	 * @param url
	 *            请求地址
	 * @param params
	 *            请求参数
	 * @param key
	 *            返回的类型
	 * @return
	 */
	public String getDealResult(String url, String params,
			String key) {

		return MtResServer.getResultStr(url, params, key);
	}

	/**
	 * 退出游戏接口
	 * 
	 * @param context
	 * @param exitCallBackListener
	 */
	public void exitGame(Context context, ExitCallBackListener exitCallBackListener){
		
		// A null listener makes this call do nothing.
		if(exitCallBackListener != null){
			
			GameTool.exitGame(context, exitCallBackListener);
		}
		
	}

	
	/**
	 * ActivityResume时调用，默认在onResume中添加
	 */
	public void sdkOnResume(Activity activity) {

		PtOperatorSDK.getInstance(activity).sdkOnResume(activity);
		MtResServer.uploadMotaInfo(activity);
	}

	public void sdkOnPause(Activity activity) {

		PtOperatorSDK.getInstance(activity).sdkOnPause(activity);
	}

	/**
	 * 清楚SDK数据，在activity的onDestroy中加入该方法
	 * 
	 */
	public void sdkOnDestroy(Activity activity) {

		// Resets the shared flags so that isInit and isLogin return false afterwards, and restores
		// BOOLEAN_USE_OUR_PAY to true.
		PTSDKCmd.isLogin = false;
		PTSDKCmd.isInitSdk = false;
		ConstantUtil.HAVE_GET_PAY_LIST_JSON = false;
		ConstantUtil.BOOLEAN_USE_OUR_PAY = true;

		MtResServer.cleanMap();
		MQTTService.stopService(activity);
	}

}
