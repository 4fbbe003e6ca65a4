/*
 * A mutable record of one place that the edit screens read and change in place, and pass between
 * activities as a Serializable extra. fastjson fills it through the setters, so a list missing
 * from the reply keeps its empty default, while a null passed to a setter replaces that default
 * with null. placeServices has no default and stays null until it is set. Every field type,
 * including SpaceInfo and FacilityServiceInfo, must stay Serializable, or putting this object into
 * an Intent fails.
 */
package com.brarorio.huizhang.editplace;

import com.brarorio.huizhang.editplace.editspace.SpaceInfo;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A place as GET productservice/vendor/places{/id} returns it (fastjson). Serializable: it
 * travels in the "place" extra. placeFacilityTags, placeImages and spaces start as empty
 * mutable lists. placeImages is the master list of all images of the place.
 */
public class PlaceInfo implements Serializable {

	/**
	 * Kept fixed, so a copy written by one build can still be read back after fields change.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String fullName;
	private String address;
	private String cityName;
	private String district;
	/**
	 * Primitive doubles default to 0, so a place without coordinates reads as 0, 0 and not as
	 * missing.
	 */
	private double geoLatitude;
	private double geoLongitude;
	private String facilityText;
	/**
	 * Starts empty, so code that adds tags to a new place needs no null check.
	 */
	private List<String> placeFacilityTags = new ArrayList<String>();
	private List<FacilityServiceInfo> placeServices;
	private String shortDescription;
	private String miscReminderText;
	/**
	 * The getter returns this list itself, not a copy, so changes made through it change this
	 * place.
	 */
	private List<PlaceImage> placeImages = new ArrayList<PlaceImage>();
	private List<SpaceInfo> spaces = new ArrayList<SpaceInfo>();

	public PlaceInfo() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public double getGeoLatitude() {
		return geoLatitude;
	}

	public void setGeoLatitude(double geoLatitude) {
		this.geoLatitude = geoLatitude;
	}

	public double getGeoLongitude() {
		return geoLongitude;
	}

	public void setGeoLongitude(double geoLongitude) {
		this.geoLongitude = geoLongitude;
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

	public String getShortDescription() {
		return shortDescription;
	}

	public void setShortDescription(String shortDescription) {
		this.shortDescription = shortDescription;
	}

	public String getMiscReminderText() {
		return miscReminderText;
	}

	public void setMiscReminderText(String miscReminderText) {
		this.miscReminderText = miscReminderText;
	}

	public List<PlaceImage> getPlaceImages() {
		return placeImages;
	}

	/**
	 * Swaps in a new list object; anything still holding the old list no longer sees this place's
	 * images.
	 */
	public void setPlaceImages(List<PlaceImage> placeImages) {
		this.placeImages = placeImages;
	}

	public List<SpaceInfo> getSpaces() {
		return spaces;
	}

	public void setSpaces(List<SpaceInfo> spaces) {
		this.spaces = spaces;
	}
}
