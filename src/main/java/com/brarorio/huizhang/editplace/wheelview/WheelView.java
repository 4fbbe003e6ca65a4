/*
 * The wheel's state is currentItem plus scrollingOffset: drags and scroller steps both hand pixel
 * deltas to doScroll, which folds whole rows into currentItem and keeps the rest under one row. A
 * drag ends in justify, or in a fling that motionStep runs and then justifies; the snap ends in
 * finishScrolling, which zeroes the offset and tells scroll listeners. onDraw rebuilds the cached
 * rows when itemsDirty is set and translates them so currentItem sits between the lines. Adapter
 * changes arrive through dataObserver and clamp currentItem to the new count.
 */
package com.brarorio.huizhang.editplace.wheelview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker: shows a few rows of its adapter with the current item in the middle, between
 * two lines. Dragging moves the rows and changes the current item one row height at a time; a
 * fling keeps them moving; when the motion ends the rows snap so one item sits in the middle.
 */
public class WheelView extends View {

	private static final int DEFAULT_VISIBLE_ITEMS = 5;
	/** Row height when the adapter's views give none, in dp */
	private static final int DEFAULT_ITEM_HEIGHT = 40;
	/** Time of the snap to the nearest row, in ms */
	private static final int JUSTIFY_DURATION = 300;
	/** Delay between two steps of a fling or a snap, in ms */
	private static final int STEP_DELAY = 16;

	private WheelViewAdapter viewAdapter;
	private int visibleItems = DEFAULT_VISIBLE_ITEMS;
	private int currentItem = 0;
	/** Pixels the rows are moved down from their rest place, less than one row height */
	private int scrollingOffset = 0;
	/**
	 * Cached row height in pixels; 0 means not measured yet, and setViewAdapter resets it so a new
	 * adapter is measured again.
	 */
	private int itemHeight = 0;

	/** The rows drawn, from firstItem on; rebuilt when the current item or the data change */
	private LinearLayout itemsLayout;
	private int firstItem;
	/**
	 * Set whenever the rows may be stale; onDraw rebuilds them lazily, so several changes in one
	 * frame cost one rebuild.
	 */
	private boolean itemsDirty = true;

	private GestureDetector gestureDetector;
	private Scroller scroller;
	private int lastScrollY;
	private float lastTouchY;
	/**
	 * True from the first movement until finishScrolling, so scroll listeners hear one start and
	 * one finish per gesture.
	 */
	private boolean scrollingPerformed;
	/**
	 * True while a snap runs, so motionStep ends it with finishScrolling instead of snapping
	 * again.
	 */
	private boolean justifying;

	private Paint linePaint;

	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private List<OnWheelClickedListener> clickingListeners = new ArrayList<OnWheelClickedListener>();

