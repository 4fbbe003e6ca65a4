// Stand-in for the Baidu location SDK (no registry serves it): reports the device position from a setting.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

import java.util.ArrayList;
import java.util.List;

/**
 * start() and requestLocation() report, on the main looper, one fix at the device position: the
 * one given to setDevicePosition, else system property "baidu.location" ("lat,lng"), else
 * Tiananmen in Beijing. When the option asks for the address it is looked up with GeoCoder first.
 * A fix still on its way when stop() is called is dropped.
 */
public class LocationClient {
	private static final double DEFAULT_LAT = 39.915;
	private static final double DEFAULT_LNG = 116.404;
	private static volatile LatLng sDevicePosition;

	private final Handler mMain = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private LocationClientOption mOption = new LocationClientOption();
	private boolean mStarted;

	/**
	 * The context is ignored in this stub, while the SDK's client works through it.
	 */
	public LocationClient(Context context) {
	}

	/** Sets where the device is, for every client. */
	public static void setDevicePosition(double latitude, double longitude) {
		sDevicePosition = new LatLng(latitude, longitude);
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	public void start() {
		if (!mStarted) {
			mStarted = true;
			locate();
		}
	}

	public void stop() {
		mStarted = false;
	}

	public boolean isStarted() {
		return mStarted;
	}

	/** 0 when a fix is on its way, 1 when the client is not started. */
	public int requestLocation() {
		if (!mStarted) {
			return 1;
		}
		locate();
		return 0;
	}

	private void locate() {
		final LatLng position = devicePosition();
		if (!mOption.needAddress) {
			mMain.post(new Runnable() {
				@Override
				public void run() {
					report(new BDLocation(position.latitude, position.longitude, null, null, null));
				}
			});
			return;
		}
		// The SDK fills in the address from its own location answer; this stub gets it from a
		// separate reverse geocode instead.
		final GeoCoder coder = GeoCoder.newInstance();
		coder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {
			}

			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				coder.destroy();
				if (result.error == SearchResult.ERRORNO.NO_ERROR) {
					report(new BDLocation(position.latitude, position.longitude, result.getAddress(),
							result.getAddressDetail().city, result.getAddressDetail().district));
				} else {
					report(new BDLocation(position.latitude, position.longitude, null, null, null));
				}
			}
		});
		coder.reverseGeoCode(new ReverseGeoCodeOption().location(position));
	}

	private void report(BDLocation location) {
		if (!mStarted) {
			return;
		}
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
			listener.onReceiveLocation(location);
		}
	}

	private static LatLng devicePosition() {
		LatLng set = sDevicePosition;
		if (set != null) {
			return set;
		}
		String property = System.getProperty("baidu.location");
		if (property != null) {
			String[] parts = property.split(",");
			if (parts.length == 2) {
				try {
					return new LatLng(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()));
				} catch (NumberFormatException e) {
					// fall through to the default
				}
			}
		}
		return new LatLng(DEFAULT_LAT, DEFAULT_LNG);
	}
}
