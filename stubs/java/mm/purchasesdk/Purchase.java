// Stand-in for China Mobile MM's purchase SDK (not served by any registry): only the members the
// SDK calls. Orders answer unpaid unless a test's own call sets paid; a paid order is kept, so
// query can find it, and MM's billing back end (backEnd) tells the game's vendor that the order
// named in the ext info's "orderid" is paid.
package mm.purchasesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

import org.json.JSONObject;

public class Purchase {

	public static final String INIT_OK = "100";
	public static final String BILL_OK = "1030000";
	public static final String BILL_CANCELLED = "1010000";
	public static final String QUERY_OK = "1050000";
	public static final String QUERY_NOT_FOUND = "1060000";
	public static final String UNSUBSCRIBE_OK = "1070000";
	public static final String NOT_INIT = "1110000";

	private static Purchase instance;

	private static boolean paid = false;

	/** MM's billing back end: told (vendor's order id, trade id) of each paid order. */
	public static BiConsumer<String, String> backEnd;

	private String appId;
	private String appKey;
	private boolean initialized;
	private int orderCount;

	/** The billed orders: trade id -> pay code. */
	private final Map<String, String> orders = new ConcurrentHashMap<String, String>();

	private final Handler main = new Handler(Looper.getMainLooper());

	public static synchronized Purchase getInstance() {
		if (instance == null) {
			instance = new Purchase();
		}
		return instance;
	}

	/** Only a test's own call sets this. */
	public static void setPaid(boolean value) {
		paid = value;
	}

	public static String getReason(String code) {
		if (INIT_OK.equals(code)) {
			return "初始化成功";
		} else if (BILL_OK.equals(code)) {
			return "订购成功";
		} else if (BILL_CANCELLED.equals(code)) {
			return "用户取消订购";
		} else if (QUERY_OK.equals(code)) {
			return "查询成功";
		} else if (QUERY_NOT_FOUND.equals(code)) {
			return "未查询到订购关系";
		} else if (UNSUBSCRIBE_OK.equals(code)) {
			return "退订成功";
		} else if (NOT_INIT.equals(code)) {
			return "未初始化";
		}
		return "未知错误:" + code;
	}

	public void setAppInfo(String appId, String appKey) {
		this.appId = appId;
		this.appKey = appKey;
	}

	public void init(Context context, final OnPurchaseListener listener) {
		initialized = appId != null && appKey != null;
		final String code = initialized ? INIT_OK : NOT_INIT;
		main.post(new Runnable() {
			public void run() {
				listener.onInitFinish(code);
			}
		});
	}

	/**
	 * The context, count and needPaycode are ignored, and no billing screen is shown. The outcome
	 * follows setPaid alone, whereas MM's Purchase bills through its own confirmation screen and
	 * the carrier.
	 */
	public void order(Context context, String payCode, int count, String extInfo,
			boolean needPaycode, final OnPurchaseListener listener) {
		final String code;
		final HashMap<String, String> result = new HashMap<String, String>();
		if (!initialized) {
			code = NOT_INIT;
		} else if (paid) {
			String tradeId = appId + "-" + (++orderCount);
			orders.put(tradeId, payCode);
			result.put("OrderId", tradeId);
			result.put("TradeID", tradeId);
			result.put("Paycode", payCode);
			code = BILL_OK;
			if (backEnd != null) {
				backEnd.accept(orderIdOf(extInfo), tradeId);
			}
		} else {
			code = BILL_CANCELLED;
		}
		main.post(new Runnable() {
			public void run() {
				listener.onBillingFinish(code, result.isEmpty() ? null : result);
			}
		});
	}

	private static String orderIdOf(String extInfo) {
		try {
			return new JSONObject(extInfo).optString("orderid");
		} catch (Exception e) {
			return null;
		}
	}

	/** Query by the trade id of a billed order. */
	public void query(Context context, String appId, String orderId,
			final OnPurchaseListener listener) {
		final HashMap<String, String> result = new HashMap<String, String>();
		String payCode = orderId == null ? null : orders.get(orderId);
		final String code = payCode == null ? QUERY_NOT_FOUND : QUERY_OK;
		if (payCode != null) {
			result.put("OrderId", orderId);
			result.put("Paycode", payCode);
		}
		main.post(new Runnable() {
			public void run() {
				listener.onQueryFinish(code, result);
			}
		});
	}

	/** Query by app id: found when any order was billed. */
	public void query(Context context, String appId, final OnPurchaseListener listener) {
		final String code = orders.isEmpty() ? QUERY_NOT_FOUND : QUERY_OK;
		main.post(new Runnable() {
			public void run() {
				listener.onQueryFinish(code, new HashMap<String, String>());
			}
		});
	}

	/** Unsubscribes the billed orders of a pay code: not found when none was billed. */
	public void unsubscribe(Context context, String payCode, final OnPurchaseListener listener) {
		final String code;
		if (!initialized) {
			code = NOT_INIT;
		} else if (payCode != null && orders.values().removeIf(payCode::equals)) {
			code = UNSUBSCRIBE_OK;
		} else {
			code = QUERY_NOT_FOUND;
		}
		main.post(new Runnable() {
			public void run() {
				listener.onUnsubscribeFinish(code);
			}
		});
	}

	public void clearCache(Context context) {
		orders.clear();
	}
}
