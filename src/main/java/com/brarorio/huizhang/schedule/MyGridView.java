/*
 * Lets a grid lay out at its full content height. Its measure pass swaps the parent's height limit
 * for an AT_MOST spec, so all rows are laid out and the scrolling parent does the scrolling.
 */
package com.brarorio.huizhang.schedule;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView that takes the height of all its rows, so it shows every cell inside a ListView or a
 * ScrollView instead of scrolling by itself.
 */
public class MyGridView extends GridView {

	public MyGridView(Context context) {
		super(context);
	}

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with the largest size a spec holds: the grid measures itself to its full content.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		// Only the height spec is replaced. The width spec passes through unchanged, so the column
		// count and column width still follow the parent.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
