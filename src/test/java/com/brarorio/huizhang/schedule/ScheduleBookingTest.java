/*
 * Drives the schedule grid of the main screen through its booking flows and checks each one on
 * screen, against the test backend's stored orders, and in the app's preferences. Tapping a cell
 * opens the order screen with an action code and either a date or an order id, and the title's
 * right button saves. Each test reaches the grid through openSchedule, hands control to another
 * screen with leaveMain, and comes back with backToMain. Between those two calls the main screen
 * is paused and stopped, as on a device, so returning must trigger its reload.
 */
package com.brarorio.huizhang.schedule;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brarorio.huizhang.R;
import com.brarorio.huizhang.common.PrefsUtils;
import com.brarorio.huizhang.order.OrderActivity;
import com.brarorio.huizhang.user.UserManager;
import com.brarorio.utils.DateUtils;

/**
 * From the schedule on the main screen's tab2: book an empty cell, open and edit a
 * booked one, choose among two bookings, review the schedule around an order's date (read-only),
 * and order the spaces. Row 7 is today; columns 黄浦厅 s11, 长江厅 s12, 明珠厅 s13, 国贸厅 s21, 紫荆厅 s22.
 */
public class ScheduleBookingTest extends ScheduleScreens {

	/**
	 * Fills a form field by setting its text outright; an empty string clears it, which the edit
	 * test uses to drop a value.
	 */
	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/**
	 * The order screen and the space order screen both save from the title bar's right button, so
	 * one helper serves both.
	 */
	private static void save(Activity screen) {
		screen.findViewById(R.id.btn_title_right).performClick();
	}

	@Test
	public void anEmptyCellBooksThatDayAndSpace() throws Exception {
		// Row 7 is today and column 0 the first space, so this taps today's cell of the first
		// space, which holds no booking.
		View schedule = openSchedule("13800000001");
		cellView(schedule, 7, 0).performClick();
		OrderActivity screen = (OrderActivity) leaveMain();
		Calendar today = Calendar.getInstance();
		// Action 1 marks a new booking, opened with the tapped day as yyyy-MM-dd; a booked cell
		// opens with action 2 and an order id instead.
		assertEquals(1, screen.getIntent().getIntExtra("action", 0));
		assertEquals(DateUtils.dateToString(today.getTime(), "yyyy-MM-dd"), screen.getIntent().getStringExtra("orderDate"));
		assertTrue(visibleTexts(screen.getWindow().getDecorView()).containsAll(asList("新建预订",
				DateUtils.getyyyyMMddWeek(today.getTimeInMillis()), "浦江国际会议中心 黄浦厅")));

		// Nothing is sent while a required field is missing.
		type(screen, R.id.edt_duration, "12");
		type(screen, R.id.edt_headcount, "30");
		// The start hour is blank here too, yet the toast names the contact, and the screen stays
		// open.
		save(screen);
		idle();
		assertEquals("请输入联系人", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());

		type(screen, R.id.edt_start_hour, "10");
		type(screen, R.id.edt_event_type, "路演");
		type(screen, R.id.edt_buyer_name, "周杰");
		type(screen, R.id.edt_buyer_company, "星辰传媒");
		type(screen, R.id.edt_buyer_mobile, "13912345678");
		save(screen);
		// Saving closes the screen once the backend has taken the order. The backend assigns the
		// id, so the order is read back through the list filtered to NEW with a limit of one.
		waitFor(screen::isFinishing);
		JSONObject page = JSON.parseObject(backend("GET", "orderservice/orders?statuses=NEW&limit=1", null));
		JSONObject order = server.order(page.getJSONArray("orders").getJSONObject(0).getString("orderId"));
		assertEquals("s11", order.getString("spaceId"));
		assertEquals("周杰", order.getString("buyerName"));
		assertEquals(30, order.getIntValue("headcount"));
		assertEquals(12, order.getIntValue("eventDuration"));
		// The start hour typed as 10 becomes the event date: today at 10:00:00.000 in the device's
		// time zone, in epoch milliseconds. Minutes, seconds and milliseconds are zeroed so that
		// the clone of the current time matches exactly.
		Calendar at10 = (Calendar) today.clone();
		at10.set(Calendar.HOUR_OF_DAY, 10);
		at10.set(Calendar.MINUTE, 0);
		at10.set(Calendar.SECOND, 0);
		at10.set(Calendar.MILLISECOND, 0);
		assertEquals(at10.getTimeInMillis(), order.getLongValue("eventDate"));
		// The order screen leaves this flag set after a change; the test expects it cleared again
		// once the grid has reloaded below.
		assertTrue(PrefsUtils.getBooleanValue(screen, PrefsUtils.KEY_BACK_FROM_ORDER_DETAIL_CHANGED));

		// Back on the grid, it reloads once and shows the booking.
		backToMain();
		waitFor(() -> cell(schedule, 7, 0).contains("星辰传媒"));
		// A booked cell lists company, headcount with 人, and event type, in that order.
		assertEquals(asList("星辰传媒", "30人", "路演"), cell(schedule, 7, 0));
		assertFalse(PrefsUtils.getBooleanValue(screen, PrefsUtils.KEY_BACK_FROM_ORDER_DETAIL_CHANGED));
	}

