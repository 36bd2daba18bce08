/*
 * Bridges the game to the GameInterface billing library: it starts the library, starts a billing
 * request and runs its exit prompt. sdkSinglePay stores the caller's listener in a static field
 * and hands the shared payCallback to doBilling. When the library reports back, payCallback maps
 * its result code to 4000 or 4001 and passes it to that stored listener. The listener is static
 * and replaced on each call, so only the latest payment's listener gets a result.
 */
package com.pt.MoTa.migu;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import cn.cmgame.billing.api.GameInterface;

import com.pt.gamesdk.pay.callback.PayCallBackListener;

public class PtMiguServer {

	private static final String TAG = "PtMiguServer";
	private static PayCallBackListener payCallBackListener;
	private static PtMiguServer ptMiguServer;
	private Activity activity;
	private Context context;

	public PtMiguServer(Activity activity) {
		this.activity = activity;
		this.context = activity;
	}

	/**
	 * Not synchronized. The instance is bound to the Activity of the latest call.
	 */
	public static PtMiguServer getInstance(Activity activity) {

		if (ptMiguServer == null) {
			ptMiguServer = new PtMiguServer(activity);
		}
		// exitGame uses this field, while sdkSinglePay uses its own Activity argument.
		ptMiguServer.activity = activity;
		ptMiguServer.context = activity;

		return ptMiguServer;
	}

	final GameInterface.IPayCallback payCallback = new GameInterface.IPayCallback() {
		@Override
		public void onResult(int resultCode, String resultMessage,
				Object resultData) {
			// Codes 1, 2 and 3 become 4000; 4 and any other code become 4001.
			switch (resultCode) {
			case 1:
			case 2:
			case 3:
				payCallBackListener.callback(4000, null);
				break;
			case 4:
				payCallBackListener.callback(4001, null);
				break;
			default:
				payCallBackListener.callback(4001, null);
				break;
			}

		}
	};

	public void sdkSinglePay(Activity activity, PayGameInfo payGameInfo,
			PayCallBackListener paycallBackListener) {
		payCallBackListener = paycallBackListener;
		try {
			// 计费代码不足三位时前面补0
			String payCode = payGameInfo.getPayCode();
			// For example, "7" becomes "007" and "42" becomes "042". A padded one-digit code is
			// now three long, so it skips the second check. Empty codes and codes of three or more
			// characters pass unchanged.
			if (payCode.length() == 1) {
				payCode = "00" + payCode;
			}
			if (payCode.length() == 2) {
				payCode = "0" + payCode;
			}
			GameInterface.doBilling(activity, true, true, payCode, null,
					payCallback);
		} catch (Exception e) {
			// Any exception while preparing or starting billing is only logged here, so the caller
			// sees none.
			Log.e(TAG, "咪咕付费异常：" + e.getMessage());
			e.printStackTrace();
		}

	}

	public void initSdk(Activity activity) {
		GameInterface.initializeApp(activity);
	}

	public boolean isMusicEnabled() {
		return GameInterface.isMusicEnabled();
	}

	public void sdkOnDestroy(Activity activity) {

	}

	public void sdkOnPause(Activity activity) {

	}

	public void sdkOnResume(Activity activity) {

	}

	public void exitGame(final ExitGameCallBack exitGameCallBack) {

		GameInterface.exit(activity, new GameInterface.GameExitCallback() {
			@Override
			public void onConfirmExit() {
				exitGameCallBack.callback(1, "确认退出");
			}

			@Override
			public void onCancelExit() {
				exitGameCallBack.callback(0, "继续游戏");
			}
		});

	}

}
