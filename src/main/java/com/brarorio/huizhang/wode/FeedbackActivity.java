/*
 * Hosts the Umeng feedback fragment for the default conversation beneath a title bar that has only
 * a back button. The fragment is created and added once, on first launch, and a new intent
 * delivered to the running activity asks it to refresh.
 */
package com.brarorio.huizhang.wode;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import com.brarorio.huizhang.R;
import com.brarorio.huizhang.base.BaseFragmentActivity;
import com.brarorio.widget.TitleBarView;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.fragment.FeedbackFragment;

/**
 * 友盟意见反馈Activity
 */
public class FeedbackActivity extends BaseFragmentActivity {
    private static final String TAG = FeedbackActivity.class.getSimpleName();

    private TitleBarView mTitleBarView;
    private FeedbackFragment mFeedbackFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPageTAG = TAG;
        setContentView(R.layout.wode_feedback_layout);

        initTitleBar();

        // After recreation the fragment manager restores the fragment itself, and adding it again
        // would stack a duplicate. In that case mFeedbackFragment stays null, so onNewIntent skips
        // the refresh.
        if (savedInstanceState == null) {
            FeedbackAgent agent = new FeedbackAgent(mActivity);
            String conversation_id = agent.getDefaultConversation().getId();
            mFeedbackFragment = FeedbackFragment.newInstance(conversation_id);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, mFeedbackFragment).commit();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if (mFeedbackFragment != null) mFeedbackFragment.refresh();
    }

    private void initTitleBar() {
        mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
        mTitleBarView.setTitle(mContext.getResources().getString(R.string.umeng_fb_title));
        Drawable drawable = getResources().getDrawable(R.drawable.ic_back_title);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mTitleBarView.setLeftBtnDrawable(drawable, null, null, null);
        mTitleBarView.setLeftBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Back only finishes; no result is set.
                finish();
            }
        });
        // The right button is removed from layout entirely rather than left blank.
        mTitleBarView.setRightBtnVisiable(View.GONE);
    }
}
