/*
 * Entry point a game calls through one shared instance. The constructor sets the SDK's global
 * version, print flag and SMS pay id constants. onSdkOnCreate registers game info and, when a
 * network is present, sends activation and the SMS upload check. initSdk creates the MobServer
 * that every pay and query call goes through. Pay and query calls store the caller's listener in a
 * static field that IAPListener reads when the purchase SDK answers, so a newer call replaces the
 * listener of an earlier one. initSdk must run before showPayWindow or getCpOrderResult, because
 * both call mobServer directly.
 */
package com.pt.mobgamesdk;

import android.app.Activity;
import android.content.Context;

import com.chinaMobile.MobileAgent;
import com.pt.actgamesdk.help.PaymentInfo;
import com.pt.actgamesdk.server.GameServer;
import com.pt.actgamesdk.server.SmsPayMentServer;
import com.pt.actgamesdk.tools.Constants;
import com.pt.actgamesdk.tools.ToolUtil;
import com.pt.mobgamesdk.mobile.bean.MobPayInfo;
import com.pt.mobgamesdk.mobile.server.MobPayCallBackListener;
import com.pt.mobgamesdk.mobile.server.MobServer;
import com.pt.mobgamesdk.mobile.server.QueryCallBackListener;

public class PTGameSDK extends Activity {
	private static final String TAG="PTGameSDK";
	public static PTGameSDK instance;
	public static Context context;
	private MobServer mobServer;
	public static MobPayCallBackListener mobPayCallBackListener;
	public static QueryCallBackListener queryCallBackListener;

	PTGameSDK(Context context){
		PTGameSDK.context = context;
		Constants.VERSION="1-1-101-s-mob";
		Constants.PTPRINT_FLAG="pt";		
		Constants.SMSPAYID="80";
	}
	
	public static PTGameSDK getInstance(Context context){
		// Only the first call's context is kept; later calls return the same object and ignore
		// their argument.
		if(instance == null)
			instance = new PTGameSDK(context);
		return instance;
	}
	
	/**
	 *游戏OnCreate中需要调用的初始化方法
	 * @param cpId       计费中心分配cpid
	 * @param channelId  渠道号
	 * @param isDebug    是否调试
	 */
	public void onSdkOnCreate(Context context,String cpId,String channelId,boolean isDebug){
		GameServer.initGameInfo(context, cpId, channelId,isDebug);
		// Without a connection only the local game info is set; activation and the SMS upload
		// check are skipped and are not retried by this method.
		if(ToolUtil.isConnect(context)){		
			GameServer.activateReq(context);
			SmsPayMentServer.checkSmsUpload(context);
		}

	}
	
	
	/**
	 * 初始化移动SDK
	 * @param activity
	 * @param appId 移动基地分配AppId
	 * @param appKey 移动基地分配appKey
	 */
	public void initSdk(Activity activity,String appId,String appKey){
		// Each call replaces mobServer and initialises the purchase SDK again with a new listener.
		mobServer=new MobServer(activity);
		mobServer.initMobSdk(appId, appKey);
	}
	
	/**
	 * 游戏OnDestroy中需要调用的方法
	 */
	public void sdkOnDestroy(Context context){
		SmsPayMentServer.updateSmsLocalData(context);
	}
	
	/**
	 * 游戏onResume需要调用的方法
	 */
	public void sdkOnResume(Context context){
		MobileAgent.onResume(context);
	}
	
	public void sdkOnPause(Context context){
		MobileAgent.onPause(context);
	}
	
	
	/**
	 * 调用移动带回调的支付接口
	 * @param activity 当前activity
	 * @param payInfo  计费信息实体类
	 * @param callBackListener 支付结果回调接口
	 */
	public void showPayWindow(Activity activity,MobPayInfo payInfo,MobPayCallBackListener callBackListener){
		// Any null argument makes the call a silent no-op: no payment starts and the listener is
		// never called.
		if(callBackListener != null && payInfo != null && activity != null){
			mobPayCallBackListener=callBackListener;
			mobServer.payResult(payInfo);	
		}
		
	}
	
	/**
	 * 调移动查询接口
	 * @param activity 当前activity
	 * @param payCode  计费点
	 * @param orderId  订单号
	 * @param queryCallBackListener 查询结果回调接口
	 */
	public void getCpOrderResult(Activity activity,String payCode,String orderId,QueryCallBackListener queryCallBackListener){
		// orderId is not checked here; MobServer.queryResult returns without a callback when it is
		// null or empty.
		if(queryCallBackListener != null && payCode != null && activity!=null){
			PTGameSDK.queryCallBackListener=queryCallBackListener;
			mobServer.queryResult(payCode,orderId,true);
		}
	}
	
	/**
	 * 调移动查询接口
	 * @param activity 当前activity
	 * @param payCode  计费点
	 * @param queryCallBackListener 查询结果回调接口
	 */
	public void getCpOrderResult(Activity activity,String payCode,QueryCallBackListener queryCallBackListener){
		// This overload also rejects an empty payCode, and it queries by paycode alone with no
		// order id.
		if(queryCallBackListener != null && payCode != null && !"".equals(payCode) && activity!=null){
			PTGameSDK.queryCallBackListener=queryCallBackListener;
			mobServer.queryResult(payCode,null,false);
		}
	}
	
	/**
	 * 检测网络链接
	 * @param context
	 * @return 返回true代表网络链接已经建立，false则反之
	 */
	public boolean isConnectWork(Context context){
		return ToolUtil.isConnect(context);
	}
	
	/**
	 * 将短信支付结果保存到本地
	 * @param context
	 * @param paymentInfo
	 */
	public void smsPayMentResult(Context context,PaymentInfo paymentInfo){
		SmsPayMentServer.insertSMsIntoLocal(context,paymentInfo);		
	}

}
