// Part of the vendor server stand-in (see VendorServer): order queries (cp.jsp t=1001), SMS payment records (t=48), record uploads (t=50), user name check (t=42) and the game's own endpoints (MotaConfig).
package vendorstub;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

import vendorstub.VendorServer.Request;

/**
 * The state behind these requests, one per vendor server: {@code VendorRecords.of(vendor)}.
 */
public class VendorRecords {

	/** The game's server (MotaConfig's URLs): gift code exchange and CP order status upload. */
	public static final String GIFT_PATH = "/index.php/Api/Mtdmx/giftExch";
	public static final String CP_STATUS_PATH = "/index.php/Api/Mtdmx/cpOrderStatus";

	private static final Map<VendorServer, VendorRecords> BY_VENDOR = Collections
			.synchronizedMap(new WeakHashMap<VendorServer, VendorRecords>());

	private final VendorServer vendor;

	/** The CP's key, which signs its order queries: md5(cporderid cpid tstamp key). */
	public volatile String cpKey = "cp-" + Long.toHexString(System.nanoTime());
	/** The game server's key, which signs its gift answers. */
	public volatile String gameKey = "gm-" + Long.toHexString(System.nanoTime());
	/** A test's own switch: uploads (t=48, t=50, the CP status) are answered as refused. */
	public volatile boolean refuseUploads = false;

	/** Orders by id -> status (1 paid, 2 CP notified, -9/-10 being processed). */
	public final Map<String, String> orders = new ConcurrentHashMap<String, String>();
	/** Gift codes not yet used -> the goods they give. */
	public final Map<String, String> giftCodes = new ConcurrentHashMap<String, String>();
	/** What was received, refused or not: the requests' parameters. */
	public final List<Map<String, String>> smsRows = new CopyOnWriteArrayList<Map<String, String>>();
	public final List<Map<String, String>> records = new CopyOnWriteArrayList<Map<String, String>>();
	public final List<Map<String, String>> giftRequests = new CopyOnWriteArrayList<Map<String, String>>();
	/** CP status uploads the game server accepted: order id -> status. */
	public final Map<String, String> cpStatus = new ConcurrentHashMap<String, String>();

	private VendorRecords(VendorServer vendor) {
		this.vendor = vendor;
	}

	public static VendorRecords of(VendorServer vendor) {
		return BY_VENDOR.get(vendor);
	}

	static void register(VendorServer vendor) {
		VendorRecords records = new VendorRecords(vendor);
		BY_VENDOR.put(vendor, records);
		vendor.cp("1001", records::queryCpOrder);
		vendor.sdk("48", records::smsRecord);
		vendor.sdk("50", records::record);
		vendor.sdk("42", records::userExists);
		vendor.route(GIFT_PATH, records::giftExchange);
		vendor.route(CP_STATUS_PATH, records::cpOrderStatus);
	}

	/** cp.jsp t=1001: the order's status; -200 for a wrong sign, -100 for an unknown order. */
	private String queryCpOrder(Request r) throws Exception {
		String orderId = r.get("cporderid");
		String sign = VendorServer.md5(orderId + r.get("cpid") + r.get("tstamp") + cpKey);
		String status = orders.get(orderId);
		if (!sign.equals(r.get("sign"))) {
			status = "-200";
		} else if (status == null) {
			status = "-100";
		}
		JSONObject cporder = new JSONObject().put("cporderid", orderId).put("status", status);
		return new JSONObject().put("cporder", cporder).toString();
	}

	private String answer(boolean accepted) throws Exception {
		return new JSONObject().put("result", accepted ? "1" : "0").toString();
	}

	/** t=48: an SMS payment record; it needs an order id and an amount. */
	private String smsRecord(Request r) throws Exception {
		smsRows.add(new HashMap<String, String>(r.params));
		return answer(!refuseUploads && !r.get("orderid").isEmpty() && !r.get("money").isEmpty());
	}

	/** t=50: a game record, a subject and a remark. */
	private String record(Request r) throws Exception {
		records.add(new HashMap<String, String>(r.params));
		return answer(!refuseUploads && !r.get("remark").isEmpty());
	}

	/** t=42: whether a user has the name n. */
	private String userExists(Request r) throws Exception {
		return answer(vendor.users.containsKey(r.get("n")));
	}

	/**
	 * The game's gift exchange: a code gives its goods once; answered with ts and a sign,
	 * md5(goodsid ts gameKey) in capitals.
	 */
	private String giftExchange(Request r) throws Exception {
		giftRequests.add(new HashMap<String, String>(r.params));
		String goodsId = giftCodes.remove(r.get("codes"));
		JSONObject answer = new JSONObject();
		if (goodsId == null) {
			return answer.put("status", "0").put("msg", "兑换码无效").toString();
		}
		String ts = VendorServer.ts();
		answer.put("status", "1").put("ts", ts);
		answer.put("sign", VendorServer.md5(goodsId + ts + gameKey).toUpperCase());
		return answer.put("data", new JSONObject().put("goodsid", goodsId)).toString();
	}

	/** The game's CP status upload: accepted for status 1 of a paid order. */
	private String cpOrderStatus(Request r) throws Exception {
		String orderId = r.get("orderid");
		String status = orders.get(orderId);
		boolean accepted = !refuseUploads && "1".equals(r.get("status"))
				&& ("1".equals(status) || "2".equals(status));
		if (accepted) {
			cpStatus.put(orderId, r.get("status"));
			orders.put(orderId, "2");
		}
		return new JSONObject().put("status", accepted ? "1" : "0").toString();
	}

	/**
	 * Order status (t=8) from these orders: {"checkpay":{"type","msg"},"ts","sign"}, signed as
	 * md5(type ts pinkey pin), pin being that of the first device (the request names none). t=8
	 * belongs to VendorPay; a test that needs only these orders registers this itself.
	 */
	public String checkPay(Request r) throws Exception {
		String status = orders.get(r.get("orderid"));
		String type = status == null ? "0" : status;
		String ts = VendorServer.ts();
		String pin = vendor.devicePins.isEmpty() ? "" : vendor.devicePins.values().iterator().next();
		JSONObject checkpay = new JSONObject().put("type", type)
				.put("msg", status == null ? "订单不存在" : "订单状态" + status);
		return new JSONObject().put("checkpay", checkpay).put("ts", ts)
				.put("sign", VendorServer.md5(type + ts + vendor.pinKey + pin)).toString();
	}
}
