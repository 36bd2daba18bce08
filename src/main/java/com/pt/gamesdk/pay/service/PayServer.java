/*
 * Builds the GET URLs the payment flow sends to the SDK server: the payment-list URL, order URLs
 * for two payment kinds, and a user-info URL. Each builder reads the stored "sign" and user data
 * from SharedPreferences and the server id from GameTool, then appends query parameters by hand.
 * Free-text values pass through ToolUtil.getURLEncoder, while IDs and amounts are appended raw.
 * The singleton keeps the context from its first creation, and the order builders store what they
 * read in instance fields that the next call overwrites.
 */
package com.pt.gamesdk.pay.service;

import android.content.Context;

import com.pt.gamesdk.common.ConstantUtil;
import com.pt.gamesdk.common.GameTool;
import com.pt.gamesdk.pay.bean.PaymentInfo;
import com.pt.gamesdk.tools.PTSDKCmd;
import com.pt.gamesdk.tools.ToolUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值业务逻辑类
 */
public class PayServer {
	private static PayServer paySrv;
	
	private Context context;

	private String pay_type;

	private String pay_amount;

	private String pay_id;

	private String sign;

	private String user_id;
	private String user_name;
	
	private Map<String, String> map;

	private String goodprices;
	/**
	 * 充值界面业务逻辑类
	 * @param context
	 */
	public PayServer(Context context) {
		this.context = context;
	}
	
