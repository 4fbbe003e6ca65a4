/*
 * Reads the inquiry and order lists against the fake server's fixed data, on the main screen and
 * on OrderHomeActivity. ids gives the order ids in adapter order. drag pulls down to refresh or
 * pulls up to load the next page, and select picks a filter entry from a Spinner. Every change
 * sends a request that is answered asynchronously, so each step waits for the list contents it
 * expects rather than for a set time. Spinner positions are used as they stand; what each one
 * filters on shows only in the rows it leaves.
 */
package com.brarorio.huizhang.order;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.alibaba.fastjson.JSON;
import com.brarorio.huizhang.R;
import com.brarorio.huizhang.common.ActivityFactory;
import com.brarorio.huizhang.main.MainActivity;
import com.brarorio.huizhang.user.UserManager;

/**
 * Browsing the order list: tabs, status and sort filters, paging, pull to refresh, empty panels, the
 * order home screen. Reads only, but for a booking one test adds and then moves to another channel.
 */
public class OrderListTest extends OrderScreens {

	/** As a pick from the drop-down: Robolectric's setSelection(int) would report it twice, so two requests. */
	private static void select(MainActivity main, int spinner, int position) {
		((Spinner) main.findViewById(spinner)).setSelection(position, false);
		// Runs the selection listener so the reload request goes out before the next wait.
		idle();
	}

	@Test
	public void inquiriesPageByTenRefreshAndFilterByStatusAndSort() throws Exception {
		MainActivity main = openMain("13800000001");
		ListView list = (ListView) main.findViewById(R.id.list_inquiry);
		// Ten of the 13 inquiries of channel 百场汇, newest first; o21 came through 微信.
		List<String> firstPage = asList("o1", "o2", "o3", "o4", "o5", "o7", "o8", "o9", "o10", "o6");
		// A page holds ten rows, so three of the thirteen are left for the next page.
		assertEquals(firstPage, ids(list));
		assertTrue(visibleTexts(list).containsAll(asList("张伟", "80人", "¥30000", "新询价", "拒绝")));

		// A pull-up the backend refuses (its session ended), then, signed in again, a pull-down: the first page only.
		UserManager.getInstance().getUser().setTokenId("ended");
		// Scrolls the last row into view so the pull-up reaches the end of the list.
		row(list, "o6");
		// A pull up by 300 pixels asks for the next page, which the server refuses for the ended
		// token, and the app shows its error toast.
		drag(list, -300);
		waitFor(() -> "服务器返回错误，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		// Signing in again restores a valid token before the pull-down.
		signIn("13800000001");
		list.setSelection(0);
		idle();
		// The first order item, taken after the header rows; the wait below also ends when the
		// reload replaces this object, even if the ids stay the same.
		Object held = list.getAdapter().getItem(list.getHeaderViewsCount());
		drag(list, 300);
		waitFor(() -> ids(list).size() != 10 || list.getAdapter().getItem(list.getHeaderViewsCount()) != held);
		// Only the first page is shown; the refused page added nothing.
		assertEquals(firstPage, ids(list));

		// Pulled up at the end: the last three; then the footer goes, as there is no page past the last.
		row(list, "o6");
		assertTrue(visibleTexts(list).contains("查看更多"));
		drag(list, -300);
		waitFor(() -> ids(list).size() == 13);
		// The three rows after index 9 are the last page.
		assertEquals(asList("o11", "o12", "o13"), ids(list).subList(10, 13));
		row(list, "o13");
		// With no page past the last, the footer's load-more text is gone.
		assertTrue(!visibleTexts(list).contains("查看更多"));

		// Pulled down at the top: the first page again.
		list.setSelection(0);
		idle();
		drag(list, 300);
		waitFor(() -> ids(list).size() == 10);
		assertEquals(firstPage, ids(list));

		// Status filter position 1 keeps six of the thirteen inquiries.
		select(main, R.id.spn_inquiry_status, 1);
		waitFor(() -> ids(list).size() == 6);
		assertEquals(asList("o1", "o2", "o3", "o4", "o5", "o6"), ids(list));
		// Latest event first.
		select(main, R.id.spn_inquiry_sort, 1);
		// With the sort at position 1, o5, the latest event, leads.
		waitFor(() -> ids(list).get(0).equals("o5"));
		assertEquals(asList("o5", "o3", "o2", "o1", "o4", "o6"), ids(list));
		select(main, R.id.spn_inquiry_status, 3);
		waitFor(() -> ids(list).size() == 3);
		assertEquals(asList("o12", "o11", "o13"), ids(list));
		assertTrue(visibleTexts(list).containsAll(asList("已拒绝", "查看详情")));
		// visibleTexts holds whole texts, so the declined label does not count as the decline
		// button's shorter text; these rows offer details instead.
		assertTrue(!visibleTexts(list).contains("拒绝"));
	}

	@Test
	public void ordersTabLoadsOnFirstSelectionAndFiltersByStatusAndSort() throws Exception {
		MainActivity main = openMain("13800000001");
		ListView list = (ListView) main.findViewById(R.id.list_order);
		// The order tab's list is first filled when the tab is tapped.
		main.findViewById(R.id.rdb_order).performClick();
		waitFor(() -> ids(list).size() == 7);
		assertEquals(View.VISIBLE, main.findViewById(R.id.line_order).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.line_inquiry).getVisibility());
		assertEquals(asList("o14", "o15", "o16", "o18", "o19", "o20", "o17"), ids(list));
		select(main, R.id.spn_order_status, 2);
		waitFor(() -> ids(list).size() == 2);
		assertEquals(asList("o19", "o20"), ids(list));
		select(main, R.id.spn_order_sort, 1);
		waitFor(() -> ids(list).get(0).equals("o20"));
		assertEquals(asList("o20", "o19"), ids(list));
		select(main, R.id.spn_order_status, 1);
		waitFor(() -> ids(list).size() == 5);
		assertEquals(asList("o16", "o18", "o14", "o15", "o17"), ids(list));

		// Back on the inquiry tab, its rows are still there without a new request.
		main.findViewById(R.id.rdb_inquiry).performClick();
		idle();
		assertEquals(View.VISIBLE, main.findViewById(R.id.line_inquiry).getVisibility());
		// The inquiry list still holds its ten rows, loaded before the order tab was opened.
		assertEquals(10, ids((ListView) main.findViewById(R.id.list_inquiry)).size());
	}

