// Stand-in for the app's customised Easemob demo UI (not in the tree, no registry serves it): message summaries.
package com.easemob.chatui.utils;

import android.content.Context;

import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

public class CommonUtils {
	/** The text of a TXT message; a bracketed label for other types. */
	public static String getMessageDigest(EMMessage message, Context context) {
		switch (message.getType()) {
		case TXT:
			if (message.getBody() instanceof TextMessageBody) {
				String text = ((TextMessageBody) message.getBody()).getMessage();
				return text != null ? text : "";
			}
			return "";
		case IMAGE:
			return "[图片]";
		case VOICE:
			return "[语音]";
		case LOCATION:
			return "[位置]";
		default:
			return "[文件]";
		}
	}
}
