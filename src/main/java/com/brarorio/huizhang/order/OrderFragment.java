/*
 * Shows two paged lists fetched from the server: an inquiry tab (NEW, PROCESSING, DECLINED) and an
 * order tab (CONFIRMED, CANCELLED), each with a status spinner and a sort spinner. Every load goes
 * through getOrders, which sends the shared mStatuses and mOrderByField query parts with an offset
 * and a page size of 10. mCallBackOrder parses the reply into mOrdersRsp and posts to
 * HandlerOrder, whose reloadList merges it into whichever tab mOrderType names when the reply is
 * handled. Broadcasts and the inquiry adapter's handler start two side flows, declining an order
 * or marking it PROCESSING and opening it, and each ends in a reload of the first page. Handlers
 * and lists are built in onCreate, views in onCreateView, and the first request is sent from
 * onActivityCreated, and that order must hold.
 */
package com.brarorio.huizhang.order;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.brarorio.http.request.EtResponse;
import com.brarorio.http.request.RequestConstants;
import com.brarorio.huizhang.R;
import com.brarorio.huizhang.base.BaseFragment;
import com.brarorio.huizhang.common.ActivityFactory;
import com.brarorio.huizhang.common.AppUtils;
import com.brarorio.log.MLog;
import com.brarorio.widget.XListView;

