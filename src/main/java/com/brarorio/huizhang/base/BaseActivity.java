/*
 * Base activity for the app's screens. onCreate removes the title bar, starts the push agent,
 * stores self references, gets the notification manager and builds in-memory image options.
 * onResume and onPause report page and session events to analytics under mPageTAG, and every
 * lifecycle step is logged with that tag. A lazily created progress dialog is shown and hidden on
 * demand, and notifyNewMessage turns a chat message into a short-lived notification.
 */
package com.brarorio.huizhang.base;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.view.Window;

import com.brarorio.huizhang.R;
import com.brarorio.huizhang.main.MainActivity;
import com.brarorio.log.MLog;
import com.brarorio.widget.ProgressDialog;
import com.easemob.chat.EMMessage;
import com.easemob.chatui.utils.CommonUtils;
import com.easemob.util.EasyUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

public class BaseActivity extends Activity {
	private static final String TAG = BaseActivity.class.getSimpleName();
    /**
     * One id serves as both the PendingIntent request code and the notification id, so each new
     * message replaces the previous one.
     */
    private final static int notifiId = 11;
	/**
	 * onCreate sets this to the base TAG, so a subclass must assign its own value after
	 * super.onCreate for analytics and logs to use its name.
	 */
	public String mPageTAG;
	public Context mContext = null;
	public Activity mActivity = null;
    public ProgressDialog mProgressBar;
    
    protected NotificationManager notificationManager;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected DisplayImageOptions mImageLoaderOptions;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This has to run before setContentView, which subclasses call after super.onCreate
		// returns.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.onAppStart();
		mContext = this;
		mActivity = this;
		mPageTAG = TAG;
		
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		
		mImageLoaderOptions = new DisplayImageOptions.Builder()
                .cacheInMemory()
                .build();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		MLog.d(mPageTAG, "onStart()");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// onPageStart here pairs with onPageEnd in onPause, using the same mPageTAG value.
		MobclickAgent.onPageStart(mPageTAG);
		MobclickAgent.onResume(this);
		MLog.d(mPageTAG, "onResume()");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageTAG);
		MobclickAgent.onPause(this);
		MLog.d(mPageTAG, "onPause()");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		MLog.d(mPageTAG, "onStop()");
	}
	
    /**
     * The dialog is created only once and reused. Any exception from show is swallowed, so a
     * failed show leaves the dialog object in place but not showing.
     */
    public void showProgressDialog() {
        if (mProgressBar == null) {
            mProgressBar = new ProgressDialog(mContext);
        }
        if (!mProgressBar.isShowing()) {
            try {
                mProgressBar.show();
            } catch (Exception e){
                
            }
        }
    }
    
    public void hideProgressDialog() {
        if(this == null){
            return;
        }
        // While the activity is finishing, the method returns without dismissing, and mProgressBar
        // keeps its reference.
        if(isFinishing() ){
            return;
        }
        if (mProgressBar != null && mProgressBar.isShowing()) {
            mProgressBar.dismiss();
            // Clearing the field makes the next showProgressDialog build a new dialog.
            mProgressBar = null;
    	}
    }
    
    
    protected void notifyNewMessage(EMMessage message) {

        // The method goes on only while the app is in the foreground, and returns with no
        // notification otherwise.
        if (!EasyUtils.isAppRunningForeground(this)) {
            return;
        }
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
        mBuilder.setSmallIcon(getApplicationInfo().icon);
        mBuilder.setWhen(System.currentTimeMillis());
        // 点击通知后自动清除
        mBuilder.setAutoCancel(true);
        String ticker = CommonUtils.getMessageDigest(message, this);
        String st = getResources().getString(R.string.expression);
        if (message.getType() == EMMessage.Type.TXT) {
            // Bracketed tokens of two or three characters are replaced with the expression string;
            // for example, "hi [ab]" becomes "hi " followed by that string.
            ticker = ticker.replaceAll("\\[.{2,3}\\]", st);
        }
        mBuilder.setTicker(message.getFrom() + ": " + ticker);

        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // With FLAG_ONE_SHOT, the pending intent can be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notifiId, intent,
                PendingIntent.FLAG_ONE_SHOT);
        mBuilder.setContentIntent(pendingIntent);
        Notification notification = mBuilder.build();
        notificationManager.notify(notifiId, notification);
        // Cancelling with the same id right after notify removes the notification as soon as it
        // has been posted.
        notificationManager.cancel(notifiId);
    }

}
