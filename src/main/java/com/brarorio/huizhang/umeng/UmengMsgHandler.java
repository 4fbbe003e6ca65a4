/*
 * Handles incoming push messages. Custom messages are handed to the feedback push component. For
 * notification messages, the custom JSON is parsed into an unread SysMsg and saved through
 * SysMsgManager, after which the base handler processes the notification.
 */
package com.brarorio.huizhang.umeng;

import android.content.Context;
import android.os.Handler;

import com.brarorio.huizhang.common.AppUtils;
import com.brarorio.huizhang.message.SysMsg;
import com.brarorio.huizhang.message.SysMsgManager;
import com.brarorio.log.MLog;
import com.umeng.fb.push.FBMessage;
import com.umeng.fb.push.FeedbackPush;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

import java.util.Date;

import org.json.JSONObject;

public class UmengMsgHandler extends UmengMessageHandler {
	private static final String TAG = UmengMsgHandler.class.getSimpleName();
	private static final String ALERT = "alert";
	private static final String URL = "url";
	
	@Override
	public void dealWithCustomMessage(final Context context, final UMessage msg) {
		MLog.d(TAG, ">>>>>>>>>>>>>>>>>>>>>dealWithCustomMessage(),msg="+msg.custom);
		if (FeedbackPush.getInstance(AppUtils.getAppContext()).dealFBMessage(new FBMessage(msg.custom))) {
		}
	}
	
	@Override
	public void dealWithNotificationMessage(final Context context, UMessage msg) {
		MLog.d(TAG, ">>>>>>>>>>>>>>>>>>>>>dealWithNotificationMessage(),msg="+msg.custom);
		new Handler(context.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
			}
		});
		//处理自定义消息
		String customJson = msg.custom;
		// Any parse or save failure, such as a payload that is not a JSON object, is printed and
		// swallowed, so the base handler below still runs.
		try{
			JSONObject jsonObj = new JSONObject(customJson);
			String alert = "";
			String url = "";
			// A missing key keeps its empty-string default: a payload with only "alert" stores
			// that text with url "".
			if(jsonObj.has(ALERT)) {
				alert = jsonObj.getString(ALERT);
			}
			if(jsonObj.has(URL)) {
				url = jsonObj.getString(URL);
			}
			MLog.d(TAG, "alert="+alert+",url="+url);
			final SysMsgManager sysMsgManager = SysMsgManager.getInstance(context);
			SysMsg sysMsg = new SysMsg();
			sysMsg.setAlert(alert);
			sysMsg.setUrl(url);
			sysMsg.setUnread(true);  //未读
			Date date = new Date();
			// The receive time is stored in epoch milliseconds.
			sysMsg.setRecTime(date.getTime());
			sysMsgManager.addMsg(sysMsg);
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
		super.dealWithNotificationMessage(context, msg);
	}
	
	
}
