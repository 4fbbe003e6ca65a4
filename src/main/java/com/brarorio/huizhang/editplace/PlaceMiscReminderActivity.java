/*
 * Lets the user edit a place's miscellaneous reminder text and save it to the server. The place id
 * and current text arrive as intent extras, and initData fills the field and pops up the soft
 * keyboard after a short delay. Saving posts the id and text as JSON through MetadataHttpClient.
 * The raw response callback turns the outcome into a success or failure message for
 * HandlerMiscReminder, which hides the progress dialog and then either returns the id and text to
 * the caller or shows an error toast. initData must run before any save, because it creates the
 * handler that the callback posts to.
 */
package com.brarorio.huizhang.editplace;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.brarorio.http.request.EtResponse;
import com.brarorio.http.request.RequestConstants;
import com.brarorio.huizhang.R;
import com.brarorio.huizhang.base.BaseActivity;
import com.brarorio.huizhang.common.AppUtils;
import com.brarorio.huizhang.common.UISwitcher;
import com.brarorio.huizhang.metadata.MetadataHttpClient;
import com.brarorio.log.MLog;
import com.brarorio.utils.StringUtils;
import com.brarorio.widget.TitleBarView;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class PlaceMiscReminderActivity extends BaseActivity {
	private static final String TAG = BaseActivity.class.getSimpleName();
	private TitleBarView mTitleBarView;
	private EditText mPlaceMiscReminder;

	private String mId;
	/**
	 * Holds the text from the intent, and later the text last sent to the server, which is what a
	 * successful save returns.
	 */
	private String mMiscReminder;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.place_miscreminder_layout);
		initTitleBar();
		initView();
		initData();
	}

	private void initTitleBar() {
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		mTitleBarView.setTitle(getString(R.string.places_misc_reminder));
		mTitleBarView.setLeftBtnTitle("");
		Drawable drawable = this.getResources().getDrawable(R.drawable.ic_back_title);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		mTitleBarView.setLeftBtnDrawable(drawable, null, null, null);
		mTitleBarView.setLeftBtnListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back returns with null data, so the caller gets no updated reminder.
				UISwitcher.goBackFinishWithResult(mActivity, null);
			}
		});
		mTitleBarView.setRightBtnTitle(getString(R.string.save_title));
		mTitleBarView.setRightBtnListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				saveMiscReminder();
			}
		});
	}
	
	private void initView() {
		mPlaceMiscReminder = (EditText) findViewById(R.id.et_misc_reminder);
	}
	
	private void initData() {
		mId = getIntent().getStringExtra("placeId");
		mMiscReminder = getIntent().getStringExtra("miscReminder");
		mPlaceMiscReminder.setText(mMiscReminder);
		// Created here during onCreate on the main thread, so its messages are handled on the UI
		// thread where the dialog and finish calls run.
		mHandlerMiscReminder = new HandlerMiscReminder(mActivity);
		mPlaceMiscReminder.requestFocus();
		// The Timer runs the task on its own background thread after 888 ms and cancels itself
		// once it has run, so the keyboard is toggled only once.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager)mPlaceMiscReminder.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);    
				inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				timer.cancel();
			}
		}, 888);
	}
	
	///// Misc Reminder net service	
	RequestConstants.RequestRawResultCallback mCallbackMiscReminder = new RequestConstants.RequestRawResultCallback() {
		@Override
		public void onRequestRawResult(EtResponse resp) {
			Message msg;
			// Success needs HTTP 200 and a non-empty body. A null response, any other code or an
			// empty body counts as failure.
			if (resp != null && resp.getResponseCode() == 200 && !StringUtils.isEmpty(resp.getResponseBody())) {
				msg = mHandlerMiscReminder.obtainMessage(RequestConstants.MSG_RESPONSE_SUCCESS);
			} else {
				msg = mHandlerMiscReminder.obtainMessage(RequestConstants.MSG_RESPONSE_FAILURE);
			}
			// Posting through the handler moves the result from the request callback onto the
			// handler's thread.
			mHandlerMiscReminder.sendMessage(msg);
		}
	};
	
	private HandlerMiscReminder mHandlerMiscReminder = null;
	class HandlerMiscReminder extends Handler {
		private WeakReference<Activity> mOuter;

		public HandlerMiscReminder(Activity activity) {
			mOuter = new WeakReference<Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			hideProgressDialog();
			// Only the toast uses the weak reference; the success branch reads the enclosing
			// activity's fields directly.
			Activity outer = mOuter.get();
			switch (msg.what) {
			case RequestConstants.MSG_RESPONSE_SUCCESS:
				Intent intent = new Intent();
				intent.putExtra("placeId", mId);
				intent.putExtra("miscReminder", mMiscReminder);
				UISwitcher.goBackFinishWithResult(mActivity, intent);
				break;
			case RequestConstants.MSG_RESPONSE_FAILURE:
				AppUtils.toastShort(outer, R.string.response_error);
				break;
			}
		}
	};
	
	private void saveMiscReminder() {
		// Without a place id, nothing is sent and no dialog is shown.
		if (!StringUtils.isEmpty(mId)) {
			showProgressDialog();
			JSONObject jsonData = new JSONObject();
			// The field's text is stored before the request, so the handler returns exactly the
			// text that was sent.
			mMiscReminder = mPlaceMiscReminder.getText().toString();
			try {
				jsonData.put("id", mId);
				jsonData.put("miscReminderText", mMiscReminder);
			} catch (JSONException e) {
				MLog.e(TAG, e.toString());
				// On a JSON error the request is not sent, and the error is only logged.
				return;
			}
			String requestData = jsonData.toString();
			MetadataHttpClient httpClient = MetadataHttpClient.getInstance(mActivity);
			httpClient.saveMiscReminder(requestData, mCallbackMiscReminder);
		}
	}
}
