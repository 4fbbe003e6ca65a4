// Stand-in for the app's customised Easemob demo UI (not in the tree, no registry serves it): the conversation list.
package com.easemob.chatui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brarorio.huizhang.common.Constants;
import com.brarorio.huizhang.user.ImInfoService;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chatui.utils.CommonUtils;
import com.easemob.util.DateUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * The logged-in user's conversations that have messages, newest first: the partner's nickname kept
 * by ImInfoService (its IM id while none is kept), last message with its time, and the unread
 * count. A tap opens ChatActivity with "userId". The list is reread on resume, when the fragment
 * is shown again, when a new message arrives and when ImInfoService has kept new names.
 */
public class ChatAllHistoryFragment extends Fragment {
	private final List<EMConversation> mItems = new ArrayList<EMConversation>();
	private BaseAdapter mAdapter;

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refresh();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout root = new FrameLayout(getActivity());
		ListView list = new ListView(getActivity());
		TextView empty = new TextView(getActivity());
		empty.setText("暂无会话");
		root.addView(list);
		root.addView(empty);
		list.setEmptyView(empty);

		mAdapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return mItems.size();
			}

			@Override
			public Object getItem(int position) {
				return mItems.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return row(mItems.get(position));
			}
		};
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), ChatActivity.class);
				intent.putExtra("userId", mItems.get(position).getUserName());
				startActivity(intent);
			}
		});
		return root;
	}

	private View row(EMConversation conversation) {
		LinearLayout row = new LinearLayout(getActivity());
		row.setOrientation(LinearLayout.VERTICAL);
		row.setPadding(24, 16, 24, 16);
		TextView name = new TextView(getActivity());
		name.setText(nickName(conversation.getUserName()));
		name.setTextSize(16);
		row.addView(name);
		EMMessage last = conversation.getLastMessage();
		TextView message = new TextView(getActivity());
		message.setText(CommonUtils.getMessageDigest(last, getActivity()) + "  "
				+ DateUtils.getTimestampString(new Date(last.getMsgTime())));
		row.addView(message);
		int unread = conversation.getUnreadMsgCount();
		if (unread > 0) {
			TextView count = new TextView(getActivity());
			count.setText(unread + "条未读");
			row.addView(count);
		}
		return row;
	}

	private String nickName(String imId) {
		String kept = getActivity().getSharedPreferences(ImInfoService.SHARED_PREF, Context.MODE_PRIVATE)
				.getString(imId, null);
		try {
			return kept == null ? imId : new JSONObject(kept).optString("nickName", imId);
		} catch (Exception e) {
			return imId;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
		filter.addAction(Constants.ACTION_IM_UPDATE_DOWN);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getActivity().registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(mReceiver, filter);
		}
		refresh();
	}

	@Override
	public void onPause() {
		super.onPause();
		getActivity().unregisterReceiver(mReceiver);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			refresh();
		}
	}

	private void refresh() {
		if (mAdapter == null) {
			return;
		}
		mItems.clear();
		for (EMConversation c : EMChatManager.getInstance().getAllConversations().values()) {
			if (c.getLastMessage() != null) {
				mItems.add(c);
			}
		}
		Collections.sort(mItems, new Comparator<EMConversation>() {
			@Override
			public int compare(EMConversation a, EMConversation b) {
				long ta = a.getLastMessage().getMsgTime();
				long tb = b.getLastMessage().getMsgTime();
				return ta < tb ? 1 : (ta > tb ? -1 : 0);
			}
		});
		mAdapter.notifyDataSetChanged();
	}
}
