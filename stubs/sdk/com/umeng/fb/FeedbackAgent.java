// Stand-in for the Umeng feedback SDK (no registry serves it): the app's local feedback conversation.
package com.umeng.fb;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.fb.model.Conversation;

import java.util.UUID;

/**
 * Owns the default conversation. There is no feedback server: developer replies arrive by push
 * (FeedbackPush) and are stored locally, so sync() rereads what is stored.
 */
public class FeedbackAgent {
	private static final String PREFS = "umeng_fb_stub";
	private static final String KEY_DEFAULT = "default_conversation_id";

	private final Context mContext;
	private Conversation mDefault;

	public FeedbackAgent(Context context) {
		Context app = context.getApplicationContext();
		mContext = app != null ? app : context;
	}

	/** The default conversation; created (with a new id) and stored the first time it is asked for. */
	public synchronized Conversation getDefaultConversation() {
		if (mDefault == null) {
			SharedPreferences prefs = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
			String id = prefs.getString(KEY_DEFAULT, null);
			if (id == null) {
				id = UUID.randomUUID().toString();
				prefs.edit().putString(KEY_DEFAULT, id).commit();
			}
			mDefault = new Conversation(mContext, id);
			mDefault.save();
		}
		return mDefault;
	}

	/** The stored conversation with this id, or null. */
	public Conversation getConversationById(String id) {
		if (id == null) {
			return null;
		}
		Conversation c = new Conversation(mContext, id);
		return c.exists() ? c : null;
	}

	/** Drops the cached default conversation so that the next read sees what was stored since. */
	public synchronized void sync() {
		mDefault = null;
		getDefaultConversation();
	}

	/** Makes sure the default conversation exists for pushed replies to land in. */
	public void openFeedbackPush() {
		getDefaultConversation();
	}
}
