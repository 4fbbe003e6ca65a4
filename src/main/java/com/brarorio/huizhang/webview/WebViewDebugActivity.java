/*
 * A debug screen that reuses the web browser layout but opens with no page loaded. The title bar
 * reads "DEBUG MODE", and its right button, "URL", opens a dialog with a text field. Pressing Ok
 * stores the text in mUrl and calls loadWeb. Each loadWeb call turns on JavaScript, loads the
 * address that ApiConstants.urlDuang returns, and installs a new WebViewClientEx that keeps links
 * inside this WebView. Unlike the browser screen it shows no progress dialog. The back, forward
 * and refresh buttons and the back key behave the same as on that screen.
 */
package com.brarorio.huizhang.webview;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;

import com.brarorio.huizhang.R;
import com.brarorio.huizhang.api.ApiConstants;
import com.brarorio.huizhang.base.BaseActivity;
import com.brarorio.huizhang.common.UISwitcher;
import com.brarorio.log.MLog;
import com.brarorio.widget.TitleBarView;
import com.bricolsoftconsulting.webview.WebViewClientEx;
import com.bricolsoftconsulting.webview.WebViewEx;

public class WebViewDebugActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = WebViewDebugActivity.class.getSimpleName();
    private WebViewEx mWebView;
    private ImageButton mBtnBack;
    private ImageButton mBtnForward;
    private ImageButton mBtnRefresh;
    private TitleBarView mTitleBarView;
    private String mUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPageTAG = TAG;
        setContentView(R.layout.web_browser_layout);
        // onCreate loads nothing. The WebView stays blank until a URL is entered, and initWebView
        // must have run by then because loadWeb uses mWebView.
        initTitleBar();
        initWebView();
    }

    private void initTitleBar() {
        mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
        mTitleBarView.setTitle("DEBUG MODE");
        Drawable backIc =
                getResources().getDrawable(R.drawable.ic_back_title);
        backIc.setBounds(0, 0, backIc.getMinimumWidth(), backIc.getMinimumHeight());
        mTitleBarView.setLeftBtnDrawable(backIc, null, null, null);
        mTitleBarView.setLeftBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UISwitcher.goBack(mActivity);
            }
        });
        // Only this screen gives the right button a label and a listener; the browser screen
        // leaves it blank.
        mTitleBarView.setRightBtnTitle("URL");
        mTitleBarView.setRightBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new EditText is made on each click, so every dialog opens with an empty field
                // and a fresh view that has no parent.
                final EditText inputUrl = new EditText(mActivity);
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

                builder.setTitle("please input url:").setIcon(
                        android.R.drawable.ic_dialog_info).setView(inputUrl)
                        .setNegativeButton("Cancel",null);

                builder.setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The text is used exactly as typed, so it may be empty. It is not
                                // checked before it goes through ApiConstants.urlDuang.
                                mUrl = inputUrl.getText().toString();
                                loadWeb();
                            }
                        });
                builder.show();
            }
        });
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
        webSettings.setJavaScriptEnabled(true);
        // loadUrl only starts the load, and the client set just below receives the callbacks for
        // this page.
        mWebView.loadUrl(ApiConstants.urlDuang(mContext,mUrl));
        // Each Ok press installs a new client, which replaces the one set by the previous press.
        mWebView.setWebViewClient(new WebViewClientEx(mActivity) {

            @Override
            public boolean shouldOverrideUrlLoadingEx(WebView view,
                                                      String url) {
                MLog.i(TAG, "shouldOverrideUrlLoadingEx() url=" + url);
                // Returning false lets the WebView follow links itself, so any page reached from
                // the entered URL stays in this screen and its history.
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url,
                                      Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                MLog.i(TAG, "onPageStarted() url=" + url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                MLog.i(TAG, "onPageFinished() url=" + url);
                // The buttons are refreshed once a page finishes, when its history entry exists.
                // An error leaves them as they were.
                refreshButton();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                MLog.i(TAG, "onReceivedError() errorCode=" + errorCode
                        + ",description+" + description + ",failingUrl="
                        + failingUrl);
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
        // This refresh runs before the navigation completes, and onPageFinished corrects the
        // buttons afterwards.
        refreshButton();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The back key closes the debug screen instead of stepping back through pages.
                // Other keys return false, as not handled.
                UISwitcher.goBack(mActivity);
                consumed = true;
                break;
            default:

                break;
        }
        return consumed;
    }

    private void refreshButton() {
        // Each button's enabled state follows the WebView's history in its own direction. Before
        // any URL is loaded, both stay as the layout defines them.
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
