/*
 * Builds the order, place and schedule requests on one shared RequestManager. Each method sets the
 * URL, then the raw-result callback, then sends a GET, a JSON POST or a JSON PUT; responses arrive
 * only through the callback. Order changes are POSTed to the orders URL plus "/orderId", either as
 * hand-built JSON carrying a status or as the whole OrderRsp serialized by flexjson. addOrder PUTs
 * to the bare orders URL.
 */
package com.brarorio.huizhang.order;

import android.content.Context;

import com.brarorio.http.request.RequestConstants;
import com.brarorio.http.request.RequestManager;
import com.brarorio.huizhang.api.ApiConstants;
import com.brarorio.log.MLog;

import flexjson.JSONSerializer;

public class OrderHttpClient{

	private Context mContext;
	private RequestManager mRequestManager;
	/**
	 * Lazily created single instance that keeps the Context of the first caller.
	 */
	private static OrderHttpClient mOrderHttpClient;

	private OrderHttpClient(Context context) {
		this.mContext = context;
		this.mRequestManager = new RequestManager(mContext);
	}

	/**
	 * Synchronized so that only one client is ever built; the context passed on later calls is
	 * ignored.
	 */
	public static synchronized OrderHttpClient getInstance(Context context) {
		if (mOrderHttpClient == null) {
			mOrderHttpClient = new OrderHttpClient(context);
		}
		return mOrderHttpClient;
	}

	/**
	 * Get orders.
	 * 
	 * @param statusP
	 *            status query parameter
	 * @param orderByFieldP
	 *            order-by query parameter
	 * @param offset
	 *            offset of the first order
	 * @param limit
	 *            number of orders
	 */
	public void getOrders(String statusP, String orderByFieldP, int offset, int limit,
			RequestConstants.RequestRawResultCallback callBack) {
		// statusP and orderByFieldP are inserted verbatim as query fragments, so they must already
		// be name=value pairs. dataset=simple and one fixed channel value for both
		// originalChannels and channels are always added. For example, offset 20 and limit 10 end
		// the URL with "&offset=20&limit=10".
		mRequestManager
				.setUrl(ApiConstants.get_API_URL_ORDERS()
						+ "?dataset=simple&" + statusP + "&" + orderByFieldP
						+ "&originalChannels="+ "百场汇"+"&channels="+ "百场汇" 
                        + "&offset=" + String.valueOf(offset)+ "&limit=" + String.valueOf(limit));
		mRequestManager.setmRequestRawResultCallback(callBack);
		mRequestManager.sendGet();
	}
	
	/**
	 * Get order by orderId.
	 * 
	 */
	public void getOrder(String orderId, RequestConstants.RequestRawResultCallback callBack) {
		mRequestManager.setUrl(ApiConstants.get_API_URL_ORDERS() + "/"
				+ orderId);
		mRequestManager.setmRequestRawResultCallback(callBack);
		mRequestManager.sendGet();
	}
	
	/**
	 * Update order to be CONFIRMED/DECLINED by orderId.
	 * type:confirmed\declined\PROCESSING,reason
	 */
	public void updateOrder(String orderId, String status, String reason, RequestConstants.RequestRawResultCallback callBack){
		mRequestManager.setUrl(ApiConstants.get_API_URL_ORDERS() + "/"
				+ orderId);
		mRequestManager.setmRequestRawResultCallback(callBack);
		String req;
		// status must be non-null because equals is called on it. CONFIRMED, PROCESSING and any
		// other status produce the same two-field body, e.g.
		// {"orderId":"A1","orderStatus":"CONFIRMED"}; only DECLINED adds declineReason.
		if (status.equals("CONFIRMED")) { //已确认
			req = "{\"orderId\":\"" + orderId + "\",\"orderStatus\":\"" + status + "\"}";
		} else if (status.equals("PROCESSING")) { //正在处理
			req = "{\"orderId\":\"" + orderId + "\",\"orderStatus\":\"" + status +"\"}";
		} else if (status.equals("DECLINED")) { //拒绝
			// 拒绝理由为用户输入，需转义后再拼入 JSON
			String safeReason = reason == null ? null : reason.replace("\\", "\\\\").replace("\"", "\\\"")
					.replace("\n", "\\n").replace("\r", "\\r");
			// A null reason is concatenated as the text null, giving "declineReason":"null".
			req = "{\"orderId\":\"" + orderId + "\",\"orderStatus\":\"" + status + "\",\"declineReason\":\"" + safeReason +"\"}";
		}else{
			req = "{\"orderId\":\""
					+ orderId + "\",\"orderStatus\":\""
					+ status + "\"}";
		}
		mRequestManager.sendJsonByPost(req);
	}

