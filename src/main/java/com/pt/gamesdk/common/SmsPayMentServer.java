/*
 * Keeps a local SQLite log of SMS payments and reports each one to the server as statistics,
 * without affecting the payment itself. insertSMsIntoLocal writes a row with upflag and upcount at
 * "0". When the device is online, checkSmsUpload runs updateRecord, which picks the unsent rows
 * and uploads each one on its own thread. The upload threads never touch the database: with
 * updataDataFlag set, they queue their results into ConstantUtil.UPSMSFLAGLIST or UPSMSCOUNTLIST.
 * updateSmsLocalData must be called afterwards to write those queued results back, and it holds
 * the same class monitor that guards the queues.
 */
package com.pt.gamesdk.common;

import android.content.Context;

import com.pt.gamesdk.common.db.DataBaseTool;
import com.pt.gamesdk.pay.bean.PaymentInfo;
import com.pt.gamesdk.tools.HttpServletTool;
import com.pt.gamesdk.tools.LogUtil;
import com.pt.gamesdk.tools.PTSDKCmd;
import com.pt.gamesdk.tools.StringUtil;
import com.pt.gamesdk.tools.ToolUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 缓存系统中的短代支付请求数据提交给服务器，作为统计，不影响支付结果
 *
 */
public class SmsPayMentServer {

	private static final String TAG = "SmsPayMentServer";

	/**
	 * The database file is this directory plus DB_NAME, joined once when the class loads, so
	 * changing DB_NAME later does not move OPERATE_PATH.
	 */
	private static final String DB_DIR_PATH = getSDPath();
	public static String DB_NAME = "shortm.db";

	private static String OPERATE_PATH = DB_DIR_PATH + DB_NAME;

	// 创建表的sql语句
	private static final String createTableSql = "create table if not exists [smspay] ([resid] varchar2 not null, [orderid] varchar2,[subject] varchar2,[money] varchar2,[sdkversion] varchar2,[upflag] varchar2 ,[upcount] varchar2 ,[mid] varchar2 ,[channelid] varchar2 ,[pchannelid] varchar2 ,[gameid] varchar2 ,[inserttime] varchar2 ,constraint [] primary key ([resid]));";
	// 增inser语句
	private static final String insertSql = "replace into smspay (resid,orderid,subject,money,sdkversion,upflag,upcount,mid,channelid,pchannelid,gameid,inserttime) values (?,?,?,?,?,?,?,?,?,?,?,?)";
	/**
	 * Parameters are upcount then resid, matching the two-element arrays queued after a failed
	 * upload; upflagsql takes upflag, upcount, resid, matching the three-element arrays queued
	 * after a success.
	 */
	private static final String upcountsql = "update smspay set upcount=? where resid=?";
	private static final String upflagsql = "update smspay set upflag=? , upcount=? where resid=?";

	/**
	 * 检测是否上传信息 <br>
	 * 用于采集本地未能上传的短代支付信息
	 * 
	 * @param context
	 */
	public static void checkSmsUpload(Context context) {
		// Without a connection nothing is read, so unsent rows wait for a later call.
		if (ToolUtil.isConnect(context)) {
			updateRecord(context);
		}
	}

	private static String getSDPath() {
		return ToolUtil.getSDPath("ldata");
	}

	/**
	 * 插入短代支付数据到本地表中
	 * 
	 * @param context
	 * @param info
	 */
	public static void insertSMsIntoLocal(Context context, PaymentInfo info) {
		DataBaseTool databasehelper = new DataBaseTool(context, OPERATE_PATH);
		databasehelper.creatDataBase(createTableSql);
		// Because the statement is replace into keyed on resid, a row with an existing resid
		// overwrites the old one instead of failing; the + "" conversions turn a null field into
		// the text "null".
		databasehelper.updateDate(
				context,
				insertSql,
				new String[] {
						ToolUtil.getTsStr(),// resid主键
						info.getOrderId() + "", // orderid
						info.getPaySubjectInfo() + "",// 支付标题
						info.getAmount() + "",// 支付的金额
						PTSDKCmd.SDK_VERSION + "&" + PTSDKCmd.SMSPAYID,// sdkversion
						"0",// upflag 是否上传成功标记
						"0",// upcount
						GameTool.getImei(context),// mid
						GameTool.getChannalId(context),// channelid
						GameTool.getPachannalId(context),// pchannelid
						GameTool.getGameId(context),// gameid
						StringUtil.getDateTime()// inserttime
				});
	}

