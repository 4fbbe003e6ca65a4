/*
 * Swaps one fragment per tab inside main_container: a checked tab shows its fragment, created and
 * added on first use, and hides the rest, so each tab keeps its state. On creation it also starts
 * the upgrade service, starts the H5 copy service until that is marked done, and listens for new
 * chat messages until destroyed.
 */
package com.brarorio.huizhang.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioGroup;

import com.brarorio.huizhang.R;
import com.brarorio.huizhang.base.BaseFragmentActivity;
import com.brarorio.huizhang.common.ActivityFactory;
import com.brarorio.huizhang.common.AppUtils;
import com.brarorio.huizhang.common.Constants;
import com.brarorio.huizhang.common.PrefsUtils;
import com.brarorio.huizhang.order.OrderFragment;
import com.brarorio.huizhang.schedule.ScheduleFragment;
import com.brarorio.huizhang.wode.WodeFragment;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chatui.activity.ChatAllHistoryFragment;

import java.util.ArrayList;

/**
 * 主页: the home screen after login, with the tabs orders, schedule, messages and me. The int
 * extra "tabid" selects a tab by its view id.
 */
public class MainActivity extends BaseFragmentActivity {
	private static final String TAG = MainActivity.class.getSimpleName();
	/**
	 * Position in this array is the index newTab maps to a fragment: 0 orders, 1 schedule, 2 chat
	 * history, 3 WodeFragment.
	 */
	private static final int[] TAB_IDS = { R.id.tab1, R.id.tab2, R.id.tab3, R.id.tab4 };

	private Fragment[] mFragments = new Fragment[TAB_IDS.length];
	/**
	 * Set only when the order tab's fragment is first created; onTabClicked forwards to it.
	 */
	private OrderFragment mOrderFragment;
	private RadioGroup mTabs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPageTAG = TAG;
		setContentView(R.layout.main_layout);
		mTabs = (RadioGroup) findViewById(R.id.rg_main_tabs);
		mTabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				showTab(checkedId);
			}
		});
		// The listener is attached first, so this check shows the starting tab; tab1 when the
		// extra is missing.
		mTabs.check(getIntent().getIntExtra("tabid", R.id.tab1));

		// Paired with the unregister in onDestroy.
		registerReceiver(mNewMessageReceiver, new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction()));

		Intent upgrade = ActivityFactory.getActivity(ActivityFactory.UPGRADE_SERVICE);
		upgrade.putExtra(Constants.EXTRAS_KEY_FROM, Constants.UPGRADE_FROM_START);
		startService(upgrade);
		// The copy service runs on each start until the H5_MOVED flag is true.
		if (!PrefsUtils.getBooleanValue(AppUtils.getAppContext(), Constants.H5_MOVED)) {
			startService(ActivityFactory.getActivity(ActivityFactory.START_H5_COPY_SERVICE));
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent.hasExtra("tabid")) {
			// RadioGroup.check ignores the already checked id, so asking for the visible tab
			// changes nothing.
			mTabs.check(intent.getIntExtra("tabid", R.id.tab1));
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mNewMessageReceiver);
		super.onDestroy();
	}

	private Fragment newTab(int index) {
		switch (index) {
		case 0:
			return mOrderFragment = new OrderFragment();
		case 1:
			return new ScheduleFragment();
		case 2:
			return new ChatAllHistoryFragment();
		// Any other index, in practice 3, gives the last tab.
		default:
			return new WodeFragment();
		}
	}

	private void showTab(int tabId) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < TAB_IDS.length; i++) {
			if (TAB_IDS[i] == tabId) {
				// Fragments are added once and then only shown or hidden, never replaced, so each
				// keeps its views and state.
				if (mFragments[i] == null) {
					mFragments[i] = newTab(i);
					ft.add(R.id.main_container, mFragments[i]);
				} else {
					ft.show(mFragments[i]);
				}
			} else if (mFragments[i] != null) {
				ft.hide(mFragments[i]);
			}
		}
		// Allows committing after the activity saved its state, e.g. from onNewIntent; the change
		// may then be lost on restore.
		ft.commitAllowingStateLoss();
		// Runs every time the chat tab is shown, not just the first, so newer conversations are
		// covered.
		if (tabId == R.id.tab3) {
			startImInfoService();
		}
	}

	/** Asks for the names and avatars of the chat partners of the listed conversations. */
	private void startImInfoService() {
		ArrayList<String> ids = new ArrayList<String>(EMChatManager.getInstance().getAllConversations().keySet());
		if (!ids.isEmpty()) {
			Intent intent = ActivityFactory.getActivity(ActivityFactory.GET_IM_USERS_SERVICE);
			intent.putStringArrayListExtra(Constants.EXTRAS_KEY_IM_IDS, ids);
			startService(intent);
		}
	}

	/** The order tab's inquiry and order buttons name this handler in their layout. */
	public void onTabClicked(View view) {
		mOrderFragment.onTabClicked(view);
	}

	private BroadcastReceiver mNewMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			EMMessage message = EMChatManager.getInstance().getMessage(intent.getStringExtra("msgid"));
			// A message id the chat manager cannot resolve is ignored.
			if (message != null) {
				notifyNewMessage(message);
			}
		}
	};
}
