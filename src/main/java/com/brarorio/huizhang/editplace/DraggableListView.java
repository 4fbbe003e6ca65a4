/*
 * Every touch sequence passes through handleDrag in dispatchTouchEvent before the normal list
 * handling sees it. A touch-down on an item row keeps a copy of the event and schedules mStartDrag
 * after the long-press timeout. Moving past the touch slop first cancels that, so scrolls and taps
 * behave as usual. Once startDrag runs, the pressed row is faded and moved by translation only,
 * and the list's own gesture is cancelled. endDrag is the single reset point: it runs at every
 * down, up and cancel, and always before a listener is called.
 */
package com.brarorio.huizhang.editplace;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * ListView whose rows can be moved by dragging. A long press on a row picks it up; the row then
 * follows the finger. Released over another row, the drop listener gets (from, to): the row at
 * from is to be taken out and put back at index to. Released after sliding sideways more than
 * half the list's width, the remove listener gets the row instead. Positions are adapter
 * positions (header rows not counted). Nothing is picked up while no listener is set.
 */
public class DraggableListView extends ListView {

	public interface DropListener {
		void drop(int from, int to);
	}

	public interface RemoveListener {
		void remove(int which);
	}

	private DropListener mDropListener;
	private RemoveListener mRemoveListener;

	/**
	 * Distance in pixels a finger may move before the pending pick-up is dropped.
	 */
	private final int mTouchSlop;
	private float mDownX;
	private float mDownY;
	/** List position of the row under the last touch-down, or INVALID_POSITION */
	private int mDownPosition = INVALID_POSITION;
	/**
	 * True from startDrag until endDrag; while it is true, handleDrag swallows every event.
	 */
	private boolean mDragging;
	/**
	 * The row view being moved, or null if that row was not on screen when the drag began.
	 */
	private View mDragView;
	/**
	 * This view's own copy of the down event, used to build the cancel in startDrag; endDrag
	 * recycles it.
	 */
	private MotionEvent mDownEvent;

	/**
	 * Posted on down with the long-press delay; removed on a move past the slop and in endDrag.
	 */
	private final Runnable mStartDrag = new Runnable() {
		@Override
		public void run() {
			startDrag();
		}
	};

	public DraggableListView(Context context) {
		this(context, null);
	}

	public DraggableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setDropListener(DropListener listener) {
		mDropListener = listener;
	}

	public void setRemoveListener(RemoveListener listener) {
		mRemoveListener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Events that belong to a drag stop here, so neither the list's scrolling nor the rows'
		// clicks react to them.
		if (handleDrag(ev)) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Follows a touch sequence. Returns true when the event belongs to a drag, so the list and
	 * its rows do not see it.
	 */
	private boolean handleDrag(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// Clears anything left from a sequence that ended without an up or a cancel,
				// including a pending mStartDrag.
				endDrag();
				if (mDropListener == null && mRemoveListener == null) {
					return false;
				}
				mDownX = ev.getX();
				mDownY = ev.getY();
				// Headers, footers and empty space give INVALID_POSITION, so nothing is scheduled
				// and the touch is handled as a normal one.
				mDownPosition = rowPositionAt(ev.getY());
				if (mDownPosition != INVALID_POSITION) {
					mDownEvent = MotionEvent.obtain(ev);
					postDelayed(mStartDrag, ViewConfiguration.getLongPressTimeout());
				}
				// Down is never swallowed, so the list still receives it and can scroll or click
				// if no drag starts.
				return false;
			case MotionEvent.ACTION_MOVE:
				if (mDragging) {
					if (mDragView != null) {
						// The offset is measured from the down point: a finger 40 px below where
						// it went down moves the row 40 px down.
						mDragView.setTranslationY(ev.getY() - mDownY);
						// Sideways movement is shown only when a swipe can remove the row.
						if (mRemoveListener != null) {
							mDragView.setTranslationX(ev.getX() - mDownX);
						}
					}
					return true;
				}
				// Movement past the slop on either axis before the timeout counts as a scroll or
				// swipe, not a long press.
				if (Math.abs(ev.getX() - mDownX) > mTouchSlop || Math.abs(ev.getY() - mDownY) > mTouchSlop) {
					removeCallbacks(mStartDrag);
				}
				return false;
			case MotionEvent.ACTION_UP:
				if (mDragging) {
					// Converts to an adapter index: with one header, list position 3 is item 2.
					int from = mDownPosition - getHeaderViewsCount();
					// With the list 1080 px wide, sideways travel of more than 540 px means
					// removal.
					boolean removed = mRemoveListener != null && Math.abs(ev.getX() - mDownX) > getWidth() / 2;
					int to = itemIndexAt(ev.getY());
					// Resets the row before the listeners run, so they can change the adapter with
					// the row already back in its place.
					endDrag();
					// Removal takes priority over a drop. A drop onto the row's own slot, or with
					// no drop listener, calls nothing.
					if (removed) {
						mRemoveListener.remove(from);
					} else if (mDropListener != null && to >= 0 && to != from) {
						mDropListener.drop(from, to);
					}
					return true;
				}
				// A plain tap or scroll: the pending pick-up is cancelled and the list handles the
				// up.
				endDrag();
				return false;
			case MotionEvent.ACTION_CANCEL:
				boolean wasDragging = mDragging;
				endDrag();
				// The cancel is swallowed only if a drag had begun; otherwise the list needs it to
				// reset its own state.
				return wasDragging;
			default:
				// Other actions, such as a second finger, go to the list unless a drag is under
				// way.
				return mDragging;
		}
	}

