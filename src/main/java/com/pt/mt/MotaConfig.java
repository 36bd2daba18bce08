/*
 * Holds the shop's fixed data: six integer codes, two request addresses, and 25 numbered item
 * labels, each paired with an amount string of the same number. getAmount and getSubjectDec share
 * the static dataMap, build it on first use, and look a value up by joining a key prefix with the
 * caller's index string. exitApp stands apart from the table and only shows a quit-confirmation
 * dialog.
 */
package com.pt.mt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.HashMap;
import java.util.Map;

public class MotaConfig {
    /**
     * Six consecutive codes from 1001 to 1006, all distinct, so any one can be told apart from the
     * others by comparing integers.
     */
    public final static int MOTA_PAY = 1001;
    public final static int MOTA_GET_GIFT_RES = 1002;
    public final static int MOTA_GIFT_CALLBACK = 1003;
    public final static int MOTA_UPLOAD_STATUS = 1004;
    public final static int MOTA_RE_NOTIFYCP = 1005;
    public final static int MOTA_RE_GIVETOOL = 1006;

    public final static String HTTP_UPORDER_REQ_URL = "http://web.sdk.example/index.php/Api/Mtdmx/cpOrderStatus";

    public final static String HTTP_GIFT_REQ_URL = "http://web.sdk.example/index.php/Api/Mtdmx/giftExch";

    /**
     * SUBJECTn is matched with AMOUNTn by its number alone. Amounts are strings and need not be
     * whole numbers: AMOUNT9 is "0.1", so a caller that parses them needs a decimal type.
     */
    public static final String SUBJECT1 = "恶魔之眼";
    public static final String SUBJECT2 = "风之罗盘";
    public static final String SUBJECT3 = "血+1000";
    public static final String SUBJECT4 = "血+4000";
    public static final String SUBJECT5 = "攻击+4";
    public static final String SUBJECT6 = "攻击+20";
    public static final String SUBJECT7 = "防御+4";
    public static final String SUBJECT8 = "防御+20";
    public static final String SUBJECT9 = "战魂+1";
    public static final String AMOUNT1 = "6";
    public static final String AMOUNT2 = "6";
    public static final String AMOUNT3 = "1";
    public static final String AMOUNT4 = "3";
    public static final String AMOUNT5 = "1";
    public static final String AMOUNT6 = "3";
    public static final String AMOUNT7 = "1";
    public static final String AMOUNT8 = "3";
    public static final String AMOUNT9 = "0.1";

    public static final String SUBJECT10 = "红钥匙+1";
    public static final String SUBJECT11 = "红钥匙+3";
    public static final String SUBJECT12 = "黄钥匙+1";
    public static final String SUBJECT13 = "黄钥匙+3";
    public static final String SUBJECT14 = "蓝钥匙+1";
    public static final String SUBJECT15 = "蓝钥匙+3";
    public static final String AMOUNT10 = "1";
    public static final String AMOUNT11 = "2";
    public static final String AMOUNT12 = "1";
    public static final String AMOUNT13 = "2";
    public static final String AMOUNT14 = "1";
    public static final String AMOUNT15 = "2";

    public static final String SUBJECT16 = "金光宝石";
    public static final String SUBJECT17 = "战魂宝石";
    public static final String AMOUNT16 = "6";
    public static final String AMOUNT17 = "6";

    public static final String SUBJECT18 = "点金宝石";
    public static final String SUBJECT19 = "聚魂宝石";
    public static final String AMOUNT18 = "10";
    public static final String AMOUNT19 = "10";

    /**
     * Labels 20 and 21 repeat labels 18 and 19 but carry amount 6 instead of 10, so a label alone
     * does not identify which index was meant.
     */
    public static final String SUBJECT20 = "点金宝石";
    public static final String SUBJECT21 = "聚魂宝石";
    public static final String AMOUNT20 = "6";
    public static final String AMOUNT21 = "6";

    /**
     * The values of labels 22 and 23 end with a space, and an exact string comparison against them
     * must include it.
     */
    public static final String SUBJECT22 = "神器·点金宝石 ";
    public static final String SUBJECT23 = "神器·聚魂宝石 ";
    public static final String SUBJECT24 = "神器·恶魔之眼";
    public static final String SUBJECT25 = "神器·风之罗盘";
    public static final String AMOUNT22 = "6";
    public static final String AMOUNT23 = "6";
    public static final String AMOUNT24 = "6";
    public static final String AMOUNT25 = "6";

