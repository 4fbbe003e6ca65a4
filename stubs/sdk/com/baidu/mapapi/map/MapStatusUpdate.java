// Stand-in for the Baidu map SDK (no registry serves it): a change to a map's status.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** Sets the centre, the zoom or both; what it leaves unset stays as it was. */
public class MapStatusUpdate {
	private final LatLng target;
	private final Float zoom;

	MapStatusUpdate(LatLng target, Float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	MapStatus applyTo(MapStatus current) {
		return new MapStatus(target != null ? target : current.target, zoom != null ? zoom : current.zoom);
	}
}
