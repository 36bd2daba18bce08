/*
 * Gathers device details, keeps per-order payment records in a private SharedPreferences file,
 * asks the server about order status and payment options, and queues log messages for upload.
 * Order records are stored as three string keys per order: the order id plus a status, tool-id or
 * count suffix. saveMotaPaySuccess creates them, updateMotaPayRecord changes them, and
 * getRecordMap reads back the ones still pending. Log messages go into the static UPLOAD_MAP,
 * which uploadMota fills and uploadMotaInfo drains on a background thread. Server calls that start
 * their own thread write their results to preferences rather than returning them.
 */
package com.pt.gamesdk.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.telephony.TelephonyManager;

import com.pt.gamesdk.pay.bean.PayResultBean;
import com.pt.gamesdk.tools.HttpGetPostUtil;
import com.pt.gamesdk.tools.HttpServletTool;
import com.pt.gamesdk.tools.JsonTool;
import com.pt.gamesdk.tools.LogUtil;
import com.pt.gamesdk.tools.PTSDKCmd;
import com.pt.gamesdk.tools.ToolUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class MtResServer {
	
	private static final String TAG = "MtResServer";
	/**
	 * Pending uploads, keyed by a yyyyMMddHHmmss timestamp, with values of the form
	 * "subject#remark". The map is null until the first uploadMota call and again after cleanMap.
	 * An entry is removed only after the server accepts it.
	 */
	private static Map<String, String> UPLOAD_MAP;
	
	/**
	 * Drops every pending entry, including ones not yet uploaded; the next uploadMota call starts
	 * a new map.
	 */
	public static void cleanMap(){
		UPLOAD_MAP = null;
	}

	/**
	 * 拼接设备信息字符串
	 * @param ctx
	 * @return
	 */
	public static String getGiftInfoStr(Context ctx) {

		// Fields are joined with ";" in a fixed order with no trailing separator, for example
		// "imei;agent;1400000000000;mac;brand;model;1.0;0". Readers must split by position,
		// because values are appended without escaping.
		StringBuffer sb = new StringBuffer();
		String brand = GameTool.getPhoneBrand(ctx);
		String model = GameTool.getPhoneModel(ctx);
		String vname = GameTool.getVersionNumber(ctx);
		// If the SIM subscriber id is missing, this is "0", so the last field is never empty.
		String ptype = MtResServer.getOperatorsCode(ctx);
		String imei = GameTool.getImei(ctx);
		String agentId = GameTool.getAgentId(ctx);
		String time = System.currentTimeMillis() + "";
		String mac=GameTool.getPhoneMac(ctx);

		sb.append(imei).append(";");
		sb.append(agentId).append(";");
		sb.append(time).append(";");
		sb.append(mac).append(";");
		sb.append(brand).append(";");
		sb.append(model).append(";");
		sb.append(vname).append(";");
		sb.append(ptype);
		
		return sb.toString();
	}

	public static SharedPreferences getMoTaShare(Context ctx) {
		return ctx.getSharedPreferences(ConstantUtil.MOTA_RECORD,
				Context.MODE_PRIVATE);
	}

	/**
	 * 获取sim卡移动Code
	 * @param context
	 * @return
	 */
	public static String getOperatorsCode(Context context) {
		// getSubscriberId needs the phone-state permission; without it the platform throws instead
		// of returning null.
		String operatorsCode = ((TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();

		if (operatorsCode == null || "".equals(operatorsCode)) {
			return "0";
		}

		return operatorsCode;
	}

	/**
	 * Sends the t=8 order check and copies the reply into a bean. Returns null if the request or
	 * parsing fails, for example when "checkpay" is missing. No signature is checked here, unlike
	 * QueryCpOrder.getOrderStatus.
	 */
	public static PayResultBean getOrderResBean(String orderId) {
		PayResultBean bean = null;
		try {
			StringBuilder sb = new StringBuilder(PTSDKCmd.HttpName).append("?t=");
			sb.append("8");
			sb.append("&orderid=").append(orderId);
			
			String checkurl = sb.toString();
			String backs = JsonTool.getContent(checkurl);

			JSONObject obj = new JSONObject(backs);

			JSONObject o = obj.getJSONObject("checkpay");
			String type = o.optString("type", "");

			// ts and sign come from the top-level object, while type and msg come from the nested
			// "checkpay" object.
			String ts = new JSONObject(backs).optString("ts", "");
			String sign = new JSONObject(backs).optString("sign", "");
			String msg = o.optString("msg", "");
			bean = new PayResultBean();
			bean.setPtSign(sign);
			bean.setStatus(type);
			bean.setPtOrderId(orderId);
			bean.setTimeStamp(ts);
			bean.setReturnMsg(msg);
		} catch (Exception e) {
			bean = null;
			e.printStackTrace();
		}
		return bean;
	}

	/**
	 * 获取需要上传的Map
	 * @param ctx
	 * @return
	 */
	public static Map<String, String> getRecordMap(Context ctx) {
		SharedPreferences sp = getMoTaShare(ctx);
		Map<String, ?> map = sp.getAll();
		Map<String,String> resMap = new HashMap<String,String>();

		if (map != null && map.size() > 0) {
			Set<String> set = map.keySet();
			Iterator<String> it = set.iterator();
			while (it.hasNext()) {
				String key = it.next();
				// The cast relies on every value in this file being a string; the save and update
				// methods only ever write strings.
				String value = (String)map.get(key);
				// Keys that are not count keys default to 1, and a count that fails to parse also
				// stays 1, so neither alone excludes an entry.
				int count = 1 ;
				try{
				if(key.contains(ConstantUtil.MOTA_RECORD_COUNT_FLAG)){
					count = Integer.parseInt(value)  ;
				}
				}catch(Exception e){
					
				}
				// Each key is filtered on its own. A value equal to the success marker is dropped,
				// and so is a count of 10 or more. For example, a count key holding "10" is
				// dropped, while one holding "3" is kept, along with that order's other keys.
				if(!ConstantUtil.MOTA_RECORD_NOTIFY_SUCCESS.equals(value)&&count<10)
				resMap.put(key, value);
			}
			return resMap;
			
		} else {
			return resMap;
		}
	}
	
	/**
	 * Returns "0" when the POST reply is null or empty, or when the key matches neither type. Tool
	 * requests return getToolStr's result; upload-status requests return the raw reply.
	 */
	public static String getResultStr(String url,String params,String key){
		String resultBy = "0";
		
		String backs =  HttpGetPostUtil.sendHttpPost(url, params);
		
		if(backs!=null&&!"".equals(backs)){
			
			if(ConstantUtil.TYEP_GAME_GIVE_TOOL.equals(key))
				resultBy = getToolStr(backs);
			
			if(ConstantUtil.TYEP_GAME_UPLOAD_STATUS.equals(key))
				resultBy = backs;
			
		}
		return resultBy;
	}
	
	/**
	 * 选择商品时返回的信息
	 * @param toolStr
	 * @return
	 */
	private static String getToolStr(String toolStr){
		// Builds "status;ts;goodsid;sign", for example "1;1400000000;g01;ab12", only when status
		// is "1". A non-"1" status, invalid JSON or a missing "data" object all give "0".
		String backStr = "0";
		StringBuffer sb = new StringBuffer();
		try{
		JSONObject obj = new JSONObject(toolStr);
		
		String status = obj.optString("status","");
		
		if("1".equals(status)){
			String ts = obj.optString("ts","");
			String sign = obj.optString("sign","");
			JSONObject objData = obj.getJSONObject("data");
			String goodsid = objData.optString("goodsid","");
			
			sb.append(status).append(";");
			sb.append(ts).append(";");
			sb.append(goodsid).append(";");
			// The sign is lowercased, so callers must compare it against lowercase text.
			sb.append(sign.toLowerCase());
			backStr = sb.toString();
			
		}else{
			backStr = "0";
		}
		}catch(Exception e){
			backStr = "0";
			e.printStackTrace();
		}
		return backStr;
	}
	
	/**
	 * 充值成功时向本地sp中存值
	 * @param ctx
	 * @param orderId
	 * @param toolId
	 * @param status
	 */
	public static void saveMotaPaySuccess(Context ctx, String orderId,
			String toolId , String status) {

		SharedPreferences sp = ToolUtil.getShare(ctx);
		// Nothing is recorded unless BOOLEAN_RECORD_PAY_ORDER is true in the main SDK preferences.
		boolean flag = sp.getBoolean(ConstantUtil.BOOLEAN_RECORD_PAY_ORDER, false);
		if(flag){
		SharedPreferences share = getMoTaShare(ctx);
		Editor edit = share.edit();
		// Three keys per order, with the count starting at "0". updateMotaPayRecord increments it,
		// and getRecordMap stops returning the key once it reaches 10.
		edit.putString(orderId + ConstantUtil.MOTA_RECORD_STATUS_FLAG, status);
		edit.putString(orderId + ConstantUtil.MOTA_RECORD_TOOLID_FLAG, toolId);
		edit.putString(orderId + ConstantUtil.MOTA_RECORD_COUNT_FLAG, "0");
		edit.commit();
		}
	}

	public static void setGamePayMethod(final Context con){
		boolean flag = ToolUtil.isConnect(con);
		// With no network nothing happens. Otherwise the result reaches preferences later, on
		// another thread, so a read made right after this call may still see the old flags.
		if(flag){
			new Thread(){
				public void run(){
					startThread(con);
				}
			}.start();
		}
	}
	
	private static void startThread(Context ctx){
		String info = GameTool.getManAppInfo(ctx, ConstantUtil.GET_VERSION_NAME);
		Map<String,String> backMap = new HashMap<String,String>();
		backMap.put("t", "51");
		backMap.put("versionname", info);
		String response = HttpServletTool.getSdkPostDataByServlet(PTSDKCmd.HttpName ,backMap);
		LogUtil.i(TAG, "获得返回数据:"+response);
		if (response != null && !"".equals(response)) {
			try {
				JSONObject obj = new JSONObject(response);
				JSONObject resObj = obj.getJSONObject("result") ;
				String rCode = resObj.optString("type", "0");
				
				boolean flag = false;
				boolean onlyAl = false;
				
				//2为只使用支付宝;3为使用支付宝但不限于支付宝;其他为不使用支付宝
				if("2".equals(rCode)){
					flag = true;
					onlyAl = true;
				}
				
				if("3".equals(rCode)){
					flag = true;
					onlyAl = false;
				}
				
				LogUtil.i(TAG, "useAlipay>>"+flag+";onlyUseAlipay>>"+onlyAl);
				
				// Both flags are always written on a parsed reply, replacing earlier values. If
				// parsing fails, the previous flags stay.
				SharedPreferences share = ToolUtil.getShare(ctx);
				Editor edit = share.edit();
				edit.putBoolean(ConstantUtil.BOOLEAN_ONLY_USE_ALIPAY, onlyAl);
				edit.putBoolean(ConstantUtil.BOOLEAN_USE_ALIPAY, flag);
				edit.commit();
			} catch (Exception e) {
				LogUtil.e(TAG, "访问数据异:" + e.getMessage());
			}

		}else{
			LogUtil.e(TAG, "获取失败");
		}
	}

	/**
	 * 更新本地计费记录
	 * @param ctx
	 * @param orderId
	 * @param count
	 */
	public static void updateMotaPayRecord(Context ctx, String orderId,String status, boolean count) {
		SharedPreferences share = getMoTaShare(ctx);
		Editor edit = share.edit();
		// The status is always overwritten. The count rises only when count is true: "2" becomes
		// "3", and a missing count becomes "1".
		edit.putString(orderId + ConstantUtil.MOTA_RECORD_STATUS_FLAG, status);
		if(count){
		String countStr = share.getString(orderId+ConstantUtil.MOTA_RECORD_COUNT_FLAG, "0");
		edit.putString(orderId+ConstantUtil.MOTA_RECORD_COUNT_FLAG, (Integer.parseInt(countStr)+1)+"");
		}
		edit.commit();
	}

	/**
	 * 上传计费记录
	 * @param ctx
	 * @param remark
	 * @param subject
	 */
	public static void uploadMota(Context ctx , String remark , String subject) {
		
		if(UPLOAD_MAP==null){
			UPLOAD_MAP = new HashMap<String,String>();
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
		// Keys have one-second resolution, so two calls in the same second leave only the later
		// message.
		String key = format.format(new Date());
		// The value is split on "#" in uploadMotaInfo, with subject taken first and remark second.
		UPLOAD_MAP.put(key, subject+"#"+remark);
		// Triggers an upload of every pending entry, not only the one just added.
		MtResServer.uploadMotaInfo(ctx);
	}
	
	public static void uploadMotaInfo(final Context ctx){
		// An empty map, or no network, returns at once and leaves the entries in place for a later
		// call.
		if (UPLOAD_MAP != null && UPLOAD_MAP.size() != 0) {

			boolean isConnect = ToolUtil.isConnect(ctx) ;
			if(!isConnect){
				LogUtil.i(TAG, "无网络");
				return;
			}
			new Thread() {

				public void run() {
					try {
						// The shared static map is walked on the worker thread; accepted entries
						// are removed through the iterator.
						Set<String> keys = UPLOAD_MAP.keySet();
						Iterator<String> it = keys.iterator();
						while (it.hasNext()) {
							String key = it.next();
							String contenStr = UPLOAD_MAP.get(key);
							LogUtil.i(TAG, "上传信息:" + contenStr);
							String[] info = contenStr.split("#");
							
							String subject = info[0];
							String remark = info[1];

							Map<String,String> map = new HashMap<String,String>();
							
							// Each entry is sent as a separate t=50 request.
							map.put("t", "50");
							map.put("subject", subject);
							map.put("remark", remark);
							
							String response = HttpServletTool.getPostDataCommByServlet(PTSDKCmd.HttpName ,map);
							LogUtil.i(TAG, "上传返回:"+response);
							// Any reply containing "1" counts as accepted. Rejected entries stay
							// in the map and are retried on the next call.
							if (response != null && response.contains("1")) {
								it.remove();
								LogUtil.i(TAG, "上传成功后:"+UPLOAD_MAP.toString());
							}else{
								LogUtil.e(TAG, "上传失败:"+key);
							}
						}

					} catch (Exception e) {
						// An exception ends the loop, and entries not yet reached stay queued.
						LogUtil.e(TAG, "上传异常:"+e.getMessage());
						e.printStackTrace();
					}
				}
			}.start();
		} else {
			LogUtil.i(TAG, "游戏日志为空");
		}
	}
}
