/*
 * Pay window tests that go through PTGameSDK.showPayWindow against the vendor server. They cover
 * SMS billing that is paid, unpaid, billed but unreported, or refused at the check or the pay
 * list, and the extra info sent for another subscriber id. They also cover no SIM, a recreated
 * Activity, the Alipay paths the back office enables, forged Alipay results, no network, refused
 * amounts and the carrier order query. Most tests arrange Purchase or PayTask, run ready, pay 6,
 * wait with settle or finish, and then check the listener's codes, the bean and the server's order
 * records.
 */
package com.pt.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.alipay.sdk.app.PayTask;
import com.pt.gamesdk.pay.bean.PaymentInfo;
import com.pt.gamesdk.single.PtOperatorSDK;
import com.pt.gamesdk.single.mobile.MobServer;
import com.pt.gamesdk.single.server.SingleOperatorPay;
import com.pt.gamesdk.single.server.SinglePayGameInfo;
import com.pt.gamesdk.tools.ToolUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import mm.purchasesdk.Purchase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import vendorstub.VendorPay;

public class PayWindowTest extends PayTestSupport {

	private void showPayWindow(String amount) {
		// Every test pays with these fixed codes; only the amount varies.
		PaymentInfo info = new PaymentInfo();
		info.setAmount(amount);
		info.setPayMobileCode("30000888888801");
		info.setPayUnipayCode("9001");
		info.setGamePayToolId("7");
		PTGameSDK.getInstance(activity).showPayWindow(activity, info, this::listen);
	}

