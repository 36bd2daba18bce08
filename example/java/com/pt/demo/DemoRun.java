/*
 * Robolectric test that plays the demo end to end. It starts a VendorServer, sets the device's
 * subscriber id, device id and signing certificate, and creates DemoGameActivity. It then inits,
 * buys item 1, queries the resulting order, pauses and resumes, and quits. Between steps, run
 * advances the main looper's clock while real time passes for the SDK's background threads, and
 * the server is stopped in finally whatever happens.
 */
package com.pt.demo;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.Signature;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import vendorstub.VendorServer;

/**
 * Runs the demo game under Robolectric, on a device with a China Mobile SIM, against the vendor
 * server stand-in: `mvn -q -Pexample test`.
 */
@RunWith(RobolectricTestRunner.class)
public class DemoRun {

	@Test
	public void play() throws Exception {
		VendorServer vendor = VendorServer.start();
		try {
			ActivityController<DemoGameActivity> controller = Robolectric
					.buildActivity(DemoGameActivity.class);
			DemoGameActivity game = controller.get();
			TelephonyManager tm = (TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE);
			shadowOf(tm).setSubscriberId("460001234567890");
			shadowOf(tm).setDeviceId("860000000000001");
			// The signing certificate, read from the game-cert.der test resource, is installed
			// before setup so that the init started by onCreate already sees it.
			shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(
					game.getPackageName()).signatures = new Signature[] { new Signature(
					DemoRun.class.getResourceAsStream("/game-cert.der").readAllBytes()) };

			controller.setup();
			run(3000);

			game.buy("1");
			run(8000);

			game.queryOrder(game.lastOrderId, vendor.records.cpKey);
			// Polls at most 100 times 100 ms, about ten seconds of clock, for the worker thread's
			// answer; a status still null after that is not asserted.
			for (int t = 0; game.lastOrderStatus == null && t < 100; t++) {
				run(100);
			}

			controller.pause().resume();
			game.quit();
			run(100);
			AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
			// The negative button keeps playing (it gives 5001, as ExitLifecycleTest shows), so
			// the run can still go on to destroy.
			exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			run(100);
			controller.pause().stop().destroy();
		} finally {
			vendor.stop();
		}
	}

	/** Lets the game run for about ms milliseconds of its clock. */
	private static void run(long ms) throws InterruptedException {
		// Works in 100 ms steps rounded up, so run(150) idles twice, 200 ms in all. Each step also
		// sleeps 20 ms of real time so AsyncTasks and server threads can deliver results that the
		// looper then runs.
		for (long t = 0; t < ms; t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}
}
