// Stand-in for the Easemob chat SDK (no registry serves it): an in-memory chat manager for the whole process.
package com.easemob.chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.Intent;

import com.easemob.EMCallBack;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps every user's conversations in memory. There is no chat server: login accepts any
 * non-empty id and password, sendMessage stores the message in the conversation with its
 * receiver, and receiveMessage is what the server does when a message for the logged-in user
 * arrives. Callbacks run on a worker thread.
 */
public class EMChatManager {
	private static final int ERROR_INVALID_CREDENTIALS = 202;
	private static final int ERROR_NOT_LOGGED_IN = 201;
	private static final int ERROR_NO_RECEIVER = 300;

	private static final EMChatManager INSTANCE = new EMChatManager();

	private Context mContext;
	private String mCurrentUser;
	/** owner id -> (partner id -> conversation), in order of creation. */
	private final Map<String, Map<String, EMConversation>> mConversations = new HashMap<String, Map<String, EMConversation>>();
	/**
	 * Like the conversations, messages live only in memory and are gone when the process ends,
	 * while the SDK keeps them in a local database.
	 */
	private final Map<String, EMMessage> mMessages = new HashMap<String, EMMessage>();

	private EMChatManager() {
	}

	public static EMChatManager getInstance() {
		return INSTANCE;
	}

	/** Gives the manager the context it broadcasts new messages with (ETHXSDKHelper.onInit calls it). */
	public synchronized void init(Context context) {
		Context app = context.getApplicationContext();
		mContext = app != null ? app : context;
		// Like the SDK, the login is kept across restarts of the app until logout.
		mCurrentUser = session().getString("user", null);
	}

	private SharedPreferences session() {
		return mContext.getSharedPreferences("easemob_session", Context.MODE_PRIVATE);
	}

	public void login(final String user, final String password, final EMCallBack callback) {
		if (user == null || user.length() == 0 || password == null || password.length() == 0) {
			error(callback, ERROR_INVALID_CREDENTIALS, "user id and password must not be empty");
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (EMChatManager.this) {
					mCurrentUser = user;
					if (mContext != null) {
						session().edit().putString("user", user).commit();
					}
				}
				if (callback != null) {
					callback.onSuccess();
				}
			}
		}, "EMChatManager-login").start();
	}

	public synchronized void logout() {
		mCurrentUser = null;
		if (mContext != null) {
			session().edit().remove("user").commit();
		}
	}

	public synchronized boolean isLoggedIn() {
		return mCurrentUser != null;
	}

	public synchronized String getCurrentUser() {
		return mCurrentUser;
	}

	/** Makes the logged-in user's conversation table ready. */
	public synchronized void loadAllConversations() {
		table();
	}

	/** The logged-in user's conversations by partner id (a copy). */
	public synchronized Map<String, EMConversation> getAllConversations() {
		return new LinkedHashMap<String, EMConversation>(table());
	}

	/** The logged-in user's conversation with this partner, created empty if there is none. */
	public synchronized EMConversation getConversation(String partner) {
		Map<String, EMConversation> table = table();
		EMConversation conversation = table.get(partner);
		if (conversation == null) {
			conversation = new EMConversation(partner);
			table.put(partner, conversation);
		}
		return conversation;
	}

	public synchronized EMMessage getMessage(String msgId) {
		return msgId == null ? null : mMessages.get(msgId);
	}

	public String getNewMessageBroadcastAction() {
		return "easemob.newmsg";
	}

	/** Stores the message in the conversation with its receiver; the callback may be null. */
	public void sendMessage(EMMessage msg, EMCallBack callback) {
		synchronized (this) {
			if (mCurrentUser == null) {
				error(callback, ERROR_NOT_LOGGED_IN, "not logged in");
				return;
			}
			if (msg.getTo() == null || msg.getTo().length() == 0) {
				error(callback, ERROR_NO_RECEIVER, "message has no receiver");
				return;
			}
			if (msg.getFrom() == null) {
				msg.setFrom(mCurrentUser);
			}
			getConversation(msg.getTo()).addMessage(msg, false);
			mMessages.put(msg.getMsgId(), msg);
		}
		if (callback != null) {
			final EMCallBack cb = callback;
			new Thread(new Runnable() {
				@Override
				public void run() {
					cb.onSuccess();
				}
			}, "EMChatManager-send").start();
		}
	}

	/**
	 * A message for the logged-in user arrives: it is stored unread in the conversation with its
	 * sender, and an ordered broadcast of getNewMessageBroadcastAction() carries "msgid" and "from".
	 */
	public void receiveMessage(EMMessage msg) {
		Context context;
		synchronized (this) {
			if (mCurrentUser == null) {
				throw new IllegalStateException("no user is logged in");
			}
			if (mContext == null) {
				throw new IllegalStateException("call ETHXSDKHelper.getInstance().onInit(context) first");
			}
			if (msg.getFrom() == null || msg.getFrom().length() == 0) {
				throw new IllegalArgumentException("message has no sender");
			}
			if (msg.getTo() == null) {
				msg.setReceipt(mCurrentUser);
			}
			getConversation(msg.getFrom()).addMessage(msg, true);
			mMessages.put(msg.getMsgId(), msg);
			context = mContext;
		}
		Intent intent = new Intent(getNewMessageBroadcastAction());
		intent.setPackage(context.getPackageName());
		intent.putExtra("msgid", msg.getMsgId());
		intent.putExtra("from", msg.getFrom());
		context.sendOrderedBroadcast(intent, null);
	}

	private Map<String, EMConversation> table() {
		String owner = mCurrentUser != null ? mCurrentUser : "";
		Map<String, EMConversation> table = mConversations.get(owner);
		if (table == null) {
			table = new LinkedHashMap<String, EMConversation>();
			mConversations.put(owner, table);
		}
		return table;
	}

	private static void error(final EMCallBack callback, final int code, final String message) {
		if (callback == null) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				callback.onError(code, message);
			}
		}, "EMChatManager-error").start();
	}
}
