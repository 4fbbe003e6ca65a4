/*
 * Checks how the schedule grid lays out bookings over 20 day rows, from seven days before a chosen
 * day to twelve days after it. It also covers how the grid reloads, how its two horizontal scroll
 * views stay in step, and how picking a date moves it. Each test opens the grid through
 * openSchedule and reads it back with the cell, day and columns helpers. Backend data is changed
 * between checks to see the grid follow it.
 */
package com.brarorio.huizhang.schedule;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brarorio.huizhang.R;
import com.brarorio.huizhang.common.AppUtils;
import com.brarorio.widget.TitleBarView;

/**
 * Viewing the schedule: the grid by space and day from the main screen's tab2, its
 * refresh and empty panel, the synchronised sideways scroll, and picking a date (across a month's
 * end). Columns: 黄浦厅 s11, 长江厅 s12, 明珠厅 s13, 国贸厅 s21, 紫荆厅 s22; row 7 is today.
 */
public class ScheduleGridTest extends ScheduleScreens {

	/**
	 * A cell paints its status as a plain ColorDrawable background, so the drawable's colour is
	 * compared with the colour resource; any other kind of background fails the cast.
	 */
	private static void color(View v, int res) {
		assertEquals(v.getResources().getColor(res), ((ColorDrawable) v.getBackground()).getColor());
	}

	@Test
	public void theGridShowsEverySpaceByDayWithItsBookings() throws Exception {
		View schedule = openSchedule("13800000001");
		Calendar today = Calendar.getInstance();
		assertEquals(asList("黄浦厅", "长江厅", "明珠厅", "国贸厅", "紫荆厅"), columns(schedule));
		assertEquals(20, ((ListView) schedule.findViewById(R.id.right_container_listview)).getChildCount());
		// Row 0 is seven days back and row 19 is twelve days ahead, which makes today row 7.
		assertEquals(monthDay(today, -7), day(schedule, 0).get(0));
		assertEquals(monthDay(today, 12), day(schedule, 19).get(0));
		// Today, highlighted.
		TextView todayLabel = (TextView) ((ListView) schedule.findViewById(R.id.left_container_listview))
				.getChildAt(7).findViewById(R.id.txt_day);
		assertEquals(monthDay(today, 0), todayLabel.getText().toString());
		assertEquals(schedule.getResources().getColor(R.color.main_hl), todayLabel.getCurrentTextColor());
		// and at the top: the body starts scrolled down seven rows of 100dp.
		assertEquals(AppUtils.dip2px(schedule.getContext(), 700), schedule.findViewById(R.id.scroll_body).getScrollY());

		// A 3-day event from today (o15, confirmed) fills three days of 长江厅.
		for (int row = 7; row <= 9; row++) {
			assertTrue(cell(schedule, row, 1).containsAll(asList("深圳智联通信有限公司", "100人", "展销会")));
		}
		// Each of the event's days gets a full cell, and the last one still has the confirmed
		// colour; row 10, the day after, is empty.
		color(cellView(schedule, 9, 1), R.color.order_bg_0);
		assertEquals(Collections.emptyList(), cell(schedule, 10, 1));
		// Two bookings on 黄浦厅 in two days: the earlier one shows (o14, confirmed), with the count.
		assertEquals(asList("杭州云栖科技有限公司", "60人", "董事会", "2"), cell(schedule, 9, 0));
		// Two days of o8 (processing) on 国贸厅; a cancelled (o20) and a declined order (o13) take no cell.
		assertEquals(cell(schedule, 11, 3), cell(schedule, 12, 3));
		// The processing order is painted order_bg_2, unlike confirmed order_bg_0 above and new
		// order_bg_1 below.
		color(cellView(schedule, 11, 3), R.color.order_bg_2);
		assertEquals(Collections.emptyList(), cell(schedule, 5, 3));
		// Row 10 of the first space holds o1, whose status the refresh checks below switch back
		// and forth.
		assertEquals(asList("上海励展文化传播有限公司", "80人", "年会"), cell(schedule, 10, 0));

		// Scrolling the days sideways scrolls the space header with them, and the other way round.
		SyncHorizontalScrollView body = (SyncHorizontalScrollView) schedule.findViewById(R.id.content_horsv);
		SyncHorizontalScrollView header = (SyncHorizontalScrollView) schedule.findViewById(R.id.title_horsv);
		// Each scroll view passes its x offset to the other, so setting either one leaves both at
		// the same position.
		body.scrollTo(120, 0);
		assertEquals(120, body.getScrollX());
		assertEquals(120, header.getScrollX());
		header.scrollTo(40, 0);
		assertEquals(40, body.getScrollX());

		// Refresh, from the button and from the title: the grid shows what the backend holds now.
		backend("POST", "orderservice/orders/o1", "{\"orderStatus\":\"DECLINED\"}");
		// Declining o1 on the backend and refreshing must empty its cell. Setting it back to NEW
		// and refreshing from the title bar brings it back in the colour of a new order.
		schedule.findViewById(R.id.img_refresh).performClick();
		waitFor(() -> cell(schedule, 10, 0).isEmpty());
		backend("POST", "orderservice/orders/o1", "{\"orderStatus\":\"NEW\"}");
		((TitleBarView) schedule.findViewById(R.id.title_bar)).findViewById(R.id.btn_title_right).performClick();
		waitFor(() -> !cell(schedule, 10, 0).isEmpty());
		color(cellView(schedule, 10, 0), R.color.order_bg_1);
	}

