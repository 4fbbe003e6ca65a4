/*
 * Lays out a vertical schedule where each row is one date's SpaceEventSchedule, drawn as a
 * MyGridView with one column per room. Each bound row gets a fresh SpaceEventAdapter over that
 * date's SparseArray of SpaceEvent. SpaceEventAdapter builds the cells, while this adapter only
 * sizes the grid and hands it data. Binding the last row also sends MSG_ADAPTER_DOWN to the
 * handler given at construction.
 */
package com.brarorio.huizhang.order;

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
import com.brarorio.huizhang.schedule.MyGridView;
import com.brarorio.huizhang.schedule.SpaceEvent;

public class SpaceEventScheduleAdapter extends BaseAdapter {
	private final static String TAG = SpaceEventScheduleAdapter.class
			.getSimpleName();
	private SparseArray<SpaceEventSchedule> mData;
	private Context mContext;
	/**
	 * Column count for every row's grid; fixed at construction and applied only when a row view is
	 * first inflated.
	 */
	private int mRoomCount;
	private Handler mHandler;

	public SpaceEventScheduleAdapter(Context context, Handler handler,
			SparseArray<SpaceEventSchedule> datas, int roomCount) {
		this.mContext = context;
		mData = datas;
		mRoomCount = roomCount;
		mHandler = handler;
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData == null ? null : mData.valueAt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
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
			holder.gridview.setNumColumns(mRoomCount);
			ViewGroup.LayoutParams params = holder.gridview.getLayoutParams();
			// Grid width is the room count times GRID_WIDTH in dp, converted to pixels; for
			// example, 4 rooms give 4 × GRID_WIDTH dp.
			params.width = AppUtils.dip2px(mContext, mRoomCount * Constants.GRID_WIDTH);
			holder.gridview.setLayoutParams(params);
			holder.gridview.setFastScrollEnabled(false);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.gridview.setFocusable(false);
		SpaceEventAdapter adapter = new SpaceEventAdapter(mContext);
		// getCount returns 0 when mData is null, so this unchecked read is only reached with data;
		// rows follow the ascending order of the array's keys.
		SparseArray<SpaceEvent> spaceEvents = mData.valueAt(position)
				.getSpaceEvents();
		adapter.setDatas(spaceEvents);
		holder.gridview.setAdapter(adapter);
		// MSG_ADAPTER_DOWN goes out every time the last row is bound, not just once.
		if (position == getCount() - 1) {
			mHandler.sendEmptyMessage(Constants.MSG_ADAPTER_DOWN);
		}
		return convertView;
	}

	class ViewHolder {
		MyGridView gridview;
	}

}
