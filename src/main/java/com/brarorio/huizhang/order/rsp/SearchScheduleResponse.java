/*
 * Holds the list of place schedules found by a schedule search; the field stays null until set,
 * and the getter returns that same list object.
 */
package com.brarorio.huizhang.order.rsp;

import com.brarorio.huizhang.schedule.rsp.PlaceSchedule;

import java.util.ArrayList;

public class SearchScheduleResponse {
	private ArrayList<PlaceSchedule> schedules;

	/**
	 * @return the schedules
	 */
	public ArrayList<PlaceSchedule> getSchedules() {
		return schedules;
	}

	/**
	 * @param schedules
	 *            the schedules to set
	 */
	public void setSchedules(ArrayList<PlaceSchedule> schedules) {
		this.schedules = schedules;
	}
}
