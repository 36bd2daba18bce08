package com.pt.gamesdk.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.pt.gamesdk.PTGameSDK;
import com.pt.gamesdk.SdkTestSupport;
import com.pt.gamesdk.common.db.DataBaseHelper;
import com.pt.gamesdk.common.db.DataBaseTool;
import com.pt.gamesdk.init.FastLogin;
import com.pt.gamesdk.pay.bean.PaymentInfo;
import com.pt.gamesdk.tools.ToolUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;

import vendorstub.VendorRecords;

/** SMS payment records, the user name check and the pay method (t=51). */
public class CommonServersTest extends SdkTestSupport {

	/**
	 * Amount 6 and this subject are the values the first test reads back from the uploaded row.
	 */
	private static PaymentInfo payment(String orderId) {
		PaymentInfo info = new PaymentInfo();
		info.setOrderId(orderId);
		info.setAmount("6");
		info.setPaySubjectInfo("恶魔之眼");
		return info;
	}

	/**
	 * The SDK's database file, fixed when its owner class loads: under the external storage of
	 * the test that loaded it first, which may be gone; made anew.
	 */
	private static String dbPath(Class<?> owner) throws Exception {
		// OPERATE_PATH is read reflectively. The path is returned so the test can open the same
		// file with its own DataBaseTool.
		Field field = owner.getDeclaredField("OPERATE_PATH");
		field.setAccessible(true);
		File db = new File((String) field.get(null));
		db.getParentFile().mkdirs();
		db.delete();
		return db.getPath();
	}

	@Test
	public void smsPayMentResultUploadsTheRecord() throws Exception {
		initSdk();
		VendorRecords records = vendor.records;
		PTGameSDK.getInstance(activity).smsPayMentResult(activity, payment("o-1"));
		// The upload finishes off the test thread, so the test waits for the vendor to hold the
		// row.
		waitFor(() -> records.smsRows.size() == 1);
		Map<String, String> row = records.smsRows.get(0);
		assertEquals("o-1", row.get("orderid"));
		assertEquals("6", row.get("money"));
		assertEquals("恶魔之眼", row.get("subject"));
		// The PaymentInfo carries no payid, so 79 comes from the SDK side.
		assertEquals("79", row.get("payid"));
		assertEquals(GameTool.getGameId(activity), row.get("gameid"));
	}

	@Test
	public void localSmsRowsAreRetriedUntilSentOrFailedThreeTimes() throws Exception {
		initSdk();
		String dbPath = dbPath(SmsPayMentServer.class);
		// Fresh lists keep entries left over from init out of the size checks below.
		ConstantUtil.UPSMSFLAGLIST = new ArrayList<String[]>();
		ConstantUtil.UPSMSCOUNTLIST = new ArrayList<String[]>();
		VendorRecords records = vendor.records;
		records.refuseUploads = true;
		SmsPayMentServer.insertSMsIntoLocal(activity, payment("o-1"));
		// Each round sends with uploads refused, waits for a failure entry, then writes it back.
		// After three rounds the row reads o-1:0:3, as the final assertion shows.
		for (int i = 0; i < 3; i++) {
			SmsPayMentServer.checkSmsUpload(activity);
			waitFor(() -> ConstantUtil.UPSMSCOUNTLIST.size() == 1);
			SmsPayMentServer.updateSmsLocalData(activity);
		}
		// the third failure ends the row's retries
		SmsPayMentServer.checkSmsUpload(activity);

		// From here uploads succeed. o-1 is not sent again: the vendor ends with 4 rows, three
		// refused tries of o-1 and then o-2.
		records.refuseUploads = false;
		SmsPayMentServer.insertSMsIntoLocal(activity, payment("o-2"));
		// The offline call must send nothing; had it sent o-2, the vendor would hold more than 4
		// rows.
		setConnected(false);
		SmsPayMentServer.checkSmsUpload(activity);
		setConnected(true);
		SmsPayMentServer.checkSmsUpload(activity);
		waitFor(() -> ConstantUtil.UPSMSFLAGLIST.size() == 1);
		SmsPayMentServer.updateSmsLocalData(activity);
		assertEquals(4, records.smsRows.size());
		assertEquals("o-2", records.smsRows.get(3).get("orderid"));

		// Ordered by orderid: o-1 keeps upflag 0 after three counted failures, and o-2 has upflag
		// 1 after one try.
		List<String> rows = new ArrayList<String>();
		for (Map<String, String> row : new DataBaseTool(activity, dbPath).getListMap(activity,
				"select * from smspay order by orderid", null)) {
			rows.add(row.get("orderid") + ":" + row.get("upflag") + ":" + row.get("upcount"));
		}
		assertEquals(Arrays.asList("o-1:0:3", "o-2:1:1"), rows);
	}

