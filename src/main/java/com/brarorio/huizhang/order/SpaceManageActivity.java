/*
 * Hosts the space list page in a WebView and links it to native code through a JSObject bridge
 * named WebViewJSBridge, with this activity as its callback. The Save button runs the page's save
 * controller through a javascript: URL and clears mNoChanged. The title back button and the back
 * key both finish with RESULT_OK, returning that flag under "backfromspacenochange".
 * onLocalStorageReady builds a callback script and posts it through mHandler, which loads it into
 * the WebView.
 */
package com.brarorio.huizhang.order;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import com.brarorio.huizhang.R;
import com.brarorio.huizhang.base.BaseActivity;
import com.brarorio.huizhang.webview.H5Constants;
import com.brarorio.huizhang.webview.JSObject;
import com.brarorio.huizhang.webview.JSObjectCallBack;
import com.brarorio.huizhang.webview.WebViewClient;
import com.brarorio.log.MLog;
import com.brarorio.widget.TitleBarView;
import com.bricolsoftconsulting.webview.WebViewEx;

public class SpaceManageActivity extends BaseActivity implements JSObjectCallBack {

	private final String TAG = SpaceManageActivity.class.getSimpleName();
	private final int MSG_GET_LOCALSTORAGE = 1;
	private TitleBarView mTitleBarView;
	private WebViewEx mWebView;
	private String mJS;
	/**
	 * Starts true; the first Save tap sets it false for the rest of this activity's life, and both
	 * exits hand it to the caller.
	 */
	private boolean mNoChanged = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MLog.d(TAG, "onCreate");
		mPageTAG = TAG;
		setContentView(R.layout.space_manage_layout);
		initTitleBar();
		initView();
		// loadWeb uses mWebView, so it must run after initView has looked it up.
		loadWeb();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private void initTitleBar() {
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		mTitleBarView.setTitle(mActivity.getResources().getString(
				R.string.space_manage_title));
		Drawable drawable = getResources().getDrawable(
				R.drawable.ic_back_title);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		mTitleBarView.setLeftBtnDrawable(drawable, null, null, null);
		mTitleBarView.setLeftBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putExtra("backfromspacenochange", mNoChanged);
				SpaceManageActivity.this.setResult(RESULT_OK, data);
				finish();
			}
		});
		mTitleBarView
				.setRightBtnTitle(mActivity.getResources().getString(
						R.string.save_title));
		mTitleBarView.setRightBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mNoChanged = false;
				mWebView.loadUrl("javascript:$controller.invoke(\"save\")");
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Finishes exactly as the title back button does, and returns true so the default back
		// handling does not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent data = new Intent();
			data.putExtra("backfromspacenochange", mNoChanged);
			SpaceManageActivity.this.setResult(RESULT_OK, data);
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void initView() {
		mWebView = (WebViewEx) findViewById(R.id.webView);
	}

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	private void loadWeb() {
		String url = H5Constants.get_SPACE_LIST();
		mWebView.addJavascriptInterface(new JSObject(mActivity, this),
				"WebViewJSBridge");
		mWebView.getSettings().setJavaScriptEnabled(true);
		// setAllowUniversalAccessFromFileURLs exists only from API 16, hence the version check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
		}

		// The user agent is rewritten by uaDuang before the first load; the value read back is
		// used only for the log line.
		String ua = mWebView.getSettings().getUserAgentString();
		mWebView.getSettings().setUserAgentString(H5Constants.uaDuang(ua));
		String newua = mWebView.getSettings().getUserAgentString();
		MLog.d(TAG, "newua=" + newua);

		WebViewClient webviewClient = new WebViewClient(mActivity,
				mProgressBar);
		mWebView.setWebViewClient(webviewClient);
		// Bridge, settings and client are all set before this call, so the first page load already
		// uses them.
		mWebView.loadUrl(url);
	}

	@Override
	public void onLocalStorageReady(String data) {
		// escape the data so it stays inside the single-quoted JS string literal
		String escaped = data == null ? null : data.replace("\\", "\\\\")
				.replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
		// A value of it's becomes it\'s here, keeping the quotes balanced; null data is
		// concatenated as the literal text null.
		mJS = "javascript:$hybrid.callback(\"getLocalStorage\",'" + escaped + "')";
		MLog.d(TAG, "onLocalStorageReady()" + mJS);
		// mJS is a field read when the message is handled, so if two reports arrive before the
		// first is handled, both messages load the later script.
		Message msg = mHandler.obtainMessage(MSG_GET_LOCALSTORAGE);
		mHandler.sendMessage(msg);
	}

	/**
	 * Created on the thread that builds the activity, so its messages are handled on that thread's
	 * looper.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {// 此方法在ui线程运行
			switch (msg.what) {
			case MSG_GET_LOCALSTORAGE:
				mWebView.loadUrl(mJS);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void openFeedBack() {
	}
}