	/**
	 * Pays with the back office's Alipay setting. The SDK asks for it (t=51) beside the pay list;
	 * the main looper stays still until it is stored, so the pay takes the path it sets.
	 */
	private void showPayWindow(String alipayMode, String amount) throws InterruptedException {
		pay.alipayMode = alipayMode;
		showPayWindow(amount);
		// A real-time wait, since idling the looper here could let the pay go on before the Alipay
		// setting lands. The modes used, "2" and "3", both end with useralipay true; otherwise the
		// assert fails after ten seconds.
		long end = System.currentTimeMillis() + 10000;
		while (!ToolUtil.getShare(activity).getBoolean("useralipay", false)) {
			assertTrue(System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	private String orders() {
		// Sorted so the text does not depend on map order: an SMS order plus an Alipay one reads
		// "SMSPAY 6 -9, ZFB 6 -9".
		return vendor.orders.values().stream().map(o -> o.payType + " " + o.money + " " + o.status)
				.sorted().collect(Collectors.joining(", "));
	}

	@Test
	public void smsPaidGives4000WithTheServersOrder() throws Exception {
		Purchase.setPaid(true);
		ready(false); // showPayWindow logs in first
		showPayWindow("6");
		// A paid SMS order shows success and calls back 4000 exactly once.
		finish(string("pt_grape_pay_success_text"));
		assertEquals("[4000]", calls.toString());
		assertEquals("SMSPAY 6 1", orders());
		assertEquals("1", bean.getStatus());
		// The bean's ptSign must match the server's signature over the status and time stamp.
		assertEquals(vendor.statusSign("1", bean.getTimeStamp()), bean.getPtSign());
		// The open record arrives asynchronously, so the test waits for it.
		waitFor(() -> pay.openRecords.size() == 1);
	}

	@Test
	public void smsBilledButNotYetReportedEndsQuerying() throws Exception {
		Purchase.setPaid(true);
		Purchase.backEnd = null; // MM's back end has not told the vendor
		ready(true);
		showPayWindow("6");
		// Billed but unconfirmed ends as querying, with 4001 and status -9.
		finish(string("pt_grape_pay_querying_text"));
		assertEquals("[4001]", calls.toString());
		assertEquals("-9", bean.getStatus());
	}

	@Test
	public void smsUnpaidWithoutAlipayGives4001() throws Exception {
		ready(true);
		showPayWindow("6");
		settle(() -> !calls.isEmpty());
		assertEquals("[4001]", calls.toString());
		// The server-side order, found by the bean's pt order id, stays at -9.
		assertEquals("-9", vendor.orders.get(bean.getPtOrderId()).status);
	}

	@Test
	public void failedOrderIsCheckedAgainWithoutHoldingTheMainThread() throws Exception {
		Purchase.setPaid(true);
		ready(true);
		// The t=8 check answer is replaced with a failure.
		vendor.sdk("8", r -> new JSONObject()
				.put("checkpay", new JSONObject().put("type", "0").put("msg", "充值失败")).toString());
		long start = System.currentTimeMillis();
		showPayWindow("6");
		finish(string("pt_grape_pay_fail_text"));
		// It takes under four real seconds because the check polling does not hold the main thread
		// while settle idles it.
		assertTrue(System.currentTimeMillis() - start < 4000);
		assertEquals("[4001]", calls.toString());
	}

	@Test
	public void unicomSmsOrderCarriesItsExtraInfo() throws Exception {
		ready(true);
		// With this subscriber id the t=7 request carries extrainfo, which is captured here; the
		// handler returns null.
		shadowOf(activity.getSystemService(TelephonyManager.class)).setSubscriberId("460011234567890");
		List<String> extra = new CopyOnWriteArrayList<String>();
		vendor.sdk("7", r -> {
			extra.add(r.get("extrainfo"));
			return null;
		});
		showPayWindow("6");
		settle(() -> !extra.isEmpty());
		// serviceid is the PaymentInfo's unipay code.
		assertEquals("9001", new JSONObject(extra.get(0)).getString("serviceid"));
	}

	@Test
	public void failedPayListGives4001() throws Exception {
		ready(true);
		// A null t=9 answer makes the pay list fail, which gives 4001.
		vendor.sdk("9", r -> null);
		showPayWindow("6");
		settle(() -> !calls.isEmpty());
		assertEquals("[4001]", calls.toString());
	}

	@Test
	public void noSimCardGives4001() {
		// Sets the static pay listener directly because startSinglePay reports through it. With no
		// subscriber id the failure is synchronous, so no settle is needed.
		PTGameSDK.pay_callback_Listener = this::listen;
		shadowOf(activity.getSystemService(TelephonyManager.class)).setSubscriberId(null);
		SinglePayGameInfo info = new SinglePayGameInfo();
		info.setPayMobileCode("30000888888801");
		SingleOperatorPay.getInstance(activity).startSinglePay(info);
		assertEquals("[4001]", calls.toString());
		assertEquals("支付失败", bean.getReturnMsg());
	}

	@Test
	public void aRecreatedActivityShowsThePayResult() throws Exception {
		ready(true);
		showPayWindow("6");
		settle(() -> !calls.isEmpty());
		Activity first = activity;
		// After recreate, the second pay must show its result on the new Activity.
		recreate();
		Purchase.setPaid(true);
		showPayWindow("6");
		finish(string("pt_grape_pay_success_text"));
		assertEquals("[4001, 4000]", calls.toString());
		assertNotSame(first, activity);
		assertSame(activity, owner(ShadowDialog.getLatestDialog()));
	}

	@Test
	public void smsUnpaidGoesOnToAlipayUnpaidGiving4002() throws Exception {
		ready(true);
		// In mode "3", an unpaid SMS order is followed by an Alipay one; both stay at -9 and the
		// code is 4002.
		showPayWindow("3", "6");
		finish("支付失败!");
		assertEquals("[4002]", calls.toString());
		assertEquals("SMSPAY 6 -9, ZFB 6 -9", orders());
	}

	@Test
	public void alipayPaidGives4000() throws Exception {
		PayTask.setPaid(true);
		ready(true);
		// Mode "2" goes to Alipay only, giving one paid ZFB order whose key is the bean's pt order
		// id.
		showPayWindow("2", "6");
		finish(string("pt_grape_pay_success_text"));
		assertEquals("[4000]", calls.toString());
		assertEquals("ZFB 6 1", orders());
		assertEquals(bean.getPtOrderId(), vendor.orders.keySet().iterator().next());
	}

	@Test
	public void forgedAlipayResultIsRefused() throws Exception {
		// A forged PayTask result is rejected with a toast and leaves the order at -9.
		PayTask.setForged(true);
		ready(true);
		showPayWindow("2", "6");
		finish("支付失败!");
		assertEquals("支付失败，订单信息被非法篡改!", ShadowToast.getTextOfLatestToast());
		assertEquals("[4002]", calls.toString());
		assertEquals("ZFB 6 -9", orders());
	}

	@Test
	public void noNetworkOrARefusedAmountOrdersNothing() throws Exception {
		ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// Without a network only the toast shows and the server gets no request, even before
		// ready.
		shadowOf(cm).setActiveNetworkInfo(null);
		showPayWindow("6");
		assertEquals(string("pt_net_notconn_text"), ShadowToast.getTextOfLatestToast());
		assertEquals(0, vendor.requests.get());

		shadowOf(cm).setActiveNetworkInfo(network);
		ready(true);
		int requests = vendor.requests.get();
		// Amounts "0" and "1.25" are refused before any request is sent and without a callback.
		showPayWindow("0");
		showPayWindow("1.25");
		assertEquals(requests, vendor.requests.get());
		assertTrue(calls.isEmpty());
	}

	@Test
	public void carrierQueryFindsBilledOrders() throws Exception {
		Purchase.setPaid(true);
		ready(true);
		showPayWindow("6");
		finish(string("pt_grape_pay_success_text"));
		String tradeNo = vendor.orders.get(bean.getPtOrderId()).tradeNo;

		List<String> found = new CopyOnWriteArrayList<String>();
		PtOperatorSDK.queryCallBackListener = (code, msg) -> found.add(code + " " + msg);
		// Queries first a paid order's trade number, then an unknown one.
		MobServer.getInstance(activity).queryResult("300008888888", tradeNo, true);
		MobServer.getInstance(activity).queryResult("300008888888", "300008888888-9", true);
		settle(() -> found.size() == 2);
		// A found order gives 9 with its order id and pay code, and an unknown one gives 10.
		assertEquals("9 查询成功,该商品已购买,OrderID ： " + tradeNo + ",Paycode:30000888888801",
				found.get(0));
		assertEquals("10 查询结果：未查询到订购关系", found.get(1));
	}
}
