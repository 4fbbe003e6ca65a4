/*
 * Shows a booking schedule as a grid with one column per space and 30 day rows, starting 7 days
 * before mDate. getSchedules computes the date window and sends the request. mCallBackSchedules
 * parses the reply into mScheduleResponse and posts a message to HandlerSchedules, which starts
 * MyTask. MyTask runs showData in the background to flatten the reply into spaces and per-day
 * cells, then calls showView or showEmptyView on the main thread. mHandler is given to the
 * schedule adapter, and its MSG_ADAPTER_DOWN case hides the progress dialog and restores the saved
 * scroll. onStart uses shared-preference flags and mBackFromSpaceNoChange to decide whether to
 * reload, and the date picker changes mDate and reloads.
 */
package com.brarorio.huizhang.order;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;

import com.brarorio.http.request.EtResponse;
import com.brarorio.http.request.RequestConstants;
import com.brarorio.huizhang.R;
import com.brarorio.huizhang.base.BaseFragment;
import com.brarorio.huizhang.common.ActivityFactory;
import com.brarorio.huizhang.common.AppUtils;
import com.brarorio.huizhang.common.Constants;
import com.brarorio.huizhang.common.PrefsUtils;
import com.brarorio.huizhang.main.MainApplication;
import com.brarorio.huizhang.order.rsp.SearchScheduleResponse;
import com.brarorio.huizhang.schedule.Event;
import com.brarorio.huizhang.schedule.EventDate;
import com.brarorio.huizhang.schedule.MyGridView;
import com.brarorio.huizhang.schedule.Space;
import com.brarorio.huizhang.schedule.SpaceAdapter;
import com.brarorio.huizhang.schedule.SpaceEvent;
import com.brarorio.huizhang.schedule.SyncHorizontalScrollView;
import com.brarorio.huizhang.schedule.UtilTools;
import com.brarorio.huizhang.schedule.rsp.PlaceSchedule;
import com.brarorio.huizhang.schedule.rsp.SpaceSchedule;
import com.brarorio.log.MLog;
import com.brarorio.utils.DateUtils;
import com.brarorio.widget.TitleBarView;
import com.umeng.analytics.MobclickAgent;

