/*
 * Binds a list of PlaceInfo to rows that each show a full name, reusing row views the list hands
 * back. The adapter keeps the caller's list, not a copy, so changes to that list show after
 * notifyDataSetChanged.
 */
package com.brarorio.huizhang.editplace;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brarorio.huizhang.R;

import java.util.List;

/**
 * The vendor's places on the me tab, one row with the name of each. A null list shows no rows.
 */
public class PlaceNameAdapter extends BaseAdapter {

	private Activity context;

	private List<PlaceInfo> places;

	public PlaceNameAdapter(Activity context, List<PlaceInfo> places) {
		this.context = context;
		this.places = places;
	}

	@Override
	public int getCount() {
		return places == null ? 0 : places.size();
	}

	@Override
	public PlaceInfo getItem(int position) {
		return places.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids do not stay fixed when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			// Inflated with the parent but not attached to it, so the layout's own parameters
			// apply; recycled rows skip this step.
			view = LayoutInflater.from(context).inflate(R.layout.place_name_item, parent, false);
		}
		TextView name = (TextView) view.findViewById(R.id.tv_place_name);
		name.setText(places.get(position).getFullName());
		return view;
	}
}
