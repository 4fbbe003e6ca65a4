/*
 * Drives the vendor's chat through the app's own screens, with the chat server played by calls
 * into EMChatManager. Each test first logs in through the SMS-code login, then feeds incoming text
 * messages with receive. It then checks the messages tab, the chat screen, the partner-name lookup
 * service or the web-page bridge. messagesTab, rows and conversation only read what is currently
 * laid out, so each is called after idle has run the pending UI work. RecordingNotificationManager
 * keeps its notifications in a static list shared by every test, so the test that counts them
 * clears the list first.
 */
package com.brarorio.huizhang.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNotificationManager;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.brarorio.huizhang.AppHarness;
import com.brarorio.huizhang.R;
import com.brarorio.huizhang.common.Constants;
import com.brarorio.huizhang.common.PrefsUtils;
import com.brarorio.huizhang.main.MainActivity;
import com.brarorio.huizhang.user.ImInfoService;
import com.brarorio.huizhang.webview.JSObject;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.chatui.activity.ChatActivity;
import com.easemob.chatui.activity.ChatAllHistoryFragment;

public class ChatTest extends AppHarness {

	/** Keeps every notification posted, also those cancelled right after (the chat's new-message ticker). */
	@Implements(NotificationManager.class)
	public static class RecordingNotificationManager extends ShadowNotificationManager {
		/**
		 * Static, so it outlives the shadow instance and the test that filled it; the notification
		 * test clears it just before the message whose notification it counts.
		 */
		static final List<Notification> posted = new ArrayList<Notification>();

		@Override
		@Implementation
		protected void notify(String tag, int id, Notification notification) {
			posted.add(notification);
			// Delegating keeps the base shadow's own bookkeeping, so the usual notification
			// queries still work alongside this list.
			super.notify(tag, id, notification);
		}
	}

	/** A vendor logs in on the login screen, with the code the SMS brings, and reaches the main screen. */
	private MainActivity logIn() throws Exception {
		// Set before the launch, as openMain and startApp also do, so the app starts as on a
		// repeat run.
		PrefsUtils.setBooleanValue(RuntimeEnvironment.getApplication(), Constants.NOT_FIRST_RUN, true);
		Activity login = startFromLauncher();
		// The code the fake server holds before the request (possibly null). Waiting for a
		// different one keeps a code left from an earlier request from being typed.
		String old = server.smsCode("13800000001");
		((EditText) login.findViewById(R.id.edt_mobile)).setText("13800000001");
		login.findViewById(R.id.btn_getcode).performClick();
		// The null check comes first because smsCode can return null before any code was sent.
		waitFor(() -> server.smsCode("13800000001") != null && !server.smsCode("13800000001").equals(old));
		((EditText) login.findViewById(R.id.edt_code)).setText(server.smsCode("13800000001"));
		login.findViewById(R.id.btn_login).performClick();
		// The login screen finishing is taken as the sign that the next screen was started;
		// followStartedActivity then builds that screen, and the cast fails if it is not the main
		// screen.
		waitFor(login::isFinishing);
		return (MainActivity) followStartedActivity();
	}

	/** What the chat server does when a buyer writes to the logged-in vendor. */
	private static void receive(String from, String text) throws Exception {
		EMMessage msg = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
		msg.setFrom(from);
		msg.addBody(new TextMessageBody(text));
		// receiveMessage runs the app's chat listeners; the idle that follows lets the work they
		// post to the main looper finish before the next step looks at the screens.
		EMChatManager.getInstance().receiveMessage(msg);
		idle();
		// The newest-first order checked on the messages tab depends on these distinct times.
		Thread.sleep(2); // the next message is newer
	}

