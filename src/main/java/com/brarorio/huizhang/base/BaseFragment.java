/*
 * Base fragment that keeps a reference to itself and to its host activity, builds image options
 * with memory and disc caching and rounded corners, and reports page start and end to analytics
 * under mPageTAG. Its progress dialog helpers work like the activity's but use the attached
 * activity as context.
 */
package com.brarorio.huizhang.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.brarorio.log.MLog;
import com.brarorio.widget.ProgressDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

public class BaseFragment extends Fragment {
	private final static String TAG = BaseFragment.class.getSimpleName();
	public String mPageTAG;
	public Activity mActivity = null;
	public Fragment mFragment = null;
	public ProgressDialog mProgressBar;
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected DisplayImageOptions mImageLoaderOptions;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFragment = this;
		mPageTAG = TAG;
		// RoundedBitmapDisplayer(20) rounds image corners with a radius of 20.
		mImageLoaderOptions = new DisplayImageOptions.Builder()
	        .cacheInMemory()
	        .cacheOnDisc()
	        .displayer(new RoundedBitmapDisplayer(20))
	        .build();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		MLog.d(mPageTAG, "onStart()");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageTAG);
		MLog.d(mPageTAG, "onResume()");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageTAG);
		MLog.d(mPageTAG, "onPause()");
	}
	
	@Override
	public void onStop() {
		super.onStop();
		MLog.d(mPageTAG, "onStop()");
	}
	
	/**
	 * Fragment defines no onKeyDown, so this is not a framework override; it always returns true.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    return true;
	}
	
	/**
	 * This depends on mActivity, which is set only in onAttach, so the dialog must not be built
	 * before the fragment is attached.
	 */
	public void showProgressDialog() {
        if (mProgressBar == null) {
            mProgressBar = new ProgressDialog(mActivity);
        }
        if (!mProgressBar.isShowing()) {
            try {
                mProgressBar.show();
            } catch (Exception e){
                
            }
        }
    }
    
    public void hideProgressDialog() {
        if (mProgressBar != null && mProgressBar.isShowing()) {
            mProgressBar.dismiss();
            mProgressBar = null;
    	}
    }
}