	@Test
	public void aBookedCellOpensItsOrderAndSavesEdits() throws Exception {
		View schedule = openSchedule("13800000001");
		// Row 10, column 4 is three days from today on the fifth space, where order o18 sits.
		cellView(schedule, 10, 4).performClick();
		OrderActivity screen = (OrderActivity) leaveMain();
		assertEquals(2, screen.getIntent().getIntExtra("action", 0));
		assertEquals("o18", screen.getIntent().getStringExtra("orderId"));
		EditText headcount = (EditText) screen.findViewById(R.id.edt_headcount);
		// The form fills in only after the order loads, so the test waits for its known headcount
		// before editing.
		waitFor(() -> headcount.getText().toString().equals("20"));
		assertTrue(visibleTexts(screen.getWindow().getDecorView()).containsAll(asList("订单详情", "已确认", "张伟", "¥3500")));
		type(screen, R.id.edt_headcount, "25");
		type(screen, R.id.edt_comments, "加一台投影");
		// Clearing the event type must reach the backend as no value, and the cell must stop
		// showing the old type.
		type(screen, R.id.edt_event_type, "");
		save(screen);
		waitFor(screen::isFinishing);
		assertEquals(25, server.order("o18").getIntValue("headcount"));
		assertEquals("加一台投影", server.order("o18").getString("comments"));
		assertNull(server.order("o18").getString("eventType"));
		// Editing keeps the order's status: a confirmed order stays CONFIRMED after the save.
		assertEquals("CONFIRMED", server.order("o18").getString("orderStatus"));
		backToMain();
		waitFor(() -> cell(schedule, 10, 4).contains("25人"));
		assertFalse(cell(schedule, 10, 4).contains("会议"));
	}

	@Test
	public void aCellWithTwoBookingsOpensTheChosenOne() throws Exception {
		View schedule = openSchedule("13800000001");
		// Row 9 of the first space holds two bookings, so the tap opens a chooser dialog rather
		// than the order screen.
		cellView(schedule, 9, 0).performClick();
		idle();
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		ListView events = (ListView) chooser.findViewById(R.id.list_events);
		// Each chooser row reads contact, headcount and event type joined by dashes.
		assertEquals(asList("李娜-60人-董事会", "刘洋-30人-研讨会"), visibleTexts(events));
		// Tapping the second row's title closes the dialog and opens that order, o4, for editing
		// with action 2.
		events.getChildAt(1).findViewById(R.id.txt_title).performClick();
		assertFalse(chooser.isShowing());
		OrderActivity screen = (OrderActivity) leaveMain();
		assertEquals(2, screen.getIntent().getIntExtra("action", 0));
		assertEquals("o4", screen.getIntent().getStringExtra("orderId"));
		waitFor(() -> visibleTexts(screen.getWindow().getDecorView()).contains("刘洋"));
	}

