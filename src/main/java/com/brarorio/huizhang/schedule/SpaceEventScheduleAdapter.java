/*
 * Binds a list in which each row is a grid of events with one column per room, taking rows from a
 * SparseArray in ascending key order via valueAt. Each row's grid gets its own SpaceEventAdapter,
 * created once when the row is inflated and re-fed that row's events on every bind. When the last
 * row is bound, a message goes to the supplied handler.
 */
package com.brarorio.huizhang.schedule;

import android.content.Context;
import android.os.Handler;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.brarorio.huizhang.R;
import com.brarorio.huizhang.common.AppUtils;
import com.brarorio.huizhang.common.Constants;
import com.brarorio.log.MLog;

public class SpaceEventScheduleAdapter extends BaseAdapter {

	private Context mContext;
	private SparseArray<SpaceEventSchedule> mData;
	private int mRoomCount;
	private Handler mHandler;
	private static final String TAG = SpaceEventScheduleAdapter.class
			.getSimpleName();
	/**
	 * Copied into each inner adapter only when a row view is first inflated, so setFrom must be
	 * called before the list creates rows; stays -1 when never set.
	 */
	private int mFrom = -1;

	public SpaceEventScheduleAdapter(Context context, Handler handler,
			SparseArray<SpaceEventSchedule> datas, int roomCount) {
		mContext = context;
		mData = datas;
		mRoomCount = roomCount;
		mHandler = handler;
	}

	@Override
	public int getCount() {
		return mData != null ? mData.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mData != null ? mData.valueAt(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setFrom(int from) {
		mFrom = from;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.schedule_right_listview_item, parent, false);
			holder.gridview = (MyGridView) convertView
					.findViewById(R.id.grid_space_schedule);
			// Column count and grid width are fixed at inflation from mRoomCount, so recycled rows
			// keep the room count given to the constructor.
			holder.gridview.setNumColumns(mRoomCount);
			android.view.ViewGroup.LayoutParams params = holder.gridview
					.getLayoutParams();
			// each room column is 90dp wide
			params.width = AppUtils
					.dip2px(mContext, mRoomCount * Constants.GRID_WIDTH);
			holder.gridview.setLayoutParams(params);

			holder.gridview.setFastScrollEnabled(false);
			SpaceEventAdapter adapter = new SpaceEventAdapter(mContext);
			adapter.setFrom(mFrom);
			holder.gridview.setAdapter(adapter);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.gridview.setFocusable(false);

		// Position indexes the SparseArray by rank, not by key: keys 5 and 9 map to positions 0
		// and 1.
		SparseArray<SpaceEvent> spaceEvents = mData.valueAt(position)
				.getSpaceEvents();
		((SpaceEventAdapter) holder.gridview.getAdapter()).setDatas(spaceEvents);
		((SpaceEventAdapter) holder.gridview.getAdapter())
				.notifyDataSetChanged();

		// Fires each time the last row is bound, including rebinds while scrolling, so the handler
		// may receive MSG_ADAPTER_DOWN repeatedly.
		if (position == getCount() - 1) {
			MLog.d(">>>>>>>>>>>>>>>>", "=========position=" + position);
			mHandler.sendEmptyMessage(Constants.MSG_ADAPTER_DOWN);
		}

		return convertView;
	}

	class ViewHolder {
		MyGridView gridview;
	}

}
