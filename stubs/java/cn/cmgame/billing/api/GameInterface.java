// Stand-in for Migu's game billing SDK (not served by any registry). Billing answers unpaid unless
// a test's own call sets paid; exit shows a plain dialog with the two choices.
package cn.cmgame.billing.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

public class GameInterface {

	public interface IPayCallback {
		void onResult(int resultCode, String resultMessage, Object resultData);
	}

	public interface GameExitCallback {
		void onConfirmExit();

		void onCancelExit();
	}

	private static boolean paid = false;

	private static boolean initialized = false;

	/** The pay code of the last billing, as it reached the SDK. */
	public static String lastPayCode;

	/** Only a test's own call sets this. */
	public static void setPaid(boolean value) {
		paid = value;
	}

	public static void initializeApp(Activity activity) {
		initialized = true;
		Log.i("GameInterface", "initializeApp");
	}

	/** Music is on once the SDK is initialised. */
	public static boolean isMusicEnabled() {
		return initialized;
	}

	/**
	 * doBilling ignores context, useSms, repeated and cpParam, and answers at once with 1 or 4 by
	 * the static flag, with no payment screen, unlike Migu's SDK, which shows its billing UI
	 * first.
	 */
	public static void doBilling(Context context, boolean useSms, boolean repeated,
			String billingIndex, String cpParam, IPayCallback callback) {
		lastPayCode = billingIndex;
		if (paid) {
			callback.onResult(1, "购买道具：[" + billingIndex + "] 成功！", null);
		} else {
			callback.onResult(4, "购买道具：[" + billingIndex + "] 取消！", null);
		}
	}

	public static void exit(Context context, final GameExitCallback callback) {
		new AlertDialog.Builder(context).setMessage("确认退出游戏吗？")
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						callback.onConfirmExit();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						callback.onCancelExit();
					}
				}).show();
	}
}
