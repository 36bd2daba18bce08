/*
 * Receives the purchase SDK's callbacks and passes them on to the listeners that PTGameSDK keeps
 * in static fields. Billing results go to mobPayCallBackListener with a PayResult, and query
 * results go to queryCallBackListener with a text. Init results are posted as a Message to the
 * Handler given at construction. The matching static listener must already have been stored by
 * PTGameSDK, since each callback calls it directly.
 */
package com.pt.mobgamesdk.mobile.server;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.pt.actgamesdk.tools.LogUtil;
import com.pt.mobgamesdk.PTGameSDK;
import com.pt.mobgamesdk.mobile.bean.PayResult;

import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

public class IAPListener implements OnPurchaseListener {
	private final String TAG="IAPListener";
	private Handler handler;
	private Activity activity;	
	public IAPListener(Activity activity,Handler handler){
		this.activity=activity;
		this.handler = handler;
	}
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

	@Override
	public void onBillingFinish(int code, HashMap arg1)
	{
		// Starts at 10 with the success text. Only codes 102, 104 and 1001 switch resCode to 9 and
		// read the result map. Every other code replaces resStr with the SDK's reason text and
		// leaves payResult empty.
		int resCode=10;
		PayResult payResult=new PayResult();
		String resStr="购买成功";
		LogUtil.i(TAG, "操作完成 , status code = " + code);
		if(code==102||code==104||code==1001){
			resCode=9;
			// Each value is copied only when it is non-null and not blank, so a LeftDay of "  "
			// leaves leftday null. OrderId and Paycode are logged but not stored.
			if(arg1 != null)
			{
				String leftday = (String) arg1.get("LeftDay");
				if (leftday != null && leftday.trim().length() != 0)
				{
					payResult.setLeftday(leftday);
				}
				String orderID = (String) arg1.get("OrderId");
				if (orderID != null && orderID.trim().length() != 0)
				{
					LogUtil.i(TAG, "OrderID ： " + orderID);
				}

				String paycode = (String) arg1.get("Paycode");
				if (paycode != null && paycode.trim().length() != 0)
				{
					LogUtil.i(TAG, "Paycode ： " + paycode);
				}

				String tradeID = (String) arg1.get("TradeID");
				if (tradeID != null && tradeID.trim().length() != 0)
				{
					payResult.setTradeid(tradeID);
					LogUtil.i(TAG, "tradeID ： " + tradeID);
				}

				String ordertype = (String) arg1.get("OrderType");
				if (ordertype != null && ordertype.trim().length() != 0)
				{
					payResult.setPayType(ordertype);
				}

			}
			LogUtil.i(TAG, "支付返回结果:"+payResult.toString());
		
		}else{
			resStr=Purchase.getReason(code);
			LogUtil.i(TAG, "支付返回失败:"+resStr);
		}
		// The PayResult is passed even on failure, with all of its fields null.
		PTGameSDK.mobPayCallBackListener.callback(resCode,payResult,resStr);
		
	}

	@Override
	public void onInitFinish(int code)
	{
		// Wraps the reason text for the init code in a Message with what 1001 and sends it to the
		// handler passed in the constructor.
		Message msg = Message.obtain();
		String result = "初始化结果：" + Purchase.getReason(code);
		msg.obj = result;
		msg.what = 1001;
		handler.sendMessage(msg);
	}

	@Override
	public void onQueryFinish(int code, HashMap arg1)
	{
		// Only code 101 yields 9. The success text is extended with each non-blank LeftDay,
		// OrderId and Paycode, for example "...,Paycode:X". Any other code produces the reason
		// text instead.
		int resCode=10;
		LogUtil.i(TAG, "查询 finish, status code = " + code);
		String result = "查询成功,该商品已购买";
		if (code == 101)
		{
			resCode=9;
			String leftday = (String) arg1.get("LeftDay");
			if (leftday != null && leftday.trim().length() != 0)
			{
				result += ",剩余时间 ： " + leftday;
			}

			String orderID = (String) arg1.get("OrderId");
			if (orderID != null && orderID.trim().length() != 0)
			{
				result += ",OrderID ： " + orderID;
			}

			String paycode = (String) arg1.get("Paycode");
			if (paycode != null && paycode.trim().length() != 0)
			{
				result += ",Paycode:" + paycode;
			}
		} else
		{
			result = "查询结果：" + Purchase.getReason(code);
		}
		LogUtil.i(TAG, "查询结果：" + result);
		PTGameSDK.queryCallBackListener.callback(resCode, result);
	}

	@Override
	public void onUnsubscribeFinish(int arg0) {
		
	}

}
