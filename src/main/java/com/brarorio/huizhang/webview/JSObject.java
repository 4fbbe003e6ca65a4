/*
 * Bridge object exposed to the app's WebView pages. Pages call invoke with a function name and a
 * JSON argument string, and invoke routes the call to a private handler; toast, alert, getEnv and
 * getUser are called directly. Handlers parse the JSON and then act through Android (starting
 * activities, dialing, UMeng events, EaseMob messages, preferences) or pass the data to callbacks
 * the host screen registers with the setters. Values go back to the page through JSObjectCallBack
 * or return values. mContext must be an Activity for goBack, logOff and alert, which cast it.
 */
package com.brarorio.huizhang.webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.brarorio.huizhang.R;
import com.brarorio.huizhang.api.ApiConstants;
import com.brarorio.huizhang.common.ActivityFactory;
import com.brarorio.huizhang.common.AppUtils;
import com.brarorio.huizhang.common.KeyValue;
import com.brarorio.huizhang.common.PrefsUtils;
import com.brarorio.huizhang.user.User;
import com.brarorio.huizhang.user.UserManager;
import com.brarorio.log.MLog;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.umeng.analytics.MobclickAgent;

import flexjson.JSONDeserializer;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * JSObject Class for html5
 *
 */
public class JSObject {
	public static final String TAG = JSObject.class.getSimpleName();

	/**
	 * JS call to Android function name
	 */
	public static final String METHOD_CALL 				= "call";				// android call
	public static final String METHOD_CALLIM 			= "callIM";				// android call IM function
	public static final String METHOD_SHOWMAP 			= "showMap";			// android show map function
	public static final String METHOD_ONEVENT			= "onEvent";			// android uMeng Onevent function
	public static final String METHOD_SETIMID			= "setIMID";  			// android set IM ID
	public static final String METHOD_SETLOCALSTORAGE	= "setLocalStorage";	// android setLocalStorage function
	public static final String METHOD_GETLOCALSTORAGE	= "getLocalStorage";	// android getLocalStorage function
	public static final String METHOD_MY_FEEDBACK		= "feedback";			// android go feedback
	public static final String METHOD_CHECK_UPDATE		= "checkUpdate";		// android go update
	public static final String METHOD_LOGOFF			= "logoff";				// android logOff
	public static final String METHOD_GOBACK			= "goBack";				// android go back
	public static final String METHOD_SETEVENTDATE		= "setEventDate";		// android set Date
	public static final String METHOD_SPACE_MANAGE		= "spaceManage";		// android open spaceManage
	public static final String METHOD_IS_FORM_CHANGED	= "isFormChanged";		// android isFormChanged
	public static final String METHOD_SEND_MESSAGE		= "sendMessage";		// android sendMessage
	public static final String METHOD_VIEW_MODEL		= "viewModel";			// android viewModel

	public interface CloseCallBack {
		void onPageClose();
	}
	public interface LogoutCallBack {
		void onLogout();
	}
	
	public interface CheckUpdateCallBack {
		void checkUpdate();
	}

	public interface FormChangedCallBack {
		void onChanged(boolean isChanged);
	}

	public interface ViewModelCallBack {
		void onViewModel(String data);
	}
	
	public interface SpaceFilterCallBack {
		void onSpaceFilter(String filterJson);
	}

	public interface ReceivedTitleCallBack {
		void onReceivedTitle(String title);
	}

	public interface JsAlertCallBack {
		boolean onJsAlert(WebView view, String url, String message, JsResult result);
	}

	/**
	 * Within this class it is only logged, by tokenInvalid.
	 */
	public boolean mCanRequest = true;

	public Context mContext;
	public JSObjectCallBack mJSObjectCallBack;
	public LogoutCallBack mLogoutCallBack;
	public CheckUpdateCallBack mCheckUpdateCallBack;
	public FormChangedCallBack mFormChangedCallBack;
	public ViewModelCallBack mViewModelCallBack;
	/**
	 * mEventDate and mIMID keep the raw argument string from the page, or null, for the host
	 * screen to read.
	 */
	public String mEventDate;
	public String mIMID;

