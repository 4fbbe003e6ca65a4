/*
 * Shows a read-only dump of the user JSON, the HTTP headers from NetworkUtils, the API host and
 * the build target, and lets non-release builds switch the API host. onCreate sets up the title
 * bar and wires the two buttons. The text itself is written by initView, which runs on every
 * onResume, on the title bar's refresh button and after a host is picked, so the dump reflects the
 * latest state.
 */
package com.brarorio.huizhang.common;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brarorio.huizhang.R;
import com.brarorio.huizhang.api.ApiConstants;
import com.brarorio.huizhang.base.BaseActivity;
import com.brarorio.huizhang.main.MainApplication;
import com.brarorio.huizhang.user.UserManager;
import com.brarorio.log.MLog;
import com.brarorio.utils.network.NetworkUtils;
import com.brarorio.widget.TitleBarView;

import org.apache.http.Header;

/**
 * 显示程序Debug信息的页面。
 * 
 * 可显示信息：user信息/http header/api host/build target
 * 
 * 按钮：刷新。
 * 
 */
public class DebugActivity extends BaseActivity {

	private static final String TAG = DebugActivity.class.getSimpleName();

	private TextView mTxtDebug;
	private Button mbtnApiHost;
	private Button mBtnWebView;
	private TitleBarView mTitleBarView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MLog.d(TAG, "onCreate");
		mPageTAG = TAG;
		setContentView(R.layout.debug_layout);

		initTitleBar();

		// These lookups must happen here, before onResume first calls initView, which writes into
		// mTxtDebug.
		mTxtDebug = (TextView) findViewById(R.id.txt_debug);
		mbtnApiHost = (Button) findViewById(R.id.btn_apihost);
		mBtnWebView = (Button) findViewById(R.id.btn_webview);
		mBtnWebView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MLog.d("DEBUG", "&&&&&&&&&&&&&-WEB VIEW DEBUG-&&&&&&&&&&&&&&&&&&");
				Intent intent = ActivityFactory.getActivity(ActivityFactory.WEB_VIEW_DEBUG_ACTIVITY);
				mContext.startActivity(intent);
			}
		});

		mbtnApiHost.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				/**
				 * 当Release 版本不允许修改API。
				 */
				if (!MainApplication.getmBuildTarget().equals(Constants.BUILD_TARGET_RELEASE)) {

					showApiDialog();
				}

			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilding on resume refreshes the dump after the user returns from another screen, such
		// as the web view debug page.
		initView();
	}

	private void initTitleBar() {
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		mTitleBarView.setTitle("DEBUG MODE");
		// 左标题
		mTitleBarView.setLeftBtnTitle(mActivity.getResources().getString(R.string.back_title));
		// A Drawable with no bounds draws at zero size, so its bounds are set to its minimum size
		// before it goes to the title bar.
		Drawable navBack = getResources().getDrawable(R.drawable.ic_back_title);
		navBack.setBounds(0, 0, navBack.getMinimumWidth(), navBack.getMinimumHeight());
		mTitleBarView.setLeftBtnDrawable(navBack, null, null, null);
		mTitleBarView.setLeftBtnListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UISwitcher.goBack(mActivity);
			}
		});

		mTitleBarView.setRightBtnTitle("refresh");
		mTitleBarView.setRightBtnListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				initView();
			}
		});
	}

	private void initView() {

		// setText clears the previous dump, so the appends below start fresh on each call instead
		// of piling up.
		mTxtDebug.setText("--------------DEBUG INFO-----------\n");

		String uJson = UserManager.getInstance().getUserJson();
		mTxtDebug.append("##USER:\n");
		mTxtDebug.append(uJson + "\n");

		mTxtDebug.append("##HTTP HEADER:\n");
		Header[] hs = NetworkUtils.getHeaderDuang();
		int l = hs.length;
		for (int i = 0; i < l; i++) {
			mTxtDebug.append("header:" + hs[i].getName() + "=" + hs[i].getValue() + "\n");
		}

		mTxtDebug.append("##API HOST:\n");
		mTxtDebug.append(ApiConstants.getApiHost() + "\n");
		mTxtDebug.append("##BUILD_TARGET:\n");
		// The empty-string prefix turns a null build target into the text "null" instead of
		// passing null to append.
		mTxtDebug.append("" + MainApplication.getmBuildTarget());
	}

	/**
	 * 选择API地址（debug/gamma/release）。
	 */
	private void showApiDialog() {
		// The array order is tied to the click handler below: position 0 means debug, 1 means
		// gamma and anything else means release. Reordering these labels needs the same change
		// there.
		final String[] apis = new String[] { Constants.BUILD_TARGET_DEBUG + ":" + ApiConstants.API_HOST_DEBUG,
				Constants.BUILD_TARGET_GAMMA + ":" + ApiConstants.API_HOST_GAMMA,
				Constants.BUILD_TARGET_RELEASE + ":" + ApiConstants.API_HOST_RELEASE };
		new AlertDialog.Builder(this).setTitle("choose build target:").setIcon(R.drawable.ic_launcher)
				.setItems(apis, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int i) {
						MLog.d(TAG, "i=" + i);
						if (i == 0) {
							// Passes the target name, for example "debug", not the host string
							// shown in the label.
							MainApplication.setmApiHost(Constants.BUILD_TARGET_DEBUG);
						} else if (i == 1) {
							MainApplication.setmApiHost(Constants.BUILD_TARGET_GAMMA);
						} else {
							MainApplication.setmApiHost(Constants.BUILD_TARGET_RELEASE);
						}
						// Redraws the text so the API HOST line is read again after the choice.
						initView();
					}
				}).show();
	}

}
