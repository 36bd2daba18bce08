/*
 * Runs one in-app payment from order creation to a result dialog. startPay posts a message to the
 * shared handler, which builds a pay-server request and runs PayServerTask off the main thread.
 * Its response supplies the order id and either passes the signed content to AlipayServer or
 * starts an SMS payment. The handler also handles messages 9, 10, 15, 16, 17, 100 and 200, which
 * either start polling or show an outcome. Polling is a once-a-second tick (4 → 1) that queries
 * order status on a worker thread, which answers with 2 (success) or 3 (failed, pending or error),
 * and the finish button reports callBackCode and the last query fields to
 * PTGameSDK.pay_callback_Listener.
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

import com.pt.gamesdk.PTGameSDK;
import com.pt.gamesdk.common.ConstantUtil;
import com.pt.gamesdk.common.GameTool;
import com.pt.gamesdk.common.MtResServer;
import com.pt.gamesdk.common.MyDialog;
import com.pt.gamesdk.pay.alipay2.AlipayServer;
import com.pt.gamesdk.pay.bean.PayResultBean;
import com.pt.gamesdk.pay.bean.PaymentInfo;
import com.pt.gamesdk.single.PtOperatorSDK;
import com.pt.gamesdk.tools.Helper;
import com.pt.gamesdk.tools.JsonTool;
import com.pt.gamesdk.tools.LogUtil;
import com.pt.gamesdk.tools.PTSDKCmd;
import com.pt.gamesdk.tools.ToolUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 支付宝支付请求
 * 
 * 
 */
public class PTPayGoodsResult {

	/**
	 * Same object as activity; used for layout and resource lookups.
	 */
	private static Context context;
	/**
	 * Counts the 2-second retries already made after a status of 0. It is capped at 3 in case 3,
	 * and reset by startPay and when the failure is finally shown.
	 */
	private static int CHECK_COUNT = 0;// 连续请求数据计数

	private final static String TAG = "PTPayGoodsResult";
	private String checkType = "begin";
	/**
	 * Set from the pay-server response, and again in dealAlipayResult. Every status query, the
	 * dialog's order row and the finish-button bean read it.
	 */
	private static String order_id;
	private String pay_amount;
	/**
	 * Index of the current polling tick, in seconds. Values 1000, 2000, 3000 and 4000 are written
	 * once a result is shown; being above loadTime, they stop the ticker and make case 1 ignore
	 * any pending tick.
	 */
	private int waitTime = 0;
	/**
	 * Last tick of the polling window: ticks run from 0 to 32, and the final status query goes out
	 * at tick 32.
	 */
	private int loadTime = 32;

	private static String ERROR_MSG;
	/**
	 * Created once in the constructor. AlipayServer is given this same handler, and every UI
	 * update in this class runs through it.
	 */
	public static Handler handler;
	/**
	 * Set to "check" once message 17 or 200 has started a trade check. Message 10 uses it to
	 * choose between code 4001 and 4002.
	 */
	private String step;
	private String unsigned_content;
	private String alipay_sign;
	private String user_name;
	/**
	 * Static and overwritten by every getInstance call, so dialogs and toasts use the most
	 * recently passed activity.
	 */
	private static Activity activity;
	private LinearLayout pt_grape_pay_order_l;
	private LinearLayout pt_tel_pay_dialog_l;
	private TextView pt_grape_pay_order_val;
	private TextView pt_grape_pay_result_text;
	private Button pt_pay_finish;
	private Dialog dialog;
	private String payServerURL;
	private PayServerTask payServerTask;
	/**
	 * Filled by checkOrderStatus from the last status response and copied into the PayResultBean
	 * when the finish button is pressed. They stay null until a status response has been parsed.
	 */
	private String returnSign;
	private String returnStatus;
	private String returnTimeStamp;
	private String currType;
	private String payId;
	private static PaymentInfo paymentinfo;
	/**
	 * Code given to the listener: 4000 on the success paths, 4001 on failure or unresolved
	 * results, and 4002 on the not-paid branch of message 10.
	 */
	private int callBackCode = 0;
	private String returnMsg;

