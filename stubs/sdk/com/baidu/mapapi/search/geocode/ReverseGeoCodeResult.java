// Stand-in for the Baidu map SDK (no registry serves it): the address found for a point.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
	public static class AddressComponent {
		public final String city;
		public final String district;

		AddressComponent(String city, String district) {
			this.city = city;
			this.district = district;
		}
	}

	private final LatLng location;
	private final String address;
	private final AddressComponent detail;

	ReverseGeoCodeResult(LatLng location, String address, AddressComponent detail, ERRORNO error) {
		this.location = location;
		this.address = address;
		this.detail = detail;
		this.error = error;
	}

	/** The point that was asked about. */
	public LatLng getLocation() {
		return location;
	}

	public String getAddress() {
		return address;
	}

	public AddressComponent getAddressDetail() {
		return detail;
	}
}
