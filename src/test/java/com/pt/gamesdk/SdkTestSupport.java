/*
 * Base for the Robolectric SDK tests. Before each test it clears the SDK's static singletons and
 * flags, starts a fresh VendorServer, builds a game Activity and gives the device a subscriber id,
 * a device id and a signing certificate. After each test it stops the vendor. Subclasses drive the
 * SDK with initSdk, then watch for effects with waitFor, logged and setConnected. waitFor idles
 * the main looper so that work posted to it, delayed messages included, runs while the test waits.
 */
package com.pt.gamesdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.pt.gamesdk.init.InitBean;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import vendorstub.VendorServer;

/**
 * Each test: a fresh SDK (its singletons let go), the vendor stand-in as the HTTP proxy, and a game
 * Activity on a device with a China Mobile SIM.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestSupport {

	/** The SDK's classes that keep a singleton or the first Activity in a static field. */
	private static final String[] SINGLETONS = { "com.pt.gamesdk.PTGameSDK",
			"com.pt.gamesdk.init.FastLogin", "com.pt.gamesdk.pay.service.PayDataServer",
			"com.pt.gamesdk.pay.service.PayServer", "com.pt.gamesdk.pay.service.PTPayGoodsResult",
			"com.pt.gamesdk.pay.service.OtherPayCheck", "com.pt.gamesdk.pay.alipay2.AlipayServer",
			"com.pt.gamesdk.single.PtOperatorSDK", "com.pt.gamesdk.single.mobile.MobServer",
			"com.pt.gamesdk.single.server.SingleOperatorPay", "com.pt.gamesdk.common.QueryCpOrder",
			"com.pt.MoTa.migu.PtMiguServer", "mm.purchasesdk.Purchase" };

	protected VendorServer vendor;
	protected Activity activity;

	@Before
	public void setUpSdk() throws Exception {
		// Every static, non-final reference field except String in the listed classes is nulled,
		// so the next getInstance builds a new object on this test's Activity. Class.forName
		// throws if a listed class is absent, which fails setup.
		for (String name : SINGLETONS) {
			for (Field field : Class.forName(name).getDeclaredFields()) {
				int mod = field.getModifiers();
				if (Modifier.isStatic(mod) && !Modifier.isFinal(mod)
						&& !field.getType().isPrimitive() && field.getType() != String.class) {
					field.setAccessible(true);
					field.set(null, null);
				}
			}
		}
		// These flags are set back to false by hand: the loop skips primitive fields, and it would
		// only null a boxed one.
		com.pt.gamesdk.tools.PTSDKCmd.isInitSdk = false;
		com.pt.gamesdk.tools.PTSDKCmd.isLogin = false;
		com.pt.gamesdk.common.ConstantUtil.HAVE_GET_PAY_LIST_JSON = false;
		vendor = VendorServer.start();
		// setup() takes the Activity through create, start and resume, so it is in the resumed
		// state when the SDK gets it.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		// MoTaServerTest expects this exact subscriber id in the telecoms field of a gift request.
		shadowOf(tm).setSubscriberId("460001234567890");
		shadowOf(tm).setDeviceId("860000000000001");
		// an installed game is signed
		installedPackage().signatures = new Signature[] { new Signature(
				SdkTestSupport.class.getResourceAsStream("/game-cert.der").readAllBytes()) };
	}

	@After
	public void tearDownSdk() {
		vendor.stop();
	}

	protected PackageInfo installedPackage() {
		// This is the shadow's own mutable PackageInfo, so the signatures set in setUpSdk are what
		// the SDK reads back through PackageManager.
		return shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(
				activity.getPackageName());
	}

	protected static InitBean initBean() {
		// Cp id 1001 is the same cpid that MoTaServerTest puts in its pay results.
		InitBean bean = new InitBean();
		bean.setCpId("1001");
		bean.setMobileAppid("300008888888");
		bean.setMobileAppKey("MMKEY0001");
		return bean;
	}

	/** Runs the main looper, moving its clock on, until the condition holds (15 s at most). */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Each step moves the looper clock 50 ms and sleeps 10 ms of real time. The 15 s limit is
		// wall-clock time, so the looper clock can run far past it.
		waitFor(condition, Duration.ofMillis(50), 15000);
	}

	/** Runs the main looper a step of its clock at a time until the condition holds. */
	protected static void waitFor(BooleanSupplier condition, Duration step, long timeoutMillis)
			throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// idleFor runs every task that is due and moves the main looper's clock by step, so
			// handler messages posted with a delay fire too.
			shadowOf(Looper.getMainLooper()).idleFor(step);
			// The short real sleep leaves time for threads outside the looper, such as the ones
			// doing HTTP, to make progress.
			Thread.sleep(10);
		}
	}

	/** Inits the SDK and waits for it. */
	protected void initSdk() throws InterruptedException {
		// The third argument goes in as null. Completion is read by polling isInit, not from a
		// callback.
		PTGameSDK.getInstance(activity).initSdk(activity, initBean(), null);
		waitFor(PTGameSDK.getInstance(activity)::isInit);
	}

	/** A new Activity of the game, as when the first one is recreated. */
	protected Activity recreate() {
		// The field is replaced as well, so later helpers that use activity (setConnected,
		// installedPackage) work on the new Activity.
		return activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** The Activity that a dialog shows on. */
	protected static Context owner(Dialog dialog) {
		// The dialog's context is a ContextWrapper around the Activity. Unwrapping one level gives
		// the Activity for assertSame, and any other context type throws ClassCastException.
		return ((ContextWrapper) dialog.getContext()).getBaseContext();
	}

	/** Whether a line starting with start was logged under tag. */
	protected static boolean logged(String tag, String start) {
		// Matching is by prefix, so a message with extra detail after the expected start still
		// counts. Every log kept under the tag during the test is searched.
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.startsWith(start));
	}

	/** Gives the device a connected network, or takes it away. */
	protected void setConnected(boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With a null active network the SDK sees the device as offline. With connected set, it
		// sees a Wi-Fi network in the CONNECTED state.
		shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.CONNECTED) : null);
	}
}
