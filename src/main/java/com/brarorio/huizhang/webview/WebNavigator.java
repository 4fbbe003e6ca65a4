package com.brarorio.huizhang.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.brarorio.huizhang.common.ActivityFactory;
import com.brarorio.huizhang.common.AppUtils;
import com.brarorio.huizhang.common.PrefsUtils;
import com.brarorio.huizhang.common.UISwitcher;
import com.brarorio.log.MLog;

/**
 * Opens app screens for URLs caught by WebViewClient, from the Activity it was made for.
 */
public class WebNavigator {
    private static final String TAG = WebNavigator.class.getSimpleName();

    private Activity mActivity;

    public static final String WEBVIEW_URL = "url";

    public WebNavigator(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * A navigator for the given Activity: each screen navigates from itself, and none is kept
     * after it closes.
     */
    public static WebNavigator getInstance(Activity activity) {
        return new WebNavigator(activity);
    }

    public static String getUserAgentString(Context context) {
        return "EcoBraroRio/" + AppUtils.getApplicationVersion();
    }

    /**
     * Opens the web browser screen with the URL unchanged under the "url" extra.
     */
    public void loadWWWUrl(String url) {
        Intent intent = ActivityFactory.getActivity(ActivityFactory.WEB_BROWSER_ACTIVITY);
        Bundle b = new Bundle();
        b.putString(WEBVIEW_URL, url);
        intent.putExtras(b);
        UISwitcher.goForward(mActivity, intent);
    }

    /**
     * Only URLs containing "/order-detail/" open a screen, the order screen, with the rewritten
     * URL. All other URLs are ignored.
     */
    public void loadUrl(String url) {
        MLog.d(TAG, "load url=" + url);
        if (url.contains("/order-detail/")) {//跳转到订单详情
            Intent intent = ActivityFactory.getActivity(ActivityFactory.ORDER_ACTIVITY);
            intent.putExtra(WEBVIEW_URL, H5Constants.getNewUrl(url));
            UISwitcher.goForward(mActivity, intent);
        }
    }

    /**
     * Stores the rewritten order-list URL under the "orderListUrl" preference. Each match
     * overwrites the last, and other URLs are ignored.
     */
    public void filterUrl(String url) {
        MLog.d(TAG, "filter url=" + url);
        if (url.contains("/order-list/")) {
            PrefsUtils.putString(mActivity, "orderListUrl", H5Constants.getNewUrl(url));
        }
    }
}
