// Part of the vendor server stand-in (see VendorServer): order queries (cp.jsp t=1001), SMS payment records (t=48), record uploads (t=50), user name check (t=42) and the game's own endpoints (MotaConfig).
package vendorstub;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

import vendorstub.VendorServer.Request;

/** The state behind these requests, one per vendor server: {@code vendor.records}. */
public class VendorRecords {

	/** The game's server (MotaConfig's URLs): gift code exchange and CP order status upload. */
	public static final String GIFT_PATH = "/index.php/Api/Mtdmx/giftExch";
	public static final String CP_STATUS_PATH = "/index.php/Api/Mtdmx/cpOrderStatus";

	private final VendorServer vendor;

	/** The CP's key, which signs its order queries: md5(cporderid cpid tstamp key). */
	public volatile String cpKey = "cp-" + Long.toHexString(System.nanoTime());
	/** The game server's key, which signs its gift answers. */
	public volatile String gameKey = "gm-" + Long.toHexString(System.nanoTime());
	/** A test's own switch: uploads (t=48, t=50, the CP status) are answered as refused. */
	public volatile boolean refuseUploads = false;

	/** Gift codes not yet used -> the goods they give. */
	public final Map<String, String> giftCodes = new ConcurrentHashMap<String, String>();
	/** What was received, refused or not: the requests' parameters. */
	public final List<Map<String, String>> smsRows = new CopyOnWriteArrayList<Map<String, String>>();
	public final List<Map<String, String>> records = new CopyOnWriteArrayList<Map<String, String>>();
	public final List<Map<String, String>> giftRequests = new CopyOnWriteArrayList<Map<String, String>>();
	/** CP status uploads the game server accepted: order id -> status. */
	public final Map<String, String> cpStatus = new ConcurrentHashMap<String, String>();

	VendorRecords(VendorServer vendor) {
		this.vendor = vendor;
		vendor.cp("1001", this::queryCpOrder);
		vendor.sdk("48", this::smsRecord);
		vendor.sdk("50", this::record);
		vendor.sdk("42", this::userExists);
		vendor.route(GIFT_PATH, this::giftExchange);
		vendor.route(CP_STATUS_PATH, this::cpOrderStatus);
	}

	/** cp.jsp t=1001: the order's status; -200 for a wrong sign, -100 for an unknown order. */
	private String queryCpOrder(Request r) throws Exception {
		String orderId = r.get("cporderid");
		String sign = VendorServer.md5(orderId + r.get("cpid") + r.get("tstamp") + cpKey);
		String status = null;
		for (VendorServer.Order order : vendor.orders.values()) {
			if (orderId.equals(order.cpOrderId)) {
				status = order.status;
			}
		}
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
		VendorServer.Order order = vendor.orders.get(orderId);
		boolean accepted = !refuseUploads && "1".equals(r.get("status")) && order != null
				&& ("1".equals(order.status) || "2".equals(order.status));
		if (accepted) {
			cpStatus.put(orderId, r.get("status"));
			order.status = "2";
		}
		return new JSONObject().put("status", accepted ? "1" : "0").toString();
	}
}
