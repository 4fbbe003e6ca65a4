/*
 * Shows the signed-in user's profile header or a login prompt, a list of store places, and rows
 * for feedback, about, logout and update checks. onCreate registers a local receiver for the
 * version-check result, builds the result handlers, each bound weakly to the host activity, and
 * requests places. onActivityCreated binds views and draws them from UserManager's cached user,
 * and onResume refreshes both the user and the places. Network callbacks parse a response into a
 * field (mUserRsp, mPlaceInfoListRsp) and post a code to their handler, whose handleMessage
 * updates the views. Update checks pass from mHandler to an upgrade service and come back through
 * mReceiver, with mIsChecking shared between them.
 */
package com.brarorio.huizhang.wode;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.brarorio.http.request.EtResponse;
import com.brarorio.http.request.RequestConstants;
import com.brarorio.huizhang.R;
import com.brarorio.huizhang.base.BaseFragment;
import com.brarorio.huizhang.common.ActivityFactory;
import com.brarorio.huizhang.common.AppUtils;
import com.brarorio.huizhang.common.Constants;
import com.brarorio.huizhang.common.PrefsUtils;
import com.brarorio.huizhang.common.UISwitcher;
import com.brarorio.huizhang.editplace.PlaceInfoListRsp;
import com.brarorio.huizhang.editplace.PlaceNameAdapter;
import com.brarorio.huizhang.editplace.PlacelistPopupwindow;
import com.brarorio.huizhang.metadata.MetadataHttpClient;
import com.brarorio.huizhang.upgrade.VersionRsp;
import com.brarorio.huizhang.user.User;
import com.brarorio.huizhang.user.UserHttpClient;
import com.brarorio.huizhang.user.UserManager;
import com.brarorio.huizhang.user.UserRsp;
import com.brarorio.log.MLog;
import com.brarorio.utils.StringUtils;
import com.brarorio.widget.TitleBarView;
import com.easemob.chat.EMChatManager;
import com.umeng.analytics.MobclickAgent;

import flexjson.JSONDeserializer;

import java.lang.ref.WeakReference;

/**
 * Implements OnClickListener itself, so one onClick dispatches on view id for every clickable view
 * bound in initView.
 */
