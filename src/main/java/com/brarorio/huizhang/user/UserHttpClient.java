/*
 * Wraps the user endpoints. Each method builds its body, then sets the URL and callback on the one
 * shared RequestManager and sends. Because the manager is shared, its URL and callback are
 * whatever the latest call set, so every method keeps those three steps together and in that
 * order. Endpoint URLs are read from ApiConstants at call time.
 */
package com.brarorio.huizhang.user;

import org.json.JSONException;
import org.json.JSONObject;

import android.content.Context;

import com.brarorio.http.request.RequestConstants;
import com.brarorio.http.request.RequestManager;
import com.brarorio.huizhang.api.ApiConstants;
import com.brarorio.huizhang.login.ApplyReq;
import com.brarorio.log.MLog;

import flexjson.JSONSerializer;

/**
 * Process-wide singleton for the loginservice user calls, sharing one RequestManager. Bodies are
 * JSON built with org.json or flexjson, so values are escaped.
 */
public class UserHttpClient {

	private static final String TAG = UserHttpClient.class.getSimpleName();

	/**
	 * The Context passed to the first getInstance, held for the life of the process.
	 */
	private Context mContext;
	private RequestManager mRequestManager;

	/**
	 * Created lazily on first use; getInstance is synchronized, so two threads cannot each create
	 * one.
	 */
	private static UserHttpClient mUserHttpClient;

	private UserHttpClient(Context context) {
		mContext = context;
		mRequestManager = new RequestManager(mContext);
	}

	/**
	 * Only the first caller's Context is kept. Contexts passed on later calls are ignored.
	 */
	public static synchronized UserHttpClient getInstance(Context context) {
		if (mUserHttpClient == null) {
			mUserHttpClient = new UserHttpClient(context);
		}
		return mUserHttpClient;
	}

	/**
	 * Asks the server to send an SMS login code: POST {"mobileNum":mobile}.
	 */
	public void getLoginCode(String mobile, RequestConstants.RequestRawResultCallback callBack) {
		JSONObject req = new JSONObject();
		// Goes through put, which logs and swallows a JSONException. org.json drops a key whose
		// value is null, so a null mobile sends {}.
		put(req, "mobileNum", mobile);
		mRequestManager.setUrl(ApiConstants.get_API_URL_GET_SMS_CODE());
		// The callback is set before sending, so the reply reaches this caller's callback.
		mRequestManager.setmRequestRawResultCallback(callBack);
		mRequestManager.sendJsonByPost(req.toString());
	}

	/**
	 * Logs in with the SMS code: POST {"mobileNum":mobile,"code":code}. The reply is a LoginRsp.
	 */
	public void login(String mobile, String code, RequestConstants.RequestRawResultCallback callBack) {
		JSONObject req = new JSONObject();
		put(req, "mobileNum", mobile);
		put(req, "code", code);
		mRequestManager.setUrl(ApiConstants.get_API_URL_USERS_LOGIN());
		mRequestManager.setmRequestRawResultCallback(callBack);
		mRequestManager.sendJsonByPost(req.toString());
	}

	/**
	 * Applies for membership: POSTs the ApplyReq serialised without class names.
	 */
	public void apply(ApplyReq applyReq, RequestConstants.RequestRawResultCallback callBack) {
		// Excluding "*.class" drops the "class" property that flexjson writes by default, leaving
		// only the request's own fields.
		String req = new JSONSerializer().exclude("*.class").serialize(applyReq);
		mRequestManager.setUrl(ApiConstants.get_API_URL_USERS_APPLY());
		mRequestManager.setmRequestRawResultCallback(callBack);
		mRequestManager.sendJsonByPost(req);
	}

	/**
	 * Gets the logged-in user. The reply is a UserRsp.
	 */
	public void getUser(RequestConstants.RequestRawResultCallback callBack) {
		mRequestManager.setUrl(ApiConstants.get_API_URL_USERS_GETUSER());
		mRequestManager.setmRequestRawResultCallback(callBack);
		mRequestManager.sendGet();
	}

	/**
	 * Saves nickName, biography and avatarUrl of the user held by UserManager, so callers store
	 * their change there first. Null values are left out of the body.
	 */
	public void updateUser(RequestConstants.RequestRawResultCallback callBack) {
		JSONObject req = new JSONObject();
		// Reads the current user at call time, so edits made to it before this call are what get
		// sent.
		User user = UserManager.getInstance().getUser();
		// Without a logged-in user, the body is {}.
		if (user != null) {
			put(req, "nickName", user.getNickName());
			put(req, "biography", user.getBiography());
			put(req, "avatarUrl", user.getAvatarUrl());
		}
		mRequestManager.setUrl(ApiConstants.get_API_URL_USERS_UPDATEUSER());
		mRequestManager.setmRequestRawResultCallback(callBack);
		mRequestManager.sendJsonByPost(req.toString());
	}

	/**
	 * Ends the session on the server: POST {}.
	 */
	public void logout(RequestConstants.RequestRawResultCallback callBack) {
		mRequestManager.setUrl(ApiConstants.get_API_URL_USERS_LOGOUT());
		mRequestManager.setmRequestRawResultCallback(callBack);
		mRequestManager.sendJsonByPost(new JSONObject().toString());
	}

	/**
	 * Every body field goes through here, so a JSON error never reaches the caller; the field is
	 * just left out.
	 */
	private static void put(JSONObject json, String key, String value) {
		try {
			json.put(key, value);
		} catch (JSONException e) {
			MLog.e(TAG, e);
		}
	}
}