import flexjson.JSONDeserializer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class OrderScheduleFragment extends BaseFragment {
	private final String TAG = OrderScheduleFragment.class.getSimpleName();
	private TitleBarView mTitleBarView;
	private View mLayout;
	private MyGridView mGridSpace;
	private ListView mListLeftDate;
	private ListView mListSpaceSchedule;
	private ListView mListSpaceScheduleTemp;
	private SyncHorizontalScrollView mHorsvSpace, mHorsvSpaceSchedule;
	private View mViewTitle;
	private ImageView mImgRefresh;
	private ArrayList<Space> mSpaces;
	private SearchScheduleResponse mScheduleResponse;
	private ScrollView mScrollBody;
	private View mLineEmpty, mLineBody;
	private MyTask mTask;
	/**
	 * Center date of the loaded window. It stays null until setEventDate sets it, and if it is
	 * still null in onActivityCreated it becomes the current time there.
	 */
	private Date mDate = null;
	/**
	 * Set in onActivityResult and used once by the next onStart, which skips reloading and clears
	 * it.
	 */
	private boolean mBackFromSpaceNoChange = false;
	/**
	 * Read by initTitleBar for the button titles and by both click listeners. The constructor
	 * resets it to SCHEDULE_FROM_TAB, so setFrom has to be called after construction and before
	 * onActivityCreated for the titles to match.
	 */
	private int mFrom = Constants.SCHEDULE_FROM_TAB;
	public void setFrom(int from) {
		MLog.d(TAG, "ScheduleFragment from=" + from);
		this.mFrom = from;
	}
	/**
	 * eDate must be epoch milliseconds written as a decimal string, and a non-numeric value makes
	 * Long.parseLong throw NumberFormatException. A null leaves mDate unchanged. To affect the
	 * first load this must run before onStart, which calls getSchedules.
	 */
	public void setEventDate(String eDate) {
		MLog.d(TAG, "ScheduleFragment setEventDate=" + eDate);
		if (null != eDate) {
			long d1 = Long.parseLong(eDate);
			mDate = new Date(d1);
		}
	}
	
	public  OrderScheduleFragment() {
		MLog.d(TAG, "ScheduleFragment");
		this.mFrom = Constants.SCHEDULE_FROM_TAB;
	}
	


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		MLog.d(TAG, "onAttach");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MLog.d(TAG, "onCreate");
		mPageTAG = TAG;
		// Default scroll is x 0 and y 700dp converted to pixels. MSG_ADAPTER_DOWN applies these
		// after the first draw unless onStop or a refresh has replaced them.
		mBodyScrollX = 0;
		mBodyScrollY = AppUtils.dip2px(mActivity, 700);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		MLog.d(TAG, "onCreateView");
		mLayout = inflater.inflate(R.layout.schedule_fragment_layout, container, false);
		
		return mLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		MLog.d(TAG, "onActivityCreated");
		if (mDate == null) {
			mDate = new Date();
		}

		this.initTitleBar();
		// Created before onStart's first getSchedules, because the network callback posts to this
		// handler.
		mHandlerSchedules = new HandlerSchedules(mActivity);
		// Stays up until a HandlerSchedules error case, showData with no spaces, or
		// MSG_ADAPTER_DOWN hides it.
		this.showProgressDialog();
		
	}
	@Override
    public void onStart() {
		super.onStart();
		// Both flags are reread from shared preferences on every start.
		mFromDetail = PrefsUtils.getBooleanValue(AppUtils.getAppContext(), "fromOrderDetail");
		mBackFromDetail = PrefsUtils.getBooleanValue(AppUtils.getAppContext(), "backFromOrderDetail");
		MLog.d(TAG, "#############################onStart() mFirstRun=" + mFirstRun + ",mFromDetail=" + mFromDetail);
		
		// The first start always loads. A later start loads only when fromOrderDetail is set and
		// backFromOrderDetail is not, and then clears fromOrderDetail. When backFromOrderDetail is
		// set, only that flag is cleared, so fromOrderDetail stays set and a later start with no
		// back flag reloads. A return from space management with no change skips all of this, and
		// mFirstRun is not cleared in that case.
		if (!mBackFromSpaceNoChange) {
			if (mFirstRun) {
				getSchedules();
				mFirstRun = false;
			} else if (mFromDetail) {
				if (mBackFromDetail) {
					mBackFromDetail = false;
					PrefsUtils.setBooleanValue(AppUtils.getAppContext(), "backFromOrderDetail", false);
				} else {
					getSchedules();
					mFromDetail = false;
					PrefsUtils.setBooleanValue(AppUtils.getAppContext(), "fromOrderDetail", false);
				}
			} 
		} else {
			mBackFromSpaceNoChange = false;
		}
    }
	
	@Override
    public void onResume() {
    	super.onResume();
    }
	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Saves the body scroll so that mHandler's MSG_ADAPTER_DOWN can restore it after the next
	 * redraw.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if (mScrollBody != null) {
			mBodyScrollX = mScrollBody.getScrollX();
			mBodyScrollY = mScrollBody.getScrollY();
			MLog.d(TAG, "<<<<<<<<<<<<onStop(): scrollX=" + mBodyScrollX + ",y=" + mBodyScrollY);
		}
	}
	private void initTitleBar() {
		mTitleBarView = (TitleBarView) mLayout.findViewById(R.id.title_bar);
		mTitleBarView.setTitle(mActivity.getResources().getString(
				R.string.main_tab2_title));
		// When mFrom is SCHEDULE_FROM_TAB, the left button opens the date picker and the right
		// button opens space management. Any other value turns the left button into back, which
		// finishes the activity, and the right button into the date picker.
		if (mFrom == Constants.SCHEDULE_FROM_TAB) {
			mTitleBarView.setLeftBtnTitle(mActivity.getResources().getString(
					R.string.calendar_selectdate_title));
		} else {
			Drawable drawable= getResources().getDrawable(R.drawable.ic_back_title);  
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			mTitleBarView.setLeftBtnDrawable(drawable, null, null, null);
		}
		mTitleBarView.setLeftBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mFrom == Constants.SCHEDULE_FROM_TAB) {
					MobclickAgent.onEvent(mActivity, "Schedule_Calendar");
					// The picker opens on today's date, not on mDate.
					Calendar c = Calendar.getInstance(Locale.CHINA);
					c.setTime(new Date());
					int year = c.get(Calendar.YEAR);
					int month = c.get(Calendar.MONTH);
					int day = c.get(Calendar.DAY_OF_MONTH);
					DatePickerDialog dpd = new DatePickerDialog(mActivity,
							mDatePickerlistener, year, month, day);
					dpd.show();

				} else {

					mActivity.finish();
				}
			}

		});
		if (mFrom == Constants.SCHEDULE_FROM_TAB) {
			mTitleBarView.setRightBtnTitle(mActivity.getResources().getString(
					R.string.calendar_spacemanage_title));
		} else {
			mTitleBarView.setRightBtnTitle(mActivity.getResources().getString(
					R.string.calendar_selectdate_title));
		}
		mTitleBarView.setRightBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mFrom == Constants.SCHEDULE_FROM_TAB) {
					MobclickAgent.onEvent(mActivity, "Schedule_RoomsManage");
					// The result arrives in onActivityResult under REQUEST_CODE_SPACE_MANAGE.
					Intent intent = ActivityFactory
							.getActivity(ActivityFactory.SPACE_MANAGE_ACTIVITY);
					startActivityForResult(intent, Constants.REQUEST_CODE_SPACE_MANAGE);
					
				} else {
					MobclickAgent.onEvent(mActivity, "Schedule_Calendar");
					Calendar c = Calendar.getInstance(Locale.CHINA);
					c.setTime(new Date());
					int year = c.get(Calendar.YEAR);
					int month = c.get(Calendar.MONTH);
					int day = c.get(Calendar.DAY_OF_MONTH);
					DatePickerDialog dpd = new DatePickerDialog(mActivity,
							mDatePickerlistener, year, month, day);
					dpd.show();
				}
			}

		});

	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are looked at, so a cancelled space-management screen leaves
		// mBackFromSpaceNoChange false and the next onStart follows its usual checks.
		if (resultCode == Activity.RESULT_OK) {
			if (Constants.REQUEST_CODE_SPACE_MANAGE == requestCode) {
				// The space-management screen opened from the right title button.
				// The extra tells onStart whether it can skip reloading.
				mBackFromSpaceNoChange = data.getBooleanExtra("backfromspacenochange", false);
				MLog.d(TAG, "onActivityResult() mBackFromSpaceNoChange=" + mBackFromSpaceNoChange);
			}
		}
	}
	/**
	 * Used when showData found no spaces. It hides the grid body and shows the empty layout.
	 */
	private void showEmptyView() {
		MLog.d(TAG, "showEmptyView()");
		mLineBody = mLayout.findViewById(R.id.line_body);
		mLineEmpty = mLayout.findViewById(R.id.line_empty);
		mLineBody.setVisibility(View.GONE);
		mLineEmpty.setVisibility(View.VISIBLE);
	}
	/**
	 * Runs on the main thread after showData. It looks the views up again and rebuilds every
	 * adapter from the fields showData just replaced.
	 */
	private void showView() {
		MLog.d(TAG, ">>>>>>>>>>>>>>>>>>>>>>showView() begin time=" + DateUtils.getNowLong());
		mLineEmpty = mLayout.findViewById(R.id.line_empty);
		mLineEmpty.setVisibility(View.GONE);
		mLineBody = mLayout.findViewById(R.id.line_body);
		mLineBody.setVisibility(View.VISIBLE);
		mImgRefresh = (ImageView) mLayout.findViewById(R.id.img_refresh);
		mImgRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saves the current scroll so the MSG_ADAPTER_DOWN that follows the refresh
				// returns to the same spot.
				mBodyScrollX = mScrollBody.getScrollX();
				mBodyScrollY = mScrollBody.getScrollY();
				showProgressDialog();
				getSchedules();
			}
		});
		mScrollBody = (ScrollView) mLayout.findViewById(R.id.scroll_body);
		mListLeftDate = (ListView) mLayout.findViewById(R.id.left_container_listview);
		mListSpaceSchedule = (ListView) mLayout.findViewById(R.id.right_container_listview);

		mHorsvSpace = (SyncHorizontalScrollView) mLayout.findViewById(R.id.title_horsv);
		mHorsvSpaceSchedule = (SyncHorizontalScrollView) mLayout
				.findViewById(R.id.content_horsv);
		mGridSpace = (MyGridView) mLayout.findViewById(R.id.grid_meetingroom);

		mViewTitle = mLayout.findViewById(R.id.left_title_container);
		// Each horizontal scroll view is handed the other, pairing the space header row with the
		// schedule body.
		mHorsvSpace.setScrollView(mHorsvSpaceSchedule);
		mHorsvSpaceSchedule.setScrollView(mHorsvSpace);
		mHorsvSpace.setOverScrollMode(View.OVER_SCROLL_NEVER);
		mHorsvSpaceSchedule.setOverScrollMode(View.OVER_SCROLL_NEVER);
		mGridSpace.setNumColumns(mSpaceCount);
		ViewGroup.LayoutParams params = mGridSpace
				.getLayoutParams();
		// The column width is density times GRID_WIDTH, truncated to int, and the grid is that
		// width times the space count. For example, with density 2.0 and three spaces, each column
		// is 2×GRID_WIDTH px and the grid is 6×GRID_WIDTH px wide.
		int columnWidth = Float.valueOf(MainApplication.mDensity * Constants.GRID_WIDTH).intValue();
		params.width = mSpaceCount * columnWidth;
		mGridSpace.setLayoutParams(params);
		mSpaceAdapter = new SpaceAdapter(mActivity);
		mSpaceAdapter.setDatas(mSpaces);
		mGridSpace.setAdapter(mSpaceAdapter);
		
		mEventDateAdapter = new EventDateAdapter(mActivity, mEventDates);
		mListLeftDate.setAdapter(mEventDateAdapter);
		
		UtilTools.setListViewHeightBasedOnChildren(mListLeftDate);
		mListSpaceSchedule.setFastScrollEnabled(false);
		
		// The adapter gets mHandler. MSG_ADAPTER_DOWN on it shows the left title, hides the progress
		// dialog and restores the saved scroll position.
		mSpaceScheduleAdapter = new SpaceEventScheduleAdapter(mActivity, mHandler, mSpaceSchedule, mSpaceCount);
		mListSpaceSchedule.setAdapter(mSpaceScheduleAdapter);
		MLog.d(TAG, "UtilTools.setListViewHeightBasedOnChildren(mListSpaceSchedule)");
		UtilTools.setListViewHeightBasedOnChildren(mListSpaceSchedule);
		MLog.d(TAG, ">>>>>>>>>>>>>>>>>>>>>>showView() end time=" + DateUtils.getNowLong());
	}

	/**
	 * The window runs from midnight seven days before mDate to midnight 23 days after it, 30 days
	 * in all. For example, if mDate is day D at 15:30, startD is D−7 at 00:00 and endD is D+23 at
	 * 00:00. The request is asynchronous, and its result reaches mCallBackSchedules.
	 */
	private void getSchedules() {
		Calendar c = Calendar.getInstance(Locale.CHINA);
		c.setTime(mDate);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.DAY_OF_YEAR, -7);
		long startD = c.getTime().getTime();
		c.add(Calendar.DAY_OF_YEAR, 30);
		long endD = c.getTime().getTime();
		this.showProgressDialog();
		MLog.d(TAG, "------------startD=" + DateUtils.getyyyyMMddHHmmss(startD) + ",endD=" + DateUtils.getyyyyMMddHHmmss(endD));
		OrderHttpClient client = OrderHttpClient.getInstance(mActivity);
		client.getSchedules(startD, endD, mCallBackSchedules);
		
	}
	
    /**
     * Reports the outcome to mHandlerSchedules as a message. MSG_RESPONSE_SUCCESS means parsed
     * successfully, MSG_RESPONSE_FAILURE means a non-200 status, an empty body or a parse error, and
     * MSG_NETWORK_NA means no response at all.
     */
    RequestConstants.RequestRawResultCallback mCallBackSchedules = new RequestConstants.RequestRawResultCallback() {

        @Override
        public void onRequestRawResult(EtResponse response) {
        	
            if (null != response ) {
            	if (response.getResponseCode() == 200) {
            		String responseBody = response.getResponseBody();
            		MLog.d(TAG, "responseBody=" + response.getResponseBody());
                    if (responseBody != null) {
                    	try {
                        	mScheduleResponse = new JSONDeserializer<SearchScheduleResponse>()
            						.deserialize(responseBody, SearchScheduleResponse.class);
            				// The parsed result is kept in mScheduleResponse. MyTask reads it when
            				// MSG_RESPONSE_SUCCESS starts it.
            				Message msg = mHandlerSchedules.obtainMessage(RequestConstants.MSG_RESPONSE_SUCCESS);
            				mHandlerSchedules.sendMessage(msg);
            			} catch (Exception e) {
            				e.printStackTrace();
            				Message msg = mHandlerSchedules.obtainMessage(RequestConstants.MSG_RESPONSE_FAILURE);
            				mHandlerSchedules.sendMessage(msg);

            			}
                    } else {
                    	Message msg = mHandlerSchedules.obtainMessage(RequestConstants.MSG_RESPONSE_FAILURE);
        				mHandlerSchedules.sendMessage(msg);
			
                    }
            	} else {
					Message msg = mHandlerSchedules.obtainMessage(RequestConstants.MSG_RESPONSE_FAILURE);
					mHandlerSchedules.sendMessage(msg);
				}
            	

            } else {
            	Message msg = mHandlerSchedules.obtainMessage(RequestConstants.MSG_NETWORK_NA);
				mHandlerSchedules.sendMessage(msg);
			}
        }
    };
    
	/**
	 * Runs on MyTask's background thread. Each SpaceSchedule of each PlaceSchedule becomes a
	 * Space, indexed in reply order, and each event is copied once for every date
	 * getDatesBetween2Date returns between its start and end. For example, an event spanning three
	 * dates in the space at index 2 yields three Events, each with spaceIndex 2.
	 */
	private void showData() {
		MLog.d(TAG, ">>>>>>>>>>>>>>>>>>>>>>showData() begin time=" + DateUtils.getNowLong());
		mSpaces = new ArrayList<Space>();
		
		int spaceIndex = 0;
		ArrayList<Event> sEvents = new ArrayList<Event>();
		if (mScheduleResponse != null) {
			if (mScheduleResponse.getSchedules() != null) {
				ArrayList<PlaceSchedule> pss = mScheduleResponse.getSchedules();
				for (PlaceSchedule ps : pss) {
					ArrayList<SpaceSchedule> sss = ps.getSpaceSchedules();
					for (SpaceSchedule ss : sss) {
						String spaceName = ss.getSpaceName();
						// Spaces with no name get an empty string, so a Space never receives a
						// null name.
						if (spaceName == null ) {
							spaceName = "";
						}
						Space sp = new Space();
						sp.setId(ss.getSpaceId());
						sp.setName(spaceName);
						sp.setPlaceId(ps.getPlaceId());
						sp.setPlaceName(ps.getPlaceName());
						sp.setIndex(spaceIndex);
						// The default order is index+1000, which keeps reply order when no saved
						// order is applied.
						sp.setOrder(spaceIndex + 1000);
						mSpaces.add(sp);
						if (ss.getEvents() != null) {
							ArrayList<Event> tempEs = ss.getEvents();
							for (Event event : tempEs) {
								ArrayList<String> dates = DateUtils.getDatesBetween2Date(event.getStartDate(), event.getEndDate()); 
								for(String s : dates) {
									Event se = new Event();
									se.seteDate(s);
									se.seteSpaceID(ss.getSpaceId());
									se.setOrderId(event.getOrderId());
									se.setBuyerCompany(event.getBuyerCompany());
									se.setBuyerName(event.getBuyerName());
									se.setFlag(event.getFlag());
									se.setEventType(event.getEventType());
									se.setHeadcount(event.getHeadcount());
									se.setStartDate(event.getStartDate());
									se.setEndDate(event.getEndDate());
									se.setStartHour(event.getStartHour());
									se.setSpaceIndex(spaceIndex);
									sEvents.add(se);
								}
							}
						}
						spaceIndex++;
					}

				}
			}
		}
		
		String sortedSpaceStr = PrefsUtils.getString(mActivity, "sequenceList");
		MLog.d(TAG, "sortedSpaceStr=" + sortedSpaceStr);
		// A null, empty or one-character saved string skips re-ordering, so spaces keep their
		// reply indices.
		if (null != sortedSpaceStr && sortedSpaceStr.trim().length() > 1) {
			JSONObject jsonObj;
			try {
				jsonObj = new JSONObject(sortedSpaceStr);
				// Spaces in the saved map take its value, and all others get 1000. For example, a
				// map of a→1 and b→0 with spaces a, b, c gives orders 1, 0, 1000, and the sort
				// yields b, a, c. Collections.sort is stable, so ties keep reply order.
				for (Space space : mSpaces) {
					int order = 1000;
					if (jsonObj.has(space.getId())) {
						order = jsonObj.getInt(space.getId());
					}
					space.setOrder(order);
					MLog.d(TAG, "id=" + space.getId() + ",name=" + space.getName() + ",order=" + space.getOrder());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			SortComparator comparator = new SortComparator();
			Collections.sort(mSpaces, comparator);
			int sortedIndex = 0;
			// Indices are reassigned in sorted order, and every event whose space id matches is
			// moved to the new index, so events stay under the right column.
			for (Space space : mSpaces) {
				space.setIndex(sortedIndex);
				for (Event event : sEvents) {
					if (event.geteSpaceID().equals(space.getId())) {
						event.setSpaceIndex(space.getIndex());
					}
				}
				sortedIndex++;
				MLog.d(TAG, "after sort id=" + space.getId() + ",name=" + space.getName() + ",order=" + space.getOrder());
			}
		}
		
		// Every run builds new containers, so showView never sees rows from an earlier load.
		mSpaceCount = mSpaces.size();
		mDates = new SparseArray<String>();
		mEventDates = new SparseArray<EventDate>();
		mSpaceSchedule = new  SparseArray<SpaceEventSchedule>();
		// With no spaces the progress dialog is hidden here. Otherwise it stays up until mHandler
		// receives MSG_ADAPTER_DOWN.
		if (mSpaceCount < 1) {
			hideProgressDialog();
		} else {
			Calendar c = Calendar.getInstance(Locale.CHINA);
			Date d2 = mDate;
			c.setTime(d2);
			c.add(Calendar.DAY_OF_YEAR, -7);
			// Builds 30 day rows, keys 0 to 29, starting 7 days before mDate, which is the same
			// window getSchedules requested. mDate itself lands on key 7.
			for (int i = 0; i < 30; i++) {
				d2 = c.getTime();
				int year = c.get(Calendar.YEAR);
				// Calendar months start at 0, so January is stored as "1".
				int month = c.get(Calendar.MONTH) + 1;
				int day = c.get(Calendar.DATE);
				String week = DateUtils.getWeek(mActivity, c);
				String dateStr = DateUtils.dateToString(d2, "yyyy-MM-dd");
				mDates.put(i, dateStr);
				EventDate eDate = new EventDate();
				eDate.setDate(dateStr);
				eDate.setYear(String.valueOf(year));
				eDate.setMonth(String.valueOf(month));
				eDate.setDay(String.valueOf(day));
				eDate.setWeek(week);
				eDate.setWeek(week);
				mEventDates.put(i, eDate);
				SpaceEventSchedule spaceSchedule = new SpaceEventSchedule();
				spaceSchedule.setDate(dateStr);
				SparseArray<SpaceEvent> spaceEvents = new SparseArray<SpaceEvent>();
				for (Space space : mSpaces) {
					SpaceEvent spaceEvent = new SpaceEvent();
					spaceEvent.setDate(dateStr);
					spaceEvent.setSpaceId(space.getId());
					spaceEvent.setSpaceName(space.getName());
					spaceEvent.setPlaceId(space.getPlaceId());
					spaceEvent.setPlaceName(space.getPlaceName());
					ArrayList<Event> events = new ArrayList<Event>();
					spaceEvent.setEvents(events);
					// Cells are keyed by space index, the same value each event carries, so the
					// lookup below finds the right column.
					spaceEvents.put(space.getIndex(), spaceEvent);
					
				}
				spaceSchedule.setSpaceEvents(spaceEvents);
				mSpaceSchedule.put(i, spaceSchedule);
				c.add(Calendar.DAY_OF_YEAR, 1);
			}
			for (Event event : sEvents) {
				String eDay = event.geteDate();
				int eSpaceIndex = event.getSpaceIndex();
				// Event dates outside the 30 rows return -1 and are dropped.
				int dayKey = getDatesKey(eDay);
				if (dayKey >= 0) {
					SpaceEventSchedule daySchedule = mSpaceSchedule.get(dayKey);
					SparseArray<SpaceEvent> spaceEvents = daySchedule.getSpaceEvents();
					SpaceEvent spaceEvent = spaceEvents.get(eSpaceIndex);
					ArrayList<Event> events = spaceEvent.getEvents();
					if (events != null) {
						events.add(event);
					}
					
				}
	
			}
			
			MLog.d(TAG, ">>>>>>>>>>>>>>>>>>>>>>showData() end time=" + DateUtils.getNowLong());
			
		}

	}
	/**
	 * Scans the rows linearly and returns the key of the first "yyyy-MM-dd" string that ends with
	 * date, or -1 if none does. A full date in the same format matches only an identical string,
	 * because both strings have the same length.
	 */
	private int getDatesKey(String date) {
		int result = -1;
		int size = mDates.size();
		for (int i = 0; i < size; i++) {
			if (mDates.valueAt(i).endsWith(date)) {
				result = mDates.keyAt(i);
				break;
			}
		}
		return result;
	}
	private EventDateAdapter mEventDateAdapter;
	private int mSpaceCount;
	private SparseArray<String> mDates;
	private SparseArray<EventDate> mEventDates;
	private SpaceAdapter mSpaceAdapter;
	private SpaceEventScheduleAdapter mSpaceScheduleAdapter;
	private SparseArray<SpaceEventSchedule> mSpaceSchedule;
	
	/**
	 * Sorts ascending by order, and equal orders compare as 0. For example, orders 3 and 1000 put
	 * the space with 3 first.
	 */
	public class SortComparator implements Comparator<Space>{ 
		@Override 
		public int compare(Space lhs, Space rhs) { 
			return rhs.getOrder() > lhs.getOrder()? -1:rhs.getOrder() < lhs.getOrder()?1:0; 
		} 
	} 
	

	/**
	 * Moves the data rebuild off the main thread. onPostExecute then picks the view on the main
	 * thread from the mSpaceCount that showData set.
	 */
	private class MyTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			// 任务启动，可以在这里显示一个对话框，这里简单处理
			MLog.i(TAG, "onPreExecute() called");
		}

		@Override
		protected String doInBackground(String... params) {
			// 在后台整理排期数据
			MLog.i(TAG, "doInBackground(Params... params) called");
			showData();
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... progresses) {
			MLog.i(TAG, "onProgressUpdate(Progress... progresses) called");
		}

		@Override
		protected void onPostExecute(String result) {
			// 对UI控件进行更新
			MLog.i(TAG, "onPostExecute(Result result) called");
		
			if (mSpaceCount > 0) {
				showView();
			} else {
				showEmptyView();
			}
		}

		@Override
		protected void onCancelled() {
			MLog.i(TAG, "onCancelled() called");
		}
	}

    /**
     * Shared by onCreate, onStop, the refresh button, updateDate and MSG_ADAPTER_DOWN.
     */
    private int mBodyScrollX = 0, mBodyScrollY = 0;
    private HandlerSchedules mHandlerSchedules;
	/**
	 * Holds the activity only weakly for its toasts. MSG_RESPONSE_SUCCESS starts MyTask, which
	 * rebuilds the data and then the view. MSG_NETWORK_NA and MSG_RESPONSE_FAILURE hide the progress
	 * dialog and show the network or response error.
	 */
	class HandlerSchedules extends Handler {

		/**
		 * outer is null once the activity has been collected, and it is passed to toastShort as it
		 * is.
		 */
		private WeakReference<Activity> mOuter;

		public HandlerSchedules(Activity activity) {
			mOuter = new WeakReference<Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Activity outer = mOuter.get();
			switch (msg.what) {
			case RequestConstants.MSG_RESPONSE_SUCCESS:
				// A new task is created for every success, and mTask keeps only the latest one.
				mTask = new MyTask();
				mTask.execute();
				break;
			case RequestConstants.MSG_RESPONSE_FAILURE:
				hideProgressDialog();
				AppUtils.toastShort(outer, R.string.response_error);
				
				break;
			case RequestConstants.MSG_NETWORK_NA:
				hideProgressDialog();
				AppUtils.toastShort(outer, R.string.network_na);
				break;
			default:
				break;
			}

		}

	}
    /**
     * MSG_ADAPTER_DOWN restores mBodyScrollX and mBodyScrollY. These hold the default 700dp, the
     * value saved in onStop, or the value saved before a refresh.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case Constants.MSG_ADAPTER_DOWN:
            	MLog.d(TAG, "MSG_ADAPTER_DOWN");
            	// The left title stays hidden until the first adapter pass reports completion.
            	mViewTitle.setVisibility(View.VISIBLE);
				hideProgressDialog();
				MLog.d(TAG, "<<<<<<<<<<<< scrollX=" + mBodyScrollX + ",y=" + mBodyScrollY);
				mScrollBody.scrollTo(mBodyScrollX,mBodyScrollY);
				break;
            default:
                break;
            }

        }

    };

	/**
	 * Makes the first onStart load unconditionally.
	 */
	private boolean mFirstRun = true;
	/**
	 * Local copies of the two preference flags, refreshed in each onStart.
	 */
	private boolean mFromDetail = false, mBackFromDetail = false;
	/**
	 * Shared by both title buttons, whichever one opens the picker in the current mFrom mode.
	 */
	private DatePickerDialog.OnDateSetListener mDatePickerlistener = new DatePickerDialog.OnDateSetListener() {

		/**
		 * @param view
		 *            The view associated with this listener.
		 * @param year
		 *            The year that was set.
		 * @param monthOfYear
		 *            The month that was set (0-11) for compatibility with
		 *            {@link java.util.Calendar}.
		 * @param dayOfMonth
		 *            The day of the month that was set.
		 */
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			Calendar c = Calendar.getInstance(Locale.CHINA);
			// Starts from mDate and replaces only its year, month and day. getSchedules zeroes
			// the time of day again anyway.
			c.setTime(mDate);
			int oYear = c.get(Calendar.YEAR);
			int oMonth = c.get(Calendar.MONTH);
			int oDay = c.get(Calendar.DAY_OF_MONTH);
			MLog.d(TAG, oYear + "=" + year + "," + oMonth + "=" + monthOfYear
					+ "," + oDay + "=" + dayOfMonth);
			c.set(Calendar.YEAR, year);
			c.set(Calendar.MONTH, monthOfYear);
			c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			c.set(Calendar.HOUR, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			// mDate is set before updateDate so that getSchedules and showData both build around
			// the new date.
			mDate = c.getTime();
			updateDate();
		}

		// Reset the scroll position and reload the schedules
		private void updateDate() {
			// The same defaults as onCreate, so a newly picked date opens at the same vertical
			// position as the first load.
			mBodyScrollX = 0;
			mBodyScrollY = AppUtils.dip2px(mActivity, 700);
			getSchedules();
		}

	};

}
