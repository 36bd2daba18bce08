/*
 * Brings the SDK to a logged-in state before a payment, then hands the payment to PayDataServer.
 * checkLoginPay goes straight to startPay when both the init and login flags are set; otherwise it
 * initializes, then fast-logs in, and only then pays, stopping silently if either step returns
 * another status. startPay fills in defaults, checks the amount, saves the server id, records the
 * opening and requests the pay list with a payment pending.
 */
package com.pt.gamesdk.pay.service;

import android.app.Activity;
import android.content.SharedPreferences;

import com.pt.gamesdk.common.ConstantUtil;
import com.pt.gamesdk.common.GameTool;
import com.pt.gamesdk.init.FastLogin;
import com.pt.gamesdk.init.InitCallBackListener;
import com.pt.gamesdk.init.InitGame;
import com.pt.gamesdk.init.LoginCallBackListener;
import com.pt.gamesdk.pay.bean.PaymentInfo;
import com.pt.gamesdk.tools.InputCheckVild;
import com.pt.gamesdk.tools.LogUtil;
import com.pt.gamesdk.tools.PTSDKCmd;
import com.pt.gamesdk.tools.ToolUtil;

/**
 * 充值工具类
 */
public class PtPayGoodsTool {
	private static final String TAG = "PtPayGoodsTool";
	
	public PtPayGoodsTool() {
	}

	/**
	 * 检查初始化与登录状态后支付
	 * @param activity
	 * @param paymentinfo
	 */
	public static void checkLoginPay(final Activity activity,
			final PaymentInfo paymentinfo) {
		/**
		 * 第一步：如果已经登录成功，进入充值界面
		 */
		if (PTSDKCmd.isInitSdk && PTSDKCmd.isLogin) {
			startPay(activity, paymentinfo);
			
		} else {
			LogUtil.i(TAG, "未初始化，先初始化");
			/**
			 * 第二步：如果未初始化，先初始化，然后快速登录，进入充值界面
			 */
			final InitGame initgame = new InitGame(activity);
			initgame.initAndActivateReq(new InitCallBackListener() {
				@Override
				public void callback(int status, String result) {
					// Only status 1000 continues; any other init result ends the flow here with no
					// callback to the caller.
					if (1000 == status) {
						LogUtil.i(TAG, "初始化成功");
						loginBeforePay(activity, paymentinfo);
					}
				}
			});
		}
	}

	public static void getPayListData(Activity activity,
			PaymentInfo paymentinfo, boolean pay) {
		// When BOOLEAN_USE_OUR_PAY is false, nothing happens and no payment starts.
		if (ConstantUtil.BOOLEAN_USE_OUR_PAY) {
			//获取充值方式
			PayDataServer.getInstance(activity).getPayListTask(pay, paymentinfo);
		}
	}

	/**
	 * 支付前先登录
	 * 
	 * @param activity
	 * @param paymentinfo
	 */
	private static void loginBeforePay(final Activity activity,
			final PaymentInfo paymentinfo) {
		final LoginCallBackListener loginCallBackListener = new LoginCallBackListener() {
			@Override
			public void callback(int status, String result) {
				// Only status 3000 leads to payment; other login results are dropped.
				if (status == 3000) {
					startPay(activity, paymentinfo);
				}
			}

		};

		FastLogin fastlogin = FastLogin.getInstance(activity);
		fastlogin.startFastLogin(loginCallBackListener);
	}
	
	/**
	 * 开始支付
	 * @param activity
	 * @param paymentinfo
	 */
	public static void startPay(Activity activity,
			PaymentInfo paymentinfo) {
		// A null or empty subject or body is replaced by the game name, which changes the caller's
		// PaymentInfo object.
		String paySubjectInfo = paymentinfo.getPaySubjectInfo();
		String payBodyInfo = paymentinfo.getPayBodyInfo();
		if(paySubjectInfo == null || "".equals(paySubjectInfo)){
			paymentinfo.setPaySubjectInfo(GameTool.getGameName(activity));
		}
		if(payBodyInfo == null || "".equals(payBodyInfo)){
			paymentinfo.setPayBodyInfo(GameTool.getGameName(activity));
		}
		
		String amount = paymentinfo.getAmount();
		// Continues when the amount passes checkValid with mode 11 and is not "0", or when it is
		// null; any other amount only logs an error.
		if((InputCheckVild.checkValid(amount,11) && !"0".equals(amount)) || amount == null){
			int serverId = paymentinfo.getServerId();
			// A server id of 0 is saved as "-1"; the id is stored as a string.
			if(serverId == 0){
				serverId = -1;
			}
			SharedPreferences.Editor editor = ToolUtil.getShare(activity).edit();
			editor.putString("serverID", serverId+"");
			// Resets isptb to "0", which getPayServerUrl later sends as the isptb parameter.
			editor.putString("isptb", "0");
			editor.commit();
			
			// The upload runs on its own thread, independent of the list fetch that follows.
			PayDataServer.getInstance(activity).uploadOpenRecord();
			
			getPayListData(activity,paymentinfo, true);
		}else{
			LogUtil.e(TAG, "金额有误");
		}
	}
}
