// Stand-in for the Umeng feedback SDK (no registry serves it): takes developer replies that arrive by push.
package com.umeng.fb.push;

import android.content.Context;

import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;

/**
 * A pushed message is a feedback reply when its JSON has "feedback_id" (the conversation's id) and
 * "content". The reply goes to that conversation, or to the default one if the id is not stored.
 */
public class FeedbackPush {
	private static FeedbackPush sInstance;
	private Context mContext;

	private FeedbackPush() {
	}

	public static synchronized FeedbackPush getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new FeedbackPush();
		}
		Context app = context.getApplicationContext();
		sInstance.mContext = app != null ? app : context;
		return sInstance;
	}

	/** True when the message was a feedback reply and was added to a conversation. */
	public boolean dealFBMessage(FBMessage message) {
		String feedbackId = message.json.optString("feedback_id", "");
		String content = message.json.optString("content", "");
		if (feedbackId.length() == 0 || content.length() == 0) {
			return false;
		}
		FeedbackAgent agent = new FeedbackAgent(mContext);
		Conversation conversation = agent.getConversationById(feedbackId);
		if (conversation == null) {
			conversation = agent.getDefaultConversation();
		}
		conversation.addReply(new Reply(content, Reply.TYPE_DEV_REPLY, System.currentTimeMillis()));
		return true;
	}
}
