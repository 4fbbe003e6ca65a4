/*
 * Shows a web page in a WebView and answers that page's JavaScript bridge calls for feedback,
 * update checks and logout. Bridge calls reach this fragment through its JSObject callbacks and
 * are posted to mHandler, so the screen work they trigger runs on the thread that built the
 * fragment rather than the bridge's thread. An update check starts an upgrade service and then
 * waits for a local broadcast; mIsChecking ties the two together so that only a check started here
 * is answered. Logout clears chat and user state, opens the login screen, then sends a logout
 * request whose result HandlerLogout only logs.
 */
package com.brarorio.huizhang.wode;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brarorio.http.request.EtResponse;
import com.brarorio.http.request.RequestConstants;
import com.brarorio.huizhang.R;
import com.brarorio.huizhang.base.BaseFragment;
import com.brarorio.huizhang.common.ActivityFactory;
import com.brarorio.huizhang.common.AppUtils;
import com.brarorio.huizhang.common.Constants;
import com.brarorio.huizhang.common.PrefsUtils;
import com.brarorio.huizhang.common.UISwitcher;
import com.brarorio.huizhang.upgrade.VersionRsp;
import com.brarorio.huizhang.user.UserHttpClient;
import com.brarorio.huizhang.user.UserManager;
import com.brarorio.huizhang.webview.H5Constants;
import com.brarorio.huizhang.webview.JSObject;
import com.brarorio.huizhang.webview.JSObjectCallBack;
import com.brarorio.huizhang.webview.WebViewClient;
import com.brarorio.log.MLog;
import com.brarorio.widget.TitleBarView;
import com.bricolsoftconsulting.webview.WebViewEx;
import com.easemob.chat.EMChatManager;

import java.lang.ref.WeakReference;

