/*
 * Supplies wheel rows from text alone: getItem builds or reuses a TextView and fills it from
 * getItemText, while the observer list lets a subclass tell every wheel showing it to rebuild its
 * rows.
 */
package com.brarorio.huizhang.editplace.wheelview;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Base wheel adapter whose items are texts. Subclasses give the count and the text of each item;
 * the default item view is a centred TextView.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

	/** Text size of the default item view, in sp */
	private static final int DEFAULT_TEXT_SIZE = 16;

	protected Context context;

	private List<DataSetObserver> observers = new ArrayList<DataSetObserver>();

	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Returns the text of the item at index.
	 */
	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// Out-of-range indexes give null instead of a view, and getItemText is never asked for
		// them.
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		// A passed TextView is reused, but all its text settings are written again, so a recycled
		// view keeps no leftovers.
		TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		view.setText(getItemText(index));
		// setTextSize(float) takes sp, while the padding on the next line is in raw pixels.
		view.setTextSize(DEFAULT_TEXT_SIZE);
		view.setGravity(Gravity.CENTER);
		view.setPadding(0, 10, 0, 10);
		return view;
	}

	/**
	 * No empty item view: the wheel leaves the rows before the first and after the last item
	 * blank.
	 */
	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		return null;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		observers.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observers.remove(observer);
	}

	/**
	 * Tells the wheels showing this adapter that the items changed.
	 */
	protected void notifyDataChangedEvent() {
		// Iterates a copy, so an observer may unregister itself during the callback without
		// breaking the loop.
		for (DataSetObserver observer : new ArrayList<DataSetObserver>(observers)) {
			observer.onChanged();
		}
	}

	/**
	 * Tells the wheels showing this adapter that the items are no longer valid.
	 */
	protected void notifyDataInvalidatedEvent() {
		for (DataSetObserver observer : new ArrayList<DataSetObserver>(observers)) {
			observer.onInvalidated();
		}
	}
}
