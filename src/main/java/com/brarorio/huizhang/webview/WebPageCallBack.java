package com.brarorio.huizhang.webview;

/**
 * use for load web page finished.
 */
public interface WebPageCallBack {
    /**
     * WebViewClient calls this after each page finishes, once the base class has handled the
     * event.
     */
    void onPageFinished();
}
