// Stand-in for the Umeng feedback SDK (no registry serves it): the feedback screen, built in code.
package com.umeng.fb.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;

/** Lists the conversation's replies; the send button adds the typed text as a user reply. */
public class FeedbackFragment extends Fragment {
	private static final String ARG_ID = "conversation_id";

	private Conversation mConversation;
	private ArrayAdapter<String> mAdapter;
	private EditText mInput;

	public static FeedbackFragment newInstance(String conversationId) {
		FeedbackFragment fragment = new FeedbackFragment();
		Bundle args = new Bundle();
		args.putString(ARG_ID, conversationId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FeedbackAgent agent = new FeedbackAgent(getActivity());
		String id = getArguments() != null ? getArguments().getString(ARG_ID) : null;
		mConversation = agent.getConversationById(id);
		if (mConversation == null) {
			mConversation = agent.getDefaultConversation();
		}

		LinearLayout root = new LinearLayout(getActivity());
		root.setOrientation(LinearLayout.VERTICAL);

		ListView list = new ListView(getActivity());
		mAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
		list.setAdapter(mAdapter);
		root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

		LinearLayout bar = new LinearLayout(getActivity());
		bar.setOrientation(LinearLayout.HORIZONTAL);
		mInput = new EditText(getActivity());
		mInput.setHint("请输入您的反馈意见");
		bar.addView(mInput, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		Button send = new Button(getActivity());
		send.setText("发送");
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = mInput.getText().toString().trim();
				if (text.length() > 0) {
					mConversation.addUserReply(text);
					mInput.setText("");
					refresh();
				}
			}
		});
		bar.addView(send);
		root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		refresh();
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}

	/** Rereads the stored replies and shows them. */
	public void refresh() {
		if (mAdapter == null || mConversation == null) {
			return;
		}
		mAdapter.clear();
		for (Reply reply : mConversation.getReplyList()) {
			String who = Reply.TYPE_DEV_REPLY.equals(reply.type) ? "客服" : "我";
			mAdapter.add(who + "：" + reply.content);
		}
		mAdapter.notifyDataSetChanged();
	}
}
