/*
 * Holds the result of a schedule search as an array of PlaceSchedule, set and read through plain
 * accessors.
 */
package com.brarorio.huizhang.schedule.rsp;

/**
 * 查询场次
 * 
 * 
 */
public class SearchScheduleResponse {
	private PlaceSchedule[] schedules;

	/**
	 * @return the schedules
	 */
	public PlaceSchedule[] getSchedules() {
		return schedules;
	}

	/**
	 * @param schedules
	 *            the schedules to set
	 */
	public void setSchedules(PlaceSchedule[] schedules) {
		this.schedules = schedules;
	}

}
