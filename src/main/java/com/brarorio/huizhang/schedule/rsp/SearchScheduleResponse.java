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
	 * @param mSchedules
	 *            the schedules to set
	 */
	public void setSchedules(PlaceSchedule[] mSchedules) {
		this.schedules = mSchedules;
	}

}
