/*
 * Builds the addresses and request details for the app's bundled HTML5 pages. Every page address
 * is a hash route appended to one of two index.html hosts. getH5Host chooses the copy in the data
 * directory once the "h5_moved" preference is true, which H5CopyService sets after copying; until
 * then it chooses the packaged asset copy. uaDuang and getHeader add the current user's token from
 * UserManager.
 */
package com.brarorio.huizhang.webview;

import com.brarorio.huizhang.api.ApiConstants;
import com.brarorio.huizhang.common.AppUtils;
import com.brarorio.huizhang.common.PrefsUtils;
import com.brarorio.huizhang.user.User;
import com.brarorio.huizhang.user.UserManager;
import com.brarorio.log.MLog;

import java.util.HashMap;

public class H5Constants {
	private static final String TAG = H5Constants.class.getSimpleName();

	/* Default Local HTML*/
	public static final String APP_HTML_PREFIX = "app://";
	public static final String WWW_HTML_PREFIX = "http://";
	public static final String LOCAL_HTML_PREFIX = "file:///";
	
	
	/**
	 * Computed once when the class is initialized, so the data directory is fixed from that
	 * moment.
	 */
	public static final String LOCAL_URL_HOST_SD = LOCAL_HTML_PREFIX + AppUtils.getDataDir() + "/web/index.html#";

	public static final String LOCAL_URL_HOST_ASSETS = "file:///android_asset/web/index.html#";
	

	public static String get_ORDER_LIST() {
		return getH5Host() + ORDER_LIST;
	}

	public static String get_ABOUT_US() {
		return getH5Host() + ABOUT_US;
	}

	public static String get_ORDER_DETAIL() {
		return getH5Host() + ORDER_DETAIL;
	}

	public static String get_SPACE_LIST() {
		return getH5Host() + SPACE_LIST;
	}

	public static String get_WODE() {
		return getH5Host() + WODE;
	}

	public static String get_WODE_ABOUT() {
		return getH5Host() + WODE_ABOUT;
	}

	public static final String ORDER_LIST = "/order-list/";
	public static final String ABOUT_US = "/about-us/";
	public static final String ORDER_DETAIL = "/order-detail/";
	public static final String SPACE_LIST = "/space-list/";

	public static final String WODE = "/myspace/";
	public static final String WODE_ABOUT = "/myspace-about/";

	public static final String ABOUT_WEIXIN ="/about-weixin";



	public static String getNewUrl(String appUrl){
		String result = null;
		if(appUrl.contains("#")) {
			String[] params = appUrl.split("#", -1);
			result = getH5Host() + params[1];
		}
		return  result;
	}
	
	public static String uaDuang(String ua){
		String result;
		// The marker check stops a second suffix from being added to an agent string that already
		// carries one. A logged-out user gives an empty token, as in "UA EcoHuiZhang/ver
		// (apiHost;)".
		if(ua.contains("EcoHuiZhang")){
			result = ua;
		} else {
			User user = UserManager.getInstance().getUser();
			String token = user == null ? "" : user.getTokenId();
			result = ua + " EcoHuiZhang/" + AppUtils.getApplicationVersion();
	        result += " (" + ApiConstants.getApiHost() + ";" + token + ")";	
		}
		return result;
	}
	
	public static HashMap<String, String> getHeader() {
		HashMap<String, String> header = new HashMap<String, String>();
		User user = UserManager.getInstance().getUser();
		// With no logged-in user the map stays empty and no token header is sent.
		if (user != null) {
			header.put("token", user.getTokenId());
		}
		return header;
	}
	
	public static String getH5Host() {
		boolean moved = PrefsUtils.getBooleanValue(AppUtils.getAppContext(), "h5_moved");
		MLog.d(TAG, "getH5Host()-------------------- moved=" + moved);
		if(moved) {
			return H5Constants.LOCAL_URL_HOST_SD;
		} else {
			return H5Constants.LOCAL_URL_HOST_ASSETS;
		}
	}
}
