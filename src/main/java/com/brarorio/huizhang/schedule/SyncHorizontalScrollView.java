/*
 * Links the horizontal scrolling of two views. Each scroll change on this view is pushed to the
 * partner through scrollTo. When two instances point at each other, a scroll on one fires
 * onScrollChanged on the other, which pushes back once and then stops.
 */
package com.brarorio.huizhang.schedule;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * A HorizontalScrollView with a partner: whenever it scrolls, the partner is scrolled to the same
 * x. Two of them set as each other's partner (the space header and the schedule body) move
 * together.
 */
public class SyncHorizontalScrollView extends HorizontalScrollView {

	/**
	 * The partner. It is null until setScrollView, and while null, scrolling moves only this view.
	 */
	private View mView;

	public SyncHorizontalScrollView(Context context) {
		super(context);
	}

	public SyncHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SyncHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The view scrolled along with this one; null stops the link.
	 */
	public void setScrollView(View view) {
		mView = view;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// The partner already at x does not scroll, which ends the echo between the two.
		if (mView != null && mView.getScrollX() != l) {
			// Only x is copied; the partner keeps its own y. Example: this view scrolls to 180
			// while the partner sits at 90, so the partner jumps to 180.
			mView.scrollTo(l, mView.getScrollY());
		}
	}
}
