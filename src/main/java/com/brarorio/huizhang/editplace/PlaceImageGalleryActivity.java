/*
 * Shows every image of a place, or of one of its spaces, as full-screen pages the user can swipe
 * through. onCreate picks the image list from the serialized place in the launching intent.
 * initView then wires a pager whose adapter builds one ImageDetailFragment per image URL, plus a
 * counter and caption that follow the selected page. The image list must be settled before
 * initView runs, because the adapter, counter and caption all read it. The close button or a blank
 * report from the pager's click listener ends the screen, and so does returning from the editor,
 * which passes the editor's result back to the caller.
 */
package com.brarorio.huizhang.editplace;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarorio.huizhang.R;
import com.brarorio.huizhang.common.ActivityFactory;
import com.brarorio.huizhang.common.UISwitcher;
import com.brarorio.huizhang.editplace.editspace.SpaceInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

/**
 * 该界面以ViewPager的形式将场地或某个空间的图片全部展示出来，并且支持图片左右移动查看。
 */

public class PlaceImageGalleryActivity extends FragmentActivity {

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	/**
	 * Index into the place's spaces. It is used to pick images only when not showing place images,
	 * and it is forwarded to the editor as spaceposition.
	 */
	private int position;
	/**
	 * Page to open first. It is applied only when there is at least one image.
	 */
	private int index;
	private boolean isFromPlace;
	private PlaceInfo placeInfo;
	private List<SpaceInfo> spaces;
	private SpaceInfo spaceInfo;

	private HackyViewPager viewPager;
	private TextView viewpager_index;
	private ImageView close;

	private List<View> views;

	private List<PlaceImage> placeImages;

	private TextView mImageTitle;
	private Button mImageEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		position = getIntent().getIntExtra("position", 0);
		index = getIntent().getIntExtra("index", 0);
		// Defaults to true, so an intent without this extra shows the place's own images.
		isFromPlace = getIntent().getBooleanExtra("isFromPlace", true);
		// The place extra is required, because its spaces are read on the next line whatever the
		// mode.
		placeInfo = (PlaceInfo) getIntent().getSerializableExtra("place");

		spaces = placeInfo.getSpaces();
		if (isFromPlace) {
			// place的图片
			placeImages = placeInfo.getPlaceImages();
			if (null == placeImages) {
				placeImages = new ArrayList<PlaceImage>();
			}
		} else {
			// 某个space的图片
			if (null != spaces && spaces.size() > 0) {
				// position must be below spaces.size(); for 3 spaces the valid values are 0 to 2.
				spaceInfo = spaces.get(position);
				if (null != spaceInfo) {
					// 查看某个“空间图全景”
					placeImages = spaceInfo.getSpaceImages();
				}
			}
			// Falls back to an empty list when there are no spaces or the chosen space is null, so
			// later size() calls never see null.
			if (null == placeImages) {
				placeImages = new ArrayList<PlaceImage>();
			}
		}

		// Images with an empty URI show the camera icon; loaded images are stretched to the exact
		// size and cached in memory and on disc.
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.hx_actionbar_camera_icon).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.cacheInMemory().cacheOnDisc().build();
		setContentView(R.layout.place_image_gallery_layout);
		initView();
	}

	private void initView() {
		close = (ImageView) this.findViewById(R.id.close);
		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		viewpager_index = (TextView) this.findViewById(R.id.viewpager_index);
		mImageTitle = (TextView) this.findViewById(R.id.tv_image_title);
		mImageEdit = (Button) this.findViewById(R.id.btn_edit);
		mImageEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = ActivityFactory.getActivity(ActivityFactory.EDIT_PLACE_PIC);
				intent.putExtra("place", placeInfo);
				// The editor receives the space index and the mode, so it can find the same image
				// list inside the place.
				intent.putExtra("spaceposition", position);
				intent.putExtra("isFromPlace", isFromPlace);
				UISwitcher.goForwardWithResult(PlaceImageGalleryActivity.this, intent, ActivityFactory.EDIT_PLACE_PIC);
			}
		});
		viewPager = (HackyViewPager) this.findViewById(R.id.viewPager);

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// Labels are one-based: with 5 images, selecting page 2 shows 3/5.
				viewpager_index.setText((arg0 + 1) + "/" + placeImages.size());
				mImageTitle.setText(placeImages.get(arg0).getDescription());
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		// With no images the pager gets no adapter, and the counter and caption stay as the layout
		// defines them.
		if (null != placeImages && placeImages.size() > 0) {
			viewPager.setAdapter(new ImagePagerAdapter(getSupportFragmentManager()));
			viewpager_index.setText("1/" + placeImages.size());
			mImageTitle.setText(placeImages.get(0).getDescription());
			// A non-zero index moves the pager, and the listener above then rewrites the counter
			// and caption that were just set for page 0.
			viewPager.setCurrentItem(index);
		}

		viewPager.GalleryClickListener(new HackyViewPager.ClickListener() {
			@Override
			public void isBlank(boolean whetherBlank) {
				if (whetherBlank) {
					finish();
				}
			}
		});
	}

	private class ImagePagerAdapter extends FragmentStatePagerAdapter {

		public ImagePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return placeImages.size();
		}

		@Override
		public Fragment getItem(int position) {
			// Here position is the pager's page index and shadows the activity's space index
			// field.
			String url = placeImages.get(position).getUrl();
			return ImageDetailFragment.newInstance(url);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case ActivityFactory.EDIT_PLACE_PIC:
			// Any result for the edit request, including null data, is handed back to this
			// screen's caller as this activity finishes.
			UISwitcher.goBackFinishWithResult(this, data);
			break;
		}
	}

}
