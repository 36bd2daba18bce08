/*
 * Helpers for a game's paid-item and gift flow. They build query strings from device and package
 * data and send them through PTGameSDK.getDealResult, and they turn pay results into
 * semicolon-separated strings for the game. They also upload event reports and keep pay records in
 * MtResServer up to date. uploadCpStatus hands a MotaPayResBean to the static handler, which
 * starts a thread that posts the status and stores the outcome in the record. reGameTool later
 * scans those records, re-sending failed notifications and re-checking paid orders through the
 * caller's Handler. msActivity is static state shared between the posting call and the worker
 * thread.
 */
package com.pt.mt;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.pt.gamesdk.PTGameSDK;
import com.pt.gamesdk.common.ConstantUtil;
import com.pt.gamesdk.common.GameTool;
import com.pt.gamesdk.common.MtResServer;
import com.pt.gamesdk.pay.bean.PayResultBean;
import com.pt.gamesdk.pay.bean.PaymentInfo;
import com.pt.gamesdk.tools.LogUtil;
import com.pt.gamesdk.tools.ToolUtil;

import java.net.URLDecoder;
import java.util.Map;

import org.json.JSONObject;

public class MoTaServer {
    /**
     * Set by uploadCpStatus and read later on the upload thread, so a newer call replaces the
     * Activity that a pending upload will use.
     */
    private static Activity msActivity;
    private static final String TAG = "MoTaServer";

    /**
     * Device fields come from GameTool on each call and are appended unencoded, in a fixed order,
     * with ts last and no trailing ampersand.
     */
    private static String getGiftParam(Context context, String codes, String agentId, String telecoms, String sign, String ts) {
        StringBuffer result = new StringBuffer();
        result.append("codes=").append(codes).append("&");
        result.append("imei=").append(GameTool.getImei(context)).append("&");
        result.append("phonebrand=").append(GameTool.getPhoneBrand(context)).append("&");
        result.append("phonemodel=").append(GameTool.getPhoneModel(context)).append("&");
        result.append("phonemac=").append(GameTool.getPhoneMac(context)).append("&");
        result.append("systemver=").append(GameTool.getVersionNumber(context)).append("&");
        result.append("agentid=").append(agentId).append("&");
        result.append("telecoms=").append(telecoms).append("&");
        // Only the sign is forced to upper case. The other values are sent exactly as given.
        result.append("sign=").append(sign.toUpperCase()).append("&");
        result.append("ts=").append(ts);

        return result.toString();
    }

    public static String getGiftResult(Activity context, String codes, String timestamp, String sign) {
        String agentId = GameTool.getAgentId(context);
        String telecom = getOperatorsCode(context);
        String parms = getGiftParam(context, codes, agentId, telecom, sign, timestamp);
        String response = PTGameSDK.getInstance(context).getDealResult(MotaConfig.HTTP_GIFT_REQ_URL, parms, ConstantUtil.TYEP_GAME_GIVE_TOOL);
        // Any empty reply, a "0" or null becomes four zero fields, so callers always get a
        // semicolon string back.
        if ("0".equals(response) || "".equals(response) || response == null) {
            return "0;0;0;0";
        } else {
            return response;
        }
    }

    /**
     * Joins imei, agent id, the current time in milliseconds and the MAC with semicolons. For
     * example, imei "I", agent "7", time 1000 and mac "M" give "I;7;1000;M".
     */
    public static String getMakeSignStr(Context context) {
        String agentId = GameTool.getAgentId(context);
        String timestamp = System.currentTimeMillis() + "";
        String imei = GameTool.getImei(context);
        String mac = GameTool.getPhoneMac(context);
        StringBuffer sb = new StringBuffer();
        sb.append(imei).append(";").append(agentId).append(";").append(timestamp).append(";").append(mac);
        return sb.toString();
    }