	@Test
	public void pickingADateMovesTheGridAcrossTheMonthEnd() throws Exception {
		// A 3-day booking from the day before the end of next month to the first of the month after.
		Calendar end = Calendar.getInstance();
		// The first of this month plus two months, minus one day, is the last day of next month.
		// The booking starts the day before that at 09:00 and runs three days, so it ends on the
		// first of the month after.
		end.set(Calendar.DAY_OF_MONTH, 1);
		end.add(Calendar.MONTH, 2);
		end.add(Calendar.DAY_OF_MONTH, -1);
		Calendar start = (Calendar) end.clone();
		start.add(Calendar.DAY_OF_MONTH, -1);
		start.set(Calendar.HOUR_OF_DAY, 9);
		start.set(Calendar.MINUTE, 0);
		start.set(Calendar.SECOND, 0);
		start.set(Calendar.MILLISECOND, 0);
		// The booking is put on the backend only after the grid has loaded, so it can appear only
		// through the reload that the date pick causes.
		View schedule = openSchedule("13800000001");
		backend("PUT", "orderservice/orders", "{\"spaceId\":\"s13\",\"eventDate\":" + start.getTimeInMillis()
				+ ",\"eventDays\":3,\"headcount\":50,\"eventDuration\":24,\"buyerName\":\"赵敏\",\"buyerCompany\":\"\",\"eventType\":\"跨年展\"}");

		schedule.findViewById(R.id.txt_select_date).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The picked day moves to row 7, so row 8 is the first of the following month, written
		// M.1, and the booking fills rows 6 to 8.
		picker.updateDate(end.get(Calendar.YEAR), end.get(Calendar.MONTH), end.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> day(schedule, 7).get(0).equals(monthDay(end, 0)));
		assertEquals(monthDay(end, -7), day(schedule, 0).get(0));
		assertEquals(monthDay(end, 1), day(schedule, 8).get(0));
		assertTrue(day(schedule, 8).get(0).endsWith(".1"));
		// Without a company the buyer's name shows.
		for (int row = 6; row <= 8; row++) {
			assertEquals(asList("赵敏", "50人", "跨年展"), cell(schedule, row, 2));
		}
		// The days just before and after the booking stay empty in that column.
		assertTrue(cell(schedule, 5, 2).isEmpty());
		assertTrue(cell(schedule, 9, 2).isEmpty());
	}

	@Test
	public void aVendorWithoutSpacesSeesTheEmptyPanel() throws Exception {
		// The place is emptied before the grid opens, so the grid's first load finds no spaces and
		// shows the empty panel instead of the body.
		signIn("13800000002");
		backend("POST", "productservice/vendor/places", "{\"id\":\"p3\",\"spaces\":[]}");
		View schedule = openSchedule("13800000002");
		assertEquals(View.VISIBLE, schedule.findViewById(R.id.line_empty).getVisibility());
		assertEquals(View.GONE, schedule.findViewById(R.id.line_body).getVisibility());
		assertTrue(visibleTexts(schedule).contains("暂无场地档期"));
	}
}
