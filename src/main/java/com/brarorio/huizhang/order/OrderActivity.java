/*
 * Shows, edits or creates one order, depending on the start intent, and reaches the server only
 * through OrderHttpClient. onCreate picks the mode and either builds a blank OrderRsp or loads one
 * with getOrder. Every request answers through callback, which parses the reply on the worker
 * thread and posts it to mHandler; on the UI thread mHandler stores it with setOrder, which
 * redraws with showOrder. mOrder, mOrderId and mEventDay are the shared state: save and
 * confirmOrder read mOrder and write to it, and each server reply replaces it. mReceiver stays
 * registered from onCreate to onDestroy so the decline flow can return here.
 */
package com.brarorio.huizhang.order;

import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.brarorio.http.request.EtResponse;
import com.brarorio.http.request.RequestConstants;
import com.brarorio.huizhang.R;
import com.brarorio.huizhang.api.ApiConstants;
import com.brarorio.huizhang.base.BaseActivity;
import com.brarorio.huizhang.common.ActivityFactory;
import com.brarorio.huizhang.common.AppUtils;
import com.brarorio.huizhang.common.Constants;
import com.brarorio.huizhang.common.PrefsUtils;
import com.brarorio.huizhang.common.UISwitcher;
import com.brarorio.log.MLog;
import com.brarorio.utils.DateUtils;
import com.brarorio.utils.Utils;
import com.brarorio.utils.Verification;
import com.brarorio.utils.network.NetworkUtils;
import com.brarorio.widget.TitleBarView;
import com.umeng.analytics.MobclickAgent;

