/*
 * Carries a place id and its images in the order to save. fastjson writes it through the getters,
 * so PlaceImage's edit flag stays out of the JSON.
 */
package com.brarorio.huizhang.editplace;

import java.util.List;

/**
 * Body that saves the ordered image list of a place (fastjson).
 */
public class EditPlacePicReq {

	private String id;
	private List<PlaceImage> placeImages;

	public EditPlacePicReq() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public List<PlaceImage> getPlaceImages() {
		return placeImages;
	}

	public void setPlaceImages(List<PlaceImage> placeImages) {
		this.placeImages = placeImages;
	}
}
