// Stand-in for the Umeng push SDK (no registry serves it): default handling of arrived messages.
package com.umeng.message;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.umeng.message.entity.UMessage;

/**
 * Custom messages are the app's business, so the default does nothing with them. A notification
 * message is posted through NotificationManager; tapping it broadcasts the message JSON to
 * NotificationProxyBroadcastReceiver, which hands it to the click handler.
 */
public class UmengMessageHandler {
	static final String EXTRA_MESSAGE = "umeng_message";
	private static final String CHANNEL_ID = "umeng_push";
	private static int sNextId = 1;

	public void dealWithCustomMessage(Context context, UMessage msg) {
	}

	public void dealWithNotificationMessage(Context context, UMessage msg) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		int id;
		synchronized (UmengMessageHandler.class) {
			id = sNextId++;
		}

		Intent click = new Intent(context, NotificationProxyBroadcastReceiver.class);
		click.putExtra(EXTRA_MESSAGE, msg.getRaw().toString());
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			flags |= PendingIntent.FLAG_IMMUTABLE;
		}
		PendingIntent contentIntent = PendingIntent.getBroadcast(context, id, click, flags);

		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push", NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		int icon = context.getApplicationInfo().icon;
		builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat)
				.setContentTitle(msg.title)
				.setContentText(msg.text)
				.setTicker(msg.ticker != null ? msg.ticker : msg.title)
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(true)
				.setContentIntent(contentIntent);
		manager.notify(id, builder.build());
	}
}
