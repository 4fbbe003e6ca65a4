// Stand-in for the Umeng push SDK (no registry serves it): what a tap on a push notification does.
package com.umeng.message;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.umeng.message.entity.UMessage;

/**
 * Dispatches on the message's after_open: "go_custom" to dealWithCustomAction (empty by default),
 * "go_app" starts the app's launcher activity, "go_url" views msg.url.
 */
public class UmengNotificationClickHandler {
	public void handleMessage(Context context, UMessage msg) {
		// Umeng's push API also defines "go_activity" for after_open; this stub ignores it, and
		// any other value, so such a tap opens nothing.
		String action = msg.after_open;
		if ("go_custom".equals(action)) {
			dealWithCustomAction(context, msg);
		} else if ("go_app".equals(action)) {
			Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			if (intent != null) {
				start(context, intent);
			}
		} else if ("go_url".equals(action) && msg.url != null && msg.url.length() > 0) {
			start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(msg.url)));
		}
	}

	private static void start(Context context, Intent intent) {
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.w("PushAgent", "nothing to open " + intent);
		}
	}

	public void dealWithCustomAction(Context context, UMessage msg) {
	}
}
