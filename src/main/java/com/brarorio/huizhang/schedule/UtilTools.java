/*
 * Holds a static helper that sizes a ListView to its full content. It measures every row the
 * adapter would produce and writes the total into the list's layout params.
 */
package com.brarorio.huizhang.schedule;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Helpers for the schedule's lists, which sit inside one ScrollView.
 */
public class UtilTools {

	/**
	 * Sets the list's height to the sum of its rows' measured heights plus the dividers between
	 * them, so the whole list shows inside a ScrollView. A list without an adapter is left as it is.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int count = adapter.getCount();
		int totalHeight = 0;
		for (int i = 0; i < count; i++) {
			// A fresh row per position, not a recycled one, so each is measured with its own
			// content. This costs one inflate per row.
			View item = adapter.getView(i, null, listView);
			// Unspecified in both directions, so each row reports its natural size, not bounded by
			// the list's width.
			item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers only sit between rows, so there are count-1 of them. Example: 3 rows of 60px, a
		// 2px divider and padding 8+8 give 180+4+16 = 200.
		params.height = totalHeight + listView.getDividerHeight() * Math.max(0, count - 1)
				+ listView.getPaddingTop() + listView.getPaddingBottom();
		// Setting the params again makes the list lay out anew at the new height.
		listView.setLayoutParams(params);
	}
}