	/**
	 * Callbacks left unset stay null, and every dispatch checks for null, so the matching page
	 * calls are ignored.
	 */
	public JSObject(Context mContext) {
		this.mContext = mContext;
		this.mJSObjectCallBack = null;
		this.mCheckUpdateCallBack = null;
	}
	
	public JSObject(Context mContext,JSObjectCallBack jSObjectCallBack) {
		this.mContext = mContext;
		this.mJSObjectCallBack = jSObjectCallBack;
		this.mCheckUpdateCallBack = null;
	}
	
	public void setCheckNewVersionCallBack(CheckUpdateCallBack callback) {
		mCheckUpdateCallBack = callback;
	}
	
	public void setLogoutCallBack(LogoutCallBack callback) {
		mLogoutCallBack = callback;
	}

	public void setFormChangedCallBack(FormChangedCallBack callback) {
		mFormChangedCallBack = callback;
	}

	public void setViewModelCallBack(ViewModelCallBack callback) {
		mViewModelCallBack = callback;
	}

	/**
	 * JS 调用Android
	 * 
	 * @param fnName 方法名
	 * @param fnParams 参数, Json格式
	 */
	@JavascriptInterface
	public void invoke(String fnName, String fnParams) {
		// Runs on the WebView's bridge thread, not the UI thread. Names that match no branch are
		// ignored, and a null name throws.
		MLog.d(TAG, "fnName=" + fnName + ",fnParams=" + fnParams);
		if (fnName.equals(METHOD_CALLIM)) {
			callIM(fnParams);
		} else if (fnName.equals(METHOD_SHOWMAP)) {
			// not handled
		} else if (fnName.equals(METHOD_ONEVENT)) {
			onEvent(fnParams);
		} else if (fnName.endsWith(METHOD_GETLOCALSTORAGE)) {
			getLocalStorage(fnParams);
		} else if (fnName.equals(METHOD_SETLOCALSTORAGE)) {
			setLocalStorage(fnParams);
		} else if (fnName.equals(METHOD_SETIMID)) {
			setIMID(fnParams);
		} else if(fnName.equals(METHOD_MY_FEEDBACK)) {
			if(mJSObjectCallBack != null) {
				mJSObjectCallBack.openFeedBack();
			}
		} else if(fnName.equals(METHOD_CHECK_UPDATE)) {
			if(mCheckUpdateCallBack != null) {
				mCheckUpdateCallBack.checkUpdate();
			}
		} else if(fnName.equals(METHOD_CALL)) {
			phoneCall(fnParams);
		} else if(fnName.equals(METHOD_LOGOFF)) {
			logOff();
		} else if(fnName.equals(METHOD_GOBACK)) {
			goBack();
		} else if(fnName.equals(METHOD_SETEVENTDATE)) {
			setEventDate(fnParams);
		} else if(fnName.equals(METHOD_SPACE_MANAGE)) {
			spaceManage();
		} else if(fnName.equals(METHOD_IS_FORM_CHANGED)) {
			isFormChanged(fnParams);
		} else if(fnName.equals(METHOD_SEND_MESSAGE)) {
			sendMessage(fnParams);
		} else if(fnName.equals(METHOD_VIEW_MODEL)) {
			viewModel(fnParams);
		}
	}

	private void viewModel(String data) {
		if(mViewModelCallBack != null) {
			mViewModelCallBack.onViewModel(data);
		}
	}

