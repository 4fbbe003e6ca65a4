/*
 * When a notification with a custom action is clicked, opens the system message screen whatever
 * the payload says; the payload is only logged.
 */
package com.brarorio.huizhang.umeng;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.brarorio.huizhang.common.ActivityFactory;
import com.brarorio.log.MLog;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

/**
 * 用户手动点击消息，由本类的dealWithCustomAction()处理具体逻辑
 * 目前这个类主要是做自定义消息跳转页面
 *
 */
public class UmengNotifyClickHandler extends UmengNotificationClickHandler {
	private static final String TAG = UmengNotifyClickHandler.class.getSimpleName();

	@Override
	public void dealWithCustomAction(final Context context, UMessage msg) {
		MLog.d(TAG, ">>>>>>>>>>>>>>>>>>>>>msg="+msg.custom);
		new Handler(context.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				Intent intent = ActivityFactory.getActivity(ActivityFactory.MESSAGE_SYSMSG_ACTIVITY);
				// The context here need not be an activity, and starting an activity from a
				// non-activity context requires FLAG_ACTIVITY_NEW_TASK.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}

		});
	}
}
