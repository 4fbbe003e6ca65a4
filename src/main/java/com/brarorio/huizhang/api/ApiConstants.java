/*
 * Builds every server endpoint URL from one host picked at call time. getApiHost reads the mode
 * string from MainApplication and maps it to one of three host constants. Each get_ method joins
 * that host, a service name and a fixed path. Because the host is resolved on every call, changing
 * the mode or reassigning a host field affects the next URL built, not ones already returned.
 * Nothing here is cached or shared beyond these static fields.
 */
package com.brarorio.huizhang.api;

import android.content.Context;

import com.brarorio.huizhang.main.MainApplication;
import com.brarorio.log.MLog;

public class ApiConstants {
    private static final String TAG = ApiConstants.class.getSimpleName();
    
    public static String API_SOURCE = "HUIZHANG";
    
    /**
     * The host strings end in "/" and the service names do not start with one, so host + service
     * joins with a single slash. These fields are not final and can be reassigned at runtime.
     */
    public static String API_HOST_RELEASE = "http://api.venue-app.example/";
    public static String API_HOST_DEBUG = "http://203.0.113.10:12800/";
    public static String API_HOST_GAMMA = "http://203.0.113.11:12800/";
    
    /** The Qiniu upload host; null keeps the SDK's own. */
    public static String QINIU_UPLOAD_HOST = null;

    public static String H5_SITE_DETAIL_PAGE = "http://m.venue-app.example/#/detail/?id=";

    public static final String API_FAILURE_MESSAGE = "message";

    // Service.
    public static final String SERVICE_LOGIN = "loginservice";
    public static final String SERVICE_PRODUCT = "productservice";
    public static final String SERVICE_MEDIA = "mediaservice";
    public static final String SERVICE_ORDER = "orderservice";
    public static final String SERVICE_METADATA = "metadataservice";

    /**
     * Logs the URL at debug level and returns it unchanged; the Context argument is not read.
     */
    public static String urlDuang(Context activity, String url){
        	MLog.d(TAG,"Duang=" + url);
    	return url;
    }
    
    /**
     * Matching is exact and case-sensitive. For example, "gamma" returns API_HOST_GAMMA, while
     * "Release" or any other unmatched string falls through to API_HOST_DEBUG.
     */
    public static String getApiHost(){
    	if(MainApplication.getmApiHost().equals("debug")){
    		return API_HOST_DEBUG;
    	}else if(MainApplication.getmApiHost().equals("gamma")){
    		return API_HOST_GAMMA;
    	}else if(MainApplication.getmApiHost().equals("release")){
    		return API_HOST_RELEASE;
    	}
    	return API_HOST_DEBUG;
    }
    

    /**
     * With mode "release" this yields API_HOST_RELEASE followed by "loginservice/login/smscode".
     */
    public static String get_API_URL_GET_SMS_CODE() {
        return getApiHost() + SERVICE_LOGIN + "/login/smscode";
    }

    public static String get_API_URL_USERS_LOGIN() {
        return getApiHost() + SERVICE_LOGIN + "/loginWithSMSCode";
    }

    public static String get_API_URL_USERS_LOGOUT() {
        return getApiHost() + SERVICE_LOGIN + "/logout";
    }

    public static String get_API_URL_USERS_APPLY() {
        return getApiHost() + SERVICE_LOGIN + "/userRequest";
    }

    public static String get_API_URL_ORDER_SCHEDULE() {
        // The trailing "?" lets callers append query parameters directly, with no separator of
        // their own.
        return getApiHost() + SERVICE_ORDER + "/schedules?";
    }

    public static String get_API_URL_PRODUCT_VENDOR_PLACES() {
        return getApiHost() + SERVICE_PRODUCT + "/vendor/places";
    }
    
    public static String get_API_URL_VERSION() {
        return getApiHost() + SERVICE_LOGIN + "/version";
    }

    public static String get_API_URL_USERS_GETUSER() {
        return getApiHost() + SERVICE_LOGIN + "/user";
    }
    /**
     * Builds exactly the same URL as get_API_URL_USERS_GETUSER, so the two calls differ only in
     * how callers use them.
     */
    public static String get_API_URL_USERS_UPDATEUSER() {
        return getApiHost() + SERVICE_LOGIN + "/user";
    }

    public static String get_API_URL_ORDERS() {
        return getApiHost() + SERVICE_ORDER + "/orders";
    }

    public static String get_API_URL_IM_USERS() {
        return getApiHost() + SERVICE_LOGIN + "/imUsers";
    }
    public static String get_API_URL_MEDIA_UPLOAD() {
        return getApiHost() + SERVICE_MEDIA + "/upload";
    }
    public static String get_API_URL_METADATA_FACILITIES() {
        return getApiHost() + SERVICE_METADATA + "/metadata/biz/facilities";
    }
    public static String get_API_URL_METADATA_PLACESERVICE() {
        return getApiHost() + SERVICE_METADATA + "/metadata/biz/placeService";
    }
    public static String get_API_URL_METADATA_PLACESERVICEUNIT() {
        return getApiHost() + SERVICE_METADATA + "/metadata/biz/placeServiceUnit";
    }
    public static String GET_API_URL_FAVORITES_FOR_VENDOR() {
    	return getApiHost() + SERVICE_LOGIN + "/vendor/favorites";
    }
    public static String GET_API_URL_FAVORITES_RANKING_FOR_VENDOR() {
    	return getApiHost() + SERVICE_LOGIN + "/vendor/favorites/ranking";
    }
}
