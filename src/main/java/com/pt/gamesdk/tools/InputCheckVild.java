/*
 * Validates user input against fixed or configured regular expressions; checkValid picks a pattern
 * by an integer type code, and unknown codes always pass.
 */
package com.pt.gamesdk.tools;

import com.pt.gamesdk.PTGameSDK;
import com.pt.gamesdk.common.GameTool;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InputCheckVild {
	private static final String TAG = "InputCheckVild";

	public static boolean checkValid(String content, int VildType) {
		boolean flag = false;// 判定是否有效
		Pattern pattern = null;
		Matcher matcher = null;
		// Codes 6 and 7 need 6 to 15 ASCII letters or digits, and codes 12, 13 and 14 need 8 to 20
		// digits. Content must be non-null for any checked code, because creating a Matcher on
		// null throws.
		switch (VildType) {

		case 6:
			// 匹配6-15位数字或字母
			pattern = Pattern.compile("^[a-zA-Z0-9]{6,15}$");
			matcher = pattern.matcher(content);
			if (matcher.matches()) {
				flag = true;
			} else {
				break;
			}
			break;
		case 7:
			// 匹配6-15位数字或字母
			pattern = Pattern.compile("^[a-zA-Z0-9]{6,15}$");
			matcher = pattern.matcher(content);
			if (matcher.matches()) {
				flag = true;
			} else {
				break;
			}
			break;
		case 14:
			// 匹配8-20位数字
			pattern = Pattern.compile("^\\d{8,20}$");
			matcher = pattern.matcher(content);
			if (matcher.matches()) {
				flag = true;
			} else {
				break;
			}
			break;
		case 12:
			// 匹配8-20位数字
			pattern = Pattern.compile("^\\d{8,20}$");
			matcher = pattern.matcher(content);
			if (matcher.matches()) {
				flag = true;
			} else {
				break;
			}
			break;
		case 13:
			// 匹配8-20位数字
			pattern = Pattern.compile("^\\d{8,20}$");
			matcher = pattern.matcher(content);
			if (matcher.matches()) {
				flag = true;
			} else {
				break;
			}
			break;
		case 11:
			// 匹配整数或一位小数
			pattern = Pattern
					.compile("(([1-9]{1}\\d*)|([0]{1}))(\\.(\\d){1,1})?$");
			matcher = pattern.matcher(content);
			if (matcher.matches()) {
				flag = true;
			} else {
				break;
			}
			break;
		case 1008:
			// Accepts digits only, with at least one non-zero digit: "007" passes, while "000" and
			// "" fail.
			pattern = Pattern.compile("^[0-9]*[1-9][0-9]*$");
			matcher = pattern.matcher(content);
			if (matcher.matches()) {
				flag = true;
			} else {
				break;
			}
			break;

		default:
			// 其他类型不校验
			flag = true;
			break;
		}

		return flag;
	}

	/**
	 * 判断输入的是否是数字，大小写字母和下划线
	 */
	public static boolean isNumberOrLetter(String str) {
		// The lookaheads forbid a leading or trailing underscore, and the length must be 6 to 18:
		// "ab_cdef" passes and "_abcdef" fails.
		String regex = "^(?!_)(?!.*?_$)[a-zA-Z0-9_]{6,18}$";
		if (str.matches(regex)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 判断用户密码是否合法
	 */
	public static boolean isPassword(String password) {
		String regex = GameTool.getRegex(PTGameSDK.activity);
		boolean flag = true;
		// An empty configured pattern accepts any password; otherwise the whole password must
		// match the pattern.
		if (!"".equals(regex)) {
			LogUtil.e(TAG, "返回正则式:" + regex);
			Pattern pt = Pattern.compile(regex);
			Matcher mt = pt.matcher(password);
			if (!mt.matches()) {
				flag = false;
			}
		}

		return flag;
	}
}
