/*
 * Response bean for one place: its id, its name and the schedules of its spaces. It is filled
 * through the setters by the JSON deserialiser.
 */
package com.brarorio.huizhang.schedule.rsp;

import java.util.ArrayList;

/**
 * The schedule of one place (flexjson); the setter's generic type binds SpaceSchedule.
 */
public class PlaceSchedule {

	private String placeId;
	private String placeName;
	/**
	 * Stored as given; null when the reply has no spaces.
	 */
	private ArrayList<SpaceSchedule> spaceSchedules;

	public PlaceSchedule() {
	}

	public String getPlaceId() {
		return placeId;
	}

	public void setPlaceId(String placeId) {
		this.placeId = placeId;
	}

	public String getPlaceName() {
		return placeName;
	}

	public void setPlaceName(String placeName) {
		this.placeName = placeName;
	}

	public ArrayList<SpaceSchedule> getSpaceSchedules() {
		return spaceSchedules;
	}

	public void setSpaceSchedules(ArrayList<SpaceSchedule> spaceSchedules) {
		this.spaceSchedules = spaceSchedules;
	}
}
