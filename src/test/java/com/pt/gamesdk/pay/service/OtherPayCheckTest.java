/*
 * Tests OtherPayCheck's order creation and order status check against the vendor, using the
 * helpers of PayTestSupport. startPay places an order and returns the first callback as
 * code:message. The tests then run checkOrderStatus and assert on calls, bean and the latest
 * dialog.
 */
package com.pt.gamesdk.pay.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.pt.gamesdk.PayTestSupport;
import com.pt.gamesdk.pay.bean.PaymentInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import vendorstub.VendorServer;

public class OtherPayCheckTest extends PayTestSupport {

	/** Orders through OtherPayCheck; returns "code:order id". */
	private String startPay() throws InterruptedException {
		PaymentInfo info = new PaymentInfo();
		info.setAmount("6");
		info.setGamePayToolId("7");
		// A copy-on-write list, since the callback can come from another thread; only the first
		// entry is returned.
		List<String> made = new CopyOnWriteArrayList<String>();
		OtherPayCheck.getInstance(activity).startPay(info, (code, msg) -> made.add(code + ":" + msg));
		settle(() -> !made.isEmpty());
		return made.get(0);
	}

	@Test
	public void orderGives4007ThenItsCheckGives4000OncePaid() throws Exception {
		ready(true);
		String made = startPay();
		// substring(5) drops the five characters 4007: and leaves the order id.
		String orderId = made.substring(5);
		assertEquals("4007:" + orderId, made);
		VendorServer.Order order = vendor.orders.get(orderId);
		// Only money 6 comes from the PaymentInfo; the vendor's order also shows payId 97 and type
		// SDKZF.
		assertEquals("97 SDKZF 6", order.payId + " " + order.payType + " " + order.money);

		// the check from a recreated Activity shows there
		OtherPayCheck.getInstance(recreate()).checkOrderStatus(orderId, false, this::listen);
		// Before markPaid the check ends with the failure text. Its dialog belongs to the Activity
		// from recreate, which activity now points to.
		finish("支付失败!");
		assertSame(activity, owner(ShadowDialog.getLatestDialog()));
		// Once the order is paid, the second check ends with the success text, and calls holds
		// 4001 from the first check and 4000 from this one.
		pay.markPaid(orderId, null);
		OtherPayCheck.getInstance(activity).checkOrderStatus(orderId, true, this::listen);
		finish(string("pt_grape_pay_success_text"));
		assertEquals("[4001, 4000]", calls.toString());
		assertEquals(orderId + " 1", bean.getPtOrderId() + " " + bean.getStatus());
	}

	@Test
	public void unpaidOrderEndsQueryingWith4001() throws Exception {
		ready(true);
		String orderId = startPay().substring(5);
		OtherPayCheck.getInstance(activity).checkOrderStatus(orderId, true, this::listen);
		finish(string("pt_grape_pay_querying_text"));
		assertEquals("[4001]", calls.toString());
		// An unpaid order's check ends with the querying text and status -9, where the paid one
		// gave 1.
		assertEquals("-9", bean.getStatus());
	}

	@Test
	public void refusedOrderGives4008AndAnUnknownOrderFails() throws Exception {
		ready(false); // no user: the server refuses the order
		// A refused order gives 4008 with a null message, so there is no order id.
		assertEquals("4008:null", startPay());
		// a failed answer is asked again without holding the main thread
		long start = System.currentTimeMillis();
		// PT1 is unknown to the vendor. The check must end within 4 s of real time, with a single
		// 4001 and status 0.
		OtherPayCheck.getInstance(activity).checkOrderStatus("PT1", true, this::listen);
		finish(string("pt_grape_pay_fail_text"));
		assertTrue(System.currentTimeMillis() - start < 4000);
		assertEquals("[4001]", calls.toString());
		assertEquals("0", bean.getStatus());
	}
}
