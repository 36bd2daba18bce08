/*
 * Shared, process-wide SDK settings. It holds fixed keys, type codes and message codes that other
 * classes compare against, plus mutable static fields that any caller can reassign at run time.
 * The mutable fields include the pay type and id, the init bean and the four upload lists, so they
 * act as global state. Their values depend on which code has run before they are read, because the
 * shown code initializes only some of them.
 */
package com.pt.gamesdk.common;

import com.pt.gamesdk.init.InitBean;

import java.util.ArrayList;
import java.util.List;

public class ConstantUtil {
	/**
	 * Selectors for GameTool.getManAppInfo; each value picks which package fields are joined into
	 * the returned string.
	 */
	public static final int GET_PACKAGE_NAME = 0;
	public static final int GET_VERSION_CODE = 1;
	public static final int GET_VERSION_NAME = 2;
	public static final int GET_PACKAGE_CODE_NAME = 3;
	public static final int GET_PACKAGE_CODE_NAME_MD5 = 4;

	public static final String UNIPAY_SALE = "unipay_sale";
	public static final String TELECOM_SALE = "telecom_sale";
	public static final String MOBILE_SALE = "mobile_sale";
	public static final String ALIPAY_SALE = "alipay_sale";

	public static final String TYEP_UNIPAY = "unipay";
	public static final String TYEP_TELECOM = "telecom";
	public static final String TYEP_MOBILE = "mobile";

	public static final String TYEP_GAME_UPLOAD_STATUS = "gamestatus";
	public static final String TYEP_GAME_GIVE_TOOL = "givetool";

	public static final String USER_MSG_ERROR = "用户信息被非法篡改";

	/**
	 * Non-final, so any caller can overwrite it and later readers see the new value.
	 */
	public static String VERSION = "1-1-100-m-sig";
	public static String SMSPAYID = "80";

	public static boolean BOOLEAN_USE_OUR_PAY = true;

	public static boolean HAVE_GET_PAY_LIST_JSON = false;

	public static String MOBILE_PAY_TYPE;
	public static String MOBILE_PAY_ID;

	public static String ALIPAY_PAY_TYPE;
	public static String ALIPAY_PAY_ID;

	/**
	 * Message codes kept distinct (2001 to 2004) so a receiver can tell pay and SMS outcomes apart
	 * by number alone.
	 */
	public static final int MOBILE_PAY_WHAT = 2001;
	public static final int ALIPAY_PAY_WHAT = 2002;

	public static final int SMS_PAY_SUCCESS_WHAT = 2003;
	public static final int SMS_PAY_FAIL_WHAT = 2004;

	public static String acttime;

	public static final String BOOLEAN_RECORD_PAY_ORDER = "recordpay";
	public static final String BOOLEAN_ONLY_USE_ALIPAY = "onlyuseralipay";
	public static final String BOOLEAN_USE_ALIPAY = "useralipay";

	public static InitBean INITSDK_INITBEAN;

	/**
	 * Mutable shared lists of string arrays, created once per class load; the shown code does no
	 * locking around them.
	 */
	public static List<String[]> UPFLAGLIST = new ArrayList<String[]>();
	public static List<String[]> UPCOUNTLIST = new ArrayList<String[]>();
	public static List<String[]> UPSMSFLAGLIST = new ArrayList<String[]>();
	public static List<String[]> UPSMSCOUNTLIST = new ArrayList<String[]>();

	public static final String MOTA_RECORD = "mota_re";
	public static final String MOTA_RECORD_PAY_SUCCESS = "mota_su";
	public static final String MOTA_RECORD_PAY_FAIL = "mota_fail";
	public static final String MOTA_RECORD_NOTIFY_SUCCESS = "mota_nt_su";
	public static final String MOTA_RECORD_NOTIFY_FAIL = "mota_nt_fa";

	/**
	 * Suffixes that pair with the record keys above.
	 */
	public static final String MOTA_RECORD_TOOLID_FLAG = "_toolid";
	public static final String MOTA_RECORD_STATUS_FLAG = "_status";
	public static final String MOTA_RECORD_COUNT_FLAG = "_count";

	public static String MOTA_BROADCAST_RECEIVER;

	public static final String HTTP_URL = "http://sdk.vendor.example:8080/gamesdk/sdk.jsp";
	public static final String HTTP_SERVER_URL = "http://sdk.vendor.example:8080/gamesdk/cp.jsp";

	public static final  String TEST_HTTP_URL = "http://test.vendor.example:8080/gamesdk/sdk.jsp";
	public static final  String TEST_HTTP_SERVER_URL = "http://test.vendor.example:8080/gamesdk/cp.jsp";
	
	
	public static String HTTP_MQTT_HOST = "mqtt.vendor.example";
}
