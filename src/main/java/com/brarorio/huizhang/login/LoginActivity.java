/*
 * Signs a user in with a mobile number and an SMS code, then logs into the chat (IM) service
 * before opening the main screen. Requesting a code validates the number, sends it through
 * UserHttpClient and starts a 60-second countdown that disables the code button. Only a successful
 * code request enables the login button. Login sends the number and code, stores the returned
 * token and IM credentials in UserManager, and hands off to loginIM, which logs out of the chat
 * SDK and logs back in on a worker thread. Three weakly referenced Handlers, one per step, turn
 * callback results into toasts, dialogs and button-state changes.
 */
package com.brarorio.huizhang.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brarorio.http.request.EtResponse;
import com.brarorio.http.request.RequestConstants;
import com.brarorio.huizhang.R;
import com.brarorio.huizhang.base.BaseActivity;
import com.brarorio.huizhang.common.ActivityFactory;
import com.brarorio.huizhang.common.AppUtils;
import com.brarorio.huizhang.common.PrefsUtils;
import com.brarorio.huizhang.common.UISwitcher;
import com.brarorio.huizhang.user.User;
import com.brarorio.huizhang.user.UserHttpClient;
import com.brarorio.huizhang.user.UserManager;
import com.brarorio.log.MLog;
import com.brarorio.utils.Verification;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chatui.ETHXSDKHelper;
import com.umeng.analytics.MobclickAgent;

