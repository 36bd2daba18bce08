/*
 * Fetches the list of enabled payment methods from the server, records which ones are usable, and
 * then starts a payment through PTPayGoodsResult. getPayListTask either reuses a list that was
 * already fetched (tracked by a ConstantUtil flag) or runs GetPayListTask in the background. That
 * task posts its response to a Handler, where getPayMethod parses it and initData stores method
 * IDs in ConstantUtil statics and, if a payment is pending, calls startDefaultPay. The Activity
 * and PaymentInfo are static and the pending flag lives on the single instance, so getPayListTask
 * must set them before the asynchronous chain reads them. uploadOpenRecord separately posts a
 * record on its own thread.
 */
package com.pt.gamesdk.pay.service;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.pt.gamesdk.PTGameSDK;
import com.pt.gamesdk.common.ConstantUtil;
import com.pt.gamesdk.common.GameTool;
import com.pt.gamesdk.common.MtResServer;
import com.pt.gamesdk.pay.bean.PaymentInfo;
import com.pt.gamesdk.tools.JsonTool;
import com.pt.gamesdk.tools.LogUtil;
import com.pt.gamesdk.tools.PTSDKCmd;
import com.pt.gamesdk.tools.ToolUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 充值界面业务逻辑服务类
 */
public class PayDataServer {
	private static final String TAG = "PayGoodsMainServer";
	private static final String MOBILE_CODE="10086";//移动省份代码
	private static final String UNIPAY_CODE="10010";//联通省份代码
	private static final String TELECOM_CODE="10000";//电信省份代码
	/**
	 * Replaced on every getInstance call, so all SharedPreferences and device reads here use the
	 * activity passed most recently, including reads by tasks already running.
	 */
	private static Activity aty;
	private static PayDataServer paySrv;
	/**
	 * Static so that the payment passed to getPayListTask is still available when the asynchronous
	 * fetch finishes and startDefaultPay runs.
	 */
	private static PaymentInfo paymentinfo;
	
	/**
	 * Set by getPayListTask; initData reads it after parsing to decide whether to start paying at
	 * once or only store the method IDs.
	 */
	private boolean startPayFlag;
	
	public PayDataServer(Activity activity) {
		aty=activity;
	}
	
