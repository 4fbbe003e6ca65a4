/*
 * Tests the debug screen. Its text shows the session, the token header, the host and the build
 * target. Its API host button switches hosts only outside a release build, and its web debug
 * screen loads an address typed into a dialog.
 */
package com.brarorio.huizhang.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.brarorio.huizhang.AppHarness;
import com.brarorio.huizhang.R;
import com.brarorio.huizhang.api.ApiConstants;
import com.brarorio.huizhang.main.MainApplication;
import com.brarorio.huizhang.user.User;
import com.brarorio.huizhang.webview.WebViewDebugActivity;

public class DebugActivityTest extends AppHarness {

	@After
	public void debugBuild() {
		// The build target is static, so the release value set by a test is undone for the next
		// ones.
		MainApplication.setmBuildTarget(Constants.BUILD_TARGET_DEBUG);
	}

	@Test
	public void debugScreenShowsSessionAndSwitchesApiHostUnlessRelease() throws Exception {
		User user = signIn("13800000001");
		DebugActivity debug = launch(DebugActivity.class, ActivityFactory.getActivity(ActivityFactory.DEBUG_ACTIVITY));
		String text = ((TextView) debug.findViewById(R.id.txt_debug)).getText().toString();
		assertTrue(text, text.contains("\"tokenId\":\"" + user.getTokenId() + "\""));
		assertTrue(text, text.contains("header:token=" + user.getTokenId() + "\n"));
		// The text ends with the host, which AppHarness points at the stub server, and the debug
		// target.
		assertTrue(text, text.endsWith("##API HOST:\n" + server.baseUrl() + "\n##BUILD_TARGET:\ndebug"));

		debug.findViewById(R.id.btn_apihost).performClick();
		// Item 1 of the host list is gamma; the screen's text follows the choice.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("gamma", MainApplication.getmApiHost());
		text = ((TextView) debug.findViewById(R.id.txt_debug)).getText().toString();
		assertTrue(text, text.contains("##API HOST:\n" + ApiConstants.API_HOST_GAMMA + "\n"));

		// A release build keeps its host: the button asks nothing.
		MainApplication.setmBuildTarget(Constants.BUILD_TARGET_RELEASE);
		// The same latest dialog after the click means none was shown.
		AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
		debug.findViewById(R.id.btn_apihost).performClick();
		assertSame(asked, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("gamma", MainApplication.getmApiHost());
	}

	@Test
	public void webDebugLoadsTheTypedAddress() throws Exception {
		DebugActivity debug = launch(DebugActivity.class, ActivityFactory.getActivity(ActivityFactory.DEBUG_ACTIVITY));
		debug.findViewById(R.id.btn_webview).performClick();
		WebViewDebugActivity web = (WebViewDebugActivity) followStartedActivity();
		// The title bar's right button asks for an address in a dialog with an EditText.
		web.findViewById(R.id.btn_title_right).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		String page = server.baseUrl() + "files/test.html";
		((EditText) shadowOf(ask).getView()).setText(page);
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The shadow WebView records the URL last passed to it.
		assertEquals(page, shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
	}
}
