/*
 * Static helpers used across the app, all reaching the application context through
 * MainApplication. The version lookup and the data folder return an empty string or null in place
 * of throwing. Toasts are posted to the main looper through one shared Handler, so they can be
 * raised from worker threads such as RequestManager callbacks. The dialog methods call show
 * directly, so they need an activity context and the main thread. The two decline dialogs pass a
 * confirmation on: one as a broadcast, the other as an order update through OrderHttpClient.
 */
package com.brarorio.huizhang.common;

import java.io.File;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Toast;

import com.brarorio.http.request.RequestConstants;
import com.brarorio.huizhang.R;
import com.brarorio.huizhang.main.MainApplication;
import com.brarorio.huizhang.order.OrderHttpClient;
import com.brarorio.log.MLog;

/**
 * App-wide helpers: the application context, version, data folder, toasts and shared dialogs.
 */
public class AppUtils {
	private static final String TAG = AppUtils.class.getSimpleName();
	/**
	 * Created on the main looper when the class loads, so everything posted to it runs on the UI
	 * thread.
	 */
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	public static Context getAppContext() {
		return MainApplication.getAppContext();
	}

	public static String getApplicationVersion() {
		return getApplicationVersion(getAppContext());
	}

	public static String getApplicationVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			MLog.e(TAG, e);
			// Also reached when context is null, since the NullPointerException is caught here as
			// well.
			return "";
		}
	}

	/** The app's own folder for downloaded and copied files (external storage when there is one), or null. */
	public static File getDataDir() {
		Context context = getAppContext();
		if (context == null) {
			return null;
		}
		File dir = context.getExternalFilesDir(null);
		// getExternalFilesDir returns null when shared storage is unavailable; the internal files
		// folder is used then.
		return dir != null ? dir : context.getFilesDir();
	}

	public static void toastShort(Context context, int resId) {
		// A null context falls back to the application context for the string lookup as well.
		Context c = context != null ? context : getAppContext();
		toastShort(c, c.getString(resId));
	}

	/** Safe from any thread: the toast is shown on the main looper. */
	public static void toastShort(Context context, final String msg) {
		// Always the application context, so the posted toast holds no activity that may be gone
		// by the time it runs.
		final Context c = (context != null ? context : getAppContext()).getApplicationContext();
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(c, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void showDialog(Context context, String message) {
		new AlertDialog.Builder(context).setMessage(message).setPositiveButton(R.string.ok, null).show();
	}

	public static int dip2px(Context context, float dp) {
		// Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 1.5 is 15.5,
		// which gives 15; 3 dp is 4.5 + 0.5, which gives 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** Label of an event duration in hours. */
	public static String getDuration(Context context, int eventDuration) {
		// 24 and 12 have their own labels. Any other positive value prints the number followed by
		// the hours label, so 3 gives "3" plus that text. Zero and negative values get the unknown
		// label.
		switch (eventDuration) {
		case 24:
			return context.getString(R.string.oneday_title);
		case 12:
			return context.getString(R.string.halfday_title);
		default:
			return eventDuration > 0 ? eventDuration + context.getString(R.string.anhour_title)
					: context.getString(R.string.unknown_title);
		}
	}

	/** Asks to confirm the decline; on yes, broadcasts action with the orderId for its receiver to go on. */
	public static void showDeclineDialog(final Context context, final String orderId, final String action) {
		new AlertDialog.Builder(context).setMessage(R.string.decline_confirm)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The extra key "orderId" must match the key the receiver of action reads.
						context.sendBroadcast(new Intent(action).putExtra("orderId", orderId));
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

	/** Asks for the reason and sends the order as DECLINED with it. */
	public static void showDeclineReasonDialog(final Activity activity, final String orderId,
			final RequestConstants.RequestRawResultCallback callback) {
		// A plain EditText forms the dialog body; its text is read and trimmed only when OK is
		// pressed.
		final EditText edt = new EditText(activity);
		edt.setHint(R.string.decline_reason_hint);
		new AlertDialog.Builder(activity).setTitle(R.string.decline_reason_title).setView(edt)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Sends status DECLINED with the trimmed reason, which may be empty;
						// callback receives the result.
						OrderHttpClient.getInstance(activity).updateOrder(orderId, "DECLINED",
								edt.getText().toString().trim(), callback);
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}
}
