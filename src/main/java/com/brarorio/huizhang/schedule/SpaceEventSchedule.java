/*
 * Groups one day's SpaceEvent entries: a date string plus a SparseArray of space events, both
 * stored by reference and null until set.
 */
package com.brarorio.huizhang.schedule;

import android.util.SparseArray;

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
