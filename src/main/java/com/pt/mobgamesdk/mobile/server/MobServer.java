/*
 * Wraps the purchase SDK singleton. initMobSdk decodes the app id and key with Tool.getCode,
 * registers them and starts init with an IAPListener. Order, query, unsubscribe and clear-cache
 * calls all reuse that listener and the static purchase field, so initMobSdk must run first.
 * Results come back asynchronously through IAPListener rather than as return values, and the
 * handler only logs messages.
 */
package com.pt.mobgamesdk.mobile.server;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.pt.actgamesdk.tools.GameTool;
import com.pt.actgamesdk.tools.LogUtil;
import com.pt.mobgamesdk.mobile.bean.MobPayInfo;

import mm.purchasesdk.Purchase;

import org.json.JSONObject;

public class MobServer {
	private static final String channel="channel";

	private static MobServer instance;
	private static final String TAG="MobServer";
	public static Purchase purchase;
	private Activity activity;
	private IAPListener mListener;
	private Context context;
    private static String APPID;
    private static String APPKEY;
	
	public MobServer(Activity activity){		
		this.activity=activity;
		this.context=activity;
	}
	
	
	
	/**
	 * 初始化SDK
	 */
	public void initMobSdk(String appId,String appKey){
		// The listener gets this object's handler, so init results are posted to it.
		mListener=new IAPListener(activity,handler);
		purchase=Purchase.getInstance();
		try
		{
			// Both values arrive encoded and are decoded before setAppInfo. Any exception here is
			// logged and swallowed, so the caller gets no signal that init failed.
			APPID=Tool.getCode(appId);
			APPKEY=Tool.getCode(appKey);
			purchase.setAppInfo(APPID, APPKEY);
			purchase.init(context, mListener);
		} catch (Exception e1)
		{
			LogUtil.e(TAG, "初始化支付SDK异常："+e1.getMessage());
			e1.printStackTrace();
		}
	}
	
	public void payResult(MobPayInfo payInfo){
		// A null or empty paycode is dropped with no callback. The paycode goes to order as given,
		// while queryResult and unSubscribeSdk decode theirs with Tool.getCode. The quantity is
		// fixed at 1.
		final String code = payInfo.getPayCode();

		if (code != null && !"".equals(code))
		{
			String extr = getExtInfo(payInfo);
			boolean m_Continues = false;
			purchase.order(context, code, 1, extr, m_Continues, mListener);

		}

	}
	
	
	private String getExtInfo(MobPayInfo mobPayInfo)
	{
		// Builds a JSON string with agentid and imei, where the +"" turns a null imei into the
		// text "null". On any exception the empty string is returned, and the order still proceeds
		// with it.
		String ext = "";
		try 
		{
			JSONObject payjson = new JSONObject();
			String agentid=GameTool.getAgentId(context);
			payjson.put("agentid", agentid);
			payjson.put("imei", GameTool.getImei(context)+"");
			ext = payjson.toString();
			LogUtil.i(TAG, "组成扩展信息:"+ext);

		} catch (Exception e)
		{
			LogUtil.e(TAG, "组成扩展信息异常："+e.getMessage());
			e.printStackTrace();
		}
		return ext;
	}
	
	/**
	 * 执行查询操作
	 */
	public void queryResult(String payCode,String orderIds,boolean orderFlag){		
		// When orderFlag is true an order id is required, and a null or empty one returns with no
		// listener callback. Otherwise the query uses the decoded paycode alone.
		if(orderFlag){
			LogUtil.i(TAG,"用订单号来查");
			if(orderIds==null || "".equals(orderIds)){
				return ;
			}
			String realPayCode=Tool.getCode(payCode);
			purchase.query(activity, realPayCode,orderIds,mListener);
		}else{
			LogUtil.i(TAG,"用计费码来查");
			String realPayCode=Tool.getCode(payCode);
			purchase.query(activity, realPayCode, mListener);
		}		
	}
	
	/**
	 * 执行退订操作
	 */
	public void unSubscribeSdk(String payCode){
		try
		{
			String mPaycode=Tool.getCode(payCode);
			purchase.unsubscribe(context, mPaycode, mListener);
		} catch (Exception e1)
		{
			e1.printStackTrace();
		}
	}
	
	/**
	 * 清除缓存
	 */
	public void clearCache(){
		try
		{
			purchase.clearCache(activity); 
		} catch (Exception e1)
		{
			e1.printStackTrace();
		}
	}
	
	
	/**
	 * Any other what value reaches the default branch and is ignored.
	 */
	private static final int SDK_INIT_FINISH =4001;
	private static final int SDK_PAY_FINISH =4002;
	private static final int SDK_QUERY_FINISH =4003;
	public Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case SDK_INIT_FINISH:
				LogUtil.e(TAG, "初始化移动SDK操作完成结果："+msg.obj);
				break;
			case SDK_PAY_FINISH:
				LogUtil.e(TAG, "支付操作完成");
				break;
			case SDK_QUERY_FINISH:
				LogUtil.e(TAG, "查询操作完成");
				break;
			default:
				break;
			}
		}
	};
	
}