public class WodeFragmento extends BaseFragment implements JSObjectCallBack,
		JSObject.CheckUpdateCallBack, JSObject.LogoutCallBack {
	private final String TAG = WodeFragmento.class.getSimpleName();
	private TitleBarView mTitleBarView;
	private View mLayout;
	private WebViewEx mWebView;
	private JSObject mJSObject;
	/**
	 * Upgrade type read from the last broadcast that was answered, compared against "app" and
	 * "h5".
	 */
	private String mType;

	/**
	 * Message codes for mHandler; openFeedBack and checkUpdate post the first two.
	 */
	private final int MSG_OPEN_FEEDBACK = 1;
	private final int MSG_CHECK_UPDATE = 2;
	private final int MSG_CHECK_UPDATE_DOWN = 3;
	private VersionRsp mVersionRsp; // app版本信息
	private boolean mIsChecking = false; // 是否正在检测app的版本

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		MLog.d(TAG, "onAttach");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MLog.d(TAG, "onCreate");
		mPageTAG = TAG;

		// Only broadcasts with exactly this action string reach mReceiver; it stays registered
		// until onDestroy, so a result can still arrive after the view is gone.
		IntentFilter filter = new IntentFilter("check.versin.done");
		LocalBroadcastManager.getInstance(mActivity).registerReceiver(mReceiver, filter);
		
		// Built from mActivity, and it must exist before the logout callback can post to it.
		mHandlerLogout = new HandlerLogout(mActivity);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		MLog.d(TAG, "onCreateView");

		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		mLayout = inflater.inflate(R.layout.wode_fragment_layouto, container,
				false);

		return mLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Order matters: the init steps look views up in mLayout, which onCreateView inflated, and
		// loadWeb needs mWebView from initWebView.
		initTitleBar();

		initWebView();

		loadWeb();
	}

	@Override
	public void onStart() {

		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onPause() {

		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	private void initTitleBar() {
		mTitleBarView = (TitleBarView) mLayout.findViewById(R.id.title_bar);
		mTitleBarView.setTitle(mActivity.getResources().getString(
				R.string.main_tab4_title));
		// Empty titles and do-nothing listeners leave both title-bar buttons inert.
		mTitleBarView.setLeftBtnTitle("");
		mTitleBarView.setLeftBtnListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		mTitleBarView.setRightBtnTitle("");
		mTitleBarView.setRightBtnListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
	}

	private void initWebView() {
		mWebView = (WebViewEx) mLayout.findViewById(R.id.webView);
	}

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	private void loadWeb() {
		String url = H5Constants.get_WODE();

		// The bridge gets this fragment as its general, update-check and logout callback, so page
		// calls land in openFeedBack, checkUpdate and onLogout.
		mJSObject = new JSObject(mActivity, this);
		mJSObject.setCheckNewVersionCallBack(this);
		mJSObject.setLogoutCallBack(this);
		// Page scripts reach the bridge under the global name WebViewJSBridge, so renaming it
		// breaks every call from the page.
		mWebView.addJavascriptInterface(mJSObject, "WebViewJSBridge");
		mWebView.getSettings().setJavaScriptEnabled(true);
		// setAllowUniversalAccessFromFileURLs exists only from API 16 (Jelly Bean), hence the
		// version check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
		}

		// The user agent is rebuilt from the default one through H5Constants.uaDuang; it is read
		// back only for logging.
		String ua = mWebView.getSettings().getUserAgentString();
		mWebView.getSettings().setUserAgentString(H5Constants.uaDuang(ua));

		String newua = mWebView.getSettings().getUserAgentString();
		MLog.d(TAG, "newua=" + newua);
		// Page loads go through the project's WebViewClient, which is handed mProgressBar.
		WebViewClient webviewClient = new WebViewClient(mActivity, mProgressBar);
		mWebView.setWebViewClient(webviewClient);

		// Loading starts only after the bridge and settings are set, so the first page already
		// sees them.
		mWebView.loadUrl(url);
	}

	@Override
	public void onLocalStorageReady(String data) {

	}

	@Override
	public void openFeedBack() {
		// Bridge methods are called on a WebView background thread, so UI work is posted to
		// mHandler instead of run here.
		Message msg = mHandler.obtainMessage(MSG_OPEN_FEEDBACK);
		mHandler.sendMessage(msg);
	}

	@Override
	public void checkUpdate() {
		MLog.d(TAG, "checkupdate()");
		Message msg = mHandler.obtainMessage(MSG_CHECK_UPDATE);
		mHandler.sendMessage(msg);
	}

	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_OPEN_FEEDBACK:
				Intent intent = ActivityFactory.getActivity(ActivityFactory.WODE_FEEDBACK_ACTIVITY);
				UISwitcher.goForward(mActivity, intent);
				break;
			case MSG_CHECK_UPDATE:
				MLog.d(TAG, "MSG_CHECK_UPDATE isChecking=" + mIsChecking);
				// The flag drops repeat requests: two taps before the result arrives start the
				// service once, and mReceiver clears the flag.
				if (!mIsChecking) {
					mIsChecking = true;
					showProgressDialog();
					Intent i = ActivityFactory.getActivity(ActivityFactory.UPGRADE_SERVICE);
					// The from extra marks this screen as the source of the check.
					i.putExtra("from", Constants.UPGRADE_FROM_WODE);
					mActivity.startService(i);
				}

				break;
			case MSG_CHECK_UPDATE_DOWN:

				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			MLog.d(TAG, "onReiver() isChecking=" + mIsChecking);
			if (!mIsChecking) return; // another screen's (or the start's) check
			// The flag is cleared before the extras are read, so a new check can start even when
			// the broadcast carries no data.
			mIsChecking = false;
			hideProgressDialog();

			Bundle data = intent.getExtras();
			// With no extras, only the spinner is hidden and nothing is shown.
			if (data != null) {
				mType = data.getString("type");
				mVersionRsp = (VersionRsp) data
						.getSerializable("upgrade_info");
				// Type "app" or "h5" together with version info opens the upgrade dialog; any
				// other type, or a missing type or info, shows the no-new-version dialog.
				if (mType != null && mVersionRsp != null) {
					if (mType.equals("app")) {
						upgradeApp("app");
					} else if (mType.equals("h5")) {
						upgradeApp("h5");
					} else {
						hideProgressDialog();
						String say = mActivity.getResources().getString(
								R.string.upgrade_version_no);
						AppUtils.showDialog(mActivity, say);
					}
				} else {
					hideProgressDialog();
					String say = mActivity.getResources().getString(
							R.string.upgrade_version_no);
					AppUtils.showDialog(mActivity, say);
				}
			}
		}
	};

	// 升级app,参数 type : app, h5
	private void upgradeApp(String type) {
		// Passes the stored mVersionRsp and the given type to the upgrade dialog activity, started
		// with FLAG_ACTIVITY_NEW_TASK.
		Intent intent = ActivityFactory.getActivity(ActivityFactory.UPGRADE_DIALOG_ACTIVITY);
		Bundle data = new Bundle();
		data.putSerializable("upgrade_info", mVersionRsp);
		data.putString("type", type);
		intent.putExtras(data);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mReceiver);
	}

	@Override
	public void onLogout() {
		// Asks for confirmation; only the positive button logs out, and cancel just closes the
		// dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle(R.string.logoff_confrim);
		builder.setPositiveButton(R.string.ok,
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						EMChatManager.getInstance().logout();
						// The current user's mobile is saved under the key "mobile" before the
						// user is set to null at the end, so it stays stored after logout.
						if (UserManager.getInstance().getUser() != null) {
							PrefsUtils.putString(mActivity, "mobile",
									UserManager.getInstance().getUser()
											.getMobile());
						}
						AppUtils.toastShort(mActivity, R.string.logoff_title);
						Intent intent = ActivityFactory.getActivity(ActivityFactory.LOGIN_ACTIVITY);
						// The login screen opens and this activity finishes before the server
						// logout request is sent, so navigation never waits on the network.
						UISwitcher.goForwardFinish(mActivity, intent);
						
						UserHttpClient client = UserHttpClient.getInstance(mActivity);
						client.logout(mCallBackLogout);												
						// The user is cleared right after the request starts; no outcome of the
						// request brings it back.
						UserManager.getInstance().setUser(null);
					}
				});

		builder.setNegativeButton(R.string.cancel,
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				});

		builder.create().show();
	}
	
	RequestConstants.RequestRawResultCallback mCallBackLogout= new RequestConstants.RequestRawResultCallback() {
		
		@Override
		public void onRequestRawResult(EtResponse response) {
			// A null response or body maps to MSG_NETWORK_NA, code 200 to success, and any other
			// code (for example 500) or an exception to failure.
			if (response != null) {
				String responseBody = response.getResponseBody();
				MLog.d(TAG, "responseBody=" + response.getResponseBody());
				if (responseBody != null) {
					try {
						if (response.getResponseCode() == 200) {
							Message msg = mHandlerLogout
									.obtainMessage(RequestConstants.MSG_RESPONSE_SUCCESS);
							mHandlerLogout.sendMessage(msg);
						} else {
							Message msg = mHandlerLogout
									.obtainMessage(RequestConstants.MSG_RESPONSE_FAILURE);
							mHandlerLogout.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
						Message msg = mHandlerLogout.obtainMessage(RequestConstants.MSG_RESPONSE_FAILURE);
						mHandlerLogout.sendMessage(msg);
					}
				} else {// 没有返回
					Message msg = mHandlerLogout.obtainMessage(RequestConstants.MSG_NETWORK_NA);
					mHandlerLogout.sendMessage(msg);
				}
			} else {// 没有返回
				Message msg = mHandlerLogout.obtainMessage(RequestConstants.MSG_NETWORK_NA);
				mHandlerLogout.sendMessage(msg);
			}
		}
	};
	
	private HandlerLogout mHandlerLogout = null;
	/**
	 * Holds the activity only weakly, so a pending message does not keep it alive; each outcome
	 * code is only logged.
	 */
	class HandlerLogout extends Handler {
		private WeakReference<Activity> mOuter;

		public HandlerLogout(Activity activity) {
			mOuter = new WeakReference<Activity>(activity);
		}

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Activity activity = mOuter.get();
			switch (msg.what) {
			case RequestConstants.MSG_RESPONSE_SUCCESS:
				MLog.d(TAG, "MSG_RESPONSE_SUCCESS");
				break;
			case RequestConstants.MSG_NETWORK_NA:
				MLog.d(TAG, "MSG_NETWORK_NA");
				break;
			case RequestConstants.MSG_RESPONSE_FAILURE:
				MLog.d(TAG, "MSG_RESPONSE_FAILURE");
				break;
			}
		}
	}
}
