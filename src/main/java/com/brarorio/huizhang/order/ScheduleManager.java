/*
 * Holds schedule data as one process-wide instance, so that screens can share the spaces, dates,
 * event dates and per-space schedules. getInstance is synchronized and creates the instance on
 * first use, keeping the first context passed to it. Each getter returns the same object its
 * setter stored, with no copying, and returns null until that setter has been called.
 */
package com.brarorio.huizhang.order;

import android.content.Context;
import android.util.SparseArray;

import com.brarorio.huizhang.schedule.EventDate;
import com.brarorio.huizhang.schedule.Space;

import java.util.ArrayList;

public class ScheduleManager {
	private static ScheduleManager mScheduleManager;
	private Context mContext;

	private ArrayList<Space> mSpaces;
	private SparseArray<String> mDates;
	private SparseArray<EventDate> mEventDates;
	private SparseArray<SpaceEventSchedule> mSpaceSchedule;

	private ScheduleManager(Context context) {
		mContext = context;
	}

	public static synchronized ScheduleManager getInstance(Context context) {
		// Later calls return the existing instance and ignore the context they pass in.
		if (mScheduleManager == null)
			mScheduleManager = new ScheduleManager(context);

		return mScheduleManager;
	}

	public ArrayList<Space> getmSpaces() {
		return mSpaces;
	}

	public void setmSpaces(ArrayList<Space> mSpaces) {
		this.mSpaces = mSpaces;
	}

	public SparseArray<String> getmDates() {
		return mDates;
	}

	public void setmDates(SparseArray<String> mDates) {
		this.mDates = mDates;
	}

	public SparseArray<EventDate> getmEventDates() {
		return mEventDates;
	}

	public void setmEventDates(SparseArray<EventDate> mEventDates) {
		this.mEventDates = mEventDates;
	}

	public SparseArray<SpaceEventSchedule> getmSpaceSchedule() {
		return mSpaceSchedule;
	}

	public void setmSpaceSchedule(
			SparseArray<SpaceEventSchedule> mSpaceSchedule) {
		this.mSpaceSchedule = mSpaceSchedule;
	}
}
