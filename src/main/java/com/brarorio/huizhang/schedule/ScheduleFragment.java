/*
 * Shows a booking grid with spaces across the top, days down the left, and each space's bookings
 * per day in the cells. Loads start in getSchedules, which asks the server for a 30-day range that
 * begins seven days before mDate. The response callback parses the reply into mScheduleResponse
 * and posts to HandlerSchedules, which starts MyTask. MyTask's background step, showData, rebuilds
 * the space list and the per-day SparseArrays, and its UI step binds the adapters in showView or
 * shows the empty view. The schedule adapter then posts MSG_ADAPTER_DOWN to mHandler, which hides
 * the progress dialog and restores the scroll saved in mBodyScrollX and mBodyScrollY. Reloads come
 * from the two refresh buttons, the date picker, a return from space management, and a preference
 * flag checked in onStart.
 */
package com.brarorio.huizhang.schedule;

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
import android.widget.TextView;

import com.brarorio.http.request.EtResponse;
import com.brarorio.http.request.RequestConstants;
import com.brarorio.huizhang.R;
import com.brarorio.huizhang.base.BaseFragment;
import com.brarorio.huizhang.common.ActivityFactory;
import com.brarorio.huizhang.common.AppUtils;
import com.brarorio.huizhang.common.Constants;
import com.brarorio.huizhang.common.PrefsUtils;
import com.brarorio.huizhang.order.OrderHttpClient;
import com.brarorio.huizhang.schedule.rsp.PlaceSchedule;
import com.brarorio.huizhang.schedule.rsp.SearchScheduleResponse;
import com.brarorio.huizhang.schedule.rsp.SpaceSchedule;
import com.brarorio.log.MLog;
import com.brarorio.utils.DateUtils;
import com.brarorio.widget.TitleBarView;
import com.umeng.analytics.MobclickAgent;

