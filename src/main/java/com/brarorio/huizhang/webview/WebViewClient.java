package com.brarorio.huizhang.webview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;

import com.brarorio.log.MLog;
import com.brarorio.utils.network.NetworkUtils;
import com.brarorio.widget.ProgressDialog;
import com.bricolsoftconsulting.webview.WebViewClientEx;

/**
 * The WebView never follows a link itself. Each URL is routed by its scheme to the dialer, to
 * WebNavigator, or to the app that handles its scheme.
 */
public class WebViewClient extends WebViewClientEx {
    private static final String TAG = WebViewClient.class.getSimpleName();
    private WebNavigator mWebNavigator;

    private Activity mActivity;

    private ProgressDialog mProgressBar;
    private WebPageCallBack mCallBack;

    /**
     * Has no page callback, so onPageFinished only does the URL filtering.
     */
    public WebViewClient(Activity activity, ProgressDialog progressBar) {
        super(activity);
        mActivity = activity;
        mWebNavigator = WebNavigator.getInstance(mActivity);
        mProgressBar = progressBar;
        mCallBack = null;
    }

    public WebViewClient(Activity activity, WebPageCallBack callBack, ProgressDialog progressBar) {
        super(activity);
        mActivity = activity;
        mWebNavigator = WebNavigator.getInstance(mActivity);
        mProgressBar = progressBar;
        mCallBack = callBack;
    }


    @Override
    public boolean shouldOverrideUrlLoadingEx(WebView view, String url) {
        MLog.d(TAG, "shouldOverrideUrlLoadingEx() url=" + url);
        // The tel: test runs on the whole URL before any splitting. For example, "tel:123" opens
        // the dialer with 123 filled in, which needs no call permission. If no app can take the
        // intent, the exception is swallowed.
        if (url.startsWith("tel:")) {
            try {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                mActivity.startActivity(intent);
            } catch (Exception ignored) {
            }
        } else {
            String[] urls = NetworkUtils.url2StringArray(url);
            // If the split gives nothing, the link is dropped without any action, because the
            // method still returns true.
            if (urls != null && urls.length > 0) {
                if (urls[0].startsWith("file:///")) {//直接跳转功能接口
                    mWebNavigator.loadUrl(url);
                } else if (urls[0].startsWith("http://") || urls[0].startsWith("https://")) {
                    mWebNavigator.loadWWWUrl(url);
                } else if (urls[0].startsWith("app://")) {
                    mWebNavigator.loadUrl(url);
                } else {
                    try {
                        // Any other scheme is offered to whatever app handles it. If no app is
                        // found, the exception is ignored and the link does nothing.
                        mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception ignored) {
                    }
                }
            }
        }
        // True means the WebView itself never loads the link, whichever branch ran.
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        MLog.d(TAG, "onPageStarted() url=" + url);
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        MLog.i(TAG, "onPageFinished() url=" + url);
        // The callback runs before the URL filtering, and it runs for every finished page,
        // whatever its scheme.
        if (mCallBack != null) {
            mCallBack.onPageFinished();
        }
        //filter url
        String[] urls = NetworkUtils.url2StringArray(url);
        if (urls != null && urls.length > 0) {
            if (urls[0].startsWith("file:///")) {//直接跳转功能接口
                mWebNavigator.filterUrl(url);
            }
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode,
                                String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        MLog.i(TAG, "onReceivedError() errorCode=" + errorCode
                + ",description+" + description + ",failingUrl=" + failingUrl);
    }

    // progress dialog
    private void showProgressDialog() {
        // A dialog is created only when none is held, so one passed to the constructor is used
        // first.
        if (mProgressBar == null) {
            mProgressBar = new ProgressDialog(mActivity);
        }
        if (!mProgressBar.isShowing()) {
            // Any exception thrown by show is swallowed, so a failed show leaves the page loading
            // without a dialog.
            try {
                mProgressBar.show();
            } catch (Exception e) {
            }
        }
    }

    private void hideProgressDialog() {
        if (mProgressBar != null && mProgressBar.isShowing()) {
            mProgressBar.dismiss();
            // After dismissal the field is cleared, so the next show builds a new dialog for this
            // Activity.
            mProgressBar = null;
        }
    }
}
