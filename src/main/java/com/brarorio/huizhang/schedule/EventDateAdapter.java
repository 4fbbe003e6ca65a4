/*
 * Lists the days in a SparseArray of EventDate, one row per entry in ascending key order, each
 * showing the month and day joined by a dot, plus the weekday text. A null array gives zero rows,
 * and every row other than position 7 uses the normal text colours.
 */
package com.brarorio.huizhang.schedule;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brarorio.huizhang.R;

public class EventDateAdapter extends BaseAdapter{

    private Context mContext;
    private SparseArray<EventDate> mData;

    public EventDateAdapter(Context context,SparseArray<EventDate> data){
        mContext = context;
        mData = data;
    }

    @Override
    public int getCount() {
        return mData != null ? mData.size() : 0;
    }

    @Override
    public EventDate getItem(int i) {
        // Looks up by position through valueAt, not by key, so i counts entries in ascending key
        // order.
        return mData != null ? mData.valueAt(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        ViewHolder holder = null;
        if(view == null){
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.schedule_left_listview_item,parent,false);
            holder.txtDay = (TextView)view.findViewById(R.id.txt_day);
            holder.txtWeek = (TextView)view.findViewById(R.id.txt_week);
            view.setTag(holder);
        }else{
            holder = (ViewHolder)view.getTag();
        }
        // getView skips the null check because getCount returns 0 for a null array, so the list
        // never asks for a row in that case.
        EventDate eDate = mData.valueAt(i);
        // For month 3 and day 5 the text is 3.5; the values are joined as returned, with no
        // padding.
        holder.txtDay.setText(eDate.getMonth() + "." + eDate.getDay());
        holder.txtWeek.setText(eDate.getWeek());
        // the row at position 7 is highlighted
        if(i == 7){
            holder.txtDay.setTextColor(mContext.getResources().getColor(R.color.main_hl));
            holder.txtWeek.setTextColor(mContext.getResources().getColor(R.color.main_hl));
        }else{
            // Both colours are reset here because views are recycled; otherwise a view reused from
            // position 7 would keep the highlight.
            holder.txtDay.setTextColor(mContext.getResources().getColor(R.color.main_txt));
            holder.txtWeek.setTextColor(mContext.getResources().getColor(R.color.main_sub_txt));
        }
        return view;
    }


    static class  ViewHolder{
        TextView txtDay;
        TextView txtWeek;
    }

}
