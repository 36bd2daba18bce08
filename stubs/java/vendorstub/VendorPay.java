// Part of the vendor server stand-in (see VendorServer): the pay requests: open record (t=43), pay method (t=51), pay list (t=9), order creation (t=7), order status (t=8), Alipay result check (t=11).
// Orders stay unpaid until a billing back end (the mm.purchasesdk and PayTask stand-ins, through
// their backEnd hooks) reports them paid, or a test's own call marks them.
package vendorstub;

import com.alipay.sdk.app.PayTask;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.Signature;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import mm.purchasesdk.Purchase;

import org.json.JSONArray;
import org.json.JSONObject;

public class VendorPay {

	/** The vendor's merchant key, which signs the Alipay order info. */
	private static final KeyPair MERCHANT = VendorServer.rsaKeys();

	/** The back office's pay method (t=51): "1" no Alipay, "2" Alipay only, "3" Alipay too. */
	public volatile String alipayMode = "1";
	/** Whether carrier SMS pay is open, by the carriers' province codes. */
	public final Map<String, String> smsSale = new LinkedHashMap<String, String>();
	/** The pay methods by pay id. */
	public final Map<String, String> payTypes = new LinkedHashMap<String, String>();
	/** The users (uids) that opened the pay window (t=43). */
	public final List<String> openRecords = new CopyOnWriteArrayList<String>();

	private final VendorServer vendor;

	VendorPay(VendorServer vendor) {
		this.vendor = vendor;
		vendor.sdk("43", this::openRecord);
		vendor.sdk("51", this::payMethod);
		vendor.sdk("9", this::payList);
		vendor.sdk("7", this::order);
		vendor.sdk("8", this::orderStatus);
		vendor.sdk("11", this::checkAlipaySign);
		// the billing back ends report paid orders here
		Purchase.backEnd = this::markPaid;
		PayTask.backEnd = this::markPaid;
		smsSale.put("10086", "1");
		smsSale.put("10010", "0");
		smsSale.put("10000", "0");
		payTypes.put("79", "SMSPAY");
		payTypes.put("6", "ZFB");
		payTypes.put("97", "SDKZF");
	}

	/** A billing back end's report, or a test's own call: the order is paid. */
	public void markPaid(String orderId, String tradeNo) {
		VendorServer.Order order = orderId == null ? null : vendor.orders.get(orderId);
		if (order != null) {
			order.tradeNo = tradeNo;
			order.status = "1";
		}
	}

	private VendorServer.User user(String uid) {
		for (VendorServer.User user : vendor.users.values()) {
			if (user.uid.equals(uid)) {
				return user;
			}
		}
		return null;
	}

	/** t=43: records that user u opened the pay window. */
	private String openRecord(VendorServer.Request r) throws Exception {
		boolean known = user(r.get("u")) != null;
		if (known) {
			openRecords.add(r.get("u"));
		}
		return new JSONObject().put("result", new JSONObject().put("type", known ? "1" : "0"))
				.toString();
	}

	private String payMethod(VendorServer.Request r) throws Exception {
		return new JSONObject().put("result", new JSONObject().put("type", alipayMode)).toString();
	}

	/** t=9: the open pay methods; ZFB is open when the back office uses Alipay. */
	private String payList(VendorServer.Request r) throws Exception {
		JSONArray list = new JSONArray();
		for (Map.Entry<String, String> method : payTypes.entrySet()) {
			String type = method.getValue();
			JSONObject item = new JSONObject().put("payid", method.getKey()).put("paytype", type);
			if ("SMSPAY".equals(type)) {
				JSONArray info = new JSONArray();
				for (Map.Entry<String, String> sale : smsSale.entrySet()) {
					info.put(new JSONObject().put(sale.getKey(), sale.getValue()));
				}
				list.put(item.put("payName", "短信支付").put("sale", "1").put("info", info));
			} else if ("ZFB".equals(type)) {
				list.put(item.put("payName", "支付宝").put("sale", "1".equals(alipayMode) ? "0" : "1"));
			}
		}
		return new JSONObject().put("list", new JSONObject().put("paylist", list)).toString();
	}

