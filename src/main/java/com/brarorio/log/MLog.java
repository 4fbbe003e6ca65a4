/*
 * Thin static wrapper over android.util.Log. String.valueOf turns a null message into the text
 * "null" instead of passing null on.
 */
package com.brarorio.log;

import android.util.Log;

/**
 * Log wrapper used across the app.
 */
public class MLog {

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	/**
	 * Uses the throwable's text as the message and passes the throwable along, so its stack trace
	 * is logged too.
	 */
	public static void e(String tag, Throwable tr) {
		Log.e(tag, String.valueOf(tr), tr);
	}
}
