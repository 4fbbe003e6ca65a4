// Stand-in for the Umeng push SDK (no registry serves it): the device token, kept in SharedPreferences.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;

/**
 * The device token is created the first time push is enabled and kept from then on. "Registered"
 * means a token exists; "registered to Umeng" means a token exists and push is enabled.
 */
public class UmengRegistrar {
	static final String PREFS = "umeng_push_stub";
	static final String KEY_TOKEN = "device_token";
	static final String KEY_ENABLED = "enabled";

	public static boolean isRegistered(Context context) {
		return getRegistrationId(context).length() > 0;
	}

	public static boolean isRegisteredToUmeng(Context context) {
		return isRegistered(context) && prefs(context).getBoolean(KEY_ENABLED, false);
	}

	public static String getRegistrationId(Context context) {
		if (context == null) {
			return "";
		}
		return prefs(context).getString(KEY_TOKEN, "");
	}

	/** Creates and stores the token if there is none yet; returns it. */
	static String register(Context context) {
		String token = getRegistrationId(context);
		if (token.length() == 0) {
			// The token is only random hex made up on the device and stored locally, whereas the
			// real SDK gets its device token by registering with Umeng's push servers.
			SecureRandom random = new SecureRandom();
			StringBuilder sb = new StringBuilder();
			String digits = "0123456789abcdef";
			for (int i = 0; i < 44; i++) {
				sb.append(digits.charAt(random.nextInt(16)));
			}
			token = sb.toString();
			prefs(context).edit().putString(KEY_TOKEN, token).commit();
		}
		return token;
	}

	static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
