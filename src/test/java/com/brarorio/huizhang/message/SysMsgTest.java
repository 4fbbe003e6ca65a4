/*
 * Checks system messages that arrive by push, from delivery through storage to the list screen.
 * push builds the message a push service would deliver and hands it to PushAgent. After that,
 * SysMsgManager holds the parsed messages and the notification shadow holds the posted
 * notification. tap fires a notification's content intent and returns the screen it opens. row,
 * text and dot read the SysMsgActivity list. Every test starts with startApp, so the app is signed
 * in on the main screen before any push.
 */
package com.brarorio.huizhang.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.brarorio.huizhang.AppHarness;
import com.brarorio.huizhang.R;
import com.brarorio.huizhang.common.ActivityFactory;
import com.brarorio.huizhang.common.Constants;
import com.brarorio.huizhang.common.PrefsUtils;
import com.brarorio.huizhang.main.MainActivity;
import com.brarorio.huizhang.webview.WebBrowserActivity;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

public class SysMsgTest extends AppHarness {
	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The app running on the main screen, as the push service finds it. */
	private void startApp() throws Exception {
		PrefsUtils.setBooleanValue(app(), Constants.NOT_FIRST_RUN, true);
		signIn("13800000001");
		// Fails right away if the launch does not land on the main screen.
		assertEquals(MainActivity.class, startFromLauncher().getClass());
	}

	/** What the push service does with a message for this device: custom is the app's JSON. */
	private static void push(String title, String custom) throws Exception {
		// The title fills title, text and ticker alike. When custom is null, as in the malformed
		// test, org.json's put removes the key, so the message arrives without it.
		JSONObject body = new JSONObject().put("title", title).put("text", title).put("ticker", title)
				.put("after_open", "go_custom").put("custom", custom);
		PushAgent.getInstance(app())
				.deliver(new UMessage(new JSONObject().put("display_type", "notification").put("body", body)));
		// Lets the app's push handling, storage and notification finish before the test looks.
		idle();
	}

	private static List<Notification> notifications() {
		// All notifications posted so far; the tests take index 1 to be the second push.
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/** The user taps the notification: the screen it opens. */
	private static Activity tap(Notification notification) throws Exception {
		// Sending the PendingIntent does what a tap on the notification does; idle then lets the
		// started activity be recorded.
		notification.contentIntent.send();
		idle();
		return followStartedActivity();
	}

	private static View row(Activity screen, int i) {
		// getChildAt counts from the first visible row, which is enough for these short lists.
		return ((ListView) screen.findViewById(R.id.list_sysmsg)).getChildAt(i);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static boolean dot(View row) {
		// The unread dot is shown only while the message is unread.
		return row.findViewById(R.id.img_unread).getVisibility() == View.VISIBLE;
	}

	@Test
	public void pushIsStoredUnreadAndNotified() throws Exception {
		startApp();
		// With the time read after the push, this brackets the stored receive time.
		long before = System.currentTimeMillis();
		push("新询价", "{\"alert\":\"您有一条新询价\",\"url\":\"http://example.com/a\"}");
		SysMsg msg = SysMsgManager.getInstance(app()).getMsgs().get(0);
		assertEquals("您有一条新询价", msg.getAlert());
		assertEquals("http://example.com/a", msg.getUrl());
		assertTrue(msg.isUnread());
		assertTrue(msg.getRecTime() >= before && msg.getRecTime() <= System.currentTimeMillis());
		assertEquals("新询价", notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
	}

	@Test
	public void malformedPushStoresNothingAndItsNotificationOpensTheEmptyList() throws Exception {
		startApp();
		push("坏消息", "alert=没有JSON");
		push("坏消息", null);
		// With nothing stored, getMsgs returns null rather than an empty list, even after two
		// pushes.
		assertNull(SysMsgManager.getInstance(app()).getMsgs());
		assertEquals(2, notifications().size());
		// Even the push with no custom data gets a notification that opens the list, which shows
		// its empty panel.
		Activity screen = tap(notifications().get(1));
		assertEquals(SysMsgActivity.class, screen.getClass());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.line_empty).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.list_sysmsg).getVisibility());
	}

	@Test
	public void notificationOpensTheListNewestFirstWhereTapsMarkReadAndOpenTheUrl() throws Exception {
		startApp();
		push("通知一", "{\"alert\":\"第一条\",\"url\":\"http://example.com/1\"}");
		// Gives the second push a later receive time, so the newest-first order is certain.
		Thread.sleep(5);
		push("通知二", "{\"alert\":\"第二条\",\"url\":\"http://example.com/2\"}");
		Activity screen = tap(notifications().get(1));
		assertEquals(SysMsgActivity.class, screen.getClass());
		assertEquals("第二条", text(row(screen, 0), R.id.txt_alert));
		assertEquals("第一条", text(row(screen, 1), R.id.txt_alert));
		assertTrue(dot(row(screen, 0)) && dot(row(screen, 1)));
		assertFalse(text(row(screen, 1), R.id.txt_time).isEmpty());

		// Tapping a row marks only that message read; the manager's first message is the newest,
		// matching row 0.
		row(screen, 0).performClick();
		assertFalse(dot(row(screen, 0)));
		assertTrue(dot(row(screen, 1)));
		assertFalse(SysMsgManager.getInstance(app()).getMsgs().get(0).isUnread());

		// Tapping the url text, not the row, opens the browser on the older message's link.
		row(screen, 1).findViewById(R.id.txt_url).performClick();
		Activity browser = followStartedActivity();
		assertEquals(WebBrowserActivity.class, browser.getClass());
		assertEquals("http://example.com/1", shadowOf((WebView) browser.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	@Test
	public void markingReadLastsAcrossARestart() throws Exception {
		startApp();
		// An empty url still yields a stored message and a row.
		push("通知", "{\"alert\":\"读过的\",\"url\":\"\"}");
		Activity screen = tap(notifications().get(0));
		row(screen, 0).performClick();
		screen.finish();

		// The process is gone (its singletons with it); the screen starts again.
		Field instance = SysMsgManager.class.getDeclaredField("mSysMsgManager");
		instance.setAccessible(true);
		instance.set(null, null);
		// Started with the intent ActivityFactory gives for this screen, as the app itself would
		// start it.
		screen = launch(SysMsgActivity.class, ActivityFactory.getActivity(ActivityFactory.MESSAGE_SYSMSG_ACTIVITY));
		assertEquals("读过的", text(row(screen, 0), R.id.txt_alert));
		assertFalse(dot(row(screen, 0)));
	}
}
