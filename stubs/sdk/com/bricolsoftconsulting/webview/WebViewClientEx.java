// Stand-in for Bricolsoft's WebViewEx (no registry serves it): a WebViewClient whose URL decision goes to shouldOverrideUrlLoadingEx.
package com.bricolsoftconsulting.webview;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebViewClientEx extends WebViewClient {
	public WebViewClientEx(Context context) {
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		return shouldOverrideUrlLoadingEx(view, url);
	}

	/** True to keep the WebView from loading the URL itself; false by default. */
	public boolean shouldOverrideUrlLoadingEx(WebView view, String url) {
		return false;
	}
}
