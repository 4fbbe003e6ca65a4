/*
 * Turns a SparseArray of SpaceEvent into grid cells, one per space. Each cell shows only the first
 * event of its slot, plus a count badge when there are several. Tapping a cell opens the order
 * screen through ActivityFactory, either to edit the slot's single order or to add a new one for
 * that date and space. When the slot holds several events, the tap opens a chooser dialog backed
 * by EventAdapter instead.
 */
package com.brarorio.huizhang.order;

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
import com.brarorio.huizhang.schedule.Event;
import com.brarorio.huizhang.schedule.SpaceEvent;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class SpaceEventAdapter extends BaseAdapter {

	private final static String TAG = SpaceEventAdapter.class.getSimpleName();

	private SparseArray<SpaceEvent> mDatas;

	private Context mContext;

	public SpaceEventAdapter(Context context) {
		this.mContext = context;
		mDatas = new SparseArray<SpaceEvent>();
	}

	/**
	 * Only swaps the reference and does not call notifyDataSetChanged, so a grid already showing
	 * this adapter is not told to redraw.
	 */
	public void setDatas(SparseArray<SpaceEvent> datas) {
		this.mDatas = datas;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.valueAt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext)
					.inflate(R.layout.schedule_spaceevent_gridview_item, parent, false);
			holder.lineContainer = convertView.findViewById(R.id.line_container);
			holder.txtBuyerName = (TextView) convertView.findViewById(R.id.txt_buyerName);
			holder.txtHeadcount = (TextView) convertView.findViewById(R.id.txt_headcount);
			holder.txtEventType = (TextView) convertView.findViewById(R.id.txt_eventType);
			holder.txtEventCount = (TextView) convertView.findViewById(R.id.txt_eventCount);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Cells bind by index into the array, not by key, so position 0 is the space with the
		// smallest key.
		final SpaceEvent sEvent = mDatas.valueAt(position);
		final ArrayList<Event> events = sEvent.getEvents();
		Event event = null;
		if (events != null && events.size() > 0) {
			event = events.get(0);
		}
		if (event != null) {
			// The event's flag selects the background from ORDER_BG, so it must be a valid index
			// into that array.
			holder.lineContainer.setBackgroundResource(Constants.ORDER_BG[event.getFlag()]);
			String name = event.getBuyerCompany();
			// Company wins over person: a company that is null or only whitespace, such as "  ",
			// trims to length 0 and the buyer name is shown instead.
			if (name == null || name.trim().length() < 1) {
				name = event.getBuyerName();
			}
			holder.txtBuyerName.setText(name);
			holder.txtHeadcount.setText(event.getHeadcount()
					+ mContext.getResources().getString(R.string.ren_title));
			holder.txtEventType.setText(event.getEventType());
			int eventCount = events.size();
			holder.txtEventCount.setText(String.valueOf(eventCount));
			// The badge shows only for two or more events; with one event the text is still set to
			// "1" but the view is gone.
			if (eventCount > 1) {
				holder.txtEventCount.setVisibility(View.VISIBLE);
			} else {
				holder.txtEventCount.setVisibility(View.GONE);
			}
		} else {
			// Recycled cells may still show another slot's colour and text, so every field is
			// cleared when the slot has no events.
			holder.lineContainer.setBackgroundResource(R.color.white);
			holder.txtBuyerName.setText("");
			holder.txtHeadcount.setText("");
			holder.txtEventType.setText("");
			holder.txtEventCount.setText("");
			holder.txtEventCount.setVisibility(View.GONE);
		}
		// A new listener is attached on every bind and replaces the one left on a recycled cell,
		// so a click always acts on this position's sEvent and events.
		holder.lineContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d("txt1", "click date=" + sEvent.getDate() + ";space="
						+ sEvent.getSpaceId() + ",size=" + (events != null ? events.size() : 0));

				// Four outcomes: null events do nothing, several open the chooser, exactly one
				// opens that order for editing, and an empty list opens a new order for the slot's
				// date and space.
				if (events != null) {
					if (events.size() > 1) {
						showDialog(sEvent);
					} else if (events.size() == 1) {
						MobclickAgent.onEvent(mContext, "Schedule_Order");
						// The edit intent carries the orderId of the only event plus the date,
						// space and place. The add intent below sends the same extras without
						// orderId and with the add action.
						Intent intent = ActivityFactory
								.getActivity(ActivityFactory.ORDER_ACTIVITY);
						intent.putExtra("action", Constants.ACTION_EDIT_ORDER_FROM_SCHEDULE);
						intent.putExtra("orderId", events.get(0)
								.getOrderId());
						intent.putExtra("orderDate", sEvent.getDate());
						intent.putExtra("spaceId", sEvent.getSpaceId());
						intent.putExtra("spaceName", sEvent.getSpaceName());
						intent.putExtra("placeId", sEvent.getPlaceId());
						intent.putExtra("placeName",
								sEvent.getPlaceName());
						mContext.startActivity(intent);
					} else {
						MobclickAgent.onEvent(mContext, "Schedule_NewOrder");
						Intent intent = ActivityFactory
								.getActivity(ActivityFactory.ORDER_ACTIVITY);
						intent.putExtra("action", Constants.ACTION_ADD_ORDER_FROM_SCHEDULE);
						intent.putExtra("orderDate", sEvent.getDate());
						intent.putExtra("spaceId", sEvent.getSpaceId());
						intent.putExtra("spaceName", sEvent.getSpaceName());
						intent.putExtra("placeId", sEvent.getPlaceId());
						intent.putExtra("placeName",
								sEvent.getPlaceName());
						mContext.startActivity(intent);
					}
				}
			}
		});
		return convertView;
	}

	static class ViewHolder {
		View lineContainer;
		TextView txtBuyerName;
		TextView txtHeadcount;
		TextView txtEventType;
		TextView txtEventCount;
	}

	/**
	 * The dialog is created before EventAdapter so the adapter can be given the dialog instance,
	 * and it is shown only after the list has its adapter.
	 */
	private void showDialog(final SpaceEvent spaceEvent) {
		View v = LayoutInflater.from(mContext).inflate(
				R.layout.schedule_event_choose_layout, null, false);
		ListView lv = (ListView) v.findViewById(R.id.list_events);

		AlertDialog eventChooseDialog = new AlertDialog.Builder(mContext)
				.setTitle(R.string.order_choose_title)
				.setView(v)
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							// Nothing to do here; AlertDialog dismisses itself when a button is
							// pressed, so this just closes the chooser.
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).create();
		EventAdapter eventAdapter = new EventAdapter(mContext, eventChooseDialog);
		eventAdapter.setData(spaceEvent);
		lv.setAdapter(eventAdapter);
		eventChooseDialog.show();
	}
}
