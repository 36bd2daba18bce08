/*
 * Front door for single-player carrier billing. A lazily built singleton records the current
 * Activity and copies the SDK version and SMS pay id into ConstantUtil globals. It forwards init
 * and lifecycle calls to MobServer, and turns a PaymentInfo plus an order id into a
 * SinglePayGameInfo that it hands to SingleOperatorPay. Query results reach the game through the
 * static queryCallBackListener, which IAPListener reads.
 */
package com.pt.gamesdk.single;

import android.app.Activity;

import com.pt.gamesdk.common.ConstantUtil;
import com.pt.gamesdk.pay.bean.PaymentInfo;
import com.pt.gamesdk.single.mobile.MobServer;
import com.pt.gamesdk.single.mobile.SingleQueryCallBackListener;
import com.pt.gamesdk.single.server.SingleOperatorPay;
import com.pt.gamesdk.single.server.SinglePayGameInfo;
import com.pt.gamesdk.tools.LogUtil;
import com.pt.gamesdk.tools.PTSDKCmd;

/**
 * Entry point for carrier SMS billing. The activity passed to getInstance is kept in a static
 * field shared across the SDK.
 */
public class PtOperatorSDK {
	public static Activity activity;
	private static PtOperatorSDK instance;
	public final static String TAG = "PtOperatorSDK";
	
	/**
	 * Read by IAPListener.onQueryFinish, which drops the query result when this is null.
	 */
	public static SingleQueryCallBackListener queryCallBackListener;

	PtOperatorSDK(Activity activity)
	{
		PtOperatorSDK.activity = activity;
		
		ConstantUtil.VERSION = PTSDKCmd.SDK_VERSION;//从cmd类中取出版本号，作为全局变量提供给其他支付类使用
		ConstantUtil.SMSPAYID = PTSDKCmd.SMSPAYID;
	
	}
	
	/**
	 * Only the first call builds the instance. Each call keeps its activity argument as the
	 * current Activity.
	 */
	public static PtOperatorSDK getInstance(Activity activity)
	{
		if (instance == null) {
			instance = new PtOperatorSDK(activity);
		}
		PtOperatorSDK.activity = activity;
		return instance;
	}

	//初始化移动支付SDK
	public void initSdk(Activity activity,String appid,String appkey,boolean isCryp)
	{
		// With isCryp true, appid and appkey arrive encoded, and MobServer decodes them through
		// SingleTool.getCode before passing them to the Purchase SDK.
		MobServer.getInstance(activity).initMobSdk(appid,appkey,isCryp);
	}
	
	/********************************************移动短代计费相关********************************************/
	public void sdkOnPause(Activity activity) {
		MobServer.getInstance(activity).sdkOnPause(activity);
	}

	public void sdkOnResume(Activity activity) {
		MobServer.getInstance(activity).sdkOnResume(activity);
	}

	/**
	 * Copies the game's payment fields into the carrier form. The order id comes from ptOrderId,
	 * not from gameInfo, and the subject and body info become the subject and subject description.
	 */
	public void singlePay(Activity activity ,PaymentInfo gameInfo,String ptOrderId){
		SinglePayGameInfo payGameInfo = new SinglePayGameInfo();
		payGameInfo.setAmount(gameInfo.getAmount());
		payGameInfo.setExtraInfo(gameInfo.getExtraInfo());
		payGameInfo.setOrderId(ptOrderId);
		payGameInfo.setPayMobileCode(gameInfo.getPayMobileCode());
		payGameInfo.setPayUnipayCode(gameInfo.getPayUnipayCode());
		payGameInfo.setPayTelecomCode(gameInfo.getPayTelecomCode());
		payGameInfo.setGamePayToolId(gameInfo.getGamePayToolId());
		payGameInfo.setPaySubject(gameInfo.getPaySubjectInfo());
		payGameInfo.setPaySubjectDesc(gameInfo.getPayBodyInfo());
		LogUtil.i(TAG, "open sms pay window");
		singlePayWindow(activity,payGameInfo);
	}
	
	/**
	 * Can also be called directly when the caller already holds a filled SinglePayGameInfo.
	 */
	public void singlePayWindow(Activity activity ,SinglePayGameInfo gameInfo){
		SingleOperatorPay.getInstance(activity).startMobilePay(gameInfo);
	}

}
