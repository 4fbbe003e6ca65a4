/*
 * Shows one remote image per fragment. newInstance stores the address in the arguments, so it
 * survives when the fragment is recreated; onCreate reads it back. onCreateView finds the image
 * and spinner views, and onActivityCreated starts the load once those views exist. The ImageLoader
 * listener then shows the spinner at the start and hides it on completion, failure and cancel
 * alike.
 */
package com.brarorio.huizhang.editplace;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.brarorio.huizhang.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

/**
 * One page of the place gallery: the image at the given address, full screen, with a spinner
 * while it loads.
 */
public class ImageDetailFragment extends Fragment {

	private static final String ARG_URL = "url";

	private String mImageUrl;
	private ImageView mImageView;
	private ProgressBar mProgressBar;

	/**
	 * Use this rather than the constructor: the system rebuilds fragments with the empty
	 * constructor, and only the arguments come back.
	 */
	public static ImageDetailFragment newInstance(String url) {
		ImageDetailFragment fragment = new ImageDetailFragment();
		Bundle args = new Bundle();
		args.putString(ARG_URL, url);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments mImageUrl is null, and the loader then shows the image set for an
		// empty address.
		mImageUrl = getArguments() != null ? getArguments().getString(ARG_URL) : null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.image_detail_fragment, container, false);
		mImageView = (ImageView) view.findViewById(R.id.iv_image_detail);
		mProgressBar = (ProgressBar) view.findViewById(R.id.pb_image_detail);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// One icon stands in for both a missing address and a failed load. Caching in memory and
		// on disc means a page shown again need not download the image again.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.hx_actionbar_camera_icon)
				.showImageOnFail(R.drawable.hx_actionbar_camera_icon)
				.cacheInMemory().cacheOnDisc().build();
		// Runs after onCreateView, so mImageView and mProgressBar are already set when the
		// listener is called.
		ImageLoader.getInstance().displayImage(mImageUrl, mImageView, options, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				mProgressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				mProgressBar.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				mProgressBar.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				mProgressBar.setVisibility(View.GONE);
			}
		});
	}
}
