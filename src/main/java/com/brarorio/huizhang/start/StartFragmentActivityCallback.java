package com.brarorio.huizhang.start;

/**
 * StartFragmentActivity回调接口
 * 
 */
public interface StartFragmentActivityCallback {

	/** 启动图展示结束回调 */
	void onLoadingPageFinished();

	/** 引导页展示结束回调 */
	void onGuidePageFinished();

	/** 登录结束回调 */
	void onLoginFinished();
}
