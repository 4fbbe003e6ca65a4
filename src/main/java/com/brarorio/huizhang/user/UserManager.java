/*
 * Holds the logged-in user as one process-wide instance, cached in memory and stored as a JSON
 * string in private SharedPreferences. The constructor loads any stored JSON. getUser retries that
 * load whenever the cache is null, so a value saved earlier becomes visible. setUser and logoff
 * write through to the store, and null clears it.
 */
package com.brarorio.huizhang.user;

import android.content.Context;
import android.content.SharedPreferences;

import com.brarorio.huizhang.common.AppUtils;

import flexjson.JSONDeserializer;
import flexjson.JSONSerializer;

/**
 * User Center
 */
public class UserManager {

	public static final String USER_JSON = "user_json";
	public static final String SHARED_PREF = "user";

	private User mUser = null;
	private static UserManager mUserManager;
	private Context mContext;
	private SharedPreferences mShared;


	private UserManager(Context context) {
		mContext = context;
		mShared = mContext.getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE);
		initUser();
	}

	public synchronized static UserManager getInstance() {
		if (mUserManager == null) {
			mUserManager = new UserManager(AppUtils.getAppContext());
		}
		return mUserManager;
	}
	
	/**
	 * Save User Json String to SharedPreferences.
	 * @param userJson
	 */
	private void saveUserJson(String userJson) {
		mShared.edit().putString(USER_JSON, userJson).commit();
	}
	
	/**
	 * Get User Json String
	 * @return Current User Json String
	 */
	public String getUserJson() {
		return mShared.getString(USER_JSON, null);
	}
	
	/**
	 * initialize User object from SharedPreferences
	 */
	
	private void initUser() {
		if(mUser == null) {
			String userJson = getUserJson();
			// Blank or one-character strings are treated as no user and are never passed to the
			// deserializer.
			if(userJson != null && userJson.trim().length() > 1) {
				mUser = new JSONDeserializer<User>().deserialize(userJson, User.class);
			}
		}
	}
	
	/**
	 * log off, reset User data 
	 */
	public void logoff() {
		mUser = null;
		saveUserJson(null);
	}
	
	/**
	 * Get User object
	 * 
	 * @return User Object, or null if not Login.
	 */
	public User getUser() {
		initUser();
		return mUser;
	}

	public void setUser(User user) {
		mUser = user;
		if(mUser != null) {
			// Excluding "*.class" keeps Flexjson's class property out of the stored JSON, which
			// JSObject.getUser hands to pages unchanged.
			String str = new JSONSerializer().exclude("*.class").serialize(user);
			saveUserJson(str);
		}else{
			saveUserJson(null);
		}
	}




}
