/*
 * Shared base for the order and schedule tests; the static helpers rely on the server and idle
 * from AppHarness. openMain signs in, starts the app from the launcher and waits until the inquiry
 * list has rows or its empty panel. ids, row and drag read and move a ListView as a user would.
 * backend changes server data directly with the signed-in user's token. answerDialog answers the
 * most recent AlertDialog.
 */
package com.brarorio.huizhang.order;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.brarorio.huizhang.AppHarness;
import com.brarorio.huizhang.R;
import com.brarorio.huizhang.common.Constants;
import com.brarorio.huizhang.common.PrefsUtils;
import com.brarorio.huizhang.main.MainActivity;
import com.brarorio.huizhang.user.UserManager;

/** What the order and schedule tests share: the signed-in main screen and a user's gestures on it. */
public abstract class OrderScreens extends AppHarness {

	/** The main screen of a signed-in vendor, started from the launcher, its inquiries loaded (tab1). */
	protected MainActivity openMain(String mobile) throws Exception {
		PrefsUtils.setBooleanValue(RuntimeEnvironment.getApplication(), Constants.NOT_FIRST_RUN, true);
		signIn(mobile);
		MainActivity main = (MainActivity) startFromLauncher();
		ListView list = (ListView) main.findViewById(R.id.list_inquiry);
		// Either condition ends the wait, so a vendor with no inquiries does not hold it up.
		waitFor(() -> !ids(list).isEmpty() || main.findViewById(R.id.line_inquiry_empty).getVisibility() == View.VISIBLE);
		return main;
	}

	/** The order ids of the list's rows, in order. */
	protected static List<String> ids(ListView list) {
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// Items that are not OrderRsp, such as those of header or footer views, are skipped,
			// so an index here is the adapter position minus the header count.
			if (item instanceof OrderRsp) {
				ids.add(((OrderRsp) item).getOrderId());
			}
		}
		return ids;
	}

	/** The row of that order, scrolled into view. */
	protected static View row(ListView list, String orderId) {
		// The order must be in the list; for example, o2 at index 1 with one header is adapter
		// position 2.
		int position = ids(list).indexOf(orderId) + list.getHeaderViewsCount();
		list.setSelection(position);
		idle();
		// Child views are numbered from the first visible position, so that is subtracted after
		// scrolling.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Drags a finger down (dy > 0) or up the list, starting on a row. */
	protected static void drag(ListView list, int dy) {
		long t = SystemClock.uptimeMillis();
		// The gesture starts at the centre of the list, which is on a row.
		float x = list.getWidth() / 2f, y = list.getHeight() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 4; i++) {
			// Four moves each advance a quarter of dy, 10 ms apart; for dy 300 the moves reach y +
			// 75, 150, 225 and 300.
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 4f, 0));
		}
		// The finger lifts at the full distance 50 ms after going down; idle then lets the refresh
		// or page request go out.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y + dy, 0));
		idle();
	}

	/** Changes the backend's data as another client of the vendor would. */
	protected static String backend(String method, String path, String json) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
		c.setRequestMethod(method);
		// The current user's token authorises the call, so a user must be signed in first.
		c.setRequestProperty("token", UserManager.getInstance().getUser().getTokenId());
		if (json != null) {
			c.setDoOutput(true);
			c.getOutputStream().write(json.getBytes("UTF-8"));
		}
		// Any status other than 200 fails the test with the method, path and code.
		if (c.getResponseCode() != 200) {
			throw new AssertionError(method + " " + path + ": " + c.getResponseCode());
		}
		return new String(c.getInputStream().readAllBytes(), "UTF-8");
	}

	/** Types the text into the dialog showing last (if it has a field) and presses its OK button. */
	protected static void answerDialog(String text) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// A null text only presses OK, as for a confirmation or a reason left empty.
		if (text != null) {
			find(dialog.getWindow().getDecorView(), EditText.class).setText(text);
		}
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

}
