/*
 * Shows the logged-in user's profile screen and lets the user change the avatar, open editors for
 * the nickname and biography, and log off. An avatar change runs as a chain of activity results.
 * The camera or gallery pick leads to the system crop action, then setPicToView stores the cropped
 * bitmap in mPhoto and an upload token is requested. On success, HandlerUpload calls
 * saveAvatarToQiniu to send the PNG bytes to Qiniu and record the returned URL on the user. mPhoto
 * and mQiniuRsp are the state those steps share. Logging off goes through a confirmation dialog,
 * moves to the login screen and sends a logout request whose reply HandlerLogout only logs.
 */
package com.brarorio.huizhang.wode;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brarorio.http.request.EtResponse;
import com.brarorio.http.request.RequestConstants;
import com.brarorio.huizhang.R;
import com.brarorio.huizhang.base.BaseActivity;
import com.brarorio.huizhang.common.ActivityFactory;
import com.brarorio.huizhang.common.AppUtils;
import com.brarorio.huizhang.common.Constants;
import com.brarorio.huizhang.common.PrefsUtils;
import com.brarorio.huizhang.common.UISwitcher;
import com.brarorio.huizhang.media.MediaHttpClient;
import com.brarorio.huizhang.media.QiniuRsp;
import com.brarorio.huizhang.user.User;
import com.brarorio.huizhang.user.UserHttpClient;
import com.brarorio.huizhang.user.UserManager;
import com.brarorio.log.MLog;
import com.brarorio.utils.DateUtils;
import com.brarorio.widget.TitleBarView;
import com.easemob.chat.EMChatManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.umeng.analytics.MobclickAgent;

