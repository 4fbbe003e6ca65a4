/*
 * Sets up process-wide services once, when the app process starts, and gives the rest of the app
 * static access to shared state. onCreate stores the application context and the screen density in
 * static fields. It then starts the image loader with default settings, then ETHXSDKHelper, then
 * the push agent's message and click handlers. The static getters return null or 0 until onCreate
 * has run.
 */
package com.brarorio.huizhang.main;

import android.app.Application;
import android.content.Context;

import com.brarorio.huizhang.common.Constants;
import com.brarorio.huizhang.umeng.UmengMsgHandler;
import com.brarorio.huizhang.umeng.UmengNotifyClickHandler;
import com.easemob.chatui.ETHXSDKHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.message.PushAgent;

/**
 * The application: holds the app context, the build target and the API host it selects, and sets
 * up the image loader, the chat helper and the push handlers.
 */
public class MainApplication extends Application {

	public static float mDensity;

	private static Context mAppContext;
	private static String mBuildTarget = Constants.BUILD_TARGET_DEBUG;
	/**
	 * Copied once from mBuildTarget's starting value when the class loads; a later setmBuildTarget
	 * does not change it, only setmApiHost does.
	 */
	private static String mApiHost = mBuildTarget;

	@Override
	public void onCreate() {
		super.onCreate();
		mAppContext = getApplicationContext();
		mDensity = getResources().getDisplayMetrics().density;
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		ETHXSDKHelper.getInstance().onInit(this);
		PushAgent pushAgent = PushAgent.getInstance(this);
		pushAgent.setMessageHandler(new UmengMsgHandler());
		pushAgent.setNotificationClickHandler(new UmengNotifyClickHandler());
	}

	public static Context getAppContext() {
		return mAppContext;
	}

	public static String getmBuildTarget() {
		return mBuildTarget;
	}

	public static void setmBuildTarget(String buildTarget) {
		mBuildTarget = buildTarget;
	}

	public static String getmApiHost() {
		return mApiHost;
	}

	public static void setmApiHost(String apiHost) {
		mApiHost = apiHost;
	}
}
