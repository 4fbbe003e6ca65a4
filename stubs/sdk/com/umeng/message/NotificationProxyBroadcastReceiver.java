// Stand-in for the Umeng push SDK (no registry serves it): receives the tap on a push notification.
package com.umeng.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.umeng.message.entity.UMessage;

import org.json.JSONException;
import org.json.JSONObject;

/** Rebuilds the tapped notification's message and hands it to the registered click handler. */
public class NotificationProxyBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String json = intent.getStringExtra(UmengMessageHandler.EXTRA_MESSAGE);
		if (json == null) {
			return;
		}
		UMessage msg;
		try {
			msg = new UMessage(new JSONObject(json));
		} catch (JSONException e) {
			Log.w("PushAgent", "bad message in notification: " + json);
			return;
		}
		UmengNotificationClickHandler handler = PushAgent.getInstance(context).getNotificationClickHandler();
		if (handler != null) {
			handler.handleMessage(context, msg);
		}
	}
}
