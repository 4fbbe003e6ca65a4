/*
 * Turns a vertical drag into a refresh or a load-more. dispatchTouchEvent notes where a gesture
 * starts; when it ends, a long enough pull down at the top starts a refresh and a pull up at the
 * end starts a load-more. startRefresh and startLoadMore run only when enabled, not already
 * running and a listener is set, and the host ends them with stopRefresh and stopLoadMore.
 */
package com.brarorio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brarorio.huizhang.R;

/**
 * A list that refreshes when pulled down from its top and loads more from its footer (tapped, or
 * pulled up at the end of the list).
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/** How far, in pixels, a pull must go before it counts. */
	private static final int PULL_DISTANCE = 80;

	private IXListViewListener mListener;
	private TextView mHeader;
	private TextView mFooter;
	private boolean mPullRefresh = true;
	private boolean mPullLoad;
	private boolean mRefreshing;
	private boolean mLoading;
	private float mDownY = -1;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		mHeader = (TextView) inflater.inflate(R.layout.xlistview_header, this, false);
		mFooter = (TextView) inflater.inflate(R.layout.xlistview_footer, this, false);
		// Added as non-selectable rows, so they count in getCount and in positions: position 0 is
		// the header even while it is gone.
		addHeaderView(mHeader, null, false);
		addFooterView(mFooter, null, false);
		mHeader.setVisibility(View.GONE);
		mFooter.setVisibility(View.GONE);
		mFooter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mPullRefresh = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		mPullLoad = enable;
		mFooter.setVisibility(enable ? View.VISIBLE : View.GONE);
		// Resets the label, even if a load was showing.
		mFooter.setText(R.string.xlistview_footer_more);
	}

	public void stopRefresh() {
		mRefreshing = false;
		mHeader.setVisibility(View.GONE);
	}

	public void stopLoadMore() {
		mLoading = false;
		mFooter.setText(R.string.xlistview_footer_more);
	}

	private void startRefresh() {
		// A second pull while a refresh runs calls nothing until stopRefresh clears the flag.
		if (mPullRefresh && !mRefreshing && mListener != null) {
			mRefreshing = true;
			mHeader.setVisibility(View.VISIBLE);
			mListener.onRefresh();
		}
	}

	private void startLoadMore() {
		if (mPullLoad && !mLoading && mListener != null) {
			mLoading = true;
			mFooter.setText(R.string.xlistview_footer_loading);
			mListener.onLoadMore();
		}
	}

	/** Watches the gesture before the rows do: a pull that starts on a row reaches onTouchEvent without its ACTION_DOWN. */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getRawY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A gesture without a recorded ACTION_DOWN is skipped. Example: down at rawY 300 and
			// up at 420 gives dy 120, more than 80, so with the first row showing it refreshes; up
			// at 200 gives -100 and loads more if the last row is showing.
			if (mDownY >= 0) {
				float dy = ev.getRawY() - mDownY;
				if (dy > PULL_DISTANCE && getFirstVisiblePosition() == 0) {
					startRefresh();
				} else if (dy < -PULL_DISTANCE && getLastVisiblePosition() >= getCount() - 1) {
					startLoadMore();
				}
			}
			mDownY = -1;
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
