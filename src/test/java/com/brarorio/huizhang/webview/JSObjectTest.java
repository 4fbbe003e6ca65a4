/*
 * Tests JSObject, the bridge that pages call as WebViewJSBridge. The bridge is taken from a
 * screen's WebView and called on a thread of its own through page(), as the WebView does. Most
 * commands arrive through invoke, with a name and a JSON or plain string argument. The tests check
 * the screens, services, dialogs, chat messages, analytics events, preferences and callbacks each
 * command reaches, and that a malformed argument reaches none of them. The UmengEvents shadow
 * records analytics events in a static list, which tests clear before reading.
 */
package com.brarorio.huizhang.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.WebView;

import com.brarorio.huizhang.AppHarness;
import com.brarorio.huizhang.R;
import com.brarorio.huizhang.common.Constants;
import com.brarorio.huizhang.common.PrefsUtils;
import com.brarorio.huizhang.inquiry.InquiryActivity;
import com.brarorio.huizhang.login.LoginActivity;
import com.brarorio.huizhang.order.SpaceManageActivity;
import com.brarorio.huizhang.upgrade.VersionRsp;
import com.brarorio.huizhang.user.User;
import com.brarorio.huizhang.user.UserManager;
import com.brarorio.huizhang.wode.FeedbackActivity;
import com.brarorio.huizhang.wode.WodeFragmento;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.TextMessageBody;
import com.easemob.chatui.activity.ChatActivity;
import com.umeng.analytics.MobclickAgent;

/** The pages' JavaScript bridge, called as a page's script calls it: on the WebView's bridge thread. */
@Config(shadows = JSObjectTest.UmengEvents.class)
public class JSObjectTest extends AppHarness {