	/**
	 * Only the first context is kept; later arguments are ignored, unlike
	 * PayDataServer.getInstance.
	 */
	public static PayServer getInstance(Context context) {
		if(paySrv==null){
			paySrv=new PayServer(context);
		}
		return paySrv;
	}
	/**
	 * 获取联通mo所需数据
	 * @param PayCodes
	 * @return
	 */
	private String getUnipayExt(String PayCodes) {
		// Returns "" if building the JSON throws, and that empty value is then URL-encoded as
		// extrainfo. The fields are the stored uid, the MAC with colons removed, the given service
		// code, the current millis as order time, the IMEI and the second element of the app
		// version info.
		String str = "";
		try {
			JSONObject job = new JSONObject();
			job.put("gameaccount", ToolUtil.getShare(context).getString("uid", ""));//游戏账号
			// getPhoneMac must return non-null here, since a NullPointerException is not caught by
			// the JSONException handler.
			job.put("macaddress", GameTool.getPhoneMac(context).replaceAll(":", ""));//Mac地址
			job.put("ipaddress", "192168100031");// IP
			job.put("serviceid", PayCodes);//业务代码
			job.put("channelid", "0");//渠道号
			job.put("cpid", "YOUR_CP_ID");//CP代码
			job.put("ordertime", System.currentTimeMillis()+"");//订单时间
			job.put("imei", GameTool.getImei(context));//IMEI
			job.put("appversion", GameTool.getAppVersionInfo(context)[1]);//应用版本
			str = job.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return str;
	}

	public String getPayListUrl() {
		// Example: an HttpName of "h" yields "h?t=9".
		StringBuilder url_builder = new StringBuilder(PTSDKCmd.HttpName).append("?t=").append("9");
		return url_builder.toString();

	}
	
	public String getPayServerUrl(String httpName,PaymentInfo paymentinfo,Map<String, String> map) {
		// Falls back to null, which StringBuilder appends as the text "null"; the same happens for
		// any map key that is absent.
		sign=ToolUtil.getShare(context).getString("sign", null);
		
		pay_id = map.get("pay_id"); //获取计费点
		pay_type = map.get("pay_type");//获取支付方式
		user_id = map.get("user_id");//获取用户ID
		pay_amount = map.get("pay_amount"); //获取金额
		goodprices = map.get("goodprices");
		user_name=ToolUtil.getShare(context).getString("name", "");
		String isptb = ToolUtil.getShare(context).getString("isptb", "");
		
		// Uses t=7 with both card fields fixed to -1. pay_id, money, goodprices and cporderid are
		// appended unencoded, so they must not contain & or =.
		StringBuilder builder = new StringBuilder(httpName).append("?t=");
		builder.append("7");
		builder.append("&u=" + user_id);
		builder.append("&n=" + ToolUtil.getURLEncoder(user_name));
		builder.append("&payid=" + pay_id);
		builder.append("&paytype=" + pay_type);
		builder.append("&money=" + pay_amount);
		builder.append("&goodprices=" + goodprices);
		builder.append("&cardno=" + "-1");
		builder.append("&cardpwd=" + "-1");
		builder.append("&serverid=" + GameTool.getServerId(context));
		builder.append("&sign=" + sign);
		
		// The caller's extra info is the default; it is replaced by getUnipayExt JSON only for
		// SMSPAY when GameTool.getOperator reports the unicom type.
		String unipayext = paymentinfo.getExtraInfo();
		if("SMSPAY".equals(pay_type) && ConstantUtil.TYEP_UNIPAY.equals(GameTool.getOperator(context))){
			// 联通mo支付需要extrainfo字段进行特殊处理
			unipayext = getUnipayExt(paymentinfo.getPayUnipayCode());
		}
		builder.append("&extrainfo=" + ToolUtil.getURLEncoder(unipayext));
		
		builder.append("&cporderid=" + paymentinfo.getOrderId());
		builder.append("&subject=" + ToolUtil.getURLEncoder(paymentinfo.getPaySubjectInfo()));
		builder.append("&body=" + ToolUtil.getURLEncoder(paymentinfo.getPayBodyInfo()));
		builder.append("&gamerole=" + ToolUtil.getURLEncoder(paymentinfo.getGameRole()));
		builder.append("&rolelevel=" + paymentinfo.getRoleLevel());
		builder.append("&isptb=" + isptb);

		return builder.toString();
	}
	
	/**
	 * MT充值
	 * @param httpName
	 * @param map
	 * @return
	 */
	public String getPtPayUrl(String httpName,Map<String, String> map){
		sign=ToolUtil.getShare(context).getString("sign", null);

		
		pay_id = map.get("pay_id"); //获取计费点
		pay_type = map.get("pay_type");//获取支付方式
		user_id = map.get("user_id");//获取用户ID
		pay_amount = map.get("pay_amount"); //获取金额
		user_name=ToolUtil.getShare(context).getString("name", "");
		String cardno = map.get("cardno"); //卡号
		String cardpwd = map.get("cardpwd");//卡密码
		String paidu = map.get("paidu");//支付渠道
		String ptbVal = ToolUtil.getShare(context).getString("ptbVal", "");//剩余点广币
		String subGrapeInfo = ToolUtil.getShare(context).getString("subGrapeInfo", "充值葡萄");//充值商品名称
		
		// Uses t=12, and money and goodprices both carry pay_amount. extrainfo, subject and body
		// all use the stored subGrapeInfo, which defaults to the literal shown. Role fields are
		// empty and ptb is the stored ptbVal.
		StringBuilder builder = new StringBuilder(httpName).append("?t=");
		builder.append("12");
		builder.append("&u=" + user_id);
		builder.append("&n=" + ToolUtil.getURLEncoder(user_name));
		builder.append("&paidu=" + paidu);//支付渠道
		builder.append("&payid=" + pay_id);
		builder.append("&paytype=" + pay_type);
		builder.append("&money=" + pay_amount);//支付价格
		builder.append("&goodprices=" + pay_amount);//支付价格
		builder.append("&cardno=" + cardno);
		builder.append("&cardpwd=" + cardpwd);
		builder.append("&serverid=" + GameTool.getServerId(context));
		builder.append("&sign=" + sign);
		builder.append("&extrainfo=" + ToolUtil.getURLEncoder(subGrapeInfo));
		builder.append("&gamerole=" + "");
		builder.append("&rolelevel=" + "");
		builder.append("&subject=" + ToolUtil.getURLEncoder(subGrapeInfo));
		builder.append("&body=" + ToolUtil.getURLEncoder(subGrapeInfo));
		builder.append("&ptb=" + ptbVal);

		return builder.toString();
	}
	
	
	public String getUserInfoURL() {
		// Uses t=13 with the server id, stored uid and sign; a missing uid or sign appears as
		// "null".
		StringBuilder builder = new StringBuilder(PTSDKCmd.HttpName).append("?t=");
		String userId=ToolUtil.getShare(context).getString("uid", null);
		String sign=ToolUtil.getShare(context).getString("sign", null);
		builder.append("13");
		builder.append("&serverid=" + GameTool.getServerId(context));
		builder.append("&u=" + userId);
		builder.append("&sign=" + sign);
		return builder.toString();
	}
}
