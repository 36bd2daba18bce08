/*
 * Exercises PTGameSDK's order query, record upload and getDealResult calls against the
 * VendorServer that SdkTestSupport starts. Each test seeds vendor.records (a paid order, a gift
 * code, the refusal flag), drives the SDK through its public methods, then checks the returned
 * strings, what the vendor stored and MtResServer log lines. The upload test depends on call
 * order: a record made offline waits for sdkOnResume, a refused upload keeps it for the next
 * resume, and a sent one is dropped.
 */
package com.pt.gamesdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pt.gamesdk.common.MtResServer;
import com.pt.mt.MotaConfig;

import org.junit.Test;

import vendorstub.VendorRecords;
import vendorstub.VendorServer;

/** The CP order query, record uploads and getDealResult. */
public class RecordsTest extends SdkTestSupport {

	@Test
	public void checkOrderResultGivesStatusAndText() throws Exception {
		initSdk();
		VendorRecords records = vendor.records;
		// paidOrder gets both PT88 and cp-88, but the queries pass only cp-88 or cp-89: cp-89
		// gives the not-found pair, and the key with an extra character gives the signature pair.
		vendor.paidOrder("PT88", "cp-88");
		PTGameSDK sdk = PTGameSDK.getInstance(activity);
		assertArrayEquals(new String[] { "1", "支付成功" },
				sdk.checkOrderResult(activity, "cp-88", records.cpKey));
		assertArrayEquals(new String[] { "-200", "签名错误" },
				sdk.checkOrderResult(activity, "cp-88", records.cpKey + "x"));
		assertArrayEquals(new String[] { "-100", "订单不存在" },
				sdk.checkOrderResult(activity, "cp-89", records.cpKey));
	}

	@Test
	public void unsentRecordIsSentAgainOnResume() throws Exception {
		initSdk();
		// cleanMap empties MtResServer's pending records, so nothing left from initSdk is counted
		// with this test's record.
		MtResServer.cleanMap();
		VendorRecords records = vendor.records;
		PTGameSDK sdk = PTGameSDK.getInstance(activity);
		setConnected(false);
		sdk.uploadMota(activity, "level", "3");
		assertTrue(logged("MtResServer", "无网络"));

		setConnected(true);
		// With uploads refused, the first resume must log a failure and still hold the record for
		// the second resume.
		records.refuseUploads = true;
		sdk.sdkOnResume(activity);
		waitFor(() -> logged("MtResServer", "上传失败"));
		records.refuseUploads = false;
		sdk.sdkOnResume(activity);
		waitFor(() -> logged("MtResServer", "上传成功后"));
		// The vendor ends with two rows and the game's record is read at index 1, after one other
		// row.
		assertEquals(2, records.records.size());
		assertEquals("3", records.records.get(1).get("subject"));
		assertEquals("level", records.records.get(1).get("remark"));

		// a sent record is forgotten
		sdk.sdkOnResume(activity);
		// A third resume finds nothing pending, so the count stays at 2.
		assertTrue(logged("MtResServer", "游戏日志为空"));
		assertEquals(2, records.records.size());
	}

	@Test
	public void getDealResultReadsGiveToolAndPassesGameStatus() throws Exception {
		// No initSdk here: getDealResult is called directly with a URL, a query and a mode word.
		VendorRecords records = vendor.records;
		records.giftCodes.put("GIFT1", "7");
		PTGameSDK sdk = PTGameSDK.getInstance(activity);
		String[] tool = sdk.getDealResult(MotaConfig.HTTP_GIFT_REQ_URL, "codes=GIFT1", "givetool")
				.split(";");
		// A granted gift gives four ;-separated fields: 1, a value tool[1], the mapped value 7,
		// and the md5 of 7, tool[1] and the game key.
		assertEquals(4, tool.length);
		assertEquals("1", tool[0]);
		assertEquals("7", tool[2]);
		assertEquals(VendorServer.md5("7" + tool[1] + records.gameKey), tool[3]);
		// the code is used: refused
		assertEquals("0", sdk.getDealResult(MotaConfig.HTTP_GIFT_REQ_URL, "codes=GIFT1", "givetool"));
		// In gamestatus mode the vendor's JSON answer comes back as a string.
		assertEquals("{\"status\":\"0\"}", sdk.getDealResult(MotaConfig.HTTP_UPORDER_REQ_URL,
				"status=1&orderid=cp-90", "gamestatus"));
	}
}
