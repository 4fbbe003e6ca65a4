/*
 * Runs one version check per start. onStartCommand sends the request, and the callback parses the
 * reply with fastjson and posts the result to the main thread. done then works out the upgrade
 * type, broadcasts it and, for a check made at app start, opens the dialog. upgradeType and
 * compareVersion touch no Android state, so the decision can be tested without the network.
 * stopSelf with a startId only stops the service when it matches the latest start, so a check that
 * ends early does not end a later one.
 */
package com.brarorio.huizhang.upgrade;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.brarorio.http.request.EtResponse;
import com.brarorio.http.request.RequestConstants;
import com.brarorio.huizhang.common.ActivityFactory;
import com.brarorio.huizhang.common.AppUtils;
import com.brarorio.huizhang.common.Constants;
import com.brarorio.huizhang.common.PrefsUtils;
import com.brarorio.log.MLog;

/**
 * Checks the backend for a newer app or web bundle. It always broadcasts, within the app,
 * Constants.ACTION_CHECK_VERSION_DOWN with "type" ("app", "h5" or none) and "upgrade_info", and
 * when started from the app's start it opens the upgrade dialog itself. It stops when done.
 */
public class UpgradeService extends Service {
	private static final String TAG = UpgradeService.class.getSimpleName();

	/**
	 * Bound to the main looper, so done always runs on the UI thread, whatever thread the HTTP
	 * callback uses.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		// from falls back to 0 when the intent or its extra is missing.
		final int from = intent == null ? 0 : intent.getIntExtra(Constants.EXTRAS_KEY_FROM, 0);
		UpgradeHttpClient.getInstance(this).getAppVersion(new RequestConstants.RequestRawResultCallback() {
			@Override
			public void onRequestRawResult(EtResponse response) {
				VersionRsp rsp = null;
				// Anything but a reply with code 200, or a body fastjson cannot parse, leaves rsp
				// null. upgradeType turns null into no upgrade, and the broadcast is still sent.
				if (response != null && response.getResponseCode() == 200) {
					try {
						rsp = JSON.parseObject(response.getResponseBody(), VersionRsp.class);
					} catch (Exception e) {
						MLog.e(TAG, e);
					}
				}
				// Copied into a final local so the Runnable can capture it.
				final VersionRsp info = rsp;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						done(from, info, startId);
					}
				});
			}
		});
		// Not sticky: if the process dies during a check, the system does not restart the service
		// for it.
		return START_NOT_STICKY;
	}

	private void done(int from, VersionRsp info, int startId) {
		// The app version comes from AppUtils and the installed H5 version from the H5_PRE_VERSION
		// preference. Both are compared against the reply.
		String type = upgradeType(AppUtils.getApplicationVersion(),
				PrefsUtils.getString(this, Constants.H5_PRE_VERSION), info);
		MLog.d(TAG, "from=" + from + " type=" + type);
		Intent result = new Intent(Constants.ACTION_CHECK_VERSION_DOWN);
		result.putExtra("type", type);
		result.putExtra(Constants.EXTRAS_UPGRADE_INFO, info);
		LocalBroadcastManager.getInstance(this).sendBroadcast(result);
		// The dialog opens only for a check made at app start that found an upgrade. All other
		// callers get only the broadcast.
		if (from == Constants.UPGRADE_FROM_START && type != null) {
			Intent dialog = ActivityFactory.getActivity(ActivityFactory.UPGRADE_DIALOG_ACTIVITY);
			dialog.putExtra("type", type);
			dialog.putExtra(Constants.EXTRAS_UPGRADE_INFO, info);
			// A Service has no task of its own, so starting an activity from it needs
			// FLAG_ACTIVITY_NEW_TASK.
			dialog.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(dialog);
		}
		stopSelf(startId);
	}

	/**
	 * "app" when the backend has a newer app, else "h5" when it has a newer web bundle than the
	 * one installed (none recorded counts as the oldest), else null.
	 */
	static String upgradeType(String appVersion, String h5Version, VersionRsp info) {
		if (info == null) {
			return null;
		}
		// The app check comes first, so when both the app and the H5 bundle are newer, the result
		// is "app".
		if (compareVersion(info.getAppVersion(), appVersion) > 0) {
			return "app";
		}
		if (compareVersion(info.getH5Version(), h5Version) > 0) {
			return "h5";
		}
		return null;
	}

	/** Compares dotted version numbers part by part; a missing or non-numeric part counts as 0. */
	static int compareVersion(String a, String b) {
		String[] pa = a == null ? new String[0] : a.trim().split("\\.");
		String[] pb = b == null ? new String[0] : b.trim().split("\\.");
		// The shorter version is padded with zeros. Example: "1.10" against "1.9" gives 10-9 = 1,
		// so it is newer; "2.0" against "2" gives 0.
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			int diff = part(pa, i) - part(pb, i);
			if (diff != 0) {
				// Only the sign matters to callers. The value is the difference between the first
				// unequal parts.
				return diff;
			}
		}
		return 0;
	}

	private static int part(String[] parts, int i) {
		try {
			// The string is split on dots only, so a part like "3-beta" fails to parse and counts
			// as 0.
			return i < parts.length ? Integer.parseInt(parts[i]) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
