/*
 * Keeps one process-wide OrderManager, created lazily by the synchronized getInstance.
 */
package com.brarorio.huizhang.order;

import android.content.Context;

public class OrderManager {
	private static OrderManager mOrderManager;
	private Context mContext;

	private OrderManager(Context context) {
		mContext = context;
	}

	public static synchronized OrderManager getInstance(Context context) {
		// Only the first caller's context is stored; the contexts passed in later calls are
		// ignored.
		if (mOrderManager == null)
			mOrderManager = new OrderManager(context);

		return mOrderManager;
	}
}
