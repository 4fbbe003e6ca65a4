/*
 * Screen that shows the chat history list by placing a ChatAllHistoryFragment in its fragment
 * container.
 */
package com.brarorio.huizhang.message;

import android.os.Bundle;

import com.brarorio.huizhang.R;
import com.brarorio.huizhang.base.BaseFragmentActivity;
import com.easemob.chatui.activity.ChatAllHistoryFragment;

public class ChatHomeActivity extends BaseFragmentActivity {

	private final static String TAG = ChatHomeActivity.class.getSimpleName();
	private ChatAllHistoryFragment mFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPageTAG = TAG;
		setContentView(R.layout.fragment_activity_layout);
		// Adds the fragment only on a fresh start, because after recreation the fragment manager
		// restores the earlier one and a second add would stack two. mFragment stays null in that
		// case.
		if (savedInstanceState == null) {
			mFragment = new ChatAllHistoryFragment();
			getSupportFragmentManager().beginTransaction()
					.add(R.id.fragment_container, mFragment).commit();
		}
	}

}
