/*
 * Feeds inquiry orders to a ListView, filling a recycled row layout from each OrderRsp. getView
 * reads the order at a position and fills in the avatar, buyer name, dates, headcount, duration
 * and budget. It colours the status by order type, order status and payment status, then shows
 * either the decline button or the more-info text. The button opens a decline dialog. A tap on a
 * row either hands the order id to the handler set through setHandler (NEW orders) or starts the
 * order activity with that id. setDatas replaces the whole list and does not refresh the view
 * itself.
 */
package com.brarorio.huizhang.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarorio.huizhang.R;
import com.brarorio.huizhang.common.ActivityFactory;
import com.brarorio.huizhang.common.AppUtils;
import com.brarorio.log.MLog;
import com.brarorio.utils.DateUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * [询价订单]列表ListView数据类
 *
 */
public class OrderAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Starts empty, so getCount is 0 until setDatas is called.
	 */
	private ArrayList<OrderRsp> mDatas;
	DisplayImageOptions mImageLoaderOptions;
	ImageLoader mImageLoader;
    private Handler mHandler;
    private int mMsgId;

    public OrderAdapter(Context context, ImageLoader imgLoader, DisplayImageOptions loaderOptions ) {
		super();
		mContext = context;
		mDatas = new ArrayList<OrderRsp>();
		mImageLoader = imgLoader;
		mImageLoaderOptions = loaderOptions;
	}

	/**
	 * Stores the caller's list itself, so later changes to it show here; the caller must trigger
	 * the ListView refresh, and the list must not be null because getCount calls size on it.
	 */
	public void setDatas(ArrayList<OrderRsp> datas) {
		this.mDatas = datas;
	}

    /**
     * Taps on NEW rows reach only this handler, as OrderFragment.MSG_ORDER_PROCESS with "orderId"
     * in its data. If no handler is set, those taps do nothing.
     */
    public void setHandler(Handler mHandler) {
        this.mHandler = mHandler;
    }

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids follow list order and change when the list is
		// replaced.
		return position;
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {

		ViewHolder holder;

		// A new row is inflated and its child views looked up once, then cached in a ViewHolder
		// set as the tag; a reused convertView just reads that holder back.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.inquiry_order_listview_item, parent, false);

			holder.imgAvatar = (ImageView) convertView.findViewById(R.id.img_avatar);
			holder.txtBuyerName = (TextView) convertView.findViewById(R.id.txt_buyername);
			holder.txtOrderDate = (TextView) convertView.findViewById(R.id.txt_orderdate);
			holder.txtCount = (TextView) convertView.findViewById(R.id.txt_count);
			holder.txtDate = (TextView) convertView.findViewById(R.id.txt_date);
			holder.txtDuration = (TextView) convertView.findViewById(R.id.txt_duration);
			holder.txtBudget = (TextView) convertView.findViewById(R.id.txt_budget);
			holder.txtStatus = (TextView) convertView.findViewById(R.id.txt_status);
			holder.btnAction = (Button) convertView.findViewById(R.id.btn_action);
			holder.txtMoreInfo = (TextView) convertView.findViewById(R.id.txt_moreinfo);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String url = mDatas.get(pos).getBuyerAvatar();
		// The avatar is loaded only when the URL is longer than 5 characters. Otherwise the
		// placeholder shows, and a load still running for the row's previous order is cancelled.
		if (url != null&&url.length()>5) {
			mImageLoader.displayImage(url, holder.imgAvatar, mImageLoaderOptions, null);
		} else {
			mImageLoader.cancelDisplayTask(holder.imgAvatar);
			holder.imgAvatar.setImageResource(R.drawable.img_avatar);
		}
		
		MLog.d("ORDERADAPTER", "pos="+pos+",name="+mDatas.get(pos).getBuyerName());

		holder.txtBuyerName.setText(mDatas.get(pos).getBuyerName());
		holder.txtOrderDate.setText(DateUtils.getMMddHHmm(mDatas.get(pos).getInquiryDatetime()));
		// Headcount and event duration are dereferenced directly, so each order needs both; e.g.
		// headcount 30 shows as "30" followed by the ren_title string.
		holder.txtCount.setText(mDatas.get(pos).getHeadcount().toString() + mContext.getResources().getString(R.string.ren_title));
		holder.txtDate.setText(DateUtils.getyyyyMMddWeek(mDatas.get(pos).getEventDate()));		
		holder.txtDuration.setText(AppUtils.getDuration(mContext, mDatas.get(pos).getEventDuration().intValue()));

		// A null budget clears the text so a recycled row does not keep the previous order's
		// amount.
		if (mDatas.get(pos).getBuyerBudget() != null) {
			holder.txtBudget.setText(mContext.getResources().getString(R.string.money_unit) + mDatas.get(pos).getBuyerBudget().toString());
		} else {
			holder.txtBudget.setText("");
		}
		
		String status = mDatas.get(pos).getOrderStatus();
		String payment = mDatas.get(pos).getPaymentStatus();
		// Null status and payment become empty strings, so the equals checks below cannot throw
		// and fall through to the default colour branches.
		if (status == null) {
			status = "";
		}
		if (payment == null) {
			payment = "";
		}
		// PREPAY orders: CONFIRMED is main_hl only when payment is PAID, otherwise orange;
		// FULFILLED and REFUNDED are main_hl; anything else is orange. Other orders: DECLINED red,
		// CONFIRMED main_hl, CANCELLED main_divider, the rest orange. For example, PREPAY with
		// CONFIRMED and payment "" gives orange.
		if (mDatas.get(pos).getOrderType() != null && mDatas.get(pos).getOrderType().equals("PREPAY")) {
			if (status.equals("CONFIRMED")) { //待付款，已付款，已退款
				if (payment.equals("PAID")) { //已付款
					holder.txtStatus.setTextColor(mContext.getResources().getColor(R.color.main_hl));
				} else {
					holder.txtStatus.setTextColor(mContext.getResources().getColor(R.color.orange));
				}
			} else if (status.equals("FULFILLED") || status.equals("REFUNDED")) {
				holder.txtStatus.setTextColor(mContext.getResources().getColor(R.color.main_hl));
			} else {
				holder.txtStatus.setTextColor(mContext.getResources().getColor(R.color.orange));
			}	
		} else {
			if (status.equals("DECLINED")) { //拒绝
				holder.txtStatus.setTextColor(mContext.getResources().getColor(R.color.red));
			} else if (status.equals("CONFIRMED")) { //已确认
				holder.txtStatus.setTextColor(mContext.getResources().getColor(R.color.main_hl));
			} else if (status.equals("CANCELLED")) { //已取消
				holder.txtStatus.setTextColor(mContext.getResources().getColor(R.color.main_divider));
			} else {
				holder.txtStatus.setTextColor(mContext.getResources().getColor(R.color.orange));
			}
		}
		
		// Cleared on null as well, because the TextView may still hold text from a recycled row.
		if (mDatas.get(pos).getOrderStatusDescription()==null) {
			holder.txtStatus.setText("");
		}else{
			holder.txtStatus.setText(mDatas.get(pos).getOrderStatusDescription());
		}
		
		// A new listener is attached on every bind; it captures pos, so it acts on the order at
		// that position in the current list.
		holder.btnAction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				//直接拒绝
				AppUtils.showDeclineDialog(mContext, mDatas.get(pos).getOrderId(), "adapter.decline.reason");
			}
		});

		// Final copy so the row listener can read the status; it holds "" rather than null.
		final String status1 = status;
		// Only NEW and PROCESSING orders show the decline button. Each branch sets the visibility
		// of both views because recycled rows keep their previous state.
		if (status.equals("NEW") || status.equals("PROCESSING"))
		{
			holder.btnAction.setVisibility(View.VISIBLE);
			holder.txtMoreInfo.setVisibility(View.GONE);
		} else {
			holder.btnAction.setVisibility(View.GONE);
			holder.txtMoreInfo.setVisibility(View.VISIBLE);
		}

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override 
			public void onClick(View view) {			
				if (status1.equals("NEW")) { //新询价交给 handler 处理
                    if (mHandler!=null) {
                        Message msg = mHandler.obtainMessage(OrderFragment.MSG_ORDER_PROCESS);
                        Bundle b = new Bundle();
                        b.putString("orderId", mDatas.get(pos).getOrderId());
                        msg.setData(b);
                        mHandler.sendMessage(msg);
                    }
				} else {
					// Orders that are not NEW skip the handler and open the ORDER_ACTIVITY intent
					// directly, with orderId in its extras.
					Intent intent = ActivityFactory.getActivity(ActivityFactory.ORDER_ACTIVITY);
					Bundle extras = new Bundle();
					extras.putString("orderId", mDatas.get(pos).getOrderId());
					intent.putExtras(extras);
					mContext.startActivity(intent);
				}
			}
		});

		return convertView;
	}

	/**
	 * Holds one row's child views so findViewById runs only when the row is first inflated.
	 */
	static class ViewHolder {
		ImageView imgAvatar;
		TextView txtBuyerName;
		TextView txtOrderDate;
		TextView txtCount;
		TextView txtDate;
		TextView txtDuration;
		TextView txtBudget;
		TextView txtStatus;
		Button btnAction;
		TextView txtMoreInfo;
	}
}
