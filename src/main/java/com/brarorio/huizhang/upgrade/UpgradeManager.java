/*
 * Singleton that stores and reads the app version string in the private share_version preferences
 * file, keeping the first context passed to getInstance for its lifetime.
 */
package com.brarorio.huizhang.upgrade;

import android.content.Context;
import android.content.SharedPreferences;

public class UpgradeManager {
	public static final String SHARED_PREF = "share_version";
	public static final String APP_VERSION = "app_version";

	private Context mContext;
	private SharedPreferences mShared;
	private static UpgradeManager mUpgradeManager = null;

	private UpgradeManager(Context context) {
		mContext = context;
		mShared = mContext.getSharedPreferences(SHARED_PREF,
				Context.MODE_PRIVATE);
	}

	public synchronized static UpgradeManager getInstance(Context context) {
		if (mUpgradeManager == null) {
			mUpgradeManager = new UpgradeManager(context);
		}
		return mUpgradeManager;
	}

	public void setAppVersion(String appVersion) {
		// commit writes synchronously; getAppVersion returns null until a version has been set.
		mShared.edit().putString(APP_VERSION, appVersion).commit();
	}

	public String getAppVersion() {
		return mShared.getString(APP_VERSION, null);
	}
}
