/*
 * Receives the Purchase SDK's callbacks and turns them into SDK results. MobServer creates a
 * listener on each initMobSdk call and calls setOrderToolId before each order, so the billing
 * result can be tied to that order. A success code saves a pay-success record through MtResServer
 * and reports 4005; any other code reports 4006 with the SDK's reason text; both go through
 * SingleOperatorPay.singlePayCallBackRes. Init results go to MobServer's handler, and query
 * results go to PtOperatorSDK.queryCallBackListener.
 */
package com.pt.gamesdk.single.mobile;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.pt.gamesdk.common.ConstantUtil;
import com.pt.gamesdk.common.MtResServer;
import com.pt.gamesdk.single.PtOperatorSDK;
import com.pt.gamesdk.single.server.SingleOperatorPay;
import com.pt.gamesdk.tools.LogUtil;

import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

public class IAPListener implements OnPurchaseListener {

	private final String TAG = "IAPListener";

	/** 游戏的Activity类*/
	private Activity activity;
	
	/** 接收初始化结果的Handler*/
	private Handler handler;	
	
	/**
	 * Set by setOrderToolId before an order and read when billing finishes; each call overwrites
	 * the previous pair, so one order at a time is tracked.
	 */
	private String ptOrderId;
	private String gamePayToolId;
	public IAPListener(Activity activity,Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	/**
	 * This and the other apply/download hooks are required by OnPurchaseListener and do nothing.
	 */
	@Override
	public void onAfterApply() {

	}

	@Override
	public void onAfterDownload() {

	}

	@Override
	public void onBeforeApply() {

	}

	@Override
	public void onBeforeDownload() {

	}

	public void onBillingFinish(String code, HashMap orderInfo) {
		LogUtil.i(TAG, "操作完成 , status code = " + code);

		String result = "购买成功";
		int resultCode = 4005;
		// These three status codes count as a purchase. Every other code, null included, takes the
		// failure branch.
		if ("1030000".equalsIgnoreCase(code)
				|| "1020000".equalsIgnoreCase(code)
				|| "1090003".equalsIgnoreCase(code)
			) {

			// 获取OrderID
			if (orderInfo != null) {

				// The order map fields are only logged here; the result sent to the callback does
				// not include them.
				String leftDay = (String) orderInfo.get("LeftDay");
				if (leftDay != null && leftDay.trim().length() != 0) {
				}
				String orderID = (String) orderInfo.get("OrderId");
				if (orderID != null && orderID.trim().length() != 0) {
					LogUtil.i(TAG, "OrderID ： " + orderID);
				}
				String payCode = (String) orderInfo.get("Paycode");
				if (payCode != null && payCode.trim().length() != 0) {
					LogUtil.i(TAG, "Paycode ： " + payCode);
				}
				String tradeID = (String) orderInfo.get("TradeID");
				if (tradeID != null && tradeID.trim().length() != 0) {
					LogUtil.i(TAG, "tradeID ： " + tradeID);
				}
				String type = (String) orderInfo.get("OrderType");
				if (type != null && type.trim().length() != 0) {
				}
			}
			// Uses ptOrderId and gamePayToolId from the most recent setOrderToolId call.
			MtResServer.saveMotaPaySuccess(activity, ptOrderId, gamePayToolId, ConstantUtil.MOTA_RECORD_PAY_SUCCESS);
		} else {
			resultCode = 4006;
			result = Purchase.getReason(code);
			LogUtil.i(TAG, "支付返回失败:" + result);
		}
		LogUtil.i(TAG, "支付返回ptOrderId:" + ptOrderId+";gamePayToolId>>"+gamePayToolId);
		// Example: code 1030000 sends (4005, ptOrderId, the success text); any other code sends
		// 4006 with Purchase.getReason(code) as the text.
		SingleOperatorPay.singlePayCallBackRes(resultCode,ptOrderId,result);
	}

	/**
	 * Sends the init reason text to the handler with what set to MobServer's SDK_INIT_FINISH.
	 */
	public void onInitFinish(String code) {
		Message message = Message.obtain();
		String result = "初始化结果：" + Purchase.getReason(code);
		message.obj = result;
		LogUtil.i(TAG, result);
		message.what = MobServer.SDK_INIT_FINISH;
		handler.sendMessage(message);
	}

	/**
	 * Code 1050000 means the item is owned: resCode 9, with LeftDay, OrderId and Paycode appended
	 * when they are non-blank. Any other code gives resCode 10 with the prefixed reason text.
	 */
	public void onQueryFinish(String code, HashMap orderInfo) {
		LogUtil.i(TAG, "查询 finish, status code = " + code);

		String result = "查询成功,该商品已购买";
		int resCode = 9;
		if (!"1050000".equals(code)) {
			resCode = 10;
			result = Purchase.getReason(code);
			result = "查询结果：" + result;
		} else {
			String leftDay = (String) orderInfo.get("LeftDay");
			if (leftDay != null && leftDay.trim().length() != 0) {
				result += ",剩余时间 ： " + leftDay;
			}
			String orderID = (String) orderInfo.get("OrderId");
			if (orderID != null && orderID.trim().length() != 0) {
				result += ",OrderID ： " + orderID;
			}
			String payCode = (String) orderInfo.get("Paycode");
			if (payCode != null && payCode.trim().length() != 0) {
				result += ",Paycode:" + payCode;
			}
		}
		if (PtOperatorSDK.queryCallBackListener != null) {
			PtOperatorSDK.queryCallBackListener.callback(resCode, result);
		}
	}

	public void onUnsubscribeFinish(String code) {
	}

	/**
	 * MobServer.payResult calls this just before purchase.order, so onBillingFinish knows which
	 * order it is finishing.
	 */
	public void setOrderToolId(String ptOrderId, String gamePayToolId) {
		this.ptOrderId = ptOrderId;
		this.gamePayToolId = gamePayToolId;
	}
}
