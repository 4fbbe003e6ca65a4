/*
 * Lets the user edit the current user's biography and save it to the server. onResume fills the
 * box from UserManager's user. Save writes the text into that user, stores it back and calls
 * UserHttpClient.updateUser with mCallBackUpdateUser. The callback reduces the response to one of
 * three message codes and posts it to mHandlerUpdateUser. On success the handler sets RESULT_OK
 * and finishes; otherwise it toasts and stays. The handler is built in onCreate because every save
 * depends on it.
 */
package com.brarorio.huizhang.wode;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.brarorio.http.request.EtResponse;
import com.brarorio.http.request.RequestConstants;
import com.brarorio.huizhang.R;
import com.brarorio.huizhang.base.BaseActivity;
import com.brarorio.huizhang.common.AppUtils;
import com.brarorio.huizhang.user.User;
import com.brarorio.huizhang.user.UserHttpClient;
import com.brarorio.huizhang.user.UserManager;
import com.brarorio.log.MLog;
import com.brarorio.widget.TitleBarView;

import java.lang.ref.WeakReference;

public class BiographyEditActivity extends BaseActivity {
    private static final String TAG = UserInfoActivity.class.getSimpleName();
    private TitleBarView mTitleBarView;
    private User mUser;
    private EditText mEdtBiography;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPageTAG = TAG;
        setContentView(R.layout.user_biography_edit_layout);
        // The callback below dereferences this field, which starts null, so it must be set before
        // initTitleBar installs the save button.
        mHandlerUpdateUser = new HandlerUpdateUser(mActivity);

        initView();
        initTitleBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so whatever the box held is replaced by the biography stored in
        // UserManager's current user.
        mUser = UserManager.getInstance().getUser();
        String biography = mUser.getBiography();
        mEdtBiography.setText(biography);
    }

    private void initView() {
        mEdtBiography = (EditText) findViewById(R.id.edt_biography);
    }

    private void initTitleBar() {
        mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
        mTitleBarView.setTitle(mActivity.getResources().getString(R.string.biography_title));
        mTitleBarView.setLeftBtnTitle("");
        Drawable drawable = getResources().getDrawable(R.drawable.ic_back_title);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mTitleBarView.setLeftBtnDrawable(drawable, null, null, null);
        mTitleBarView.setLeftBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                BiographyEditActivity.this.setResult(Activity.RESULT_CANCELED, null);
                finish();
            }
        });
        mTitleBarView.setRightBtnTitle(mActivity.getResources().getString(R.string.save_title));
        mTitleBarView.setRightBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The user object is changed and stored back in UserManager before the request is
                // sent. The local copy therefore holds the new text whether or not the server
                // accepts it.
                User u = UserManager.getInstance().getUser();
                if (u != null) {
                    String biography = mEdtBiography.getEditableText().toString();
                    u.setBiography(biography);
                    UserManager.getInstance().setUser(u);
                    updateUser();
                } else {
                    BiographyEditActivity.this.setResult(Activity.RESULT_OK, null);
                    finish();
                }
            }
        });
    }

    /**
     * Returns at once; the outcome arrives later through mCallBackUpdateUser.
     */
    private void updateUser() {
        UserHttpClient client = UserHttpClient.getInstance(mActivity);
        client.updateUser(mCallBackUpdateUser);
    }

    /**
     * Maps a raw response to a message code. A null response or null body gives MSG_NETWORK_NA;
     * status 200 gives MSG_RESPONSE_SUCCESS; any other status (for example 500 with a body) or an
     * exception gives MSG_RESPONSE_FAILURE. Results are posted rather than handled here so the UI
     * work runs on the handler's main-thread looper.
     */
    RequestConstants.RequestRawResultCallback mCallBackUpdateUser = new RequestConstants.RequestRawResultCallback() {
        @Override
        public void onRequestRawResult(EtResponse etResponse) {
            if (etResponse != null) {
                String responseBody = etResponse.getResponseBody();
                MLog.d(TAG, "responseBody=" + etResponse.getResponseBody());
                if (responseBody != null) {
                    try {
                        if (etResponse.getResponseCode() == 200) {
                            Message msg = mHandlerUpdateUser.obtainMessage(RequestConstants.MSG_RESPONSE_SUCCESS);
                            mHandlerUpdateUser.sendMessage(msg);
                        } else {
                            Message msg = mHandlerUpdateUser.obtainMessage(RequestConstants.MSG_RESPONSE_FAILURE);
                            mHandlerUpdateUser.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Message msg = mHandlerUpdateUser.obtainMessage(RequestConstants.MSG_RESPONSE_FAILURE);
                        mHandlerUpdateUser.sendMessage(msg);
                    }
                } else {
                    Message msg = mHandlerUpdateUser.obtainMessage(RequestConstants.MSG_NETWORK_NA);
                    mHandlerUpdateUser.sendMessage(msg);
                }
            } else {
                Message msg = mHandlerUpdateUser.obtainMessage(RequestConstants.MSG_NETWORK_NA);
                mHandlerUpdateUser.sendMessage(msg);
            }
        }
    };

    private HandlerUpdateUser mHandlerUpdateUser = null;

    /**
     * An inner, not static, class, so it reaches the outer activity directly for setResult and
     * finish; the weak reference is used only as the toast context.
     */
    class HandlerUpdateUser extends Handler {
        private WeakReference<Activity> mOuter;

        public HandlerUpdateUser(Activity activity) {
            mOuter = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Activity activity = mOuter.get();
            switch (msg.what) {
                case RequestConstants.MSG_RESPONSE_SUCCESS:
                    MLog.d(TAG, "MSG_RESPONSE_SUCCESS");
                    // Only success closes the screen. Failure and no-network show a toast and keep
                    // the edited text, so the user can save again.
                    BiographyEditActivity.this.setResult(Activity.RESULT_OK, null);
                    finish();
                    break;
                case RequestConstants.MSG_RESPONSE_FAILURE:
                    MLog.d(TAG, "MSG_RESPONSE_FAILURE");
                    AppUtils.toastShort(activity, R.string.response_error);
                    break;
                case RequestConstants.MSG_NETWORK_NA:
                    MLog.d(TAG, "MSG_NETWORK_NA");
                    AppUtils.toastShort(activity, R.string.network_na);
                    break;
                default:
                    break;
            }
        }
    }
}
