/*
 * Checks exitGame's dialog codes and MotaConfig's exit dialog. It also checks the lifecycle hooks
 * before init and after destroy: before init only the analytics hear of resume and pause, and no
 * server request is made. After destroy, the init, login and pay-list state is cleared and
 * MQTTService is stopped.
 */
package com.pt.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.chinaMobile.MobileAgent;
import com.pt.gamesdk.common.ConstantUtil;
import com.pt.gamesdk.common.MQTTService;
import com.pt.gamesdk.common.MtResServer;
import com.pt.gamesdk.init.FastLogin;
import com.pt.mt.MotaConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class ExitLifecycleTest extends SdkTestSupport {

	private static AlertDialog click(int button) {
		// Presses the button, then idles the main looper, so the click's work has run before the
		// caller checks isShowing.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	@Test
	public void exitDialogsCallBackOrJustClose() {
		PTGameSDK sdk = PTGameSDK.getInstance(activity);
		List<String> calls = new ArrayList<String>();
		// a null listener shows nothing
		sdk.exitGame(activity, null);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Positive calls back 5000 and negative 5001, and either button closes the dialog.
		sdk.exitGame(activity, (code, msg) -> calls.add(code + ":" + msg));
		assertFalse(click(AlertDialog.BUTTON_POSITIVE).isShowing());
		sdk.exitGame(activity, (code, msg) -> calls.add(code + ":" + msg));
		assertFalse(click(AlertDialog.BUTTON_NEGATIVE).isShowing());
		assertEquals(Arrays.asList("5000:确认退出", "5001:继续游戏"), calls);

		// "再玩会" only closes the dialog (the other button ends the process)
		MotaConfig.exitApp(activity);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("再玩会", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		assertFalse(click(AlertDialog.BUTTON_NEGATIVE).isShowing());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void lifecycleTellsAnalyticsAndDestroyResets() throws Exception {
		// MobileAgent.EVENTS is static, so it is cleared to count only this test's lifecycle
		// events.
		MobileAgent.EVENTS.clear();
		MtResServer.cleanMap(); // records another test may have left pending
		PTGameSDK sdk = PTGameSDK.getInstance(activity);
		// before init: only the analytics hear of it
		sdk.sdkOnResume(activity);
		sdk.sdkOnPause(activity);
		assertEquals(Arrays.asList("onResume", "onPause"), MobileAgent.EVENTS);
		// No server request is made before init.
		assertEquals(0, vendor.requests.get());

		sdk.initSdk(activity, initBean());
		// Init and login finish on background threads, so waitFor polls until their flags are set.
		waitFor(sdk::isInit);
		FastLogin.getInstance(activity).startFastLogin((code, msg) -> { });
		waitFor(sdk::isLogin);

		ConstantUtil.HAVE_GET_PAY_LIST_JSON = true; // as a fetched pay list leaves it
		sdk.sdkOnDestroy(activity);
		assertFalse(sdk.isInit());
		assertFalse(sdk.isLogin());
		assertFalse(ConstantUtil.HAVE_GET_PAY_LIST_JSON);
		// Destroy stops the push service that login started.
		assertEquals(MQTTService.class.getName(),
				shadowOf(activity).getNextStoppedService().getComponent().getClassName());
	}
}
