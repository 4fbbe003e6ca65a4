/*
 * Fills a grid with one cell per SpaceEvent, in the SparseArray's key order, each cell showing the
 * first event for that space and day. The cell gets a colour from the event's flag, the company or
 * buyer name, the headcount, the event type and, when several events share the cell, their count.
 * A click opens a chooser dialog backed by EventAdapter when there are several events, edits the
 * order when there is one, or starts a new order pre-filled with date, space and place when there
 * are none.
 */
package com.brarorio.huizhang.schedule;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brarorio.huizhang.R;
import com.brarorio.huizhang.common.ActivityFactory;
import com.brarorio.huizhang.common.Constants;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class SpaceEventAdapter extends BaseAdapter {

    private static final String TAG = SpaceEventAdapter.class.getSimpleName();

    private Context mContext;
    /**
     * Starts as an empty array, so getCount returns 0 before setDatas; positions map to entries
     * through valueAt, in ascending key order.
     */
    private SparseArray<SpaceEvent> mDatas;

    /**
     * Clicks act only when mFrom is Constants.SCHEDULE_FROM_MAIN. The default -1 and any other
     * value leave the cells inert.
     */
    private int mFrom = -1;

    public SpaceEventAdapter(Context context){
        mContext = context;
        mDatas = new SparseArray<SpaceEvent>();
    }

    /**
     * Swaps in the whole array; the grid is not told to redraw here.
     */
    public void setDatas(SparseArray<SpaceEvent> datas){
        mDatas = datas;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    public void setFrom(int from){
        mFrom = from;
    }

    @Override
    public Object getItem(int i) {
        return mDatas.valueAt(i);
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
            view = LayoutInflater.from(mContext).inflate(R.layout.schedule_spaceevent_gridview_item,parent,false);
            holder.lineContainer = view.findViewById(R.id.line_container);
            holder.txtBuyerName = (TextView)view.findViewById(R.id.txt_buyerName);
            holder.txtHeadcount = (TextView)view.findViewById(R.id.txt_headcount);
            holder.txtEventType = (TextView)view.findViewById(R.id.txt_eventType);
            holder.txtEventCount = (TextView)view.findViewById(R.id.txt_eventCount);

            view.setTag(holder);
        }else{
            holder = (ViewHolder)view.getTag();
        }
        // Both are final because the click listener below reads them after getView has returned.
        final SpaceEvent sEvent = mDatas.valueAt(i);
        final ArrayList<Event> events = sEvent.getEvents();
        Event event = null;
        // A null or empty event list leaves event null and the cell blank.
        if(events != null && events.size() > 0){
            event = events.get(0);
        }
        if(event != null){
            holder.lineContainer.setBackgroundResource(Constants.ORDER_BG[event.getFlag()]);
            // prefer the company name, fall back to the buyer's name
            String name = event.getBuyerCompany();
            // Because of trim, a company made only of spaces also falls back; for example, "  "
            // has a trimmed length of 0.
            if(name == null || name.trim().length() < 1){
                name = event.getBuyerName();
            }
            holder.txtBuyerName.setText(name);
            holder.txtHeadcount.setText(event.getHeadcount() + mContext.getResources().getString(R.string.ren_title));
            holder.txtEventType.setText(event.getEventType());
            // The count label is filled on every bind but shown only when two or more events share
            // the cell; for example, 3 events show 3, while a single event hides the label.
            int eventCount = events.size();
            holder.txtEventCount.setText(String.valueOf(eventCount));
            if(eventCount > 1){
                holder.txtEventCount.setVisibility(View.VISIBLE);
            }else{
                holder.txtEventCount.setVisibility(View.GONE);
            }
        }else{
            // Clears the colour and text left over from a recycled view.
            holder.lineContainer.setBackgroundResource(R.color.white);
            holder.txtBuyerName.setText("");
            holder.txtHeadcount.setText("");
            holder.txtEventType.setText("");
            holder.txtEventCount.setText("");
            holder.txtEventCount.setVisibility(View.GONE);
        }
        // A new listener is set on every bind, replacing the one from the recycled view, so it
        // always refers to this position's sEvent and events.
        holder.lineContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mFrom == Constants.SCHEDULE_FROM_MAIN){
                    Log.d("txt1","click date=" + sEvent.getDate() + ";space=" + sEvent.getSpaceId() + ",size=" + (events != null ? events.size() : 0));
                    // A null list does nothing, while an empty list counts as a free slot and
                    // starts a new order.
                    if(events != null){
                        if(events.size() > 1){
                            showDialog(sEvent);
                        }else if(events.size() == 1)    {
                            MobclickAgent.onEvent(mContext, "Schedule_Order");
                            Intent intent = ActivityFactory.getActivity(ActivityFactory.ORDER_ACTIVITY);
                            intent.putExtra("action",Constants.ACTION_EDIT_ORDER_FROM_SCHEDULE);
                            // Only the order id is sent here, unlike EventAdapter, which also
                            // sends the date, space and place.
                            intent.putExtra("orderId",events.get(0).getOrderId());
                            mContext.startActivity(intent);
                        }else{
                            MobclickAgent.onEvent(mContext, "Schedule_NewOrder");
                            Intent intent = ActivityFactory.getActivity(ActivityFactory.ORDER_ACTIVITY);
                            intent.putExtra("action",Constants.ACTION_ADD_ORDER_FROM_SCHEDULE);
                            intent.putExtra("orderDate", sEvent.getDate());
                            intent.putExtra("spaceId",sEvent.getSpaceId());
                            intent.putExtra("spaceName", sEvent.getSpaceName());
                            intent.putExtra("placeId", sEvent.getPlaceId());
                            intent.putExtra("placeName",sEvent.getPlaceName());
                            mContext.startActivity(intent);
                        }
                    }
                }
            }
        });
        return view;
    }

    static class ViewHolder{
        View lineContainer;
        TextView txtBuyerName;
        TextView txtHeadcount;
        TextView txtEventType;
        TextView txtEventCount;
    }

    private void showDialog(SpaceEvent spaceEvent){
        // Inflated with a null parent because the view is handed to the dialog, which lays it out
        // itself.
        View v = LayoutInflater.from(mContext).inflate(R.layout.schedule_event_choose_layout,null,false);
        ListView lv = (ListView)v.findViewById(R.id.list_events);
        final AlertDialog dialog = new AlertDialog.Builder(mContext)
                .setTitle(R.string.order_choose_title)
                .setView(v)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    // The listener is empty because an AlertDialog closes itself when one of its
                    // buttons is pressed.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create();
        // The dialog is built first so that EventAdapter can dismiss it when a row is tapped;
        // setData runs before setAdapter, so the list has the events on its first layout.
        EventAdapter eventAdapter = new EventAdapter(mContext,dialog);
        eventAdapter.setData(spaceEvent);
        lv.setAdapter(eventAdapter);
        dialog.show();
    }

}