    /**
     * Each type constant is tested on its own, so an unknown type returns "". A missing package
     * also returns "" after the stack trace is printed.
     */
    public static String getManInfo(Activity ac, int type) {
        String result = "";
        try {
            PackageInfo pi = ac.getPackageManager().getPackageInfo(ac.getPackageName(), 0);
            if (ConstantUtil.GET_PACKAGE_NAME == type) result = pi.packageName;
            if (ConstantUtil.GET_VERSION_CODE == type) result = pi.versionCode + "";
            if (ConstantUtil.GET_VERSION_NAME == type) result = pi.versionName;
            // With versionCode 3, versionName "1.2" and package "a.b", the result is "3_1.2_a.b".
            if (ConstantUtil.GET_PACKAGE_CODE_NAME == type) result = pi.versionCode + "_" + pi.versionName + "_" + pi.packageName;
            // Same fields as the line above, but the agent id goes in front and the APK MD5, with
            // its colons removed, is added at the end.
            if (ConstantUtil.GET_PACKAGE_CODE_NAME_MD5 == type) {
                String agentId = GameTool.getAgentId(ac);
                result = new StringBuffer().append(agentId).append("_" + pi.versionCode).append("_" + pi.versionName).append("_" + pi.packageName).append("_" +
                        GameTool.getApkMd5Val(ac).replaceAll(":", "")).toString();
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns the TelephonyManager subscriber id, or "0" when it is null or empty, so the telecoms
     * parameter is never blank.
     */
    public static String getOperatorsCode(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operatorID = telephonyManager.getSubscriberId();
        if (operatorID != null && !"".equals(operatorID)) {
            return operatorID;
        } else {
            return "0";
        }
    }

    /**
     * Builds the order for one pay tool. Amount and subject come from MotaConfig for that tool id,
     * while role level 10 and server id 1 are fixed.
     */
    public static PaymentInfo getPayMentInfo(Context context, String payToolId, String mobileCode) {
        PaymentInfo paymentInfo = new PaymentInfo();
        paymentInfo.setGameRole("\u9b54\u5854");
        paymentInfo.setRoleLevel(10);
        String agentId = GameTool.getAgentId(context);
        // The order id is the current time in milliseconds plus the agent id. For example, time
        // 1000 with agent "7" gives "1000_7".
        String extraData = System.currentTimeMillis() + "_" + agentId;
        String subject = MotaConfig.getSubjectDec(payToolId);
        paymentInfo.setAmount(MotaConfig.getAmount(payToolId));
        paymentInfo.setExtraInfo(subject + "_" + GameTool.getManAppInfo(context, ConstantUtil.GET_PACKAGE_CODE_NAME_MD5));
        paymentInfo.setOrderId(extraData);
        paymentInfo.setPaySubjectInfo(subject);
        paymentInfo.setPayBodyInfo(subject);
        paymentInfo.setServerId(1);
        paymentInfo.setGamePayToolId(payToolId);
        paymentInfo.setPayMobileCode(mobileCode);
        return paymentInfo;
    }

    /**
     * With isOk set, status 1, timestamp 1000, sign "ABC", order "X9" and tool "5` give
     * "1;1000;abc;X9;5". Otherwise, or if a getter throws, the five-zero default is returned.
     */
    public static String getPayResStr(PayResultBean resultBean, String toolId, boolean isOk) {
        // This default has five fields, while the gift reply above has four.
        String response = "0;0;0;0;0";
        if (isOk) {
            try {
                String state = resultBean.getStatus() + "";
                String times = resultBean.getTimeStamp() + "";
                String sign = resultBean.getPtSign() + "";
                String orderId = resultBean.getPtOrderId() + "";
                StringBuffer sb = new StringBuffer();
                sb.append(state).append(";");
                sb.append(times).append(";");
                // The sign is lower-cased here but upper-cased when sent in request parameters.
                sb.append(sign.toLowerCase()).append(";");
                sb.append(orderId).append(";");
                sb.append(toolId);
                response = sb.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return response;
    }

    /**
     * Builds one JSON report from the tool id, the header map, the APK MD5 and the package info,
     * and passes the numeric type on as the error type. Any failure is printed and the report is
     * dropped.
     */
    public static void motaInfoRecord(Activity ac, int type, String toolId) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("gameKey", "\u8840_\u653b_\u9632_\u91d1_\u9b42_\u7ea2_\u84dd_\u9ec4_\u697c\u5c42");
            jsonObject.put("gameValue", toolId);
            // The header map's toString form is URL-decoded as UTF-8 before it is stored.
            jsonObject.put("phone", URLDecoder.decode(GameTool.getHeadMap(ac).toString(), "utf-8"));
            jsonObject.put("md5", GameTool.getApkMd5Val(ac).replaceAll(":", ""));
            jsonObject.put("changKey",
                    "\u5c5e\u6027\u8fc7\u9ad81_\u8d2d\u4e70\u8fc7\u5feb2_\u521d\u59cb\u9a8c\u8bc1\u4e0d\u540c3_\u4fee\u6539\u5c5e\u60274_\u6821\u9a8c\u9519\u8bef5");
            jsonObject.put("changValue", type + "");
            jsonObject.put("pkInfo", MoTaServer.getManInfo(ac, ConstantUtil.GET_PACKAGE_CODE_NAME));
            String info = jsonObject.toString();
            String errType = type + "";
            PTGameSDK.getInstance(ac).uploadMota(ac, info, errType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ticks are ignored. After 5000 ms the record scan runs once.
     */
    public static void reGameToolByTime(final Activity activity, final Handler handler) {

        new CountDownTimer(5000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                MoTaServer.reGameTool(activity, handler);
            }
        }.start();
    }

    /**
     * Does nothing when there is no network. Otherwise each stored record is either re-sent to the
     * game's handler or re-checked on its own thread.
     */
    public static void reGameTool(final Context context, final Handler handler) {
        if (!ToolUtil.isConnect(context)) {
            Log.e(TAG, "网络不通");
            return;
        }
        // Each order uses two kinds of keys: status keys marked with MOTA_RECORD_STATUS_FLAG, and
        // a tool-id key made of the order id plus MOTA_RECORD_TOOLID_FLAG.
        final Map<String, String> recordMap = MtResServer.getRecordMap(context);
        Log.e(TAG, "查到记录:" + recordMap);
        if (recordMap != null && recordMap.size() > 0) {
            for (final String key : recordMap.keySet()) {
                String status = recordMap.get(key);
                if (key.contains(ConstantUtil.MOTA_RECORD_STATUS_FLAG)) {
                    // The order id is the text before the first underscore, so a key such as
                    // "A1_x" yields "A1". An order id that itself contains an underscore would be
                    // cut short.
                    final String checkOrder = key.split("_")[0];
                    // This can be null when no tool-id key was stored. startCheckOrder then falls
                    // back to the shared preferences.
                    final String toolId = recordMap.get(checkOrder + ConstantUtil.MOTA_RECORD_TOOLID_FLAG);
                    if (ConstantUtil.MOTA_RECORD_NOTIFY_FAIL.equals(status)) {
                        try {
                            Message msg = Message.obtain();
                            msg.what = MotaConfig.MOTA_RE_NOTIFYCP;
                            msg.obj = checkOrder;
                            // A null or non-numeric tool id throws here. The catch then skips this
                            // record for the current scan.
                            msg.arg1 = Integer.parseInt(toolId);
                            msg.arg2 = 3;
                            handler.sendMessage(msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Each paid record gets its own thread, so the order checks run in parallel
                    // and their replies reach the handler in no fixed order.
                    if (ConstantUtil.MOTA_RECORD_PAY_SUCCESS.equals(status)) {
                        new Thread() {
                            @Override
                            public void run() {
                                MoTaServer.startCheckOrder(context, checkOrder, toolId, handler);
                            }
                        }.start();
                    }
                }

            }
        }
    }

    /**
     * Only the order id, amount and subject are filled in before the SMS pay result is passed to
     * the SDK.
     */
    public static void saveRecord(Activity ac, String order, String toolId) {
        PaymentInfo paymentInfo = new PaymentInfo();
        paymentInfo.setOrderId(order);
        String subject = MotaConfig.getSubjectDec(toolId);
        paymentInfo.setAmount(MotaConfig.getAmount(toolId));
        paymentInfo.setPaySubjectInfo(subject);
        PTGameSDK.getInstance(ac).smsPayMentResult(ac, paymentInfo);
    }

    /**
     * Posts MOTA_RE_GIVETOOL with the result string only when a result bean exists for the order.
     * Otherwise the caller's handler gets nothing.
     */
    public static void startCheckOrder(Context context, String checkOrder, String toolId, Handler handler) {
        // An empty, "0" or null tool id is read again from the MoTa preferences, using "0" when
        // none is stored there.
        if ("".equals(toolId) || "0".equals(toolId) || toolId == null) {
            toolId = MtResServer.getMoTaShare(context).getString(checkOrder + ConstantUtil.MOTA_RECORD_TOOLID_FLAG, "0");
        }
        PayResultBean resultBean = MtResServer.getOrderResBean(checkOrder);
        if (resultBean != null) {
            String response = MoTaServer.getPayResStr(resultBean, toolId, true);
            Message message = Message.obtain();
            message.what = MotaConfig.MOTA_RE_GIVETOOL;
            message.obj = response;
            handler.sendMessage(message);
        }
    }

    /**
     * Sends the same fields as startUploadCp, but takes them from the arguments and blocks on the
     * calling thread until the reply comes back.
     */
    public static String uploadStatus(Activity ac, String status, String cpId, String timestamp, String orderId, String sign) {
        StringBuffer param = new StringBuffer();
        param.append("status=").append(status).append("&");
        param.append("cpid=").append(cpId).append("&");
        param.append("ts=").append(timestamp).append("&");
        param.append("orderid=").append(orderId).append("&");
        param.append("sign=").append(sign.toUpperCase());
        return PTGameSDK.getInstance(ac).getDealResult(MotaConfig.HTTP_UPORDER_REQ_URL, param.toString(), ConstantUtil.TYEP_GAME_UPLOAD_STATUS);
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that first loads this class. Only
     * MOTA_UPLOAD_STATUS is handled, and any other message is ignored.
     */
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MotaConfig.MOTA_UPLOAD_STATUS:
                    startUploadCp((MotaPayResBean) msg.obj);
                    break;
            }
        }
    };

    /**
     * The Activity must be stored before the message is posted, because the worker thread reads
     * msActivity rather than a parameter.
     */
    public static void uploadCpStatus(Activity activity, MotaPayResBean payResBean) {
        msActivity = activity;

        Message msg = Message.obtain();
        msg.obj = payResBean;
        msg.what = MotaConfig.MOTA_UPLOAD_STATUS;
        handler.sendMessage(msg);
    }

    /**
     * Runs the network call off the handler thread, then sets the record to notify-success or
     * notify-fail depending on the JSON status field.
     */
    private static void startUploadCp(final MotaPayResBean payResBean) {
        new Thread() {
            @Override
            public void run() {
                StringBuffer param = new StringBuffer();
                param.append("status=").append(payResBean.getStatus()).append("&");
                param.append("cpid=").append(payResBean.getCpid()).append("&");
                param.append("ts=").append(payResBean.getTimeParm()).append("&");
                param.append("orderid=").append(payResBean.getOrderid()).append("&");
                param.append("sign=").append(payResBean.getSign().toUpperCase());
                String parm = param.toString();
                // This depends on msActivity having been set by uploadCpStatus.
                String result = PTGameSDK.getInstance(msActivity).getDealResult(MotaConfig.HTTP_UPORDER_REQ_URL, parm, ConstantUtil.TYEP_GAME_UPLOAD_STATUS);
                try {
                    // A missing status field counts as "0", which is a failure. A reply that is
                    // not JSON throws, so the record is left unchanged and reGameTool will handle
                    // it on a later scan.
                    String status = new JSONObject(result).optString("status", "0");
                    String state = ConstantUtil.MOTA_RECORD_NOTIFY_FAIL;
                    if ("1".equals(status)) {
                        state = ConstantUtil.MOTA_RECORD_NOTIFY_SUCCESS;
                        saveRecord(msActivity, payResBean.getCporderid(), payResBean.getPayToolId());
                        Log.e(TAG, "通知CP成功");
                    } else {
                        Log.e(TAG, "通知CP失败");
                    }
                    // The record is updated on both the success and the failure path, so a failed
                    // notification is picked up again by reGameTool.
                    MtResServer.updateMotaPayRecord(msActivity, payResBean.getOrderid(), state, true);
                } catch (Exception e) {
                    LogUtil.e(TAG, "通知CP异常:" + e.getMessage());
                }
            }
        }.start();
    }
}
