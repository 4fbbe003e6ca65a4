/*
 * Carries one place's id, district, city, street address and coordinates in a single object for
 * serialising; the constructor fills every field at once and the setters allow changes afterwards.
 */
package com.brarorio.huizhang.editplace.placemap;

/**
 * Body that saves the address of a place (flexjson). The keys are the place's own
 * (geoLongitude, geoLatitude), so the server merges them into the place.
 */
public class PlaceAddressReq {

	private String id;
	private String district;
	/**
	 * A plain double, so 0.0 goes out when it is never set.
	 */
	private double geoLongitude;
	private double geoLatitude;
	private String cityName;
	private String address;

	public PlaceAddressReq() {
	}

	/**
	 * Takes longitude before latitude, the reverse of GeoEntity; both are double, so swapped
	 * arguments compile and silently store the wrong coordinates.
	 */
	public PlaceAddressReq(String id, String district, double longitude, double latitude,
			String cityName, String address) {
		this.id = id;
		this.district = district;
		this.geoLongitude = longitude;
		this.geoLatitude = latitude;
		this.cityName = cityName;
		this.address = address;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public double getGeoLongitude() {
		return geoLongitude;
	}

	public void setGeoLongitude(double geoLongitude) {
		this.geoLongitude = geoLongitude;
	}

	public double getGeoLatitude() {
		return geoLatitude;
	}

	public void setGeoLatitude(double geoLatitude) {
		this.geoLatitude = geoLatitude;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
