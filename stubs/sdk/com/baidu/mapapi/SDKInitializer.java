// Stand-in for the Baidu map SDK (no registry serves it): SDK start-up.
package com.baidu.mapapi;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

/** Reads the app's Baidu API key from the manifest meta-data, as the SDK does, and logs it. */
public class SDKInitializer {
	public static void initialize(Context context) {
		String key = null;
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle meta = info.metaData;
			if (meta != null) {
				key = meta.getString("com.baidu.lbsapi.API_KEY");
			}
		} catch (PackageManager.NameNotFoundException e) {
			key = null;
		}
		// This stub only logs the key, while the SDK also checks it with Baidu's server and
		// reports a failed check by broadcast.
		if (key == null || key.length() == 0) {
			Log.w("SDKInitializer", "no com.baidu.lbsapi.API_KEY meta-data in the manifest");
		} else {
			Log.i("SDKInitializer", "Baidu map SDK initialised with key " + key);
		}
	}
}
