// Stand-in for the Baidu map SDK (no registry serves it): a map's state and listeners, without rendering.
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

/**
 * Keeps the centre and zoom. A status change takes effect at once (getMapStatus shows it); the
 * listener hears onMapStatusChangeStart, onMapStatusChange and onMapStatusChangeFinish for it on
 * the main looper, as it would once the map had drawn the change. A drag on the MapView reports
 * the same three calls as it happens.
 */
public class BaiduMap {
	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}

	private final Handler mMain = new Handler(Looper.getMainLooper());
	private final MapView mView;
	private MapStatus mStatus = new MapStatus(new LatLng(39.915, 116.404), 12f);
	private OnMapStatusChangeListener mListener;
	private OnMapLoadedCallback mLoadedCallback;
	private MyLocationData mLocationData;
	private boolean mMyLocationEnabled;
	private boolean mLoaded;
	private boolean mDestroyed;

	BaiduMap(MapView view) {
		mView = view;
	}

	public MapStatus getMapStatus() {
		return mStatus;
	}

	public void setMapStatus(MapStatusUpdate update) {
		change(update);
	}

	/**
	 * This jumps at once, just like setMapStatus, while the SDK animates the move over time.
	 */
	public void animateMapStatus(MapStatusUpdate update) {
		change(update);
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		mListener = listener;
	}

	public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
		mLoadedCallback = callback;
	}

	/**
	 * The data is only stored and nothing is drawn, while the SDK draws the location marker when
	 * the location layer is enabled.
	 */
	public void setMyLocationData(MyLocationData data) {
		mLocationData = data;
	}

	public MyLocationData getLocationData() {
		return mLocationData;
	}

	public void setMyLocationEnabled(boolean enabled) {
		mMyLocationEnabled = enabled;
	}

	public boolean isMyLocationEnabled() {
		return mMyLocationEnabled;
	}

	private void change(MapStatusUpdate update) {
		if (mDestroyed) {
			return;
		}
		final MapStatus status = update.applyTo(mStatus);
		mStatus = status;
		mView.statusChanged(status);
		mMain.post(new Runnable() {
			@Override
			public void run() {
				OnMapStatusChangeListener listener = mListener;
				if (listener != null && !mDestroyed) {
					listener.onMapStatusChangeStart(status);
					listener.onMapStatusChange(status);
					listener.onMapStatusChangeFinish(status);
				}
			}
		});
	}

	/** A drag moved the centre: phase 0 starts it, 1 continues it, 2 ends it. */
	void dragTo(LatLng target, int phase) {
		if (mDestroyed) {
			return;
		}
		mStatus = new MapStatus(target, mStatus.zoom);
		mView.statusChanged(mStatus);
		OnMapStatusChangeListener listener = mListener;
		if (listener == null) {
			return;
		}
		if (phase == 0) {
			listener.onMapStatusChangeStart(mStatus);
		} else if (phase == 1) {
			listener.onMapStatusChange(mStatus);
		} else {
			listener.onMapStatusChangeFinish(mStatus);
		}
	}

	/** The view is on screen for the first time: the map counts as loaded. */
	void loaded() {
		if (mLoaded || mDestroyed) {
			return;
		}
		mLoaded = true;
		mMain.post(new Runnable() {
			@Override
			public void run() {
				OnMapLoadedCallback callback = mLoadedCallback;
				if (callback != null && !mDestroyed) {
					callback.onMapLoaded();
				}
			}
		});
	}

	void destroy() {
		mDestroyed = true;
		mListener = null;
		mLoadedCallback = null;
	}
}