	private static ListView messagesTab(MainActivity main) {
		// Tapping tab3 is how a user reaches the tab; idle lets the fragment transaction finish
		// before the fragments are searched.
		main.findViewById(R.id.tab3).performClick();
		idle();
		// The chat-history fragment is found by type among all fragments of the support manager,
		// and its ListView is the conversation list.
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof ChatAllHistoryFragment) {
				return find(f.getView(), ListView.class);
			}
		}
		// Reached when tab3 did not add that fragment.
		throw new AssertionError("no messages tab");
	}


	/** The rows of a list as they show: one text per row, its lines joined. */
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		// Only child views, the rows laid out on screen, are read, not every adapter item; a row
		// holding a name, last message and unread count becomes "name | message | count".
		for (int i = 0; i < list.getChildCount(); i++) {
			rows.add(String.join(" | ", visibleTexts(list.getChildAt(i))));
		}
		return rows;
	}

	private static ListView conversation(Activity chat) {
		// The first ListView in the chat window is taken as the message list.
		return find(chat.getWindow().getDecorView(), ListView.class);
	}

	@Test
	public void messagesTabListsTheConversationsNewestFirstAndOpensOne() throws Exception {
		MainActivity main = logIn();
		receive("buyer_b1", "您好，想订黄浦厅");
		receive("buyer_b2", "长江厅下周还有空吗");
		ListView list = messagesTab(main);
		List<String> rows = rows(list);
		// The row list is the failure message, so a failed check shows every row; b2 arrived last
		// and so sits on top with its unread count.
		assertTrue(rows.toString(), rows.get(0).startsWith("buyer_b2 | 长江厅下周还有空吗") && rows.get(0).endsWith("1条未读"));
		assertTrue(rows.toString(), rows.get(1).startsWith("buyer_b1 | 您好，想订黄浦厅"));

		// Position 1 is the older conversation, b1's.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Activity chat = followStartedActivity();
		assertEquals(ChatActivity.class, chat.getClass());
		assertEquals("buyer_b1", chat.getIntent().getStringExtra("userId"));
		// Messages render as "sender：text" with a full-width colon.
		assertTrue(visibleTexts(chat.getWindow().getDecorView()).contains("buyer_b1：您好，想订黄浦厅"));
	}

	@Test
	@Config(shadows = RecordingNotificationManager.class)
	public void chatSendsTextAndAMessageArrivingRaisesTheNotification() throws Exception {
		MainActivity main = logIn();
		receive("buyer_b4", "周六有空档吗");
		ListView list = messagesTab(main);
		// Row 0 is the only conversation, b4's.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Activity chat = followStartedActivity();
		find(chat.getWindow().getDecorView(), EditText.class).setText("有的，欢迎来看场");
		// The first Button in the window is taken as the send button.
		find(chat.getWindow().getDecorView(), Button.class).performClick();
		idle();
		// The sent message is read back from the SDK's conversation; its sender is "vendor"
		// followed by the logged-in mobile.
		EMMessage sent = EMChatManager.getInstance().getConversation("buyer_b4").getLastMessage();
		assertEquals("vendor13800000001", sent.getFrom());
		assertEquals("有的，欢迎来看场", ((TextMessageBody) sent.getBody()).getMessage());
		assertEquals(List.of("buyer_b4：周六有空档吗", "我：有的，欢迎来看场"), visibleTexts(conversation(chat)));

		// Cleared here so only the next message's notifications are counted, not earlier ones,
		// including those from other tests.
		RecordingNotificationManager.posted.clear();
		receive("buyer_b4", "好的，周六见");
		assertEquals("我：有的，欢迎来看场", visibleTexts(conversation(chat)).get(1));
		assertEquals("buyer_b4：好的，周六见", visibleTexts(conversation(chat)).get(2));
		assertEquals(1, RecordingNotificationManager.posted.size());
		// The ticker uses an ASCII ": " where the chat row uses a full-width colon.
		assertEquals("buyer_b4: 好的，周六见", RecordingNotificationManager.posted.get(0).tickerText.toString());
	}

	@Test
	public void messagesTabAsksForThePartnersNamesAndKeepsThem() throws Exception {
		MainActivity main = logIn();
		receive("buyer_b3", "发布会场地报价多少");
		receive("stranger", "hello");
		ListView list = messagesTab(main);
		Intent asked = null;
		// Drains every started service and keeps the last lookup intent; the ids it carries are
		// those of all conversations, known partner or not.
		for (Intent started; (started = shadowOf(main).getNextStartedService()) != null;) {
			if (started.getComponent().getClassName().equals(ImInfoService.class.getName())) {
				asked = started;
			}
		}
		assertTrue(asked.getStringArrayListExtra(Constants.EXTRAS_KEY_IM_IDS).containsAll(List.of("buyer_b3", "stranger")));
		// Robolectric does not run started services by itself, so the test builds the service from
		// the captured intent and starts it with flags 0 and start id 1.
		ImInfoService service = Robolectric.buildService(ImInfoService.class, asked).create().startCommand(0, 1).get();
		// The service stopping itself is its sign that all lookups have been answered and stored.
		waitFor(() -> shadowOf(service).isStoppedBySelf());
		SharedPreferences names = service.getSharedPreferences(ImInfoService.SHARED_PREF, 0);
		JSONObject b3 = new JSONObject(names.getString("buyer_b3", "{}"));
		assertEquals("王强", b3.getString("nickName"));
		assertEquals(server.baseUrl() + "media/buyer-b3.jpg", b3.getString("avatarUrl"));
		// The fake server knows no "stranger", so nothing is stored under that id.
		assertFalse(names.contains("stranger"));
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> Constants.ACTION_IM_UPDATE_DOWN.equals(i.getAction())));
		// Lets the update broadcast reach the list before its rows are read.
		idle();
		// stranger's message is newer, so its row comes first and keeps the raw id, while b3's row
		// now shows the stored nickname.
		assertTrue(rows(list).toString(), rows(list).get(0).startsWith("stranger | hello"));
		assertTrue(rows(list).toString(), rows(list).get(1).startsWith("王强 | 发布会场地报价多少"));
	}

	@Test
	public void webPagesChatCommandsReachTheSameChat() throws Exception {
		MainActivity main = logIn();
		// The bridge is built directly on the main activity, so invoke runs the command handlers
		// without a WebView.
		JSObject bridge = new JSObject(main); // as the web pages' hosts add it
		// The call-chat command takes the partner's id from the JSON argument and opens
		// ChatActivity for it.
		bridge.invoke(JSObject.METHOD_CALLIM, "{\"imID\":\"buyer_b5\"}");
		Activity chat = followStartedActivity();
		assertEquals(ChatActivity.class, chat.getClass());
		assertEquals("buyer_b5", chat.getIntent().getStringExtra("userId"));

		// The send command sends with no chat screen involved, yet the message lands in the same
		// SDK conversation and tops the messages tab.
		bridge.invoke(JSObject.METHOD_SEND_MESSAGE, "{\"imID\":\"buyer_b5\",\"message\":\"报价单已发送\"}");
		EMMessage sent = EMChatManager.getInstance().getConversation("buyer_b5").getLastMessage();
		assertEquals("vendor13800000001", sent.getFrom());
		assertEquals("报价单已发送", ((TextMessageBody) sent.getBody()).getMessage());
		assertTrue(rows(messagesTab(main)).get(0).startsWith("buyer_b5 | 报价单已发送"));
	}
}
