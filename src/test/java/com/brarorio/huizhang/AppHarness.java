/*
 * Base class for the app's Robolectric tests. Before each test it nulls the app's singletons and
 * the local broadcast manager, then aims the API, upload and H5 hosts at the stub server; after
 * each test it waits for the request executor to go quiet. Helpers sign a vendor in through the
 * server and the chat SDK, launch activities and follow the ones the app starts. Others pump the
 * main looper until a condition holds and read views and texts from the tree.
 */
package com.brarorio.huizhang;

import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brarorio.http.request.RequestManager;
import com.brarorio.huizhang.api.ApiConstants;
import com.brarorio.huizhang.main.MainApplication;
import com.brarorio.huizhang.user.User;
import com.brarorio.huizhang.user.UserManager;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;

import stubserver.StubServer;

/**
 * Runs the app in Robolectric against the stub backend, started once per test class on a free
 * port of 127.0.0.1. Each test starts from a new install with the app pointed at the backend.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
	/**
	 * Shared by all tests of a class; its base URL feeds every host the app uses.
	 */
	protected static StubServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StubServer.start(0);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void pointAppAtStubBackend() throws Exception {
		// First, so that each getInstance in the test builds a new instance for this test's
		// Application.
		resetSingletons();
		ApiConstants.API_HOST_DEBUG = server.baseUrl();
		ApiConstants.QINIU_UPLOAD_HOST = server.baseUrl();
		ApiConstants.H5_SITE_DETAIL_PAGE = server.baseUrl() + "h5/detail?id=";
		// Selects the debug host, which now points at the stub server.
		MainApplication.setmApiHost("debug");
	}

	/** A reply still on its way when a test ends would land in the next test. */
	@After
	public void letRequestsInFlightEnd() throws Exception {
		// RequestManager's private static pool, read by reflection.
		Field f = RequestManager.class.getDeclaredField("EXECUTOR");
		f.setAccessible(true);
		ThreadPoolExecutor executor = (ThreadPoolExecutor) f.get(null);
		// A request just handed to an idle thread is not counted as active yet: the pool must stay quiet a while.
		long end = System.currentTimeMillis() + 10000, quietSince = System.currentTimeMillis();
		// Stops once no task was active for 100 ms, polled every 20 ms, or after 10 s at most;
		// e.g. a reply running until 300 ms ends the wait near 400 ms.
		while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 100) {
			if (executor.getActiveCount() > 0) {
				quietSince = System.currentTimeMillis();
			}
			Thread.sleep(20);
		}
	}

	/** The app's process-wide singletons would outlive the Application of the previous test. */
	private static void resetSingletons() throws Exception {
		String[] names = { "user.UserManager", "user.UserHttpClient", "order.OrderHttpClient",
				"metadata.MetadataHttpClient", "media.MediaHttpClient", "upgrade.UpgradeHttpClient",
				"message.SysMsgManager" };
		for (String name : names) {
			Class<?> c = Class.forName("com.brarorio.huizhang." + name);
			for (Field f : c.getDeclaredFields()) {
				// Only static fields typed as the class itself, the singleton's instance, are
				// cleared; other statics keep their values.
				if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
		// So would the in-app broadcasts' receivers: screens of the previous tests.
		Field local = LocalBroadcastManager.class.getDeclaredField("mInstance");
		// Nulled so the next getInstance makes a new manager with no receivers.
		local.setAccessible(true);
		local.set(null, null);
	}

	/** Saves a vendor's session as a login on this device would: a code, the login answer, then chat. */
	protected User signIn(String mobile) throws Exception {
		// Straight over HttpURLConnection, not through the app's clients, using the code the
		// server recorded for the mobile.
		post("loginservice/login/smscode", "{\"mobileNum\":\"" + mobile + "\"}");
		JSONObject login = new JSONObject(post("loginservice/loginWithSMSCode",
				"{\"mobileNum\":\"" + mobile + "\",\"code\":\"" + server.smsCode(mobile) + "\"}"));
		User user = new User();
		user.setMobile(mobile);
		user.setTokenId(login.getString("tokenId"));
		user.setImId(login.getString("imId"));
		user.setImPassword(login.getString("imPassword"));
		// Makes this the session the app's requests carry.
		UserManager.getInstance().setUser(user);
		java.util.concurrent.CountDownLatch chat = new java.util.concurrent.CountDownLatch(1);
		EMChatManager.getInstance().login(user.getImId(), user.getImPassword(), new EMCallBack() {
			public void onSuccess() {
				chat.countDown();
			}

			public void onError(int code, String message) {
			}

			public void onProgress(int progress, String status) {
			}
		});
		// The wait's result is ignored: after 5 s without onSuccess the user is returned anyway.
		chat.await(5, java.util.concurrent.TimeUnit.SECONDS);
		return user;
	}

	private String post(String path, String json) throws Exception {
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(server.baseUrl() + path).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.getOutputStream().write(json.getBytes("UTF-8"));
		// An error status makes getInputStream throw, which fails the calling test.
		return new String(c.getInputStream().readAllBytes(), "UTF-8");
	}

	protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
		// setup() takes the activity through create, start and resume; the idle then runs what
		// those posted to the main looper.
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	/** Starts the activity the app asked for last, as the system would. */
	protected static Activity followStartedActivity() throws Exception {
		idle();
		// Each call pops one started intent, so repeated calls walk through them in order; null
		// when none is left.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (intent == null) {
			return null;
		}
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return launch(type, intent);
	}

	/** Starts the app as a phone does: the manifest's launcher, then each screen it goes on to. */
	protected static Activity startFromLauncher() throws Exception {
		android.content.Context app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		@SuppressWarnings("unchecked")
		Activity screen = launch((Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName()), launcher);
		// Advances the clock 2 s so delayed posts, such as the splash's, run.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		// Each screen the last one started replaces it, until nothing more is started.
		for (Activity next = followStartedActivity(); next != null; next = followStartedActivity()) {
			screen = next;
		}
		return screen;
	}

	protected static void idle() {
		ShadowLooper.idleMainLooper();
	}

	/** Lets the main looper run until the condition holds: replies arrive from the backend on other threads. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// The looper is idled before each check, and the condition is checked once more after the
		// 10 s have passed before failing; the 20 ms sleep lets other threads post their replies.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not reached in time");
			}
			Thread.sleep(20);
		}
	}

	/** The first view of this type in the tree, depth first. */
	protected static <T extends View> T find(View root, Class<T> type) {
		// The root itself counts; null when no view of the type is found.
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			T found = find(((ViewGroup) root).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The texts a user sees on the screen, in layout order. */
	protected static List<String> visibleTexts(View root) {
		List<String> texts = new ArrayList<String>();
		collect(root, texts);
		return texts;
	}

	private static void collect(View v, List<String> texts) {
		// An INVISIBLE or GONE view hides its whole subtree; empty texts are left out.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			texts.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), texts);
			}
		}
	}
}
