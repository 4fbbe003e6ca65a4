/*
 * Shows the schedule screen. The activity only inflates a container layout and places a
 * ScheduleFragment in it, which does the real work.
 */
package com.brarorio.huizhang.schedule;

import android.os.Bundle;

import com.brarorio.huizhang.R;
import com.brarorio.huizhang.base.BaseFragmentActivity;

/**
 * 档期首页: hosts the schedule grid with its default "from", so cells can be tapped.
 */
public class ScheduleHomeActivity extends BaseFragmentActivity {

    private static final String TAG = ScheduleHomeActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set right after the base onCreate and before the layout, so the base class's page tag
        // holds this class's simple name from then on.
        mPageTAG = TAG;
        setContentView(R.layout.fragment_activity_layout);
        // Runs only on a first start. After a restore, the fragment manager brings back the
        // earlier fragment, and adding another here would stack a second grid on top of it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container,
                    new ScheduleFragment()).commit();
        }
    }
}
