/*
 * Process-wide singleton that asks the server for the current version data through one
 * RequestManager, built from the first context passed in. Each getAppVersion call sets the version
 * URL and the raw-result callback on that shared manager before sending a GET.
 */
package com.brarorio.huizhang.upgrade;

import android.content.Context;

import com.brarorio.http.request.RequestConstants;
import com.brarorio.http.request.RequestManager;
import com.brarorio.huizhang.api.ApiConstants;

public class UpgradeHttpClient {
	private static UpgradeHttpClient mUpgradeHttpClient = null;
	private Context mContext;
	private RequestManager mRequestManager;

	private UpgradeHttpClient(Context context) {
		mContext = context;
		mRequestManager = new RequestManager(mContext);
	}

	public static synchronized UpgradeHttpClient getInstance(Context context) {
		if (mUpgradeHttpClient == null) {
			mUpgradeHttpClient = new UpgradeHttpClient(context);
		}
		return mUpgradeHttpClient;
	}

	public void getAppVersion(RequestConstants.RequestRawResultCallback callBack) {
		mRequestManager.setUrl(ApiConstants.get_API_URL_VERSION());
		mRequestManager.setmRequestRawResultCallback(callBack);
		mRequestManager.sendGet();
	}
}
