/*
 * Hosts an OrderScheduleFragment, passing it the "eventDate" extra from the launching intent and
 * marking it as opened from the order flow. The fragment is created and added only on a first
 * start. After the activity is recreated, the fragment manager restores the fragment it already
 * holds, and mFragment stays null.
 */
package com.brarorio.huizhang.inquiry;

import android.content.Intent;
import android.os.Bundle;

import com.brarorio.huizhang.R;
import com.brarorio.huizhang.base.BaseFragmentActivity;
import com.brarorio.huizhang.common.Constants;
import com.brarorio.huizhang.order.OrderScheduleFragment;

public class InquiryScheduleActivity extends BaseFragmentActivity {
	private static final String TAG = InquiryScheduleActivity.class
			.getSimpleName();
	private OrderScheduleFragment mFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPageTAG = TAG;

		Intent intent = getIntent();
		String eventDate = intent.getStringExtra("eventDate");

		setContentView(R.layout.inquiry_schedule_layout);

		// Without this check, every recreation would add a second fragment on top of the one being
		// restored.
		if (savedInstanceState == null) {
			mFragment = new OrderScheduleFragment();
			mFragment.setFrom(Constants.SCHEDULE_FROM_ORDER);
			mFragment.setEventDate(eventDate);

			getSupportFragmentManager().beginTransaction()
					.add(R.id.fragment_container, mFragment).commit();
		}
	}
}
