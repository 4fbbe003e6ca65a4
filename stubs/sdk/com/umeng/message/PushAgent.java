// Stand-in for the Umeng push SDK (no registry serves it): keeps the app's handlers and hands them delivered messages.
package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.message.entity.UMessage;

/**
 * Process-wide push agent. getInstance accepts a null context; otherwise
 * the context's application becomes the agent's context. Messages are handed over by deliver(),
 * which is what the push service does when a message for this device arrives.
 */
public class PushAgent {
	private static final String TAG = "PushAgent";
	private static PushAgent sInstance;

	private Context mContext;
	private boolean mEnabled;
	private boolean mDebug;
	private UmengMessageHandler mMessageHandler = new UmengMessageHandler();
	private UmengNotificationClickHandler mClickHandler = new UmengNotificationClickHandler();

	private PushAgent() {
	}

	public static synchronized PushAgent getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new PushAgent();
		}
		if (context != null) {
			Context app = context.getApplicationContext();
			if (app == null) {
				app = context;
			}
			if (app != sInstance.mContext) {
				sInstance.attach(app);
			}
		}
		return sInstance;
	}

	/** The enabled state is the stored one, unless enable() was called before any context was known. */
	private void attach(Context app) {
		boolean pending = mContext == null && mEnabled;
		mContext = app;
		mEnabled = pending || UmengRegistrar.prefs(mContext).getBoolean(UmengRegistrar.KEY_ENABLED, false);
		if (pending) {
			saveEnabled();
		}
	}

	private void saveEnabled() {
		UmengRegistrar.prefs(mContext).edit().putBoolean(UmengRegistrar.KEY_ENABLED, mEnabled).commit();
		if (mEnabled) {
			UmengRegistrar.register(mContext);
		}
	}

	public void setDebugMode(boolean debug) {
		mDebug = debug;
	}

	/** Called at each activity start: makes sure an enabled device has its token. */
	public void onAppStart() {
		if (mEnabled && mContext != null) {
			UmengRegistrar.register(mContext);
		}
	}

	public void enable() {
		mEnabled = true;
		if (mContext != null) {
			saveEnabled();
		}
	}

	public boolean isEnabled() {
		return mEnabled;
	}

	public void setMessageHandler(UmengMessageHandler handler) {
		mMessageHandler = handler;
	}

	public UmengMessageHandler getMessageHandler() {
		return mMessageHandler;
	}

	public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
		mClickHandler = handler;
	}

	public UmengNotificationClickHandler getNotificationClickHandler() {
		return mClickHandler;
	}

	/**
	 * A message arrives from the push service. It is handed, on the main looper, to the message
	 * handler: display_type "custom" to dealWithCustomMessage, anything else to
	 * dealWithNotificationMessage. Nothing is delivered while push is not enabled.
	 */
	public void deliver(final UMessage msg) {
		if (mContext == null) {
			throw new IllegalStateException("PushAgent has no context: call getInstance(context) first");
		}
		if (!mEnabled) {
			Log.w(TAG, "push is not enabled, message dropped: " + msg.msg_id);
			return;
		}
		if (mDebug) {
			Log.d(TAG, "deliver " + msg.getRaw());
		}
		final Context context = mContext;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				UmengMessageHandler handler = mMessageHandler;
				if (handler == null) {
					return;
				}
				if ("custom".equals(msg.display_type)) {
					handler.dealWithCustomMessage(context, msg);
				} else {
					handler.dealWithNotificationMessage(context, msg);
				}
			}
		});
	}
}
