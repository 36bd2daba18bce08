/*
 * Starts carrier billing for the single-player mode and turns the outcome into the game's pay
 * callback. startSinglePay checks the SIM operator and a stored sale switch before it hands a
 * MobPayInfo to MobServer. Failure codes go through singlePayCallBackRes. The activity is held in
 * a static field that every method reads, so getInstance or the constructor must run before any of
 * them.
 */
package com.pt.gamesdk.single.server;

import android.app.Activity;

import com.pt.gamesdk.PTGameSDK;
import com.pt.gamesdk.common.ConstantUtil;
import com.pt.gamesdk.common.GameTool;
import com.pt.gamesdk.pay.bean.PayResultBean;
import com.pt.gamesdk.pay.service.PTPayGoodsResult;
import com.pt.gamesdk.pay.service.PayDataServer;
import com.pt.gamesdk.single.mobile.MobPayInfo;
import com.pt.gamesdk.single.mobile.MobServer;
import com.pt.gamesdk.tools.LogUtil;
import com.pt.gamesdk.tools.ToolUtil;

/**
 * 三大运营商插件操作类
 * 
 */
public class SingleOperatorPay {

	private static SingleOperatorPay singleOperatorPay;
	private static final String TAG = "SingleOperatorPay";
	private static Activity activity;

	public SingleOperatorPay(Activity activity) {
		SingleOperatorPay.activity = activity;
	}

	/**
	 * Only one instance is kept, but each call replaces the shared activity with the newest one
	 * passed in.
	 */
	public static SingleOperatorPay getInstance(Activity activity) {
		if (singleOperatorPay == null) {
			singleOperatorPay = new SingleOperatorPay(activity);
		}
		SingleOperatorPay.activity = activity;
		return singleOperatorPay;
	}
	
	/**
	 * Does nothing while no pay listener is registered. Codes 4003, 4004 and 4006 either fall back
	 * to the default pay flow, when the stored alipay switch is true, or report code 4001 with the
	 * order id. Code 4005 starts PTPayGoodsResult's timer.
	 */
	public static void singlePayCallBackRes(int code, String ptOrderId,
			String msg) {
		if (PTGameSDK.pay_callback_Listener != null) {
			LogUtil.i(TAG, "sms callback");
		
			switch (code) {
			// 失败情况：无卡、未开通计费或支付失败
			case 4003:
			case 4004:
			case 4006:
				// 判断是否启用内置支付宝方式支付
				 if (ToolUtil.getShare(activity).getBoolean(ConstantUtil.BOOLEAN_USE_ALIPAY, false)) {
					 PayDataServer.getInstance(activity).startDefaultPay(false);
				 } else {
				// 支付失败
				PayResultBean resultBean = new PayResultBean();
				resultBean.setPtOrderId(ptOrderId);
				resultBean.setReturnMsg("支付失败");
				PTGameSDK.pay_callback_Listener.callback(
						4001, resultBean);
				 }
				break;
			// 支付成功
			case 4005:
				 PTPayGoodsResult.getInstance(activity).sendMsgTimer();
				break;
			default:
				break;
			}
		}

	}

	// 单机模式mobile的充值
	public void startMobilePay(SinglePayGameInfo gameInfo) {
		MobPayInfo payInfo = new MobPayInfo();
		payInfo.setPayCode(gameInfo.getPayMobileCode());
		payInfo.setAmount(gameInfo.getAmount());
		String agentId = GameTool.getAgentId(activity);
		String imei = GameTool.getImei(activity);
		String orderId = gameInfo.getOrderId();
		String goodId = gameInfo.getGamePayToolId();
		MobServer.getInstance(activity).payResult(payInfo, agentId, imei,
				orderId, goodId);
	}

	/**
	 * Operator "-1" reports 4003, and a mobile SIM with the switch at "0" (also the default when
	 * unset) reports 4004. Any other operator value returns without a callback.
	 */
	public void startSinglePay(SinglePayGameInfo gameInfo) {
		String imsi = GameTool.getOperator(activity);
		LogUtil.e(TAG, "get imsi result:" + imsi);
		// 没有检测到运营商卡
		if ("-1".equals(imsi)) {
			singlePayCallBackRes(4003, "", "get card info error");
		} else if (ConstantUtil.TYEP_MOBILE.equals(imsi)) {
			// 是否开启移动计费方式
			LogUtil.e(TAG, "移动支付");
			if ("0"
					.equals(ToolUtil.getShare(activity).getString(ConstantUtil.MOBILE_SALE,
							"0"))) {
				singlePayCallBackRes(4004, "", "card not open");
			} else {
				MobPayInfo payInfo = new MobPayInfo();
				payInfo.setPayCode(gameInfo.getPayMobileCode());
				payInfo.setAmount(gameInfo.getAmount());
				String agentId = GameTool.getAgentId(activity);
				String imei = GameTool.getImei(activity);
				String orderId = gameInfo.getOrderId();
				String goodId = gameInfo.getGamePayToolId();
				MobServer.getInstance(activity).payResult(payInfo, agentId,
						imei, orderId, goodId);
	
			}
		}

	}

}
