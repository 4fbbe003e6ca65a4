/*
 * Runs one lookup per start. The ids from the intent are joined with commas into the query, and
 * the request goes out through a fresh RequestManager. The callback writes each returned user into
 * the preferences file and then broadcasts. The stored text is the server's user object as
 * received, keyed by its imId, so readers open the same file and parse the entry for an id.
 */
package com.brarorio.huizhang.user;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.brarorio.http.request.EtResponse;
import com.brarorio.http.request.RequestConstants;
import com.brarorio.http.request.RequestManager;
import com.brarorio.huizhang.api.ApiConstants;
import com.brarorio.huizhang.common.Constants;
import com.brarorio.log.MLog;

/**
 * Fetches the names and avatars of the chat partners whose IM ids come in the extra "im_ids",
 * keeps each as JSON in the preferences file "im_users" under its IM id, and broadcasts
 * Constants.ACTION_IM_UPDATE_DOWN. It stops when done.
 */
public class ImInfoService extends Service {
	private static final String TAG = ImInfoService.class.getSimpleName();
	/**
	 * Public so readers can open the same preferences file by name.
	 */
	public static final String SHARED_PREF = "im_users";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		ArrayList<String> ids = intent == null ? null : intent.getStringArrayListExtra(Constants.EXTRAS_KEY_IM_IDS);
		// Nothing to look up, so the service stops at once instead of sending an empty query.
		if (ids == null || ids.isEmpty()) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		StringBuilder query = new StringBuilder();
		// Ids are appended as given, with a comma before every id but the first. Example: three
		// ids a, b, c give a,b,c.
		for (String id : ids) {
			query.append(query.length() == 0 ? "" : ",").append(id);
		}
		RequestManager request = new RequestManager(this);
		request.setUrl(ApiConstants.get_API_URL_IM_USERS() + "?imIds=" + query);
		request.setmRequestRawResultCallback(new RequestConstants.RequestRawResultCallback() {
			@Override
			public void onRequestRawResult(EtResponse response) {
				// Only a 200 reply is read. Anything else keeps the old entries and sends no
				// broadcast.
				if (response != null && response.getResponseCode() == 200) {
					try {
						// A body without a "users" array throws, is logged, and nothing is stored.
						JSONArray users = new JSONObject(response.getResponseBody()).getJSONArray("users");
						SharedPreferences.Editor editor = getSharedPreferences(SHARED_PREF, MODE_PRIVATE).edit();
						for (int i = 0; i < users.length(); i++) {
							JSONObject user = users.getJSONObject(i);
							// A later entry with the same imId replaces an earlier one. Ids
							// missing from the reply keep whatever entry they already had.
							editor.putString(user.getString("imId"), user.toString());
						}
						// commit writes synchronously before the broadcast goes out, so a receiver
						// that reads the file sees the new entries.
						editor.commit();
						// A system-wide broadcast through the Context, unlike the local one
						// UpgradeService uses.
						sendBroadcast(new Intent(Constants.ACTION_IM_UPDATE_DOWN));
					} catch (Exception e) {
						MLog.e(TAG, e);
					}
				}
				// Reached on success, on a failed reply and after an error alike, so each start
				// ends once its reply arrives.
				stopSelf(startId);
			}
		});
		request.sendGet();
		return START_NOT_STICKY;
	}
}
