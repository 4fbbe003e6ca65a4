/*
 * Robolectric tests of the me tab (WodeFragment in MainActivity) and the screens it opens:
 * profile, nickname and biography editors, feedback, about, the upgrade check and logout.
 * openMeTab signs a vendor in, starts from the launcher and waits until the tab's user and place
 * data have arrived. Tests then read the UI through meTab, places and visibleTexts. backendPost
 * changes backend data under the signed-in token, as another session would. leaveAndReturn pauses
 * and resumes to trigger a reload. crop and edit drive activity-for-result flows by hand through
 * ShadowActivity. The user field is shared state: openMeTab sets it, and backendPost and the
 * logout test read its token.
 */
package com.brarorio.huizhang.wode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import com.alibaba.fastjson.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import com.brarorio.huizhang.AppHarness;
import com.brarorio.huizhang.MediaStoreProvider;
import com.brarorio.huizhang.R;
import com.brarorio.huizhang.api.ApiConstants;
import com.brarorio.huizhang.common.ActivityFactory;
import com.brarorio.huizhang.common.Constants;
import com.brarorio.huizhang.common.PrefsUtils;
import com.brarorio.huizhang.login.LoginActivity;
import com.brarorio.huizhang.main.MainActivity;
import com.brarorio.huizhang.upgrade.UpgradeDialogActivity;
import com.brarorio.huizhang.upgrade.UpgradeService;
import com.brarorio.huizhang.upgrade.VersionRsp;
import com.brarorio.huizhang.user.User;
import com.brarorio.huizhang.user.UserManager;
import com.brarorio.utils.DateUtils;

public class WodeTest extends AppHarness {
	/**
	 * Set only by openMeTab. backendPost dereferences it, so it must run after openMeTab in the
	 * same test.
	 */
	private User user;

	/** The app started by a signed-in vendor, on the me tab, once the user and places have come. */
	private MainActivity openMeTab(String mobile) throws Exception {
		// Set before the launcher start so the app takes its not-first-run path.
		PrefsUtils.setBooleanValue(RuntimeEnvironment.getApplication(), Constants.NOT_FIRST_RUN, true);
		user = signIn(mobile);
		MainActivity main = (MainActivity) startFromLauncher();
		main.findViewById(R.id.tab4).performClick();
		// The nickname and the place list arrive separately, so the wait needs both. Tests read
		// the tab right after return and rely on this.
		waitFor(() -> UserManager.getInstance().getUser().getNickName() != null && places(main).size() > 0);
		return main;
	}

