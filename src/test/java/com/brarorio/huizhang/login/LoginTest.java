/*
 * Exercises the login screen against the harness server: asking for an SMS code, signing in with
 * it, the dialog for an unknown mobile, local checking of the mobile, and the application form.
 * Each test starts logged out of chat with the guide marked as seen, so the launcher opens the
 * login screen. askCode types a mobile, taps get-code and waits until one of the outcomes shows.
 */
package com.brarorio.huizhang.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;

import com.brarorio.huizhang.AppHarness;
import com.brarorio.huizhang.R;
import com.brarorio.huizhang.common.Constants;
import com.brarorio.huizhang.common.PrefsUtils;
import com.brarorio.huizhang.main.MainActivity;
import com.brarorio.huizhang.user.User;
import com.brarorio.huizhang.user.UserManager;
import com.easemob.chat.EMChatManager;

public class LoginTest extends AppHarness {
	private LoginActivity login;

	@Before
	public void openLoginScreen() throws Exception {
		// Leaves no chat user from before, so the chat user checked after sign-in is the one this
		// login set.
		EMChatManager.getInstance().logout();
		PrefsUtils.setBooleanValue(RuntimeEnvironment.getApplication(), Constants.NOT_FIRST_RUN, true);
		login = (LoginActivity) startFromLauncher();
	}

	private void type(int id, String text) {
		((EditText) login.findViewById(id)).setText(text);
	}

	private Button button(int id) {
		return (Button) login.findViewById(id);
	}

	private void askCode(String mobile) throws Exception {
		type(R.id.edt_mobile, mobile);
		button(R.id.btn_getcode).performClick();
		// Waits for any of three ends: login enabled when the code was sent, a dialog for an
		// unknown mobile, or the get-code button still showing its own label when nothing was
		// sent.
		waitFor(() -> button(R.id.btn_login).isEnabled() || ShadowAlertDialog.getLatestAlertDialog() != null
				|| button(R.id.btn_getcode).getText().toString().equals(login.getString(R.string.login_get_code)));
	}

	@Test
	public void codeThenLoginOpensTheMainScreenWithTheSavedUserAndChat() throws Exception {
		askCode("13800000001");
		assertTrue(button(R.id.btn_login).isEnabled());
		// While counting down, the button is disabled and its text ends in the seconds suffix.
		assertFalse("the button counts down", button(R.id.btn_getcode).isEnabled());
		assertTrue(button(R.id.btn_getcode).getText().toString().endsWith(login.getString(R.string.second_title)));

		// The code is the one the server stored for this mobile.
		type(R.id.edt_code, server.smsCode("13800000001"));
		button(R.id.btn_login).performClick();
		waitFor(() -> login.isFinishing());
		assertEquals(MainActivity.class, followStartedActivity().getClass());
		User user = UserManager.getInstance().getUser();
		assertEquals("13800000001", user.getMobile());
		assertTrue(server.hasSession(user.getTokenId()));
		// The chat login uses the vendor's imId from the server.
		assertEquals(server.vendorByMobile("13800000001").getString("imId"), EMChatManager.getInstance().getCurrentUser());
	}

	@Test
	public void wrongCodeShowsTheBackendsMessageAndStays() throws Exception {
		askCode("13800000001");
		// Picks a code that surely differs from the one the server sent.
		type(R.id.edt_code, "000000".equals(server.smsCode("13800000001")) ? "111111" : "000000");
		button(R.id.btn_login).performClick();
		// The first toast is the code-sent one, so the wait goes on until a different toast, the
		// backend's message, appears.
		waitFor(() -> ShadowToast.getLatestToast() != null && !ShadowToast.getTextOfLatestToast().equals(login.getString(R.string.login_get_code_success)));
		assertFalse(ShadowToast.getTextOfLatestToast().isEmpty());
		assertFalse(login.isFinishing());
		assertNull(UserManager.getInstance().getUser());
	}

	@Test
	public void unknownMobileIsToldToApplyAndOkOpensTheApplication() throws Exception {
		askCode("13900000009");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// No code was sent, so there is no countdown and get-code stays enabled.
		assertTrue(button(R.id.btn_getcode).isEnabled());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(ApplyActivity.class, followStartedActivity().getClass());
	}

	@Test
	public void emptyOrMalformedMobileSendsNothing() throws Exception {
		// Empty, seven digits, and eleven digits not starting with 1: each is refused on the
		// device, so the server holds no code for any of them.
		for (String mobile : new String[] { "", "1380000", "23800000001" }) {
			askCode(mobile);
			assertEquals(login.getString(R.string.v_phone_num), ShadowToast.getTextOfLatestToast());
			assertNull(server.smsCode(mobile));
		}
	}

	@Test
	public void applicationReachesTheBackendAndReturns() throws Exception {
		login.findViewById(R.id.txt_apply).performClick();
		ApplyActivity apply = (ApplyActivity) followStartedActivity();
		// Fields are id/text pairs, with the ids written as strings and parsed back when filled
		// in.
		String[][] form = { { "" + R.id.edt_name, "王经理" }, { "" + R.id.edt_city, "上海" }, { "" + R.id.edt_place, "滨江会所" },
				{ "" + R.id.edt_mobile, "13900000009" }, { "" + R.id.edt_email, "" } };
		for (String[] field : form) {
			((EditText) apply.findViewById(Integer.parseInt(field[0]))).setText(field[1]);
		}
		apply.findViewById(R.id.btn_apply).performClick();
		idle();
		// The empty email is refused before any request, so the server has no application.
		assertEquals("a missing field is refused", apply.getString(R.string.v_email), ShadowToast.getTextOfLatestToast());
		assertTrue(server.applications().isEmpty());

		((EditText) apply.findViewById(R.id.edt_email)).setText("wang@example.com");
		apply.findViewById(R.id.btn_apply).performClick();
		waitFor(() -> apply.isFinishing());
		assertEquals(apply.getString(R.string.login_apply_success), ShadowToast.getTextOfLatestToast());
		// The server keeps the application as it was sent.
		assertEquals("滨江会所", server.applications().get(0).getString("placeName"));
	}
}
