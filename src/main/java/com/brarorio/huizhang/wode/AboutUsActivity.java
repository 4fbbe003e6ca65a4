/*
 * Shows the app version and a support dial link, and runs an update check on demand. A tap on the
 * check-upgrade text calls checkUpdate, which queues MSG_CHECK_UPDATE on mHandler; the handler
 * sets mIsChecking, shows a progress dialog and starts the upgrade service. The answer returns as
 * a local broadcast that mReceiver acts on only while mIsChecking is true: it clears the flag,
 * hides the dialog and then either opens the upgrade dialog activity or reports that no new
 * version exists. The receiver is registered in onCreate and removed in onDestroy, so results that
 * arrive after the screen is gone are not delivered here.
 */
package com.brarorio.huizhang.wode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.brarorio.huizhang.R;
import com.brarorio.huizhang.base.BaseActivity;
import com.brarorio.huizhang.common.ActivityFactory;
import com.brarorio.huizhang.common.AppUtils;
import com.brarorio.huizhang.common.Constants;
import com.brarorio.huizhang.common.UISwitcher;
import com.brarorio.huizhang.upgrade.VersionRsp;
import com.brarorio.log.MLog;
import com.brarorio.widget.TitleBarView;
import com.umeng.analytics.MobclickAgent;

public class AboutUsActivity extends BaseActivity {
    private static final String TAG = AboutUsActivity.class.getSimpleName();

    private TitleBarView mTitleBarView;
    private TextView mTxtVersion;
    private TextView mTxtCheckUpgrade;
    private TextView mTxtPhoneNum;

    /**
     * Message code that mHandler acts on; any other code falls through to the default branch and
     * is ignored.
     */
    private final int MSG_CHECK_UPDATE = 2;
    private final int MSG_CHECK_UPDATE_DOWN = 3;

    /**
     * Set only by mHandler just before the service is started, and cleared only by mReceiver, so
     * repeated taps during a check start no second service and show the progress dialog only once.
     */
    private boolean mIsChecking = false;
    /**
     * Copied from the extras of the last broadcast; mVersionRsp is what upgradeApp passes on to
     * the dialog activity.
     */
    private String mType;
    private VersionRsp mVersionRsp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPageTAG = TAG;
        setContentView(R.layout.about_us_layout);

        // The action must match the broadcaster's exactly. Registering before the views are built
        // puts the receiver in place before any check can start.
        IntentFilter filter = new IntentFilter("check.versin.done");
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(mReceiver, filter);

        initTitleBar();
        initView();
    }

    private void initTitleBar() {
        mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
        mTitleBarView.setTitle(mActivity.getResources().getString(R.string.wode_about_us));
        mTitleBarView.setLeftBtnTitle("");
        Drawable drawable = getResources().getDrawable(R.drawable.ic_back_title);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mTitleBarView.setLeftBtnDrawable(drawable, null, null, null);
        mTitleBarView.setLeftBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UISwitcher.goBack(mActivity);
            }
        });

        mTitleBarView.setRightBtnTitle("");
    }

    private void initView() {
        mTxtVersion = (TextView) findViewById(R.id.txt_version);
        mTxtCheckUpgrade = (TextView) findViewById(R.id.txt_check_upgrade);
        mTxtCheckUpgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                MobclickAgent.onEvent(mActivity, "My_Update");       // 应用更新
                checkUpdate();
            }
        });

        String ver = AppUtils.getApplicationVersion();
        mTxtVersion.setText(ver);

        mTxtPhoneNum = (TextView) findViewById(R.id.txt_phoneNum);
        mTxtPhoneNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_DIAL only opens the dialer with the number filled in and does not place
                // the call, so no call permission is involved.
                Intent intent = new Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel:4000000000"));
                mActivity.startActivity(intent);
            }
        });
    }

    /**
     * The work is posted instead of done inline so that the guard and the dialog run on mHandler's
     * looper. The handler is built with no Looper argument while the activity is constructed,
     * which binds it to the main thread.
     */
    public void checkUpdate() {
        MLog.d(TAG, "checkupdate()");
        Message msg = mHandler.obtainMessage(MSG_CHECK_UPDATE);
        mHandler.sendMessage(msg);
    }

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CHECK_UPDATE:
                    MLog.d(TAG, "MSG_CHECK_UPDATE isChecking=" + mIsChecking);
                    // A second tap while a check is pending finds the flag true and does nothing.
                    if (!mIsChecking) {
                        mIsChecking = true;
                        showProgressDialog();
                        Intent intent = ActivityFactory.getActivity(ActivityFactory.UPGRADE_SERVICE);
                        // The "from" extra carries Constants.UPGRADE_FROM_WODE to the service,
                        // together with the component that ActivityFactory supplies.
                        intent.putExtra("from", Constants.UPGRADE_FROM_WODE);
                        mActivity.startService(intent);
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            MLog.d(TAG, "onReiver() isChecking=" + mIsChecking);
            if (!mIsChecking) return; // another screen's (or the start's) check
            mIsChecking = false;
            hideProgressDialog();
            // With no extras, the flag is cleared and the dialog hidden, but nothing is shown to
            // the user.
            Bundle b = intent.getExtras();
            if (b != null) {
                mType = b.getString("type");
                mVersionRsp = (VersionRsp) b.getSerializable("upgrade_info");
                // For example, type "app" with a VersionRsp opens the upgrade screen. Type "app"
                // with null info, or any other type string, shows the no-new-version dialog.
                if (mType != null && mVersionRsp != null) {
                    if (mType.equals("app")) {
                        upgradeApp("app");
                    } else {
                        AppUtils.showDialog(mActivity,
                                mActivity.getResources().getString(R.string.upgrade_version_no));
                    }
                } else {
                    AppUtils.showDialog(mActivity,
                            mActivity.getResources().getString(R.string.upgrade_version_no));
                }
            }
        }
    };

    /**
     * Repackages the stored VersionRsp and the type under the same "upgrade_info" and "type" keys
     * they arrived with. FLAG_ACTIVITY_NEW_TASK is set before the activity is started.
     */
    private void upgradeApp(String type) {
        Intent intent = ActivityFactory.getActivity(ActivityFactory.UPGRADE_DIALOG_ACTIVITY);
        Bundle b = new Bundle();
        b.putSerializable("upgrade_info", mVersionRsp);
        b.putString("type", type);
        intent.putExtras(b);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate. Without it, LocalBroadcastManager would keep
        // this receiver, and through it the activity, alive after destruction.
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mReceiver);
    }
}