	@Test
	public void theReviewShowsTheGridAroundTheOrdersDateReadOnly() throws Exception {
		View schedule = openSchedule("13800000001");
		// Row 14 on the fourth space is a week after today and holds the order whose review is
		// checked.
		cellView(schedule, 14, 3).performClick();
		OrderActivity screen = (OrderActivity) leaveMain();
		// The action bar shows only once the order has loaded, so the schedule button is tapped
		// only after it is visible.
		waitFor(() -> screen.findViewById(R.id.line_actions).getVisibility() == View.VISIBLE);
		screen.findViewById(R.id.btn_schedule).performClick();
		ScheduleReviewActivity review = (ScheduleReviewActivity) followStartedActivity();
		View grid = review.findViewById(R.id.line_body);
		ListView days = (ListView) review.findViewById(R.id.left_container_listview);
		// The review grid has 20 day rows too, placed so that the order's day sits at row 7, as
		// today does on the main grid.
		waitFor(() -> days.getChildCount() == 20);
		// Row 7 is the event's day, a week after today.
		assertEquals(monthDay(Calendar.getInstance(), 7), day(grid, 7).get(0));
		assertEquals(asList("复旦大学管理学院", "180人", "年会"), cell(grid, 7, 3));
		// Taps on a booked cell and an empty one queue no new screen, which is what read-only
		// means here.
		cellView(grid, 7, 3).performClick();
		cellView(grid, 8, 3).performClick();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void spacesTakeTheSavedOrderAndANewSpaceComesLast() throws Exception {
		// The second vendor: one place, 观湖厅 s31 (o22 tomorrow) and 听雨轩 s32 (o23 in four days).
		View schedule = openSchedule("13800000002");
		// With no saved order yet, the columns follow the place's own order of spaces.
		assertEquals(asList("观湖厅", "听雨轩"), columns(schedule));
		schedule.findViewById(R.id.txt_manage_space).performClick();
		// The start intent is peeked, not taken, before leaveMain consumes it, so that its result
		// can later be delivered to the main screen by hand.
		Intent asked = shadowOf(main.get()).peekNextStartedActivity();
		SpaceManageActivity manage = (SpaceManageActivity) leaveMain();
		ListView spaces = (ListView) manage.findViewById(R.id.list_spaces);
		waitFor(() -> spaces.getChildCount() == 2);
		// Each row shows the space's name and its lowest price per unit.
		assertEquals(asList("观湖厅", "5000/天", "听雨轩", "1500/天"), visibleTexts(spaces));
		// Tapping the second row moves that space to the top.
		spaces.getChildAt(1).performClick();
		idle();
		assertEquals(asList("听雨轩", "1500/天", "观湖厅", "5000/天"), visibleTexts(spaces));
		save(manage);
		assertTrue(manage.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(manage).getResultCode());
		// The order is saved as a JSON map from space id to position: here the formerly second
		// space at 0 and the first at 1.
		assertEquals("{\"s32\":0,\"s31\":1}", PrefsUtils.getString(manage, "sequenceList"));
		// The space screen's result code and intent are handed to the main screen directly, so
		// that it receives RESULT_OK as it would on a device.
		shadowOf(main.get()).receiveResult(asked, shadowOf(manage).getResultCode(), shadowOf(manage).getResultIntent());
		backToMain();
		waitFor(() -> columns(schedule).equals(asList("听雨轩", "观湖厅")));
		// Bookings move with their space: the booking four days out on the second space is now in
		// column 0, and tomorrow's booking on the first space is in column 1.
		assertEquals(asList("深圳智联通信有限公司", "15人", "读书会"), cell(schedule, 11, 0));
		assertEquals(asList("上海励展文化传播有限公司", "40人", "茶话会"), cell(schedule, 8, 1));

		// Back from the space order leaves it as it was.
		schedule.findViewById(R.id.txt_manage_space).performClick();
		SpaceManageActivity again = (SpaceManageActivity) leaveMain();
		ListView list = (ListView) again.findViewById(R.id.list_spaces);
		waitFor(() -> list.getChildCount() == 2);
		assertEquals(asList("听雨轩", "1500/天", "观湖厅", "5000/天"), visibleTexts(list));
		list.getChildAt(1).performClick();
		// The title's left button leaves without saving, so the reorder just made is dropped and
		// the result is RESULT_CANCELED.
		again.findViewById(R.id.btn_title_left).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
		assertEquals("{\"s32\":0,\"s31\":1}", PrefsUtils.getString(again, "sequenceList"));
		backToMain();
		assertEquals(asList("听雨轩", "观湖厅"), columns(schedule));

		// A space added since (first in its place) is missing from the saved order: it comes last.
		backend("POST", "productservice/vendor/places", "{\"id\":\"p3\",\"spaces\":[{\"fullName\":\"新月厅\",\"lowestPrice\":100,"
				+ "\"lowestPriceUnit\":1},{\"id\":\"s31\"},{\"id\":\"s32\"}]}");
		// The posted place puts the new space first with no id, ahead of s31 and s32; refreshing
		// reloads the places.
		schedule.findViewById(R.id.img_refresh).performClick();
		waitFor(() -> columns(schedule).size() == 3);
		assertEquals(asList("听雨轩", "观湖厅", "新月厅"), columns(schedule));
		// Appending the new space leaves the saved spaces' bookings in their columns.
		assertEquals(asList("上海励展文化传播有限公司", "40人", "茶话会"), cell(schedule, 8, 1));

		// The space order lists it by its place in the place (first, as 听雨轩's saved 0); a space moved
		// above it stays there once saved.
		schedule.findViewById(R.id.txt_manage_space).performClick();
		asked = shadowOf(main.get()).peekNextStartedActivity();
		SpaceManageActivity third = (SpaceManageActivity) leaveMain();
		ListView rows = (ListView) third.findViewById(R.id.list_spaces);
		waitFor(() -> rows.getChildCount() == 3);
		// A lowestPriceUnit of 1, as posted above, shows the price per hour rather than per day.
		assertEquals(asList("新月厅", "100/小时", "听雨轩", "1500/天", "观湖厅", "5000/天"), visibleTexts(rows));
		// Tapping the second row moves that space above the new one; after saving, the grid shows
		// it first and the new space second.
		rows.getChildAt(1).performClick();
		idle();
		save(third);
		shadowOf(main.get()).receiveResult(asked, shadowOf(third).getResultCode(), shadowOf(third).getResultIntent());
		backToMain();
		waitFor(() -> columns(schedule).get(0).equals("听雨轩") && columns(schedule).get(1).equals("新月厅"));
		assertEquals(asList("听雨轩", "新月厅", "观湖厅"), columns(schedule));

		// A save tapped after the spaces failed to load keeps the saved order.
		String saved = PrefsUtils.getString(third, "sequenceList");
		// Replacing the token makes the backend refuse the space list, so the space screen opens
		// with no rows and shows the server error toast.
		UserManager.getInstance().getUser().setTokenId("ended");
		schedule.findViewById(R.id.txt_manage_space).performClick();
		SpaceManageActivity failed = (SpaceManageActivity) leaveMain();
		waitFor(() -> "服务器返回错误，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		save(failed);
		// A save on the unloaded list writes nothing: the preference string equals the one saved
		// before.
		assertEquals(saved, PrefsUtils.getString(failed, "sequenceList"));
	}
}
