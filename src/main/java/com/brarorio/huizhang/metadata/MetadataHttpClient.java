/*
 * Wraps the backend's place, media-upload and metadata endpoints in one-call methods. Every method
 * drives the single shared RequestManager in the same order: set the URL, set the raw-result
 * callback, then send a GET or a JSON POST. Because the URL and callback are stored on the manager
 * rather than passed with the send, each method sets both before sending. No method returns data;
 * results arrive only through the callback. Request bodies are either serialized here from request
 * objects (flexjson or fastjson) or passed in as ready JSON strings.
 */
package com.brarorio.huizhang.metadata;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.brarorio.http.request.RequestConstants;
import com.brarorio.http.request.RequestManager;
import com.brarorio.huizhang.api.ApiConstants;
import com.brarorio.huizhang.editplace.UploadPicReq;
import com.brarorio.huizhang.editplace.placemap.PlaceAddressReq;

import flexjson.JSONSerializer;

public class MetadataHttpClient {

	private Context mContext;
	private RequestManager mRequestManager;
	/**
	 * Process-wide instance created lazily by getInstance; it keeps the Context of whichever
	 * caller created it.
	 */
	private static MetadataHttpClient mMetadataHttpClient;

	private MetadataHttpClient(Context context) {
		this.mContext = context;
		this.mRequestManager = new RequestManager(mContext);
	}

	/**
	 * Synchronized so that concurrent first calls create only one client. The context argument is
	 * used only on the first call; later calls return the existing client and ignore it.
	 */
	public static synchronized MetadataHttpClient getInstance(Context context) {
		if (mMetadataHttpClient == null) {
			mMetadataHttpClient = new MetadataHttpClient(context);
		}
		return mMetadataHttpClient;
	}

	public void getPlacesList(RequestConstants.RequestRawResultCallback callBack) {
		mRequestManager.setUrl(ApiConstants.get_API_URL_PRODUCT_VENDOR_PLACES());
		mRequestManager.setmRequestRawResultCallback(callBack);
		mRequestManager.sendGet();
	}

	public void getPlacesDetail(String id, RequestConstants.RequestRawResultCallback callBack) {
		// The id is appended as a path segment, e.g. id "42" gives the places URL followed by
		// "/42"; it is concatenated as given.
		mRequestManager.setUrl(ApiConstants.get_API_URL_PRODUCT_VENDOR_PLACES() + "/" + id);
		mRequestManager.setmRequestRawResultCallback(callBack);
		mRequestManager.sendGet();
	}

	public void saveAddress(PlaceAddressReq data, RequestConstants.RequestRawResultCallback callBack) {
		// flexjson serializes the whole request object, and the "*.class" pattern drops the class
		// property at every nesting level, so the body carries only data fields.
		String requestData = new JSONSerializer().exclude("*.class").serialize(data);
		mRequestManager.setUrl(ApiConstants.get_API_URL_PRODUCT_VENDOR_PLACES());
		mRequestManager.setmRequestRawResultCallback(callBack);
		mRequestManager.sendJsonByPost(requestData);
	}

	/**
	 * saveDescription through deleteSpace all POST the caller's prebuilt JSON to the same places
	 * URL; the methods are otherwise identical, so only the body tells these requests apart.
	 */
	public void saveDescription(String requestData, RequestConstants.RequestRawResultCallback callBack) {
		mRequestManager.setUrl(ApiConstants.get_API_URL_PRODUCT_VENDOR_PLACES());
		mRequestManager.setmRequestRawResultCallback(callBack);
		mRequestManager.sendJsonByPost(requestData);
	}
	
	public void saveMiscReminder(String requestData, RequestConstants.RequestRawResultCallback callBack) {
		mRequestManager.setUrl(ApiConstants.get_API_URL_PRODUCT_VENDOR_PLACES());
		mRequestManager.setmRequestRawResultCallback(callBack);
		mRequestManager.sendJsonByPost(requestData);
	}

	public void saveFacilityService(String requestData, RequestConstants.RequestRawResultCallback callBack) {
		mRequestManager.setUrl(ApiConstants.get_API_URL_PRODUCT_VENDOR_PLACES());
		mRequestManager.setmRequestRawResultCallback(callBack);
		mRequestManager.sendJsonByPost(requestData);
	}

	public void savePlacePicInfo(String requestData, RequestConstants.RequestRawResultCallback callBack) {
		mRequestManager.setUrl(ApiConstants.get_API_URL_PRODUCT_VENDOR_PLACES());
		mRequestManager.setmRequestRawResultCallback(callBack);
		mRequestManager.sendJsonByPost(requestData);
	}
	
	public void saveSpace(String requestData, RequestConstants.RequestRawResultCallback callBack) {
		mRequestManager.setUrl(ApiConstants.get_API_URL_PRODUCT_VENDOR_PLACES());
		mRequestManager.setmRequestRawResultCallback(callBack);
		mRequestManager.sendJsonByPost(requestData);
	}
	
	public void deleteSpace(String requestData, RequestConstants.RequestRawResultCallback callBack) {
		mRequestManager.setUrl(ApiConstants.get_API_URL_PRODUCT_VENDOR_PLACES());
		mRequestManager.setmRequestRawResultCallback(callBack);
		mRequestManager.sendJsonByPost(requestData);
	}
	
	public void uploadPlacePic(UploadPicReq data, RequestConstants.RequestRawResultCallback callBack) {
		// Unlike saveAddress, this body is built with fastjson and goes to the media upload URL
		// instead of the places URL.
		String requestData = JSON.toJSONString(data);
		mRequestManager.setUrl(ApiConstants.get_API_URL_MEDIA_UPLOAD());
		mRequestManager.setmRequestRawResultCallback(callBack);
		mRequestManager.sendJsonByPost(requestData);
	}
	
	/**
	 * The three metadata lookups take no parameters and GET fixed URLs.
	 */
	public void getFacilities(RequestConstants.RequestRawResultCallback callBack) {
		mRequestManager.setUrl(ApiConstants.get_API_URL_METADATA_FACILITIES());
		mRequestManager.setmRequestRawResultCallback(callBack);
		mRequestManager.sendGet();
	}
	
	public void getPlaceService(RequestConstants.RequestRawResultCallback callBack) {
		mRequestManager.setUrl(ApiConstants.get_API_URL_METADATA_PLACESERVICE());
		mRequestManager.setmRequestRawResultCallback(callBack);
		mRequestManager.sendGet();
	}
	
	public void getPlaceServiceUnit(RequestConstants.RequestRawResultCallback callBack) {
		mRequestManager.setUrl(ApiConstants.get_API_URL_METADATA_PLACESERVICEUNIT());
		mRequestManager.setmRequestRawResultCallback(callBack);
		mRequestManager.sendGet();
	}


}