	/**
	 * Picks up the row pressed, and cancels what the list and its rows were doing with the touch.
	 */
	private void startDrag() {
		// Null means endDrag has already cleared the down event, so there is nothing to pick up.
		if (mDownEvent == null) {
			return;
		}
		mDragging = true;
		// Converts the list position to a child index. If the row has scrolled out of view the
		// result is null, and the drag still runs without moving anything.
		mDragView = getChildAt(mDownPosition - getFirstVisiblePosition());
		if (mDragView != null) {
			mDragView.setAlpha(0.7f);
		}
		if (getParent() != null) {
			// Keeps a scrolling parent from taking over the gesture while the row moves.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		MotionEvent cancel = MotionEvent.obtain(mDownEvent);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		// Sent through super on purpose: this.dispatchTouchEvent would pass the cancel to
		// handleDrag, which would end the drag that just started. The cancel clears the row's
		// pressed state and the list's pending click.
		super.dispatchTouchEvent(cancel);
		cancel.recycle();
	}

	private void endDrag() {
		removeCallbacks(mStartDrag);
		if (mDragView != null) {
			// Undoes the translation and the fade applied during the drag.
			mDragView.setTranslationX(0);
			mDragView.setTranslationY(0);
			mDragView.setAlpha(1f);
			mDragView = null;
		}
		if (mDownEvent != null) {
			// Recycling returns the copy to the event pool, and setting it to null tells startDrag
			// that no pick-up is pending.
			mDownEvent.recycle();
			mDownEvent = null;
		}
		mDragging = false;
	}

	/**
	 * List position of the item row at y (by the rows' laid-out bounds, so a row moved by a drag
	 * still counts at its place), or INVALID_POSITION over a header, a footer or no row.
	 */
	private int rowPositionAt(float y) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// getTop and getBottom ignore translation, so the moved row is still found at its
			// laid-out place.
			if (y >= child.getTop() && y < child.getBottom()) {
				int position = getFirstVisiblePosition() + i;
				// With 1 header, 5 items and 1 footer, getCount is 7, so positions 0 and 6 are
				// rejected.
				if (position < getHeaderViewsCount() || position >= getCount() - getFooterViewsCount()) {
					return INVALID_POSITION;
				}
				return position;
			}
		}
		return INVALID_POSITION;
	}

	/**
	 * Adapter index of the item where a row dropped at y goes: the row under y, the first item
	 * when above all item rows, the last item when below them (for example over a footer).
	 */
	private int itemIndexAt(float y) {
		// Counts item rows only; with no items, or with nothing laid out, there is no drop target.
		int itemCount = getCount() - getHeaderViewsCount() - getFooterViewsCount();
		if (itemCount <= 0 || getChildCount() == 0) {
			return INVALID_POSITION;
		}
		int index = INVALID_POSITION;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// index follows each child until one reaches below y, so after the loop it is the row
			// under y, or the last visible row when y is below them all.
			index = getFirstVisiblePosition() + i - getHeaderViewsCount();
			if (y < child.getBottom()) {
				break;
			}
		}
		// Over a header or above the first item, the result becomes item 0.
		if (index < 0) {
			index = 0;
		}
		// Over a footer or below the last item, the result becomes the last item.
		if (index > itemCount - 1) {
			index = itemCount - 1;
		}
		return index;
	}
}
