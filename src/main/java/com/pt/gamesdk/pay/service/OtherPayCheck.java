/*
 * Places a game payment order with the pay server, then polls that order's status and shows the
 * outcome in a modal dialog. startPay posts a message, and the handler answers it with executePay;
 * PayServerTask fetches the order URL in the background and reports 4007 with the server order id,
 * or 4008, to the make-order listener. Later, the public checkOrderStatus either shows failure at
 * once or starts a one-second tick counter whose ticks launch background status queries. Each
 * query posts back message 2 (paid) or 3 (anything else), and the handler updates the dialog. Most
 * state is static, so a new flow overwrites the order id, listeners and payment info of any
 * earlier one.
 */
package com.pt.gamesdk.pay.service;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pt.gamesdk.common.ConstantUtil;
import com.pt.gamesdk.common.GameTool;
import com.pt.gamesdk.common.MtResServer;
import com.pt.gamesdk.common.MyDialog;
import com.pt.gamesdk.pay.bean.PayResultBean;
import com.pt.gamesdk.pay.bean.PaymentInfo;
import com.pt.gamesdk.pay.callback.MakeOrderCallBackListener;
import com.pt.gamesdk.pay.callback.PayCallBackListener;
import com.pt.gamesdk.tools.Helper;
import com.pt.gamesdk.tools.JsonTool;
import com.pt.gamesdk.tools.LogUtil;
import com.pt.gamesdk.tools.PTSDKCmd;
import com.pt.gamesdk.tools.ToolUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class OtherPayCheck {
	private static final String TAG = "OtherPayCheck";
	private static OtherPayCheck otherPayCheck;
	private Dialog dialog;
	/**
	 * Set by the public checkOrderStatus and overwritten by PayServerTask with the server's
	 * "orderid" (empty when absent). It is the id used in the status URL, the dialog text and the
	 * result bean.
	 */
	private static String CP_ORDER_ID;
	private static Activity activity;
	private static Context context;
	private static MakeOrderCallBackListener makeOrderCallBackListener;
	private static PayCallBackListener payCallBackListener;
	private static PaymentInfo paymentinfo;
	private String payServerURL;
	private PayServerTask payServerTask;
	private String pay_amount;
	private LinearLayout pt_grape_pay_order_l, pt_tel_pay_dialog_l;
	private TextView pt_grape_pay_order_val, pt_grape_pay_result_text;
	private Button pt_pay_finish;
	
	/**
	 * Last values parsed from a status query. They are written on the query thread and read when
	 * the finish button builds the PayResultBean; if a later query fails part-way, they keep what
	 * an earlier one left.
	 */
	private String returnMsg,returnSign,returnStatus,returnTimeStamp;
	/**
	 * 4000 means paid and 4001 means failed or not yet confirmed. It is reported only when the
	 * finish button is tapped, so the last branch to set it wins.
	 */
	private int callBackCode = 0;

	public OtherPayCheck(Activity ac) {
		activity = ac;
		context = ac;
		ERROR_MSG = GameTool.getErrorMsg(activity);
	}

	/**
	 * Creates the instance only once, but rebinds activity and context on every call. ERROR_MSG is
	 * set only in the constructor, so it comes from the first activity.
	 */
	public static OtherPayCheck getInstance(Activity activity) {
		if (otherPayCheck == null) {
			otherPayCheck = new OtherPayCheck(activity);
		}
		OtherPayCheck.activity = activity;
		context = activity;
		return otherPayCheck;
	}

	/**
	 * The boolean comes from the caller: true starts polling to confirm the payment, and false
	 * shows failure with no query at all.
	 */
	public void checkOrderStatus(String order_id, boolean paySuccess, PayCallBackListener payCallBackListener) {
		CP_ORDER_ID = order_id;
		OtherPayCheck.payCallBackListener = payCallBackListener;
		if (paySuccess) {
			handler.sendEmptyMessage(9);
		}
		else {
			handler.sendEmptyMessage(10);
		}
	}

	/**
	 * Tick counter that runs 0..loadTime while polling. The result branches set it to 1000–4000,
	 * which ends the tick loop and makes case 1 ignore a tick already queued.
	 */
	private int waitTime = 0;
	private int loadTime = 32;

	private static String ERROR_MSG;
	/**
	 * Counts quick re-queries after a "0" response. startPay resets it, and so does the failure
	 * display.
	 */
	private static int CHECK_COUNT = 0;

	/**
	 * 循环检查轮询
	 */
	public void sendMsgTimer() {
		// Starting at 0 makes the first tick open the dialog and fire the first query.
		waitTime = 0;
		Message msg = handler.obtainMessage(4);
		handler.sendMessageDelayed(msg, 10); // 多少毫秒
	}

	/**
	 * Built without a Looper argument, so it runs on the Looper of the thread that creates the
	 * instance. Only this handler touches views; the query threads only post messages to it.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				int thisTime = (Integer) msg.obj;
				if (thisTime == 0) {
					//阻塞UI-显示转圈
					createDialog();
					LogUtil.i(TAG, "触发查询事件：" + thisTime);
					checkOrderStatus();
				} else if (thisTime <= loadTime && thisTime > 1) {
					//显示订单号
					pt_grape_pay_order_l.setVisibility(View.VISIBLE);
									
					pt_grape_pay_order_val.setText(CP_ORDER_ID);					
					
					// 秒数为2的幂时查询
					if (((thisTime - 1) & thisTime) == 0) {
						LogUtil.i(TAG, "触发查询事件：" + thisTime);
						checkOrderStatus();
					}
				}
				break;
			case 2: {
				// Any value at or above loadTime stops case 4 from scheduling more ticks.
				waitTime = 1000;
				LogUtil.i(TAG, "成功显示结果：" + msg.obj);
				//显示结果
				pt_grape_pay_order_val.setText(CP_ORDER_ID);
				pt_grape_pay_result_text.setVisibility(View.VISIBLE);
				String s = activity.getResources().getString(Helper.getResStr(activity, "pt_grape_pay_success_text"));
				pt_grape_pay_result_text.setText(s);
				callBackCode = 4000;
				showResult();
				break;
			}
			case 3:
				LogUtil.i(TAG, "当前秒数：" + waitTime);
				String sMsg = (String) msg.obj;
				LogUtil.i(TAG, "失败显示结果：" + sMsg);
				// "0" means the charge failed. While ticks remain and fewer than three retries are
				// used, it queries again after 2 s. For example, failures at ticks 0, 2 and 4 use
				// retries 1–3, and the next "0" shows the failure text.
				if ("0".equals(sMsg)) {
					if (waitTime < loadTime && CHECK_COUNT < 3) {
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								checkOrderStatus();
							}
						}, 2000);
						CHECK_COUNT++;
					} else {
						CHECK_COUNT = 0;
						waitTime = 2000;
						pt_grape_pay_order_val.setText(CP_ORDER_ID);
						String s = activity.getResources().getString(Helper.getResStr(activity, "pt_grape_pay_fail_text"));
						pt_grape_pay_result_text.setVisibility(View.VISIBLE);
						pt_grape_pay_result_text.setText(s);
						callBackCode = 4001;
						showResult();
					}
				} else if (waitTime >= loadTime && "-9".equals(sMsg)) {
					waitTime = 3000;
					pt_grape_pay_order_val.setText(CP_ORDER_ID);
					
					String s = activity.getResources().getString(Helper.getResStr(activity, "pt_grape_pay_querying_text"));
					pt_grape_pay_result_text.setVisibility(View.VISIBLE);
					pt_grape_pay_result_text.setText(s);
					
					callBackCode = 4001;
					showResult();
				} else if (waitTime >= loadTime && !"-9".equals(sMsg)	&& !"0".equals(sMsg)) {
					waitTime = 4000;
					pt_grape_pay_order_val.setText(CP_ORDER_ID);
					
					pt_grape_pay_result_text.setVisibility(View.VISIBLE);
					pt_grape_pay_result_text.setText(sMsg);
					callBackCode = 4001;
					showResult();
				}
				break;
			// At waitTime 31 this posts tick 31, bumps the counter to 32 and schedules one more
			// tick. At 32 it posts tick 32 and stops.
			case 4:
				Message msgobj = Message.obtain();
				msgobj.what = 1;
				msgobj.obj = waitTime;
				handler.sendMessage(msgobj);
				if (waitTime < loadTime) {
					waitTime++;
					Message m = handler.obtainMessage(4);
					handler.sendMessageDelayed(m, 1000);
				}
				break;
			case ConstantUtil.MOBILE_PAY_WHAT:
				String payType = msg.getData().getString("payType");
				String payid = msg.getData().getString("payid");
				LogUtil.i(TAG, "短信支付");
				executePay(payid, payType);
				break;
			case 9:
				// Uses paymentinfo, so startPay must have run first. The success record is saved
				// before any polling confirms it.
				MtResServer.saveMotaPaySuccess(context,CP_ORDER_ID,paymentinfo.getGamePayToolId(),ConstantUtil.MOTA_RECORD_PAY_SUCCESS);
				callBackCode = 4000;
				sendMsgTimer();
				break;
			case 10:
				// Reuses the dialog if it is already showing, then shows the failure outcome with
				// no status query.
				createDialog();
				
				pt_grape_pay_order_l.setVisibility(View.VISIBLE);
				pt_grape_pay_order_val.setText(CP_ORDER_ID);
				
				pt_grape_pay_result_text.setVisibility(View.VISIBLE);
				pt_grape_pay_result_text.setText("支付失败!");
				callBackCode = 4001;
				showResult();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * The user id comes from shared preferences and falls back to "" when absent.
	 */
	private void executePay(String payid, String payType) {
		Map<String, String> userInfoMap = new HashMap<String, String>();
		userInfoMap.put("pay_id", payid);
		userInfoMap.put("user_id",
				ToolUtil.getShare(activity).getString("uid", ""));
		userInfoMap.put("pay_type", payType);
		userInfoMap.put("pay_amount", pay_amount);
		userInfoMap.put("goodprices", pay_amount);
		payServerURL = PayServer.getInstance(activity).getPayServerUrl(
				PTSDKCmd.HttpName, paymentinfo, userInfoMap);
		payServerTask = new PayServerTask();
		payServerTask.execute("");
	}

	private class PayServerTask extends AsyncTask<String, Integer, String> {
		String response;
		

		@Override
		protected String doInBackground(String... params) {
			LogUtil.i(TAG, "<--- payServerURL_REQUEST: " + payServerURL);
			response = JsonTool.getContent(payServerURL);
			LogUtil.i(TAG, "---> payServerURL_RESPONSE: " + response);
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				JSONObject json = new JSONObject(result);
				JSONObject obj = json.getJSONObject("pay");
				CP_ORDER_ID = obj.optString("orderid", "");
				String pay_mes_type = obj.optString("type", "");
				LogUtil.e(TAG, "返回的创建pay_mes_type："+pay_mes_type);
				GameTool.getSignFlag(activity);
				// Only type "1" counts as an order created; any other type, including a missing
				// one, reports 4008 with a null id.
				if(!"1".equals(pay_mes_type)){
					makeOrderCallBackListener.callback(4008, null);
				}else{
					makeOrderCallBackListener.callback(4007, CP_ORDER_ID);
				}
				GameTool.closeDialog(dialog);
			} catch (Exception e) {
				makeOrderCallBackListener.callback(4008, null);
				GameTool.closeDialog(dialog);
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			// This loading dialog goes into the same dialog field that createDialog checks, and
			// onPostExecute closes it in both paths.
			dialog = GameTool.getLoadingDialog(activity);
			dialog.setCanceledOnTouchOutside(false);
		}
	}

	public void startPay(PaymentInfo p, MakeOrderCallBackListener makeOrderCallBack) {
		// Failure is the default until the success branch sets 4000.
		callBackCode = 4001;
		CHECK_COUNT = 0;
		paymentinfo = p;
		pay_amount = paymentinfo.getAmount();
		makeOrderCallBackListener = makeOrderCallBack;

		Message msg = Message.obtain();
		msg.what = ConstantUtil.MOBILE_PAY_WHAT;
		Bundle bundle = new Bundle();
		// The pay id and pay type are fixed here, whatever the PaymentInfo holds.
		bundle.putString("payid", "97");
		bundle.putString("payType", "SDKZF");
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	private void checkOrderStatus() {
		// Each call starts a new thread, so a tick query and a retry can be in flight together,
		// and their replies reach the handler in any order.
		new Thread() {
			@Override
			public void run() {
				String url = getCheckOrderStatusURL();
				String response = JsonTool.getContent(url);
				LogUtil.i(TAG, "---> checkOrderStatusURL_RESPONSE: " + response);
				LogUtil.i(TAG, "当前waitTime值：" + waitTime);
				Message msg = Message.obtain();
				if (response != null) {
					try {
						JSONObject checkpay = new JSONObject(response).getJSONObject("checkpay");
						/**返回值type:0、充值失败 1~4、充值成功  -9、正在处理*/
						String type = checkpay.optString("type","");
						String ts = new JSONObject(response).optString("ts","");
						String server_sign = new JSONObject(response).optString("sign","");

						GameTool.getSignFlag(context);
						returnSign = server_sign;
						returnStatus = type;
						returnTimeStamp = ts;
						// Parsing "type" again with getString means a missing or non-numeric type
						// throws and is reported as ERROR_MSG. An unknown numeric type goes to the
						// default branch instead.
						int code = Integer.parseInt(checkpay.getString("type"));
						String s = checkpay.getString("msg");
						returnMsg = s;
						// 1–4 become message 2 with the server text, 0 and -9 become message 3
						// carrying that code as a string, and anything else becomes message 3 with
						// a display message.
						switch (code) {
						case 0:
							LogUtil.i(TAG, "充值失败：" + s);
							msg.what = 3;
							msg.obj = "0";
							handler.sendMessage(msg);
							break;
						case -9:
							LogUtil.i(TAG, "正在处理：" + s);
							msg.what = 3;
							msg.obj = "-9";
							handler.sendMessage(msg);
							break;
						case 1:
							LogUtil.i(TAG, "充值成功：" + s);
							msg.what = 2;
							msg.obj = s;
							handler.sendMessage(msg);
							break;
						case 2:
							LogUtil.i(TAG, "充值成功：" + s);
							msg.what = 2;
							msg.obj = s;
							handler.sendMessage(msg);
							break;	
						case 3:
							LogUtil.i(TAG, "充值成功：" + s);
							msg.what = 2;
							msg.obj = s;
							handler.sendMessage(msg);
							break;
						case 4:
							LogUtil.i(TAG, "充值成功：" + s);
							msg.what = 2;
							msg.obj = s;
							handler.sendMessage(msg);
							break;
						default:
							msg.what = 3;
							msg.obj = "查询数据异常，请稍后再试!";
							handler.sendMessage(msg);
							break;
						}
					} catch (Exception e) {
						e.printStackTrace();
						msg.what = 3;
						msg.obj = ERROR_MSG;
						handler.sendMessage(msg);
					}
				} else {
					msg.what = 3;
					msg.obj = ERROR_MSG;
					handler.sendMessage(msg);
				}

			}
		}.start();
	}

	private String getCheckOrderStatusURL() {
		// For example, order id 123 gives HttpName + "?t=8&orderid=123".
		StringBuilder sb = new StringBuilder(PTSDKCmd.HttpName);
		sb.append("?t=");
		sb.append("8");
		sb.append("&orderid=");
		sb.append(CP_ORDER_ID);
		return sb.toString();
	}

	private void createDialog() {
		try {
			// A dialog already showing is kept, so tick 0 and case 10 do not stack a second one. A
			// new dialog resets the view fields the other branches write to.
			if (dialog == null || !dialog.isShowing()) {
				dialog = new MyDialog(activity).getMyDialog(false);
				dialog.setContentView(Helper.getLayoutId(activity, "pt_pay_result_dialog"));

				
				pt_grape_pay_order_l = (LinearLayout) dialog.findViewById(Helper.getResId(context, "pt_grape_pay_order_l"));
				pt_tel_pay_dialog_l = (LinearLayout)dialog.findViewById(Helper.getResId(context, "pt_tel_pay_dialog_l"));

				pt_grape_pay_order_l.setVisibility(View.GONE);
				pt_grape_pay_order_val = (TextView) dialog.findViewById(Helper.getResId(context, "pt_grape_pay_order_val"));
				pt_grape_pay_result_text = (TextView) dialog.findViewById(Helper.getResId(context, "pt_grape_pay_result_text"));
				pt_pay_finish = (Button) dialog.findViewById(Helper.getResId(context, "pt_pay_finish"));

				pt_grape_pay_result_text.setVisibility(View.VISIBLE);
				pt_grape_pay_result_text.setText("正在处理,请稍候...");
				
				// The dialog cannot be cancelled, so this button is the only way out. It reports
				// callBackCode as it stands when tapped.
				pt_pay_finish.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						GameTool.closeDialog(dialog);
						PayResultBean payResultBean = new PayResultBean();
						payResultBean.setPtOrderId(CP_ORDER_ID);
						payResultBean.setReturnMsg(returnMsg);
						payResultBean.setPtSign(returnSign);
						payResultBean.setStatus(returnStatus);
						payResultBean.setTimeStamp(returnTimeStamp);
						payCallBackListener.callback(callBackCode, payResultBean);
						
					}
				});

				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	private void showResult(){
		// Hides pt_tel_pay_dialog_l and shows the order row, so the outcome text set just before
		// stays visible.
		pt_tel_pay_dialog_l.setVisibility(View.GONE);
		pt_grape_pay_order_l.setVisibility(View.VISIBLE);
	}
}
