/*
 * Drives the place editor through the app's real screens under Robolectric, the way a signed-in
 * vendor reaches it. openHub marks the guide as seen, signs in and starts the launcher, then walks
 * from the me tab to the editor. The other helpers click a view and follow the activity that click
 * started, hand a finished screen's result back to the screen that started it, and read the latest
 * popup, dialog, toast and on-screen texts. Each reader runs pending main-looper work first, so
 * what the app posts has already landed.
 */
package com.brarorio.huizhang.editplace;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.brarorio.huizhang.AppHarness;
import com.brarorio.huizhang.R;
import com.brarorio.huizhang.common.Constants;
import com.brarorio.huizhang.common.PrefsUtils;
import com.brarorio.huizhang.editplace.editspace.EditPlaceActivity;
import com.brarorio.huizhang.main.MainActivity;
import com.brarorio.huizhang.user.UserManager;

/** The way into the place editor, as a vendor goes: the me tab's "edit place", then its screens. */
abstract class EditPlaceScreens extends AppHarness {

	/** Signs the vendor in, starts the app and opens the editor of the named place from the me tab. */
	protected EditPlaceActivity openHub(String mobile, String placeName) throws Exception {
		// Without this flag the launcher opens the guide instead of the main screen, and the cast
		// below would fail.
		PrefsUtils.setBooleanValue(RuntimeEnvironment.getApplication(), Constants.NOT_FIRST_RUN, true);
		signIn(mobile);
		MainActivity main = (MainActivity) startFromLauncher();
		main.findViewById(R.id.tab4).performClick();
		idle();
		final ListView places = (ListView) main.findViewById(R.id.lv_spacename);
		// The tab has its places and its vendor (the user's answer, asked on every resume).
		waitFor(() -> places.getAdapter() != null && UserManager.getInstance().getUser().getNickName() != null);
		// With several places this click shows a popup list to choose from; with one place it
		// starts the editor directly.
		main.findViewById(R.id.txt_editplace).performClick();
		idle();
		// The tab's own list tells which of the two paths the click took, so placeName may be null
		// only for a vendor with a single place; otherwise placeName.equals would throw.
		if (places.getAdapter().getCount() > 1) {
			ListView list = (ListView) popup().getContentView().findViewById(R.id.listview);
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				// Rows are matched on the full name, and a name matching no row clicks nothing.
				if (placeName.equals(((PlaceInfo) list.getAdapter().getItem(i)).getFullName())) {
					shadowOf(list).performItemClick(i);
				}
			}
		}
		// Whichever path was taken, the editor is the activity the last click asked to start.
		return (EditPlaceActivity) next();
	}

	/** Clicks the view and starts the screen the click asked for. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T open(View clickable) throws Exception {
		// T is inferred from the caller's assignment; the cast is unchecked, so a wrong screen
		// type fails with a ClassCastException at the caller.
		clickable.performClick();
		return (T) next();
	}

	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next() throws Exception {
		// Pending looper work runs first so that the startActivity a click posted has actually
		// been issued before the harness follows it.
		idle();
		return (T) followStartedActivity();
	}

	/** The screen has finished: its result goes back to the screen that started it, as the system does. */
	protected static void returnTo(Activity caller, Activity screen) {
		// Runs posted work first so a finish() the screen posted has happened; the assert then
		// fails loudly when the screen did not close.
		idle();
		assertTrue(screen.getClass().getSimpleName() + " is still open", screen.isFinishing());
		// Delivers the screen's start intent, result code and result data to the caller's
		// onActivityResult; idling again lets the caller's refresh run.
		shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		idle();
	}

	/** Lets the main looper run a moment, so layouts, short delays and popups' closing are done. */
	protected static void settle() {
		// Advances the looper clock by 300 ms and runs whatever falls due in that time, not only
		// the tasks that are already ready.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	protected static PopupWindow popup() {
		// Robolectric keeps the most recently shown popup, so call this right after the click that
		// opens one, or an earlier popup may be returned.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Answers the dialog showing with its OK button. */
	protected static void confirm() {
		// The latest alert dialog is the one most recently shown, so this answers the dialog the
		// last click opened.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** The text of the last toast shown (the app posts its toasts to the main looper). */
	protected static String toast() {
		idle();
		return ShadowToast.getTextOfLatestToast();
	}

	protected static List<String> texts(Activity screen) {
		// Collects the texts from the whole window, starting at the decor view.
		return visibleTexts(screen.getWindow().getDecorView());
	}
}
