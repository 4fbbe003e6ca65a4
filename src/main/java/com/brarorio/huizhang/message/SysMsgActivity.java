/*
 * Screen listing the stored system messages from SysMsgManager, or an empty-state view when there
 * are none. Tapping a row marks that message read, saves the list through the manager and redraws
 * the list. initView runs again from onNewIntent, so a screen that is already open picks up
 * messages added since then, with a fresh adapter over the current list.
 */
package com.brarorio.huizhang.message;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brarorio.huizhang.R;
import com.brarorio.huizhang.base.BaseActivity;
import com.brarorio.widget.TitleBarView;

import java.util.ArrayList;

public class SysMsgActivity extends BaseActivity {

	private final static String TAG = SysMsgActivity.class.getSimpleName();
	private SysMsgManager mSysMsgManager;
	private ListView mListView;
	private SysMsgAdapter mAdapter;
	private View mLineEmpty;
	private TitleBarView mTitleBarView;
	private ArrayList<SysMsg> mMsgs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPageTAG = TAG;
		setContentView(R.layout.massage_sysmsg_layout);
		mSysMsgManager = SysMsgManager.getInstance(mContext);
		mListView = (ListView) findViewById(R.id.list_sysmsg);
		mLineEmpty = findViewById(R.id.line_empty);
		initTitleBar();
		initView();
	}

	/**
	 * Rebuilds the list from the manager only, and the extras of the incoming intent are not read.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		initView();
	}

	private void initTitleBar() {
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		mTitleBarView.setTitle(mContext.getResources().getString(R.string.message_sysmsg_title));
		// Bounds are set to the drawable's own minimum size before it is handed to the title bar.
		Drawable drawable = getResources().getDrawable(R.drawable.ic_back_title);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		mTitleBarView.setLeftBtnDrawable(drawable, null, null, null);
		mTitleBarView.setLeftBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SysMsgActivity.this.finish();
			}
		});
		mTitleBarView.setRightBtnVisiable(View.GONE);
	}

	private void initView() {
		// getMsgs returns the manager's own list, so setUnread below changes the stored object and
		// updateMsg saves that change.
		mMsgs = mSysMsgManager.getMsgs();
		if (mMsgs == null || mMsgs.size() < 1) {
			mLineEmpty.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		} else {
			mLineEmpty.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			mAdapter = new SysMsgAdapter(mContext, mMsgs);
			mListView.setAdapter(mAdapter);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// mMsgs is the same list the adapter shows, so position picks the same message
					// as the tapped row.
					SysMsg msg = mMsgs.get(position);
					msg.setUnread(false);
					SysMsgManager.getInstance(mContext).updateMsg(msg);
					mAdapter.notifyDataSetChanged();
				}
			});
		}
	}

}
