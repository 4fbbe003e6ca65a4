/*
 * Hosts a ScheduleFragment marked with Constants.SCHEDULE_FROM_ORDER, starting on the day given by
 * the eventDate extra or, when there are no extras, on the current time. The fragment is created
 * and added only on a fresh start. After recreation the fragment manager restores it, so mFragment
 * stays null in that case.
 */
package com.brarorio.huizhang.schedule;

import android.os.Bundle;

import com.brarorio.huizhang.R;
import com.brarorio.huizhang.base.BaseFragmentActivity;
import com.brarorio.huizhang.common.Constants;

import java.util.Calendar;

public class ScheduleReviewActivity extends BaseFragmentActivity {


    private static final String TAG = ScheduleReviewActivity.class.getSimpleName();

    private ScheduleFragment mFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPageTAG = TAG;
        long eventDate = Calendar.getInstance().getTime().getTime();
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            // getLong returns 0 when the bundle lacks the key, so extras without eventDate start
            // the schedule at 0 rather than now.
            eventDate = bundle.getLong("eventDate");
        }
        setContentView(R.layout.inquiry_schedule_layout);
        if (savedInstanceState == null) {
            mFragment = new ScheduleFragment();
            mFragment.setFrom(Constants.SCHEDULE_FROM_ORDER);
            mFragment.setEventDate(eventDate);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container,
                    mFragment).commit();
        }

    }
}
