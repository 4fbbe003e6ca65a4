/*
 * Hosts an OrderFragment in a fragment container and forwards tab clicks to it.
 */
package com.brarorio.huizhang.order;

import android.os.Bundle;
import android.view.View;

import com.brarorio.huizhang.R;
import com.brarorio.huizhang.base.BaseFragmentActivity;

public class OrderHomeActivity extends BaseFragmentActivity {
    private static final String TAG = OrderHomeActivity.class.getSimpleName();
    private OrderFragment mFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPageTAG = TAG;
        setContentView(R.layout.fragment_activity_layout);
        // On first creation the fragment is added. After recreation the FragmentManager has
        // already restored it, so it is looked up instead of adding a second copy.
        if (savedInstanceState == null) {
            mFragment = new OrderFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, mFragment).commit();
        } else {
            mFragment = (OrderFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        }
    }

    /**
     * Tab clicks are forwarded to the fragment created or restored in onCreate.
     */
    public void onTabClicked(View view) {
        mFragment.onTabClicked(view);
    }
    
}
