/*
 * Wraps reads and writes of single values in one SharedPreferences file. Every method reopens the
 * file from the given Context, so callers hold no handle, and the key constants here name the
 * stored entries.
 */
package com.brarorio.huizhang.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.brarorio.log.MLog;

/**
 * 存取属性的通用方法。
 * 
 */
public class PrefsUtils {

	private static final String TAG = PrefsUtils.class.getSimpleName();

	public static final String KEY_MOBILE_NUMBER = "mobile";
	public static final String KEY_SESSIONID = "sessionId";

	public static final String KEY_FIRST_RUN = "firstRun";

	public static final String KEY_LAST_HOME_REFRESH_TIME = "homeLastRefresh";


	public static final String KEY_SCROLL_X = "scrollx";
	public static final String KEY_SCROLL_Y = "scrolly";

	public static final String KEY_BACK_FROM_ORDER_DETAIL = "fromBackOrderDetail";

	/**
	 * 记录从订单详情 返回到订单列表时。订单详情是否有改变
	 */
	public static final String KEY_BACK_FROM_ORDER_DETAIL_CHANGED = "backFromOrderDetailChanged";

	/**
	 * All helpers use one file, Constants.COMMON_SHARED, opened with MODE_PRIVATE.
	 * commit() writes to disk synchronously on the calling thread, and its success result is
	 * ignored.
	 */
	public static void putLong(Context context, String key, long value) {
		SharedPreferences share = context.getSharedPreferences(Constants.COMMON_SHARED, Context.MODE_PRIVATE);
		MLog.d(TAG, "putLong():" + value);
		share.edit().putLong(key, value).commit();

	}

	/**
	 * Returns -1 when the key is absent, so a stored -1 and a missing entry look the same.
	 */
	public static long getLong(Context context, String key) {
		SharedPreferences share = context.getSharedPreferences(Constants.COMMON_SHARED, Context.MODE_PRIVATE);
		// Reading a key that was stored with a different type makes SharedPreferences throw
		// ClassCastException, so each key must stay with one get and put pair.
		long value = share.getLong(key, -1);
		MLog.d(TAG, "getLong():" + value);
		return value;
	}

	public static void putString(Context context, String key, String value) {
		SharedPreferences share = context.getSharedPreferences(Constants.COMMON_SHARED, Context.MODE_PRIVATE);
		MLog.d(TAG, "putString():" + value);
		share.edit().putString(key, value).commit();
	}

	/**
	 * Returns an empty string when the key is absent.
	 */
	public static String getString(Context context, String key) {
		SharedPreferences share = context.getSharedPreferences(Constants.COMMON_SHARED, Context.MODE_PRIVATE);
		String value = share.getString(key, "");
		MLog.d(TAG, "getString():" + value);
		return value;
	}

	public static void setBooleanValue(Context context, String key, boolean value) {
		SharedPreferences share = context.getSharedPreferences(Constants.COMMON_SHARED, Context.MODE_PRIVATE);
		MLog.d(TAG, "setBooleanValue():" + value);
		share.edit().putBoolean(key, value).commit();
	}

	/**
	 * A missing key reads as false; use the three-argument overload when absence must mean true.
	 */
	public static boolean getBooleanValue(Context context, String key) {
		SharedPreferences share = context.getSharedPreferences(Constants.COMMON_SHARED, Context.MODE_PRIVATE);
		boolean value = share.getBoolean(key, false);
		MLog.d(TAG, "getBooleanValue():" + value);
		return value;
	}

	/**
	 * Does the same lookup without logging. For example, getBooleanValue(ctx, KEY_FIRST_RUN, true)
	 * returns true until false is stored.
	 */
	public static boolean getBooleanValue(Context context, String key, boolean defaultvalue) {
		SharedPreferences share = context.getSharedPreferences(Constants.COMMON_SHARED, Context.MODE_PRIVATE);
		return share.getBoolean(key, defaultvalue);
	}

	public static void putIntValue(Context context, String key, int value) {
		SharedPreferences share = context.getSharedPreferences(Constants.COMMON_SHARED, Context.MODE_PRIVATE);
		MLog.d(TAG, "setIntValue():" + value);
		share.edit().putInt(key, value).commit();
	}

	/**
	 * Also returns -1 for an absent key.
	 */
	public static int getIntValue(Context context, String key) {
		SharedPreferences share = context.getSharedPreferences(Constants.COMMON_SHARED, Context.MODE_PRIVATE);
		int value = share.getInt(key, -1);
		MLog.d(TAG, "getIntValue():" + value);
		return value;
	}

	/**
	 * 存储订单列表页面的地址。
	 */
	public static final String KEY_ORDER_LIST_URL = "orderListUrl";
	
	/**
	 * 排序的  key	
	 */
	public static final String KEY_SPACE_SORT_LIST = "sequenceList";
	
}