	@Test
	public void toolOnTheDefaultPathCreatesItsTable() throws Exception {
		// Only the file reset is used here; DataBaseTool(activity) with no path works on
		// DataBaseHelper's OPERATE_PATH.
		dbPath(DataBaseHelper.class);
		DataBaseTool tool = new DataBaseTool(activity);
		tool.creatDataBase("create table if not exists t ([a] varchar2)");
		// updateDate binds the ? from the String array and returns true once the insert succeeds.
		assertTrue(tool.updateDate(activity, "insert into t (a) values (?)", new String[] { "x" }));
		assertEquals("x", tool.getListMap(activity, "select a from t", null).get(0).get("a"));
	}

	@Test
	public void checkUserExistAsksForTheName() throws Exception {
		initSdk();
		// After fast login the vendor holds a user, and the test takes its name from vendor.users.
		FastLogin.getInstance(activity).startFastLogin((code, msg) -> { });
		waitFor(PTGameSDK.getInstance(activity)::isLogin);
		String name = vendor.users.keySet().iterator().next();
		// checkUserExist takes no Context and answers at once. One extra character gives a name
		// the vendor doesn't know.
		assertTrue(GameTool.checkUserExist(name));
		assertFalse(GameTool.checkUserExist(name + "0"));
	}

	@Test
	public void setGamePayMethodStoresTheAlipayChoice() throws Exception {
		initSdk();
		// method is read each time the vendor answers, so setting it between calls changes the
		// next answer. asked counts the requests.
		AtomicReference<String> method = new AtomicReference<String>("2");
		AtomicInteger asked = new AtomicInteger();
		vendor.sdk("51", r -> {
			asked.incrementAndGet();
			return new JSONObject().put("result", new JSONObject().put("type", method.get()))
					.toString();
		});
		SharedPreferences share = ToolUtil.getShare(activity);
		// Type 2 stores both flags true, type 3 only useralipay, and type 1 neither. Each wait is
		// on the flag that changes from the state before.
		MtResServer.setGamePayMethod(activity);
		waitFor(() -> share.getBoolean("onlyuseralipay", false));
		assertTrue(share.getBoolean("useralipay", false));

		method.set("3");
		MtResServer.setGamePayMethod(activity);
		waitFor(() -> !share.getBoolean("onlyuseralipay", true));
		assertTrue(share.getBoolean("useralipay", false));

		method.set("1");
		MtResServer.setGamePayMethod(activity);
		waitFor(() -> !share.getBoolean("useralipay", true));
		assertFalse(share.getBoolean("onlyuseralipay", true));

		// Offline, no request goes out, so the count stays at the 3 online calls.
		setConnected(false);
		MtResServer.setGamePayMethod(activity);
		assertEquals(3, asked.get());
	}

	@Test
	public void signedRequestsAreCheckedByTheServer() throws Exception {
		// Both settings are made before initSdk, so every request from init on is checked. The
		// default answer here sets useralipay.
		vendor.useSign = "1";
		vendor.pay.alipayMode = "3";
		initSdk();
		SharedPreferences share = ToolUtil.getShare(activity);
		MtResServer.setGamePayMethod(activity);
		waitFor(() -> share.getBoolean("useralipay", false));

		// signed with another device's pin: refused, nothing stored
		share.edit().putBoolean("useralipay", false).putString("pin", "00000000").commit();
		MtResServer.setGamePayMethod(activity);
		waitFor(() -> logged("MtResServer", "访问数据异"));
		assertFalse(share.getBoolean("useralipay", false));
	}
}
