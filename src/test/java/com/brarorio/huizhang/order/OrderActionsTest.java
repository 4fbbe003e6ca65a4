/*
 * Acts on orders through the inquiry list and OrderActivity, from the signed-in main screen. Each
 * step is checked twice: against the fake server's order record (status, declineReason and other
 * fields) and against what the screens show. open taps a row and waits until the started order
 * screen has filled in its actions. Declining always takes two dialogs, a confirmation and then a
 * reason, which answerDialog answers in turn. List checks use adapter positions, which count one
 * header before the first order.
 */
package com.brarorio.huizhang.order;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.brarorio.huizhang.R;
import com.brarorio.huizhang.common.PrefsUtils;
import com.brarorio.huizhang.main.MainActivity;
import com.brarorio.huizhang.schedule.ScheduleReviewActivity;
import com.easemob.chatui.activity.ChatActivity;

/**
 * Acting on orders from the order list and the order screen, from the main screen: open an
 * inquiry, decline from the list (with and without a reason), and the order screen's confirm,
 * decline, schedule and chat. Each test works on orders of its own.
 */
public class OrderActionsTest extends OrderScreens {

	private static String status(String orderId) {
		// Reads the server's copy, so a check sees the change the app made, not its own display.
		return server.order(orderId).getString("orderStatus");
	}

	/** Taps the row as a user does and returns the order screen it opens. */
	private static OrderActivity open(ListView list, String orderId) throws Exception {
		row(list, orderId).performClick();
		// The start can come only after the app's request returns, so the wait runs until an
		// activity is queued.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		OrderActivity screen = (OrderActivity) followStartedActivity();
		// The actions bar showing is taken as the order having loaded; for an order that fails to
		// load it stays GONE.
		waitFor(() -> screen.findViewById(R.id.line_actions).getVisibility() == View.VISIBLE);
		return screen;
	}

	@Test
	public void tappingANewInquiryMarksItProcessingAndOpensIt() throws Exception {
		MainActivity main = openMain("13800000001");
		ListView list = (ListView) main.findViewById(R.id.list_inquiry);
		OrderActivity screen = open(list, "o1");
		// Opening a new inquiry changes its status on the server, which is the point of this test.
		assertEquals("PROCESSING", status("o1"));
		assertEquals("o1", screen.getIntent().getStringExtra("orderId"));
		assertTrue(visibleTexts(screen.getWindow().getDecorView()).containsAll(asList("订单详情", "处理中",
				"浦江国际会议中心 黄浦厅", "9", "24", "80", "年会", "张伟", "上海励展文化传播有限公司", "¥30000", "需要舞台和灯光")));
		// The list behind it reloaded and shows the new status.
		waitFor(() -> "PROCESSING".equals(((OrderRsp) list.getAdapter().getItem(1)).getOrderStatus()));

		// Any other row opens the order as it is.
		OrderActivity other = open(list, "o7");
		assertEquals("o7", other.getIntent().getStringExtra("orderId"));
		assertEquals("PROCESSING", status("o7"));
		assertTrue(visibleTexts(other.getWindow().getDecorView()).contains("李娜"));
	}

	@Test
	public void declineFromTheListAsksToConfirmThenForAReason() throws Exception {
		MainActivity main = openMain("13800000001");
		ListView list = (ListView) main.findViewById(R.id.list_inquiry);
		// btn_action is the row's decline button.
		row(list, "o2").findViewById(R.id.btn_action).performClick();
		idle();
		// The first dialog is a confirmation with no field, so only OK is pressed; the second
		// takes the reason.
		answerDialog(null);
		answerDialog("  当天场地已满  ");
		waitFor(() -> "DECLINED".equals(status("o2")));
		// The spaces typed around the reason are trimmed before it is sent.
		assertEquals("当天场地已满", server.order("o2").getString("declineReason"));
		// Adapter position 2 is o2: its index 1 in ids plus one header.
		waitFor(() -> "DECLINED".equals(((OrderRsp) list.getAdapter().getItem(2)).getOrderStatus()));
		// Once declined, the row no longer offers the decline button.
		assertEquals(View.GONE, row(list, "o2").findViewById(R.id.btn_action).getVisibility());

		// Without a reason the order is declined all the same, with an empty one.
		row(list, "o9").findViewById(R.id.btn_action).performClick();
		idle();
		answerDialog(null);
		// OK on an empty reason still declines, and the server stores an empty string rather than
		// no value.
		answerDialog(null);
		waitFor(() -> "DECLINED".equals(status("o9")));
		assertEquals("", server.order("o9").getString("declineReason"));
	}