	/**
	 * t=7: makes an order for user u, whose session sign must match, by a known pay id and type
	 * and a positive amount; a ZFB order comes with its Alipay order info signed by the merchant.
	 */
	private String order(VendorServer.Request r) throws Exception {
		VendorServer.User user = user(r.get("u"));
		String money = r.get("money");
		JSONObject pay = new JSONObject();
		JSONObject answer = new JSONObject().put("pay", pay);
		if (user == null || !user.sign.equals(r.get("sign"))) {
			pay.put("type", "0").put("msg", "用户信息错误").put("orderid", "");
			return answer.toString();
		}
		if (!r.get("paytype").equals(payTypes.get(r.get("payid"))) || !money.matches("\\d+(\\.\\d+)?")
				|| Double.parseDouble(money) <= 0) {
			pay.put("type", "0").put("msg", "订单信息错误").put("orderid", "");
			return answer.toString();
		}
		VendorServer.Order order = new VendorServer.Order("PT" + vendor.nextId(), r.get("cporderid"),
				user.uid, r.get("payid"), r.get("paytype"), money);
		vendor.orders.put(order.id, order);
		pay.put("type", "1").put("msg", "下单成功").put("orderid", order.id);
		if ("ZFB".equals(order.payType)) {
			String content = "partner=\"2088000000000001\"&out_trade_no=\"" + order.id + "\"&subject=\""
					+ r.get("subject") + "\"&body=\"" + r.get("body") + "\"&total_fee=\"" + money
					+ "\"&service=\"mobile.securitypay.pay\"&_input_charset=\"utf-8\"";
			pay.put("alipay_sign", new JSONObject().put("alipaycontent", content)
					.put("alipysign", VendorServer.rsaSign(MERCHANT.getPrivate(), content)));
		}
		String ts = VendorServer.ts();
		return answer.put("ts", ts).put("sign", vendor.statusSign("1", ts)).toString();
	}

	/** t=8: "1" or "2" paid, "-9" not paid yet, "0" no such order; signed as statusSign. */
	private String orderStatus(VendorServer.Request r) throws Exception {
		String orderId = r.get("orderid");
		VendorServer.Order order = vendor.orders.get(orderId);
		String type = order == null ? "0" : order.status;
		String msg = order == null ? "订单不存在" : "1".equals(type) ? "充值成功" : "订单正在处理";
		String ts = VendorServer.ts();
		return new JSONObject().put("checkpay", new JSONObject().put("type", type).put("msg", msg))
				.put("ts", ts).put("sign", vendor.statusSign(type, ts)).toString();
	}

	/**
	 * t=11: accepts an Alipay result for order ordid when its sign verifies, with Alipay's public
	 * key, the content before "&sign_type=", and that content says success for this order.
	 */
	private String checkAlipaySign(VendorServer.Request r) throws Exception {
		String content = r.get("content");
		int end = content.indexOf("&sign_type=");
		boolean ok = false;
		if (end > 0 && vendor.orders.containsKey(r.get("ordid"))) {
			String signed = content.substring(0, end);
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(PayTask.publicKey());
			verifier.update(signed.getBytes(StandardCharsets.UTF_8));
			try {
				ok = verifier.verify(Base64.getDecoder().decode(r.get("sign")));
			} catch (Exception e) {
				ok = false;
			}
			ok = ok && signed.contains("out_trade_no=\"" + r.get("ordid") + "\"")
					&& signed.contains("success=\"true\"");
		}
		return new JSONObject().put("checksign", new JSONObject().put("type", ok ? "1" : "0")
				.put("msg", ok ? "验签成功" : "验签失败")).toString();
	}
}