	/**
	 * 发送消息
	 * @param data
     */
	private void sendMessage(String data) {
		// Expects {"imID":..., "message":...}. Malformed JSON drops the call. A missing key leaves
		// its value null.
		String imID = null;
		String message = null;
		try {
			JSONObject jsonObj = new JSONObject(data);
			if (jsonObj.has("imID")) {
				imID = jsonObj.getString("imID");
			}
			if (jsonObj.has("message")) {
				message =jsonObj.getString("message");
			}

		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		User user = UserManager.getInstance().getUser();
		// Sends only when the logged-in user's IM id is longer than one character. The null
		// callback means no send result is reported.
		if(user != null && user.getImId() != null && user.getImId().length() > 1) {
			EMMessage msg = EMMessage.createSendMessage(EMMessage.Type.TXT);
			TextMessageBody txtBody = new TextMessageBody(message);
			msg.addBody(txtBody);
			msg.setReceipt(imID);
			EMChatManager.getInstance().sendMessage(msg, null);
		}
	}

	private void isFormChanged(String changed) {
		if (mFormChangedCallBack != null) {
			// Only the exact string "true" counts as changed. Values such as "TRUE", "1" or null
			// report false.
			if (changed != null && changed.equals("true")) {
				mFormChangedCallBack.onChanged(true);
			}else{
				mFormChangedCallBack.onChanged(false);
			}
		}
	}

	private void spaceManage(){
		MobclickAgent.onEvent(mContext, "Schedule_RoomsManage");
		Intent intent = ActivityFactory.getActivity(ActivityFactory.SPACE_MANAGE_ACTIVITY);
		mContext.startActivity(intent);
	}

	private void setEventDate(String data) {
		// Blank, "\"\"" and "null" clear the date. Any other value is stored as given, with
		// quotes, so "\"x\"" keeps its quote marks.
		if (data != null && data.trim().length() >= 1 && !data.trim().equals("\"\"") && !data.trim().equals("null")) {
			mEventDate = data;
		} else {
			mEventDate = null;
		}
	}
	private void goBack() {
		((Activity) mContext).finish();
	}

	private void logOff() {
		if(mLogoutCallBack != null) {
			// The callback asks with a dialog, so it runs on the UI thread, not the bridge's.
			((Activity) mContext).runOnUiThread(new Runnable() {
				public void run() {
					mLogoutCallBack.onLogout();
				}
			});
		}
	}
	
	/**
	 * Expects {"phoneNum":"..."}. ACTION_CALL dials at once rather than opening the dialer, and
	 * Android requires the CALL_PHONE permission for it.
	 */
	private void phoneCall(String data) {
		String phoneNum = null;
		try {
			JSONObject jsonObj = new JSONObject(data);
			if(jsonObj.has("phoneNum")) {
				phoneNum = jsonObj.getString("phoneNum");
			}
			if(phoneNum == null) {
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		mContext.startActivity(new Intent(Intent.ACTION_CALL, Uri
				.parse("tel:" + phoneNum)));
	}

	/**
	 * Reads the preference for {"key":...}. Only a non-empty value reaches onLocalStorageReady,
	 * without its key. A missing or empty value produces no callback at all.
	 */
	private void getLocalStorage(String data) {
		MLog.d(TAG, "getLocalStorage() data=" + data);
		String key = null;
		String value = null;
		try {
			JSONObject jsonObj = new JSONObject(data);
			if(jsonObj.has("key")) {
				key = jsonObj.getString("key");
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		if(key != null && key.length() > 0) {
			value = PrefsUtils.getString(mContext, key);
		}

		if(value != null && value.length() > 0  && mJSObjectCallBack != null) {
			mJSObjectCallBack.onLocalStorageReady(value);
		}
		
	}

	private void setLocalStorage(String data) {
		MLog.d(TAG, "setLocalStorage() data=" + data);
		String key = null;
		String value = null;
		try {
			JSONObject jsonObj = new JSONObject(data);
			if(jsonObj.has("key")) {
				key = jsonObj.getString("key");
			}
			if(jsonObj.has("value")) {
				value = jsonObj.getString("value");
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		// Both key and value must be non-empty, so an empty value never overwrites or clears an
		// existing entry.
		if(key != null && value != null && key.length() > 0 && value.length() > 0) {
			PrefsUtils.putString(mContext, key, value);
		}
	}

	private void setIMID(String data) {
		// Same rule as setEventDate: blank, "\"\"" and "null" clear the id, and anything else is
		// stored verbatim.
		if (data != null && data.trim().length() >= 1 && !data.trim().equals("\"\"") && !data.trim().equals("null")) {
			mIMID = data;
		} else {
			mIMID = null;
		}
	}

	/**
	 * Expects {"name":..., "data":...}. Without data the event is recorded plainly. With
	 * "undefined", it is recorded with an empty map.
	 */
	private void onEvent(String data) {
		String eventId = null;
		String params = null;
		try {
			JSONObject jsonObj = new JSONObject(data);
			if(jsonObj.has("name")) {
				eventId = jsonObj.getString("name");
			}
			if(jsonObj.has("data")) {
				params = jsonObj.getString("data");
			}
			
			if(eventId == null) {
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		Log.d(TAG, "+++++++++++++onEvent() event=" + eventId + ",params=" + params);
		if (params == null) {
			MobclickAgent.onEvent(mContext, eventId);
		} else {
			HashMap<String, String> map = new HashMap<String, String>();
			if(params != null && !params.equals("undefined")) {
				// 如果有参数，则是 JSONArray
				try {
					// deserialize Json
					List<KeyValue> valuesList = new JSONDeserializer<List<KeyValue>>().use("values", KeyValue.class).deserialize(params);
					for(KeyValue kv : valuesList) {
						map.put(kv.getKey(), kv.getValue());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			MobclickAgent.onEvent(mContext, eventId, map);	
		}

	}

	private void callIM(String data) {
		Intent intent;
		String imID = null;
		try {
			JSONObject jsonObj = new JSONObject(data);
			if(jsonObj.has("imID")) {
				imID = jsonObj.getString("imID");
			}
			if(imID == null) {
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		
		// The chat screen receives the peer's id in the "userId" extra.
		intent = ActivityFactory.getActivity(ActivityFactory.CHAT_ACTIVITY);
		intent.putExtra("userId", imID);
		mContext.startActivity(intent);
	}

	@JavascriptInterface
	public void toast(String msg) {
		AppUtils.toastShort(mContext, msg);
	}
	
	@JavascriptInterface
	public void getNavibarHeight() {
	}

	@JavascriptInterface
	public void alert(final String msg) {
		// Called on the bridge's thread: the dialog is built and shown on the UI thread.
		((Activity) mContext).runOnUiThread(new Runnable() {
			public void run() {
				showAlert(msg);
			}
		});
	}

	/**
	 * The dialog cannot be cancelled, so it closes only through its OK button, which needs no
	 * action of its own.
	 */
	private void showAlert(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(msg)
				.setCancelable(false)
				.setPositiveButton(mContext.getResources().getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	@JavascriptInterface
	public void tokenInvalid() {
		Log.d(TAG, "+++++++++++++tokenInvalid() mCanRequest=" + mCanRequest);
	}
	
	/**
	 * JS call to get server API Url
	 * @return url json format string
	 */
	@JavascriptInterface
	public String getEnv() {
		MLog.d(TAG, "+++++getEnv()");
		String result = "{\"apiUrl\":\"" + ApiConstants.getApiHost() + "\"}";
		MLog.d(TAG, "getEvn() :" + result);
		return result;
	}

	/**
	 * JS call android to getUser return json data
	 * 
	 * @return user json format string
	 */
	@JavascriptInterface
	public String getUser() {
		MLog.d(TAG, "+++++getUser()");
		User user = UserManager.getInstance().getUser();
		String result;
		// Logged-out pages still get an object, with empty tokenId and imId. Logged-in pages get
		// the JSON stored by UserManager.setUser.
		if(user == null) {
			result = "{\"tokenId\":\"\",\"imId\":\"\"}";
		} else {
			result = UserManager.getInstance().getUserJson();
		}
		MLog.d(TAG, "getUser() loggedIn=" + (user != null));
		return result;
	}
}
