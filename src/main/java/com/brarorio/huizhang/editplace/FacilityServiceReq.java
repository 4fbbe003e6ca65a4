/*
 * Groups what one facility save sends: the place id, free text about facilities, the chosen tag
 * strings and the service entries. fastjson builds the JSON from the getters, so each getter name
 * fixes a JSON key, and by default fastjson leaves null fields out.
 */
package com.brarorio.huizhang.editplace;

import java.util.List;

/**
 * Body that saves the facilities and paid services of a place (fastjson).
 */
public class FacilityServiceReq {

	private String id;
	private String facilityText;
	private List<String> placeFacilityTags;
	private List<FacilityServiceInfo> placeServices;

	public FacilityServiceReq() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFacilityText() {
		return facilityText;
	}

	public void setFacilityText(String facilityText) {
		this.facilityText = facilityText;
	}

	public List<String> getPlaceFacilityTags() {
		return placeFacilityTags;
	}

	public void setPlaceFacilityTags(List<String> placeFacilityTags) {
		this.placeFacilityTags = placeFacilityTags;
	}

	public List<FacilityServiceInfo> getPlaceServices() {
		return placeServices;
	}

	public void setPlaceServices(List<FacilityServiceInfo> placeServices) {
		this.placeServices = placeServices;
	}
}