public class WodeFragment extends BaseFragment implements
		View.OnClickListener {
	private final String TAG = WodeFragment.class.getSimpleName();

	/**
	 * Codes for mHandler only; the nested handlers reuse the values 1 to 3 for their own codes
	 * without clashing, because each handler receives only the messages obtained from it.
	 */
	private final int MSG_OPEN_FEEDBACK = 1;
	private final int MSG_CHECK_UPDATE= 2;
	private final int  MSG_CHECK_UPDATE_DOWN = 3;

	/**
	 * Upgrade data from the last version-check broadcast, handed on to the upgrade dialog in
	 * upgradeApp.
	 */
	private VersionRsp mVersionRsp;

	/**
	 * Update type from the same broadcast; only the value "app" leads to the upgrade dialog.
	 */
	private String mType;


	private View mLayout;
	private TitleBarView mTitleBarView;
	private ImageView mAvatar;
	private TextView mTxtLogin;
	private View mLineFb;
	private View mLineAboutUs;
	private View mLineLogoff;
	private View mLineCheckUpgrade;
	private TextView mTxtNickname;
	private TextView mTxtUserInfo;
	private TextView mTxtEditplace;
	private TextView mTxtFavoriteNum;
	private TextView mTxtFavoriteRank;
	private TextView mTxtProgress;
	private View mLineProgress;
	private View mLineBottom;

	private ListView mLvSpaceName;
	private PlaceNameAdapter mPlaceNameAdapter;
	/**
	 * Static, so it outlives this fragment instance; set when the single-place shortcut opens the
	 * editor and cleared on the next onResume.
	 */
	public static boolean isGoToEditPlaceActivity = false;

	/**
	 * Written by mCallBackGetUser and read by HandlerGetUser when its success message arrives.
	 */
	private UserRsp mUserRsp = null;
	

	/**
	 * True from the moment this screen starts an update check until the done broadcast arrives; it
	 * blocks a second service start and lets the receiver ignore results it did not ask for.
	 */
	private boolean mIsChecking = false;

	/**
	 * 获取门店地址
	 */
	private PlaceInfoListRsp mPlaceInfoListRsp = null;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		MLog.d(TAG, "onAttach");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MLog.d(TAG, "onCreate");
		mPageTAG = TAG;

		// Registered in onCreate and removed in onDestroy, so results are heard even while the
		// view is gone; the action string must match the one the upgrade service broadcasts.
		IntentFilter filter = new IntentFilter("check.versin.done");
		LocalBroadcastManager.getInstance(mActivity).registerReceiver(mReceiver, filter);

		// The handlers must exist before getPlaces below, because its callback posts to
		// mHandlerGetPlaces.
		mHandlerLogout = new HandlerLogout(mActivity);
		mHandlerGetUser = new HandlerGetUser(mActivity);
		mHandlerGetPlaces = new HandlerGetPlaces(mActivity);
		mHandlerFavoritesForVendor = new HandlerFavoritesForVendor(mActivity);

		// Places are requested here and again in onResume, so a fresh start issues two place
		// requests.
		getPlaces();

	}
	
	/**
	 * 门店地址
	 */

	private void getPlaces(){
		// mCallBackGetPlaces hides this dialog before any parsing, so every outcome, including a
		// null response, closes it.
		showProgressDialog();
		MetadataHttpClient client = MetadataHttpClient
				.getInstance(mActivity);
		client.getPlacesList(mCallBackGetPlaces);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);

		MLog.d(TAG, "onCreateView");
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		mLayout = inflater.inflate(R.layout.wode_fragment_layout, container,false);

		return mLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// initView needs the layout from onCreateView, and refreshView uses the view fields that
		// initView fills.
		initView();
		refreshView();

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();

		// getUser sends nothing when no user is cached, so a signed-out screen issues no user
		// request.
		getUser();

		getPlaces();

		// The flag only has to last until the return from the editor; places are fetched again
		// above either way.
		if (isGoToEditPlaceActivity) {
			isGoToEditPlaceActivity = false;
		}

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	private void initTitleBar() {
		mTitleBarView = (TitleBarView) mLayout.findViewById(R.id.title_bar);
		mTitleBarView.setTitle("");
		mTitleBarView.setLeftBtnTitle("");
		mTitleBarView.setRightBtnTitle("");
		mTitleBarView.hideBottomLine();
	}

	private void initView() {
		mAvatar = (ImageView) mLayout.findViewById(R.id.img_avatar);
		mTxtLogin = (TextView) mLayout.findViewById(R.id.txt_login);
		mTxtNickname = (TextView) mLayout.findViewById(R.id.txt_nickname);
		mTxtUserInfo = (TextView) mLayout.findViewById(R.id.txt_userinfo);
		mTxtEditplace = (TextView) mLayout.findViewById(R.id.txt_editplace);
		mLineProgress = mLayout.findViewById(R.id.line_progress);
		mTxtProgress = (TextView) mLayout.findViewById(R.id.txt_progress);
		mLineFb = mLayout.findViewById(R.id.line_feedback);
		mLineAboutUs = mLayout.findViewById(R.id.line_about_us);
		mLineLogoff = mLayout.findViewById(R.id.line_logoff);
		mLineCheckUpgrade = mLayout.findViewById(R.id.line_check_upgrade);
		mLineBottom = mLayout.findViewById(R.id.line_bottom);
		mLvSpaceName = (ListView) mLayout.findViewById(R.id.lv_spacename);
		mTxtFavoriteNum = (TextView) mLayout.findViewById(R.id.txt_favorite_num);
		mTxtFavoriteRank = (TextView) mLayout.findViewById(R.id.txt_favorite_rank);

		mAvatar.setOnClickListener(this);
		mTxtLogin.setOnClickListener(this);
		mLineFb.setOnClickListener(this);
		mLineAboutUs.setOnClickListener(this);
		mLineLogoff.setOnClickListener(this);
		mLineCheckUpgrade.setOnClickListener(this);
		mTxtUserInfo.setOnClickListener(this);
		mTxtEditplace.setOnClickListener(this);
		mTxtFavoriteNum.setOnClickListener(this);
		mTxtFavoriteRank.setOnClickListener(this);
	}

	/**
	 * Draws from UserManager's cached user, not from mUserRsp, so it shows whatever HandlerGetUser
	 * last copied in.
	 */
	private void refreshView() {
		User u = UserManager.getInstance().getUser();
		if (u != null) {

			mTxtLogin.setVisibility(View.GONE);

			String nickname = u.getNickName();
			// The literal text "null" counts as a missing nickname, so the default name built from
			// the phone number is used instead.
			if( nickname != null && nickname.length() > 0 && !nickname.equals("null"))
				mTxtNickname.setText(nickname );
			else{
				String mobile = u.getMobile();
				// Keeps the last four characters: for an 11-character mobile, substring(7) returns
				// the final four, and a mobile of four or fewer characters is shown whole.
				int len = mobile.length();
				String subMobile;
				if( len > 4 )
					subMobile = mobile.substring( len - 4 );
				else
					subMobile = mobile;

				mTxtNickname.setText( mActivity.getResources().
						getString(R.string.nickname_default_pre) + 
						subMobile );
			}

			mLineProgress.setVisibility(View.VISIBLE);
			// The completion figure is a fixed 75 %, not computed from the profile.
			mTxtProgress.setText(mActivity.getResources().getString(R.string.userinfo_complete_pre)+" 75 %");
			mLineLogoff.setVisibility(View.VISIBLE);
			mLineBottom.setVisibility(View.VISIBLE);

			String url = u.getAvatarUrl();
			// URLs of five characters or fewer are skipped, and the avatar keeps the image the
			// view already holds.
			if(url != null && url.length() > 5)
				imageLoader.displayImage(u.getAvatarUrl(),
						mAvatar, 
						mImageLoaderOptions, 
						null);

		} else {
			mTxtLogin.setVisibility(View.VISIBLE);
			mLineProgress.setVisibility(View.GONE);
			mLineLogoff.setVisibility(View.GONE);
			mLineBottom.setVisibility(View.GONE);

			// Resets to the default picture so a previous user's avatar does not stay on screen
			// after signing out.
			mAvatar.setImageResource(R.drawable.img_avatar);
		}
	}

	private void getUser(){
		User u = UserManager.getInstance().getUser();
		if (u != null) {
			UserHttpClient c = UserHttpClient.getInstance(mActivity);
			c.getUser(mCallBackGetUser);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		// Branches that navigate build the intent with ActivityFactory and start it through
		// UISwitcher; analytics events are recorded before navigating.
		switch (v.getId()) {
		// The avatar opens the profile when a user is cached and the login screen otherwise.
		case R.id.img_avatar:
			User u = UserManager.getInstance().getUser();
			if (u != null) {
				MobclickAgent.onEvent(mActivity, "My_UserInfo");
				intent = ActivityFactory.getActivity(ActivityFactory.USER_INFO_ACTIVITY);
				UISwitcher.goForward(mActivity, intent);
			}
			else{
				intent = ActivityFactory.getActivity(ActivityFactory.LOGIN_ACTIVITY);
				intent.putExtra("from", Constants.FROM_DEFAULT);
				UISwitcher.goForward(mActivity, intent);
			}
			break;
		case R.id.line_feedback:
			MobclickAgent.onEvent(mActivity, "My_Feedback");
			openFeedBack();
			break;
		case R.id.line_about_us:
			MobclickAgent.onEvent(mActivity, "My_AboutUs");
			intent = ActivityFactory.getActivity(ActivityFactory.WODE_ABOUT_US);
			UISwitcher.goForward(mActivity, intent);
			break;
		case R.id.line_userinfo:
			MobclickAgent.onEvent(mActivity, "My_UserInfo");
			intent = ActivityFactory.getActivity(ActivityFactory.USER_INFO_ACTIVITY);
			UISwitcher.goForward(mActivity, intent);
			break;
		case R.id.line_logoff:
			MobclickAgent.onEvent(mActivity, "My_LogOff");
			onLogout();
			break;
		case R.id.txt_login:
			MobclickAgent.onEvent(mActivity, "My_Login");
			intent = ActivityFactory.getActivity(ActivityFactory.LOGIN_ACTIVITY);
			intent.putExtra("from", Constants.FROM_DEFAULT);
			UISwitcher.goForward(mActivity, intent);
			break;
		case R.id.txt_editplace: //编辑门店
			// With no places loaded, or a count of zero, it fetches again and opens nothing. With
			// exactly one it opens the editor on that place. With two or more it shows a picker
			// popup at the bottom of the layout.
			if(mPlaceInfoListRsp != null && mPlaceInfoListRsp.getCount() > 0){
				if(mPlaceInfoListRsp.getCount() == 1){
					intent = ActivityFactory.getActivity(ActivityFactory.EDIT_PLACE_ACTIVITY); //选过的那个地点，就是列表里的第一个
					intent.putExtra("place", mPlaceInfoListRsp.getPlaces().get(0));
					// Set before leaving so the next onResume sees that the editor was opened from
					// here.
					isGoToEditPlaceActivity = true;
					UISwitcher.goForward(mActivity, intent);
				}else {
					
					PlacelistPopupwindow window = new PlacelistPopupwindow(mActivity, mPlaceInfoListRsp.getPlaces());
					window.showAtLocation(mLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
			}else {
				getPlaces();
			}
			break;
		case R.id.txt_userinfo:
			intent = ActivityFactory.getActivity(ActivityFactory.USER_INFO_ACTIVITY);
			UISwitcher.goForward(mActivity, intent);
			break;
		case R.id.line_check_upgrade:
			MobclickAgent.onEvent(mActivity, "My_Update");
			checkUpdate();
			break;
		default:
			break;
		}

	}

	/**
	 * The VersionRsp travels as a Serializable extra next to the type string;
	 * FLAG_ACTIVITY_NEW_TASK starts the dialog activity in its own task.
	 */
	private void upgradeApp(String type){
		Intent  intent = ActivityFactory.getActivity(ActivityFactory.UPGRADE_DIALOG_ACTIVITY);
		Bundle bundle = new Bundle();
		bundle.putSerializable("upgrade_info" , mVersionRsp );
		bundle.putString("type", type);
		intent.putExtras(bundle);            
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	public void onLocalStorageReady(String from) {

	}
	
	/**
	 * Posts to mHandler instead of navigating directly, so the screen opens on the handler's
	 * thread after the current call returns.
	 */
	public void openFeedBack() {
		Message msg = mHandler.obtainMessage(MSG_OPEN_FEEDBACK);
		mHandler.sendMessage(msg);

	}

	/**
	 * Goes through mHandler too, so the mIsChecking test and set happen in handleMessage on the
	 * handler's thread.
	 */
	public void checkUpdate() {
		MLog.d(TAG, "checkupdate()");
		Message msg = mHandler.obtainMessage(MSG_CHECK_UPDATE);
		mHandler.sendMessage(msg);

	}

	/**
	 * Bound to the looper of the thread that builds the fragment, normally the main thread, where
	 * its messages then run.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Intent intent;
			switch (msg.what) {
			case MSG_OPEN_FEEDBACK:
				intent = ActivityFactory.getActivity(ActivityFactory.WODE_FEEDBACK_ACTIVITY);
				UISwitcher.goForward(mActivity, intent);

				break;

			case MSG_CHECK_UPDATE:
				MLog.d(TAG, "MSG_CHECK_UPDATE isChecking="+mIsChecking);
				// Repeat taps during a check do nothing: the service starts once per check, and
				// the progress dialog stays up until the receiver clears the flag.
				if( ! mIsChecking){
					mIsChecking = true;
					showProgressDialog();
					intent = ActivityFactory.getActivity(ActivityFactory.UPGRADE_SERVICE);
					intent.putExtra("from", Constants.UPGRADE_FROM_WODE);
					mActivity.startService(intent);
				}
				break;

			case MSG_CHECK_UPDATE_DOWN:

				break;


			default:
				break;
			}

			super.handleMessage(msg);
		}
	};
	
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			MLog.d(TAG,"onReiver() isChecking="+mIsChecking );
			if (!mIsChecking) return; // another screen's (or the start's) check
			// Cleared before reading the extras, so a later tap can start a new check even if this
			// result carries no data.
			mIsChecking = false;
			hideProgressDialog();

			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				mType = bundle.getString("type");
				mVersionRsp = (VersionRsp)bundle.getSerializable("upgrade_info");
				
				// Missing data or any type other than "app" shows the no-new-version message; a
				// broadcast with no extras shows nothing.
				if( mType!=null && mVersionRsp != null){
					if( mType.equals("app")) 
						upgradeApp("app");
					else{
						AppUtils.showDialog(mActivity, mActivity.getResources().getString(R.string.
								upgrade_version_no));
					}
				}					
				else
					AppUtils.showDialog(mActivity, mActivity.getResources().getString(R.string.
							upgrade_version_no));
			}
		}
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mReceiver);
	}
	
	/**
	 * Created in onCreate; mCallBackGetUser posts its outcome here.
	 */
	private HandlerGetUser mHandlerGetUser = null;
	
	// request callback
	RequestConstants.RequestRawResultCallback mCallBackGetUser = new RequestConstants.RequestRawResultCallback() {

		@Override
		public void onRequestRawResult(EtResponse etResponse) {

			if (etResponse != null) {
				try {

					// Only a 200 with a body counts as success. Other codes and parse exceptions
					// map to the failure code, and a missing body or a null response maps to the
					// network code; HandlerGetUser only logs those two.
					if (etResponse.getResponseCode() == 200) {

						String responseBody = etResponse.getResponseBody();
						MLog.d(TAG, "responseBody=" + etResponse.getResponseBody());

						if (responseBody != null) {

							JSONDeserializer<UserRsp> jsonDeserializer = new JSONDeserializer<UserRsp>();
							// mUserRsp is filled here and read later on the handler's thread when
							// the success message is handled.
							mUserRsp = jsonDeserializer.deserialize(responseBody,
									UserRsp.class);

							Message msg = mHandlerGetUser.obtainMessage(HandlerGetUser.MSG_RESPONSE_SUCCESS);
							mHandlerGetUser.sendMessage(msg);
						} else {
							Message msg = mHandlerGetUser.obtainMessage(HandlerGetUser.MSG_NETWORK_NA);
							mHandlerGetUser.sendMessage(msg);
						}
					} else {
						Message msg = mHandlerGetUser.obtainMessage(HandlerGetUser.MSG_RESPONSE_FAILURE);
						mHandlerGetUser.sendMessage(msg);
					}
				} catch (Exception exception) {
					exception.printStackTrace();
					Message msg = mHandlerGetUser.obtainMessage(HandlerGetUser.MSG_RESPONSE_FAILURE);
					mHandlerGetUser.sendMessage(msg);
				}

			} else {
				Message msg = mHandlerGetUser.obtainMessage(HandlerGetUser.MSG_NETWORK_NA);
				mHandlerGetUser.sendMessage(msg);
			}
		}
	};

	/**
	 * Applies the result of a user request; it keeps a weak reference to the activity but reads
	 * and writes the fragment's fields directly.
	 */
	class HandlerGetUser extends Handler {

		private WeakReference<Activity> mOuter;
		
		public HandlerGetUser(Activity activity) {
			mOuter = new WeakReference<Activity>(activity);
		}
		
		private static final int MSG_RESPONSE_SUCCESS = 1;
		private static final int MSG_NETWORK_NA = 2;
		private static final int MSG_RESPONSE_FAILURE = 3;
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Activity activity = mOuter.get();
			
			switch (msg.what) {
			
			case MSG_RESPONSE_SUCCESS:

				MLog.d(TAG, "MSG_RESPONSE_SUCCESS");
				// Skipped when no user is cached any more, so a response arriving after logout
				// does not restore a signed-in user.
				if (mUserRsp != null && UserManager.getInstance().getUser() != null) {
					User u = UserManager.getInstance().getUser();
					u.setMobile(mUserRsp.getMobileNum());
					u.setNickName(mUserRsp.getNickName()); 
					u.setUserType(mUserRsp.getUserType());
					u.setUserName(mUserRsp.getUserName());
					u.setAvatarUrl( mUserRsp.getAvatarUrl() );
					u.setBiography(mUserRsp.getBiography());
					u.setCreateDate(mUserRsp.getCreateDate());
					// Fields are copied one by one onto the cached User, which is then stored back
					// with setUser.
					UserManager.getInstance().setUser(u);

					// Redraws the header from the values just copied in.
					refreshView();
				}

				break;

			case MSG_NETWORK_NA:
				MLog.d(TAG, "MSG_NETWORK_NA");

				break;

			case MSG_RESPONSE_FAILURE:
				MLog.d(TAG, "MSG_RESPONSE_FAILURE");

				break;

			default:
				break;
			}

		}
	};
	
	/**
	 * 获取门店地址
	 */
	private HandlerGetPlaces mHandlerGetPlaces = null;
	/**
	 * msg starts as the failure code and is replaced only when a response exists. So a null
	 * response shows an error toast, while a non-200 status, an empty body or an empty place list
	 * becomes MSG_NO_PLACES. mPlaceInfoListRsp is overwritten by every parsed body, so the
	 * edit-place click always works from the latest result.
	 */
	RequestConstants.RequestRawResultCallback mCallBackGetPlaces = new RequestConstants.RequestRawResultCallback() {

		@Override
		public void onRequestRawResult(EtResponse etResponse) {
			try {
				hideProgressDialog();
				Message msg = mHandlerGetPlaces.obtainMessage(HandlerGetPlaces.MSG_RESPONSE_FAILURE);

				if (etResponse != null) {
					if (etResponse.getResponseCode() == 200) {

						if (!StringUtils.isEmpty(etResponse.getResponseBody())) {
							// This response is parsed with fastjson, while the user response uses
							// flexjson.
							mPlaceInfoListRsp = JSON.parseObject(
									etResponse.getResponseBody(),
									PlaceInfoListRsp.class);
							if (mPlaceInfoListRsp != null && mPlaceInfoListRsp.getPlaces() != null
									&& mPlaceInfoListRsp.getPlaces().size() > 0) {
								msg = mHandlerGetPlaces.obtainMessage(HandlerGetPlaces.MSG_RESPONSE_SUCCESS);
							} else {
								msg = mHandlerGetPlaces.obtainMessage(HandlerGetPlaces.MSG_NO_PLACES);
							}

						} else {
							msg = mHandlerGetPlaces.obtainMessage(HandlerGetPlaces.MSG_NO_PLACES);
						}
					} else {
						msg = mHandlerGetPlaces.obtainMessage(HandlerGetPlaces.MSG_NO_PLACES);
					}
				}
				mHandlerGetPlaces.sendMessage(msg);
			} catch (Exception exception) {
				exception.printStackTrace();
				Message msg = mHandlerGetPlaces.obtainMessage(HandlerGetPlaces.MSG_RESPONSE_FAILURE);
				mHandlerGetPlaces.sendMessage(msg);
			}
		}
	};

	/**
	 * Applies place results to the list view; only success and failure have cases here.
	 */
	class HandlerGetPlaces extends Handler {

		private WeakReference<Activity> mOuter;

		public HandlerGetPlaces(Activity activity) {
			mOuter = new WeakReference<Activity>(activity);

		}

		private static final int MSG_RESPONSE_SUCCESS = 1;
		// no places or unusable response; handled silently
		private static final int MSG_NO_PLACES = 2;
		private static final int MSG_RESPONSE_FAILURE = 3;

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Activity activity = mOuter.get();

			switch (msg.what) {

			case MSG_RESPONSE_SUCCESS:

				// Each success builds a new adapter over the latest place list and replaces the
				// old one. If the weak reference has been cleared, the adapter gets a null
				// context.
				mPlaceNameAdapter = new PlaceNameAdapter(activity, mPlaceInfoListRsp.getPlaces());
				mLvSpaceName.setAdapter(mPlaceNameAdapter);

				break;

			case MSG_RESPONSE_FAILURE:
				// Shown for a null response or a parse exception.
				AppUtils.toastShort(activity, R.string.response_error);
				break;

			default:
				break;
			}

		}
	};
	
	/////////////////////////// Logout
	
	private HandlerLogout mHandlerLogout = null;
	
	/**
	 * Results only reach HandlerLogout, which logs them; the local sign-out in onLogout has
	 * already happened by then. A missing body or a null response maps to the network code, a
	 * non-200 status to failure.
	 */
	RequestConstants.RequestRawResultCallback mCallBackLogout = new RequestConstants.RequestRawResultCallback() {

		@Override
		public void onRequestRawResult(EtResponse etResponse) {

			if (etResponse != null) {
				String responseBody = etResponse.getResponseBody();
				MLog.d(TAG, "responseBody=" + etResponse.getResponseBody());

				if (responseBody != null)
					try {
						if (etResponse.getResponseCode() == 200) {
							Message msg = mHandlerLogout.obtainMessage(HandlerLogout.MSG_RESPONSE_SUCCESS);
							mHandlerLogout.sendMessage(msg);
						} else {
							Message msg = mHandlerLogout.obtainMessage(HandlerLogout.MSG_RESPONSE_FAILURE);
							mHandlerLogout.sendMessage(msg);
						}
					} catch (Exception exception) {
						exception.printStackTrace();
						Message msg = mHandlerLogout.obtainMessage(HandlerLogout.MSG_RESPONSE_FAILURE);
						mHandlerLogout.sendMessage(msg);
					}
				else {
					Message msg = mHandlerLogout.obtainMessage(HandlerLogout.MSG_NETWORK_NA);
					mHandlerLogout.sendMessage(msg);
				}

			} else {
				Message msg = mHandlerLogout.obtainMessage(HandlerLogout.MSG_NETWORK_NA);
				mHandlerLogout.sendMessage(msg);
			}
		}
	};

	/**
	 * Nothing happens until the user confirms; cancel just closes the dialog.
	 */
	public void onLogout() {
		AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
				mActivity);
		builder.setTitle(R.string.logoff_confrim);
		builder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						// On confirm: chat logout, store the mobile under "mobile" in prefs,
						// toast, go to login and finish this activity, then send the server logout
						// and clear the cached user. The mobile must be read before setUser(null),
						// which removes it.
						EMChatManager.getInstance().logout();

						if( UserManager.getInstance().getUser() != null )
							PrefsUtils.putString(mActivity, "mobile", UserManager.getInstance().getUser().getMobile() );
						AppUtils.toastShort(mActivity, R.string.logoff_title);
						Intent intent = ActivityFactory.getActivity(ActivityFactory.LOGIN_ACTIVITY);
						UISwitcher.goForwardFinish(mActivity, intent);

						UserHttpClient client = UserHttpClient
								.getInstance(mActivity);
						client.logout(mCallBackLogout);
						// Cleared right after the request is sent, without waiting for its result.
						UserManager.getInstance().setUser(null);
					}
				});
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
					}
				});
		builder.create().show();
	}
	
	/**
	 * Receives logout results and only logs each code.
	 */
	class HandlerLogout extends Handler {

		private WeakReference<Activity> mOuter;
		
		public HandlerLogout(Activity activity) {
			mOuter = new WeakReference<Activity>(activity);
		}
		
		private static final int MSG_RESPONSE_SUCCESS = 1;
		private static final int MSG_NETWORK_NA = 2;
		private static final int MSG_RESPONSE_FAILURE = 3;

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Activity activity = mOuter.get();
			
			switch (msg.what) {

			case MSG_RESPONSE_SUCCESS:
				MLog.d(TAG, "MSG_RESPONSE_SUCCESS");

				break;

			case MSG_NETWORK_NA:
				MLog.d(TAG, "MSG_NETWORK_NA");

				break;

			case MSG_RESPONSE_FAILURE:
				MLog.d(TAG, "MSG_RESPONSE_FAILURE");


				break;

			default:
				break;
			}

		}
	};
		
