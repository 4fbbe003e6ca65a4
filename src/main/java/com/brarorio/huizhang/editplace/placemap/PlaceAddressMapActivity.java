/*
 * Lets the user set a place's address on a Baidu map and save it. The intent supplies starting
 * coordinates, address, id, city and district, and the map opens centered on them. Each time a map
 * move ends, the center is reverse geocoded into the address field. The locate button instead
 * requests one device fix and moves the map there. mLatitude, mLongitude, mAddress, mCityName and
 * mDistrict are shared by these callbacks, read by saveAddress, and handed back to the caller by
 * HandlerPostPlaces once the server accepts the save.
 */
package com.brarorio.huizhang.editplace.placemap;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ZoomControls;

import com.brarorio.http.request.EtResponse;
import com.brarorio.http.request.RequestConstants;
import com.brarorio.huizhang.R;
import com.brarorio.huizhang.base.BaseActivity;
import com.brarorio.huizhang.common.AppUtils;
import com.brarorio.huizhang.common.UISwitcher;
import com.brarorio.huizhang.metadata.MetadataHttpClient;
import com.brarorio.log.MLog;
import com.brarorio.utils.StringUtils;
import com.brarorio.widget.TitleBarView;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

import java.lang.ref.WeakReference;

/**
 * The activity registers itself as the location listener, map status listener and geocoder
 * listener, so all three kinds of callback land on the same fields.
 */
public class PlaceAddressMapActivity extends BaseActivity implements BDLocationListener, BaiduMap.OnMapStatusChangeListener, OnGetGeoCoderResultListener {
	private static final String TAG = BaseActivity.class.getSimpleName();

	protected LocationClient mLocationClient = null;
	private BaiduMap mBaiduMap;
	private MapView mMapView;
	private EditText mPlaceAddress;
	private ImageView mImageLocation;
	private TitleBarView mTitleBarView;

	/**
	 * Coordinates start from the intent. Each finished map move overwrites them with the map
	 * target, and each successful reverse geocode overwrites them with the result's location; the
	 * latest pair is what gets saved.
	 */
	private double mLatitude;
	private double mLongitude;
	private String mAddress;
	private GeoCoder mGeoCoder;
	private String mId;
	private String mTitle;
	/**
	 * City and district change only on a successful reverse geocode. Until then, the intent's
	 * values are sent and returned unchanged.
	 */
	private String mCityName;
	private String mDistrict;

	/**
	 * Only HTTP 200 with a non-empty body counts as success (MSG_RESPONSE_SUCCESS); anything else,
	 * including a null response, posts MSG_RESPONSE_FAILURE. UI work is handed to the handler
	 * rather than done here.
	 */
	RequestConstants.RequestRawResultCallback mCallbackPostPlaces = new RequestConstants.RequestRawResultCallback() {
		@Override
		public void onRequestRawResult(EtResponse resp) {
			Message msg;
			if (resp != null && resp.getResponseCode() == 200 && !StringUtils.isEmpty(resp.getResponseBody())) {
				msg = mHandlerPostPlaces.obtainMessage(RequestConstants.MSG_RESPONSE_SUCCESS);
			} else {
				msg = mHandlerPostPlaces.obtainMessage(RequestConstants.MSG_RESPONSE_FAILURE);
			}
			mHandlerPostPlaces.sendMessage(msg);
		}
	};
	/**
	 * Built in initData on the main thread, so messages posted by the callback are handled on that
	 * thread, where the UI can be touched.
	 */
	private HandlerPostPlaces mHandlerPostPlaces = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView shows the dialog again, and the map-loaded callback hides it.
		showProgressDialog();
		mTitle = getIntent().getStringExtra("title");
		// Missing extras default to 0.0; the float literal is widened to double.
		mLatitude = getIntent().getDoubleExtra("latitude", 0.0f);
		mLongitude = getIntent().getDoubleExtra("longitude", 0.0f);
		mAddress = getIntent().getStringExtra("content");
		mId = getIntent().getStringExtra("placeId");
		mCityName = getIntent().getStringExtra("cityName");
		mDistrict = getIntent().getStringExtra("district");
		MLog.d(TAG, "title=" + mTitle + ",latitude=" + mLatitude + ",longitude=" + mLongitude);
		// A coordinate of exactly zero counts as missing, and the screen finishes with a null
		// result. The setup below still runs within this call.
		if (mLatitude == 0.0f || mLongitude == 0.0f) {
			UISwitcher.goBackFinishWithResult(mActivity, null);
		}
		// The SDK is initialized before setContentView because the layout inflates the MapView.
		SDKInitializer.initialize(getApplicationContext());

