/*
 * Shows the inquiry or order list as a web page inside a fragment whose title bar has a refresh
 * button. The layout is inflated in onCreateView, and the title bar and web view are looked up in
 * onActivityCreated. Every onStart then calls refreshUI, which picks the URL and reloads the page,
 * so returning to the fragment always reloads it. The same refreshUI runs when the right title
 * button is tapped. The list URL comes from the "orderListUrl" preference, and H5Constants
 * supplies a fallback URL and the request headers.
 */
package com.brarorio.huizhang.inquiry;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brarorio.huizhang.R;
import com.brarorio.huizhang.base.BaseFragment;
import com.brarorio.huizhang.common.PrefsUtils;
import com.brarorio.huizhang.webview.H5Constants;
import com.brarorio.huizhang.webview.JSObject;
import com.brarorio.huizhang.webview.WebViewClient;
import com.brarorio.log.MLog;
import com.brarorio.widget.TitleBarView;
import com.bricolsoftconsulting.webview.WebViewEx;

public class InquiryFragment extends BaseFragment {

	private final String TAG = InquiryFragment.class.getSimpleName();
	private View mLayout;
	private TitleBarView mTitleBarView;
	private WebViewEx mWebView;
	private String mUrl;

	public InquiryFragment() {
		// mPageTAG is set both here and in onCreate, so it holds this tag from construction on.
		mPageTAG = TAG;
	}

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
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		MLog.d(TAG, "onCreateView");
		mLayout = inflater
				.inflate(R.layout.inquiry_fragment_layout, container, false);
		// mLayout is kept so that initTitleBar and initWebView can find their views; they run in
		// onActivityCreated, after this method.
		return mLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// These must run before onStart, because refreshUI uses mWebView; the fragment lifecycle
		// calls onActivityCreated first.
		initTitleBar();
		initWebView();
	}

	@Override
	public void onStart() {
		super.onStart();

		refreshUI();
	}

	private void refreshUI() {
		// A null or blank stored URL, such as "  ", falls back to H5Constants.get_ORDER_LIST();
		// any other stored value is loaded as it is.
		mUrl = PrefsUtils.getString(mActivity, "orderListUrl");
		if (mUrl == null || mUrl.trim().length() < 1)
			mUrl = H5Constants.get_ORDER_LIST();
		loadWeb();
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
				R.string.inquiry_list_title));

		// The left button gets an empty title and a listener that does nothing.
		mTitleBarView.setLeftBtnTitle("");
		mTitleBarView.setLeftBtnListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		mTitleBarView.setRightBtnTitle("");
		Drawable drawableRight = getResources().getDrawable(
				R.drawable.refresh_white);
		drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(),
				drawableRight.getMinimumHeight());
		mTitleBarView.setRightBtnDrawable(null, null, drawableRight, null);

		mTitleBarView.setRightBtnListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MLog.d(TAG, "onClick()");
				// Tapping refresh runs the same path as onStart: it reads the preference again and
				// reloads the page.
				refreshUI();
			}

		});
		mTitleBarView.hideBottomLine();
	}

	private void initWebView() {
		mWebView = (WebViewEx) mLayout.findViewById(R.id.webView);
	}

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	private void loadWeb() {
		MLog.d(TAG, "loadweb() url=" + mUrl);

		mWebView.addJavascriptInterface(new JSObject(mActivity),
				"WebViewJSBridge");

		mWebView.getSettings().setJavaScriptEnabled(true);
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);

		String ua = mWebView.getSettings().getUserAgentString();
		// The user agent is passed through H5Constants.uaDuang on every call, and each call starts
		// from the agent string the previous call left behind.
		mWebView.getSettings().setUserAgentString(H5Constants.uaDuang(ua));
		String newua = mWebView.getSettings().getUserAgentString();
		MLog.d(TAG, "newua=" + newua);

		WebViewClient webviewClient = new WebViewClient(mActivity, mProgressBar);
		mWebView.setWebViewClient(webviewClient);
		// Unlike the inquiry activity, this load sends the extra headers from
		// H5Constants.getHeader() along with the URL.
		mWebView.loadUrl(mUrl, H5Constants.getHeader());
	}
}
