/*
 * Init and fast-login flows against the vendor server. Init calls back 1000 and sets isInit, while
 * a malformed agent id gives neither a callback nor a request. The first login registers an
 * account and later ones reuse it, and signed answers are verified so a tampered one fails. Server
 * refusals map to 3003 for login and 3005 for registration.
 */
package com.pt.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.pt.gamesdk.common.MQTTService;
import com.pt.gamesdk.init.FastLogin;
import com.pt.gamesdk.tools.ToolUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import vendorstub.VendorServer;

public class InitLoginTest extends SdkTestSupport {

	private final List<String> calls = new ArrayList<String>();

	/**
	 * Each helper waits for the first callback, and login clears earlier codes, so calls.get(0) is
	 * that login's result.
	 */
	private void init() throws Exception {
		PTGameSDK.getInstance(activity).initSdk(activity, initBean(),
				(code, msg) -> calls.add(code + ":" + msg));
		waitFor(() -> !calls.isEmpty());
	}

	private void login() throws Exception {
		calls.clear();
		FastLogin.getInstance(activity).startFastLogin((code, msg) -> calls.add(code + ":" + msg));
		waitFor(() -> !calls.isEmpty());
	}

	@Test
	public void initCallsBack1000() throws Exception {
		PTGameSDK sdk = PTGameSDK.getInstance(activity);
		assertFalse(sdk.isInit());
		init();
		assertEquals("1000:初始化成功", calls.get(0));
		assertTrue(sdk.isInit());
		// the carrier SDK's init result reaches MobServer's log
		waitFor(() -> ShadowLog.getLogsForTag("MobServer").stream()
				.anyMatch(log -> log.msg.equals("初始化移动SDK操作完成结果：初始化结果：初始化成功")));
	}

	@Test
	public void wrongAgentIdGivesNoCallback() throws Exception {
		// One agent id has no '-' and one has only two parts; both fail before any request is
		// sent.
		for (String agentId : new String[] { "101202303", "101-202" }) {
			installedPackage().applicationInfo.metaData.putString("agentid", agentId);
			PTGameSDK.getInstance(activity).initSdk(activity, initBean(),
					(code, msg) -> calls.add(code + ":" + msg));
			// Real time is allowed for any background work, then the looper is idled so a late
			// onPostExecute could still call back; none does.
			Thread.sleep(300);
			shadowOf(android.os.Looper.getMainLooper()).idle();
		}
		assertTrue(calls.isEmpty());
		assertEquals(0, vendor.requests.get());
		assertFalse(PTGameSDK.getInstance(activity).isInit());
	}

	@Test
	public void fastLoginRegistersThenLogsInAndStartsPush() throws Exception {
		init();
		login();
		// The first login registered exactly one user, whose sid is the callback text.
		VendorServer.User user = vendor.users.values().iterator().next();
		assertEquals("3000:" + user.sid, calls.get(0));
		PTGameSDK sdk = PTGameSDK.getInstance(activity);
		assertTrue(sdk.isLogin());
		assertEquals(user.sid, sdk.getSid());
		assertEquals(user.uid, sdk.getUserId());
		// A successful login starts the push service.
		Intent started = shadowOf(activity).getNextStartedService();
		assertEquals(MQTTService.class.getName(), started.getComponent().getClassName());

		// a later login reuses the stored account
		login();
		// Still one user, so nothing new was registered.
		assertEquals(1, vendor.users.size());
		assertEquals("3000:" + user.sid, calls.get(0));
	}

	@Test
	public void signedAnswersAreChecked() throws Exception {
		// useSign "1" makes the server sign its answers, and the SDK checks the signatures.
		vendor.useSign = "1";
		init();
		login();
		assertTrue(calls.get(0).startsWith("3000:"));

		// The server spoils one answer and then clears the flag, as the last assert shows.
		vendor.tamperNextAnswer = true;
		login();
		assertEquals("3003:登录失败", calls.get(0));
		assertFalse(vendor.tamperNextAnswer);
	}

	@Test
	public void tamperedRegisterAnswerFails() throws Exception {
		vendor.useSign = "1";
		init();
		// With no stored account, the spoiled answer is the registration's, so it fails with 3005
		// and no sid is kept.
		vendor.tamperNextAnswer = true;
		login();
		assertEquals("3005:注册失败", calls.get(0));
		assertNull(PTGameSDK.getInstance(activity).getSid());
	}

	@Test
	public void refusedLoginOrRegisterCallsBackFailure() throws Exception {
		init();
		login();
		vendor.users.clear(); // the server no longer knows the stored account
		login();
		assertEquals("3003:登录失败", calls.get(0));

		// a fresh install whose registration the server refuses
		ToolUtil.getShare(activity).edit().clear().commit();
		// Overrides the t=3 answer with isLogin "0", a refused registration.
		vendor.sdk("3", r -> new JSONObject()
				.put("register", new JSONObject().put("isLogin", "0")).toString());
		login();
		assertEquals("3005:注册失败", calls.get(0));
	}
}
