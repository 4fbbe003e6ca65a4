/*
 * Shows the launch image and, after a fixed delay driven by an animation, tells the host activity
 * that the loading page is done. The host is bound in onAttach as a StartFragmentActivityCallback,
 * and the view and timer are set up in onCreateView. The animation's end callback then calls
 * onLoadingPageFinished on that host.
 */
package com.brarorio.huizhang.start;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.brarorio.huizhang.R;
import com.brarorio.huizhang.base.BaseFragment;

/**
 * 启动图界面
 * 
 */
public class LoadingFragment extends BaseFragment {
	private static final String TAG = LoadingFragment.class.getSimpleName();
	private ImageView mImgLoading;
	private StartFragmentActivityCallback mCallBack = null;

	/**
	 * 宿主Activity必须实现StartFragmentActivityCallback
	 * 
	 * @param activity
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host that does not implement the callback fails here at attach time, rather than
			// later when the animation ends.
			mCallBack = (StartFragmentActivityCallback) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ "must implement StartFragmentActivityCallback");

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPageTAG = TAG;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.start_loading_fragment_layout,
				container, false);

		mImgLoading = (ImageView) v.findViewById(R.id.img_loading);
		// Alpha runs from 1.0 to 1.0, so the image never fades and the animation serves only as a
		// timer: a 100 ms offset plus a 1000 ms duration makes it end about 1.1 s after it starts.
		AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f,1.0f);
		alphaAnimation.setStartOffset(100);
		alphaAnimation.setDuration(1000);
		mImgLoading.startAnimation(alphaAnimation);
		alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mCallBack.onLoadingPageFinished();
			}
		});
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
