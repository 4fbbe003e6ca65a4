/*
 * Bean for one grid cell: a date string, the space and place it belongs to, and the events held
 * there on that day. It only stores values, so any field may be null until set.
 */
package com.brarorio.huizhang.schedule;

import java.util.ArrayList;

/**
 * One cell of the schedule grid: the events of one space on one day (yyyy-MM-dd).
 */
public class SpaceEvent {

	private String date;
	private String spaceId;
	private String spaceName;
	private String placeId;
	private String placeName;
	/**
	 * Stored as given, not copied; null until set.
	 */
	private ArrayList<Event> events;

	public SpaceEvent() {
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getSpaceId() {
		return spaceId;
	}

	public void setSpaceId(String spaceId) {
		this.spaceId = spaceId;
	}

	public String getSpaceName() {
		return spaceName;
	}

	public void setSpaceName(String spaceName) {
		this.spaceName = spaceName;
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

	public ArrayList<Event> getEvents() {
		return events;
	}

	public void setEvents(ArrayList<Event> events) {
		this.events = events;
	}
}