	private DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			onDataChanged();
		}

		@Override
		public void onInvalidated() {
			onDataChanged();
		}
	};

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		itemsLayout = new LinearLayout(context);
		itemsLayout.setOrientation(LinearLayout.VERTICAL);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				startFling((int) velocityY);
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				onTap(e.getY());
				return true;
			}
		});
		gestureDetector.setIsLongpressEnabled(false);
		linePaint = new Paint();
		linePaint.setColor(Color.LTGRAY);
		linePaint.setStrokeWidth(2);
	}

	/**
	 * Sets how many rows show at once. Use an odd number, so the current item is in the middle.
	 */
	public void setVisibleItems(int count) {
		visibleItems = count;
		itemsDirty = true;
		requestLayout();
		invalidate();
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		// The old adapter stops notifying this wheel before the new one starts, so only the
		// current adapter triggers rebuilds.
		if (viewAdapter != null) {
			viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		viewAdapter = adapter;
		if (viewAdapter != null) {
			viewAdapter.registerDataSetObserver(dataObserver);
		}
		itemHeight = 0;
		onDataChanged();
		requestLayout();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Moves to the item at once. An index out of the adapter's range is brought into it.
	 */
	public void setCurrentItem(int index) {
		// Any fling or snap is cancelled first, or its next step would move the wheel off the new
		// item.
		stopMotion();
		scrollingOffset = 0;
		// Listeners hear only a real change; e.g. with 5 items, setCurrentItem(9) selects 4.
		changeCurrentItem(clamp(index));
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void removeChangingListener(OnWheelChangedListener listener) {
		changingListeners.remove(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public void removeScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.remove(listener);
	}

	public void addClickingListener(OnWheelClickedListener listener) {
		clickingListeners.add(listener);
	}

	public void removeClickingListener(OnWheelClickedListener listener) {
		clickingListeners.remove(listener);
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	private int clamp(int index) {
		int count = getItemsCount();
		if (count == 0 || index < 0) {
			return 0;
		}
		return index >= count ? count - 1 : index;
	}

	private void onDataChanged() {
		// e.g. current 7 and the data shrinks to 5 items: currentItem becomes 4 and listeners hear
		// 7 to 4.
		changeCurrentItem(clamp(currentItem));
		itemsDirty = true;
		invalidate();
	}

	private void changeCurrentItem(int index) {
		// Same index: no listener call and no rebuild.
		if (index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		itemsDirty = true;
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			listener.onChanged(this, old, index);
		}
	}

	/**
	 * Height of one row: the measured height of the adapter's first item, or a default.
	 */
	private int getItemHeight() {
		if (itemHeight > 0) {
			return itemHeight;
		}
		if (getItemsCount() > 0) {
			// Only item 0 is measured, so every row is taken to have its height.
			View item = viewAdapter.getItem(0, null, itemsLayout);
			if (item != null) {
				item.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				item.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				itemHeight = item.getMeasuredHeight();
			}
		}
		if (itemHeight <= 0) {
			// e.g. on a screen with density 2 this gives 80 px.
			itemHeight = (int) (DEFAULT_ITEM_HEIGHT * getResources().getDisplayMetrics().density);
		}
		return itemHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		// resolveSize keeps rows times row height, e.g. 5 × 80 = 400 px, unless the parent demands
		// an exact height or allows less.
		int height = resolveSize(getItemHeight() * visibleItems, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		itemsDirty = true;
	}

	/**
	 * Fills itemsLayout with the rows around the current item, one more than fits on each side,
	 * so rows coming in while scrolling are already there.
	 */
	private void buildItems() {
		int rowHeight = getItemHeight();
		// e.g. visibleItems 5 gives half 3: current 10 builds rows 7 to 13, one beyond each
		// visible edge.
		int half = visibleItems / 2 + 1;
		firstItem = currentItem - half;
		itemsLayout.removeAllViews();
		for (int i = firstItem; i <= currentItem + half; i++) {
			View item = null;
			// Indexes before 0 or past the end get the empty item, else a plain View, so row
			// positions stay aligned with indexes.
			if (i >= 0 && i < getItemsCount()) {
				item = viewAdapter.getItem(i, null, itemsLayout);
			} else if (viewAdapter != null) {
				item = viewAdapter.getEmptyItem(null, itemsLayout);
			}
			if (item == null) {
				item = new View(getContext());
			}
			itemsLayout.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
		}
		// itemsLayout is never added to a parent, so it is measured and laid out by hand at this
		// view's width.
		itemsLayout.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		itemsLayout.layout(0, 0, getWidth(), itemsLayout.getMeasuredHeight());
		itemsDirty = false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int rowHeight = getItemHeight();
		if (getItemsCount() > 0) {
			if (itemsDirty) {
				buildItems();
			}
			// Puts row currentItem in the middle: height 400, row 80, offset 0 and currentItem -
			// firstItem = 3 give top = 160 - 240 = -80, so that row starts at 160, between the
			// lines at 160 and 240.
			int top = (getHeight() - rowHeight) / 2 + scrollingOffset - (currentItem - firstItem) * rowHeight;
			canvas.save();
			canvas.clipRect(0, 0, getWidth(), getHeight());
			canvas.translate(0, top);
			itemsLayout.draw(canvas);
			canvas.restore();
		}
		float center = getHeight() / 2f;
		canvas.drawLine(0, center - rowHeight / 2f, getWidth(), center - rowHeight / 2f, linePaint);
		canvas.drawLine(0, center + rowHeight / 2f, getWidth(), center + rowHeight / 2f, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Events are consumed even when disabled or empty, so they are not passed on to the
		// parent.
		if (!isEnabled() || getItemsCount() == 0) {
			return true;
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// A new touch halts any fling or snap, so the finger catches the moving wheel.
				stopMotion();
				lastTouchY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				// Whole pixels only; the rest is kept for the next move.
				int delta = (int) (event.getY() - lastTouchY);
				// e.g. a move of 2.7 px gives delta 2; lastTouchY advances by 2, so the 0.7 px
				// carries into the next move.
				if (delta != 0) {
					lastTouchY += delta;
					startScrolling();
					doScroll(delta);
				}
				break;
			default:
				break;
		}
		// A fling seen on the release starts here.
		gestureDetector.onTouchEvent(event);
		int action = event.getActionMasked();
		// The detector runs first, so a fling it starts on ACTION_UP leaves the scroller running
		// and the snap is left to motionStep after the fling.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
			justify();
		}
		return true;
	}

	/**
	 * Moves the rows by delta pixels (down when positive). Each whole row passed changes the
	 * current item: moving down shows earlier items. The rows cannot be pulled past the first or
	 * last item. Returns true when an end stopped the move.
	 */
	private boolean doScroll(int delta) {
		int rowHeight = getItemHeight();
		int count = getItemsCount();
		scrollingOffset += delta;
		// Integer division truncates toward zero, so whole rows are taken either way: offset 55
		// with row 40 gives passed 1, current one lower, offset 15; offset -55 gives passed -1,
		// current one higher, offset -15.
		int passed = scrollingOffset / rowHeight;
		int pos = currentItem - passed;
		boolean stopped = false;
		if (pos < 0) {
			passed = currentItem;
			pos = 0;
			stopped = true;
		} else if (pos >= count) {
			// e.g. 10 items, currentItem 9, offset -55: pos 10, so passed = 9 - 10 + 1 = 0 and pos
			// stays 9.
			passed = currentItem - count + 1;
			pos = count - 1;
			stopped = true;
		}
		scrollingOffset -= passed * rowHeight;
		changeCurrentItem(pos);
		// The first row cannot move below the middle, nor the last row above it; an offset that
		// way is dropped.
		if (pos == 0 && scrollingOffset > 0) {
			scrollingOffset = 0;
			stopped = true;
		} else if (pos == count - 1 && scrollingOffset < 0) {
			scrollingOffset = 0;
			stopped = true;
		}
		invalidate();
		return stopped;
	}

	private void startFling(int velocityY) {
		stopMotion();
		startScrolling();
		lastScrollY = 0;
		// Starts at 0 with bounds near ±Integer.MAX_VALUE / 2, so the scroller itself never stops
		// the fling; doScroll reaching an end does.
		scroller.fling(0, 0, 0, velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
		post(motionStep);
	}

	/**
	 * Snaps to the nearest row: to the next one when the rows are moved more than half a row.
	 */
	private void justify() {
		int rowHeight = getItemHeight();
		int target;
		// e.g. row 40: offset 25 gives target 15, finishing the move to the previous item; -25
		// gives -15, to the next; 10 gives -10, back to the current one.
		if (scrollingOffset > rowHeight / 2) {
			target = rowHeight - scrollingOffset;
		} else if (scrollingOffset < -rowHeight / 2) {
			target = -rowHeight - scrollingOffset;
		} else {
			target = -scrollingOffset;
		}
		if (target == 0) {
			finishScrolling();
			return;
		}
		stopMotion();
		justifying = true;
		lastScrollY = 0;
		scroller.startScroll(0, 0, 0, target, JUSTIFY_DURATION);
		post(motionStep);
	}

	/** One step of a fling or a snap; posts itself again until the scroller is done. */
	private final Runnable motionStep = new Runnable() {
		@Override
		public void run() {
			scroller.computeScrollOffset();
			int y = scroller.getCurrY();
			int delta = y - lastScrollY;
			lastScrollY = y;
			// A fling stops when doScroll hits an end; a snap is never cut short.
			if (delta != 0 && doScroll(delta) && !justifying) {
				scroller.forceFinished(true);
			}
			// A fling hands over to justify, and a snap ends in finishScrolling, so the two never
			// loop.
			if (!scroller.isFinished()) {
				postDelayed(this, STEP_DELAY);
			} else if (justifying) {
				finishScrolling();
			} else {
				justify();
			}
		}
	};

	private void stopMotion() {
		// A queued step must be removed too, or it would still run, see the finished scroller and
		// start a snap.
		removeCallbacks(motionStep);
		scroller.forceFinished(true);
		justifying = false;
	}

	private void startScrolling() {
		if (!scrollingPerformed) {
			scrollingPerformed = true;
			for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
				listener.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		justifying = false;
		if (scrollingOffset != 0) {
			scrollingOffset = 0;
			invalidate();
		}
		if (scrollingPerformed) {
			scrollingPerformed = false;
			for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
				listener.onScrollingFinished(this);
			}
		}
	}

	/** A tap on a row reports that row's item to the click listeners. */
	private void onTap(float y) {
		int rowHeight = getItemHeight();
		float centerTop = (getHeight() - rowHeight) / 2f + scrollingOffset;
		// floor, not a cast, so taps above the middle count: height 400, row 80, offset 0 put
		// centerTop at 160; y 250 gives currentItem + 1, y 150 gives floor(-0.125) = -1, so
		// currentItem - 1.
		int item = currentItem + (int) Math.floor((y - centerTop) / rowHeight);
		if (item >= 0 && item < getItemsCount()) {
			for (OnWheelClickedListener listener : new ArrayList<OnWheelClickedListener>(clickingListeners)) {
				listener.onItemClicked(this, item);
			}
		}
	}
}