	/**
	 * Runs one parameterised statement on the log table and swallows any exception, so a failing
	 * row is only logged and the caller goes on with the next.
	 */
	public static void updateLocalDataOnDestroy(Context context, String sql,
			String[] objs) {
		try {
			DataBaseTool databasehelper = new DataBaseTool(context, OPERATE_PATH);
			boolean res = databasehelper.updateDate(context, sql, objs);
			LogUtil.i(TAG, "更新local结果：" + res);
		} catch (Exception e) {
			LogUtil.e(TAG, "更新local异常：" + e.getMessage());
		}

	}

	/**
	 * 更新管理
	 * 
	 * @param context
	 */
	public static void updateRecord(Context context) {
		try {
			DataBaseTool databasehelper = new DataBaseTool(context,
					OPERATE_PATH);
			databasehelper.creatDataBase(createTableSql);
			// 这里查询的是本地未上传成功且上传次数少于3次的记录
			List<HashMap<String, String>> list = databasehelper.getListMap(
					context, "select * from smspay where 1=1 and upflag=? and upcount<3",
					new String[] {"0"});
			// Each matching row gets its own upload thread; since upcount only rises once
			// updateSmsLocalData runs, calling this twice before then uploads the same rows twice.
			if (list != null && list.size() > 0) {
				int count = list.size();
				for (int i = 0; i < count; i++) {
					Map<String, String> map = list.get(i);
					uploadSmsData(context, map,true);
				}
			}
		} catch (Exception e) {
			LogUtil.i(TAG, "查询本地错误：" + e.getMessage());
		}
	}

	/**
	 * 更新本地库： 两个集合：
	 * ConstantUtil.UPSMSFLAGLIST（上传成功更新上传标识） 、
	 * ConstantUtil.UPSMSCOUNTLIST（上传失败，更新上传次数，3次后将不再上传）
	 */
	public static synchronized void updateSmsLocalData(Context context) {
		// 当为上传成功后 更新本地数据
		if (ConstantUtil.UPSMSFLAGLIST != null
				&& ConstantUtil.UPSMSFLAGLIST.size() > 0) {
			LogUtil.i(TAG, "提交成功执行更新状态");
			int count = ConstantUtil.UPSMSFLAGLIST.size();
			for (int i = 0; i < count; i++) {
				String[] objs = ConstantUtil.UPSMSFLAGLIST.get(i);
				updateLocalDataOnDestroy(context, upflagsql, objs);
			}
			// The list is replaced while the class monitor is held, so an upload thread cannot add
			// a result between the loop and the reset and have it lost.
			ConstantUtil.UPSMSFLAGLIST = new ArrayList<String[]>();
		}

		if (ConstantUtil.UPSMSCOUNTLIST != null
				&& ConstantUtil.UPSMSCOUNTLIST.size() > 0) {
			LogUtil.i(TAG, "提交失败，更新提交次数");
			int count = ConstantUtil.UPSMSCOUNTLIST.size();
			for (int i = 0; i < count; i++) {
				String[] objs = ConstantUtil.UPSMSCOUNTLIST.get(i);
				updateLocalDataOnDestroy(context, upcountsql, objs);
			}
			ConstantUtil.UPSMSCOUNTLIST = new ArrayList<String[]>();
		}
	}

	
	/**
	 * 一次短代支付后进行上传记录
	 * @param context
	 * @param info
	 */
	public static void uploadSmsData(Context context, PaymentInfo info) {
		// This map carries no resid or upcount, so it is sent with updataDataFlag false; the true
		// branch parses upcount and would throw on the missing value.
		Map<String, String> map = new HashMap<String, String>();
		map.put("subject", info.getPaySubjectInfo() + "");
		map.put("orderid", info.getOrderId() + "");
		map.put("money", info.getAmount() + "");
		map.put("sdkversion", PTSDKCmd.SDK_VERSION + "&" + PTSDKCmd.SMSPAYID);
		map.put("channelid", GameTool.getChannalId(context));
		map.put("pchannelid", GameTool.getPachannalId(context));
		map.put("gameid", GameTool.getGameId(context));
		uploadSmsData(context, map,false);
	}

