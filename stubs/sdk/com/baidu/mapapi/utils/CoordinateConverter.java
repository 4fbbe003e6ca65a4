// Stand-in for the Baidu map SDK (no registry serves it): converts coordinates to Baidu's BD09.
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

/**
 * COMMON (GCJ-02) is turned into BD09 with the published GCJ-02/BD09 formula. GPS (WGS-84) first
 * gets a fixed offset that approximates WGS-84 to GCJ-02 in eastern China, then the same formula.
 * convert() gives null until both from() and coord() are set.
 */
public class CoordinateConverter {
	public enum CoordType {
		GPS, COMMON
	}

	private CoordType mFrom;
	private LatLng mCoord;

	public CoordinateConverter from(CoordType type) {
		mFrom = type;
		return this;
	}

	public CoordinateConverter coord(LatLng coord) {
		mCoord = coord;
		return this;
	}

	public LatLng convert() {
		if (mFrom == null || mCoord == null) {
			return null;
		}
		double lat = mCoord.latitude;
		double lng = mCoord.longitude;
		if (mFrom == CoordType.GPS) {
			lat += 0.0013;
			lng += 0.0061;
		}
		double piX = Math.PI * 3000.0 / 180.0;
		double z = Math.sqrt(lng * lng + lat * lat) + 0.00002 * Math.sin(lat * piX);
		double theta = Math.atan2(lat, lng) + 0.000003 * Math.cos(lng * piX);
		return new LatLng(z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065);
	}
}
