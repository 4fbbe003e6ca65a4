/*
 * Holds only a private Context field, which nothing here sets.
 */
package com.brarorio.huizhang.base;

import android.content.Context;

public class BaseHelper {
	private Context mContext;
}