import flexjson.JSONDeserializer;
import flexjson.JSONException;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class OrderFragment extends BaseFragment {
	private final String TAG = OrderFragment.class.getSimpleName();
	/**
	 * Message code handled by mHandler; the message's data Bundle is expected to carry an
	 * "orderId" string.
	 */
	static final int MSG_ORDER_PROCESS = 1;
	private View mLayout;
	private Button mBtnBack;
	private RadioGroup mRadioGroup;
	private RadioButton mRdbInquiry;
	private RadioButton mRdbOrder;
	private Spinner mSpnInquiryStatus;
	private Spinner mSpnInquirySort;
	private Spinner mSpnOrderStatus;
	private Spinner mSpnOrderSort;
	private XListView mXListInquiry;
	private XListView mXListOrder;
	private OrderAdapter mOrderAdapter;
	private OrderAdapter mInquiryAdapter;
	
	private View mLineInquiry;
	private View mLineInquiryEmpty;
	private View mLineOrder;
	private View mLineOrderEmpty;
	
	/**
	 * Query fragments passed unchanged to getOrders; an "all" filter repeats the statuses key once
	 * for each status that belongs to that tab.
	 */
	private final String STATUSES_INQUIRY_ALL = "statuses=NEW&statuses=PROCESSING&statuses=DECLINED";
	private final String STATUSES_ORDER_ALL = "statuses=CONFIRMED&statuses=CANCELLED";
	
	/**
	 * Single-status filters for the inquiry tab, chosen by status spinner positions 1 to 3.
	 */
	private final String STATUSES_NEW = "statuses=NEW";
	private final String STATUSES_PROCESSING = "statuses=PROCESSING";
	private final String STATUSES_DECLINED = "statuses=DECLINED";
	
	/**
	 * Single-status filters for the order tab, chosen by status spinner positions 1 and 2.
	 */
	private final String STATUSES_CONFIRMED = "statuses=CONFIRMED";
	private final String STATUSES_CANCELLED = "statuses=CANCELLED";
	
	/**
	 * Sort keys, chosen by position 0 or 1 of either sort spinner.
	 */
	private final String ORDER_FIELD_CREATE_TIME = "orderByField=CREATION_DATETIME";
	private final String ORDER_FIELD_EVENT_TIME = "orderByField=EVENT_DATE";
	
	/**
	 * Each spinner's first onItemSelected call, which comes from its initial selection, is only
	 * consumed through these flags, so it does not send a request in addition to the one from
	 * onActivityCreated.
	 */
	private boolean mFirstInquiryStatus = true;
	private boolean mFirstInquirySort = true;
	private boolean mFirstOrderStatus = true;
	private boolean mFirstOrderSort = true;
	/**
	 * Only the first switch to the order tab loads it; later switches show mOrders as it was last
	 * loaded.
	 */
	private boolean mFirstClickOrder = true;
	private int mInquiryCount = 0;
	private int mInquiryOffset = 0;
	/**
	 * This is set by each request, for a next page, and cleared once that reply is merged. Both
	 * tabs share it.
	 */
	private boolean mIsLoadMore = false;
	private int mOrderCount = 0;
	private int mOrderOffset = 0;
	/**
	 * Values of mOrderType, which decides the list targeted by reloadList, stopXListView,
	 * onLoadMore and onResume.
	 */
	private final static int INQUIRY = 1;
	private final static int ORDER = 2;
	/**
	 * Page size sent with each request. Offsets come from the list size, not from page counts, so
	 * a short page still yields the correct next offset.
	 */
	private final static int PAGE_COUNT = 10;
	private int mOrderType = INQUIRY;//1:询价;2:订单
	
	/**
	 * Shared by both tabs. The radio listener rebuilds both from the spinners of the tab being
	 * shown, so a request carries the visible tab's filter.
	 */
	private String mStatuses = null;
	private String mOrderByField = null;
	
	/**
	 * Items currently shown in each tab; their sizes are the offsets used for the next page.
	 */
	private ArrayList<OrderRsp> mInquiries;
	private ArrayList<OrderRsp> mOrders;
	/**
	 * Last parsed reply. mCallBackOrder writes it and reloadList reads it once HandlerOrder
	 * receives MSG_RESPONSE_SUCCESS.
	 */
	private OrdersRsp mOrdersRsp;
	
	/**
	 * Set by mHandler from the adapter's message, then read by changeOrderToProcessing and later
	 * by processOrder. A second message that arrives before the update's reply replaces it.
	 */
	private String mProcessOrderId;
	
	public OrderFragment() {
		mPageTAG = TAG;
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
		// Handlers must exist before any request is sent, because the callbacks post to these
		// fields and would hit a null reference otherwise.
		mHandlerOrder = new HandlerOrder(mActivity);
		mHandlerOrderDecline = new HandlerOrderDecline(mActivity);
		mHandlerOrderProcessing = new HandlerOrderProcessing(mActivity);
		mInquiries = new ArrayList<OrderRsp>();
		mOrders = new ArrayList<OrderRsp>();
		
		// Both actions go to one receiver, which tells them apart by action; onDestroy unregisters
		// it, pairing with this registration.
		IntentFilter filter = new IntentFilter("adapter.decline.reason");
		IntentFilter filterReload = new IntentFilter("orders.reload");
		mActivity.registerReceiver(mReceiver, filter);
		mActivity.registerReceiver(mReceiver, filterReload);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		MLog.d(TAG, "onCreateView");
		mLayout = inflater.inflate(R.layout.inquiry_fragment_layout, container, false);
		
		mBtnBack = (Button) mLayout.findViewById(R.id.btn_back);
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.finish();
			}
		});
		
		// The tab listener uses mLineInquiry, mLineOrder and the spinners, which are assigned
		// further down; it only runs on a check change after this method returns.
		mRadioGroup = (RadioGroup) mLayout.findViewById(R.id.rg_tab);
		mRdbInquiry = (RadioButton) mLayout.findViewById(R.id.rdb_inquiry);
		mRdbOrder = (RadioButton) mLayout.findViewById(R.id.rdb_order);
		// Checked before the listener is attached, so this does not trigger onCheckedChanged.
		mRdbInquiry.setChecked(true);
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				Log.d(TAG, "onCheckedChanged...checkedId" + checkedId);
				// Switching tab rebuilds the shared query from that tab's spinner positions. For
				// example, inquiry status position 2 with sort position 1 gives
				// statuses=PROCESSING and orderByField=EVENT_DATE. The inquiry branch sends no
				// request, because that list was loaded at start.
				if(checkedId == mRdbInquiry.getId()) {
					mOrderType = INQUIRY;
					int pos_s = mSpnInquiryStatus.getSelectedItemPosition();
					switch(pos_s) {
					case 0:
						mStatuses = STATUSES_INQUIRY_ALL;
						break;
					case 1:
						mStatuses = STATUSES_NEW;
						break;
					case 2:
						mStatuses = STATUSES_PROCESSING;
						break;
					case 3:
						mStatuses = STATUSES_DECLINED;
						break;
					default:
						break;
					}
					int pos_t = mSpnInquirySort.getSelectedItemPosition();
					switch(pos_t) {
					case 0:
						mOrderByField = ORDER_FIELD_CREATE_TIME;
						break;
					case 1:
						mOrderByField = ORDER_FIELD_EVENT_TIME;
						break;
					default:
						break;
					}
					mLineInquiry.setVisibility(View.VISIBLE);
					mLineOrder.setVisibility(View.GONE);
				} else if(checkedId == mRdbOrder.getId()) {
					mOrderType = ORDER;
					int pos_s = mSpnOrderStatus.getSelectedItemPosition();
					switch(pos_s) {
					case 0:
						mStatuses = STATUSES_ORDER_ALL;
						break;
					case 1:
						mStatuses = STATUSES_CONFIRMED;
						break;
					case 2:
						mStatuses = STATUSES_CANCELLED;
						break;
					default:
						break;
					}
					int pos_t = mSpnOrderSort.getSelectedItemPosition();
					switch(pos_t) {
					case 0:
						mOrderByField = ORDER_FIELD_CREATE_TIME;
						break;
					case 1:
						mOrderByField = ORDER_FIELD_EVENT_TIME;
						break;
					default:
						break;
					}
					
					mLineOrder.setVisibility(View.VISIBLE);
					mLineInquiry.setVisibility(View.GONE);
					
					// The order list is fetched only on this first visit, using the query just
					// rebuilt from the order spinners.
					if(mFirstClickOrder) {
						mFirstClickOrder = false;
						getOrders(0);
					}
				}
			}
		});
		
		mLineInquiry = mLayout.findViewById(R.id.line_inquiry);
		mLineInquiryEmpty = mLayout.findViewById(R.id.line_inquiry_empty);
		mSpnInquiryStatus = (Spinner) mLayout.findViewById(R.id.spn_inquiry_status);
		// Spinner positions map to query parts through the switch below, so the order of entries
		// in inquiry_status_name_array must match cases 0 to 3.
		String[] inquiryStatus = getResources().getStringArray(R.array.inquiry_status_name_array);
		ArrayAdapter<String> inquiryStatusadapter = new ArrayAdapter<String>(mActivity, R.layout.spinner_item, inquiryStatus);
		//设置下拉列表的风格 
		inquiryStatusadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
		//将adapter 添加到spinner中
		mSpnInquiryStatus.setAdapter(inquiryStatusadapter);
		mSpnInquiryStatus.setSelection(0);
		//添加事件Spinner事件监听  
		mSpnInquiryStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){  
		    
			@Override  
		    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) { 
		    	MLog.d(TAG, "---------mSpnInquiryStatus---pos="+pos+",id="+id);
		    	if(mFirstInquiryStatus) {
		    		mFirstInquiryStatus = false;
				} else {
					// For example, picking position 3 sets mStatuses to statuses=DECLINED and
					// reloads from offset 0, which replaces the list rather than appending to it.
					switch(pos) {
					case 0:
						mStatuses = STATUSES_INQUIRY_ALL;
						break;
					case 1:
						mStatuses = STATUSES_NEW;
						break;
					case 2:
						mStatuses = STATUSES_PROCESSING;
						break;
					case 3:
						mStatuses = STATUSES_DECLINED;
						break;
					default:
						break;
					}
					getOrders(0);
				}
		    } 
		
		    @Override  
		    public void onNothingSelected(AdapterView<?> parent) {
		    	
		    }  
		});
		
		mSpnInquirySort = (Spinner) mLayout.findViewById(R.id.spn_inquiry_sort);
		String[] inquirySort = getResources().getStringArray(R.array.inquiry_sort_name_array);
		ArrayAdapter<String> inquirySortadapter = new ArrayAdapter<String>(mActivity, R.layout.spinner_item, inquirySort);
		//设置下拉列表的风格 
		inquirySortadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
		//将adapter 添加到spinner中
		mSpnInquirySort.setAdapter(inquirySortadapter);
		mSpnInquirySort.setSelection(0);
		//添加事件Spinner事件监听  
		mSpnInquirySort.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){  
		    
			@Override  
		    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) { 
				MLog.d(TAG, "-------mSpnInquirySort-----pos="+pos+",id="+id);
				if(mFirstInquirySort) {
					mFirstInquirySort = false;
				} else {
					// Only the sort key changes; the status filter already in mStatuses is kept
					// for the reload.
					switch(pos) {
					case 0:
						mOrderByField = ORDER_FIELD_CREATE_TIME;
						break;
					case 1:
						mOrderByField = ORDER_FIELD_EVENT_TIME;
						break;
					default:
						break;
					}
					getOrders(0);
				}
		    } 
		
		    @Override  
		    public void onNothingSelected(AdapterView<?> parent) {
		    	
		    }
		});

		mXListInquiry = (XListView) mLayout.findViewById(R.id.list_inquiry);
		// Pull-to-load starts off; reloadList turns it on only while the loaded list is shorter
		// than the reply's count.
		mXListInquiry.setPullRefreshEnable(true); // enable pull refresh
		mXListInquiry.setPullLoadEnable(false); // disable loading more when pull up
		mXListInquiry.setXListViewListener(mXListQueryListener); // register the data refresh callback
		
		mSpnOrderStatus = (Spinner) mLayout.findViewById(R.id.spn_order_status);
		// Entries of order_status_name_array must line up with cases 0 to 2 below: all, then the
		// two single statuses.
		String[] orderStatus = getResources().getStringArray(R.array.order_status_name_array);
		ArrayAdapter<String> orderStatusadapter = new ArrayAdapter<String>(mActivity, R.layout.spinner_item, orderStatus);
		//设置下拉列表的风格 
		orderStatusadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
		//将adapter 添加到spinner中
		mSpnOrderStatus.setAdapter(orderStatusadapter);
		mSpnOrderStatus.setSelection(0);
		//添加事件Spinner事件监听  
		mSpnOrderStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){  
		    
			@Override  
		    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) { 
				MLog.d(TAG, "--------mSpnOrderStatus----pos="+pos+",id="+id);
				if(mFirstOrderStatus) {
					mFirstOrderStatus = false;
				} else {
					// Any position outside 0 to 2 leaves mStatuses as it was but still reloads the
					// first page.
					switch(pos) {
					case 0:
						mStatuses = STATUSES_ORDER_ALL;
						break;
					case 1:
						mStatuses = STATUSES_CONFIRMED;
						break;
					case 2:
						mStatuses = STATUSES_CANCELLED;
						break;
					default:
						break;
					}
					getOrders(0);
				}
		    } 
		
		    @Override  
		    public void onNothingSelected(AdapterView<?> parent) {
		    	
		    }
		});
		
		mSpnOrderSort = (Spinner) mLayout.findViewById(R.id.spn_order_sort);
		String[] orderSort = getResources().getStringArray(R.array.order_sort_name_array);
		ArrayAdapter<String> orderSortadapter = new ArrayAdapter<String>(mActivity, R.layout.spinner_item, orderSort);
		//设置下拉列表的风格 
		orderSortadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
		//将adapter 添加到spinner中
		mSpnOrderSort.setAdapter(orderSortadapter);
		mSpnOrderSort.setSelection(0);
		//添加事件Spinner事件监听  
		mSpnOrderSort.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){  
		    
			@Override  
		    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) { 
				MLog.d(TAG, "--------mSpnOrderSort----pos="+pos+",id="+id);
				if(mFirstOrderSort) {
					mFirstOrderSort = false;
				} else {
					switch(pos) {
					case 0:
						mOrderByField = ORDER_FIELD_CREATE_TIME;
						break;
					case 1:
						mOrderByField = ORDER_FIELD_EVENT_TIME;
						break;
					default:
						break;
					}
					getOrders(0);
				}
		    } 
		
		    @Override  
		    public void onNothingSelected(AdapterView<?> parent) {
		    	
		    }
		});
		
		mLineOrder = mLayout.findViewById(R.id.line_order);
		mLineOrderEmpty = mLayout.findViewById(R.id.line_order_empty);
	
		mXListOrder = (XListView) mLayout.findViewById(R.id.list_order);
		mXListOrder.setPullRefreshEnable(true); // enable pull refresh
		mXListOrder.setPullLoadEnable(false); // disable loading more when pull up
		mXListOrder.setXListViewListener(mXListQueryListener); // register the data refresh callback
		
		// The inquiry adapter is given mHandler, which receives its MSG_ORDER_PROCESS messages;
		// the order adapter gets no handler here.
		mInquiryAdapter = new OrderAdapter(mActivity, imageLoader, mImageLoaderOptions);
		mInquiryAdapter.setHandler(mHandler);
		mXListInquiry.setAdapter(mInquiryAdapter);
		
		mOrderAdapter = new OrderAdapter(mActivity, imageLoader, mImageLoaderOptions);
		mXListOrder.setAdapter(mOrderAdapter);
		
		return mLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The defaults match the spinners' initial position 0 (all inquiry statuses, sorted by
		// creation time). By this point onCreateView has built every view that reloadList touches.
		mStatuses = STATUSES_INQUIRY_ALL;
		mOrderByField = ORDER_FIELD_CREATE_TIME;
		mOrderType = INQUIRY;
		getOrders(0);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Restores which tab container is visible, based on the last selected tab.
		if(mOrderType == INQUIRY) {
			mLineInquiry.setVisibility(View.VISIBLE);
			mLineOrder.setVisibility(View.GONE);
		} else if(mOrderType == ORDER){
			mLineInquiry.setVisibility(View.GONE);
			mLineOrder.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
	/**
	 * Runs after the server has accepted PROCESSING. It reloads the first page so the list shows
	 * the new status, then opens the order screen with the same mProcessOrderId as its orderId
	 * extra.
	 */
	private void processOrder() {
		getOrders(0);

		Intent intent = ActivityFactory.getActivity(ActivityFactory.ORDER_ACTIVITY);
		Bundle extras = new Bundle();
		extras.putString("orderId", mProcessOrderId);
		intent.putExtras(extras);
		mActivity.startActivity(intent);
	}
	
	/**
	 * Only logs the clicked tab; the RadioGroup listener does the actual tab switching.
	 */
	public void onTabClicked(View view) {  
		MLog.d(TAG, "---------------------------------onTabClicked()");
	    switch (view.getId()) {  
	        case R.id.rdb_inquiry:  
	        	MLog.d(TAG, "---------------------------------rdb_inquiry");
	        	break;
	        
	        case R.id.rdb_order:  
	        	MLog.d(TAG, "--------------------------------rdb_order");
	        	break;
	    }   
	}  
	
	/**
	 * Every list request passes through here. mIsLoadMore is derived from the offset, so offset 0
	 * (refresh, filter change, broadcast reload) replaces the list and any positive offset appends
	 * to it. HandlerOrder hides the progress dialog for every outcome.
	 */
	private void getOrders(int offset) {
		MLog.d(TAG, "--------------------------------getOrders()");
		showProgressDialog();
		mIsLoadMore = offset > 0;
		OrderHttpClient client = OrderHttpClient.getInstance(mActivity);
		client.getOrders(mStatuses, mOrderByField, offset, PAGE_COUNT, mCallBackOrder);
	}
	
	/**
	 * The reply is routed by mOrderType as it stands when the message is handled. Example: 10
	 * inquiries are shown and the count is 23. Load-more sends offset 10, the reply's 10 items are
	 * appended to make 20, and since 20 < 23 pull-to-load stays on. The next page adds 3, and 23
	 * >= 23 turns it off.
	 */
	private void reloadList() {
		MLog.d(TAG, "--------------------------------refreshList() mOrderType="+mOrderType);
		switch(mOrderType) {
		case INQUIRY:
			if(mIsLoadMore) {
				ArrayList<OrderRsp> inquiriesTmp = mOrdersRsp.getOrders();
				if(inquiriesTmp != null) {
					for(OrderRsp inquiry:inquiriesTmp) {
						mInquiries.add(inquiry);
					}
				}
				mIsLoadMore = false;
			} else {
				// A null list in the reply becomes an empty list, so the size checks below still
				// work and the empty placeholder is shown.
				mInquiries = mOrdersRsp.getOrders() != null ? mOrdersRsp.getOrders() : new ArrayList<OrderRsp>();
			}
			
			if(mInquiries.size() >= mOrdersRsp.getCount()) {
				mXListInquiry.setPullLoadEnable(false);
			} else {
				mXListInquiry.setPullLoadEnable(true);
			}
			MLog.d(TAG, "=============================count="+mInquiries.size());
			mInquiryAdapter.setDatas(mInquiries);
			mInquiryAdapter.notifyDataSetChanged();
			// An empty result hides the list view and shows the empty placeholder in its place.
			if(mInquiries != null && mInquiries.size() > 0) {
				mLineInquiry.setVisibility(View.VISIBLE);
				mXListInquiry.setVisibility(View.VISIBLE);
				mLineInquiryEmpty.setVisibility(View.GONE);
			} else {
				mXListInquiry.setVisibility(View.GONE);
				mLineInquiryEmpty.setVisibility(View.VISIBLE);
			}
			// The other tab's container is hidden, so only the tab that received the reply is
			// visible.
			mLineOrder.setVisibility(View.GONE);
			break;
		case ORDER:
			if(mIsLoadMore) {
				ArrayList<OrderRsp> ordersTmp = mOrdersRsp.getOrders();
				if(ordersTmp != null) {
					for(OrderRsp order:ordersTmp) {
						mOrders.add(order);
					}
				}
				
				mIsLoadMore = false;
			} else {
				mOrders = mOrdersRsp.getOrders() != null ? mOrdersRsp.getOrders() : new ArrayList<OrderRsp>();
			}
			
			if(mOrders.size() >= mOrdersRsp.getCount()) {
				mXListOrder.setPullLoadEnable(false);
			} else {
				mXListOrder.setPullLoadEnable(true);
			}
			MLog.d(TAG, "=============================count="+mOrders.size());
			mOrderAdapter.setDatas(mOrders);
			mOrderAdapter.notifyDataSetChanged();
			if(mOrders != null && mOrders.size() > 0) {
				mLineOrder.setVisibility(View.VISIBLE);
				mXListOrder.setVisibility(View.VISIBLE);
				mLineOrderEmpty.setVisibility(View.GONE);
			} else {
				mXListOrder.setVisibility(View.GONE);
				mLineOrderEmpty.setVisibility(View.VISIBLE);
			}
			mLineInquiry.setVisibility(View.GONE);
			break;
		}
	}
	
	/**
	 * Only the current tab's list has its refresh and load-more indicators stopped; the other list
	 * is left unchanged.
	 */
	protected void stopXListView() {
		MLog.d(TAG, "--------------------------------stopXListView()");
		switch(mOrderType) {
		case INQUIRY:
			mXListInquiry.stopRefresh();
			mXListInquiry.stopLoadMore();
			break;
		case ORDER:
			mXListOrder.stopLoadMore();
			mXListOrder.stopRefresh();
			break;
		}
	}
	
	/**
	 * Asks the server to move mProcessOrderId to PROCESSING, with an empty string as the third
	 * argument. The reply goes to mCallBackOrderProcessing and then to HandlerOrderProcessing.
	 */
	private void changeOrderToProcessing() {
		showProgressDialog();
		OrderHttpClient client = OrderHttpClient.getInstance(mActivity);
		client.updateOrder(mProcessOrderId, "PROCESSING", "", mCallBackOrderProcessing);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		mActivity.unregisterReceiver(mReceiver);
	}
	
	/**
	 * Shared by both lists. Which list triggered the callback is told apart by mOrderType, since
	 * the hidden tab's container is GONE.
	 */
	private XListView.IXListViewListener mXListQueryListener = new XListView.IXListViewListener() {

		@Override
		public void onRefresh() {
			MLog.d(TAG, "mXListQueryListener querylistener onRefresh()");
			getOrders(0);
		}

		@Override
		public void onLoadMore() {
			MLog.d(TAG, "mXListQueryListener querylistener onLoadMore()");
			// Also set by getOrders from the offset. With an empty list the offset is 0, so
			// getOrders clears the flag again and the reply replaces the list.
			mIsLoadMore = true;
			int offset = 0;
			switch(mOrderType) {
			case INQUIRY:
				offset = mInquiries.size();
				getOrders(offset);
				break;
			case ORDER:
				offset = mOrders.size();
				getOrders(offset);
				break;
			}
		}
	};
	
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			MLog.d(TAG, "onReiver()");
			// The decline dialog is handed mCallBackOrderDecline, so a successful decline ends
			// with HandlerOrderDecline reloading the first page. If the intent has no extras,
			// nothing happens.
			if(intent.getAction().equals("adapter.decline.reason")) {
				Bundle extras = intent.getExtras();
				if(extras != null) {
					String orderId = extras.getString("orderId");
					MLog.d(TAG, "onReiver() orderId="+orderId);
					AppUtils.showDeclineReasonDialog(mActivity, orderId, mCallBackOrderDecline);
				}
			} else if(intent.getAction().equals("orders.reload")){
				// Reloads the current tab from offset 0 with its current filter.
				getOrders(0);
			}
		}
		
	};
	
	/**
	 * This holds the activity weakly and uses it only as the toast context. MSG_RESPONSE_SUCCESS
	 * renders the reply, while MSG_NETWORK_NA and MSG_RESPONSE_FAILURE show a toast. Every code
	 * stops the list's refresh and load-more indicators.
	 */
	class HandlerOrder extends Handler {
		private WeakReference<Activity> mOuter;

		public HandlerOrder(Activity activity) {
			mOuter = new WeakReference<Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			Activity outer = mOuter.get();
			hideProgressDialog();
			switch (msg.what) {
			// mCallBackOrder has already stored the parsed reply in mOrdersRsp before posting this
			// code.
			case RequestConstants.MSG_RESPONSE_SUCCESS:
				reloadList();
				stopXListView();
				break;
			case RequestConstants.MSG_NETWORK_NA:
				hideProgressDialog();
				stopXListView();
				AppUtils.toastShort(outer, R.string.network_na);
				break;
			case RequestConstants.MSG_RESPONSE_FAILURE:
				stopXListView();
				AppUtils.toastShort(outer, R.string.response_error);
				break;
			}
		}
	}
	
	/**
	 * MSG_RESPONSE_SUCCESS reloads the first page so that the declined order shows its new status.
	 */
	class HandlerOrderDecline extends Handler {
		private WeakReference<Activity> mOuter;

		public HandlerOrderDecline(Activity activity) {
			mOuter = new WeakReference<Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			Activity outer = mOuter.get();
			switch (msg.what) {
			case RequestConstants.MSG_RESPONSE_SUCCESS:
				// getOrders shows the progress dialog again, and HandlerOrder hides it when the
				// reload's reply arrives.
				getOrders(0);
				break;
			case RequestConstants.MSG_NETWORK_NA:
				hideProgressDialog();
				AppUtils.toastShort(outer, R.string.network_na);
				break;
			case RequestConstants.MSG_RESPONSE_FAILURE:
				AppUtils.toastShort(outer, R.string.response_error);
				break;
			}
		}
	}
	
	/**
	 * MSG_RESPONSE_SUCCESS means the order was marked PROCESSING. processOrder then refreshes the
	 * list and opens the order screen.
	 */
	class HandlerOrderProcessing extends Handler {
		private WeakReference<Activity> mOuter;

		public HandlerOrderProcessing(Activity activity) {
			mOuter = new WeakReference<Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			Activity outer = mOuter.get();
			hideProgressDialog();
			
			switch (msg.what) {
			case RequestConstants.MSG_RESPONSE_SUCCESS://SUCCESS
				// mProcessOrderId still holds the id that was sent in the update request.
				processOrder();
				break;
			case RequestConstants.MSG_NETWORK_NA:
				hideProgressDialog();
				AppUtils.toastShort(outer, R.string.network_na);
				break;
			case RequestConstants.MSG_RESPONSE_FAILURE://ERROR
				AppUtils.toastShort(outer, R.string.response_error);
				break;
			}
		}
	}
	
	/**
	 * Receives messages from the inquiry adapter. MSG_ORDER_PROCESS stores the row's orderId and
	 * starts the change to PROCESSING; other codes only reach the base call.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_ORDER_PROCESS:
				Bundle b = msg.getData();
				mProcessOrderId = b.getString("orderId");
				changeOrderToProcessing();
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Outcomes are passed on as message codes: 1 for a 200 reply, 2 when there is no response or
	 * no body, and 3 for any other status or a failed parse.
	 */
	RequestConstants.RequestRawResultCallback mCallBackOrder =  new RequestConstants.RequestRawResultCallback() {
		
		@Override
		public void onRequestRawResult(EtResponse response) {
			if(response != null) {
				String responseBody = response.getResponseBody();
				MLog.d(TAG, "responseBody="+response.getResponseBody());
				if(responseBody != null) {
					try {
						if(response.getResponseCode() == 200) {

							// mOrdersRsp is assigned before the message is posted, so HandlerOrder
							// reads the reply that belongs to this message. A parse failure leaves
							// the previous value in place and posts a failure instead.
							mOrdersRsp = new JSONDeserializer<OrdersRsp>().deserialize(responseBody, OrdersRsp.class);
							Message msg = mHandlerOrder.obtainMessage(RequestConstants.MSG_RESPONSE_SUCCESS);
							mHandlerOrder.sendMessage(msg);
						} else {
							Message msg = mHandlerOrder.obtainMessage(RequestConstants.MSG_RESPONSE_FAILURE);
							mHandlerOrder.sendMessage(msg);
						}
					}  catch (JSONException e) {
						Message msg = mHandlerOrder.obtainMessage(RequestConstants.MSG_RESPONSE_FAILURE);
						mHandlerOrder.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
						Message msg = mHandlerOrder.obtainMessage(RequestConstants.MSG_RESPONSE_FAILURE);
						mHandlerOrder.sendMessage(msg);
					}
						
				} else {
					Message msg = mHandlerOrder.obtainMessage(RequestConstants.MSG_NETWORK_NA);
					mHandlerOrder.sendMessage(msg);
				}
				
			} else {
				Message msg = mHandlerOrder.obtainMessage(RequestConstants.MSG_NETWORK_NA);
				mHandlerOrder.sendMessage(msg);
			}
		}
	};
	/**
	 * Assigned in onCreate; the callback above posts to it, so it must not be reached before then.
	 */
	private HandlerOrder mHandlerOrder = null;
	
	/**
	 * Branches like mCallBackOrder, but a 200 reply is not parsed. A JSONException finishes the
	 * hosting activity instead of posting a message.
	 */
	RequestConstants.RequestRawResultCallback mCallBackOrderDecline =  new RequestConstants.RequestRawResultCallback() {
		
		@Override
		public void onRequestRawResult(EtResponse response) {
			if(response != null) {
				String responseBody = response.getResponseBody();
				MLog.d(TAG, "responseBody="+response.getResponseBody());
				if(responseBody != null) {
					try {
						if(response.getResponseCode() == 200) {

							Message msg = mHandlerOrderDecline.obtainMessage(RequestConstants.MSG_RESPONSE_SUCCESS);
							mHandlerOrderDecline.sendMessage(msg);
						} else {
							Message msg = mHandlerOrderDecline.obtainMessage(RequestConstants.MSG_RESPONSE_FAILURE);
							mHandlerOrderDecline.sendMessage(msg);
						}
					}  catch (JSONException e) {
						mActivity.finish();
					} catch (Exception e) {
						e.printStackTrace();
						Message msg = mHandlerOrderDecline.obtainMessage(RequestConstants.MSG_RESPONSE_FAILURE);
						mHandlerOrderDecline.sendMessage(msg);
					}
						
				} else {
					Message msg = mHandlerOrderDecline.obtainMessage(RequestConstants.MSG_NETWORK_NA);
					mHandlerOrderDecline.sendMessage(msg);
				}
				
			} else {
				Message msg = mHandlerOrderDecline.obtainMessage(RequestConstants.MSG_NETWORK_NA);
				mHandlerOrderDecline.sendMessage(msg);
			}
		}
	};
	private HandlerOrderDecline mHandlerOrderDecline = null;
	
	/**
	 * Same branching as mCallBackOrderDecline; its success message leads HandlerOrderProcessing to
	 * call processOrder.
	 */
	RequestConstants.RequestRawResultCallback mCallBackOrderProcessing =  new RequestConstants.RequestRawResultCallback() {
		
		@Override
		public void onRequestRawResult(EtResponse response) {
			if(response != null) {
				String responseBody = response.getResponseBody();
				MLog.d(TAG, "responseBody="+response.getResponseBody());
				if(responseBody != null) {
					try {
						if(response.getResponseCode() == 200) {

							Message msg = mHandlerOrderProcessing.obtainMessage(RequestConstants.MSG_RESPONSE_SUCCESS);
							mHandlerOrderProcessing.sendMessage(msg);
						} else {
							Message msg = mHandlerOrderProcessing.obtainMessage(RequestConstants.MSG_RESPONSE_FAILURE);
							mHandlerOrderProcessing.sendMessage(msg);
						}
					}  catch (JSONException e) {
						mActivity.finish();
					} catch (Exception e) {
						e.printStackTrace();
						Message msg = mHandlerOrderProcessing.obtainMessage(RequestConstants.MSG_RESPONSE_FAILURE);
						mHandlerOrderProcessing.sendMessage(msg);
					}
						
				} else {
					Message msg = mHandlerOrderProcessing.obtainMessage(RequestConstants.MSG_NETWORK_NA);
					mHandlerOrderProcessing.sendMessage(msg);
				}
				
			} else {
				Message msg = mHandlerOrderProcessing.obtainMessage(RequestConstants.MSG_NETWORK_NA);
				mHandlerOrderProcessing.sendMessage(msg);
			}
		}
	};
	/**
	 * Assigned in onCreate, together with the other two response handlers.
	 */
	private HandlerOrderProcessing mHandlerOrderProcessing = null;
}