import flexjson.JSONDeserializer;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * 登录页面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = LoginActivity.class.getSimpleName();
	private static final int REQUEST_GETCODE = 1;
	private static final int REQUEST_LOGIN = 2;
	/**
	 * Each onCreate creates a fresh 60-second timer.
	 */
	private CodeCount mCodeCount;

	private EditText mEdtMobile, mEdtCode;
	private Button mBtnGetCode, mBtnLogin;
	private TextView mTxtApply;

	/**
	 * Stays 0 until onStart reads the launching intent's "from" extra.
	 */
	private int mFrom = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPageTAG = TAG;
		setContentView(R.layout.login_layout);

		// All three handlers are built before any request can start, since every callback and the
		// IM thread post through them.
		mHandlerGetCode = new HandlerGetCode(this);
		mHandlerLogin = new HandlerLogin(this);
		mHandlerIMLogin = new HandlerIMLogin(this);

		initView();

		// 60,000 ms in total with a 1,000 ms interval, so onTick fires roughly once a second.
		mCodeCount = new CodeCount(60 * 1000, 1000);
	}

	private void initView() {
		mEdtMobile = (EditText) findViewById(R.id.edt_mobile);
		mEdtCode = (EditText) findViewById(R.id.edt_code);
		mBtnGetCode = (Button) findViewById(R.id.btn_getcode);
		mTxtApply = (TextView) findViewById(R.id.txt_apply);
		mBtnLogin = (Button) findViewById(R.id.btn_login);

		mBtnGetCode.setOnClickListener(this);
		mTxtApply.setOnClickListener(this);
		mBtnLogin.setOnClickListener(this);

		// The login button starts greyed out and disabled; HandlerGetCode switches it to main_hl
		// and enables it once a code has been sent.
		mBtnLogin.setBackgroundResource(R.color.main_divider);
		mBtnLogin.setEnabled(false);

		// Prefills the mobile field only when the stored value has non-blank text.
		String mobile = PrefsUtils.getString(mContext, "mobile");
		MLog.d(TAG, "#############mobile=" + mobile);
		if (mobile != null && mobile.trim().length() > 0) {
			mEdtMobile.setText(mobile);
		}
		mEdtCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// Keeps the soft keyboard visible whenever the code field gains focus.
					mActivity.getWindow().setSoftInputMode(
							android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				}
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Read on every start so mFrom follows the current intent; getInt gives 0 when the "from"
		// key is absent.
		Bundle data = getIntent().getExtras();
		if (data != null) {
			mFrom = data.getInt("from");
		}
	}

	@Override
	protected void onResume() {
		// Re-enables the code button each time the screen returns to the foreground.
		mBtnGetCode.setEnabled(true);
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// A cancelled CountDownTimer does not call onFinish, so the button label is reset here by
		// hand.
		mCodeCount.cancel();
		mBtnGetCode.setText(R.string.login_get_code);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_getcode:
				// Event ids use the class simple name as a prefix, e.g. LoginActivity_GetSmsCode.
				MobclickAgent.onEvent(mActivity, TAG + "_GetSmsCode");
				getCode();
				break;
			case R.id.btn_login:
				MobclickAgent.onEvent(mActivity, TAG + "_LoginSubmit");
				login();
				break;
			case R.id.txt_apply:
				MobclickAgent.onEvent(mActivity, TAG + "_ApplyForMemebership");
				Intent intent = ActivityFactory.getActivity(ActivityFactory.APPLY_ACTIVITY);
				UISwitcher.goForward(mActivity, intent);
				break;
		}
	}

	/**
	 * The countdown starts as soon as the request is sent, before the server answers; the failure
	 * paths in HandlerGetCode cancel it and restore the button so the user can retry.
	 */
	private void getCode() {
		String mobile = mEdtMobile.getText().toString().trim();
		if (Verification.v_PhoneNum(mContext, mobile)) {
			showProgressDialog();
			UserHttpClient client = UserHttpClient.getInstance(mContext);
			client.getLoginCode(mobile, mCallBackGetCode);
			mCodeCount.start();
		}
	}

	/**
	 * Hides the progress dialog, then posts MSG_GETCODE_SUCCESS for HTTP 200, MSG_TOAST_RET with
	 * the status code and the body's "message" for other codes, or MSG_TOAST_NETERR for a null
	 * response.
	 */
	RequestConstants.RequestRawResultCallback mCallBackGetCode = new RequestConstants.RequestRawResultCallback() {
		@Override
		public void onRequestRawResult(EtResponse response) {
			hideProgressDialog();
			if (response != null) {
				if (response.getResponseCode() == 200) {
					MLog.d(TAG, "responseBody=" + response.getResponseBody());
					Message msg = mHandlerGetCode.obtainMessage(MSG_GETCODE_SUCCESS);
					mHandlerGetCode.sendMessage(msg);
				} else {
					// other response
					String responseBody = response.getResponseBody();
					MLog.d(TAG, "responseBody=" + response.getResponseBody());
					String rspMsg = "";
					try {
						JSONObject jsonObj = new JSONObject(responseBody);
						if (jsonObj.has("message")) {
							rspMsg = jsonObj.getString("message");
						}
					} catch (Exception e) {
						// An unparseable body sends the message without data, so the handler reads
						// failureCode 0 and a null reason and shows the response_error toast.
						e.printStackTrace();
						Message msg = mHandlerGetCode.obtainMessage(MSG_TOAST_RET);
						mHandlerGetCode.sendMessage(msg);
						return;
					}
					Message msg = mHandlerGetCode.obtainMessage(MSG_TOAST_RET);
					Bundle data = new Bundle();
					// The status code lets the handler single out 400, which it shows as a dialog
					// that leads to the application screen.
					data.putInt("failureCode", response.getResponseCode());
					data.putString("failureReason", rspMsg);
					msg.setData(data);
					mHandlerGetCode.sendMessage(msg);
				}
			} else {
				// response error
				Message msg = mHandlerGetCode.obtainMessage(MSG_TOAST_NETERR);
				mHandlerGetCode.sendMessage(msg);
			}
		}
	};

	private void login() {
		String mobile = mEdtMobile.getText().toString().trim();
		String code = mEdtCode.getText().toString().trim();
		// Both checks must pass; && skips the code check when the number fails.
		if (Verification.v_PhoneNum(mContext, mobile) && Verification.v_code(mContext, code)) {
			// mCallBackLogin does not hide this dialog: HandlerLogin hides it on failure, and
			// HandlerIMLogin hides it after the IM login result.
			showProgressDialog();
			UserHttpClient client = UserHttpClient.getInstance(mContext);
			client.login(mobile, code, mCallBackLogin);
		}
	}

	/**
	 * Only a 200 with a non-null body goes on to IM login; a null response or null body gives
	 * MSG_TOAST_NETERR, and any other code or a parse exception gives MSG_TOAST_RET.
	 */
	RequestConstants.RequestRawResultCallback mCallBackLogin = new RequestConstants.RequestRawResultCallback() {
		@Override
		public void onRequestRawResult(EtResponse response) {
			if (response != null) {
				String responseBody = response.getResponseBody();
				MLog.d(TAG, "responseBody=" + response.getResponseBody());
				if (responseBody != null) {
					try {
						if (response.getResponseCode() == 200) {
							// flexjson maps the body onto LoginRsp; its token, IM id and IM
							// password make up the stored User.
							LoginRsp resp = new JSONDeserializer<LoginRsp>().deserialize(responseBody,
									LoginRsp.class);
							User user = new User();
							// The number is read from the field again here, without the trim
							// applied before sending.
							user.setMobile(mEdtMobile.getText().toString());
							user.setTokenId(resp.getTokenId());
							user.setImId(resp.getImId());
							user.setImPassword(resp.getImPassword());
							// The user must be stored before MSG_IMLOGIN is posted, because
							// loginIM reads the IM credentials back from UserManager.
							UserManager.getInstance().setUser(user);
							Message msg = mHandlerLogin.obtainMessage(MSG_IMLOGIN);
							mHandlerLogin.sendMessage(msg);
						} else {
							// other response
							String rspMsg = "";
							JSONObject jsonObj = new JSONObject(responseBody);
							if (jsonObj.has("message")) {
								rspMsg = jsonObj.getString("message");
							}
							Message msg = mHandlerLogin.obtainMessage(MSG_TOAST_RET);
							Bundle data = new Bundle();
							data.putString("failureReason", rspMsg);
							msg.setData(data);
							mHandlerLogin.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
						Message msg = mHandlerLogin.obtainMessage(MSG_TOAST_RET);
						mHandlerLogin.sendMessage(msg);
					}
				} else {
					// response error
					Message msg = mHandlerLogin.obtainMessage(MSG_TOAST_NETERR);
					mHandlerLogin.sendMessage(msg);
				}
			} else {
				// response error
				Message msg = mHandlerLogin.obtainMessage(MSG_TOAST_NETERR);
				mHandlerLogin.sendMessage(msg);
			}
		}
	};

	/**
	 * Message codes for HandlerGetCode; MSG_TOAST_NETERR and MSG_TOAST_RET are also handled by
	 * HandlerLogin.
	 */
	private static final int MSG_GETCODE_SUCCESS = 1;
	private static final int MSG_TOAST_NETERR = 2;
	private static final int MSG_TOAST_RET = 3;
	private HandlerGetCode mHandlerGetCode = null;

	/**
	 * On success it moves focus to the code field and enables login; on either failure it stops
	 * the countdown and restores the code button's label, colour and enabled state.
	 */
	class HandlerGetCode extends Handler {
		private WeakReference<Activity> mOuter;

		public HandlerGetCode(Activity activity) {
			mOuter = new WeakReference<Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Activity outer = mOuter.get();
			switch (msg.what) {
				case MSG_GETCODE_SUCCESS:
					AppUtils.toastShort(outer, R.string.login_get_code_success);
					mEdtCode.requestFocus();
					mBtnLogin.setBackgroundResource(R.color.main_hl);
					mBtnLogin.setEnabled(true);
					break;
				case MSG_TOAST_NETERR:
					mCodeCount.cancel();
					mBtnGetCode.setEnabled(true);
					mBtnGetCode.setText(R.string.login_get_code);
					mBtnGetCode.setBackgroundResource(R.color.main_hl);
					AppUtils.toastShort(outer, R.string.network_na);
					break;
				case MSG_TOAST_RET:
					mCodeCount.cancel();
					mBtnGetCode.setEnabled(true);
					mBtnGetCode.setText(R.string.login_get_code);
					mBtnGetCode.setBackgroundResource(R.color.main_hl);
					int mcode = msg.getData().getInt("failureCode");
					String mstr = msg.getData().getString("failureReason");
					if (mstr != null) {
						// A 400 reply shows the server's text in a dialog whose OK button logs an
						// event and opens the application screen; other codes just toast the text.
						if (mcode == 400) {// 未经申请手机号
							AlertDialog.Builder tDialog = new AlertDialog.Builder(mContext);
							tDialog.setMessage(mstr);
							tDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									MobclickAgent.onEvent(mActivity, TAG + "_ApplyForMemebership");
									Intent intent = ActivityFactory.getActivity(ActivityFactory.APPLY_ACTIVITY);
									UISwitcher.goForward(mActivity, intent);
								}
							});
							tDialog.show();
						} else {
							AppUtils.toastShort(outer, mstr);
						}
					} else {
						AppUtils.toastShort(outer, R.string.response_error);
					}
					break;
			}
		}
	}

	/**
	 * MSG_IMLOGIN and MSG_LOGIN_SUCCESS share the value 1 but are sent to different handlers,
	 * HandlerLogin and HandlerIMLogin, so they do not collide.
	 */
	private static final int MSG_IMLOGIN = 1;
	private static final int MSG_LOGIN_SUCCESS = 1;
	private static final int MSG_LOGIN_FAILURE = 3;
	private HandlerLogin mHandlerLogin = null;
	private HandlerIMLogin mHandlerIMLogin = null;

	/**
	 * Handles the HTTP login outcome: MSG_IMLOGIN moves on to the IM step with the dialog still
	 * showing, while the two failure codes hide the dialog and toast.
	 */
	class HandlerLogin extends Handler {
		private WeakReference<Activity> mOuter;

		public HandlerLogin(Activity activity) {
			mOuter = new WeakReference<Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Activity outer = mOuter.get();
			switch (msg.what) {
				case MSG_IMLOGIN:
					loginIM();
					break;
				case MSG_TOAST_NETERR:
					hideProgressDialog();
					AppUtils.toastShort(outer, R.string.network_na);
					break;
				case MSG_TOAST_RET:
					hideProgressDialog();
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

	/**
	 * Opens the main screen through UISwitcher.goForwardFinish once both logins have succeeded.
	 */
	private void go() {
		Intent intent = ActivityFactory.getActivity(ActivityFactory.MAIN_ACTIVITY);
		UISwitcher.goForwardFinish(mActivity, intent);
	}

	/**
	 * Logs out of the chat SDK first. Then, on a new thread, it loads conversations if the helper
	 * already reports a login, or logs in with the stored IM id and password.
	 */
	private void loginIM() {
		MLog.d(TAG, "loginIM()");
		// IM logout
		EMChatManager.getInstance().logout();
		// Captured as a final local so the worker thread's anonymous Runnable can read it.
		final User user = UserManager.getInstance().getUser();
		// IM login
		new Thread(new Runnable() {
			public void run() {
				if (ETHXSDKHelper.getInstance().isLogined()) {
					EMChatManager.getInstance().loadAllConversations();
				} else {
					EMChatManager.getInstance().login(user.getImId(), user.getImPassword(), new EMCallBack() {
						@Override
						public void onSuccess() {
							// Success loads conversations and posts MSG_LOGIN_SUCCESS to
							// HandlerIMLogin; an exception from either step is caught and printed.
							try {
								EMChatManager.getInstance().loadAllConversations();
								MLog.d(TAG, "IM login onSuccess()");
								Message msg = mHandlerIMLogin.obtainMessage(MSG_LOGIN_SUCCESS);
								mHandlerIMLogin.sendMessage(msg);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onProgress(int progress, String status) {
							MLog.d(TAG, "IM login onProgress()");
						}

						@Override
						public void onError(int code, String message) {
							MLog.e(TAG, "IM login onError");
							// The SDK's error code and text are not passed on; the handler shows a
							// fixed failure string.
							Message msg = mHandlerIMLogin.obtainMessage(MSG_LOGIN_FAILURE);
							mHandlerIMLogin.sendMessage(msg);
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Hides the progress dialog opened in login() before anything else, then toasts success and
	 * opens the main screen, or toasts failure.
	 */
	class HandlerIMLogin extends Handler {
		private WeakReference<Activity> mOuter;

		public HandlerIMLogin(Activity activity) {
			mOuter = new WeakReference<Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			hideProgressDialog();
			Activity outer = mOuter.get();
			switch (msg.what) {
				case MSG_LOGIN_SUCCESS:
					AppUtils.toastShort(outer, R.string.login_login_success);
					go();
					break;
				case MSG_LOGIN_FAILURE:
					AppUtils.toastShort(outer, R.string.login_login_failure);
					break;
			}
		}
	}

	/**
	 * Drives the code button: each tick disables it and shows the whole seconds left, and onFinish
	 * re-enables it with its normal label and colour.
	 */
	class CodeCount extends CountDownTimer {
		public CodeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			mBtnGetCode.setEnabled(true);
			mBtnGetCode.setText(R.string.login_get_code);
			mBtnGetCode.setBackgroundResource(R.color.main_hl);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			mBtnGetCode.setEnabled(false);
			// Integer division drops the fraction, e.g. 59,400 ms left shows 59 followed by the
			// second_title string.
			mBtnGetCode.setText(millisUntilFinished / 1000 + " "
					+ mContext.getResources().getString(R.string.second_title));
			mBtnGetCode.setBackgroundResource(R.color.main_divider);
		}
	}
}