import flexjson.JSONDeserializer;
import flexjson.JSONException;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class ScheduleFragment extends BaseFragment {
	/**
	 * Also handed to the base class as mPageTAG in onCreate.
	 */
	private final String TAG = ScheduleFragment.class.getSimpleName();
	/**
	 * Number of day rows built by showData, from seven days before mDate onward. getSchedules
	 * requests 30 days, so bookings after row 19 are fetched but never placed in the grid.
	 */
	private final int SCHEDULE_COUNT = 20;
	private MyGridView mGridSpace;// 空间list
	private ListView mListSpaceSchedule;// 每日预约表
	private ListView mListLeftDate;// 最左侧的日期
	private SyncHorizontalScrollView mHorsvSpace;// 可横向滚动的空间Title
	private SyncHorizontalScrollView mHorsvSpaceSchedule;// 可横向滚动的每日priview
	private TextView mTxtSelectDate;// 选择日期
	/**
	 * Anchor day of the grid, set by setEventDate or the date picker and defaulting to now in
	 * onActivityCreated; row 7 of the grid is this day.
	 */
	private Date mDate = null;// 传递过来的日期。
	private TextView mTxtManageSpace;// 空间管理
	private SpaceAdapter mSpaceAdapter;// 左侧空间Title的Adapter
	private boolean mBackFromSpaceManagementNoChange = false;// 标记空间管理是否有更新。
	private int mFrom = Constants.SCHEDULE_FROM_MAIN;// 标识schedule来自order的从哪儿一tab生成的
	private ArrayList<Space> mSpaces;// 空间列表
	private EventDateAdapter mEventDateAdapter;// 每日
	/**
	 * True until the first onStart, which always loads; later starts reload only when the
	 * preference flag asks for it.
	 */
	private boolean mFirstRun = true;
	private boolean mBackFromDetail = false;// 是否从order详情返回。
	private boolean mBackFromDetailChanged = false;// 是否数据有更新。

	/**
	 * Written in onStop and before each refresh, applied when the adapter sends MSG_ADAPTER_DOWN;
	 * onCreate and a date change reset them to x 0 and y 700dp in pixels.
	 */
	private int mBodyScrollX;// 上次滚动的位置X
	private int mBodyScrollY;// 上次滚动的位置y

	/**
	 * The three arrays share keys 0 to SCHEDULE_COUNT-1, where key 0 is seven days before mDate;
	 * showData replaces all three on every load.
	 */
	private SparseArray<String> mDates;// key=>日期序号, value=>yyyy-MM-dd
	private SparseArray<EventDate> mEventDates;// key=>日期序号, value=>EventDate
	private SparseArray<SpaceEventSchedule> mSpaceSchedule;// key=>日期序号, value=>SpaceEventSchedule

	private SpaceEventScheduleAdapter mSpaceScheduleAdapter;
	private ScrollView mScrollBody;// 滚动容器
	private View mLayout;
	private View mLineEmpty;// 空schedule容器
	private View mLineBody; // 内容容器
	private View mViewTitle;// 左侧日期title
	private TitleBarView mTitleBarView;
	/**
	 * Written by mCallBackSchedules and read by showData inside MyTask; each successful load
	 * overwrites it.
	 */
	private SearchScheduleResponse mScheduleResponse;
	/**
	 * Space count left by the last showData; 0 selects the empty view, otherwise it sets the
	 * grid's column count and width.
	 */
	private int mSpaceCount;
	private ImageView mImgRefresh;

	public ScheduleFragment() {
		super();
		MLog.d(TAG, "ScheduleFragment");
		mFrom = Constants.SCHEDULE_FROM_MAIN;
	}
	
	public void setFrom(int from){
		MLog.d(TAG, "ScheduleFragment from="+from);
		mFrom=from;
	}
	 
	/**
	 * The string must hold epoch milliseconds; null is ignored, and a non-numeric value makes
	 * Long.parseLong throw NumberFormatException. The date only takes effect at the next
	 * getSchedules, so it must be set before the first onStart to change the first load.
	 */
	public void setEventDate(String eDate){
		MLog.d(TAG, "ScheduleFragment setEventDate="+eDate);
		if (eDate!=null){
			long d=Long.parseLong(eDate);
			mDate=new Date(d);
		}
	}
	
	public void setEventDate(long date){
		mDate = new Date(date);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		MLog.d(TAG, "===============================onAttach");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MLog.d(TAG, "================================onCreate");
		mPageTAG = TAG;
		mBodyScrollX = 0;
		// Default vertical position for the first load, 700dp converted to pixels for this screen.
		mBodyScrollY = AppUtils.dip2px(mActivity, 700);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		MLog.d(TAG, "==========================onCreateView");
		mLayout = inflater.inflate(R.layout.schedule_fragment_layout, container,
				false);
		return mLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		MLog.d(TAG, "==========================onActivityCreated");
		// With no date passed in, the grid is anchored on the current moment.
		if (mDate == null){
			mDate=new Date();
		}
		// init mHandlerSchedules and initTitleBar
		initTitleBar();
		// The handler must exist before onStart calls getSchedules, because the response callback
		// posts to it.
		mHandlerSchedules = new HandlerSchedules(mActivity);
		initView();
	}

	@Override
	public void onStart() {
		super.onStart();
		// The flag lives in preferences, so whatever sets it needs no reference to this fragment;
		// it is reset to false after the reload so later starts don't reload again.
		mBackFromDetailChanged = PrefsUtils.getBooleanValue(
				AppUtils.getAppContext(), "backFromOrderDetailChanged");
		MLog.d(TAG, "#############################onStart() mFirstRun="+mFirstRun+",mFromDetail="+mBackFromDetail+",from="+mFrom);
		// The first start always loads; later starts keep the existing grid and scroll unless the
		// flag is set.
		if (mFirstRun) {
			getSchedules();
			mFirstRun = false;
		} else {
			if (mBackFromDetailChanged) {
				mBackFromDetailChanged = false;
				getSchedules();
				PrefsUtils.setBooleanValue(AppUtils.getAppContext(),
						"backFromOrderDetailChanged", false);
			}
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

	@Override
	public void onStop() {
		super.onStop();
		// Remember the body's scroll so the next load can put it back through mHandler.
		if (mScrollBody != null) {
			mBodyScrollX = mScrollBody.getScrollX();
			mBodyScrollY = mScrollBody.getScrollY();
			MLog.d(TAG, "<<<<<<<<<<<<onStop(): scrollX=" + mBodyScrollX
					+ ",y=" + mBodyScrollY);
		}
	}

	private void initTitleBar() {
		mTitleBarView = (TitleBarView) mLayout.findViewById(R.id.title_bar);
		mTitleBarView.setTitle(mActivity.getResources().getString(
				R.string.main_tab2_title));
		Drawable drawable = getResources().getDrawable(
				R.drawable.ic_back_title);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		mTitleBarView.setLeftBtnDrawable(drawable, null, null, null);

		mTitleBarView.setLeftBtnListener(new View.OnClickListener() {
			public void onClick(View v) {
				mActivity.finish();
			}
		});
		Drawable drawableRight = getResources().getDrawable(
				R.drawable.refresh_white);
		drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(),
				drawableRight.getMinimumHeight());
		mTitleBarView.setRightBtnDrawable(null, null, drawableRight, null);
		mTitleBarView.setRightBtnListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Capture the current scroll before reloading so the rebuilt grid returns to the
				// same spot instead of the default.
				mBodyScrollX = mScrollBody.getScrollX();
				mBodyScrollY = mScrollBody.getScrollY();
				getSchedules();
			}
		});

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Back from space management. The extra defaults to true, meaning no change, so only an
		// explicit false reloads.
		if (Activity.RESULT_OK == resultCode && (Constants.REQUEST_CODE_SPACE_MANAGE == requestCode)) {
			// 从空间管理返回的数据更新
			mBackFromSpaceManagementNoChange = data.getBooleanExtra(
					"backfromspacemanagementnochange", true);
			MLog.d(TAG, "onActivityResult() mBackFromSpaceNoChange="
					+ mBackFromSpaceManagementNoChange);
			if (!mBackFromSpaceManagementNoChange) {
				getSchedules();
				mBackFromSpaceManagementNoChange = false;
			}
		}
	}

	/**
	 * Called when the response has no spaces; the dialog must be hidden here because no adapter is
	 * built to send MSG_ADAPTER_DOWN.
	 */
	private void showEmptyView() {
		MLog.d(TAG, "showEmptyView()");
		mLineBody.setVisibility(View.GONE);
		mLineEmpty.setVisibility(View.VISIBLE);
		hideProgressDialog();
	}

	private void initView() {
		mTxtSelectDate = (TextView) mLayout.findViewById(R.id.txt_select_date);
		mTxtManageSpace = (TextView) mLayout
				.findViewById(R.id.txt_manage_space);
		// The picker opens on today's date, not on mDate; the chosen day is handled by
		// mDatePickerlistener.
		mTxtSelectDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(mActivity, "Schedule_Calendar");
				Calendar c = Calendar.getInstance(Locale.CHINA);
				c.setTime(new Date());
				int year = c.get(Calendar.YEAR); // 获取当前年份
				int month = c.get(Calendar.MONTH);// 获取当前月份
				int day = c.get(Calendar.DAY_OF_MONTH);// 获取当前日
				DatePickerDialog dpd = new DatePickerDialog(mActivity,
						mDatePickerlistener, year, month, day);
				dpd.show();// 显示DatePickerDialog组件
			}

		});
		mTxtManageSpace.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(mActivity, "Schedule_RoomsManage");
				// 打开空间管理
				Intent intent = ActivityFactory.getActivity(ActivityFactory.SPACE_MANAGE_ACTIVITY);
				startActivityForResult(intent, Constants.REQUEST_CODE_SPACE_MANAGE);
			}

		});

		mLineEmpty = mLayout.findViewById(R.id.line_empty);
		mLineBody = mLayout.findViewById(R.id.line_body);
		mImgRefresh = (ImageView) mLayout.findViewById(R.id.img_refresh);
		mImgRefresh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mBodyScrollX = mScrollBody.getScrollX();
				mBodyScrollY = mScrollBody.getScrollY();
				getSchedules();
			}
		});
		mScrollBody = (ScrollView) mLayout.findViewById(R.id.scroll_body);
		mListLeftDate = (ListView) mLayout
				.findViewById(R.id.left_container_listview);
		mListSpaceSchedule = (ListView) mLayout
				.findViewById(R.id.right_container_listview);
		mHorsvSpace = (SyncHorizontalScrollView) mLayout
				.findViewById(R.id.title_horsv);
		mHorsvSpaceSchedule = (SyncHorizontalScrollView) mLayout
				.findViewById(R.id.content_horsv);
		mGridSpace = (MyGridView) mLayout.findViewById(R.id.grid_meetingroom);
		mViewTitle = mLayout.findViewById(R.id.left_title_container);

		// Each horizontal scroller is given the other, so the space title row and the schedule
		// body scroll sideways together; over-scroll is turned off on both.
		mHorsvSpace.setScrollView(mHorsvSpaceSchedule);
		mHorsvSpaceSchedule.setScrollView(mHorsvSpace);
		mHorsvSpace.setOverScrollMode(View.OVER_SCROLL_NEVER);
		mHorsvSpaceSchedule.setOverScrollMode(View.OVER_SCROLL_NEVER);
	}

	/**
	 * Must run on the UI thread after showData has filled mSpaces, mEventDates and mSpaceSchedule;
	 * it builds fresh adapters each time rather than updating the old ones.
	 */
	private void showView() {
		mLineEmpty.setVisibility(View.GONE);
		mLineBody.setVisibility(View.VISIBLE);
		mGridSpace.setNumColumns(mSpaceCount);
		ViewGroup.LayoutParams params = mGridSpace.getLayoutParams();
		// 按空间数量计算view的宽度
		params.width = AppUtils.dip2px(mActivity, (mSpaceCount * Constants.GRID_WIDTH));
		mGridSpace.setLayoutParams(params);

		mSpaceAdapter = new SpaceAdapter(mActivity);
		mSpaceAdapter.setDatas(mSpaces);
		mGridSpace.setAdapter(mSpaceAdapter);

		mEventDateAdapter = new EventDateAdapter(mActivity,mEventDates);
		mListLeftDate.setAdapter(mEventDateAdapter);
		UtilTools.setListViewHeightBasedOnChildren(mListLeftDate);

		mListSpaceSchedule.setFastScrollEnabled(false);

		// The adapter posts MSG_ADAPTER_DOWN to mHandler when loaded, which hides the progress
		// dialog and restores the scroll.
		mSpaceScheduleAdapter = new SpaceEventScheduleAdapter(mActivity, mHandler,
				mSpaceSchedule,mSpaceCount);
		mSpaceScheduleAdapter.setFrom(mFrom);
		mListSpaceSchedule.setAdapter(mSpaceScheduleAdapter);
		MLog.d(TAG, "UtilTools.setListViewHeightBasedOnChildren(mListSpaceSchedule)");
		UtilTools.setListViewHeightBasedOnChildren(mListSpaceSchedule);
		
	}

	// 从服务器获取每日预约schedule
	private void getSchedules() {
		//取从前一周开始30天的event。
		Calendar c = Calendar.getInstance(Locale.CHINA);
		// Time of day is cleared first, so both bounds fall on midnight in the default time zone.
		c.setTime(mDate);
		c.set(c.HOUR_OF_DAY, 0); 
		c.set(c.MINUTE, 0); 
		c.set(c.SECOND, 0); 
		c.set(c.MILLISECOND, 0);
		// Example: if mDate is a Friday afternoon, startD is midnight of the Friday before and
		// endD is midnight 30 days after startD, covering 7 days before mDate and 23 days from it.
		c.add(Calendar.DAY_OF_YEAR, -7);
		long startD=c.getTime().getTime();//时间戳
		
		c.add(Calendar.DAY_OF_YEAR, 30);
		long endD=c.getTime().getTime();//时间戳
		showProgressDialog();
		MLog.d(TAG,"------------startD="+DateUtils.getyyyyMMddHHmmss(startD)+",endD="+DateUtils.getyyyyMMddHHmmss(endD));
		MLog.d(TAG, ">>>>>>>>>>>>>>>>>>>>>>getSchedule() begin time="+DateUtils.getNowLong());
		OrderHttpClient client = OrderHttpClient.getInstance(mActivity);
		// The request returns at once; its result arrives in mCallBackSchedules, and the dialog
		// shown above stays up until the handler path hides it.
		client.getSchedules(startD, endD, mCallBackSchedules);
	}
	
	/**
	 * Runs on MyTask's background thread. It flattens the response into one space list and one
	 * Event copy per booked day, reorders spaces if a stored sequence exists, then builds
	 * SCHEDULE_COUNT day rows and drops each copy into its day and space slot.
	 */
	private void showData() {
		//把服务器返回的schedules中的event转换成 space => day event。

		mSpaces = new ArrayList<Space>();
		int spaceIndex = 0;// space index
		ArrayList<Event> sEvents=new ArrayList<Event>();
		if (mScheduleResponse != null && mScheduleResponse.getSchedules() != null) {
			for (PlaceSchedule place : mScheduleResponse.getSchedules()) {
				// spaceIndex runs across all places, so the spaces of a second place continue the
				// numbering of the first.
				for (SpaceSchedule space : place.getSpaceSchedules()) {
					String spaceName = space.getSpaceName();
					spaceName = (spaceName == null ? "" : spaceName);
					//构建space 列表
					Space sp = new Space();
					sp.setId(space.getSpaceId());
					sp.setName(spaceName);
					sp.setPlaceId(place.getPlaceId());
					sp.setPlaceName(place.getPlaceName());
					sp.setIndex(spaceIndex);
					// Overwritten below whenever a stored sequence exists; without one there is no
					// sort and this value plays no part in this method.
					sp.setOrder(spaceIndex+1000);
					mSpaces.add(sp);
					
					//构建该空间所有的事件列表
					if(space.getEvents()!=null){
						for(Event event:space.getEvents()){
							//获取该event的开始、结束日期,得返回为单天的事件列表
							ArrayList<String> dates=DateUtils.getDatesBetween2Date(event.getStartDate(), event.getEndDate());
							for(String s:dates){
								Event se=new Event();
								se.seteDate(s);
								se.seteSpaceID(space.getSpaceId());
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
		
		// The stored sequence is a JSON object from space id to sort number; a value of length 1
		// or less after trimming skips the reorder, keeping server order.
		String sortedSpaceStr = PrefsUtils.getString(mActivity, "sequenceList");//空间排序的序列。
		MLog.d(TAG,"===================sortedSpaceStr="+sortedSpaceStr);
		if(sortedSpaceStr != null && sortedSpaceStr.trim().length() > 1){
			try {
				JSONObject jsonObj = new JSONObject(sortedSpaceStr);
				for(Space space:mSpaces){
					// Spaces absent from the sequence get 1000. Example: with A at 1, B at 0 and C
					// absent, C gets 1000 and the sort gives B, A, C.
					int order = 1000;
					if(jsonObj.has(space.getId())){
						order = jsonObj.getInt(space.getId());
					}
					space.setOrder(order);
					MLog.d(TAG, "id="+space.getId()+",name="+space.getName()+",order="+space.getOrder());
				}
			}catch(Exception e){
				// If parsing fails, orders set before the failure stay, the rest keep their
				// earlier values, and the sort below still runs.
				e.printStackTrace();
			}
			// Collections.sort is stable, so spaces with the same order keep their server order.
			SortComparator comparator=new SortComparator();
			Collections.sort(mSpaces, comparator); 
			 // Indexes are renumbered 0 to n-1 in sorted order and every Event copy of that space
			 // takes the new index, because events are placed by index, not by id.
			 int sortedIndex=0;
			for(Space space:mSpaces){
				space.setIndex(sortedIndex);
				for(Event event:sEvents){
					if(event.geteSpaceID().equals(space.getId())){
						event.setSpaceIndex(space.getIndex());
					}
				}
				sortedIndex++;
				MLog.d(TAG, "after sort id="+space.getId()+",name="+space.getName()+",order="+space.getOrder());
			}
			
		}
		// With no spaces the three arrays below stay empty and onPostExecute shows the empty view.
		mSpaceCount = mSpaces.size();
		
		mDates = new SparseArray<String>();
		mEventDates = new SparseArray<EventDate>();
		mSpaceSchedule = new SparseArray<SpaceEventSchedule>();
		if (mSpaceCount < 1) {
			hideProgressDialog();
			return;
		} else {
			Calendar c = Calendar.getInstance(Locale.CHINA);
			Date d = mDate;
			c.setTime(d);
			// Row 0 is seven days before mDate, matching the start of the requested range; the
			// time of day is kept, but only date fields are read.
			c.add(Calendar.DAY_OF_YEAR, -7);
			//构建最终的事件表，以天为单位
			
			for (int i = 0; i < SCHEDULE_COUNT; i++) {
				d= c.getTime();
				int year=c.get(Calendar.YEAR);
				// Calendar.MONTH is zero-based, hence the +1 for display.
				int month=c.get(Calendar.MONTH)+1;
				int day=c.get(Calendar.DAY_OF_MONTH);
				String week=DateUtils.getWeek(mActivity, c);
				String dateStr = DateUtils.dateToString(d, "yyyy-MM-dd");
				
				mDates.put(i, dateStr);
				EventDate eDate=new EventDate();
				eDate.setDate(dateStr);
				eDate.setYear(String.valueOf(year));
				eDate.setMonth(String.valueOf(month));
				eDate.setDay(String.valueOf(day));
				eDate.setWeek(week);
				eDate.setWeek(week);
				mEventDates.put(i, eDate);
				
				SpaceEventSchedule spaceSchedule = new SpaceEventSchedule();
				spaceSchedule.setDate(dateStr);
				// Each day row gets one empty SpaceEvent per space, keyed by the space's index, so
				// the lookup by index in the loop below finds a slot for every space.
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
					spaceEvents.put(space.getIndex(), spaceEvent);
				}
				spaceSchedule.setSpaceEvents(spaceEvents);
				mSpaceSchedule.put(i, spaceSchedule);
				c.add(Calendar.DAY_OF_YEAR, 1);
			}
			
			// Each Event copy is placed by date and space index; a date outside the SCHEDULE_COUNT
			// rows gives -1 and the copy is dropped. Example: with mDate at row 7, a copy dated
			// the day after mDate goes to row 8.
			for (Event event : sEvents) {
				String eDay = event.geteDate();
				int eSpaceIndex = event.getSpaceIndex();
				int dayKey=getDatesKey(eDay);
				if(dayKey>=0){
					ArrayList<Event> events = mSpaceSchedule.get(dayKey).getSpaceEvents().get(eSpaceIndex).getEvents();
					if (events != null) {
						events.add(event);
					}
				}
				
			}
		}
	}

	/**
	 * Linear search over at most SCHEDULE_COUNT entries, returning the key of the first stored
	 * string that ends with the given one, or -1 if none; with full yyyy-MM-dd strings on both
	 * sides this acts as an exact match.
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

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 定义AsyncTask的类
	 */
	private class MyTask extends AsyncTask<String, Integer, String> {

		/**
		 * 運行在UI線程中，在調用doInBackground()之前執行
		 */
		@Override
		protected void onPreExecute() {
			MLog.i(TAG, "onPreExecute() called");
		}

		/**
		 * 後臺運行的方法，可以運行非UI線程，可以執行耗时的方法
		 */
		@Override
		protected String doInBackground(String... params) {
			MLog.i(TAG, "doInBackground(Params... params) called");
			// showData runs here, off the UI thread; the fields it fills are read by
			// onPostExecute, which the framework runs on the UI thread after this returns.
			showData();
			return null;
		}

		/**
		 * running on UI thread,后台的计算进度发布在UI线程里
		 */
		@Override
		protected void onProgressUpdate(Integer... progresses) {
			MLog.i(TAG, "onProgressUpdate(Progress... progresses) called");
		}

		/**
		 * 在doInBackground 執行完成后，onPostExecute 方法将被 UI 调用，后台的计算结果传递 到onPostExecute中
 		 * 在这里你能使用后台计算结果更新 UI 
		 */
		@Override
		protected void onPostExecute(String result) {
			MLog.i(TAG, "onPostExecute(Result result) called");
			// mSpaceCount was set by showData; 0 means the response held no spaces.
			if (mSpaceCount > 0) {
				showView();
			} else {
				showEmptyView();
			}
		}

		/**
		 * 在cancel(boolean)运行的时候，运行在UI线程中
		 */
		@Override
		protected void onCancelled() {
			MLog.i(TAG, "onCancelled() called");
		}
	}

	/**
	 * Holds the most recently started load task.
	 */
	private MyTask mTask;

	/**
	 * Orders spaces by ascending order value; equal values compare as 0.
	 */
	public class SortComparator implements Comparator<Space> {
		@Override
		public int compare(Space lhs, Space rhs) {
			int ret=0;
			if(rhs.getOrder()>lhs.getOrder())
				ret=-1;
			else if ( rhs.getOrder()<lhs.getOrder())
				ret=1;
			return ret;
		}
	}

	/**
	 * Created in onActivityCreated; mCallBackSchedules sends to it, so a load must not start
	 * before then.
	 */
	private HandlerSchedules mHandlerSchedules = null;

	/**
	 * Turns callback results into UI work: MSG_RESPONSE_SUCCESS means the response was parsed and
	 * starts MyTask, MSG_NETWORK_NA means no response came back, MSG_RESPONSE_FAILURE means a bad
	 * status, an empty body or a parse failure. The activity is held weakly, so outer may be null.
	 */
	class HandlerSchedules extends Handler {
		private WeakReference<Activity> mOuter;

		public HandlerSchedules(Activity activity) {
			mOuter = new WeakReference<Activity>(activity);
		}

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only the two error cases use outer, as the context for the toast.
			Activity outer = mOuter.get();
			switch (msg.what) {
			case RequestConstants.MSG_RESPONSE_SUCCESS:// 请求成功
				// A new task each time, because an AsyncTask instance can be executed only once.
				mTask = new MyTask();
				mTask.execute();

				break;
			case RequestConstants.MSG_NETWORK_NA:// 网络错误
				// On errors only the dialog is hidden; showView is not called, so the previous
				// grid stays on screen.
				ScheduleFragment.this.hideProgressDialog();
				AppUtils.toastShort(outer, R.string.network_na);
				break;
			case RequestConstants.MSG_RESPONSE_FAILURE:// 返回错误

				ScheduleFragment.this.hideProgressDialog();
				AppUtils.toastShort(outer, R.string.response_error);
				break;
			default:
				break;
			}
		}
	}

	// 接收adapter的消息，恢复上次滚动的位置
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Sent by SpaceEventScheduleAdapter, which got this handler in showView; in the normal
			// path this is where a load ends and the dialog is hidden.
			case Constants.MSG_ADAPTER_DOWN:// adapter加载完成
				MLog.d(TAG, "MSG_ADAPTER_DOWN");
				MLog.d(TAG, ">>>>>>>>>>>>>>>>>>>>>>getSchedule() end time="+DateUtils.getNowLong());
				ScheduleFragment.this.hideProgressDialog();
				mViewTitle.setVisibility(View.VISIBLE);

				MLog.d(TAG, "<<<<<<<<<<<< scrollX=" + mBodyScrollX + ",y="
						+ mBodyScrollY);
				// Restores the position saved by onStop or a refresh, or the default after a date
				// change.
				mScrollBody.scrollTo(mBodyScrollX, mBodyScrollY);
				break;
			default:
				break;
			}
		}
	};

	// 日期选择器，选择目标日期
	private DatePickerDialog.OnDateSetListener mDatePickerlistener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// Starts from mDate, then overwrites its year, month and day with the picked ones;
			// DatePicker months are zero-based like Calendar.MONTH.
			Calendar c = Calendar.getInstance(Locale.CHINA);
			c.setTime(mDate);
			int oYear=c.get(Calendar.YEAR);
			int oMonth=c.get(Calendar.MONTH);
			int oDay=c.get(Calendar.DATE);
			MLog.d(TAG, oYear+"="+year+","+oMonth+"="+monthOfYear+","+oDay+"="+dayOfMonth);
			c.set(Calendar.YEAR, year);
			c.set(Calendar.MONTH, monthOfYear);
			c.set(Calendar.DATE, dayOfMonth);
			// Time fields are zeroed here, but getSchedules clears the time of day again itself.
			c.set(Calendar.HOUR, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			mDate = c.getTime();
			
			updateDate();
		}

		/**
		 * 日期改变时,重置滚动位置并重新获取schedule
		 */
		private void updateDate() {
			// A new date jumps back to the default position instead of keeping the old scroll.
			mBodyScrollX = 0;
			mBodyScrollY = AppUtils.dip2px(mActivity, 700);
			getSchedules();
		}
	};

	/**
	 * Turns the raw HTTP result into a message for mHandlerSchedules; parsing happens in this
	 * callback, while all UI work happens in the handler.
	 */
	RequestConstants.RequestRawResultCallback mCallBackSchedules = new RequestConstants.RequestRawResultCallback() {
		public void onRequestRawResult(EtResponse response) {
			if (response != null) {
				MLog.d(TAG, "responseBody=" + response.getResponseBody());
				// Only status 200 with a non-null body that parses leads to success; any other
				// status, a null body or any exception while parsing sends MSG_RESPONSE_FAILURE.
				switch (response.getResponseCode()) {
				case 200:
					String responseBody = response.getResponseBody();
					if (responseBody != null) {
						try {
							// mScheduleResponse is replaced before the success message is sent, so
							// the MyTask started by that message reads the new response.
							mScheduleResponse = new JSONDeserializer<SearchScheduleResponse>()
									.deserialize(responseBody,
											SearchScheduleResponse.class);
							Message msg = mHandlerSchedules.obtainMessage(RequestConstants.MSG_RESPONSE_SUCCESS);
							mHandlerSchedules.sendMessage(msg);
						} catch (JSONException e) {
							// A flexjson parse error, like any other failure, reports a
							// response error.
							Message msg = mHandlerSchedules.obtainMessage(RequestConstants.MSG_RESPONSE_FAILURE);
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
					break;

				default:
					Message msg = mHandlerSchedules.obtainMessage(RequestConstants.MSG_RESPONSE_FAILURE);
					mHandlerSchedules.sendMessage(msg);
					break;
				}
			} else {
				// 网络异常.
				Message msg = mHandlerSchedules.obtainMessage(RequestConstants.MSG_NETWORK_NA);
				mHandlerSchedules.sendMessage(msg);
			}
		}
	};
}