		setContentView(R.layout.place_address_map_activity);

		// The title bar comes first and initView comes before initData, because initData writes to
		// mTitleBarView and mPlaceAddress.
		initTitleBar();
		initView();
		initData();
		initLocation();

		hideMapLogo();
		hideProgressDialog();
	}

	private void initTitleBar() {
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		mTitleBarView.setTitle("");
		mTitleBarView.setTitleTextSize(13);
		mTitleBarView.setLeftBtnTitle("");
		Drawable drawable = getResources().getDrawable(R.drawable.ic_back_title);
		// A drawable whose bounds are still zero draws nothing, so its bounds are set to its
		// minimum size.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		mTitleBarView.setLeftBtnDrawable(drawable, null, null, null);
		mTitleBarView.setLeftBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UISwitcher.goBackFinishWithResult(mActivity, null);
			}
		});

		mTitleBarView.setRightBtnTitle(getString(R.string.save_title));
		mTitleBarView.setRightBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveAddress();
			}
		});
	}

	private void initView() {
		showProgressDialog();

		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		// This geocoder is released in onDestroy.
		mGeoCoder = GeoCoder.newInstance();
		// With this listener, every finished pan, zoom or animation runs onMapStatusChangeFinish
		// and so starts a reverse geocode.
		mBaiduMap.setOnMapStatusChangeListener(this);
		mGeoCoder.setOnGetGeoCodeResultListener(this);
		mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
			@Override
			public void onMapLoaded() {
				hideProgressDialog();
			}
		});

		mPlaceAddress = (EditText) findViewById(R.id.et_place_address);
		mImageLocation = (ImageView) findViewById(R.id.image_get_location);
		mImageLocation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getCurrentLocation();
			}
		});

		mMapView.showZoomControls(false);
		mMapView.showScaleControl(false);
	}

	private void initData() {
		mPlaceAddress.setText(mAddress);
		mLocationClient = new LocationClient(mContext);
		mLocationClient.registerLocationListener(this);
		mHandlerPostPlaces = new HandlerPostPlaces(mActivity);
		mTitleBarView.setTitle(String.format("地址：（%s）", mAddress));
	}

	private void hideMapLogo() {
		// The logo is taken to be the MapView's second child. It is hidden only when that child is
		// an ImageView or ZoomControls; INVISIBLE keeps its layout space.
		View child = mMapView.getChildAt(1);
		if (child != null && (child instanceof ImageView || child instanceof ZoomControls)) {
			child.setVisibility(View.INVISIBLE);
		}
	}

	private void getCurrentLocation() {
		showProgressDialog();
		// Options are rebuilt on every tap: high accuracy, bd09ll coordinates to match the map,
		// and an address so moveLocation can fill the field. onReceiveLocation stops the client
		// after the first non-null fix.
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("bd09ll");
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}

	private void animateToPoint(LatLng centerPoint) {
		if (mBaiduMap != null) {
			// 构造定位数据
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(40)
					.direction(100).latitude(centerPoint.latitude)
					.longitude(centerPoint.longitude).build();
			// 设置定位数据
			mBaiduMap.setMyLocationData(locData);

			// The current map status is copied and only zoom (16.5) and target are replaced. When
			// the animation ends, onMapStatusChangeFinish geocodes the new center, which can
			// overwrite the address again.
			MapStatus ms = new MapStatus.Builder(mBaiduMap.getMapStatus()).zoom(16.5f).target(centerPoint).build();

			MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(ms);
			mBaiduMap.animateMapStatus(u);
		}
	}

	private void initLocation() {
		// Each coordinate must be above 1 degree. For example, (0.5, 116.4) or any negative value
		// skips the animation, and the map keeps its default center.
		if (mLatitude > 1.0f && mLongitude > 1.0f) {
			animateToPoint(new LatLng(mLatitude, mLongitude));
		}
	}

	private void moveLocation(BDLocation location) {
		// The same above-1-degree rule applies. The fix is already bd09ll, as asked, so it is used
		// as it is, and an empty address string leaves the current text unchanged.
		if (location != null && location.getLatitude() > 1.0f && location.getLongitude() > 1.0f) {
			LatLng fixedLatLng = new LatLng(location.getLatitude(), location.getLongitude());
			animateToPoint(fixedLatLng);
			if (!StringUtils.isEmpty(location.getAddrStr())) {
				mAddress = location.getAddrStr();
				mPlaceAddress.setText(mAddress);
			}
		} else {
			AppUtils.toastShort(mActivity, R.string.cant_use_location);
		}
	}

	private void saveAddress() {
		showProgressDialog();
		// The field's text is what gets sent, so manual edits win over the geocoded address. The
		// coordinates come from the last map move or lookup.
		mAddress = mPlaceAddress.getText().toString();
		// Blank input hides the dialog and shows a toast without sending a request.
		if (StringUtils.isBlank(mAddress)) {
			hideProgressDialog();
			AppUtils.toastShort(mActivity, R.string.baidu_map_unavailable);
		} else {
			// The constructor takes longitude before latitude.
			PlaceAddressReq req = new PlaceAddressReq(mId, mDistrict, mLongitude, mLatitude, mCityName, mAddress);
			MetadataHttpClient client = MetadataHttpClient.getInstance(mActivity);
			client.saveAddress(req, mCallbackPostPlaces);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Every resume, including the first one right after onCreate, sets zoom 15 without
		// animation.
		MapStatusUpdate update = MapStatusUpdateFactory.zoomTo(15.0f);
		mBaiduMap.setMapStatus(update);

		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();

		mMapView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		mMapView.onDestroy();
		// Releases the location client from initData and the geocoder from initView.
		mLocationClient.stop();
		mGeoCoder.destroy();
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		// On a null fix the client is not stopped and the dialog stays up, so a later fix can
		// still arrive and be handled.
		if (location == null) {
			AppUtils.toastShort(mActivity, R.string.baidu_map_unavailable);
		} else {
			moveLocation(location);
			// Stopping after the first fix means one tap moves the map once.
			mLocationClient.stop();
			hideProgressDialog();
		}
	}

	@Override
	public void onMapStatusChangeStart(MapStatus mapStatus) {

	}

	@Override
	public void onMapStatusChange(MapStatus mapStatus) {

	}

	@Override
	public void onMapStatusChangeFinish(MapStatus mapStatus) {
		if (mapStatus == null) {
			AppUtils.toastShort(mActivity, R.string.baidu_map_unavailable);
		} else {
			LatLng latLng = mapStatus.target;
			if (latLng == null) {
				AppUtils.toastShort(mActivity, R.string.baidu_map_unavailable);
			} else {
				// The coordinates are stored before the lookup. If the lookup fails, the new
				// coordinates stand alongside the old address text.
				mLatitude = mapStatus.target.latitude;
				mLongitude = mapStatus.target.longitude;
				mGeoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
			}
		}
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
		// A successful lookup overwrites both coordinates, the city, the district and any text the
		// user typed in the address field.
		if (reverseGeoCodeResult != null && reverseGeoCodeResult.error == SearchResult.ERRORNO.NO_ERROR) {
			// These values replace the map-target coordinates stored in onMapStatusChangeFinish.
			mLatitude = reverseGeoCodeResult.getLocation().latitude;
			mLongitude = reverseGeoCodeResult.getLocation().longitude;
			mAddress = reverseGeoCodeResult.getAddress();
			mCityName = reverseGeoCodeResult.getAddressDetail().city;
			mDistrict = reverseGeoCodeResult.getAddressDetail().district;
			mPlaceAddress.setText(mAddress);
		} else {
			AppUtils.toastShort(mActivity, R.string.baidu_map_unavailable);
		}
	}

	/**
	 * Handles the save result. MSG_RESPONSE_SUCCESS returns every place field to the caller and
	 * finishes; MSG_RESPONSE_FAILURE shows an error toast and keeps the screen open.
	 */
	class HandlerPostPlaces extends Handler {
		private WeakReference<Activity> mOuter;

		public HandlerPostPlaces(Activity activity) {
			mOuter = new WeakReference<Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The dialog shown by saveAddress is hidden for both outcomes.
			hideProgressDialog();

			// The weak reference can be null once the activity is gone; only the failure toast
			// uses it.
			Activity outer = mOuter.get();
			switch (msg.what) {
				case RequestConstants.MSG_RESPONSE_SUCCESS: {
					// The extras use the same keys that onCreate reads, so the caller gets back
					// the edited values in the form it sent them.
					Intent intent = new Intent();
					intent.putExtra("title", mTitle);
					intent.putExtra("latitude", mLatitude);
					intent.putExtra("longitude", mLongitude);
					intent.putExtra("content", mAddress);
					intent.putExtra("placeId", mId);
					intent.putExtra("cityName", mCityName);
					intent.putExtra("district", mDistrict);
					UISwitcher.goBackFinishWithResult(mActivity, intent);
				}
				break;
				case RequestConstants.MSG_RESPONSE_FAILURE: {
					AppUtils.toastShort(outer, R.string.response_error);
				}
				break;
			}
		}
	}
}