	/**
	 * update order.
	 * 
	 */
	public void updateOrder(OrderRsp order,
			RequestConstants.RequestRawResultCallback callBack) {
		mRequestManager.setUrl(ApiConstants.get_API_URL_ORDERS() + "/"
				+ order.getOrderId());
		mRequestManager.setmRequestRawResultCallback(callBack);
		// The entire order is serialized except for class properties, and the body is logged
		// before the POST.
		String req =  new JSONSerializer().exclude("*.class")
				.serialize(order);
		MLog.d("=====================", "req="+req);
		mRequestManager.sendJsonByPost(req);
	}

	/**
	 * confirmOrder
	 * 
	 * 
	 */
	public void confirmOrder(OrderRsp order,
			RequestConstants.RequestRawResultCallback callBack) {
		mRequestManager.setUrl(ApiConstants.get_API_URL_ORDERS() + "/"
				+ order.getOrderId());
		mRequestManager.setmRequestRawResultCallback(callBack);
		// Builds the same request as updateOrder(OrderRsp), but without the log line.
		String req =  new JSONSerializer().exclude("*.class")
				.serialize(order);
		mRequestManager.sendJsonByPost(req);
	}

	/**
	 * addOrder
	 * 
	 * 
	 */
	public void addOrder(OrderRsp order,
			RequestConstants.RequestRawResultCallback callBack) {
		mRequestManager.setUrl(ApiConstants.get_API_URL_ORDERS());
		mRequestManager.setmRequestRawResultCallback(callBack);
		String req =  new JSONSerializer().exclude("*.class")
				.serialize(order);
		// New orders are PUT to the collection URL without an id segment, unlike the update
		// methods, which POST to an id URL.
		mRequestManager.sendJsonByPut(req);
	}

	/**
	 * Get place by Id.
	 * 
	 */
	public void getPlacesById(String placeId,
			RequestConstants.RequestRawResultCallback callBack) {
		// The place id is appended as a path segment, exactly as given.
		mRequestManager.setUrl(ApiConstants.get_API_URL_PRODUCT_VENDOR_PLACES()
				+ "/" + placeId);
		mRequestManager.setmRequestRawResultCallback(callBack);
		mRequestManager.sendGet();
	}

	/**
	 * List places.
	 * 
	 */
	public void getPlaces(RequestConstants.RequestRawResultCallback callBack) {
		mRequestManager.setUrl(ApiConstants.get_API_URL_PRODUCT_VENDOR_PLACES());
		mRequestManager.setmRequestRawResultCallback(callBack);
		mRequestManager.sendGet();
	}
	
	/***********************************************************************
	 * 
	 * ORDER SCHEDULE
	 * 
	 ***********************************************************************/
	
	public void getSchedules(String startDate, String endDate,
			RequestConstants.RequestRawResultCallback callBack) {
		// The query starts right after the schedule URL, with no "?" or "&" added here, so that
		// URL must already end where parameters begin; the date strings are inserted unchanged.
		mRequestManager.setUrl(ApiConstants.get_API_URL_ORDER_SCHEDULE()
				 + "startDate="+startDate+"&endDate="+endDate );
		mRequestManager.setmRequestRawResultCallback(callBack);
		mRequestManager.sendGet();
	}	
	
	/**
	 * Numeric overload: the longs are written in decimal, e.g. 1000 and 2000 give
	 * "startDate=1000&endDate=2000".
	 */
	public void getSchedules(long startDate, long endDate,
			RequestConstants.RequestRawResultCallback callBack) {
		mRequestManager.setUrl(ApiConstants.get_API_URL_ORDER_SCHEDULE()
				 + "startDate="+String.valueOf(startDate)+"&endDate="+String.valueOf(endDate) );
		mRequestManager.setmRequestRawResultCallback(callBack);
		mRequestManager.sendGet();
	}	
	
}