    /**
     * Public and static; it is null until initMap runs, and after that it holds 50 entries keyed
     * by the constants' own names.
     */
    public static Map<String, String> dataMap;

    
    /**
     * Builds a new map on every call, so calling it again throws away any entries another class
     * has put into the public field.
     */
    public static void initMap(){
    	dataMap =  new HashMap<String, String>();
    	dataMap.put("SUBJECT1", SUBJECT1);
    	dataMap.put("SUBJECT2", SUBJECT2);
    	dataMap.put("SUBJECT3", SUBJECT3);
    	dataMap.put("SUBJECT4", SUBJECT4);
    	dataMap.put("SUBJECT5", SUBJECT5);
    	dataMap.put("SUBJECT6", SUBJECT6);
    	dataMap.put("SUBJECT7", SUBJECT7);
    	dataMap.put("SUBJECT8", SUBJECT8);
    	dataMap.put("SUBJECT9", SUBJECT9);
    	dataMap.put("SUBJECT10", SUBJECT10);
    	dataMap.put("SUBJECT11", SUBJECT11);
    	dataMap.put("SUBJECT12", SUBJECT12);
    	dataMap.put("SUBJECT13", SUBJECT13);
    	dataMap.put("SUBJECT14", SUBJECT14);
    	dataMap.put("SUBJECT15", SUBJECT15);
    	dataMap.put("SUBJECT16", SUBJECT16);
    	dataMap.put("SUBJECT17", SUBJECT17);
    	dataMap.put("SUBJECT18", SUBJECT18);
    	dataMap.put("SUBJECT19", SUBJECT19);
    	dataMap.put("SUBJECT20", SUBJECT20);
    	dataMap.put("SUBJECT21", SUBJECT21);
    	dataMap.put("SUBJECT22", SUBJECT22);
    	dataMap.put("SUBJECT23", SUBJECT23);
    	dataMap.put("SUBJECT24", SUBJECT24);
    	dataMap.put("SUBJECT25", SUBJECT25);
    

    	dataMap.put("AMOUNT1", AMOUNT1);
    	dataMap.put("AMOUNT2", AMOUNT2);
    	dataMap.put("AMOUNT3", AMOUNT3);
    	dataMap.put("AMOUNT4", AMOUNT4);
    	dataMap.put("AMOUNT5", AMOUNT5);
    	dataMap.put("AMOUNT6", AMOUNT6);
    	dataMap.put("AMOUNT7", AMOUNT7);
    	dataMap.put("AMOUNT8", AMOUNT8);
    	dataMap.put("AMOUNT9", AMOUNT9);
    	dataMap.put("AMOUNT10", AMOUNT10);
    	dataMap.put("AMOUNT11", AMOUNT11);
    	dataMap.put("AMOUNT12", AMOUNT12);
    	dataMap.put("AMOUNT13", AMOUNT13);
    	dataMap.put("AMOUNT14", AMOUNT14);
    	dataMap.put("AMOUNT15", AMOUNT15);
    	dataMap.put("AMOUNT16", AMOUNT16);
    	dataMap.put("AMOUNT17", AMOUNT17);
    	dataMap.put("AMOUNT18", AMOUNT18);
    	dataMap.put("AMOUNT19", AMOUNT19);
    	dataMap.put("AMOUNT20", AMOUNT20);
    	dataMap.put("AMOUNT21", AMOUNT21);
    	dataMap.put("AMOUNT22", AMOUNT22);
    	dataMap.put("AMOUNT23", AMOUNT23);
    	dataMap.put("AMOUNT24", AMOUNT24);
    	dataMap.put("AMOUNT25", AMOUNT25);
    }
    
    /**
     * Builds the map if it is null or empty, then reads key "AMOUNT" + str. For example, "9"
     * becomes "AMOUNT9" and returns "0.1". An index outside 1 to 25, a padded index such as "09",
     * or a null argument (which gives key "AMOUNTnull") returns null.
     */
    public static String getAmount(String str) {
    	if (dataMap == null || dataMap.size() == 0) {
    		initMap();
		}
    	return dataMap.get("AMOUNT" + str);

    }

    /**
     * Uses the same lazy setup and key scheme with the prefix "SUBJECT". For example, "12" becomes
     * "SUBJECT12" and returns "黄钥匙+1", while an unknown index returns null.
     */
    public static String getSubjectDec(String str) {
    	if (dataMap == null || dataMap.size() == 0) {
    		initMap();
		}
        return dataMap.get("SUBJECT" + str);
    }

    /**
     * Shows a dialog that cannot be cancelled, so the back key or a tap outside it cannot dismiss
     * it, and only one of its two buttons can close it. Like any Android dialog, it has to be
     * shown from the UI thread.
     */
    public static void exitApp(final Activity activity) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("提示信息");
        builder.setMessage("您真的不玩了吗?").setCancelable(false)
                .setPositiveButton("不玩了", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // finish() only asks for the activity to be torn down. System.exit(0) then
                        // ends the whole process, so later lifecycle callbacks are not sure to
                        // run.
                        activity.finish();
                        System.exit(0);
                    }
                }).setNegativeButton("再玩会", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Choosing this button closes the dialog and leaves the activity running.
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