import flexjson.JSONDeserializer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 订单详情 (code 21). Started four ways:
 * <ul>
 * <li>"orderId": an order from the list, shown;</li>
 * <li>"url": an H5 order-detail link, whose order id is read from the link, shown;</li>
 * <li>"action"=2 with "orderId" (and maybe the cell's date, space and place): an order from a
 * booked schedule cell, shown with its booking fields editable and saved with updateOrder;</li>
 * <li>"action"=1 with "orderDate" (yyyy-MM-dd), "spaceId", "spaceName", "placeId", "placeName":
 * a new booking on an empty schedule cell, whose fields the vendor enters, created with
 * addOrder.</li>
 * </ul>
 * An existing order can be confirmed (NEW or PROCESSING), declined with a reason, opened in the
 * schedule around its date (code 11) and its buyer chatted with (code 51). Every change sets the
 * pref backFromOrderDetailChanged, which the schedule reloads on, and broadcasts orders.reload,
 * which the order list reloads on.
 */
public class OrderActivity extends BaseActivity implements View.OnClickListener {

	private final String TAG = OrderActivity.class.getSimpleName();

	/**
	 * On success, callback passes MSG_ORDER_LOADED, MSG_CONFIRMED, MSG_DECLINED, MSG_ADDED or
	 * MSG_SAVED through unchanged. callback chooses MSG_NETWORK_NA and MSG_FAILURE itself. The
	 * values only need to differ.
	 */
	private static final int MSG_ORDER_LOADED = 1;
	private static final int MSG_NETWORK_NA = 2;
	private static final int MSG_FAILURE = 3;
	private static final int MSG_CONFIRMED = 4;
	private static final int MSG_DECLINED = 5;
	private static final int MSG_ADDED = 6;
	private static final int MSG_SAVED = 7;

	/**
	 * One hour in milliseconds, 3,600,000; save adds the start hour times this to the day's
	 * midnight.
	 */
	private static final long HOUR = 60L * 60L * 1000L;

	/** 0: show; Constants.ACTION_ADD_ORDER_FROM_SCHEDULE (1): new; ACTION_EDIT_ORDER_FROM_SCHEDULE (2): edit. */
	private int mAction;
	/**
	 * Comes from the intent, or else from the url extra. setOrder replaces it with the server's id
	 * when the reply has one, and mReceiver compares decline broadcasts against it.
	 */
	private String mOrderId;
	/** The order shown: the server's, or for a new booking the one being filled in. */
	private OrderRsp mOrder;
	/** Local midnight of the event's day, or 0 while no day is chosen. */
	private long mEventDay;

	private TitleBarView mTitleBarView;
	private View mLineStatus;
	private TextView mTxtStatus;
	private View mLineDeclineReason;
	private TextView mTxtDeclineReason;
	private TextView mTxtEventDate;
	private TextView mTxtSpace;
	private EditText mEdtStartHour;
	private EditText mEdtDuration;
	private EditText mEdtHeadcount;
	private EditText mEdtEventType;
	private EditText mEdtBuyerName;
	private EditText mEdtBuyerCompany;
	private EditText mEdtBuyerMobile;
	private View mLineBudget;
	private TextView mTxtBudget;
	private View mLineInquiryTime;
	private TextView mTxtInquiryTime;
	private View mLineDinning;
	private TextView mTxtDinning;
	private View mLineTeabreak;
	private TextView mTxtTeabreak;
	private View mLineHotel;
	private TextView mTxtHotel;
	private View mLinePrice;
	private TextView mTxtPrice;
	private View mLineDeposit;
	private TextView mTxtDeposit;
	private EditText mEdtComments;
	private View mLineActions;
	private Button mBtnSchedule;
	private Button mBtnChat;
	private Button mBtnDecline;
	private Button mBtnConfirm;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPageTAG = TAG;

		Intent intent = getIntent();
		// Falls back to Constants.ACTION_DEFAULT, which is neither add nor edit, so the page is
		// read-only.
		mAction = intent.getIntExtra(Constants.EXTRAS_KEY_ACTION, Constants.ACTION_DEFAULT);
		mOrderId = intent.getStringExtra(Constants.EXTRAS_KEY_ORDERID);
		String url = intent.getStringExtra(Constants.EXTRAS_KEY_URL);
		// The url is used only when no orderId extra came, so an explicit id wins.
		if (mOrderId == null && url != null) {
			mOrderId = getOrderIdFromUrl(url);
		}
		MLog.d(TAG, "onCreate action=" + mAction + ",orderId=" + mOrderId + ",url=" + url);

		// initTitleBar and initView read mAction, so the action is taken from the intent before
		// they run.
		setContentView(R.layout.order_detail_layout);
		initTitleBar();
		initView();

		// Registered before any request, so a decline broadcast cannot be missed; onDestroy
		// unregisters it, and it still runs after the finish below.
		registerReceiver(mReceiver, new IntentFilter(Constants.ACTION_DECLINE_REASON_FROM_ORDER));

		if (mAction == Constants.ACTION_ADD_ORDER_FROM_SCHEDULE) {
			// A new booking on the cell's space and day.
			mOrder = new OrderRsp();
			mOrder.setSpaceId(intent.getStringExtra(Constants.EXTRAS_KEY_SPACEID));
			mOrder.setSpaceName(intent.getStringExtra(Constants.EXTRAS_KEY_SPACENAME));
			mOrder.setPlaceId(intent.getStringExtra(Constants.EXTRAS_KEY_PLACEID));
			mOrder.setPlaceName(intent.getStringExtra(Constants.EXTRAS_KEY_PLACENAME));
			// A missing or unparsable orderDate gives 0, which leaves the date blank and makes
			// save refuse until a date is picked.
			mEventDay = parseDay(intent.getStringExtra(Constants.EXTRAS_KEY_ORDERDATE));
			showOrder();
		} else if (mOrderId != null && mOrderId.trim().length() > 0) {
			// Edit mode (action 2) also lands here: the existing order is loaded, and showOrder
			// runs when it arrives. A blank or whitespace id falls to the last branch.
			getOrder();
		} else {
			// There is nothing to show or create, so the page closes at once.
			AppUtils.toastShort(mActivity, R.string.order_na);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver in onCreate; unregistering a receiver that was never
		// registered throws, so both calls must stay unconditional.
		unregisterReceiver(mReceiver);
	}

	/**
	 * True in add and edit mode; it decides whether there is a save button, whether the text
	 * fields are enabled and whether the date can be tapped.
	 */
	private boolean isEditable() {
		return mAction == Constants.ACTION_ADD_ORDER_FROM_SCHEDULE
				|| mAction == Constants.ACTION_EDIT_ORDER_FROM_SCHEDULE;
	}

	private void initTitleBar() {
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		mTitleBarView.setTitle(getString(mAction == Constants.ACTION_ADD_ORDER_FROM_SCHEDULE
				? R.string.order_add_title : R.string.order_detail_title));
		Drawable drawable = getResources().getDrawable(R.drawable.ic_back_title);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		mTitleBarView.setLeftBtnDrawable(drawable, null, null, null);
		mTitleBarView.setLeftBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		if (isEditable()) {
			mTitleBarView.setRightBtnTitle(getString(R.string.save_title));
			mTitleBarView.setRightBtnListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					save();
				}
			});
		} else {
			mTitleBarView.setRightBtnTitle("");
		}
	}

	private void initView() {
		mLineStatus = findViewById(R.id.line_status);
		mTxtStatus = (TextView) findViewById(R.id.txt_status);
		mLineDeclineReason = findViewById(R.id.line_decline_reason);
		mTxtDeclineReason = (TextView) findViewById(R.id.txt_decline_reason);
		mTxtEventDate = (TextView) findViewById(R.id.txt_event_date);
		mTxtSpace = (TextView) findViewById(R.id.txt_space);
		mEdtStartHour = (EditText) findViewById(R.id.edt_start_hour);
		mEdtDuration = (EditText) findViewById(R.id.edt_duration);
		mEdtHeadcount = (EditText) findViewById(R.id.edt_headcount);
		mEdtEventType = (EditText) findViewById(R.id.edt_event_type);
		mEdtBuyerName = (EditText) findViewById(R.id.edt_buyer_name);
		mEdtBuyerCompany = (EditText) findViewById(R.id.edt_buyer_company);
		mEdtBuyerMobile = (EditText) findViewById(R.id.edt_buyer_mobile);
		mLineBudget = findViewById(R.id.line_budget);
		mTxtBudget = (TextView) findViewById(R.id.txt_budget);
		mLineInquiryTime = findViewById(R.id.line_inquiry_time);
		mTxtInquiryTime = (TextView) findViewById(R.id.txt_inquiry_time);
		mLineDinning = findViewById(R.id.line_dinning);
		mTxtDinning = (TextView) findViewById(R.id.txt_dinning);
		mLineTeabreak = findViewById(R.id.line_teabreak);
		mTxtTeabreak = (TextView) findViewById(R.id.txt_teabreak);
		mLineHotel = findViewById(R.id.line_hotel);
		mTxtHotel = (TextView) findViewById(R.id.txt_hotel);
		mLinePrice = findViewById(R.id.line_price);
		mTxtPrice = (TextView) findViewById(R.id.txt_price);
		mLineDeposit = findViewById(R.id.line_deposit);
		mTxtDeposit = (TextView) findViewById(R.id.txt_deposit);
		mEdtComments = (EditText) findViewById(R.id.edt_comments);
		mLineActions = findViewById(R.id.line_actions);
		mBtnSchedule = (Button) findViewById(R.id.btn_schedule);
		mBtnChat = (Button) findViewById(R.id.btn_chat);
		mBtnDecline = (Button) findViewById(R.id.btn_decline);
		mBtnConfirm = (Button) findViewById(R.id.btn_confirm);

		mBtnSchedule.setOnClickListener(this);
		mBtnChat.setOnClickListener(this);
		mBtnDecline.setOnClickListener(this);
		mBtnConfirm.setOnClickListener(this);

		// Enabling is set once, here, from the mode, and nothing later changes it, so a loaded
		// order in show mode stays read-only.
		boolean editable = isEditable();
		EditText[] edits = { mEdtStartHour, mEdtDuration, mEdtHeadcount, mEdtEventType,
				mEdtBuyerName, mEdtBuyerCompany, mEdtBuyerMobile, mEdtComments };
		for (EditText edt : edits) {
			edt.setEnabled(editable);
		}
		// Only add and edit mode let the date text open the picker; in show mode it has no
		// listener, so onClick never receives it.
		if (editable) {
			mTxtEventDate.setOnClickListener(this);
		}
		// Nothing to show until the order is loaded (or, for a new booking, set up).
		mLineActions.setVisibility(View.GONE);
	}

	/** Puts mOrder (and mEventDay) into the views. */
	private void showOrder() {
		// The same view filling serves all three modes; isNew hides the status row and the action
		// buttons, since the order does not exist yet.
		boolean isNew = mAction == Constants.ACTION_ADD_ORDER_FROM_SCHEDULE;
		OrderRsp o = mOrder;

		// Prefers the server's readable status text and falls back to the raw status code.
		String status = o.getOrderStatusDescription() != null ? o.getOrderStatusDescription()
				: o.getOrderStatus();
		setRow(mLineStatus, mTxtStatus, isNew ? null : status);
		setRow(mLineDeclineReason, mTxtDeclineReason, o.getDeclineReason());

		// Shows mEventDay, not the order's eventDate, so a date picked in edit mode appears before
		// it is saved.
		mTxtEventDate.setText(mEventDay > 0 ? DateUtils.getyyyyMMddWeek(mEventDay) : "");
		// Place first, then space: place A with space B shows as "A B", and either one alone shows
		// by itself.
		mTxtSpace.setText(join(o.getPlaceName(), o.getSpaceName()));
		// toText turns null into an empty string, so a missing value shows as a blank field rather
		// than the word null.
		mEdtStartHour.setText(toText(o.getEventStartHour()));
		mEdtDuration.setText(toText(o.getEventDuration()));
		mEdtHeadcount.setText(toText(o.getHeadcount()));
		mEdtEventType.setText(toText(o.getEventType()));
		mEdtBuyerName.setText(toText(o.getBuyerName()));
		mEdtBuyerCompany.setText(toText(o.getBuyerCompany()));
		mEdtBuyerMobile.setText(toText(o.getBuyerMobileNum()));
		mEdtComments.setText(toText(o.getComments()));

		String money = getString(R.string.money_unit);
		String ren = getString(R.string.ren_title);
		// Optional money rows put the currency text in front of the value and hide when the value
		// is null.
		setRow(mLineBudget, mTxtBudget, o.getBuyerBudget() != null ? money + o.getBuyerBudget() : null);
		setRow(mLineInquiryTime, mTxtInquiryTime, o.getInquiryDatetime() > 0
				? DateUtils.dateToString(new Date(o.getInquiryDatetime()), "yyyy-MM-dd HH:mm") : null);
		// Headcount and note share one row: headcount 20 with note X shows as 20, then the
		// person-unit text, a space and X. The row hides only when both are missing.
		setRow(mLineDinning, mTxtDinning, join(o.getDinningHeadcount() != null
				? o.getDinningHeadcount() + ren : null, o.getDinningNote()));
		setRow(mLineTeabreak, mTxtTeabreak, join(o.getTeabreakHeadcount() != null
				? o.getTeabreakHeadcount() + ren : null, o.getTeabreakNote()));
		setRow(mLineHotel, mTxtHotel, o.getHotelNote());
		setRow(mLinePrice, mTxtPrice, o.getConfirmedPrice() != null
				? money + Utils.bigDecimalToStr(o.getConfirmedPrice()) : null);
		setRow(mLineDeposit, mTxtDeposit, o.getDeposit() != null ? money + o.getDeposit() : null);

		if (isNew) {
			mLineActions.setVisibility(View.GONE);
		} else {
			// Confirm and decline are for open inquiries only, as in the list.
			String s = o.getOrderStatus() != null ? o.getOrderStatus() : "";
			// Status is compared as exact, case-sensitive text, and a null status becomes empty,
			// so it counts as not open.
			boolean open = s.equals("NEW") || s.equals("PROCESSING");
			mLineActions.setVisibility(View.VISIBLE);
			// The schedule button needs an event time to open the schedule at, so it hides when
			// eventDate is 0 or less.
			mBtnSchedule.setVisibility(o.getEventDate() > 0 ? View.VISIBLE : View.GONE);
			mBtnChat.setVisibility(View.VISIBLE);
			mBtnDecline.setVisibility(open ? View.VISIBLE : View.GONE);
			mBtnConfirm.setVisibility(open ? View.VISIBLE : View.GONE);
		}
	}

	/** Shows the row with the text, or hides it when there is none. */
	private static void setRow(View row, TextView txt, String text) {
		// Whitespace-only text counts as empty. The text is also cleared so that a hidden row
		// keeps no stale value from an earlier order.
		if (text == null || text.trim().length() < 1) {
			row.setVisibility(View.GONE);
			txt.setText("");
		} else {
			row.setVisibility(View.VISIBLE);
			txt.setText(text);
		}
	}

	private static String toText(Object value) {
		return value == null ? "" : value.toString();
	}

	/** The non-empty parts joined with a space; null when both are empty. */
	private static String join(String a, String b) {
		// Whitespace-only parts count as missing, but the parts that are kept are not trimmed.
		boolean hasA = a != null && a.trim().length() > 0;
		boolean hasB = b != null && b.trim().length() > 0;
		if (hasA && hasB) {
			return a + " " + b;
		}
		// For example, null and "B" give B, and " " and null give null.
		return hasA ? a : (hasB ? b : null);
	}

	/** Local midnight of a "yyyy-MM-dd" day; 0 when it is missing or not a date. */
	private static long parseDay(String day) {
		if (day == null) {
			return 0;
		}
		try {
			// SimpleDateFormat uses the device time zone, so the result is midnight in that zone;
			// Locale.CHINA affects only the formatting rules, not the zone.
			return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(day.trim()).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	/** Local midnight of the day holding the given time. */
	private static long startOfDay(long time) {
		// Uses the device time zone, as parseDay and pickDate do, so all three give the same
		// midnight for a given day.
		Calendar c = Calendar.getInstance(Locale.CHINA);
		c.setTimeInMillis(time);
		// Zeroes every field below the day, so 14:30 on a day becomes 00:00:00.000 of that day.
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/**
	 * The order id of an H5 order-detail link: its "orderId" (or the older "inquiryId") query
	 * value, else the path part after "/order-detail/".
	 */
	static String getOrderIdFromUrl(String url) {
		// Lookup order is the orderId query value, then the inquiryId query value, then the path
		// segment; the first non-empty one wins.
		String id = NetworkUtils.getValueFromUrl(url, Constants.EXTRAS_KEY_ORDERID);
		if (id == null || id.length() < 1) {
			id = NetworkUtils.getValueFromUrl(url, Constants.EXTRAS_KEY_INQUIRYID);
		}
		if (id == null || id.length() < 1) {
			// In the path fallback, the id runs from after the marker to the first '?', '/', '#'
			// or '&', so a link ending in /order-detail/123?x=1 gives 123.
			int i = url.indexOf("/order-detail/");
			if (i >= 0) {
				String rest = url.substring(i + "/order-detail/".length());
				int end = rest.length();
				// Keeps the earliest of the four stop characters; when none is present, the rest
				// of the url is the id.
				for (char c : new char[] { '?', '/', '#', '&' }) {
					int j = rest.indexOf(c);
					if (j >= 0 && j < end) {
						end = j;
					}
				}
				id = rest.substring(0, end);
			}
		}
		// An empty result, such as from a link that ends with the marker itself, becomes null, so
		// onCreate treats it as no id.
		return id == null || id.length() < 1 ? null : id;
	}

	@Override
	public void onClick(View v) {
		// Button clicks can only come from a shown, loaded order, because the action row stays
		// hidden until showOrder shows it and stays hidden for a new booking; mOrder is therefore
		// set in the button cases.
		switch (v.getId()) {
		case R.id.txt_event_date:
			pickDate();
			break;
		case R.id.btn_schedule:
			MobclickAgent.onEvent(mActivity, "Detail_Schedule");
			Intent intent = ActivityFactory.getActivity(ActivityFactory.INQUIRY_SCHEDULE_ACTIVITY);
			// Reached only when eventDate is positive, since showOrder hides this button
			// otherwise.
			intent.putExtra(Constants.EXTRAS_EVENT_DATE, mOrder.getEventDate());
			UISwitcher.goForward(mActivity, intent);
			break;
		case R.id.btn_chat:
			MobclickAgent.onEvent(mActivity, "Detail_Reply");
			String imId = mOrder.getBuyerIMId();
			// Without a buyer chat id there is no one to chat with, so a toast appears instead of
			// the chat screen.
			if (imId == null || imId.trim().length() < 1) {
				AppUtils.toastShort(mActivity, R.string.imid_na);
				return;
			}
			Intent intentIM = ActivityFactory.getActivity(ActivityFactory.CHAT_ACTIVITY);
			intentIM.putExtra("userId", imId);
			UISwitcher.goForward(mActivity, intentIM);
			break;
		case R.id.btn_decline:
			// Confirm first; the broadcast comes back to mReceiver, which asks for the reason.
			AppUtils.showDeclineDialog(mActivity, mOrderId,
					Constants.ACTION_DECLINE_REASON_FROM_ORDER);
			break;
		case R.id.btn_confirm:
			MobclickAgent.onEvent(mActivity, "Detail_Deal");
			confirmOrder();
			break;
		default:
			break;
		}
	}

	private void pickDate() {
		// Opens on mEventDay when one is set, and otherwise on today.
		Calendar c = Calendar.getInstance(Locale.CHINA);
		if (mEventDay > 0) {
			c.setTimeInMillis(mEventDay);
		}
		new DatePickerDialog(mActivity, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				Calendar d = Calendar.getInstance(Locale.CHINA);
				// clear() zeroes the time of day, so mEventDay holds local midnight as parseDay
				// and startOfDay do; the picker's month is zero-based like Calendar's, so it is
				// passed in unchanged.
				d.clear();
				d.set(year, monthOfYear, dayOfMonth);
				// Only mEventDay and the text change here; mOrder gets the date when save runs.
				mEventDay = d.getTimeInMillis();
				mTxtEventDate.setText(DateUtils.getyyyyMMddWeek(mEventDay));
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
	}

	private void getOrder() {
		// mHandler hides the progress dialog when any reply comes back, failures included.
		showProgressDialog();
		OrderHttpClient.getInstance(mActivity).getOrder(mOrderId, callback(MSG_ORDER_LOADED));
	}

	private void confirmOrder() {
		// With nothing loaded yet, there is nothing to confirm.
		if (mOrder == null) {
			return;
		}
		showProgressDialog();
		// The order as loaded with its new status; unsaved edits are not sent.
		String oldStatus = mOrder.getOrderStatus();
		mOrder.setOrderStatus("CONFIRMED");
		OrderHttpClient.getInstance(mActivity).confirmOrder(mOrder, callback(MSG_CONFIRMED));
		// mOrder gets its old status back right after the call; the shown status changes only when
		// the server's reply arrives and setOrder replaces mOrder.
		mOrder.setOrderStatus(oldStatus);
	}

	/**
	 * Checks the entered fields and, for a new booking, creates it (addOrder), else saves the edits
	 * to the loaded order (updateOrder).
	 */
	private void save() {
		// Stops a save that is attempted before the order has loaded in edit mode.
		if (mOrder == null) {
			return;
		}
		String startHourText = mEdtStartHour.getText().toString().trim();
		// An empty start hour is allowed and is stored as null; -1 is the fallback passed in for
		// text that yields no number.
		int startHour = Utils.ToInt(startHourText, -1);
		// Duration and headcount fall back to 0, which the checks below reject.
		int duration = Utils.ToInt(mEdtDuration.getText().toString(), 0);
		int headcount = Utils.ToInt(mEdtHeadcount.getText().toString(), 0);
		String buyerName = mEdtBuyerName.getText().toString().trim();
		String mobile = mEdtBuyerMobile.getText().toString().trim();
		// The checks run in this order and stop at the first failure, so only one toast shows, and
		// nothing is sent until all of them pass.
		if (mEventDay <= 0) {
			AppUtils.toastShort(mActivity, R.string.order_v_date);
			return;
		}
		if (startHourText.length() > 0 && (startHour < 0 || startHour > 23)) {
			AppUtils.toastShort(mActivity, R.string.order_v_start_hour);
			return;
		}
		if (duration <= 0) {
			AppUtils.toastShort(mActivity, R.string.order_v_duration);
			return;
		}
		if (headcount <= 0) {
			AppUtils.toastShort(mActivity, R.string.order_v_headcount);
			return;
		}
		if (buyerName.length() < 1) {
			AppUtils.toastShort(mActivity, R.string.order_v_buyer_name);
			return;
		}
		// An empty mobile is allowed; a filled one must pass Verification.v_PhoneNum, and save
		// shows no message of its own when that check fails.
		if (mobile.length() > 0 && !Verification.v_PhoneNum(mActivity, mobile)) {
			return;
		}

		// The fields are written into mOrder itself before sending, so they remain in it even if
		// the request fails and the page stays open.
		OrderRsp order = mOrder;
		// A filled start hour has already passed the 0 to 23 check above.
		order.setEventStartHour(startHourText.length() > 0 ? Integer.valueOf(startHour) : null);
		// The event starts at its day's midnight plus the start hour.
		order.setEventDate(mEventDay + (startHour > 0 ? startHour * HOUR : 0));
		order.setEventDuration(Integer.valueOf(duration));
		order.setHeadcount(Integer.valueOf(headcount));
		// emptyToNull sends blank optional text as null and trims the rest.
		order.setEventType(emptyToNull(mEdtEventType.getText().toString()));
		order.setBuyerName(buyerName);
		order.setBuyerCompany(emptyToNull(mEdtBuyerCompany.getText().toString()));
		order.setBuyerMobileNum(emptyToNull(mobile));
		order.setComments(emptyToNull(mEdtComments.getText().toString()));

		showProgressDialog();
		OrderHttpClient client = OrderHttpClient.getInstance(mActivity);
		// Add mode creates the order; every other mode updates it, though the save button exists
		// only in add and edit mode.
		if (mAction == Constants.ACTION_ADD_ORDER_FROM_SCHEDULE) {
			client.addOrder(order, callback(MSG_ADDED));
		} else {
			client.updateOrder(order, callback(MSG_SAVED));
		}
	}

	private static String emptyToNull(String s) {
		// Returns the trimmed text, so stored values never have spaces at either end, and
		// whitespace-only text gives null.
		return s == null || s.trim().length() < 1 ? null : s.trim();
	}

	/** After any change: the schedule reloads when it shows again, the order list at once. */
	private void onOrderChanged() {
		// Written through the application context, so the flag outlives this page; the schedule
		// reads it when it shows again.
		PrefsUtils.setBooleanValue(AppUtils.getAppContext(),
				PrefsUtils.KEY_BACK_FROM_ORDER_DETAIL_CHANGED, true);
		sendBroadcast(new Intent(Constants.ACTION_ORDERS_RELOAD));
	}

	/** Gets the confirmed decline of this order and asks for its reason. */
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The decline dialog broadcasts with the order id, and only the page showing that same
			// order continues, so any other open order page ignores it.
			String orderId = intent.getStringExtra(Constants.EXTRAS_KEY_ORDERID);
			MLog.d(TAG, "onReceive() orderId=" + orderId);
			if (orderId != null && orderId.equals(mOrderId)) {
				// The reason dialog's request answers through callback like every other request,
				// and the result arrives as MSG_DECLINED.
				AppUtils.showDeclineReasonDialog(mActivity, orderId, callback(MSG_DECLINED));
			}
		}
	};

	/**
	 * Every order request answers with the order: a 200 is parsed and handed to the handler as
	 * what; no answer is MSG_NETWORK_NA; anything else MSG_FAILURE with the server's message.
	 * Runs on the request's worker thread.
	 */
	private RequestConstants.RequestRawResultCallback callback(final int what) {
		// Each request gets its own callback, which carries the message code a success is handled
		// as.
		return new RequestConstants.RequestRawResultCallback() {
			@Override
			public void onRequestRawResult(EtResponse response) {
				Message msg;
				// A null response means there was no answer at all.
				if (response == null) {
					msg = mHandler.obtainMessage(MSG_NETWORK_NA);
				} else {
					String body = response.getResponseBody();
					MLog.d(TAG, "responseCode=" + response.getResponseCode() + ",responseBody=" + body);
					// Only status 200 with a body counts as success; any other code, or a 200
					// without a body, is a failure.
					if (response.getResponseCode() == 200 && body != null) {
						try {
							OrderRsp order = new JSONDeserializer<OrderRsp>().deserialize(body,
									OrderRsp.class);
							// The parsed order travels as msg.obj; MSG_ADDED and MSG_SAVED ignore
							// it.
							msg = mHandler.obtainMessage(what, order);
						} catch (Exception e) {
							MLog.e(TAG, e);
							// A parse failure sends no text, so the handler shows the generic
							// response error.
							msg = mHandler.obtainMessage(MSG_FAILURE);
						}
					} else {
						msg = mHandler.obtainMessage(MSG_FAILURE, failureMessage(body));
					}
				}
				mHandler.sendMessage(msg);
			}
		};
	}

	/** The "message" of an error body, or null. */
	private static String failureMessage(String body) {
		if (body == null) {
			return null;
		}
		try {
			// optString with a null fallback gives null when the key is missing, and empty text
			// also becomes null, so the handler falls back to its own message.
			String message = new JSONObject(body).optString(ApiConstants.API_FAILURE_MESSAGE, null);
			return message == null || message.length() < 1 ? null : message;
		} catch (Exception e) {
			// A body that is not a JSON object also gives null.
			return null;
		}
	}

	/**
	 * Built on the UI thread together with the activity, so handleMessage runs there, while
	 * callback posts to it from the request's worker thread.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Replies that arrive after the page has started closing are dropped, so no toast or
			// view change reaches a finishing activity.
			if (isFinishing()) {
				return;
			}
			// Every reply ends the wait, whatever its outcome.
			hideProgressDialog();
			switch (msg.what) {
			case MSG_ORDER_LOADED:
				setOrder((OrderRsp) msg.obj);
				break;
			case MSG_CONFIRMED:
				setOrder((OrderRsp) msg.obj);
				onOrderChanged();
				AppUtils.toastShort(mActivity, R.string.order_confirm_success);
				break;
			case MSG_DECLINED:
				setOrder((OrderRsp) msg.obj);
				onOrderChanged();
				AppUtils.toastShort(mActivity, R.string.order_decline_success);
				break;
			case MSG_ADDED:
				onOrderChanged();
				AppUtils.toastShort(mActivity, R.string.order_add_success);
				// Add and save close the page after notifying the other screens; confirm and
				// decline keep it open and redraw it from the server's order.
				finish();
				break;
			case MSG_SAVED:
				onOrderChanged();
				AppUtils.toastShort(mActivity, R.string.save_success_title);
				finish();
				break;
			case MSG_NETWORK_NA:
				AppUtils.toastShort(mActivity, R.string.network_na);
				break;
			case MSG_FAILURE:
				// Shows the server's message when callback found one, and otherwise the generic
				// text.
				if (msg.obj != null) {
					AppUtils.toastShort(mActivity, (String) msg.obj);
				} else {
					AppUtils.toastShort(mActivity, R.string.response_error);
				}
				break;
			default:
				break;
			}
		}
	};

	private void setOrder(OrderRsp order) {
		mOrder = order;
		// Keeps the earlier id when the reply lacks one, so mReceiver still matches decline
		// broadcasts.
		mOrderId = order.getOrderId() != null ? order.getOrderId() : mOrderId;
		// Stored as midnight, and save adds the start hour back, so an order at 14:00 with start
		// hour 14 is saved at 14:00 again.
		mEventDay = order.getEventDate() > 0 ? startOfDay(order.getEventDate()) : 0;
		// Redraws everything from the new order, including which buttons show.
		showOrder();
	}
}
