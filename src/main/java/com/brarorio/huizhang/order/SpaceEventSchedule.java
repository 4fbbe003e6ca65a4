/*
 * Pairs one date string with that date's SpaceEvent entries keyed in a SparseArray;
 * SpaceEventScheduleAdapter draws one of these per row.
 */
package com.brarorio.huizhang.order;

import android.util.SparseArray;

import com.brarorio.huizhang.schedule.SpaceEvent;

public class SpaceEventSchedule {
	private String date;
	private SparseArray<SpaceEvent> spaceEvents;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public SparseArray<SpaceEvent> getSpaceEvents() {
		return spaceEvents;
	}

	public void setSpaceEvents(SparseArray<SpaceEvent> spaceEvents) {
		this.spaceEvents = spaceEvents;
	}

}
