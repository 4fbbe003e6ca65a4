/*
 * Wraps one shared request manager for posting a fixed avatar-upload request to the media-upload
 * endpoint, and builds Qiniu upload managers aimed at a configured host. getInstance keeps a
 * single instance built from the first context passed, and later contexts are ignored.
 */
package com.brarorio.huizhang.media;

import android.content.Context;

import com.brarorio.http.request.RequestConstants;
import com.brarorio.http.request.RequestManager;
import com.brarorio.huizhang.api.ApiConstants;
import com.qiniu.android.common.ServiceAddress;
import com.qiniu.android.common.Zone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;

public class MediaHttpClient {

	private Context mContext;
	private RequestManager mRequestManager;

	private static MediaHttpClient mMediaHttpClient;

	private MediaHttpClient(Context context) {
		mContext = context;
		mRequestManager = new RequestManager(mContext);
	}

	public static synchronized MediaHttpClient getInstance(Context context) {
		if (mMediaHttpClient == null) {
			mMediaHttpClient = new MediaHttpClient(context);
		}
		return mMediaHttpClient;
	}
	
	/**
	 * Posts a fixed JSON body asking for upload info for one user avatar, and the raw server reply
	 * goes to callBack. URL and callback are set on the shared request manager just before
	 * sending, so they replace whatever an earlier call set.
	 */
	public void mediaUpload(RequestConstants.RequestRawResultCallback callBack){
		String reqJson = "{\"uploadType\":\"USERAVATAR\",\"uploadInfo\":[{\"description\":\"avatar\"}]}";
		mRequestManager.setUrl(ApiConstants.get_API_URL_MEDIA_UPLOAD());
		mRequestManager.setmRequestRawResultCallback(callBack);
		mRequestManager.sendJsonByPost(reqJson);
	}

	/**
	 * An upload manager for ApiConstants.QINIU_UPLOAD_HOST, or for the SDK's own host when that is
	 * not set.
	 */
	public static UploadManager newUploadManager() {
		if (ApiConstants.QINIU_UPLOAD_HOST == null) {
			return new UploadManager();
		}
		// The one configured host is passed as both Zone addresses, so uploads only go to it.
		ServiceAddress host = new ServiceAddress(ApiConstants.QINIU_UPLOAD_HOST);
		return new UploadManager(new Configuration.Builder().zone(new Zone(host, host)).build());
	}
}
