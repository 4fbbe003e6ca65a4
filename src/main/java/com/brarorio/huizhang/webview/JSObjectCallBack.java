/*
 * Host-screen callbacks through which JSObject reports feedback requests and stored values.
 */
package com.brarorio.huizhang.webview;

public interface JSObjectCallBack {
	void openFeedBack();
	void onLocalStorageReady(String value);
}