/////////////////////////// favorites
	
	private HandlerFavoritesForVendor mHandlerFavoritesForVendor = null;
	
	/**
	 * Posts success only for a 200 with a body; anything else sends no message at all.
	 */
	RequestConstants.RequestRawResultCallback mCallBackFavoritesForVendor = new RequestConstants.RequestRawResultCallback() {

		@Override
		public void onRequestRawResult(EtResponse etResponse) {

			if (etResponse != null) {
				String responseBody = etResponse.getResponseBody();
				MLog.d(TAG, "responseBody=" + etResponse.getResponseBody());

				if (responseBody != null && etResponse.getResponseCode() == 200)
					try {
						Message msg = mHandlerFavoritesForVendor.obtainMessage(HandlerFavoritesForVendor.MSG_RESPONSE_SUCCESS);
						mHandlerFavoritesForVendor.sendMessage(msg);
					} catch (Exception exception) {
						exception.printStackTrace();
					}
			}
		}
	};


	/**
	 * Its single success case takes no action; the activity reference is read but not used.
	 */
	class HandlerFavoritesForVendor extends Handler {

		private WeakReference<Activity> mOuter;
		
		public HandlerFavoritesForVendor(Activity activity) {
			mOuter = new WeakReference<Activity>(activity);
		}
		
		private static final int MSG_RESPONSE_SUCCESS = 1;

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Activity activity = mOuter.get();
			
			switch (msg.what) {

			case MSG_RESPONSE_SUCCESS:


				break;

			}

		}
	};	
	
	
}
