/*
 * Tests MoTaServer and MotaConfig after initSdk. It covers gift lookups, uploads of CP order
 * status, replay to a game Handler of orders kept in the MoTa SharedPreferences, catalogue and
 * info strings, and record uploads. payResult builds a paid result with status 1, cp id 1001 and
 * cp order id "cp" plus the order id. Most results are ;-separated strings whose fields are
 * checked by position.
 */
package com.pt.mt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pt.gamesdk.SdkTestSupport;
import com.pt.gamesdk.common.GameTool;
import com.pt.gamesdk.common.MtResServer;
import com.pt.gamesdk.pay.bean.PaymentInfo;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;

import vendorstub.VendorRecords;
import vendorstub.VendorServer;

/** The game's MoTa adapter. */
public class MoTaServerTest extends SdkTestSupport {

	private MotaPayResBean payResult(String orderId, String toolId) {
		MotaPayResBean bean = new MotaPayResBean();
		bean.setStatus("1");
		bean.setCpid("1001");
		bean.setTimeParm(VendorServer.ts());
		bean.setOrderid(orderId);
		bean.setCporderid("cp" + orderId);
		bean.setPayToolId(toolId);
		bean.setSign("ab12");
		return bean;
	}

	@Test
	public void giftRequestCarriesTheDeviceAndFallsBackToZeros() throws Exception {
		initSdk();
		// An unknown gift code gives four zero fields, but the request still reaches the vendor
		// with the device's details.
		assertEquals("0;0;0;0", MoTaServer.getGiftResult(activity, "G100", VendorServer.ts(), "ab12"));
		Map<String, String> sent = vendor.records.giftRequests.get(0);
		assertEquals("G100", sent.get("codes"));
		// The sign passed as ab12 arrives upper-cased.
		assertEquals("AB12", sent.get("sign"));
		assertEquals(GameTool.getAgentId(activity), sent.get("agentid"));
		assertEquals("460001234567890", sent.get("telecoms"));
	}

	@Test
	public void cpStatusUploadMarksTheOrder() throws Exception {
		initSdk();
		VendorRecords records = vendor.records;
		// Order state is kept here under <order id>_status, and retries under <order id>_count.
		SharedPreferences mota = MtResServer.getMoTaShare(activity);
		vendor.paidOrder("900", null);
		MoTaServer.uploadCpStatus(activity, payResult("900", "1"));
		// After an accepted upload the status becomes mota_nt_su and the vendor stores 1 for order
		// 900.
		waitFor(() -> "mota_nt_su".equals(mota.getString("900_status", null)));
		assertEquals("1", records.cpStatus.get("900"));

		// refused: to be sent again, counted
		vendor.paidOrder("901", null);
		// A refused upload stores mota_nt_fa and a count of 1 for order 901.
		records.refuseUploads = true;
		MoTaServer.uploadCpStatus(activity, payResult("901", "1"));
		waitFor(() -> "mota_nt_fa".equals(mota.getString("901_status", null)));
		assertEquals("1", mota.getString("901_count", null));
	}

	@Test
	public void storedOrdersAreSentToTheHandler() throws Exception {
		initSdk();
		VendorRecords records = vendor.records;
		vendor.paidOrder("702", null);
		// Stored orders: 701 failed with tool 3, 702 is mota_su with tool 5 and is paid at the
		// vendor, and 703 is mota_nt_su with tool 6.
		MtResServer.getMoTaShare(activity).edit().putString("701_status", "mota_nt_fa")
				.putString("701_toolid", "3").putString("702_status", "mota_su")
				.putString("702_toolid", "5").putString("703_status", "mota_nt_su")
				.putString("703_toolid", "6").commit();
		List<String> got = new CopyOnWriteArrayList<String>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Each message is kept as what:obj:arg1:arg2. So 1005:701:3:3 is what 1005, obj
				// 701, and 3 in both args, matching 701's tool id.
				got.add(msg.what + ":" + msg.obj + ":" + msg.arg1 + ":" + msg.arg2);
			}
		};
		// reGameTool runs offline and reGameToolByTime online. Only their messages together are
		// checked, not which call sent which.
		setConnected(false);
		MoTaServer.reGameTool(activity, handler);
		setConnected(true);
		MoTaServer.reGameToolByTime(activity, handler);
		waitFor(() -> got.size() == 2);
		assertTrue(got.contains("1005:701:3:3"));
		// The two messages can come in either order, so the 1006 one is picked by its prefix. Its
		// obj reads 1, a value paid[1], an md5, order 702 and tool 5.
		String[] paid = got.get(got.get(0).startsWith("1006") ? 0 : 1).split(":")[1].split(";");
		assertEquals("1", paid[0]);
		assertEquals("702", paid[3]);
		assertEquals("5", paid[4]);
		String pin = GameTool.getPin(activity);
		// paid[2] is the md5 of 1, paid[1], the vendor's pin key and the device pin, joined in
		// that order.
		assertEquals(VendorServer.md5("1" + paid[1] + vendor.pinKey + pin), paid[2]);
	}

	@Test
	public void catalogueAndInfoStrings() throws Exception {
		initSdk();
		// Tool 9 maps to amount 0.1 and its subject, and the mobile code passes through. Tool 26
		// has no entry, so both lookups give null.
		PaymentInfo info = MoTaServer.getPayMentInfo(activity, "9", "30000888801");
		assertEquals("0.1", info.getAmount());
		assertEquals("战魂+1", info.getPaySubjectInfo());
		assertEquals("30000888801", info.getPayMobileCode());
		String agentId = GameTool.getAgentId(activity);
		assertTrue(info.getOrderId().endsWith("_" + agentId));
		assertNull(MotaConfig.getAmount("26"));
		assertNull(MotaConfig.getSubjectDec("26"));

		// With a null first argument the result is five zero fields.
		assertEquals("0;0;0;0;0", MoTaServer.getPayResStr(null, "9", false));
		// Fields 0, 1 and 3 are the IMEI, agent id and MAC; field 2 is not checked.
		String[] sign = MoTaServer.getMakeSignStr(activity).split(";");
		assertEquals(GameTool.getImei(activity), sign[0]);
		assertEquals(agentId, sign[1]);
		assertEquals(GameTool.getPhoneMac(activity), sign[3]);
		PackageInfo pi = installedPackage();
		// Info type 3 is versionCode_versionName_packageName of the installed package, and type 5
		// gives an empty string.
		assertEquals(pi.versionCode + "_" + pi.versionName + "_" + pi.packageName,
				MoTaServer.getManInfo(activity, 3));
		assertEquals("", MoTaServer.getManInfo(activity, 5));
	}

	@Test
	public void motaInfoRecordIsUploaded() throws Exception {
		initSdk();
		MtResServer.cleanMap();
		VendorRecords records = vendor.records;
		// The 2 becomes the record's subject and changValue, and the 7 becomes gameValue, in a
		// JSON remark that also carries pkInfo.
		MoTaServer.motaInfoRecord(activity, 2, "7");
		waitFor(() -> records.records.size() == 1);
		assertEquals("2", records.records.get(0).get("subject"));
		JSONObject info = new JSONObject(records.records.get(0).get("remark"));
		assertEquals("7", info.getString("gameValue"));
		assertEquals("2", info.getString("changValue"));
		assertEquals(MoTaServer.getManInfo(activity, 3), info.getString("pkInfo"));
	}
}
