// Stand-in for the app's customised Easemob demo UI (not in the tree, no registry serves it): chat start-up.
package com.easemob.chatui;

import android.content.Context;

import com.easemob.chat.EMChatManager;
import com.easemob.util.EasyUtils;

public class ETHXSDKHelper {
	private static final ETHXSDKHelper INSTANCE = new ETHXSDKHelper();

	public static ETHXSDKHelper getInstance() {
		return INSTANCE;
	}

	/** Gives the chat manager its context and starts the foreground tracking of EasyUtils. */
	public void onInit(Context context) {
		EMChatManager.getInstance().init(context);
		EasyUtils.isAppRunningForeground(context);
	}

	public boolean isLogined() {
		return EMChatManager.getInstance().isLoggedIn();
	}
}
