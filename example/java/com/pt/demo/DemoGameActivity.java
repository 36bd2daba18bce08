/*
 * Demo Activity that calls the SDK in the order a game must. onCreate fetches the PTGameSDK
 * instance and calls initSdk with an InitBean, and the lifecycle callbacks forward to the SDK. buy
 * turns a catalogue item into a PaymentInfo through MoTaServer and opens the pay window,
 * queryOrder asks about an order on a worker thread, and quit opens the exit dialog. lastOrderId
 * and lastOrderStatus are public so a driver such as DemoRun can chain a purchase into a query and
 * wait for its answer.
 */
package com.pt.demo;

import android.app.Activity;
import android.os.Bundle;

import com.pt.gamesdk.PTGameSDK;
import com.pt.gamesdk.init.InitBean;
import com.pt.gamesdk.pay.bean.PaymentInfo;
import com.pt.mt.MoTaServer;

/**
 * A demo game: calls the SDK the way a game does, and prints each callback's code and text.
 */
public class DemoGameActivity extends Activity {

	/** The MM pay code of the demo's first item. */
	public static final String MM_PAY_CODE = "30000888888801";

	/**
	 * Set only in onCreate, so every other method here assumes onCreate has already run.
	 */
	private PTGameSDK sdk;

	/** The game's own id of its last order. */
	public String lastOrderId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sdk = PTGameSDK.getInstance(this);
		InitBean bean = new InitBean();
		bean.setCpId("1001");
		bean.setMobileAppid("300008888888");
		bean.setMobileAppKey("MMKEY0001");
		bean.setRecordPay(true);
		// Init answers asynchronously, with 1000 on success and 1001 with the reason on failure,
		// so buy is only useful after 1000 has arrived.
		sdk.initSdk(this, bean, (code, msg) -> print("init", code, msg));
	}

	@Override
	protected void onResume() {
		super.onResume();
		sdk.sdkOnResume(this);
	}

	@Override
	protected void onPause() {
		// The SDK hooks run after super.onResume but before super.onPause and super.onDestroy, so
		// the Activity is still live whenever the SDK sees it.
		sdk.sdkOnPause(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		sdk.sdkOnDestroy(this);
		super.onDestroy();
	}

	/** Buys the catalogue's item toolId. */
	public void buy(String toolId) {
		PaymentInfo info = MoTaServer.getPayMentInfo(this, toolId, MM_PAY_CODE);
		// Kept before the pay window opens, so queryOrder can be handed this id even when payment
		// fails.
		lastOrderId = info.getOrderId();
		System.out.println("[demo] buying " + info.getPaySubjectInfo() + " for " + info.getAmount() + "元");
		// The pay callback may get a null bean, and then only the code is printed, with empty
		// text.
		sdk.showPayWindow(this, info, (code, bean) -> print("pay", code,
				bean == null ? "" : "order " + bean.getPtOrderId() + " status " + bean.getStatus()));
	}

	/** The last answer of queryOrder, once it is printed. */
	public volatile String[] lastOrderStatus;

	/** Asks the vendor's server for a CP order's status, off the main thread as the call blocks on the network. */
	public void queryOrder(String orderId, String cpKey) {
		// Each call starts a fresh thread, so concurrent queries all write lastOrderStatus and the
		// last one to finish wins.
		new Thread(() -> {
			String[] result = sdk.checkOrderResult(this, orderId, cpKey);
			System.out.println("[demo] order " + orderId + " (" + Thread.currentThread().getName() + "): "
					+ java.util.Arrays.toString(result));
			// Written only after printing, and volatile, so a poller on another thread such as
			// DemoRun sees the array as soon as it is non-null.
			lastOrderStatus = result;
		}, "demo-order-query").start();
	}

	public void quit() {
		sdk.exitGame(this, (code, msg) -> print("exit", code, msg));
	}

	/**
	 * Shared by every callback. For example, print("exit", 5001, "继续游戏") writes the tag, the word
	 * callback, the code and the text on one line.
	 */
	static void print(String what, int code, String text) {
		System.out.println("[demo] " + what + " callback: " + code + " " + text);
	}
}
