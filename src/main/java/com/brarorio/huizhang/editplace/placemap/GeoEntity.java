/*
 * Plain holder for a coordinate pair; both values default to 0.0, and the setters and no-argument
 * constructor let a JSON mapper fill it.
 */
package com.brarorio.huizhang.editplace.placemap;

/**
 * A latitude/longitude pair.
 */
public class GeoEntity {

	private double latitude;
	private double longitude;

	public GeoEntity() {
	}

	/**
	 * Takes latitude first, the reverse of PlaceAddressReq's constructor.
	 */
	public GeoEntity(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
}
