// Stand-in for the Baidu map SDK (no registry serves it): the map view, without rendering.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.mapapi.model.LatLng;

/**
 * Children: 0 the (blank) map surface, 1 the logo, 2 the zoom controls, 3 the scale label. The
 * zoom buttons change the zoom by one level; dragging on the view moves the map's centre.
 */
public class MapView extends FrameLayout {
	private final BaiduMap mMap;
	private final ZoomControls mZoom;
	private final TextView mScale;
	private boolean mResumed;
	private float mDownX;
	private float mDownY;
	private LatLng mDownTarget;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMap = new BaiduMap(this);

		View surface = new View(context);
		surface.setBackgroundColor(Color.rgb(0xF2, 0xEF, 0xE9));
		addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// No image is set, so the logo shows nothing, unlike the SDK's view, which shows Baidu's
		// logo.
		ImageView logo = new ImageView(context);
		logo.setContentDescription("Baidu map logo");
		addView(logo, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.BOTTOM));

		mZoom = new ZoomControls(context);
		mZoom.setOnZoomInClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mMap.setMapStatus(MapStatusUpdateFactory.zoomTo(mMap.getMapStatus().zoom + 1));
			}
		});
		mZoom.setOnZoomOutClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mMap.setMapStatus(MapStatusUpdateFactory.zoomTo(mMap.getMapStatus().zoom - 1));
			}
		});
		addView(mZoom, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.BOTTOM));

		mScale = new TextView(context);
		addView(mScale, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.TOP));
		statusChanged(mMap.getMapStatus());
	}

	public BaiduMap getMap() {
		return mMap;
	}

	public void showZoomControls(boolean show) {
		mZoom.setVisibility(show ? VISIBLE : GONE);
	}

	public void showScaleControl(boolean show) {
		mScale.setVisibility(show ? VISIBLE : GONE);
	}

	public void onResume() {
		mResumed = true;
	}

	/**
	 * This only stops drags from being handled, while the SDK also pauses drawing the map.
	 */
	public void onPause() {
		mResumed = false;
	}

	public void onDestroy() {
		mResumed = false;
		mMap.destroy();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		mMap.loaded();
	}

	/** The scale label shows the metres that 100 pixels span at the centre's latitude. */
	void statusChanged(MapStatus status) {
		double lat = status.target != null ? status.target.latitude : 0;
		double metres = 100 * 156543.03 * Math.cos(Math.toRadians(lat)) / Math.pow(2, status.zoom);
		mScale.setText(metres >= 1000 ? String.format("%.1f公里", metres / 1000) : Math.round(metres) + "米");
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mResumed || mMap.getMapStatus().target == null) {
			return super.onTouchEvent(event);
		}
		// Only a one-finger drag is handled, while the SDK's view also zooms on a pinch or a
		// double tap.
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mDownY = event.getY();
			mDownTarget = mMap.getMapStatus().target;
			mMap.dragTo(mDownTarget, 0);
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mDownTarget == null) {
				return false;
			}
			mMap.dragTo(moved(event), 1);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDownTarget == null) {
				return false;
			}
			mMap.dragTo(moved(event), 2);
			mDownTarget = null;
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	/** The centre after dragging by the pixels moved since the finger went down. */
	private LatLng moved(MotionEvent event) {
		double degPerPx = 360.0 / (256 * Math.pow(2, mMap.getMapStatus().zoom));
		double dLng = -(event.getX() - mDownX) * degPerPx;
		double dLat = (event.getY() - mDownY) * degPerPx * Math.cos(Math.toRadians(mDownTarget.latitude));
		return new LatLng(mDownTarget.latitude + dLat, mDownTarget.longitude + dLng);
	}
}
