// Stand-in for the Umeng feedback SDK (no registry serves it): a feedback conversation kept in SharedPreferences.
package com.umeng.fb.model;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The replies of one conversation, stored as a JSON array under the conversation's id. */
public class Conversation {
	static final String PREFS = "umeng_fb_stub";

	private final Context mContext;
	private final String mId;

	public Conversation(Context context, String id) {
		Context app = context.getApplicationContext();
		mContext = app != null ? app : context;
		mId = id;
	}

	public String getId() {
		return mId;
	}

	public List<Reply> getReplyList() {
		List<Reply> list = new ArrayList<Reply>();
		JSONArray array = load();
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.optJSONObject(i);
			if (o != null) {
				list.add(new Reply(o.optString("content"), o.optString("type"), o.optLong("created_at")));
			}
		}
		return list;
	}

	public void addUserReply(String content) {
		addReply(new Reply(content, Reply.TYPE_USER_REPLY, System.currentTimeMillis()));
	}

	public synchronized void addReply(Reply reply) {
		JSONArray array = load();
		try {
			JSONObject o = new JSONObject();
			o.put("content", reply.content);
			o.put("type", reply.type);
			o.put("created_at", reply.created_at);
			array.put(o);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		prefs().edit().putString(key(), array.toString()).commit();
	}

	/** True when this conversation has been stored (it has a reply, or was created empty). */
	public boolean exists() {
		return prefs().contains(key());
	}

	/** Stores the conversation, empty, if it is not stored yet. */
	public synchronized void save() {
		if (!exists()) {
			prefs().edit().putString(key(), "[]").commit();
		}
	}

	private JSONArray load() {
		String json = prefs().getString(key(), "[]");
		try {
			return new JSONArray(json);
		} catch (JSONException e) {
			return new JSONArray();
		}
	}

	private String key() {
		return "conversation_" + mId;
	}

	private SharedPreferences prefs() {
		return mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