	private static View meTab(Activity main) {
		// Searches the fragments MainActivity holds. If the tab was never added, an AssertionError
		// is thrown rather than a null being returned.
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
		// Checking for a null adapter inside the loop condition yields an empty list before data
		// arrives. waitFor then keeps polling instead of failing on a NullPointerException.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			// getView with a null convertView builds a fresh row for each position, so every row
			// is read from the adapter, not only those on screen.
			names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_place_name)).getText().toString());
		}
		return names;
	}

	/** A change made on the backend by the vendor's session elsewhere (the web site). */
	private void backendPost(String path, String json) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
		c.setRequestMethod("POST");
		// The backend identifies the session by this token header, the same token the app holds.
		c.setRequestProperty("token", user.getTokenId());
		c.setDoOutput(true);
		// The body is encoded as UTF-8 so the Chinese place names reach the server intact.
		c.getOutputStream().write(json.getBytes("UTF-8"));
		// Asserting 200 makes a refused change fail here, not later as a confusing wait timeout.
		assertEquals(200, c.getResponseCode());
	}

	private static void leaveAndReturn(Activity activity) {
		Instrumentation in = ShadowInstrumentation.getInstrumentation();
		// Pause then resume through instrumentation is the smallest lifecycle step that runs the
		// tab's on-return refresh.
		in.callActivityOnPause(activity);
		in.callActivityOnResume(activity);
	}

	@Test
	public void meTabShowsTheVendorAndPlacesAndRefreshesOnReturn() throws Exception {
		// Only this test uses the second vendor, whose data it changes.
		MainActivity main = openMeTab("13800000002");
		List<String> texts = visibleTexts(meTab(main));
		// Checks the place name and completeness text, and that the login prompt is absent while
		// signed in.
		assertTrue(texts.toString(), texts.contains("湖畔小筑") && texts.contains("资料完整度 75 %") && !texts.contains("登录 / 注册"));
		assertTrue(texts.toString(), texts.containsAll(List.of("个人资料", "编辑场地", "意见反馈", "检查更新", "关于我们", "退出登录")));
		assertEquals(List.of("西湖湖畔会所"), places(main));

		// Nickname cleared and a place renamed elsewhere: back on the tab, both show; without a
		// nickname the tab says the default prefix and the mobile's last four digits.
		backendPost("loginservice/user", "{\"nickName\":\"\"}");
		backendPost("productservice/vendor/places", "{\"id\":\"p3\",\"fullName\":\"西湖会所\"}");
		leaveAndReturn(main);
		waitFor(() -> places(main).equals(List.of("西湖会所")) && "".equals(UserManager.getInstance().getUser().getNickName()));
		// Worked example: mobile 13800000002 has last four digits "0002", so with an empty
		// nickname the tab shows the prefix plus "0002".
		assertTrue(visibleTexts(meTab(main)).toString(), visibleTexts(meTab(main)).contains("用户0002"));

		// Logged out, the tab offers login.
		UserManager.getInstance().setUser(null);
		// A fresh MainActivity with the tabid extra opens directly on the me tab, with no user
		// set.
		MainActivity loggedOut = launch(MainActivity.class, new Intent().putExtra("tabid", R.id.tab4));
		View login = meTab(loggedOut).findViewById(R.id.txt_login);
		assertEquals(View.VISIBLE, login.getVisibility());
		login.performClick();
		assertEquals(LoginActivity.class, followStartedActivity().getClass());
	}

	@Test
	public void meTabStaysWhenRepliesCantBeUsed() throws Exception {
		MainActivity main = openMeTab("13800000001");
		// Logged out while the reload of the user is on its way.
		leaveAndReturn(main);
		// The logout is posted to the main looper so it runs after the reload has been sent. idle
		// runs it, letRequestsInFlightEnd lets the reply come back, and the second idle delivers
		// it. The reply must not bring the user back.
		new Handler(Looper.getMainLooper()).post(() -> UserManager.getInstance().setUser(null));
		idle();
		letRequestsInFlightEnd();
		idle();
		assertNull(UserManager.getInstance().getUser());

		// The places come back as a web page, not JSON: the error is told and the tabs stay.
		ApiConstants.API_HOST_DEBUG = server.baseUrl() + "h5/detail?id=p1&";
		leaveAndReturn(main);
		idle();
		letRequestsInFlightEnd();
		idle();
		assertFalse(main.isFinishing());
		assertEquals(main.getString(R.string.response_error), ShadowToast.getTextOfLatestToast());
	}

	/** Logout from the two screens of this area: the logout request carries the token; chat logs out. */
	@Test
	public void logoutFromTheMeTabAndTheProfileEndsTheSession() throws Exception {
		// Runs the whole flow twice, from the tab's logoff row and from the profile screen.
		// openMeTab signs in anew each time.
		for (int from : new int[] { R.id.line_logoff, R.id.txt_userinfo }) {
			MainActivity main = openMeTab("13800000001");
			Activity screen = main;
			if (from == R.id.txt_userinfo) {
				meTab(main).findViewById(from).performClick();
				screen = followStartedActivity();
			}
			screen.findViewById(R.id.line_logoff).performClick();
			// Logout waits on a confirm dialog; only its positive button goes on.
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			idle();
			assertTrue(screen.isFinishing());
			Activity login = followStartedActivity();
			assertEquals(LoginActivity.class, login.getClass());
			assertEquals("the last mobile is prefilled", "13800000001", ((EditText) login.findViewById(R.id.edt_mobile)).getText().toString());
			assertNull(UserManager.getInstance().getUser());
			assertNull("chat logs out", com.easemob.chat.EMChatManager.getInstance().getCurrentUser());
			// The token is read from this pass's sign-in. The server ends the session only once
			// the logout request arrives, so the test waits for that.
			String token = user.getTokenId();
			waitFor(() -> !server.hasSession(token));
		}
	}

	/** What the camera app does: writes its photo where it was asked to. */
	private static void takePhoto(Uri output) throws Exception {
		// A solid 300 x 300 bitmap saved as JPEG at quality 90. Written through getPath, so the
		// Uri must be a file Uri.
		Bitmap photo = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.rgb(200, 40, 40));
		try (FileOutputStream out = new FileOutputStream(output.getPath())) {
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	@Test
	public void profileShowsTheUserAndUploadsANewAvatarFromCameraOrAlbum() throws Exception {
		MainActivity main = openMeTab("13800000001");
		meTab(main).findViewById(R.id.img_avatar).performClick();
		UserInfoActivity profile = (UserInfoActivity) followStartedActivity();
		JSONObject vendor = server.vendorByMobile("13800000001");
		List<String> texts = visibleTexts(profile.getWindow().getDecorView());
		// The expected date is formatted with the app's own DateUtils helper, so the check matches
		// whatever pattern the screen uses.
		assertTrue(texts.toString(), texts.containsAll(List.of(DateUtils.getyyyyMMdd(1420070400000L),
				vendor.getString("nickName"), vendor.getString("biography"))));

		// Album: the picked picture goes to the crop.
		profile.findViewById(R.id.img_avatar).performClick();
		// The popup is reached through the activity's popupWindow field, since it is not in the
		// activity's view tree.
		profile.popupWindow.getContentView().findViewById(R.id.album_bt).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		Uri picked = Uri.fromFile(new File(profile.getExternalFilesDir(null), "album.jpg"));
		takePhoto(picked);
		shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		// The crop request must carry the picked Uri unchanged as its data.
		assertEquals(picked, shadowOf(profile).getNextStartedActivityForResult().intent.getData());

		// The provider is registered under the media store authority before the camera button. The
		// output Uri from EXTRA_OUTPUT is then mapped back to a file with MediaStoreProvider.file.
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		// Camera: the photo, cropped to 150 x 150, is uploaded and becomes the avatar on the backend.
		profile.findViewById(R.id.img_avatar).performClick();
		profile.popupWindow.getContentView().findViewById(R.id.tack_bt).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(profile).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri output = Uri.fromFile(MediaStoreProvider.file(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
		takePhoto(output);
		// The camera returns no data intent, so the activity must find the photo at the output it
		// chose; the crop request's data must equal that file Uri.
		shadowOf(profile).receiveResult(camera.intent, Activity.RESULT_OK, null);
		ShadowActivity.IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
		assertEquals(output, crop.intent.getData());
		Bitmap cropped = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(output.getPath()), 150, 150, true);
		shadowOf(profile).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		// assertSame shows the very bitmap from the crop's "data" extra is what the avatar view
		// displays.
		assertSame(cropped, ((BitmapDrawable) ((ImageView) profile.findViewById(R.id.img_avatar)).getDrawable()).getBitmap());
		// The upload runs in the background. The wait ends when the backend's avatar URL differs
		// from the one read before the upload.
		waitFor(() -> !vendor.getString("avatarUrl").equals(server.vendorByMobile("13800000001").getString("avatarUrl")));
		String avatar = server.vendorByMobile("13800000001").getString("avatarUrl");
		assertEquals(avatar, UserManager.getInstance().getUser().getAvatarUrl());
		assertTrue(avatar, avatar.startsWith(server.baseUrl() + "media/"));
		// The path after "media/" names the stored file; a non-empty byte array shows the picture
		// itself was uploaded.
		assertTrue(server.media(avatar.substring((server.baseUrl() + "media/").length())).length > 0);
		assertEquals("头像上传成功", ShadowToast.getTextOfLatestToast());
	}

	/** Picks a picture in the album and hands back what the crop app returns for it. */
	private static void crop(UserInfoActivity profile, Intent cropped) {
		profile.findViewById(R.id.img_avatar).performClick();
		profile.popupWindow.getContentView().findViewById(R.id.album_bt).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
		// A fixed content Uri stands for the picked picture; only the crop's answer matters to the
		// caller.
		shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivityForResult().intent, Activity.RESULT_OK, cropped);
	}

	@Test
	public void anAvatarNotCroppedOrNotUploadedIsNotReportedUploaded() throws Exception {
		signIn("13800000001");
		String avatar = server.vendorByMobile("13800000001").getString("avatarUrl");
		UserInfoActivity profile = launch(UserInfoActivity.class, ActivityFactory.getActivity(ActivityFactory.USER_INFO_ACTIVITY));
		// The crop app gives back no picture: nothing is sent.
		crop(profile, new Intent());
		idle();
		letRequestsInFlightEnd();
		idle();
		assertNull(ShadowToast.getLatestToast());

		// The upload is refused: that address of the backend takes none.
		ApiConstants.QINIU_UPLOAD_HOST = server.baseUrl() + "nowhere/";
		crop(profile, new Intent().putExtra("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888)));
		// No toast comes on refusal, so the upload's reply is detected by the log line that
		// UserInfoActivity writes with "ResponseInfo:".
		waitFor(() -> ShadowLog.getLogsForTag("UserInfoActivity").stream().anyMatch(l -> l.msg.contains("ResponseInfo:")));
		idle();
		assertNull(ShadowToast.getLatestToast());
		assertEquals(avatar, server.vendorByMobile("13800000001").getString("avatarUrl"));
	}

	/** Opens the edit screen the profile row asks for, saves the text typed there and hands the result back. */
	private static Activity edit(UserInfoActivity profile, int row, int field, String text) throws Exception {
		profile.findViewById(row).performClick();
		ShadowActivity.IntentForResult asked = shadowOf(profile).getNextStartedActivityForResult();
		// The editor class is the one the request names. Launching with that same intent keeps its
		// extras. The cast is unchecked.
		Activity editor = launch((Class<? extends Activity>) Class.forName(asked.intent.getComponent().getClassName()), asked.intent);
		((EditText) editor.findViewById(field)).setText(text);
		editor.findViewById(R.id.btn_title_right).performClick();
		// Saving goes to the backend first, so the editor finishes only after its reply.
		waitFor(editor::isFinishing);
		// The editor's result code and intent are handed back to the profile, as the system would
		// on return.
		shadowOf(profile).receiveResult(asked.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		return editor;
	}

	@Test
	public void nicknameAndBiographyAreSavedToTheBackendAndShownOnReturn() throws Exception {
		MainActivity main = openMeTab("13800000001");
		meTab(main).findViewById(R.id.txt_userinfo).performClick();
		UserInfoActivity profile = (UserInfoActivity) followStartedActivity();
		// The leading and trailing spaces must be trimmed: the backend later holds "浦江会场_2"
		// without them.
		assertEquals(NicknameEditActivity.class, edit(profile, R.id.line_nickname, R.id.edt_nickname, "  浦江会场_2 ").getClass());
		assertEquals(BiographyEditActivity.class, edit(profile, R.id.line_biography, R.id.edt_biography, "十年会场运营，欢迎咨询").getClass());
		JSONObject vendor = server.vendorByMobile("13800000001");
		assertEquals("浦江会场_2", vendor.getString("nickName"));
		assertEquals("十年会场运营，欢迎咨询", vendor.getString("biography"));
		assertTrue(visibleTexts(profile.getWindow().getDecorView()).containsAll(List.of("浦江会场_2", "十年会场运营，欢迎咨询")));

		profile.finish();
		leaveAndReturn(main);
		// After the profile closes and main resumes, the refreshed tab must show the new nickname.
		waitFor(() -> visibleTexts(meTab(main)).contains("浦江会场_2"));
	}

	@Test
	public void nicknameCheckRefusesAndSaysWhy() throws Exception {
		signIn("13800000001");
		String before = server.vendorByMobile("13800000001").getString("nickName");
		NicknameEditActivity editor = launch(NicknameEditActivity.class, ActivityFactory.getActivity(ActivityFactory.USER_NICKNAME_EDIT_ACTIVITY));
		// Worked examples: " 王 " trims to one character and "一二三四五六七八九十一二三四五六七" has 17, so both
		// fail the length rule. "!" and the inner space in "Wang Wu" fail the character rule,
		// since trimming only removes spaces at the ends.
		String[][] refusals = { { " 王 ", "昵称需为2到16个字符" }, { "一二三四五六七八九十一二三四五六七", "昵称需为2到16个字符" },
				{ "王五!", "昵称只能包含中文、字母、数字和下划线" }, { "Wang Wu", "昵称只能包含中文、字母、数字和下划线" } };
		for (String[] refusal : refusals) {
			((EditText) editor.findViewById(R.id.edt_nickname)).setText(refusal[0]);
			editor.findViewById(R.id.btn_title_right).performClick();
			idle();
			assertEquals(refusal[0], refusal[1], ShadowToast.getTextOfLatestToast());
			assertFalse(editor.isFinishing());
			// After signIn alone the local user's nickname is null; a refused save must leave it
			// so.
			assertNull(UserManager.getInstance().getUser().getNickName());
		}
		assertEquals(before, server.vendorByMobile("13800000001").getString("nickName"));
	}


	@Test
	public void feedbackIsWrittenAndListed() throws Exception {
		MainActivity main = openMeTab("13800000001");
		meTab(main).findViewById(R.id.line_feedback).performClick();
		idle();
		Activity feedback = followStartedActivity();
		assertEquals(FeedbackActivity.class, feedback.getClass());
		View conversation = feedback.findViewById(R.id.fragment_container);
		// find returns the first view of the type inside the container: the input box, the send
		// button and the list.
		find(conversation, EditText.class).setText("希望能导出订单");
		find(conversation, Button.class).performClick();
		ListView list = find(conversation, ListView.class);
		assertEquals(1, list.getAdapter().getCount());
		// The sent message is listed with the "我：" prefix.
		assertEquals("我：希望能导出订单", list.getAdapter().getItem(0));
	}

	/** Runs the upgrade check the screen started last (the app's start also checked) and returns the screen opened on its answer. */
	private static Intent answerUpgradeCheck(Activity screen) throws Exception {
		Intent check = null;
		// The app's start also starts a check, so the queue is drained and only the last service
		// intent, the one this screen started, is kept.
		for (Intent started; (started = shadowOf(screen).getNextStartedService()) != null;) {
			check = started;
		}
		assertEquals(UpgradeService.class.getName(), check.getComponent().getClassName());
		assertEquals(Constants.UPGRADE_FROM_WODE, check.getIntExtra(Constants.EXTRAS_KEY_FROM, 0));
		// The service is built by hand from that intent and given one start command with flags 0
		// and start id 1.
		Robolectric.buildService(UpgradeService.class, check).create().startCommand(0, 1);
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// idle lets any further answer arrive before the next line asserts that no second screen
		// opened.
		idle();
		// Only the screen that asked answers: one check, one dialog.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		return opened;
	}

	@Test
	public void upgradeCheckFromTheMeTabAndAboutUsWhichShowsTheVersionAndDials() throws Exception {
		MainActivity main = openMeTab("13800000001");
		meTab(main).findViewById(R.id.line_check_upgrade).performClick();
		idle();
		// While the check runs, another app's broadcast of its action opens nothing.
		main.sendBroadcast(new Intent(Constants.ACTION_CHECK_VERSION_DOWN).putExtra("type", "app")
				.putExtra(Constants.EXTRAS_UPGRADE_INFO, new VersionRsp()));
		idle();
		assertNull(shadowOf(main).peekNextStartedActivity());
		assertEquals(UpgradeDialogActivity.class.getName(), answerUpgradeCheck(main).getComponent().getClassName());

		meTab(main).findViewById(R.id.line_about_us).performClick();
		Activity about = followStartedActivity();
		assertEquals(AboutUsActivity.class, about.getClass());
		assertEquals("1.0.0", ((TextView) about.findViewById(R.id.txt_version)).getText().toString());
		about.findViewById(R.id.txt_check_upgrade).performClick();
		idle();
		Intent dialog = answerUpgradeCheck(about);
		assertEquals(UpgradeDialogActivity.class.getName(), dialog.getComponent().getClassName());
		// The version in the dialog comes from the check's answer, not from the about screen.
		assertEquals("1.1.0", ((VersionRsp) dialog.getSerializableExtra(Constants.EXTRAS_UPGRADE_INFO)).getAppVersion());

		// The phone number row dials and does not call directly.
		about.findViewById(R.id.txt_phoneNum).performClick();
		Intent dial = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4000000000", dial.getDataString());
	}
}