	@Test
	public void theOrderScreenConfirmsAndTheListReloads() throws Exception {
		MainActivity main = openMain("13800000001");
		ListView list = (ListView) main.findViewById(R.id.list_inquiry);
		OrderActivity screen = open(list, "o8");
		screen.findViewById(R.id.btn_confirm).performClick();
		// The confirm button going away is taken as the server's answer having arrived.
		waitFor(() -> screen.findViewById(R.id.btn_confirm).getVisibility() == View.GONE);
		assertEquals("CONFIRMED", status("o8"));
		assertEquals(2, server.order("o8").getIntValue("eventDays"));
		assertTrue(visibleTexts(screen.getWindow().getDecorView()).contains("已确认"));
		assertEquals("订单已确认", ShadowToast.getTextOfLatestToast());
		// Besides the toast, the app sets a flag for the list behind the order screen; the list
		// then drops o8.
		assertTrue(PrefsUtils.getBooleanValue(screen, PrefsUtils.KEY_BACK_FROM_ORDER_DETAIL_CHANGED));
		waitFor(() -> !ids(list).contains("o8"));
	}

	@Test
	public void theOrderScreenDeclinesWithAReasonAndOpensScheduleAndChat() throws Exception {
		MainActivity main = openMain("13800000001");
		ListView list = (ListView) main.findViewById(R.id.list_inquiry);
		OrderActivity screen = open(list, "o10");

		screen.findViewById(R.id.btn_schedule).performClick();
		// getNextStartedActivity only takes the intent from the queue; no activity is built, so
		// the order screen stays in front.
		Intent schedule = shadowOf(screen).getNextStartedActivity();
		assertEquals(ScheduleReviewActivity.class.getName(), schedule.getComponent().getClassName());
		// The schedule screen gets the order's event date as a long extra.
		assertEquals(server.order("o10").getLongValue("eventDate"), schedule.getLongExtra("eventDate", 0));
		screen.findViewById(R.id.btn_chat).performClick();
		Intent chat = shadowOf(screen).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		// The chat opens with the buyer's chat id as userId.
		assertEquals("buyer_b5", chat.getStringExtra("userId"));

		screen.findViewById(R.id.btn_decline).performClick();
		idle();
		answerDialog(null);
		answerDialog("预算不足");
		waitFor(() -> "DECLINED".equals(status("o10")));
		assertEquals("预算不足", server.order("o10").getString("declineReason"));
		waitFor(() -> screen.findViewById(R.id.line_decline_reason).getVisibility() == View.VISIBLE);
		assertTrue(visibleTexts(screen.getWindow().getDecorView()).containsAll(asList("已拒绝", "预算不足")));
		assertFalse(screen.findViewById(R.id.btn_decline).getVisibility() == View.VISIBLE);
		// indexOf plus one turns the id index into the adapter position past the header.
		waitFor(() -> "DECLINED".equals(((OrderRsp) list.getAdapter().getItem(ids(list).indexOf("o10") + 1)).getOrderStatus()));
	}

	@Test
	public void anOrderOfAnotherVendorIsNotShown() throws Exception {
		signIn("13800000001");
		// Started directly with another vendor's order, so the load fails; the server's message is
		// shown as a toast and no actions appear.
		OrderActivity screen = launch(OrderActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), OrderActivity.class).putExtra("orderId", "o22"));
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("no such order: o22", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, screen.findViewById(R.id.line_actions).getVisibility());
	}
}
