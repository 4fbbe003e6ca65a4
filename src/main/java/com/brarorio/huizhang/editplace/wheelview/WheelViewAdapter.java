package com.brarorio.huizhang.editplace.wheelview;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel items adapter interface.
 */
public interface WheelViewAdapter {
	/**
	 * Gets items count
	 * @return the count of wheel items
	 */
	public int getItemsCount();

	/**
	 * Get a View that displays the data at the specified position in the data
	 * set.
	 *
	 * 获得显示在指定位置项上的指定数据view对象
	 *
	 * @param position       the position of the item within the adapter's data set of the
	 *                       item whose view we want.
	 *
	 * @param convertView    the old view to reuse, if possible. Note: You should check
	 *                       that this view is non-null and of an appropriate type before
	 *                       using. If it is not possible to convert this view to display
	 *                       the correct data, this method can create a new view.
	 *
	 * @param parent         the parent that this view will eventually be attached to
	 * @return a View corresponding to the data at the specified position. 返回指定项的数据view
	 */
	public View getItem(int position, View convertView, ViewGroup parent);
	
	/**
	 * Gets an empty item view object
	 *
	 * @param convertView    the old view to reuse, if possible. Note: You should check
	 *                       that this view is non-null and of an appropriate type before
	 *                       using. If it is not possible to convert this view to display
	 *                       the correct data, this method can create a new view.
	 *
	 * @param parent         the parent that this view will eventually be attached to
	 * @return the wheel item view
	 */
	public View getEmptyItem(View convertView, ViewGroup parent);

	/**
	 * Register an observer that is called when changes happen to the data used by this adapter.
	 *
	 * @param observer the object that gets notified when the data set changes.
	 */
	public void registerDataSetObserver(DataSetObserver observer);

	/**
	 * Unregister an observer that has previously been registered with this adapter via {@link #registerDataSetObserver}.
	 * @param observer the object to unregister.
	 */
	public void unregisterDataSetObserver(DataSetObserver observer);
}
