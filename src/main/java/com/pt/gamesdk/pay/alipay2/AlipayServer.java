/*
 * Runs an Alipay payment and then has the SDK's server check Alipay's signature before the outcome
 * is reported. startAlipay calls PayTask on a worker thread, and a "9000" status moves the
 * returned content and signature through mHandler to checkTradeBack. checkTradeBack sends them to
 * the server on another thread and reports the verdict through the caller's Handler. The activity
 * and handler fields are shared by both steps and are re-bound by getInstance, so each result goes
 * to whichever Handler is bound when it is sent.
 */
package com.pt.gamesdk.pay.alipay2;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.pt.gamesdk.common.GameTool;
import com.pt.gamesdk.tools.JsonTool;
import com.pt.gamesdk.tools.LogUtil;
import com.pt.gamesdk.tools.PTSDKCmd;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class AlipayServer {

	private static final String TAG = "AlipayServer";
	private Activity activity;
	private Handler handler;

	/**
	 * The single shared instance; it is created lazily and is not synchronized.
	 */
	private static AlipayServer aServer;

	/**
	 * Only the first call creates the instance; each call binds it to the Activity and Handler it
	 * is given, so results reach the current screen.
	 */
	public static AlipayServer getInstance(Activity activity, Handler handler) {
		if (aServer == null) {
			aServer = new AlipayServer(activity, handler);
		}
		aServer.activity = activity;
		aServer.handler = handler;

		return aServer;
	}

	public AlipayServer(Activity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds this object, so that
	 * thread must have one. Message 1001 is how the pay thread hands its data over to start
	 * checkTradeBack.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Bundle b;
			String orderId;
			String content;
			String sign;
			switch (msg.what) {
			case 1001:
				// 获取数据
				b = msg.getData();
				// 订单号
				orderId = b.getString("orderid");
				content = b.getString("content");
				sign = b.getString("key");
				checkTradeBack(orderId, content, sign);
				break;

			default:
				break;
			}
		};
	};

	/**
	 * 向服务器校验支付宝返回的签名
	 * 
	 * @param orderId
	 * @param content
	 * @param sign
	 */
	public void checkTradeBack(String orderId, String content, String sign) {

		StringBuilder str = new StringBuilder();
		str.append(PTSDKCmd.HttpName);
		str.append("?t=").append("11");

		str.append("&channelid=").append(GameTool.getChannalId(activity));
		str.append("&pchannelid=").append(GameTool.getPachannalId(activity));
		str.append("&gameid=").append(GameTool.getGameId(activity));
		str.append("&ordid=").append(orderId);

		// 此处需要对content以及sign做URLEncoder处理
		try {
			// The content and sign values contain characters such as '&', '=' and '"' that would
			// break the query string. If encoding fails, the raw values are appended unchanged.
			sign = URLEncoder.encode(sign, "utf-8");
			content = URLEncoder.encode(content, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		str.append("&sign=").append(sign);
		str.append("&content=").append(content);

		final String mUrl = str.toString();
		LogUtil.i(TAG, "检查数字签名的消息请求内容 mUrl： " + mUrl);

		// The network request runs off the calling thread, which is usually mHandler's.
		new Thread() {
			@Override
			public void run() {
				final String sign_post = JsonTool.getContent(mUrl);
				LogUtil.i(TAG, "检查数字签名请求相应消息内容 sign_post: " + sign_post);

				Message m = Message.obtain();

				JSONObject j_sign;
				try {
					// A checksign.type of "1" maps to what=9 and any other type to 15. An
					// unparsable body or a missing key lands in the catch and gives 16.
					j_sign = new JSONObject(sign_post);
					j_sign = j_sign.getJSONObject("checksign");

					String type = j_sign.getString("type");
					String msg = j_sign.getString("msg");

					if ("1".equals(type)) {
						m.what = 9;
					} else {
						m.what = 15;
					}
				} catch (Exception e) {
					m.what = 16;
					e.printStackTrace();
				}

				// Reads the handler field at send time, so a later getInstance call redirects this
				// result.
				handler.sendMessage(m);
			};
		}.start();

	}

	public String getSignType() {

		return "sign_type=\"RSA\"";
	}

	/**
	 * 拼接签名后的订单信息并调起支付宝支付
	 */
	public void startAlipay(final String orderId, final String orderInfo, final String sign) {

		// For example, orderInfo a="1" and sign xyz give a="1"&sign="xyz"&sign_type="RSA".
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + getSignType();

		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {

				PayTask alipay = new PayTask(activity);
				// pay does not return until Alipay hands back a result, which is why this runs on
				// payThread.
				String result = alipay.pay(payInfo);

				// An empty or null result, a missing result or signature, and any status other
				// than "9000" each send what=10.
				if (result == null || "".equals(result)) {
					handler.sendEmptyMessage(10);
					return;
				}

				LogUtil.i(TAG, "支付宝返回结果符:" + result);
				
				AlipayResult aResult = new AlipayResult(result);
				String resultStatus = aResult.getResultStatus();

				String res = aResult.getResult();
				// 判断resultStatus 为9000则代表支付成功
				if ("9000".equals(resultStatus)) {
					// The signature is parsed from the raw result string, while res supplies the
					// content.
					String resultSign = SignUtils.getSignContent(result);
					if (res == null || resultSign == null) {
						handler.sendEmptyMessage(10);
						return;
					}
					// 向服务器校验支付宝返回的签名后再确认支付结果
					Message checkMsg = mHandler.obtainMessage(1001);
					Bundle data = new Bundle();
					// These keys must match the ones read in handleMessage.
					data.putString("orderid", orderId);
					data.putString("content", res);
					data.putString("key", resultSign);
					checkMsg.setData(data);
					mHandler.sendMessage(checkMsg);

				} else {
					handler.sendEmptyMessage(10);
				}
			}
		};
		// 在子线程中调用支付
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

}
