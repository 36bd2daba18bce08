/*
 * Robolectric checks of PtMiguServer on the shared test activity. Pay codes are left-padded to
 * three digits before billing, paid and unpaid results reach the listener as 4000 and 4001, and a
 * null code is dropped. The exit dialog reports 1 or 0 by button and shows on the current
 * Activity. PtTool's IMEI, random-number, metadata and connectivity helpers are covered too,
 * including their fallbacks.
 */
package com.pt.MoTa.migu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import cn.cmgame.billing.api.GameInterface;

import com.pt.gamesdk.SdkTestSupport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class PtMiguServerTest extends SdkTestSupport {

	private final List<String> calls = new ArrayList<String>();

	private void pay(PtMiguServer migu, String payCode) {
		PayGameInfo info = new PayGameInfo();
		info.setPayCode(payCode);
		// Records the code together with the pay code GameInterface last billed, so the padding
		// shows: "7" is billed as 007.
		migu.sdkSinglePay(activity, info, (code, bean) -> calls.add(code + ":" + GameInterface.lastPayCode));
	}

	private void exit(PtMiguServer migu, int button) {
		migu.exitGame((flag, msg) -> calls.add(flag + ":" + msg));
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Idling runs the work the click posts before calls is read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void miguPaysWithPaddedCodesAndAsksBeforeExit() {
		PtMiguServer migu = PtMiguServer.getInstance(activity);
		migu.initSdk(activity);
		assertTrue(migu.isMusicEnabled());

		// The paid flag is static, which is why it is set back to false before the asserts, so it
		// cannot affect later tests.
		GameInterface.setPaid(false);
		pay(migu, "7");
		GameInterface.setPaid(true);
		pay(migu, "12");
		// a null pay code is only logged: no billing, no callback
		pay(migu, null);
		GameInterface.setPaid(false);
		assertEquals(Arrays.asList("4001:007", "4000:012"), calls);

		calls.clear();
		exit(migu, AlertDialog.BUTTON_POSITIVE);
		// a recreated Activity asks on its own window
		exit(PtMiguServer.getInstance(recreate()), AlertDialog.BUTTON_NEGATIVE);
		// The dialog must belong to the current activity field, which recreate() replaces.
		assertSame(activity, owner(ShadowAlertDialog.getLatestAlertDialog()));
		assertEquals(Arrays.asList("1:确认退出", "0:继续游戏"), calls);
	}

	@Test
	public void ptToolHelpers() {
		assertEquals("860000000000001", PtTool.getImei(activity));
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(null);
		// A null device id falls back to "0".
		assertEquals("0", PtTool.getImei(activity));

		assertTrue(PtTool.getRandom(6).matches("[0-9]{6}"));
		// A length of 0 still yields one digit.
		assertEquals(1, PtTool.getRandom(0).length());

		assertEquals("101-202-303", PtTool.getMainInfo(activity, "agentid", false));
		assertEquals("0", PtTool.getMainInfo(activity, "missing", true));

		assertTrue(PtTool.isConnect(activity));
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		assertFalse(PtTool.isConnect(activity));
	}
}
