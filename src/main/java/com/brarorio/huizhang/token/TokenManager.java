/*
 * Keeps the latest TokenCallBack together with a request code. requestToken stores the callback
 * with code -1, while requestNewToken stores the callback with the caller's code, and each call
 * replaces whatever the previous one stored.
 */
package com.brarorio.huizhang.token;

import android.content.Context;

/**
 * token的管理器
 * 
 * 
 */
public class TokenManager {
	private static final String TAG = TokenManager.class.getSimpleName();
	public static final String KEY_EXPIRES_IN = "expires_in";
	public static final String KEY_ACCESS_TOKEN = "access_token";

	/**
	 * token失效的回调
	 */
	public static interface TokenInvalidCallBack {
		void onTokenInvalid();
	}

	/**
	 * token的回调
	 */
	public static interface TokenCallBack {
		void onTokenReady(int tokenUILevel);
	}

	private long mExpiresIn;
	private String mAccessToken;

	private TokenCallBack mTokenCallBack;
	/**
	 * -1 marks a plain request as set by requestToken; any other value comes from requestNewToken.
	 */
	private int mRequestCode = -1;

	private Context mContext;

	public TokenManager(Context context) {
		mContext = context;
	}

	/**
	 * 请求access_token
	 * 
	 * @param tokenCallBack
	 */
	public void requestToken(TokenCallBack tokenCallBack) {
		mTokenCallBack = tokenCallBack;
		mRequestCode = -1;

	}

	/**
	 * 请求新的access_token
	 * 
	 * @param tokenCallBack
	 */
	public void requestNewToken(TokenCallBack tokenCallBack, int requestCode) {
		mTokenCallBack = tokenCallBack;
		mRequestCode = requestCode;
	}
}
