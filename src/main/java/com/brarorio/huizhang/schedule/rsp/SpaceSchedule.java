/*
 * Response bean for one space inside a PlaceSchedule: its id, its name and its events, filled
 * through the setters.
 */
package com.brarorio.huizhang.schedule.rsp;

import com.brarorio.huizhang.schedule.Event;
import java.util.ArrayList;

/**
 * The events of one space (flexjson); the setter's generic type binds Event.
 */
public class SpaceSchedule {

	private String spaceId;
	private String spaceName;
	/**
	 * Stored as given; null when the reply lists no events.
	 */
	private ArrayList<Event> events;

	public SpaceSchedule() {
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

	public ArrayList<Event> getEvents() {
		return events;
	}

	public void setEvents(ArrayList<Event> events) {
		this.events = events;
	}
}
