/*
 * Wraps the Purchase billing SDK and MobileAgent statistics behind one shared instance. initMobSdk
 * must run first, because it creates the IAPListener and the static purchase object that the
 * billing calls use. Appid and key may arrive encoded and are then decoded through
 * SingleTool.getCode. Exceptions from the SDK calls themselves are caught and logged or printed.
 */
package com.pt.gamesdk.single.mobile;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.chinaMobile.MobileAgent;
import com.pt.gamesdk.tools.LogUtil;

import mm.purchasesdk.Purchase;

import org.json.JSONObject;

//////////////移动sdk调用控制类////////////////

public class MobServer {
	
	private static final String TAG = "MobServer";
	/**
	 * Single shared instance. The activity from the latest getInstance call is used for the SDK
	 * calls that follow it.
	 */
	private static MobServer instance;
	private Activity activity;
	private Context context;
	private String ptOrderId;
	private String gamePayToolId;
	private IAPListener mListener;
	/**
	 * Static and shared; assigned only in initMobSdk, and null before that.
	 */
	public static Purchase purchase;
	
    /**
     * Hold the decoded values when initMobSdk gets isCryp true, and the raw values otherwise.
     */
    private static String APPID;
	private static String APPKEY;
	private static final String channel = "channel";
	
	/**
	 * Package-visible so that IAPListener can tag its init message with it.
	 */
	static final int SDK_INIT_FINISH = 4001;
	private static final int SDK_PAY_FINISH = 4002;
	private static final int SDK_QUERY_FINISH = 4003;
	
	public MobServer(Activity activity) {
		this.activity = activity;
		context = activity;
	}

	public static MobServer getInstance(Activity activity){
		if(instance == null) {
			 instance = new MobServer(activity);
		}
		instance.activity = activity;
		instance.context = activity;
		return instance;
	}
	
	/** 处理SDK回调消息，并将结果输出到日志
	 * */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_INIT_FINISH:
				LogUtil.e(TAG,"初始化移动SDK操作完成结果："+msg.obj);
				break;
			case SDK_PAY_FINISH:
				LogUtil.e(TAG,"支付操作完成");
				break;
			case SDK_QUERY_FINISH:
				LogUtil.e(TAG,"查询操作完成");
				break;
			}
		}
	};
	
	public void clearCache() {
		try {
			purchase.clearCache(activity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//初始化移动sdk
	public void initMobSdk(String appid,String appkey,boolean isCryp){
		// A new listener replaces the old one, which drops any order id the old one held.
		mListener = new IAPListener(activity, handler);
		// 初始化
		purchase = Purchase.getInstance();
		try {
			APPID = appid;
			APPKEY = appkey;
			if(isCryp){
				APPID = SingleTool.getCode(appid);
				APPKEY = SingleTool.getCode(appkey);
			}
			
			// 设置计费代码
			purchase.setAppInfo(APPID, APPKEY);
			// 初始化购买
			purchase.init(context, mListener);
		} catch (Exception e) {
			LogUtil.e(TAG,"初始化支付SDK异常："+e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Orders quantity 1 of payCode, with getExtInfo's JSON as the pass-through data.
	 */
	public void payResult(MobPayInfo moInfo,String sdkAppid,String sdkVersion,String ptOrderId,String gamePayToolId){
		String payCode = moInfo.getPayCode();
		if(payCode == null || "".equals(payCode)){
			return;
		}

		String extInfo = getExtInfo(moInfo,sdkAppid,sdkVersion,ptOrderId);
		LogUtil.e(TAG,"打出扩展信息："+extInfo);
		try {
			// Must come before order so that the billing callback reports against this order.
			mListener.setOrderToolId(ptOrderId,gamePayToolId);
			purchase.order(context, payCode, 1, extInfo, false, mListener);
		} catch (Exception e) {
			LogUtil.e(TAG,"移动支付异常："+e.getMessage());
			e.printStackTrace();
		}
		
	}

	
	/////查询////
	public void queryResult(String mobiAppid,String mobiappKey,boolean isPTappid){
		// With isPTappid true, the second argument is taken as an order id and the query targets
		// that order. Otherwise the second argument is ignored and the query goes by app id alone.
		if(isPTappid){
			LogUtil.i(TAG,"用订单号来查");
			String mobiOrderID = mobiappKey;
			if(mobiOrderID ==null || "".equals(mobiOrderID)){
				return;
			}
			
			String mobiAppID = SingleTool.getCode(mobiAppid);//从获取的CODE中转换出APPID
			try {
				purchase.query(activity, mobiAppID, mobiOrderID, mListener);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}else{
			LogUtil.i(TAG,"用计费码来查");
			
			String mobiAppID = SingleTool.getCode(mobiAppid);//从获取的CODE中转换出APPID
			try {
				purchase.query(activity, mobiAppID, mListener);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**取消订阅*/
	public void unSubscribeSdk(String mobiAppid){
		try {
			String code = SingleTool.getCode(mobiAppid);
			purchase.unsubscribe(context, code, mListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/****************SDK调用统计相关方法 将循环调用的onPause()和onResume()函数中添加MobileAgent.onPause(Context context)和MobileAgent.onResume(Context context)***********************/
	/**sdk  Pause 统计
	 * 
	 * */
	public void sdkOnPause(Context context){
		try {
			MobileAgent.onPause(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**sdk  Resume 统计
	 * 
	 * */
	public void sdkOnResume(Context context){
		try {
			MobileAgent.onResume(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	
	/*************************一些方法********************************/
	
	private String getExtInfo(MobPayInfo moInfo,String sdkAppid,String sdkVersion,String ptOrderId) {
		// Example: ptOrderId A1 and sdkAppid 7 give a JSON object with orderid A1 and agentid 7.
		// On a JSON error the empty string is returned.
		String data = "";
		try {
			JSONObject jpara = new JSONObject();
			jpara.put("orderid", ptOrderId);//利用透传，把orderid告诉mm
			jpara.put("agentid", sdkAppid);//透传，游戏里的数字识别码,为了确认分成的钱进给给哪个游戏
			data = jpara.toString();
			LogUtil.i(TAG,"组成扩展信息:"+data);
		} catch (Exception e) {
			LogUtil.e(TAG,"组成扩展信息异常："+e.getMessage());
			e.printStackTrace();
		} 
		return data;
	}
	
}