	/**
	 * 在子线程中上传短代支付数据；updataDataFlag 为 true 时记录上传结果，供之后更新本地库
	 */
	private static void uploadSmsData(final Context context,
			final Map<String, String> map,final boolean updataDataFlag) {
		new Thread() {
			@Override
			public void run() {
				LogUtil.i(TAG, "执行上传短代支付记录线程");
				try {
					Map<String, String> infoMap = new HashMap<String, String>();
					LogUtil.i(TAG, "需要上传的数据：" + map.toString());
					// The request type is fixed at "48"; remark joins a GameTool app value with
					// the saved uid, or "0" when none is stored.
					infoMap.put("t", "48");
					infoMap.put("subject", map.get("subject"));
					infoMap.put("orderid", map.get("orderid"));
					infoMap.put("money", map.get("money"));
					infoMap.put("remark", "PTSMSPAY_"+ GameTool.getManAppInfo(context, ConstantUtil.GET_PACKAGE_CODE_NAME_MD5)	+ "_" + ToolUtil.getShare(context).getString("uid","0"));
					String sdkvpaid = map.get("sdkversion");
					if (sdkvpaid != null) {
						try {
							// For "V&P", v becomes "V" and payid "P"; without an ampersand
							// split[1] throws, which is swallowed here, so v is sent and payid is
							// left out.
							String[] split = sdkvpaid.split("&");
							infoMap.put("v", split[0]);
							infoMap.put("payid", split[1]);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					infoMap.put("channelid", map.get("channelid"));
					infoMap.put("pchannelid", map.get("pchannelid"));
					infoMap.put("gameid", map.get("gameid"));
					Map<String, String> headMap = GameTool.getHeadMap(context);
					infoMap.put("phoneversion",
							headMap.get("phoneversion"));
					infoMap.put("model", headMap.get("model"));
					infoMap.put("brand", headMap.get("brand"));
					infoMap.put("phonemac", headMap.get("phonemac"));
					infoMap.put("mid", headMap.get("mid"));

					LogUtil.i(TAG, "短代需要上传的数据：" + infoMap.toString());

					String postDataCommByServlet = HttpServletTool
							.getPostDataCommByServlet(PTSDKCmd.HttpName,
									infoMap);
					// Any reply containing the character 1 counts as success. For a retried row
					// with upcount "1" and resid R, success queues {"1","2",R}, setting upflag to
					// 1 and upcount to 2; failure queues {"2",R}. Once upcount reaches "3" the row
					// is no longer selected.
					if (postDataCommByServlet.contains("1")) {
						LogUtil.i(TAG, "上传成功:" + postDataCommByServlet);
						if(updataDataFlag){
							String[] objs = new String[] { "1",
									(Integer.parseInt(map.get("upcount")) + 1)
											+ "", map.get("resid") };
							synchronized (SmsPayMentServer.class) {
								ConstantUtil.UPSMSFLAGLIST.add(objs);
							}
						}
					} else {
						LogUtil.e(TAG, "上传失败:" + postDataCommByServlet);
						if(updataDataFlag){
						String[] objs = new String[] {
								(Integer.parseInt(map.get("upcount")) + 1) + "",
								map.get("resid") };
						synchronized (SmsPayMentServer.class) {
							ConstantUtil.UPSMSCOUNTLIST.add(objs);
						}
						}
					}
				} catch (Exception e) {
					LogUtil.e(TAG, "上传短代记录异常：" + e.getMessage());
					e.printStackTrace();
				}
			}
		}.start();

	}

}
