/*
 * Feeds a ListView with the orders booked in one space on one day and opens the order that is
 * tapped. setData takes a SpaceEvent and shows its event list. A row click closes the owning
 * dialog if it is showing, records an analytics event, and starts the order screen in edit mode
 * with the order id plus the SpaceEvent's date, space and place. Until setData runs the adapter
 * holds an empty list and shows no rows.
 */
package com.brarorio.huizhang.schedule;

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
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class EventAdapter extends BaseAdapter{

    private Context mContext;
    private ArrayList<Event> mDatas;
    private AlertDialog mDialog;
    /**
     * Kept so that a row click can send its date, space and place along with the order id.
     */
    private SpaceEvent mData;

    public EventAdapter(Context context,AlertDialog dialog){
        mContext = context;
        mDatas = new ArrayList<Event>();
        mDialog = dialog;
    }

    /**
     * Replaces the rows with the events of data without calling notifyDataSetChanged, so a list
     * that already shows this adapter is not told to redraw.
     */
    public void setData(SpaceEvent data){
        mData = data;
        mDatas = data.getEvents();
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int i) {
        return mDatas.get(i);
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
            view = LayoutInflater.from(mContext).inflate(R.layout.schedule_event_listview_item,parent,false);
            holder.txtTitle = (TextView)view.findViewById(R.id.txt_title);
            view.setTag(holder);
        }else{
            holder = (ViewHolder)view.getTag();
        }
        final Event event = mDatas.get(i);
        // Title is name-headcount plus the ren_title string. For buyer name B, headcount 20 and no
        // type, the text is B-20 followed by that string; with a type T, -T is appended at the
        // end.
        if(event.getEventType() == null){
            holder.txtTitle.setText(event.getBuyerName() + "-" + event.getHeadcount() + mContext.getResources().getString(R.string.ren_title));
        }else
            holder.txtTitle.setText(event.getBuyerName() + "-" + event.getHeadcount() + mContext.getResources().getString(R.string.ren_title) + "-" + event.getEventType());
        // The background comes from indexing Constants.ORDER_BG with the event's flag, so the flag
        // has to be a valid index into that array.
        holder.txtTitle.setBackgroundResource(Constants.ORDER_BG[event.getFlag()]);
        holder.txtTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the chooser before the order screen starts so that it is not still open
                // when the user comes back.
                if(mDialog != null && mDialog.isShowing()){
                    mDialog.dismiss();
                }
                MobclickAgent.onEvent(mContext, "Schedule_Order");
                Intent intent = ActivityFactory.getActivity(ActivityFactory.ORDER_ACTIVITY);
                intent.putExtra("action",Constants.ACTION_EDIT_ORDER_FROM_SCHEDULE);
                intent.putExtra("orderId",event.getOrderId());
                intent.putExtra("orderDate", mData.getDate());
                intent.putExtra("spaceId", mData.getSpaceId());
                intent.putExtra("spaceName", mData.getSpaceName());
                intent.putExtra("placeId",mData.getPlaceId());
                intent.putExtra("placeName", mData.getPlaceName());
                mContext.startActivity(intent);
            }
        });
        return view;
    }

    static class ViewHolder{
        TextView txtTitle;
    }

}
