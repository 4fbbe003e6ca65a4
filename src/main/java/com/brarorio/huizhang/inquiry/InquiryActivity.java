/*
 * Shows one inquiry as a web page inside a WebViewEx, with a title bar and three action buttons
 * below it. onCreate reads the page URL from the launching intent, inflates the layout, wires the
 * title bar and buttons, and then loads the page. The activity registers itself as the
 * WebPageCallBack, so a finished page load reveals a bottom divider that initView hid. The buttons
 * log an analytics event and then open the main screen on a given tab, open a chat with the id the
 * page exposed through the JavaScript bridge, or run a save call inside the page.
 */
package com.brarorio.huizhang.inquiry;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.brarorio.huizhang.R;
import com.brarorio.huizhang.base.BaseActivity;
import com.brarorio.huizhang.common.ActivityFactory;
import com.brarorio.huizhang.common.AppUtils;
import com.brarorio.huizhang.common.UISwitcher;
import com.brarorio.huizhang.webview.H5Constants;
import com.brarorio.huizhang.webview.JSObject;
import com.brarorio.huizhang.webview.WebPageCallBack;
import com.brarorio.huizhang.webview.WebViewClient;
import com.brarorio.log.MLog;
import com.brarorio.utils.network.NetworkUtils;
import com.brarorio.widget.TitleBarView;
import com.bricolsoftconsulting.webview.WebViewEx;
import com.umeng.analytics.MobclickAgent;

public class InquiryActivity extends BaseActivity implements
		View.OnClickListener, WebPageCallBack {
	private final String TAG = InquiryActivity.class.getSimpleName();
	private TitleBarView mTitleBarView;
	private WebViewEx mWebView;
	private String mUrl;
	/**
	 * Kept as a field because the reply button later reads mIMID from this same bridge object,
	 * which the loaded page uses.
	 */
	private JSObject mJSObject;
	private String mInquiryId;
	private View mLineBottom;
	private Button mBtnSchedule;
	private Button mBtnReplay;
	private Button mBtnDeal;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MLog.d(TAG, "onCreate");
		mPageTAG = TAG;

		// The URL comes from the "url" extra; inquiryId is read from it only when it is present,
		// so mInquiryId stays null otherwise.
		mUrl = getIntent().getStringExtra("url");
		if (mUrl != null)
			mInquiryId = NetworkUtils.getValueFromUrl(mUrl, "inquiryId");
		MLog.d(TAG, ",mInquiryId=" + mInquiryId + ",url=" + mUrl);

		// The layout must be set before initTitleBar and initView, since both look up views by id
		// in it; initView must also run before loadWeb, which uses mWebView.
		setContentView(R.layout.inquiry_layout);

		initTitleBar();
		initView();

		loadWeb();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initTitleBar() {
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		mTitleBarView.setTitle(mActivity.getResources().getString(
				R.string.order_title));
		Drawable drawableLeft = getResources().getDrawable(
				R.drawable.ic_back_title);
		// The drawable gets bounds equal to its minimum size before it is handed to the title bar.
		drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(),
				drawableLeft.getMinimumHeight());
		mTitleBarView.setLeftBtnDrawable(drawableLeft, null, null, null);
		mTitleBarView.setLeftBtnListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InquiryActivity.this.finish();
			}
		});
		// The right button has an empty title and a listener that does nothing.
		mTitleBarView.setRightBtnTitle("");
		mTitleBarView.setRightBtnListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}

		});
	}

	private void initView() {
		mWebView = (WebViewEx) findViewById(R.id.webView);
		mLineBottom = findViewById(R.id.line_bottom);
		// Stays hidden until onPageFinished makes it visible.
		mLineBottom.setVisibility(View.GONE);
		mBtnSchedule = (Button) findViewById(R.id.btn_schedule);
		mBtnReplay = (Button) findViewById(R.id.btn_replay);
		mBtnDeal = (Button) findViewById(R.id.btn_deal);

		mBtnSchedule.setOnClickListener(this);
		mBtnReplay.setOnClickListener(this);
		mBtnDeal.setOnClickListener(this);
	}

	/**
	 * Registers the bridge, turns on JavaScript, adjusts the user agent, and only then loads mUrl,
	 * so the page sees the bridge and the new user agent from its first request.
	 */
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	private void loadWeb() {
		mJSObject = new JSObject(mActivity);
		mWebView.addJavascriptInterface(mJSObject, "WebViewJSBridge");

		mWebView.getSettings().setJavaScriptEnabled(true);
		// setAllowUniversalAccessFromFileURLs exists only from API 16 (Jelly Bean), hence the
		// version check.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);

		String ua = mWebView.getSettings().getUserAgentString();
		// The current user agent is passed through H5Constants.uaDuang and the result replaces it;
		// the value read back is only logged.
		mWebView.getSettings().setUserAgentString(H5Constants.uaDuang(ua));
		String newua = mWebView.getSettings().getUserAgentString();
		MLog.d(TAG, "newua=" + newua);

		// This activity is passed as the WebPageCallBack, which is how onPageFinished below is
		// reached.
		WebViewClient webviewClient = new WebViewClient(mActivity, this,
				mProgressBar);
		mWebView.setWebViewClient(webviewClient);
		mWebView.loadUrl(mUrl);
	}

	@Override
	public void onPageFinished() {
		mLineBottom.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_schedule:
			MobclickAgent.onEvent(mActivity, "Detail_Schedule");
			Intent intent = ActivityFactory
					.getActivity(ActivityFactory.MAIN_ACTIVITY);
			// The extra tells the main activity which tab to open, given as the resource id
			// R.id.tab2.
			intent.putExtra("tabid", R.id.tab2);
			UISwitcher.goForward(mActivity, intent);
			break;
		case R.id.btn_replay:
			MobclickAgent.onEvent(mActivity, "Detail_Reply");
			String imID = mJSObject.mIMID;
			// An id counts as missing when it is null or its trimmed length is 0 or 1; for example
			// "7" shows the toast and returns, while "42" opens the chat.
			if (imID == null || imID.trim().length() <= 1) {
				AppUtils.toastShort(mContext, R.string.imid_na);
				return;
			}
			Intent intentIM = ActivityFactory
					.getActivity(ActivityFactory.CHAT_ACTIVITY);
			intentIM.putExtra("userId", imID);
			UISwitcher.goForward(mActivity, intentIM);
			break;
		case R.id.btn_deal:
			MobclickAgent.onEvent(mActivity, "Detail_Deal");
			// The javascript: URL runs script in the page that is already loaded, calling
			// $controller.invoke with "save", rather than navigating away.
			mWebView.loadUrl("javascript:$controller.invoke(\"save\")");
			break;
		}
	}
}