	@Test
	public void myPageReachesFeedbackUpdateLogoutAndShowsToastAndAlert() throws Exception {
		User user = signIn("13800000001");
		// A bare FragmentActivity hosts WodeFragmento, so only the fragment's own behaviour takes
		// part.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		WodeFragmento page = new WodeFragmento();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		WebView web = (WebView) page.getView().findViewById(R.id.webView);
		assertEquals(H5Constants.get_WODE(), shadowOf(web).getLastLoadedUrl());
		assertFalse(web.getSettings().getAllowUniversalAccessFromFileURLs());
		final JSObject js = (JSObject) shadowOf(web).getJavascriptInterface("WebViewJSBridge");
		// The answer of a check this page didn't start opens nothing here.
		Intent answer = new Intent(Constants.ACTION_CHECK_VERSION_DOWN).putExtra("type", "app")
				.putExtra(Constants.EXTRAS_UPGRADE_INFO, new VersionRsp());
		LocalBroadcastManager.getInstance(host).sendBroadcast(answer);
		idle();
		assertNull(nextStarted());

		// getEnv and getUser answer with JSON strings, giving the API base URL and the signed-in
		// user's token.
		assertEquals(server.baseUrl(), new JSONObject(js.getEnv()).getString("apiUrl"));
		assertEquals(user.getTokenId(), new JSONObject(js.getUser()).getString("tokenId"));

		// feedback takes an empty argument and opens FeedbackActivity.
		page(() -> js.invoke("feedback", ""));
		assertEquals(FeedbackActivity.class.getName(), nextStarted().getComponent().getClassName());

		page(() -> js.invoke("checkUpdate", ""));
		Intent check = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals("com.brarorio.huizhang.upgrade.UpgradeService", check.getComponent().getClassName());
		// A check started from the page carries a from extra of 2.
		assertEquals(2, check.getIntExtra("from", 0));
		// While it runs, another app's broadcast of its action opens nothing either.
		host.sendBroadcast(answer);
		idle();
		assertNull(nextStarted());

		// toast and alert are bridge methods of their own, taking the text itself rather than a
		// JSON argument.
		page(() -> js.toast("已保存"));
		assertEquals("已保存", ShadowToast.getTextOfLatestToast());
		page(() -> js.alert("请先选择日期"));
		assertEquals("请先选择日期", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		// logoff asks for confirmation first. Confirming signs the user out and opens
		// LoginActivity, but keeps the mobile number in preferences, and getUser then answers with
		// an empty token and IM id.
		page(() -> js.invoke("logoff", ""));
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(host.getString(R.string.logoff_confrim), shadowOf(confirm).getTitle());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertNull(UserManager.getInstance().getUser());
		assertEquals("13800000001", PrefsUtils.getString(host, "mobile"));
		assertEquals("{\"tokenId\":\"\",\"imId\":\"\"}", js.getUser());
	}

	@Test
	public void orderPageCommandsReachChatPhoneMessagesScreensAndCallbacks() throws Exception {
		User user = signIn("13800000001");
		InquiryActivity page = launch(InquiryActivity.class,
				new Intent().putExtra("url", H5Constants.get_ORDER_DETAIL() + "?inquiryId=1"));
		final JSObject js = bridgeOf(page);
		assertFalse(((WebView) page.findViewById(R.id.webView)).getSettings().getAllowUniversalAccessFromFileURLs());

		// setIMID stores the chat partner that the reply button opens, whereas callIM opens a chat
		// with the id given in its JSON argument.
		page(() -> js.invoke("setIMID", "buyer_b1"));
		page.findViewById(R.id.btn_replay).performClick();
		assertChat("buyer_b1", nextStarted());
		page(() -> js.invoke("callIM", "{\"imID\":\"buyer_b2\"}"));
		assertChat("buyer_b2", nextStarted());

		// call starts a direct ACTION_CALL to the given number as a tel: URI.
		page(() -> js.invoke("call", "{\"phoneNum\":\"4000000000\"}"));
		Intent call = nextStarted();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4000000000", call.getDataString());

		// sendMessage needs a chat login, so the test logs in with the user's IM account and waits
		// until that account is current before sending.
		EMChatManager.getInstance().login(user.getImId(), user.getImPassword(), null);
		waitFor(() -> user.getImId().equals(EMChatManager.getInstance().getCurrentUser()));
		page(() -> js.invoke("sendMessage", "{\"imID\":\"buyer_b3\",\"message\":\"场地已确认\"}"));
		TextMessageBody sent = (TextMessageBody) EMChatManager.getInstance().getConversation("buyer_b3").getLastMessage().getBody();
		assertEquals("场地已确认", sent.getMessage());

		UmengEvents.events.clear();
		// onEvent takes a name and optional data, which is itself a JSON string of key and value
		// pairs; the pairs reach analytics as a map. Without data only the name is recorded, and
		// spaceManage records its own event before opening the space screen.
		page(() -> js.invoke("onEvent", "{\"name\":\"Detail_Share\",\"data\":\"[{\\\"key\\\":\\\"place\\\",\\\"value\\\":\\\"1\\\"}]\"}"));
		page(() -> js.invoke("onEvent", "{\"name\":\"Detail_View\"}"));
		page(() -> js.invoke("spaceManage", ""));
		assertEquals("[Detail_Share{place=1}, Detail_View, Schedule_RoomsManage]", UmengEvents.events.toString());
		assertEquals("com.brarorio.huizhang.schedule.SpaceManageActivity", nextStarted().getComponent().getClassName());

		final List<Object> reached = new ArrayList<Object>();
		// The form-changed callback receives a boolean parsed from the argument, and the
		// view-model callback receives the argument string as it is; calls arrive in call order.
		js.setFormChangedCallBack(reached::add);
		js.setViewModelCallBack(reached::add);
		page(() -> js.invoke("isFormChanged", "true"));
		page(() -> js.invoke("isFormChanged", "false"));
		page(() -> js.invoke("viewModel", "{\"orderStatus\":\"CONFIRMED\"}"));
		assertEquals("[true, false, {\"orderStatus\":\"CONFIRMED\"}]", reached.toString());
		// setEventDate keeps the date string unchanged in the bridge's mEventDate field.
		page(() -> js.invoke("setEventDate", "2015-06-01"));
		assertEquals("2015-06-01", js.mEventDate);

		// goBack finishes the screen that hosts the page.
		page(() -> js.invoke("goBack", ""));
		assertTrue(page.isFinishing());
	}

	@Test
	public void spaceListPageKeepsAndReadsBackLocalStorage() throws Exception {
		signIn("13800000001");
		SpaceManageActivity page = launch(SpaceManageActivity.class, new Intent());
		final JSObject js = bridgeOf(page);
		// setLocalStorage writes the value string to preferences under the key. getLocalStorage
		// answers by loading a javascript: URL that calls $hybrid.callback with the command name
		// and the value in single quotes.
		page(() -> js.invoke("setLocalStorage", "{\"key\":\"spaceFilter\",\"value\":\"[3,4]\"}"));
		assertEquals("[3,4]", PrefsUtils.getString(page, "spaceFilter"));
		page(() -> js.invoke("getLocalStorage", "{\"key\":\"spaceFilter\"}"));
		assertEquals("javascript:$hybrid.callback(\"getLocalStorage\",'[3,4]')",
				shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	@Test
	public void badJsonParametersAreRefused() throws Exception {
		User user = signIn("13800000001");
		SpaceManageActivity page = launch(SpaceManageActivity.class, new Intent());
		final JSObject js = bridgeOf(page);
		// The URL loaded before the bad calls is compared at the end, showing that getLocalStorage
		// sent no callback.
		String loaded = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
		EMChatManager.getInstance().login(user.getImId(), user.getImPassword(), null);
		waitFor(() -> user.getImId().equals(EMChatManager.getInstance().getCurrentUser()));
		int conversations = EMChatManager.getInstance().getAllConversations().size();
		UmengEvents.events.clear();
		// Every command gets the same truncated JSON, and none of them may start a screen, create
		// a conversation, record an event or load a URL.
		for (String command : new String[] { "callIM", "call", "sendMessage", "setLocalStorage", "getLocalStorage", "onEvent" }) {
			page(() -> js.invoke(command, "{imID:"));
		}
		assertNull(nextStarted());
		assertEquals(conversations, EMChatManager.getInstance().getAllConversations().size());
		assertTrue(UmengEvents.events.isEmpty());
		assertEquals(loaded, shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	/** Runs a page's call on a thread of its own, as the WebView's bridge thread does, then lets the UI run. */
	private static void page(Runnable call) throws Exception {
		// Holds whatever the bridge thread threw; without it, an exception there would end only
		// that thread and the test would still pass.
		final Throwable[] failed = new Throwable[1];
		Thread bridge = new Thread(() -> {
			try {
				call.run();
			} catch (Throwable t) {
				failed[0] = t;
			}
		}, "JavaBridge");
		bridge.start();
		// join waits for the call to finish before the main looper is idled, so idle runs anything
		// the call posted.
		bridge.join();
		if (failed[0] != null) {
			// Rethrows on the test thread, with the page's failure as the cause.
			throw new AssertionError("the page's call failed", failed[0]);
		}
		idle();
	}

	private static JSObject bridgeOf(Activity page) {
		return (JSObject) shadowOf((WebView) page.findViewById(R.id.webView)).getJavascriptInterface("WebViewJSBridge");
	}

	private static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static void assertChat(String imId, Intent chat) {
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(imId, chat.getStringExtra("userId"));
	}

	/** Records the events the app hands to Umeng analytics, which keeps them to itself. */
	@Implements(MobclickAgent.class)
	public static class UmengEvents {
		/**
		 * The list is static and shared by all tests and is never cleared on its own, so each test
		 * that reads it clears it first.
		 */
		static final List<String> events = new ArrayList<String>();

		@Implementation
		protected static void onEvent(Context context, String id) {
			events.add(id);
		}

		@Implementation
		protected static void onEvent(Context context, String id, Map<String, String> map) {
			// The map is appended in its toString form, so an event's data shows as {key=value}
			// right after its name.
			events.add(id + map);
		}
	}
}