	@Test
	public void anEmptyListShowsItsEmptyPanel() throws Exception {
		// The second vendor has one inquiry (NEW) and one order (CONFIRMED).
		MainActivity main = openMain("13800000002");
		ListView list = (ListView) main.findViewById(R.id.list_inquiry);
		// The second vendor's only inquiry.
		assertEquals(asList("o23"), ids(list));
		select(main, R.id.spn_inquiry_status, 3);
		waitFor(() -> main.findViewById(R.id.line_inquiry_empty).getVisibility() == View.VISIBLE);
		// With the empty panel shown, the list itself is hidden.
		assertEquals(View.GONE, list.getVisibility());
		assertTrue(visibleTexts(main.findViewById(R.id.line_inquiry)).contains("暂无询价"));
		select(main, R.id.spn_inquiry_status, 1);
		waitFor(() -> list.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, main.findViewById(R.id.line_inquiry_empty).getVisibility());

		main.findViewById(R.id.rdb_order).performClick();
		ListView orders = (ListView) main.findViewById(R.id.list_order);
		waitFor(() -> ids(orders).size() == 1);
		select(main, R.id.spn_order_status, 2);
		waitFor(() -> main.findViewById(R.id.line_order_empty).getVisibility() == View.VISIBLE);
		assertTrue(visibleTexts(main.findViewById(R.id.line_order)).contains("暂无订单"));
	}

	@Test
	public void aRowReusedForABuyerWithoutAvatarShowsThePlaceholder() throws Exception {
		MainActivity main = openMain("13800000001");
		ListView list = (ListView) main.findViewById(R.id.list_inquiry);
		// Drawables from one resource share a ConstantState, so comparing it by identity tells
		// whether the placeholder is shown.
		Drawable.ConstantState placeholder = main.getResources().getDrawable(R.drawable.img_avatar).getConstantState();
		ImageView avatar = (ImageView) row(list, "o1").findViewById(R.id.img_avatar);
		// Waits until o1's loaded avatar has replaced the placeholder in the row's ImageView.
		waitFor(() -> avatar.getDrawable().getConstantState() != placeholder);
		// A booking the vendor entered has no buyer avatar; pulled down, it comes first, in o1's row.
		String id = JSON.parseObject(backend("PUT", "orderservice/orders", "{\"spaceId\":\"s11\",\"eventDate\":"
				+ System.currentTimeMillis() + ",\"headcount\":10,\"eventDuration\":12,\"buyerName\":\"孙丽\"}")).getString("orderId");
		drag(list, 300);
		waitFor(() -> ids(list).get(0).equals(id));
		// After the pull-down the new booking takes o1's row, and with it the same ImageView.
		assertSame(avatar, row(list, id).findViewById(R.id.img_avatar));
		// With no avatar to load, the row must reset the image rather than keep o1's.
		assertSame(placeholder, avatar.getDrawable().getConstantState());
		backend("POST", "orderservice/orders/" + id, "{\"orderSource\":\"微信\"}");
	}

	@Test
	public void theOrderHomeScreenTakesTabTapsAfterItIsRecreated() throws Exception {
		signIn("13800000001");
		// setup runs the activity through create, start and resume, with the intent
		// ActivityFactory gives for this screen.
		ActivityController<OrderHomeActivity> home = Robolectric.buildActivity(OrderHomeActivity.class,
				ActivityFactory.getActivity(ActivityFactory.ORDER_HOME_ACTIVITY)).setup();
		waitFor(() -> ids((ListView) home.get().findViewById(R.id.list_inquiry)).size() == 10);
		// Turned: the screen is made again around the restored list, whose tabs still answer.
		home.recreate();
		idle();
		home.get().findViewById(R.id.rdb_order).performClick();
		waitFor(() -> ids((ListView) home.get().findViewById(R.id.list_order)).size() == 7);
	}
}
