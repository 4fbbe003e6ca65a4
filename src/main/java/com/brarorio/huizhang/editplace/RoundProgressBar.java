/*
 * onDraw draws both arcs from the current max and progress. setMax and setProgress only store
 * clamped values and call postInvalidate, which lets a background thread drive the view. The
 * fields are volatile, so the UI thread's next draw reads the latest values.
 */
package com.brarorio.huizhang.editplace;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.brarorio.huizhang.R;

/**
 * Circular progress: a grey ring with an arc over it from the top, clockwise, for progress / max.
 * setProgress may be called from any thread.
 */
public class RoundProgressBar extends View
{
    /** Ring width, in dp */
    private static final float RING_WIDTH = 6;

    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();

    /**
     * After setMax runs it is never below 1, so the division in onDraw is never by zero.
     */
    private volatile int mMax = 100;
    private volatile int mProgress = 0;

    public RoundProgressBar(Context context)
    {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Converts 6 dp to pixels: at density 3 the stroke is 18 px.
        float ringWidth = RING_WIDTH * getResources().getDisplayMetrics().density;
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(ringWidth);
        mRingPaint.setColor(getResources().getColor(R.color.main_divider));
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(ringWidth);
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        mProgressPaint.setColor(getResources().getColor(R.color.main_hl));
    }

    public void setMax(int max)
    {
        // Zero or a negative value becomes 1, and progress above the new max is cut down to it.
        mMax = max > 0 ? max : 1;
        if (mProgress > mMax)
        {
            mProgress = mMax;
        }
        postInvalidate();
    }

    /**
     * Sets the progress, kept within 0..max, and redraws.
     */
    public void setProgress(int progress)
    {
        mProgress = progress < 0 ? 0 : (progress > mMax ? mMax : progress);
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        float half = mRingPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight());
        // Half a stroke is inset on each side, because a stroke is drawn centred on the oval's
        // edge. A 100×80 view with an 18 px stroke gets the oval 19,9 to 81,71.
        float left = (getWidth() - size) / 2 + half;
        float top = (getHeight() - size) / 2 + half;
        mOval.set(left, top, left + size - 2 * half, top + size - 2 * half);
        canvas.drawArc(mOval, 0, 360, false, mRingPaint);
        // An angle of -90 starts at the top; progress 25 of 100 sweeps 90 degrees clockwise.
        canvas.drawArc(mOval, -90, 360f * mProgress / mMax, false, mProgressPaint);
    }
}
