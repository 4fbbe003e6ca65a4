/*
 * Builds the pages in code from a string array rather than from layouts; the pager listener ties
 * the start button's visibility to the page index.
 */
package com.brarorio.huizhang.main;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.brarorio.huizhang.R;
import com.brarorio.huizhang.base.BaseActivity;
import com.brarorio.huizhang.common.ActivityFactory;
import com.brarorio.huizhang.common.Constants;
import com.brarorio.huizhang.common.PrefsUtils;
import com.brarorio.huizhang.common.UISwitcher;

/**
 * 引导页: shown on the first run. Its last page's button marks the guide as seen and goes on to
 * login.
 */
public class GuideActivity extends BaseActivity {
	private static final String TAG = GuideActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPageTAG = TAG;
		setContentView(R.layout.guide_layout);
		// The array length sets both the page count and which index counts as last.
		final String[] pages = getResources().getStringArray(R.array.guide_pages);
		final Button start = (Button) findViewById(R.id.btn_guide_start);
		ViewPager pager = (ViewPager) findViewById(R.id.guide_pager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the page view itself, so identity is the match the pager
				// needs.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// A new TextView per position; destroyItem removes it, so only the pages the pager
				// keeps alive exist.
				TextView page = new TextView(GuideActivity.this);
				page.setText(pages[position]);
				// setTextSize with a plain number is in sp.
				page.setTextSize(24);
				page.setTextColor(getResources().getColor(R.color.white));
				page.setGravity(Gravity.CENTER);
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// onPageSelected fires on page changes only, not for the first page shown, so the
				// button's starting visibility comes from the layout.
				start.setVisibility(position == pages.length - 1 ? View.VISIBLE : View.GONE);
			}
		});
		start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PrefsUtils.setBooleanValue(mContext, Constants.NOT_FIRST_RUN, true);
				UISwitcher.goForwardFinish(mActivity, ActivityFactory.getActivity(ActivityFactory.LOGIN_ACTIVITY));
			}
		});
	}
}
