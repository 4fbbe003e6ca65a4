/*
 * Fills a list with the events of one space on one day, each row showing a single colored title.
 * setData takes a SpaceEvent and keeps both it and its event list; the rows are built from that
 * list, and the SpaceEvent supplies the date, space and place passed along when a row is tapped. A
 * tap dismisses the optional dialog the list sits in, logs an analytics event, and opens the order
 * screen so that the order can be edited.
 */
package com.brarorio.huizhang.order;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brarorio.huizhang.R;
import com.brarorio.huizhang.common.ActivityFactory;
import com.brarorio.huizhang.common.Constants;
import com.brarorio.huizhang.schedule.Event;
import com.brarorio.huizhang.schedule.SpaceEvent;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class EventAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<Event> mDatas;
	private AlertDialog mDialog;
	private SpaceEvent mData;

	public EventAdapter(Context context, AlertDialog dialog) {
		mContext = context;
		// Starting with an empty list lets getCount return 0 before setData is called.
		mDatas = new ArrayList<Event>();
		mDialog = dialog;
	}

	/**
	 * data must not be null. The adapter does not notify observers here, so a list already on
	 * screen keeps its old rows until notifyDataSetChanged is called.
	 */
	public void setData(SpaceEvent data) {
		mData = data;
		mDatas = mData.getEvents();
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder;
		// Recycled rows reuse the TextView stored in the tag, which avoids a findViewById on every
		// bind.
		if (convertView == null) {
			viewholder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.schedule_event_listview_item, parent, false);
			viewholder.txtTitle = (TextView) convertView
					.findViewById(R.id.txt_title);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		final Event event = mDatas.get(position);

		// The title is buyer name, "-", headcount and the ren_title string, with "-" and the event
		// type added only when a type is set; for example buyer "A" with 10 people and type "X"
		// gives "A-10" + ren_title + "-X".
		if (event.getEventType() == null)
			viewholder.txtTitle.setText(event.getBuyerName() + "-"
					+ event.getHeadcount()
					+ mContext.getResources().getString(R.string.ren_title));
		else
			viewholder.txtTitle.setText(event.getBuyerName() + "-"
					+ event.getHeadcount()
					+ mContext.getResources().getString(R.string.ren_title)
					+ "-" + event.getEventType());
		// The flag is used as an index into Constants.ORDER_BG, so it must lie within that array's
		// bounds.
		viewholder.txtTitle.setBackgroundResource(Constants.ORDER_BG[event
				.getFlag()]);

		viewholder.txtTitle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// mDialog may be null, so it is dismissed only when it exists and is showing.
				if (mDialog!=null &&mDialog.isShowing())
					mDialog.dismiss();
				
				MobclickAgent.onEvent(mContext, "Schedule_Order");
				Intent intent = ActivityFactory
						.getActivity(ActivityFactory.ORDER_ACTIVITY);
				intent.putExtra("action", Constants.ACTION_EDIT_ORDER_FROM_SCHEDULE);
				intent.putExtra("orderId", event.getOrderId());
				// The date, space and place come from the SpaceEvent given to setData, so setData
				// must have been called before any row can be tapped.
				intent.putExtra("orderDate", mData.getDate());
				intent.putExtra("spaceId", mData.getSpaceId());
				intent.putExtra("spaceName", mData.getSpaceName());
				intent.putExtra("placeId", mData.getPlaceId());
				intent.putExtra("placeName", mData.getPlaceName());
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	static class ViewHolder {
		TextView txtTitle;
	}
}
