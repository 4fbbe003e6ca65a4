/*
 * Collects a membership application (name, city, place name, mobile number and email) and submits
 * it to the server. A tap on the apply button logs an analytics event, validates each trimmed
 * field, builds an ApplyReq and sends it through the UserHttpClient singleton while a progress
 * dialog is shown. The raw-result callback hides the dialog and turns the outcome into one of
 * three message codes posted to HandlerApply. HandlerApply shows the toasts on the thread that
 * created it and closes the screen on success. HandlerApply is created in onCreate before the
 * views are wired, so it exists before any request can be sent.
 */
package com.brarorio.huizhang.login;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.brarorio.http.request.EtResponse;
import com.brarorio.http.request.RequestConstants;
import com.brarorio.huizhang.R;
import com.brarorio.huizhang.base.BaseActivity;
import com.brarorio.huizhang.common.AppUtils;
import com.brarorio.huizhang.common.UISwitcher;
import com.brarorio.huizhang.user.UserHttpClient;
import com.brarorio.log.MLog;
import com.brarorio.utils.Verification;
import com.brarorio.widget.TitleBarView;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class ApplyActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = ApplyActivity.class.getSimpleName();

	private TitleBarView mTitleBarView;

	private EditText mEdtName, mEdtCity, mEdtPlace, mEdtMobile, mEdtEmail;
	private Button mBtnApply;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPageTAG = TAG;
		setContentView(R.layout.apply_layout);

		// Must exist before apply() can run, because mCallBackApply posts every outcome through
		// this handler.
		mHandlerApply = new HandlerApply(this);

		initTitleBar();
		initView();
	}

	private void initTitleBar() {
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		mTitleBarView.setTitle(mActivity.getResources().getString(R.string.apply_title));
		Drawable drawable = getResources().getDrawable(R.drawable.ic_back_title);
		// Sizes the back icon to its minimum width and height before handing it to the title bar's
		// left button.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		mTitleBarView.setLeftBtnDrawable(drawable, null, null, null);
		mTitleBarView.setLeftBtnTitle(mContext.getResources().getString(R.string.login_login));
		mTitleBarView.setLeftBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UISwitcher.goBack(mActivity);
			}
		});
		mTitleBarView.setRightBtnVisiable(View.GONE);
	}

	private void initView() {
		mEdtName = (EditText) findViewById(R.id.edt_name);
		mEdtCity = (EditText) findViewById(R.id.edt_city);
		mEdtPlace = (EditText) findViewById(R.id.edt_place);
		mEdtMobile = (EditText) findViewById(R.id.edt_mobile);
		mEdtEmail = (EditText) findViewById(R.id.edt_email);
		mBtnApply = (Button) findViewById(R.id.btn_apply);

		mBtnApply.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_apply:
				// The event id is the class simple name plus a suffix, e.g.
				// ApplyActivity_ApplySubmit.
				MobclickAgent.onEvent(mActivity, TAG + "_ApplySubmit");
				apply();
				break;
		}
	}

	private void apply() {
		String name = mEdtName.getText().toString().trim();
		String city = mEdtCity.getText().toString().trim();
		String place = mEdtPlace.getText().toString().trim();
		String mobile = mEdtMobile.getText().toString().trim();
		String email = mEdtEmail.getText().toString().trim();
		// The checks run left to right and && stops at the first that fails, so later fields go
		// unchecked and no request is sent.
		if (Verification.v_ApplyUserName(mContext, name) && Verification.v_City(mContext, city) && Verification.v_Place(mContext, place)
				&& Verification.v_PhoneNum(mContext, mobile) && Verification.v_ApplyEmail(mContext, email)) {
			ApplyReq applyReq = new ApplyReq();
			applyReq.setUserName(name);
			applyReq.setCity(city);
			applyReq.setPlaceName(place);
			applyReq.setMobileNum(mobile);
			applyReq.setEmail(email);
			// The dialog stays up until mCallBackApply runs, which hides it before looking at the
			// response.
			showProgressDialog();
			UserHttpClient client = UserHttpClient.getInstance(mContext);
			client.apply(applyReq, mCallBackApply);
		}
	}

	/**
	 * Maps the server reply to a handler message: HTTP 200 gives MSG_APPLY_SUCCESS, another code
	 * with a body gives MSG_TOAST_RET carrying the body's "message" text, and a null response
	 * gives MSG_TOAST_NETERR.
	 */
	RequestConstants.RequestRawResultCallback mCallBackApply = new RequestConstants.RequestRawResultCallback() {
		@Override
		public void onRequestRawResult(EtResponse response) {
			hideProgressDialog();
			if (response != null) {
				if (response.getResponseCode() == 200) {
					MLog.d(TAG, "responseBody=" + response.getResponseBody());
					Message msg = mHandlerApply.obtainMessage(MSG_APPLY_SUCCESS);
					mHandlerApply.sendMessage(msg);
				} else {
					// other response
					String responseBody = response.getResponseBody();
					MLog.d(TAG, "responseBody=" + response.getResponseBody());
					if (responseBody != null) {
						try {
							String rspMsg = "";
							JSONObject jsonObj = new JSONObject(response.getResponseBody());
							// Without a "message" key rspMsg stays the empty string, which is
							// non-null and so is still passed to the toast as its text.
							if (jsonObj.has("message")) {
								rspMsg = jsonObj.getString("message");
							}
							Message msg = mHandlerApply.obtainMessage(MSG_TOAST_RET);
							Bundle data = new Bundle();
							data.putString("failureReason", rspMsg);
							msg.setData(data);
							mHandlerApply.sendMessage(msg);
						} catch (Exception e) {
							e.printStackTrace();
							// After a parse failure the message carries no data, so the handler's
							// getString returns null and it falls back to the response_error
							// string.
							Message msg = mHandlerApply.obtainMessage(MSG_TOAST_RET);
							mHandlerApply.sendMessage(msg);
						}
					}
				}
			} else {
				// response error
				Message msg = mHandlerApply.obtainMessage(MSG_TOAST_NETERR);
				mHandlerApply.sendMessage(msg);
			}
		}
	};

	/**
	 * Message codes for HandlerApply; they only need to be distinct within this handler.
	 */
	private static final int MSG_APPLY_SUCCESS = 1;
	private static final int MSG_TOAST_NETERR = 2;
	private static final int MSG_TOAST_RET = 3;
	private HandlerApply mHandlerApply = null;

	/**
	 * Created in onCreate, so it runs messages on that thread's looper, and the toasts and
	 * finish() happen there rather than on the callback's thread.
	 */
	class HandlerApply extends Handler {
		private WeakReference<Activity> mOuter;

		public HandlerApply(Activity activity) {
			mOuter = new WeakReference<Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Activity outer = mOuter.get();
			switch (msg.what) {
				case MSG_APPLY_SUCCESS:
					AppUtils.toastShort(outer, R.string.login_apply_success);
					// Closes the application screen once the success toast has been shown.
					finish();
					break;
				case MSG_TOAST_NETERR:
					AppUtils.toastShort(outer, R.string.network_na);
					break;
				case MSG_TOAST_RET:
					String mstr = msg.getData().getString("failureReason");
					if (mstr != null) {
						AppUtils.toastShort(outer, mstr);
					} else {
						AppUtils.toastShort(outer, R.string.response_error);
					}
					break;
			}
		}
	}
}
