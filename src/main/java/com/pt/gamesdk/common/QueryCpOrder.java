/*
 * Looks up payment orders on the server and turns the replies into arrays of codes and messages.
 * getOrderStatus sends the t=8 check, can verify an MD5 signature, and returns the order id, a
 * normalised code and a message. queryOrderInfo signs a t=1001 request with the merchant key and
 * maps the returned status through a fixed code table. One shared instance keeps the Context it
 * was first created with.
 */
package com.pt.gamesdk.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.pt.gamesdk.PTGameSDK;
import com.pt.gamesdk.tools.JsonTool;
import com.pt.gamesdk.tools.LogUtil;
import com.pt.gamesdk.tools.PTSDKCmd;
import com.pt.gamesdk.tools.PTSign;
import com.pt.gamesdk.tools.ToolUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 同步订单
 * @hide
 */
public class QueryCpOrder {

	/**
	 * getInstance creates this once and keeps the first caller's Context for all later calls.
	 */
	private static QueryCpOrder queryCpOrder;
	private Context context;
	private SharedPreferences sharedPreferences;
	private static final String TAG = "QueryCpOrder" ;



	public QueryCpOrder(Context context) {
		this.context = context; 
		sharedPreferences = ToolUtil.getShare(context);
	}

	/**
	 * 查询交易状态
	 * @param orderid
	 * @return
	 */
	private String getCheckOrderStatusURL(String orderid) {
		StringBuilder sb = new StringBuilder(PTSDKCmd.HttpName).append("?t=");
		sb.append("8");
		sb.append("&orderid=").append(orderid);

		return sb.toString();
	}

	public static QueryCpOrder getInstance(Context context) {
		if (queryCpOrder == null) {
			queryCpOrder = new QueryCpOrder(context);
		}
		return queryCpOrder;
	}

	private String getOrderResult(String orderstatus) {
		// Maps a status code to its message using the "code:message;..." table. An unknown code,
		// for example "5", is returned unchanged.
		String orderstatusArr[] = "1:支付成功;2:通知CP成功;-10:系统正在处理;-9:系统正在处理;-100:订单不存在;-200:签名错误;-1000:系统错误"
				.split(";");

		for (String string : orderstatusArr) {
			String tmp[] = string.split(":");
			if (tmp[0].equals(orderstatus)) {
				orderstatus = tmp[1];
				break;
			}
		}
		return orderstatus;
	}

	private String[] getOrderStatus(String orderId) {
		
		// Holds [orderId, code, message]. Slots 1 and 2 stay null for codes not handled below.
		String[] returnStatus = new String[3] ;
		returnStatus[0] = orderId ;
		try {
			String checkurl = getCheckOrderStatusURL(orderId);
			String backs = JsonTool.getContent(checkurl);
			
			JSONObject obj = new JSONObject(backs);
			
			JSONObject o = obj.getJSONObject("checkpay");
			String type = o.optString("type", "");
			
			String ts = new JSONObject(backs).optString("ts", "");
			String sign = new JSONObject(backs).optString("sign", "");
			
			boolean cSign = true;
			String md5ToolId = GameTool.getSignFlag(PTGameSDK.activity) ;
			
			// The signature is checked only when the sign flag is "1": the MD5 of type + ts + key
			// + pin code must equal the server sign, or the result becomes "-1" with
			// USER_MSG_ERROR.
			if("1".equals(md5ToolId)){
				StringBuilder signBuilder = new StringBuilder() ;
				signBuilder.append(type).append(ts);
				signBuilder.append(PTSign.getKey()).append(PTSign.getPinCode());
				String clientSign = ToolUtil.getMD5(signBuilder.toString());
				
				if(!clientSign.equals(sign))
					cSign = false;
			}
			
			if(cSign){
			// Codes 1 to 4 all become "1". Codes 0 and -9 keep their value and get a message. Any
			// other code keeps its value, and the message stays null.
			int code = Integer.parseInt(o.getString("type"));
			 String msg = o.optString("msg", "");
			 returnStatus[1] = code+"";
			 if (code == 0) {
				 LogUtil.i(TAG, "充值失败："+msg);
				 returnStatus[2] = "充值失败："+msg;
			 } else if (code == 1 || code == 2 || code == 3
			 || code == 4) {
				 returnStatus[1] = 1+"";
				 LogUtil.i(TAG, "充值成功："+msg);
				 returnStatus[2] = "充值成功："+msg;
			 }else if(code == -9){
				 LogUtil.i(TAG, "正在处理："+msg);
				 returnStatus[2] = "正在处理："+msg;
			 }
			 
			}else{
				returnStatus[1] = -1+"";
				returnStatus[2] = ConstantUtil.USER_MSG_ERROR;
			}
		} catch (JSONException e) {
			// A JSON failure gives code "-2".
			returnStatus[1] = -2+"";
			returnStatus[2] = "system error!";
			e.printStackTrace();
		}
		return returnStatus;
	}

	private String getOrderURL(String cpOrderId, long timestamp,
			String sign) {
		// Uses HttpServerName rather than HttpName.
		StringBuilder querbuild = new StringBuilder(PTSDKCmd.HttpServerName).append("?t=");
		querbuild.append("1001");
		querbuild.append("&cpid=").append(GameTool.getCpId(context));
		querbuild.append("&cporderid=").append(cpOrderId);
		querbuild.append("&tstamp=").append(timestamp);
		querbuild.append("&sign=").append(sign);
		
		return querbuild.toString();
	}

	public String[] queryOrderInfo(String orderId,String key) {

		String[] backS = new String[2];

		long currentTime = System.currentTimeMillis();
		StringBuilder signBuilder = new StringBuilder();
		signBuilder.append(orderId).append(GameTool.getCpId(context));
		// The sign is the MD5 of orderId + cpId + timestamp + key. The same timestamp goes into
		// the URL so the server can rebuild the sign.
		signBuilder.append(currentTime).append(key);

		String valueMd5 = ToolUtil.getMD5(signBuilder.toString());//创建sign为md5加密
		String returnInfo = JsonTool.getContent(getOrderURL(orderId, currentTime, valueMd5));
		try {
			JSONObject cporder = new JSONObject(returnInfo).getJSONObject("cporder");
			backS[0] = cporder.getString("status");//返回状态码
			backS[1] = getOrderResult(backS[0]);//返回状态信息
		} catch (JSONException e) {
			LogUtil.e(TAG, "解析订单返回数据异常：" + e.getMessage());
			e.printStackTrace();
		}
		return backS ;
	}
}
