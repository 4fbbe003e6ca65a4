/*
 * Shows one web page in an embedded WebView, with a title bar above it and back, forward and
 * refresh buttons. onCreate reads the "url" and "title" extras, then sets the title from the URL's
 * own "title" query parameter. It then runs initTitleBar, initWebView and loadWeb in that order;
 * loadWeb needs the views that initWebView looks up. When a page finishes loading, and after each
 * button click, refreshButton enables the back and forward buttons to match the WebView's history.
 * Both the title-bar back button and the hardware back key close the screen rather than stepping
 * back through pages.
 */
package com.brarorio.huizhang.webview;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.brarorio.huizhang.R;
import com.brarorio.huizhang.api.ApiConstants;
import com.brarorio.huizhang.base.BaseActivity;
import com.brarorio.huizhang.common.UISwitcher;
import com.brarorio.log.MLog;
import com.brarorio.utils.network.NetworkUtils;
import com.brarorio.widget.TitleBarView;
import com.bricolsoftconsulting.webview.WebViewClientEx;
import com.bricolsoftconsulting.webview.WebViewEx;

import java.net.URLDecoder;
import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class WebBrowserActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = WebBrowserActivity.class.getSimpleName();
    private WebViewEx mWebView;
    private ImageButton mBtnBack;
    private ImageButton mBtnForward;
    private ImageButton mBtnRefresh;
    private TitleBarView mTitleBarView;
    private String mUrl;
    private String mTitle;
    private WebNavigator mWebNavigator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPageTAG = TAG;
        setContentView(R.layout.web_browser_layout);
        Bundle b = getIntent().getExtras();
        if (b != null) {
            mUrl = b.getString("url");
            mTitle = b.getString("title");
        }
        if (mTitle == null) mTitle = "";

        // Element 0 is used as the address and element 1, when present, as the query string to
        // search for the title.
        String[] urls = NetworkUtils.url2StringArray(mUrl);
        String httpUrl = urls[0];
        String httpParam = null;
        if (urls.length > 1) {
            httpParam = urls[1];
        }
        String title = "";
        // Only a query string longer than two characters is parsed: "a=b" is parsed, while "a=" is
        // skipped.
        if (httpParam != null && httpParam.length() > 2) {
            try {
                ArrayList<NameValuePair> list = NetworkUtils.httpParam2NameValuePair(httpParam);
                for (NameValuePair kv : list) {
                    if (kv.getName().equals("title")) {
                        // If "title" appears more than once, the last value wins. A decoding
                        // failure is caught below, and title keeps whatever was decoded before it.
                        title = URLDecoder.decode(kv.getValue(), "utf-8");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // This replaces the title from the extras in every case, so a URL with no "title"
        // parameter gives an empty title bar.
        mTitle = title;
        mWebNavigator = WebNavigator.getInstance(mActivity);
        initTitleBar();
        initWebView();
        loadWeb();
    }

    private void initTitleBar() {
        mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
        mTitleBarView.setTitle(mTitle);
        Drawable backIc =
                getResources().getDrawable(R.drawable.ic_back_title);
        // A Drawable's bounds start empty, so they are set here to the drawable's minimum size
        // before it is handed to the title bar.
        backIc.setBounds(0, 0, backIc.getMinimumWidth(), backIc.getMinimumHeight());
        mTitleBarView.setLeftBtnDrawable(backIc, null, null, null);
        mTitleBarView.setLeftBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UISwitcher.goBack(mActivity);
            }
        });
        mTitleBarView.setRightBtnTitle("");
    }

    private void initWebView() {
        mWebView = (WebViewEx) findViewById(R.id.webView);
        mBtnBack = (ImageButton) findViewById(R.id.btn_back);
        mBtnForward = (ImageButton) findViewById(R.id.btn_forward);
        mBtnRefresh = (ImageButton) findViewById(R.id.btn_refresh);
        mBtnBack.setOnClickListener(this);
        mBtnForward.setOnClickListener(this);
        mBtnRefresh.setOnClickListener(this);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadWeb() {
        WebSettings webSettings = mWebView.getSettings();
        // JavaScript is turned on before the first loadUrl, so the first page already runs its
        // scripts.
        webSettings.setJavaScriptEnabled(true);
        // The WebView loads the address that ApiConstants.urlDuang returns for mUrl, not mUrl as
        // given.
        mWebView.loadUrl(ApiConstants.urlDuang(mContext, mUrl));
        mWebView.setWebViewClient(new WebViewClientEx(mActivity) {

            @Override
            public boolean shouldOverrideUrlLoadingEx(WebView view,
                                                      String url) {
                MLog.i(TAG, "shouldOverrideUrlLoadingEx() url=" + url);
                // Returning false lets the WebView follow the link itself. Links therefore stay in
                // this screen and build the history used by the back and forward buttons.
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url,
                                      Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                MLog.i(TAG, "onPageStarted() url=" + url);
                // The progress dialog shows for each page start, including redirects and pages
                // opened from links. It is hidden when the page finishes or fails.
                showProgressDialog();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                MLog.i(TAG, "onPageFinished() url=" + url);
                hideProgressDialog();
                // The buttons are refreshed only once loading finishes, because the history entry
                // for the new page exists only then.
                refreshButton();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                MLog.i(TAG, "onReceivedError() errorCode=" + errorCode
                        + ",description+" + description + ",failingUrl="
                        + failingUrl);
                // After an error only the dialog is hidden; the buttons keep their previous state
                // until the next page finishes.
                hideProgressDialog();
            }

        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                }
                break;
            case R.id.btn_forward:
                if (mWebView.canGoForward()) {
                    mWebView.goForward();
                }
                break;
            case R.id.btn_refresh:
                mWebView.reload();
                break;
            default:
                break;
        }
        // This runs straight after the click, before the navigation has loaded. onPageFinished
        // refreshes the buttons again once the new page is in place.
        refreshButton();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The back key closes the screen even when the WebView has pages to go back to.
                // Any other key returns false, so it is reported as not handled.
                UISwitcher.goBack(mActivity);
                consumed = true;
                break;
            default:

                break;
        }
        return consumed;
    }

    private void refreshButton() {
        // Each button is enabled exactly when the WebView can move in that direction, so a click
        // on a disabled direction never reaches onClick.
        if (mWebView.canGoBack()) {
            mBtnBack.setEnabled(true);
        } else {
            mBtnBack.setEnabled(false);
        }
        if (mWebView.canGoForward()) {
            mBtnForward.setEnabled(true);
        } else {
            mBtnForward.setEnabled(false);
        }
    }

}
