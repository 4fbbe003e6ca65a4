/*
 * Edits a place's short description. The activity opens with placeId and description extras, fills
 * the text field with the current text and shows the soft keyboard after a short delay. Tapping
 * save builds a JSON body holding id and shortDescription and sends it through MetadataHttpClient
 * while a progress dialog is shown. The callback turns the HTTP response into a success or failure
 * message for HandlerDescription, which hides the dialog and then either returns placeId and the
 * new text as RESULT_OK or shows an error toast. The back button also returns RESULT_OK, but with
 * no data intent.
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

public class PlaceDescriptionActivity extends BaseActivity {
	private static final String TAG = BaseActivity.class.getSimpleName();

	private TitleBarView mTitleBarView;

	private EditText mPlaceDescription;

	private String mId;
	private String mDescription;

	RequestConstants.RequestRawResultCallback mCallbackDescription = new RequestConstants.RequestRawResultCallback() {

		@Override
		public void onRequestRawResult(EtResponse resp) {
			Message msg;
			// 1：保存成功，3：保存失败
			if (resp == null || resp.getResponseCode() != 200
					|| StringUtils.isEmpty(resp.getResponseBody())) {
				msg = mHandlerDescription.obtainMessage(RequestConstants.MSG_RESPONSE_FAILURE);
			} else {
				msg = mHandlerDescription.obtainMessage(RequestConstants.MSG_RESPONSE_SUCCESS);
			}
			mHandlerDescription.sendMessage(msg);
		}
	};

	/**
	 * Created in initData; a save can start only from the title bar button after onCreate, so the
	 * handler exists before any callback fires.
	 */
	private HandlerDescription mHandlerDescription = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.place_description_layout);

		initTitleBar();
		initView();
		initData();
	}

	private void initTitleBar() {
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		mTitleBarView.setTitle(getString(R.string.places_description));

		mTitleBarView.setLeftBtnTitle("");
		Drawable d = getResources().getDrawable(R.drawable.ic_back_title);
		d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
		mTitleBarView.setLeftBtnDrawable(d, null, null, null);
		mTitleBarView.setLeftBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns RESULT_OK with no data intent, whereas a successful save returns the id
				// and description as extras.
				UISwitcher.goBackFinishWithResult(mActivity, null);
			}
		});

		mTitleBarView.setRightBtnTitle(getString(R.string.save_title));
		mTitleBarView.setRightBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveDescription();
			}
		});
	}

	private void initView() {
		mPlaceDescription = (EditText) findViewById(R.id.et_description);
	}

	private void initData() {
		mId = getIntent().getStringExtra("placeId");
		mDescription = getIntent().getStringExtra("description");
		mPlaceDescription.setText(mDescription);
		mHandlerDescription = new HandlerDescription(mActivity);
		mPlaceDescription.requestFocus();
		// 延时弹出软键盘
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) mPlaceDescription.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// Runs on the Timer's background thread. The 888 ms delay lets the window gain
				// focus after onCreate.
				inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				// Cancelling the Timer after its single run ends its background thread.
				timer.cancel();
			}
		}, 888);
	}

	private void saveDescription() {
		// Without a placeId nothing is sent and the tap does nothing; mDescription is updated only
		// on this path, so the success handler returns exactly the text that was sent.
		if (!StringUtils.isEmpty(mId)) {
			JSONObject object = new JSONObject();
			try {
				object.put("id", mId);
				mDescription = mPlaceDescription.getText().toString();
				object.put("shortDescription", mDescription);
			} catch (JSONException e) {
				MLog.e(TAG, e.toString());
				return;
			}
			String requestData = object.toString();
			// HandlerDescription hides this dialog for both outcomes.
			showProgressDialog();
			MetadataHttpClient client = MetadataHttpClient.getInstance(mActivity);
			client.saveDescription(requestData, mCallbackDescription);
		}

	}

	class HandlerDescription extends Handler {
		private WeakReference<Activity> mOuter;

		public HandlerDescription(Activity activity) {
			mOuter = new WeakReference<Activity>(activity);
		}

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The dialog is hidden for every message, including codes that match neither case
			// below.
			hideProgressDialog();
			Activity outer = mOuter.get();

			switch (msg.what) {
				case RequestConstants.MSG_RESPONSE_SUCCESS: {
					Intent intent = new Intent();
					// Sends the id and the saved text back as extras for the caller's
					// onActivityResult.
					intent.putExtra("placeId",mId);
					intent.putExtra("description",mDescription);
					UISwitcher.goBackFinishWithResult(mActivity, intent);
					break;
				}
				case RequestConstants.MSG_RESPONSE_FAILURE: {
					AppUtils.toastShort(outer, R.string.response_error);
					break;
				}
				default:
					break;
			}
		}
	}
}
