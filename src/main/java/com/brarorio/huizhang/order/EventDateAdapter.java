/*
 * Shows a column of dates, each row giving the month and day and the weekday of one EventDate.
 * Rows follow the SparseArray's index order, which is ascending key order, read through valueAt.
 * The array is shared with the caller rather than copied, and a null array gives an empty list.
 */
package com.brarorio.huizhang.order;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brarorio.huizhang.R;
import com.brarorio.huizhang.schedule.EventDate;

public class EventDateAdapter extends BaseAdapter {
	private Context mContext;
	private SparseArray<EventDate> mData;

	public EventDateAdapter(Context context, SparseArray<EventDate> eventDate) {
		mContext = context;
		mData = eventDate;
	}

	@Override
	public int getCount() {
		// A null array counts as zero rows, so getView is never called in that case.
		return mData!=null? mData.size():0;
	}

	@Override
	public EventDate getItem(int position) {
		// position is an index into the array, not a key, so the row at position 0 holds the entry
		// with the smallest key.
		return mData!=null? mData.valueAt(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder;
		if (convertView == null) {
			viewholder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.schedule_left_listview_item, parent, false);
			viewholder.txtDay = (TextView) convertView
					.findViewById(R.id.txt_day);
			viewholder.txtWeek = (TextView) convertView
					.findViewById(R.id.txt_week);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}

		EventDate eDate = mData.valueAt(position);
		// Shown as month, a dot, then day; for example month 3 and day 5 gives "3.5".
		viewholder.txtDay.setText(eDate.getMonth() + "." + eDate.getDay());
		viewholder.txtWeek.setText(eDate.getWeek());

		// The row at index 7 gets the main_hl color on both texts. The else branch must reset the
		// colors, because a recycled row may still carry the highlight.
		if (position == 7) {
			viewholder.txtDay.setTextColor(mContext.getResources().getColor(
					R.color.main_hl));
			viewholder.txtWeek.setTextColor(mContext.getResources().getColor(
					R.color.main_hl));
		} else {
			viewholder.txtDay.setTextColor(mContext.getResources().getColor(
					R.color.main_txt));
			viewholder.txtWeek.setTextColor(mContext.getResources().getColor(
					R.color.main_sub_txt));
		}
		return convertView;
	}

	static class ViewHolder {
		TextView txtDay;
		TextView txtWeek;
	}
}
