// Stand-in for the Baidu map SDK (no registry serves it): reverse geocoding from a small table of places.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

/**
 * A reverse geocode answers, on the main looper, with the address of the nearest place in the
 * table below, or RESULT_NOT_FOUND when that place is more than 50 km away.
 */
public class GeoCoder {
	private static final double MAX_KM = 50;

	/** address, city, district, latitude, longitude (BD09). */
	private static final Object[][] PLACES = {
			{"北京市东城区东长安街1号", "北京市", "东城区", 39.915, 116.404},
			{"上海市黄浦区南京东路300号", "上海市", "黄浦区", 31.2385, 121.4800},
			{"广州市天河区天河路208号", "广州市", "天河区", 23.1375, 113.3290},
			{"深圳市福田区深南大道6008号", "深圳市", "福田区", 22.5400, 114.0610},
			{"杭州市西湖区北山街78号", "杭州市", "西湖区", 30.2610, 120.1490},
	};

	private final Handler mMain = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener mListener;
	private boolean mDestroyed;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		mListener = listener;
	}

	/** False when nothing can be asked (no point, or the geocoder is destroyed). */
	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		if (mDestroyed || option == null || option.location == null) {
			return false;
		}
		final ReverseGeoCodeResult result = lookUp(option.location);
		mMain.post(new Runnable() {
			@Override
			public void run() {
				OnGetGeoCoderResultListener listener = mListener;
				if (listener != null && !mDestroyed) {
					listener.onGetReverseGeoCodeResult(result);
				}
			}
		});
		return true;
	}

	public void destroy() {
		mDestroyed = true;
		mListener = null;
	}

	private static ReverseGeoCodeResult lookUp(LatLng point) {
		Object[] best = null;
		double bestKm = Double.MAX_VALUE;
		for (Object[] place : PLACES) {
			double km = distanceKm(point.latitude, point.longitude, (Double) place[3], (Double) place[4]);
			if (km < bestKm) {
				bestKm = km;
				best = place;
			}
		}
		if (best == null || bestKm > MAX_KM) {
			return new ReverseGeoCodeResult(point, null, null, SearchResult.ERRORNO.RESULT_NOT_FOUND);
		}
		return new ReverseGeoCodeResult(point, (String) best[0],
				new ReverseGeoCodeResult.AddressComponent((String) best[1], (String) best[2]),
				SearchResult.ERRORNO.NO_ERROR);
	}

	private static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