	/**
	 * Creates the instance only once, but always overwrites the static activity.
	 */
	public static PayDataServer getInstance(Activity activity) {
		if(paySrv==null){
			paySrv=new PayDataServer(activity);
		}
		aty=activity;
		return paySrv;
	}
	
	
	/**
	 * 保存运营点
	 * @param jsonArray
	 */
	private void saveOperatePay(JSONArray jsonArray){
		// Each array element is read as text and searched for each of the three code keys; an
		// element containing a key is parsed as JSON and its value under that key becomes the
		// flag. A key never found, or a parse failure, leaves "0", and all three flags are always
		// written, replacing earlier ones. Example: [{"10086":"1"}] stores "1" for the mobile flag
		// and "0" for the other two.
		String mobilesale="0";
		String unipaysale="0";
		String telecomsale="0";
		try {
			if(jsonArray!=null && !"".equals(jsonArray)){
				LogUtil.i(TAG, "三网："+jsonArray);
				int length = jsonArray.length();
				for(int i=0;i<length;i++){
					String jsonStr = jsonArray.optString(i) + "";
					if(jsonStr.contains(MOBILE_CODE)){
						JSONObject newjsonobj = new JSONObject(jsonStr);
						mobilesale=newjsonobj.optString(MOBILE_CODE, "0");
						
					}
					
					if(jsonStr.contains(UNIPAY_CODE)){
						JSONObject newjsonobj = new JSONObject(jsonStr);
						unipaysale=newjsonobj.optString(UNIPAY_CODE, "0");
						
					}
					
					if(jsonStr.contains(TELECOM_CODE)){
						JSONObject newjsonobj = new JSONObject(jsonStr);
						telecomsale=newjsonobj.optString(TELECOM_CODE, "0");
						
					}
				}				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		SharedPreferences.Editor editor = ToolUtil.getShare(aty).edit();
		editor.putString(ConstantUtil.MOBILE_SALE, mobilesale);
		editor.putString(ConstantUtil.UNIPAY_SALE, unipaysale);
		editor.putString(ConstantUtil.TELECOM_SALE, telecomsale);
		editor.commit();
	}
	
	/**
	 * 获取充值方式
	 */
	public void getPayListTask(boolean payflag,PaymentInfo paymentinfo){
		startPayFlag = payflag;
		PayDataServer.paymentinfo=paymentinfo;
		// Skips the network only when an earlier fetch reached initData and a payment is
		// requested; with payflag false the list is fetched again even if already stored.
		if(ConstantUtil.HAVE_GET_PAY_LIST_JSON && startPayFlag){
			startDefaultPay(true);
		}else{
			// doInBackground ignores the execute argument.
			new GetPayListTask().execute("");
			// Runs as soon as the task is queued, not after the task completes.
			MtResServer.setGamePayMethod(aty);
		}
	}
	
	private class GetPayListTask extends AsyncTask<String, Integer,String> {

		@Override
		protected void onPreExecute() {
			
		}

		@Override
		protected String doInBackground(String... params) {
			 // Runs off the main thread because JsonTool.getContent reads the response of the URL
			 // built by PayServer.getPayListUrl.
			 String payURL_REQUEST = PayServer.getInstance(aty).getPayListUrl();
			 LogUtil.i(TAG, "<--- payURL_REQUEST: "+payURL_REQUEST);
			 
			String payJson = JsonTool.getContent(payURL_REQUEST);
			LogUtil.i(TAG,"---> payURL_RESPONSE: "+payJson);
			return payJson;
		}

		@Override
		protected void onPostExecute(String result) {
			// A null response reports 4001 to the SDK pay callback; any non-null text, even an
			// error body, goes to the handler and is parsed there.
			if(result != null){
				try {
					Message msg = Message.obtain();
					msg.obj = result;
					// 1001 is the only message code the handler acts on.
					msg.what = 1001;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				PTGameSDK.pay_callback_Listener.callback(4001, null);
			}
		}
	}
	
	public void getPayMethod(String callBackStr){
		try {
			// Expects {"list":{"paylist":[...]}}; a missing key throws, and the catch below
			// reports 4001.
			JSONObject jobject = new JSONObject(callBackStr);
			JSONObject info = jobject.getJSONObject("list");
			JSONArray webJsons = info.getJSONArray("paylist");
			LogUtil.i(TAG, "---> 获取得到的list: "+webJsons);
			
			List<Map<String,String>> datas = new ArrayList<Map<String,String>>();
			Map<String,String> mapInfo = null;

			if(webJsons!=null && webJsons.length()>0){
				int jsonLength = webJsons.length();
				LogUtil.i(TAG, "---> 获取得到的paylist长度: "+jsonLength);
				String saleStr = "0";
				for (int i = 0; i < jsonLength; i++) { 
					JSONObject job = webJsons.getJSONObject(i);
					LogUtil.i(TAG, "---> 获取得到的job对象: "+job);
					String paytype = job.optString("paytype", "");// 充值方式
					String payid = job.optString("payid", "");// 计费点
					saleStr  = job.optString("sale", "0");// 是否可用
					String payName  = job.optString("payName", "");// 充值方名称
					// Only entries whose sale is exactly "1" are kept; SMSPAY entries also pass
					// their "info" array to saveOperatePay, and a missing "info" throws and aborts
					// the whole parse.
					if("1".equals(saleStr) ){
						if("SMSPAY".equals(paytype)){
							JSONArray array = job.getJSONArray("info");
							
							saveOperatePay(array);
						}
						mapInfo = new HashMap<String, String>();
						mapInfo.put("id", payid);
						mapInfo.put("type", paytype);
						mapInfo.put("payName", payName);
						datas.add(mapInfo);
					}
				}
			}
			// An empty result only logs: initData is not called and the pay callback is not
			// invoked, so no payment starts.
			if(datas.size()>0){
				
				initData(datas);
				
			}else{
				LogUtil.e(TAG, "解析充值方式异常");
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "解析充值列表异常："+e.getMessage());
			e.printStackTrace();
			PTGameSDK.pay_callback_Listener.callback(4001, null);
		}
	}

	/**
	 * 初始化充值方式信息
	 */
	public void initData(List<Map<String,String>> payDatas) {
		// Types other than ZFB and SMSPAY are ignored; for a repeated type the last entry wins,
		// because each match overwrites the ConstantUtil fields.
		String type,id;
		int howLength = payDatas.size();
		for (int i = 0; i < howLength; i++) {
			type = payDatas.get(i).get("type");
			id = payDatas.get(i).get("id");
			if("ZFB".equals(type)){
				ConstantUtil.ALIPAY_PAY_TYPE = type;
				ConstantUtil.ALIPAY_PAY_ID = id;
			}
			if("SMSPAY".equals(type)){
				ConstantUtil.MOBILE_PAY_TYPE = type;
				ConstantUtil.MOBILE_PAY_ID = id;
			}
		}
		// Marks the list as stored so later getPayListTask calls that carry a payment skip the
		// fetch.
		ConstantUtil.HAVE_GET_PAY_LIST_JSON=true;
		if(startPayFlag){
			startDefaultPay(true);
		}
	}
	
	/**
	 * 开始支付
	 */
	public void startDefaultPay(boolean isConnedPay) {
		// When the Alipay preference is off, SMS is always used. When it is on, SMS is used only
		// if the operator is the mobile type, airplane mode is off, isConnedPay is true and
		// Alipay-only is unset; otherwise Alipay is used. Example: Alipay enabled, mobile
		// operator, airplane mode on leads to Alipay.
		String imsi=GameTool.getOperator(aty);
		final boolean airPlane = GameTool.getAirplaneMode(aty);
		SharedPreferences sp = ToolUtil.getShare(aty);
		//判断是否开启支付宝支付
		boolean canAlipay = sp.getBoolean(ConstantUtil.BOOLEAN_USE_ALIPAY, false);
		if(canAlipay){
			boolean canonlyalipay = sp.getBoolean(ConstantUtil.BOOLEAN_ONLY_USE_ALIPAY, false);
			//判断当前运营商
			if(ConstantUtil.TYEP_MOBILE.equals(imsi) && !airPlane && isConnedPay && !canonlyalipay){
				LogUtil.i(TAG,"mobile sms pay can use：imsi>>"+imsi+";airPlane>>"+airPlane);
				PTPayGoodsResult.getInstance(aty).startPay(ConstantUtil.MOBILE_PAY_WHAT,ConstantUtil.MOBILE_PAY_ID,ConstantUtil.MOBILE_PAY_TYPE,paymentinfo);
			}else{
				LogUtil.e(TAG,"mobile sms pay can not use：imsi>>"+imsi+";airPlane>>"+airPlane+";useAlipayOnly>>"+canonlyalipay);
				PTPayGoodsResult.getInstance(aty).startPay(ConstantUtil.ALIPAY_PAY_WHAT,ConstantUtil.ALIPAY_PAY_ID,ConstantUtil.ALIPAY_PAY_TYPE,paymentinfo);
			}
		}else{
			PTPayGoodsResult.getInstance(aty).startPay(ConstantUtil.MOBILE_PAY_WHAT,ConstantUtil.MOBILE_PAY_ID,ConstantUtil.MOBILE_PAY_TYPE,paymentinfo);
		}
	}
	
	
	//成功获取到充值方式
	private Handler handler = new Handler()
	{
		// The no-argument Handler is bound to the Looper of the thread that built this instance,
		// and onPostExecute posts here.
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 1001:
				// Appending "" turns a null obj into the text "null", which then fails JSON
				// parsing and is reported by getPayMethod's catch.
				getPayMethod(msg.obj + "");
				break;
			default:
				break;
			}
		};
	};	
	
	public void uploadOpenRecord() {
		// Nothing waits for this upload: the response is only logged, with no callback or retry.
		new Thread() {
			@Override
			public void run() {
				Map<String, String> mapS = new HashMap<String, String>();
				// "t" is fixed to 43 and "u" is the stored uid (empty if none); header values are
				// URL-encoded and added afterwards, so a header key equal to t or u replaces them.
				mapS.put("t", "43");
				String uids=ToolUtil.getShare(aty).getString("uid", "");
				mapS.put("u", uids);
				//添加头部信息
				Map<String, String> headMap = GameTool.getHeadMap(aty);
				if(headMap!=null){
					Iterator<String> keys = headMap.keySet().iterator();
					while(keys.hasNext()){
						String headInfo = keys.next();
						String value = headMap.get(headInfo);
						mapS.put(headInfo, ToolUtil.getURLEncoder(value));
					}
				}
				String callBackStr = JsonTool.getContentByPost(PTSDKCmd.HttpName, mapS);
				LogUtil.e(TAG, "上传打开支付界面结果:"+callBackStr);
			}

		}.start();
	}
}
