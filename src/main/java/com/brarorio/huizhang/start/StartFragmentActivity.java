/*
 * Entry activity that shows the launch image, sets up analytics, push and feedback services, and
 * records launch state before routing the user onward. onCreate stores the screen density, adds
 * LoadingFragment and checks the stored app version. When the fragment's timer ends it calls back
 * onLoadingPageFinished, which picks the guide, login or main screen, while the other two
 * callbacks only log.
 */
package com.brarorio.huizhang.start;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;

import com.brarorio.huizhang.R;
import com.brarorio.huizhang.base.BaseFragmentActivity;
import com.brarorio.huizhang.common.ActivityFactory;
import com.brarorio.huizhang.common.AppUtils;
import com.brarorio.huizhang.common.Constants;
import com.brarorio.huizhang.common.PrefsUtils;
import com.brarorio.huizhang.common.UISwitcher;
import com.brarorio.huizhang.main.MainApplication;
import com.brarorio.huizhang.user.User;
import com.brarorio.huizhang.user.UserManager;
import com.brarorio.log.MLog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

/**
 * 入口FragmentActivity
 * 
 */
public class StartFragmentActivity extends BaseFragmentActivity implements
		StartFragmentActivityCallback {
	private static final String TAG = StartFragmentActivity.class
			.getSimpleName();
	private String mCurrentAppVer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		mPageTAG = TAG;
		setContentView(R.layout.start_fragmentactivity_layout);

		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		float density = metric.density; // 屏幕密度（像素比例：0.75/1.0/1.5/2.0）
		int densityDpi = metric.densityDpi; // 屏幕密度DPI（120 / 160 / 240）
		// Published as a static value on MainApplication and rewritten every time this activity is
		// created.
		MainApplication.mDensity = density;
		loadLoadingPage();
		
		//友盟
        
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.setDebugMode(false);
        
        /**umeng push*/
        PushAgent mPushAgent = PushAgent.getInstance(AppUtils.getAppContext());
        mPushAgent.setDebugMode(true);
		PushAgent.getInstance(AppUtils.getAppContext()).onAppStart();
        mPushAgent.enable();
        MLog.d(TAG," push is enable="+mPushAgent.isEnabled());
        
        boolean isRegToUMeng = UmengRegistrar.isRegisteredToUmeng(AppUtils.getAppContext());
        boolean isReg = UmengRegistrar.isRegistered(AppUtils.getAppContext());
       String devicetoken = UmengRegistrar.getRegistrationId(AppUtils.getAppContext());
        MLog.d(TAG,"================devicetoken="+devicetoken+",isRegToUMeng="+isRegToUMeng+",isReg="+isReg);
        //应用的反馈
        FeedbackAgent agent = new FeedbackAgent(AppUtils.getAppContext());
        agent.sync(); //检查反馈信息
        agent.openFeedbackPush();  //监听式反馈消息的方法
        
        mPushAgent.enable();
        
        //========以下检查是否需要重新更新文件
        mCurrentAppVer = AppUtils.getApplicationVersion(mContext);
		String preVer = PrefsUtils.getString(mContext, "app.pre.version");
		MLog.d(TAG,"current ver="+mCurrentAppVer+";preVer="+preVer);
		// A missing stored version counts as a change. For example, a stored "1.0" with a current
		// "1.1" resets h5_moved to false and stores "1.1", so the flag is cleared once per version
		// change, while equal versions leave both keys untouched.
		if (preVer==null||!mCurrentAppVer.equals(preVer)) {
			PrefsUtils.setBooleanValue(AppUtils.getAppContext(), "h5_moved", false);
			PrefsUtils.putString(this, "app.pre.version", mCurrentAppVer);
    	}
		// The sessionId key is blanked on every creation of this activity, whatever the version
		// check decided.
		PrefsUtils.putString(AppUtils.getAppContext(),"sessionId", "");
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	/** 加载启动图 */
	private void loadLoadingPage() {
		LoadingFragment loadingFragment = new LoadingFragment();
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		if (fragmentTransaction.isEmpty()) {
			fragmentTransaction.add(R.id.startfragmentactivity_container,
					loadingFragment);
		} else {
			fragmentTransaction.replace(R.id.startfragmentactivity_container,
					loadingFragment);
		}
		// commitAllowingStateLoss does not throw if the activity's state has already been saved,
		// at the cost of the add possibly being lost on restore.
		fragmentTransaction.commitAllowingStateLoss();

	}

	/**
	 * When true, onLoadingPageFinished checks for a logged-in user before opening the main screen,
	 * instead of going straight to main.
	 */
	private boolean NEED_LOGIN_PAGE = true;

	/** 启动图播放完成后调用此函数 */
	@Override
	public void onLoadingPageFinished() {
		MLog.d(TAG, "onLoadingPageFinished()");
		// Routing order: when NOT_FIRST_RUN reads false the user goes to the guide. Otherwise,
		// with NEED_LOGIN_PAGE set, a null user from UserManager goes to login and any stored user
		// goes straight to main.
		if (!PrefsUtils.getBooleanValue(mContext, Constants.NOT_FIRST_RUN)) {
			UISwitcher.goForwardFinish(mActivity, ActivityFactory.getActivity(ActivityFactory.GUIDE_ACTIVITY));
		} else if (NEED_LOGIN_PAGE) {
			User user = UserManager.getInstance().getUser();
			if (user == null) {
				loadLoginActivity();
			} else {
				loadMainActivity();
			}
		} else {
			loadMainActivity();
		}
	}

	/** 加载登录页 */
	private void loadLoginActivity() {
		Intent intent = ActivityFactory.getActivity(ActivityFactory.LOGIN_ACTIVITY);
		UISwitcher.goForwardFinish(mActivity, intent);

	}

	/** 加载MainActivity */
	private void loadMainActivity() {
		Intent intent = ActivityFactory.getActivity(ActivityFactory.MAIN_ACTIVITY);
		UISwitcher.goForwardFinish(mActivity, intent);

	}

	@Override
	public void onGuidePageFinished() {
		MLog.d(TAG, "onGuidePageFinished()");

	}

	@Override
	public void onLoginFinished() {

		MLog.d(TAG, "onLoginFinished()");

	}
}
