/*
 * fastjson fills both fields from the reply. count is stored as sent, apart from places, and
 * places stays null if the reply leaves it out.
 */
package com.brarorio.huizhang.editplace;

import java.util.List;

/**
 * Reply of GET productservice/vendor/places (fastjson): the vendor's places and their count.
 */
public class PlaceInfoListRsp {

	private int count;
	private List<PlaceInfo> places;

	public PlaceInfoListRsp() {
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public List<PlaceInfo> getPlaces() {
		return places;
	}

	public void setPlaces(List<PlaceInfo> places) {
		this.places = places;
	}
}