import flexjson.JSONDeserializer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * Clicks on the avatar, the nickname and biography rows and the logoff row all arrive at the one
 * onClick, which branches on the view id.
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = UserInfoActivity.class.getSimpleName();

	private TitleBarView mTitleBarView;
	private TextView mTxtRegDate;
	private ImageView mImgAvatar;
	private TextView mTxtNickname;
	private TextView mTxtBiography;
	private View mLineNickname;
	private View mLineBiography;
	private View mLineLogoff;
	private User mUser;
	/**
	 * Cropped bitmap from the last crop result; it is shown in mImgAvatar at once and compressed
	 * to PNG bytes when the upload starts, so it must be set before saveAvatarToQiniu runs.
	 */
	private Bitmap mPhoto;
	public PopupWindow popupWindow;
	/**
	 * Request codes for the avatar chain; onActivityResult branches on them alongside the edit
	 * request codes taken from Constants.
	 */
	private static final int PHOTO_REQUEST_TAKEPHOTO = 1;// 拍照
	private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
	private static final int PHOTO_REQUEST_CUT = 3;// 结果tupian
	private static final int REQUEST_CODE_GETCITY = 4;

	/**
	 * Token reply parsed by mCallBackUpload and read by saveAvatarToQiniu; it stays null until the
	 * first token reply with status 200 is parsed.
	 */
	private QiniuRsp mQiniuRsp;
	/**
	 * File the camera writes the full photo into; its name is fixed once in onCreate, so every
	 * camera shot during this activity's life reuses the same file.
	 */
	File tempFile;

	private String mAvatarUrl;



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPageTAG = TAG;
		tempFile = new File(mContext.getExternalFilesDir(null), getPhotoFileName());

		// Both handlers must exist before any request is sent, because the network callbacks post
		// their outcome to them.
		mHandlerUpload = new HandlerUpload(mActivity);
		mHandlerLogout = new HandlerLogout(mActivity);

		setContentView(R.layout.user_info_layout);

		// 头像显示选项（圆角）
		mImageLoaderOptions = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().displayer(new RoundedBitmapDisplayer(20)).build();

		// Views are looked up before refreshView runs, since refreshView writes into them; with a
		// null user they keep their layout defaults.
		initView();
		initTitleBar();

		mUser = UserManager.getInstance().getUser();
		refreshView();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	private void initView() {
		// 注册日期
		mTxtRegDate = (TextView) findViewById(R.id.txt_regdate);

		// 头像
		mImgAvatar = (ImageView) findViewById(R.id.img_avatar);
		mImgAvatar.setOnClickListener(this);

		// 昵称
		mTxtNickname = (TextView) findViewById(R.id.txt_nickname);

		// 个性签名
		mTxtBiography = (TextView) findViewById(R.id.txt_biography);

		// 昵称所在的行
		mLineNickname = findViewById(R.id.line_nickname);
		mLineBiography = findViewById(R.id.line_biography);
		// 绑定监听器
		mLineNickname.setOnClickListener(this);
		mLineBiography.setOnClickListener(this);

		// 注销登录按钮
		mLineLogoff = findViewById(R.id.line_logoff);
		mLineLogoff.setOnClickListener(this);

	}

	private void initTitleBar() {
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		mTitleBarView.setTitle(mActivity.getResources().getString(R.string.userinfo_title));
		mTitleBarView.setLeftBtnTitle("");

		Drawable img = getResources().getDrawable(R.drawable.ic_back_title);
		img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
		mTitleBarView.setLeftBtnDrawable(img, null, null, null);
		mTitleBarView.setLeftBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				UISwitcher.goBack(mActivity);
			}
		});

		mTitleBarView.setRightBtnTitle("");

	}

	/**
	 * 更新View显示
	 */
	private void refreshView() {
		if (mUser != null) {
			// 更新头像
			if (mUser.getAvatarUrl() == null || mUser.getAvatarUrl().length() <= 5) {
				mImgAvatar.setImageResource(R.drawable.img_avatar);
			} else {
				imageLoader.displayImage(mUser.getAvatarUrl(), mImgAvatar, mImageLoaderOptions, null);
			}

			long regDate = mUser.getCreateDate();
			String nickname = mUser.getNickName();
			String biography = mUser.getBiography();

			// 注册日期
			mTxtRegDate.setText(DateUtils.getyyyyMMdd(regDate));

			// 更新昵称
			if (nickname == null || nickname.length() <= 0) {
				mTxtNickname.setText(R.string.edit_default);
				mTxtNickname.setTextColor(mActivity.getResources().getColor(R.color.main_sub_txt));
			} else {
				mTxtNickname.setText(nickname);
				mTxtNickname.setTextColor(mActivity.getResources().getColor(R.color.main_txt));
			}

			// 更新个性签名
			if (biography == null || biography.length() <= 0) {
				mTxtBiography.setText(R.string.edit_default);
				mTxtBiography.setTextColor(mActivity.getResources().getColor(R.color.main_sub_txt));
			} else {
				mTxtBiography.setText(biography);
				mTxtBiography.setTextColor(mActivity.getResources().getColor(R.color.main_txt));
			}
		}

	}

	@Override
	public void onClick(View view) {
		Intent intent = null;

		switch (view.getId()) {
			case R.id.img_avatar:
				// The avatar opens the source picker rather than an editor; the rest of that chain
				// continues in onActivityResult.
				showDialog();
				break;
			case R.id.line_nickname:
				// Results of the nickname and biography edits make onActivityResult reload the user
				// and redraw the fields.
				intent = ActivityFactory.getActivity(ActivityFactory.USER_NICKNAME_EDIT_ACTIVITY);
				mActivity.startActivityForResult(intent, Constants.REQUEST_CODE_NICKNAME_EDIT);
				break;
			case R.id.line_biography:
				intent = ActivityFactory.getActivity(ActivityFactory.USER_BIOGRAPHY_EDIT_ACTIVITY);
				mActivity.startActivityForResult(intent, Constants.REQUEST_CODE_BIOGRAPHY_EDIT);
				break;
			case R.id.line_logoff:
				// The analytics event is recorded on the click, before the user confirms, so a
				// cancelled logoff is counted too.
				MobclickAgent.onEvent(mActivity, "My_LogOff");
				onLogout();
				break;
			default:
				break;
		}
	}

	/**
	 * Builds a new bottom popup on each call and stores it in popupWindow, so onKeyDown and the
	 * button handlers act on the latest one. Each of the three buttons first dismisses it; camera
	 * and album then start their picker for a result.
	 */
	private void showDialog() {
		View choose_layout = LayoutInflater.from(mContext).inflate(R.layout.touxiang_choose_layout, null);
		Button tack_bt = (Button) choose_layout.findViewById(R.id.tack_bt);
		Button album_bt = (Button) choose_layout.findViewById(R.id.album_bt);
		Button cancel_bt = (Button) choose_layout.findViewById(R.id.cancel_bt);
		tack_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupWindow != null) {
					if (popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
				}
				// The camera is told to write into tempFile, so its result intent may carry no
				// data; onActivityResult therefore reads tempFile for this request code.
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); // 调用android自带的照相机
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
				startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);
			}

		});
		album_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupWindow != null) {
					if (popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
				}
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				// Limits the picker to images from external media; the chosen URI comes back as
				// the result's data.
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
			}
		});
		cancel_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupWindow != null) {
					if (popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
				}
			}
		});

		popupWindow = new PopupWindow(choose_layout, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// An empty background drawable is set so that outside touches can dismiss the popup;
		// without a background, older platform versions ignore setOutsideTouchable.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		popupWindow.update();
		popupWindow.setTouchable(true);// 设置popupwindow可点击
		if (!popupWindow.isShowing()) {
			// mImgAvatar only supplies the window to attach to; Gravity.BOTTOM places the popup
			// along the bottom edge.
			popupWindow.showAtLocation(mImgAvatar, Gravity.BOTTOM, 0, 0);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 结果码不等于取消时候
		if (resultCode != RESULT_OK) {
			return;
		}
		MLog.i(TAG, "onActivityResult");
		switch (requestCode) {
			case PHOTO_REQUEST_TAKEPHOTO:// 当选择拍照时调用
				// 150 asks the crop action for a 150 by 150 square, given the 1:1 aspect it sets.
				startPhotoZoom(Uri.fromFile(tempFile), 150);
				break;
			case PHOTO_REQUEST_GALLERY:// 当选择从本地获取图片时
				// 做非空判断，当我们觉得不满意想重新剪裁的时候便不会报异常，下同
				if (data != null) {
					startPhotoZoom(data.getData(), 150);
				}
				break;
			case PHOTO_REQUEST_CUT:// 返回的结果
				// setPicToView must run before getUploadToken, because the upload later compresses
				// mPhoto. An upload token is requested only while a user is logged in and a photo is set.
				if (data != null) {
					setPicToView(data);
					final User user = UserManager.getInstance().getUser();
					if (user != null && mPhoto != null) {
						// 上传服务器
						getUploadToken();
					}
				}
				break;
			case Constants.REQUEST_CODE_NICKNAME_EDIT:
			case Constants.REQUEST_CODE_BIOGRAPHY_EDIT:
				// The user is read again from UserManager instead of reusing mUser, so whatever
				// the edit screen stored there is what gets shown.
				mUser = UserManager.getInstance().getUser();
				refreshView();
				break;

		}
	}

	private HandlerUpload mHandlerUpload = null;
	private HandlerLogout mHandlerLogout = null;

	/**
	 * MSG_RESPONSE_SUCCESS means the token reply was parsed into mQiniuRsp; MSG_NETWORK_NA means
	 * there was no response or no body; MSG_RESPONSE_FAILURE means a non-200 status or a parse
	 * error.
	 */
	RequestConstants.RequestRawResultCallback mCallBackUpload = new RequestConstants.RequestRawResultCallback() {

		@Override
		public void onRequestRawResult(EtResponse response) {
			// Hiding the dialog first ends the progress shown by getUploadToken on every outcome,
			// failures included.
			hideProgressDialog();

			// Each outcome is posted as a message instead of handled here, so the upload start
			// runs on the handler's looper, whatever thread calls this callback.
			if (response == null) {
				Message msg = mHandlerUpload.obtainMessage(RequestConstants.MSG_NETWORK_NA);
				mHandlerUpload.sendMessage(msg);
			} else {
				String responseBody = response.getResponseBody();
				MLog.d(TAG, "responseBody=" + response.getResponseBody());

				if (responseBody != null) {
					try {
						if (response.getResponseCode() == 200) {
							// A parse error thrown here falls to the catch below and is reported
							// as MSG_RESPONSE_FAILURE; mQiniuRsp then keeps its previous value.
							mQiniuRsp = new JSONDeserializer<QiniuRsp> ().deserialize(responseBody, QiniuRsp.class);

							Message msg = mHandlerUpload.obtainMessage(RequestConstants.MSG_RESPONSE_SUCCESS);
							mHandlerUpload.sendMessage(msg);
						} else {
							Message msg = mHandlerUpload.obtainMessage(RequestConstants.MSG_RESPONSE_FAILURE);
							mHandlerUpload.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();

						Message msg = mHandlerUpload.obtainMessage(RequestConstants.MSG_RESPONSE_FAILURE);
						mHandlerUpload.sendMessage(msg);
					}
				} else {
					Message msg = mHandlerUpload.obtainMessage(RequestConstants.MSG_NETWORK_NA);
					mHandlerUpload.sendMessage(msg);
				}

			}
		}
	};

	/**
	 * Only asks the server for upload credentials; the photo itself is sent later by
	 * saveAvatarToQiniu, once HandlerUpload gets MSG_RESPONSE_SUCCESS.
	 */
	private void getUploadToken() {
		showProgressDialog();

		final MediaHttpClient client = MediaHttpClient.getInstance(mActivity);
		client.mediaUpload(mCallBackUpload);
	}


	private void saveAvatarToQiniu() {
		// With no reply or an empty identities array the upload is skipped with no message to the
		// user.
		if (mQiniuRsp == null || mQiniuRsp.getIdentities().length <= 0) {
			return;
		}

		// Only the first identity is used: its token authorizes the upload and its url value
		// becomes the storage key.
		String token = mQiniuRsp.getIdentities()[0].getToken();
		String key = mQiniuRsp.getIdentities()[0].getUrl();

		UploadManager uploadManager = MediaHttpClient.newUploadManager();
		// 这里存储什么类型，key里面类型就存储什么类型文件
        uploadManager.put(Bitmap2Bytes(mPhoto), key, token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                // info.error中包含了错误信息，可打印调试
				MLog.d(TAG, info.toString());
				// The success toast depends only on info.isOK, while the URL below is read from
				// the reply on its own, so a user update does not depend on the toast being shown.
				if (info.isOK()) {
					AppUtils.toastShort(mActivity, R.string.login_avatar_upload_success);
				}
				String url = null;
				try {
					if(response.has("url")) {
						url = (String) response.get("url");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// The user is updated, and sent to the backend, only when the reply carries a "url"
				// value longer than one character. Otherwise the old avatar URL is kept.
				if (url != null && url.length() > 1) {
					User u = UserManager.getInstance().getUser();
					u.setAvatarUrl(url); //qiniu url
					UserManager.getInstance().setUser(u);
					UserHttpClient.getInstance(mActivity).updateUser(null);
				}

            }

        }, null);
	}

	/**
	 * 调用系统剪裁功能
	 *
	 * @param uri
	 */
	private void startPhotoZoom(Uri uri, int size) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");

		// aspectX aspectY是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		// outputX outputY是剪裁图片的宽高
		intent.putExtra("outputX", size);
		intent.putExtra("outputY", size);
		// With return-data true the cropped bitmap comes back as the "data" extra of the result,
		// which setPicToView reads.
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	// 保存裁剪之后的图片数据
	private void setPicToView(Intent picdata) {
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			// A result with no extras leaves mPhoto and the shown avatar unchanged.
			mPhoto = extras.getParcelable("data");
			// 设置头像图片
			mImgAvatar.setImageBitmap(mPhoto);
		}
	}

	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// The quoted IMG is literal text, so names take the shape IMG_yyyyMMdd_HHmmss.jpg with
		// 24-hour time, in the default locale and time zone.
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回键先关闭弹出的选择框
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& popupWindow != null) {
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
				return true;
			} else {
				return super.onKeyDown(keyCode, event);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	public byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument 100 has no effect on the output.
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	/**
	 * MSG_RESPONSE_SUCCESS starts the actual upload. It runs on the looper this handler was created
	 * on, which is the main thread from onCreate.
	 */
	class HandlerUpload extends Handler {
		private WeakReference<Activity> mOuter;

		public HandlerUpload(Activity activity) {
			mOuter = new WeakReference<Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
				case RequestConstants.MSG_RESPONSE_SUCCESS:
					MLog.d(TAG, "MSG_RESPONSE_SUCCESS");

					// Runs on this handler's looper, after mQiniuRsp was set by the callback that
					// posted this message.
					saveAvatarToQiniu();
					break;
				// Network and server failures are only logged; the progress dialog is already
				// hidden, the screen keeps showing the new crop, and the stored avatar URL is
				// unchanged.
				case RequestConstants.MSG_NETWORK_NA:
					MLog.d(TAG, "MSG_NETWORK_NA");
					break;
				case RequestConstants.MSG_RESPONSE_FAILURE:
					MLog.d(TAG, "MSG_RESPONSE_FAILURE");
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Same outcome mapping as mCallBackUpload, but with no progress dialog and no parse step, so
	 * only the status code decides success.
	 */
	RequestConstants.RequestRawResultCallback mCallBackLogout = new RequestConstants.RequestRawResultCallback() {

		@Override
		public void onRequestRawResult(EtResponse response) {
			if (response == null) {
				Message msg = mHandlerLogout .obtainMessage(RequestConstants.MSG_NETWORK_NA);
				mHandlerLogout .sendMessage(msg);
			} else {
				String responseBody = response.getResponseBody();
				MLog.d(TAG, "responseBody=" + response.getResponseBody());

				if (responseBody != null) {
					try {
						if (response.getResponseCode() == 200) {
							Message msg = mHandlerLogout .obtainMessage(RequestConstants.MSG_RESPONSE_SUCCESS);
							mHandlerLogout .sendMessage(msg);
						} else {
							Message msg = mHandlerLogout .obtainMessage(RequestConstants.MSG_RESPONSE_FAILURE);
							mHandlerLogout .sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();

						Message msg = mHandlerLogout .obtainMessage(RequestConstants.MSG_RESPONSE_FAILURE);
						mHandlerLogout .sendMessage(msg);
					}
				} else {
					Message msg = mHandlerLogout .obtainMessage(RequestConstants.MSG_NETWORK_NA);
					mHandlerLogout .sendMessage(msg);
				}

			}
		}
	};


	/**
	 * Nothing happens until the positive button is pressed; the negative button does nothing, and
	 * the dialog closes on either.
	 */
	public void onLogout() {
		// 添加确认对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle(R.string.logoff_confrim);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// Ends the chat session before the app's own logout request is sent.
				EMChatManager.getInstance().logout();

				// 保存用户名
				if (UserManager.getInstance().getUser() != null) {
					// The mobile number is saved under the key "mobile" here because it must be
					// read while UserManager still holds the user, which is cleared at the end of
					// this handler.
					PrefsUtils.putString(mActivity, "mobile",
							UserManager.getInstance().getUser().getMobile());
				}

				AppUtils.toastShort(mActivity, R.string.logoff_title);

				Intent intent = ActivityFactory.getActivity(ActivityFactory.LOGIN_ACTIVITY);
				// This activity is finished here, yet the remaining steps of this click handler
				// still run.
				UISwitcher.goForwardFinish(mActivity, intent);

				//发起注销REST
				final UserHttpClient client = UserHttpClient.getInstance(mActivity);
				// The reply only reaches HandlerLogout, which just logs it. The request takes the
				// user's token when sent, so the user is cleared after it, whatever the server answers.
				client.logout(mCallBackLogout);
				UserManager.getInstance().setUser(null);
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		builder.create().show();
	}

	/**
	 * Each logout outcome is only logged; nothing on screen reacts to the reply.
	 */
	class HandlerLogout extends Handler {
		private WeakReference<Activity> mOuter;

		public HandlerLogout(Activity activity) {
			mOuter = new WeakReference<Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Activity activity = mOuter.get();

			switch (msg.what) {
				case RequestConstants.MSG_RESPONSE_SUCCESS:
					MLog.d(TAG, "MSG_RESPONSE_SUCCESS");
					break;
				case RequestConstants.MSG_NETWORK_NA:
					MLog.d(TAG, "MSG_NETWORK_NA");
					break;
				case RequestConstants.MSG_RESPONSE_FAILURE:
					MLog.d(TAG, "MSG_RESPONSE_FAILURE");
					break;
				default:
					break;
			}
		}
	}

}
