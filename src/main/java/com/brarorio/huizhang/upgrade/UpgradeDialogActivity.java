/*
 * Dialog-style activity that asks the user to confirm an upgrade. It reads the VersionRsp and type
 * extras, shows the update description, and disables Cancel for forced updates. OK forwards the
 * same two extras to the download-and-install service, Cancel records when the user declined, and
 * both close the dialog.
 */
package com.brarorio.huizhang.upgrade;

import android.app.DownloadManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brarorio.huizhang.R;
import com.brarorio.huizhang.base.BaseActivity;
import com.brarorio.huizhang.common.ActivityFactory;
import com.brarorio.huizhang.common.AppUtils;
import com.brarorio.huizhang.common.PrefsUtils;

import java.util.Date;

/**
 * 确认更新 dialog
 * 
 * 
 */
public class UpgradeDialogActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = UpgradeDialogActivity.class
			.getSimpleName();

	private TextView mTxtTitle;
	private TextView mTxtContent;
	private Button mBtnOk;
	private Button mBtnCancel;
	private DownloadManager mDownloadManager;
	private long mDownloadId = -1;
	private String mType;
	private VersionRsp mVersionRsp = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			mVersionRsp = (VersionRsp) extras.getSerializable("upgrade_info");
			mType = extras.getString("type");
		}
		setContentView(R.layout.upgrade_dialog_layout);
		initView();
	}

	private void initView() {
		mTxtTitle = (TextView) findViewById(R.id.txt_dialog_title);
		mTxtContent = (TextView) findViewById(R.id.txt_dialog_content);
		// The description is set only when present; otherwise the layout's default text stays.
		if (mVersionRsp != null && mVersionRsp.getUpdateDescription() != null)
			mTxtContent.setText(mVersionRsp.getUpdateDescription());

		mBtnOk = (Button) findViewById(R.id.btn_ok);
		mBtnOk.setOnClickListener(this);

		mBtnCancel = (Button) findViewById(R.id.btn_cancel);
		mBtnCancel.setOnClickListener(this);

		// For a forced update Cancel is disabled, and since Back is swallowed in onKeyDown, OK is
		// the only way out.
		if (mVersionRsp.isForced()) {
			mBtnCancel.setEnabled(false);
		} else {
			mBtnCancel.setEnabled(true);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			// Seconds since the epoch, not milliseconds, are stored under upgrade.cancel.
			long now = new Date().getTime() / 1000;
			PrefsUtils.putLong(AppUtils.getAppContext(), "upgrade.cancel", now);
			finish();
			break;
		case R.id.btn_ok:
			Intent intent = ActivityFactory.getActivity(ActivityFactory.UPGRADE_DOWNLOAD_INSTALL_SERVICE);
			Bundle extras = new Bundle();
			// These extra keys must match what DownloadAndInstallService.onStartCommand reads:
			// upgrade_info and type.
			extras.putSerializable("upgrade_info", mVersionRsp);
			extras.putString("type", mType);
			intent.putExtras(extras);
			startService(intent);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true; // back退出禁用
		}
		// Other keys return false without passing through to the superclass.
		return false;
	}
}
