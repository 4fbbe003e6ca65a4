package com.brarorio.huizhang.webview;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.brarorio.log.MLog;

/**
 * Passes page titles to an optional callback. JavaScript alerts are only logged.
 */
public class WebViewChromeClient extends WebChromeClient {
    private static final String TAG = WebViewChromeClient.class.getSimpleName();
    private JSObject.ReceivedTitleCallBack mReceivedTitleCallBack;
    private JSObject.JsAlertCallBack mJsAlertCallBack;

    public void setReceivedTitleCallBack(JSObject.ReceivedTitleCallBack callBack) {
        mReceivedTitleCallBack = callBack;
    }

    public void setJsAlertCallBack(JSObject.JsAlertCallBack callBack) {
        mJsAlertCallBack = callBack;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        MLog.d(TAG, "onReceivedTitle() title=" + title);
        // Without a callback the title is just logged; the base class is still called.
        if (mReceivedTitleCallBack != null) {
            mReceivedTitleCallBack.onReceivedTitle(title);
        }
        super.onReceivedTitle(view, title);
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message,
                             JsResult result) {
        MLog.d(TAG, "onJsAlert() url="+url+",message="+message);
        // Returning true reports the alert as handled, so the WebView shows no dialog of its own;
        // the result is confirmed so that the page's script goes on.
        result.confirm();
        return true;
    }
}
