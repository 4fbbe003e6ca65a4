/*
 * Gives the schedule tests one way to reach the grid and to read it back. openSchedule signs in,
 * builds the main screen, switches to its tab2 and waits until either the grid or its empty panel
 * shows. The main screen's controller stays in a field, so that leaveMain and backToMain can stop
 * and restart it around other screens. The read helpers walk the grid's ListView rows and its
 * header by resource id.
 */
package com.brarorio.huizhang.schedule;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.brarorio.huizhang.R;
import com.brarorio.huizhang.common.Constants;
import com.brarorio.huizhang.common.PrefsUtils;
import com.brarorio.huizhang.main.MainActivity;
import com.brarorio.huizhang.order.OrderScreens;

/** What the schedule tests share: the main screen on its schedule tab, and the grid's rows, columns and cells. */
public abstract class ScheduleScreens extends OrderScreens {
	/** The main screen, kept so that it can be left for another screen and come back to. */
	protected ActivityController<MainActivity> main;

	/** The signed-in vendor's main screen showing tab2, its grid loaded. */
	protected View openSchedule(String mobile) throws Exception {
		// The not-first-run flag is set before the main screen is built, so the screen starts as
		// it does for a returning user.
		PrefsUtils.setBooleanValue(RuntimeEnvironment.getApplication(), Constants.NOT_FIRST_RUN, true);
		signIn(mobile);
		main = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		main.get().findViewById(R.id.tab2).performClick();
		idle();
		View grid = null;
		// The schedule is the ScheduleFragment among the main screen's fragments; if none is
		// found, grid stays null and the lookups below fail.
		for (Fragment f : main.get().getSupportFragmentManager().getFragments()) {
			if (f instanceof ScheduleFragment) {
				grid = f.getView();
			}
		}
		View schedule = grid;
		ListView days = (ListView) schedule.findViewById(R.id.left_container_listview);
		// Loading counts as done when the day header is visible with rows in it, or when the empty
		// panel shows for a vendor without spaces.
		waitFor(() -> schedule.findViewById(R.id.left_title_container).getVisibility() == View.VISIBLE && days.getChildCount() > 0
				|| schedule.findViewById(R.id.line_empty).getVisibility() == View.VISIBLE);
		return schedule;
	}

	/** Opens the screen the main screen started, as the system does: the main screen stops meanwhile. */
	protected Activity leaveMain() throws Exception {
		// Pause and stop come before the started screen is followed, in the order the system uses
		// when one screen covers another.
		main.pause().stop();
		return followStartedActivity();
	}

	/** Back on the main screen after the other one finished. */
	protected void backToMain() {
		main.restart().resume();
		idle();
	}

	/** The texts of the cell of that day row (0..19) and column. */
	protected static List<String> cell(View schedule, int row, int column) {
		return visibleTexts(cellView(schedule, row, column));
	}

	protected static View cellView(View schedule, int row, int column) {
		// Each row of the right list holds a grid of space cells; only rows that the ListView has
		// laid out as children can be reached this way.
		ListView rows = (ListView) schedule.findViewById(R.id.right_container_listview);
		ViewGroup grid = (ViewGroup) rows.getChildAt(row).findViewById(R.id.grid_space_schedule);
		return grid.getChildAt(column).findViewById(R.id.line_container);
	}

	/** The texts of one day row of the left column ("M.d" and the weekday). */
	protected static List<String> day(View schedule, int row) {
		return visibleTexts(((ListView) schedule.findViewById(R.id.left_container_listview)).getChildAt(row));
	}

	/** The space names of the header, in column order. */
	protected static List<String> columns(View schedule) {
		List<String> names = new ArrayList<String>();
		ViewGroup header = (ViewGroup) schedule.findViewById(R.id.grid_meetingroom);
		for (int i = 0; i < header.getChildCount(); i++) {
			// The first visible text of each header child is taken as the space name.
			names.add(visibleTexts(header.getChildAt(i)).get(0));
		}
		return names;
	}

	/** "M.d" of today plus that many days. */
	protected static String monthDay(Calendar c, int days) {
		Calendar d = (Calendar) c.clone();
		d.add(Calendar.DAY_OF_YEAR, days);
		// Calendar months start at zero, hence the +1; for example, March 5 gives "3.5", with no
		// leading zeros.
		return (d.get(Calendar.MONTH) + 1) + "." + d.get(Calendar.DAY_OF_MONTH);
	}
}
