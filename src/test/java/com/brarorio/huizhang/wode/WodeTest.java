package com.brarorio.huizhang.wode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import com.brarorio.huizhang.AppHarness;
import com.brarorio.huizhang.R;
import com.brarorio.huizhang.common.Constants;
import com.brarorio.huizhang.common.PrefsUtils;
import com.brarorio.huizhang.login.LoginActivity;
import com.brarorio.huizhang.main.MainActivity;
import com.brarorio.huizhang.user.User;
import com.brarorio.huizhang.user.UserManager;

public class WodeTest extends AppHarness {
	private User user;

	/** The app started by a signed-in vendor, on the me tab, once the user and places have come. */
	private MainActivity openMeTab(String mobile) throws Exception {
		PrefsUtils.setBooleanValue(RuntimeEnvironment.getApplication(), Constants.NOT_FIRST_RUN, true);
		user = signIn(mobile);
		MainActivity main = (MainActivity) startFromLauncher();
		main.findViewById(R.id.tab4).performClick();
		waitFor(() -> UserManager.getInstance().getUser().getNickName() != null && places(main).size() > 0);
		return main;
	}

	private static View meTab(Activity main) {
		for (Fragment f : ((MainActivity) main).getSupportFragmentManager().getFragments()) {
			if (f instanceof WodeFragment) {
				return f.getView();
			}
		}
		throw new AssertionError("no me tab");
	}

	/** The place rows of the me tab, as they show when scrolled through. */
	private static List<String> places(Activity main) {
		ListView list = (ListView) meTab(main).findViewById(R.id.lv_spacename);
		List<String> names = new ArrayList<String>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_place_name)).getText().toString());
		}
		return names;
	}

	/** A change made on the backend by the vendor's session elsewhere (the web site). */
	private void backendPost(String path, String json) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
		c.setRequestMethod("POST");
		c.setRequestProperty("token", user.getTokenId());
		c.setDoOutput(true);
		c.getOutputStream().write(json.getBytes("UTF-8"));
		assertEquals(200, c.getResponseCode());
	}

	private static void leaveAndReturn(Activity activity) {
		Instrumentation in = ShadowInstrumentation.getInstrumentation();
		in.callActivityOnPause(activity);
		in.callActivityOnResume(activity);
	}

	@Test
	public void meTabShowsTheVendorAndPlacesAndRefreshesOnReturn() throws Exception {
		// Only this test uses the second vendor, whose data it changes.
		MainActivity main = openMeTab("13800000002");
		List<String> texts = visibleTexts(meTab(main));
		assertTrue(texts.toString(), texts.contains("湖畔小筑") && texts.contains("资料完整度 75 %") && !texts.contains("登录 / 注册"));
		assertTrue(texts.toString(), texts.containsAll(List.of("个人资料", "编辑场地", "意见反馈", "检查更新", "关于我们", "退出登录")));
		assertEquals(List.of("西湖湖畔会所"), places(main));

		// Nickname cleared and a place renamed elsewhere: back on the tab, both show; without a
		// nickname the tab says the default prefix and the mobile's last four digits.
		backendPost("loginservice/user", "{\"nickName\":\"\"}");
		backendPost("productservice/vendor/places", "{\"id\":\"p3\",\"fullName\":\"西湖会所\"}");
		leaveAndReturn(main);
		waitFor(() -> places(main).equals(List.of("西湖会所")) && "".equals(UserManager.getInstance().getUser().getNickName()));
		assertTrue(visibleTexts(meTab(main)).toString(), visibleTexts(meTab(main)).contains("用户0002"));

		// Logged out, the tab offers login.
		UserManager.getInstance().setUser(null);
		MainActivity loggedOut = launch(MainActivity.class, new Intent().putExtra("tabid", R.id.tab4));
		View login = meTab(loggedOut).findViewById(R.id.txt_login);
		assertEquals(View.VISIBLE, login.getVisibility());
		login.performClick();
		assertEquals(LoginActivity.class, followStartedActivity().getClass());
	}

	/** Issue 6 job 4 from the two screens of this area: the logout request carries the token. */
	@Test
	public void logoutFromTheMeTabAndTheProfileEndsTheSession() throws Exception {
		for (int from : new int[] { R.id.line_logoff, R.id.txt_userinfo }) {
			MainActivity main = openMeTab("13800000001");
			Activity screen = main;
			if (from == R.id.txt_userinfo) {
				meTab(main).findViewById(from).performClick();
				screen = followStartedActivity();
			}
			screen.findViewById(R.id.line_logoff).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			idle();
			assertTrue(screen.isFinishing());
			assertEquals(LoginActivity.class, followStartedActivity().getClass());
			assertNull(UserManager.getInstance().getUser());
			String token = user.getTokenId();
			waitFor(() -> !server.hasSession(token));
		}
	}
}