	/**
	 * Handler() binds to the looper of the constructing thread, so the first getInstance call must
	 * come from a thread with a Looper, normally the main thread, where the handler's UI work
	 * belongs.
	 */
	public PTPayGoodsResult(Activity mactivity) {
		activity = mactivity;
		context = activity;
		ERROR_MSG = GameTool.getErrorMsg(activity);
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Both payment cases end in executePay; the bundle keys are the ones startPay
				// sets.
				case ConstantUtil.MOBILE_PAY_WHAT:// 短信支付
					currType = msg.getData().getString("payType");
					payId = msg.getData().getString("payid");
					LogUtil.i(TAG, "短信支付");
					executePay(payId, currType);
					break;

				// Alipay takes the same path as SMS here; the two only split in
				// PayServerTask.onPostExecute by currType.
				case ConstantUtil.ALIPAY_PAY_WHAT:// 支付宝
					currType = msg.getData().getString("payType");
					payId = msg.getData().getString("payid");
					executeAlipayPay();
					break;

				case 4: {
					// Ticker: it reports the current waitTime as a tick (message 1), then
					// reschedules itself while waitTime is below loadTime. Starting from 0, this
					// yields ticks 0 through 32 about one second apart.
					Message tickMsg = Message.obtain();
					tickMsg.what = 1;
					tickMsg.obj = waitTime;
					handler.sendMessage(tickMsg);

					if (waitTime < loadTime) {
						waitTime++;
						Message sendMsg = handler.obtainMessage(4);
						handler.sendMessageDelayed(sendMsg, 1000);
					}
					break;
				}

				case 1: {
					int tick = (Integer) msg.obj;

					// Tick 0 opens the result dialog and queries at once, and tick 1 is skipped.
					// Ticks 2 to 32 only query on powers of two, so queries go out at 0, 2, 4, 8,
					// 16 and 32; for example 12 & 11 = 8 is nonzero, so tick 12 only refreshes the
					// order row.
					if (tick == 0) {
						createDialog();
						LogUtil.i(TAG, "触发查询事件：" + tick);
						checkOrderStatus();
					} else if (tick >1 && 
									tick <= loadTime) {

						pt_grape_pay_order_l.setVisibility(View.VISIBLE);
						pt_grape_pay_order_val.setText(order_id);
						// query only when the tick count is a power of two
						if (((tick - 1) & tick) == 0) {
							LogUtil.i(TAG, "触发查询事件：" + tick);
							checkOrderStatus();
						}

					}
					break;
				}

				case 2: {
					// A success ends polling: the next message 4 sees 1000, which is not below
					// loadTime, and does not reschedule.
					waitTime = 1000;
					LogUtil.i(TAG, "成功显示结果：" + msg.obj);
					pt_grape_pay_order_val.setText(order_id);
					pt_grape_pay_result_text.setVisibility(View.VISIBLE);
					String successText = activity.getResources().getString(
							Helper.getResStr(activity, "pt_grape_pay_success_text"));
					pt_grape_pay_result_text.setText(successText);
					checkType = "sub";
					callBackCode = 4000;
					showResult();
					break;
				}

				case 3: {
					LogUtil.i(TAG, "当前秒数：" + waitTime);
					String result = (String) msg.obj;
					LogUtil.i(TAG, "失败显示结果：" + result);
					// Status 0 is a failure, but while the window is open it is retried 2 s later.
					// CHECK_COUNT values 0, 1 and 2 each allow one retry, so the fourth 0 in a row
					// shows the failure text. Once the window has closed, the first 0 does so.
					if ("0".equals(result)) {
						if (waitTime < loadTime && CHECK_COUNT < 3) {
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									checkOrderStatus();
								}
							}, 2000);
							CHECK_COUNT++;
							break;
						}
						CHECK_COUNT = 0;
						waitTime = 2000;
						pt_grape_pay_order_val.setText(order_id);
						String failText = activity.getResources().getString(
								Helper.getResStr(activity, "pt_grape_pay_fail_text"));
						pt_grape_pay_result_text.setVisibility(View.VISIBLE);
						pt_grape_pay_result_text.setText(failText);
						checkType = "sub";
						callBackCode = 4001;
						showResult();
						break;
					}
					// Pending (-9) and error results that arrive before waitTime reaches loadTime
					// fall through every branch; the next power-of-two tick simply queries again.
					// Only a query answered at the window's end turns -9 into the "querying" text.
					if (waitTime >= loadTime && "-9".equals(result)) {
						waitTime = 3000;
						pt_grape_pay_order_val.setText(order_id);
						pt_grape_pay_result_text.setVisibility(View.VISIBLE);
						String queryingText = activity.getResources().getString(
								Helper.getResStr(activity, "pt_grape_pay_querying_text"));
						pt_grape_pay_result_text.setText(queryingText);
						checkType = "sub";
						callBackCode = 4001;
						showResult();
						break;
					}
					// Any other result is shown verbatim once the window has closed: either the
					// text of the default branch or ERROR_MSG.
					if (waitTime >= loadTime && !"-9".equals(result)
							&& !"0".equals(result)) {
						waitTime = 4000;
						pt_grape_pay_order_val.setText(order_id);
						pt_grape_pay_result_text.setVisibility(View.VISIBLE);
						pt_grape_pay_result_text.setText(result);
						checkType = "sub";
						callBackCode = 4001;
						showResult();
					}
					break;
				}

				case 9:
					// Starts polling with code 4000 preset; a later failure in case 3 overwrites
					// it with 4001. sendMsgTimer restarts the ticks at 0, and tick 0 opens the
					// dialog.
					step = "pay_success";
					checkType = "sub";

					callBackCode = 4000;

					MtResServer.saveMotaPaySuccess(context, order_id,
							paymentinfo.getGamePayToolId(), ConstantUtil.MOTA_RECORD_PAY_SUCCESS);
					sendMsgTimer();
					break;

				case 10:
					// If step is "check", a trade check had already started, so the result is
					// reported as 4001. Otherwise 4002 is used, and checkType is left as it was.
					createDialog();
					if ("check".equals(step)) {
						pt_grape_pay_order_l.setVisibility(View.VISIBLE);
						pt_grape_pay_order_val.setText(order_id);
						pt_grape_pay_result_text.setVisibility(View.VISIBLE);
						pt_grape_pay_result_text
								.setText("支付失败!请重新尝试或联系客服");
						checkType = "sub";
						callBackCode = 4001;
						showResult();
					} else {
						LogUtil.i(TAG, "未支付情况下");
						callBackCode = 4002;
						pt_grape_pay_order_val.setText(order_id);
						pt_grape_pay_result_text.setVisibility(View.VISIBLE);
						pt_grape_pay_result_text.setText("支付失败!");
						showResult();
					}
					break;

				case 15:
					// Messages 15 and 16 only add a toast before taking the same path as message
					// 10.
					ToolUtil.toastShow("支付失败，订单信息被非法篡改!", activity);
					handler.sendEmptyMessage(10);
					break;

				case 16:
					ToolUtil.toastShow("支付失败，系统验证发生错误!", activity);
					handler.sendEmptyMessage(10);
					break;

				case 17:
					// Replaces any open dialog with a fresh result dialog and sets step to
					// "check", so a later 10 reports 4001. The order id, content and signature are
					// read from the message bundle.
					if (dialog != null) {
						dialog.dismiss();
					}
					step = "check";
					LogUtil.i(TAG, "已经有支付操作情况下");
					createDialog();
					Bundle bundle = msg.getData();
					String orderId = bundle.getString("orderid");
					String content = bundle.getString("content");
					String keysign = bundle.getString("keysign");
					AlipayServer.getInstance(activity, handler).checkTradeBack(
							orderId, content, keysign);
					break;

				case 100:
					// Closes the dialog and calls the listener directly with 4001 and no result
					// bean.
					if (dialog != null) {
						dialog.dismiss();
					}
					callBackCode = 4001;
					PTGameSDK.pay_callback_Listener.callback(callBackCode, null);
					break;

				case 200:
					// Same as 17, except that it checks the stored order_id and reads the "info"
					// and "sign" keys instead.
					if (dialog != null) {
						dialog.dismiss();
					}
					step = "check";
					LogUtil.i(TAG, "已经有支付操作情况下");
					createDialog();
					Bundle bd = msg.getData();
					String info = bd.getString("info");
					String sign = bd.getString("sign");
					AlipayServer.getInstance(activity, handler).checkTradeBack(
							order_id, info, sign);
					break;
				default:
					break;
				}

				super.handleMessage(msg);
			}
		};
	}

	/**
	 * Queries the order status on a new thread and reports back only through handler messages, so
	 * every UI change happens in cases 2 and 3. The return* fields are written from this thread
	 * before the message is sent.
	 */
	private void checkOrderStatus() {
		new Thread() {
			String response;

			public void run() {
				response = JsonTool.getContent(getCheckOrderStatusURL());
				LogUtil.i(TAG, "---> checkOrderStatusURL_RESPONSE: " + response);

				LogUtil.i(TAG, "当前waitTime值：" + waitTime);
				Message msg = Message.obtain();
				if (response != null) {
					try {
						JSONObject resObj = new JSONObject(response)
								.getJSONObject("checkpay");
						// The type is read twice: as text for the callback bean, and parsed as an
						// integer to pick the message. A missing or non-numeric type throws and is
						// reported as ERROR_MSG.
						String status = resObj.optString("type", "");
						String timestamp = new JSONObject(response)
								.optString("ts", "");

						String valSign = new JSONObject(response).optString(
								"sign", "");
						GameTool.getSignFlag(context);
						returnSign = valSign;
						returnStatus = status;
						returnTimeStamp = timestamp;
						int code = Integer.parseInt(resObj
								.getString("type"));
						String val = resObj.getString("msg");
						returnMsg = val;
						// -9 正在处理, 0 失败, 1~4 成功
						switch (code) {
						case -9:
							LogUtil.i(TAG, "正在处理：" + val);
							msg.what = 3;
							msg.obj = "-9";
							handler.sendMessage(msg);
							break;
						case 0:
							LogUtil.i(TAG, "充值失败：" + val);
							msg.what = 3;
							msg.obj = "0";
							handler.sendMessage(msg);
							break;
						case 1:
						case 2:
						case 3:
						case 4:
							LogUtil.i(TAG, "充值成功：" + val);
							msg.what = 2;
							msg.obj = val;
							handler.sendMessage(msg);
							break;
						// An unknown code is sent as failure text, which case 3 only displays once
						// the window has closed.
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
					// A null response, meaning no content was fetched, is treated the same way as
					// a parse failure.
					msg.what = 3;
					msg.obj = ERROR_MSG;
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * Lazily creates the one shared instance. Later calls only swap in the new activity, so the
	 * handler keeps the looper of the first caller.
	 */
	public static PTPayGoodsResult getInstance(Activity activity) {
		if (pTPayGoodsResult == null)
			pTPayGoodsResult = new PTPayGoodsResult(activity);
		PTPayGoodsResult.activity = activity;
		context = activity;
		return pTPayGoodsResult;
	}

	private static PTPayGoodsResult pTPayGoodsResult;

	private void createDialog() {
		try {
			// An open dialog is reused, so repeated calls (tick 0 and messages 10, 17, 200) keep
			// the same views. A new dialog, with fresh view fields, is built only when none is
			// showing.
			if (dialog == null || !dialog.isShowing()) {
				dialog = new MyDialog(activity).getMyDialog(false);
				dialog.setContentView(Helper.getLayoutId(context,
						"pt_pay_result_dialog"));
				pt_grape_pay_order_l = (LinearLayout) dialog.findViewById(Helper
						.getResId(context, "pt_grape_pay_order_l"));
				pt_tel_pay_dialog_l = (LinearLayout) dialog.findViewById(Helper
						.getResId(context, "pt_tel_pay_dialog_l"));
				pt_grape_pay_order_l.setVisibility(View.GONE);

				pt_grape_pay_order_val = (TextView) dialog
						.findViewById(Helper.getResId(context,
								"pt_grape_pay_order_val"));
				pt_grape_pay_result_text = (TextView) dialog
						.findViewById(Helper.getResId(context,
								"pt_grape_pay_result_text"));
				pt_pay_finish = (Button) dialog.findViewById(Helper.getResId(
						context, "pt_pay_finish"));
				pt_grape_pay_result_text.setVisibility(View.VISIBLE);
				pt_grape_pay_result_text.setText("正在处理,请稍候...");

				// The finish button is where the listener gets its result: it sends whatever
				// callBackCode and return* values hold at the moment of the tap.
				pt_pay_finish.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						GameTool.closeDialog(dialog);
						PayResultBean bean = new PayResultBean();
						bean.setPtOrderId(order_id);
						bean.setReturnMsg(returnMsg);
						bean.setPtSign(returnSign);
						bean.setStatus(returnStatus);
						bean.setTimeStamp(returnTimeStamp);
						PTGameSDK.pay_callback_Listener.callback(callBackCode,
								bean);

					}
				});

				// Neither the back key nor an outside touch closes it, so the user can only leave
				// through the finish button.
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A type of "0" only toasts the server's msg and closes the dialog. Any other type reads the
	 * order id and the content/signature pair under alipay_sign, then starts Alipay with the
	 * shared handler.
	 */
	private void dealAlipayResult(String type, JSONObject registerResponse) {
		try {
			if ("0".equals(type)) {
				ToolUtil.toastShow(registerResponse.getString("msg"), activity);

				GameTool.closeDialog(dialog);
			} else {
				order_id = registerResponse.getString("orderid");

				JSONObject pay_stage_object = registerResponse
						.getJSONObject("alipay_sign");

				unsigned_content = pay_stage_object.getString("alipaycontent");
				alipay_sign = pay_stage_object.getString("alipysign");
				LogUtil.i(TAG, "order_id = " + order_id + " | "
						+ "unsigned_content = " + unsigned_content + " | "
						+ "private_key = " + alipay_sign);
				// All three values must be non-empty before Alipay starts. A missing key already
				// throws in getString, which lands in the catch below.
				if (!"".equals(order_id) && order_id != null
						&& !"".equals(unsigned_content)
						&& unsigned_content != null && !"".equals(alipay_sign)
						&& alipay_sign != null) {
					AlipayServer.getInstance(activity, handler).startAlipay(
							order_id, unsigned_content, alipay_sign);
				} else {
					ToolUtil.toastShow(ERROR_MSG, activity);
				}
			}
		} catch (Exception e) {

			GameTool.closeDialog(dialog);
			ToolUtil.toastShow(ERROR_MSG, activity);
		}
	}

	private void executeAlipayPay() {
		executePay(payId, currType);
	}

	/**
	 * The amount is sent twice, as pay_amount and goodprices, and user_id is empty when no uid is
	 * stored. The URL is built here on the calling thread and fetched by PayServerTask.
	 */
	private void executePay(String paytoolId, String currType) {

		Map<String, String> userInfoMap = new HashMap<String, String>();
		userInfoMap.put("pay_id", paytoolId);
		userInfoMap.put("user_id",
				ToolUtil.getShare(activity).getString("uid", ""));
		userInfoMap.put("pay_type", currType);
		userInfoMap.put("pay_amount", pay_amount);
		userInfoMap.put("goodprices", pay_amount);
		payServerURL = PayServer.getInstance(activity).getPayServerUrl(
				PTSDKCmd.HttpName, paymentinfo, userInfoMap);

		payServerTask = new PayServerTask();
		payServerTask.execute("");
	}

	private void executeSmsPay(String orderId) {
		PtOperatorSDK.getInstance(activity).singlePay(activity, paymentinfo,
				orderId);
	}

	/**
	 * For an order id of 123 this yields HttpName + "?t=8&orderid=123". order_id is appended as it
	 * is, without encoding.
	 */
	private String getCheckOrderStatusURL() {
		StringBuilder builder = new StringBuilder(PTSDKCmd.HttpName)
				.append("?t=").append("8");
		builder.append("&orderid").append("=").append(order_id);

		return builder.toString();
	}

	/**
	 * Hides the pending layout and shows the order row; the caller must have set the result text
	 * first.
	 */
	private void showResult() {
		pt_tel_pay_dialog_l.setVisibility(View.GONE);
		pt_grape_pay_order_l.setVisibility(View.VISIBLE);
	}

	/**
	 * Resets waitTime to 0 before the first tick, then starts the ticker after 10 ms on the
	 * handler's thread.
	 */
	public void sendMsgTimer() {
		waitTime = 0;
		Message sendMsg = handler.obtainMessage(4);
		handler.sendMessageDelayed(sendMsg, 10);
	}

	/**
	 * callBackCode starts at 4001, so finishing before any success reports 4001. The what value
	 * selects the handler case, and the two payment cases read payid and payType from the bundle.
	 */
	public void startPay(int what, String payTool, String payType, PaymentInfo paymentInfo) {
		callBackCode = 4001;
		CHECK_COUNT = 0;
		paymentinfo = paymentInfo;
		this.pay_amount = paymentInfo.getAmount();
		user_name = ToolUtil.getShare(activity).getString("name", "");
		Message msg = Message.obtain();
		msg.what = what;

		Bundle bundle = new Bundle();
		bundle.putString("payid", payTool);
		bundle.putString("payType", payType);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	/**
	 * Runs the pay-server request off the main thread. It shows a loading dialog first and closes
	 * it on every path of onPostExecute.
	 */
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

			if (result != null) {
				try {
					JSONObject resObj = new JSONObject(result)
							.getJSONObject("pay");
					order_id = resObj.optString("orderid", "");
					String pay_mes_type = resObj.optString("type", "");
					
					
					
					LogUtil.e(TAG, "返回的创建pay_mes_type：" + pay_mes_type);
					String timestamp = new JSONObject(result).optString("ts",
							"");
					String valSign = new JSONObject(result).optString("sign",
							"");

					GameTool.getSignFlag(context);

					// An empty orderid means no order was returned: a user error is toasted and no
					// payment flow starts.
					if (!"".equals(order_id)) {

						MtResServer.saveMotaPaySuccess(activity, order_id,
								paymentinfo.getGamePayToolId(),
								ConstantUtil.MOTA_RECORD_PAY_SUCCESS);
						// equals is called on currType, so a null payType throws here and ends in
						// the catch with ERROR_MSG.
						if (currType.equals("ZFB")) {
							dealAlipayResult(pay_mes_type, resObj);
						}

						if (currType.equals("SMSPAY")) {
							executeSmsPay(order_id);
						}

					} else {
						ToolUtil.toastShow(ConstantUtil.USER_MSG_ERROR, activity);
					}

					// The loading dialog is closed only after the Alipay or SMS flow has been
					// started.
					GameTool.closeDialog(dialog);
				} catch (Exception e) {

					GameTool.closeDialog(dialog);
					ToolUtil.toastShow(ERROR_MSG, activity);
					e.printStackTrace();
				}
			} else {
				GameTool.closeDialog(dialog);
				ToolUtil.toastShow(ERROR_MSG, activity);
			}
		}

		@Override
		protected void onPreExecute() {
			// Replaces the dialog field with the loading dialog, so the later closeDialog calls
			// close this dialog.
			dialog = GameTool.getLoadingDialog(activity);
			dialog.setCanceledOnTouchOutside(false);
		}
	}

}
