/*
 * Each check tests a trimmed value against a rule and passes the result through check, which shows
 * a short toast when the value fails. The boolean goes back to the caller, so a form can chain
 * checks with && and stop at the first refusal, showing one message.
 */
package com.brarorio.utils;

import java.util.regex.Pattern;

import android.content.Context;

import com.brarorio.huizhang.R;
import com.brarorio.huizhang.common.AppUtils;

/**
 * Input checks. Each one tells the user why a value is refused and returns false.
 */
public class Verification {

	/**
	 * An 11-digit number whose first digit is 1.
	 */
	private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
	/**
	 * 4 to 6 digits.
	 */
	private static final Pattern CODE = Pattern.compile("^\\d{4,6}$");
	/**
	 * At least one dot is needed after the @, so an address with a bare host name and no domain
	 * part fails.
	 */
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	/**
	 * Chinese characters, ASCII letters, digits and underscore. The length is checked separately.
	 */
	private static final Pattern NICKNAME = Pattern.compile("^[\\u4e00-\\u9fa5A-Za-z0-9_]+$");

	/**
	 * Shows the message only on failure and hands ok back unchanged.
	 */
	private static boolean check(Context context, boolean ok, int msgId) {
		if (!ok) {
			AppUtils.toastShort(context, msgId);
		}
		return ok;
	}

	public static boolean v_PhoneNum(Context context, String mobile) {
		return check(context, mobile != null && PHONE.matcher(mobile.trim()).matches(), R.string.v_phone_num);
	}

	public static boolean v_code(Context context, String code) {
		return check(context, code != null && CODE.matcher(code.trim()).matches(), R.string.v_code);
	}

	public static boolean v_ApplyUserName(Context context, String name) {
		return check(context, !StringUtils.isBlank(name), R.string.v_apply_user_name);
	}

	public static boolean v_City(Context context, String city) {
		return check(context, !StringUtils.isBlank(city), R.string.v_city);
	}

	public static boolean v_Place(Context context, String place) {
		return check(context, !StringUtils.isBlank(place), R.string.v_place);
	}

	public static boolean v_ApplyEmail(Context context, String email) {
		return check(context, email != null && EMAIL.matcher(email.trim()).matches(), R.string.v_email);
	}

	/** 2 to 16 characters: Chinese, letters, digits or underscore. */
	public static boolean v_NickName(Context context, String nickName) {
		String name = nickName == null ? "" : nickName.trim();
		// Length is checked first, so short input such as "a" gets only the length message, never
		// both toasts.
		if (!check(context, name.length() >= 2 && name.length() <= 16, R.string.v_nickname_length)) {
			return false;
		}
		// Checked on the trimmed name, so spaces around it are accepted, but spaces inside it
		// fail.
		return check(context, NICKNAME.matcher(name).matches(), R.string.v_nickname_chars);
	}
}
