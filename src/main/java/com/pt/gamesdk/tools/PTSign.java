/*
 * Builds and checks MD5 request signatures for SDK parameter maps. A "pin" entry is added to the
 * map, made from the stored pin key, plus the pin code for non-init requests. The keys are sorted
 * with a custom comparison, and their non-empty values are URL-decoded, joined with "#", hashed
 * and upper-cased. signTrue recomputes this value over received parameters and compares it with a
 * given sign.
 */
package com.pt.gamesdk.tools;

import android.content.SharedPreferences;

import com.pt.gamesdk.PTGameSDK;
import com.pt.gamesdk.common.GameTool;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PTSign {
	private static final String TAG = "PTSign";

	/**
	 * Returns true when str1 belongs after str2. After spaces are removed, the first position
	 * where both characters are ASCII letters or digits and differ decides, and other characters
	 * are skipped. For example, "phone_brand" vs "phone_mode" skips "_" and decides on 'b' < 'm',
	 * giving false. When no position decides, the result is whether str1 contains str2, so equal
	 * keys, or "ab" vs "a", give true.
	 */
	private static boolean compearString(String str1, String str2) {
		boolean ifexList = true;
		String tempstr1 = str1.replace(" ", "");
		String tempstr2 = str2.replace(" ", "");
		char[] chars1 = tempstr1.toCharArray();
		char[] chars2 = tempstr2.toCharArray();
		int i = 0;
		int minLength = chars1.length >= chars2.length ? chars2.length : chars1.length;
		for (i = 0; i < minLength; i++) {
			Pattern pt = Pattern.compile("^[a-zA-Z0-9]+$");
			Matcher mt = pt.matcher(String.valueOf(chars1[i]));
			if (mt.matches()) {
				pt = Pattern.compile("^[a-zA-Z0-9]+$");
				mt = pt.matcher(String.valueOf(chars2[i]));
				if (!mt.matches()) {
					continue;
				}
			} else {
				continue;
			}
			if (chars1[i] > chars2[i]) {
				return true;
			} else if (chars1[i] < chars2[i]) {
				return false;
			}
		}
		if (!tempstr1.contains(tempstr2)) {
			ifexList = false;
		}
		return ifexList;

	}

	public static String getKey() {
		SharedPreferences sp = ToolUtil.getShare(PTGameSDK.context);
		// Returns "" when no "pinkey" is stored.
		return sp.getString("pinkey", "");
	}

	public static String getPinCode() {
		return GameTool.getPin(PTGameSDK.activity);
	}

	public static String getPtInitSign(Map<String, String> initMap) {
		initMap.put("pin", getKey());
		String[] signStrings = liftString(initMap);

		return md5SecString(signStrings, initMap);
	}

	public static String getPtSign(Map<String, String> pamMap) {

		pamMap.put("pin", getKey() + getPinCode());
		String[] signStrings = liftString(pamMap); // 获得需要进行签名的集合
		String sign = md5SecString(signStrings, pamMap);
		LogUtil.d(TAG, "签名生成的sign:" + sign);
		return sign;
	}

	/**
	 * Returns null for an empty map; otherwise insertion-sorts the keys. Each key moves left while
	 * compearString says it does not belong after its neighbour, so ["e","a"] becomes ["a","e"].
	 */
	private static String[] liftString(Map<String, String> signMap) {
		if (signMap == null || signMap.size() == 0) {
			return null;
		}
		List<String> tempList = new ArrayList<String>();
		for (String key : signMap.keySet()) {
			tempList.add(key);
		}
		if (tempList.size() == 0) {
			return null;
		}
		String[] keyStrings = new String[tempList.size()];
		for (int i = 0; i < tempList.size(); i++) {
			keyStrings[i] = tempList.get(i);
		}
		if (keyStrings.length == 0) {
			return null;
		}
		// 插入排序，按compearString确定的顺序排列key
		int loop = keyStrings.length;
		int i = 0;
		int j = 0;
		String temp = null;
		for (i = 0; i < loop; i++) {
			for (j = i; j >= 1; j--) {
				temp = keyStrings[j];
				if (compearString(keyStrings[j], keyStrings[j - 1])) {
					break;
				}
				keyStrings[j] = keyStrings[j - 1];
				keyStrings[j - 1] = temp;
			}

		}
		return keyStrings;
	}

	public static void main(String[] args) {
		testSign();

	}

	private static String md5SecString(String[] secrusStrings,
			Map<String, String> singMap) {

		if (secrusStrings == null || secrusStrings.length == 0) {
			return null;
		}
		String tempString = null;
		StringBuffer tempBuffer = new StringBuffer();

		for (int i = 0; i < secrusStrings.length; i++) {
			tempString = singMap.get(secrusStrings[i]);
			// Null, empty and literal "null" values are left out of the joined string, so such
			// parameters do not change the signature; in testSign's map, "b" and "c" are skipped.
			if (tempString != null && !"".equals(tempString)
					&& !"null".equals(tempString)) {
				tempString = ToolUtil.getURLDecoder(singMap
						.get(secrusStrings[i]));
				if (i < secrusStrings.length - 1) {
					tempBuffer.append(tempString + "#");
				} else {
					tempBuffer.append(tempString);
				}
			}
		}
		LogUtil.e(TAG, "拼接串长度：" + tempBuffer.length());
		tempString = ToolUtil.getMD5(tempBuffer.toString());
		if (tempString != null && !"".equals(tempString)) {
			tempString = tempString.toUpperCase();
		}
		LogUtil.e(TAG, "得到MD5值：" + tempString);
		return tempString;

	}

	/**
	 * This also adds "pin" to recivePam. It returns false when either sign is null or empty, and
	 * otherwise compares the bytes with MessageDigest.isEqual.
	 */
	public static boolean signTrue(String localSign,
			Map<String, String> recivePam, boolean ifInit) {
		String pamSignString = "";
		if (ifInit) {

			pamSignString = getPtInitSign(recivePam);
		} else {
			pamSignString = getPtSign(recivePam);
		}

		if (localSign != null && !"".equals(localSign) && pamSignString != null
				&& !"".equals(pamSignString)) { // 与传来的签名比较
			if (MessageDigest.isEqual(pamSignString.getBytes(),
					localSign.getBytes())) {
				return true;
			}
		}
		return false;
	}

	// 测试结果
	private static void testSign() {

		// A sample map that mixes empty and null values; the resulting sign is only logged.
		Map<String, String> testMap = new HashMap<String, String>();
		testMap.put("a", "aas");
		testMap.put("e", "aab");
		testMap.put("f", "aad");
		testMap.put("b", "");
		testMap.put("phone_brand", "aca");
		testMap.put("c", null);
		testMap.put("phone_mode", "aass");
		getPtSign(testMap);

	}
}
