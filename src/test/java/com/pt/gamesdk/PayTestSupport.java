/*
 * Base class for pay tests. setUpPay takes the vendor's pay side, and ready inits the SDK and
 * optionally logs in before clearing the codes. listen is the pay listener that keeps each code
 * and the last bean, and finish waits for the result dialog's text before pressing Finish.
 * tearDownPay resets the static Purchase and PayTask switches so one test's paid or forged state
 * never carries into the next.
 */
package com.pt.gamesdk;

import android.app.Dialog;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.pt.gamesdk.init.FastLogin;
import com.pt.gamesdk.pay.bean.PayResultBean;
import com.pt.gamesdk.tools.Helper;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import mm.purchasesdk.Purchase;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

import vendorstub.VendorPay;

/** Pay tests: the vendor's pay side, the billing stand-ins unpaid until a test sets paid. */
public abstract class PayTestSupport extends SdkTestSupport {

	protected VendorPay pay;
	/** The codes the pay listener got, and its last bean. */
	protected final List<Integer> calls = new CopyOnWriteArrayList<Integer>();
	protected PayResultBean bean;

	@Before
	public void setUpPay() {
		pay = vendor.pay;
	}

	@After
	public void tearDownPay() {
		Purchase.setPaid(false);
		PayTask.setPaid(false);
		PayTask.setForged(false);
	}

	/** Initialises the SDK, then logs in quietly when asked. */
	protected void ready(boolean login) throws Exception {
		PTGameSDK.getInstance(activity).initSdk(activity, initBean(), (code, msg) -> calls.add(code));
		waitFor(() -> calls.contains(1000));
		if (login) {
			FastLogin.getInstance(activity).startFastLogin((code, msg) -> calls.add(code));
			waitFor(() -> calls.contains(3000));
		}
		// Cleared so tests see only pay codes, with init's 1000 and login's 3000 gone.
		calls.clear();
	}

	protected void listen(int code, PayResultBean result) {
		bean = result;
		calls.add(code);
	}

	protected String string(String name) {
		// Looks up the SDK's string resource by name, so tests compare against the same text the
		// dialog shows.
		return activity.getString(Helper.getResStr(activity, name));
	}

	/** Runs the main looper a second of its clock at a time (the order polling's tick). */
	protected static void settle(BooleanSupplier condition) throws InterruptedException {
		waitFor(condition, Duration.ofSeconds(1), 30000);
	}

	/** Waits for the pay result dialog to show text, then presses its Finish button. */
	protected void finish(String text) throws InterruptedException {
		settle(() -> text.equals(resultText()));
		ShadowDialog.getLatestDialog().findViewById(R.id.pt_pay_finish).performClick();
	}

	private static String resultText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Null while no dialog is up or the dialog lacks the result text view, which keeps finish
		// polling.
		TextView text = dialog == null ? null : dialog.findViewById(R.id.pt_grape_pay_result_text);
		return text == null ? null : text.getText().toString();
	}
}
