/*
 * Plain static fields with no synchronisation; in the code shown, InitGame.initAndActivateReq is
 * where isInitSdk becomes true.
 */
package com.pt.gamesdk.tools;

/**
 * SDK-wide settings and state: the vendor server's URLs (set by InitGame), the SDK version and SMS
 * pay id (set by PTGameSDK), and the init and login flags.
 */
public class PTSDKCmd {

	/** sdk.jsp, the SDK's requests */
	public static String HttpName;

	/** cp.jsp, the CP order queries */
	public static String HttpServerName;

	public static String SDK_VERSION;

	public static String SMSPAYID;

	public static boolean isInitSdk = false;

	public static boolean isLogin = false;
}
