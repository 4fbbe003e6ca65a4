/*
 * A ViewPager that reports taps landing above or below a central band as blank-area clicks, and
 * that absorbs two exception types thrown by the base intercept logic. On each ACTION_DOWN it
 * picks pixel bounds based on the view's right edge and calls the registered ClickListener when
 * the touch y lies outside them. It then leaves the actual intercept decision to ViewPager, and
 * returns false if that call throws.
 */
package com.brarorio.huizhang.editplace;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

public class HackyViewPager extends ViewPager
{

    private static final String TAG = "HackyViewPager";
    private boolean mMoveAction;
    private ClickListener clickListener;

    public HackyViewPager(Context context)
    {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        boolean isIntercept = false;
        try
        {
            mMoveAction = ev.getAction() == MotionEvent.ACTION_MOVE;
            // 按下位置在图片区域的上方或下方时视为点击空白处，阈值按视图宽度区分
            if (!mMoveAction && ev.getAction() == MotionEvent.ACTION_DOWN)
            {
                // Bounds are in pixels and depend on the right edge: at least 1080 uses 380 to
                // 1400, at least 720 uses 350 to 950, and anything smaller uses 320 to 800. For
                // example, a press at y 1500 on a 1080-wide pager counts as blank. A listener must
                // be registered through GalleryClickListener before any such touch arrives.
                if (getRight() >= 1080)
                {
                    if (ev.getY() > 1400 || ev.getY() < 380)
                    {
                        clickListener.isBlank(true);
                    }
                }
                else if (getRight() >= 720)
                {
                    if (ev.getY() > 950 || ev.getY() < 350)
                    {
                        clickListener.isBlank(true);
                    }
                }
                else
                {
                    if (ev.getY() > 800 || ev.getY() < 320)
                    {
                        clickListener.isBlank(true);
                    }
                }
            }
            // If the base class throws either caught exception, the error is logged and the event
            // is not intercepted.
            isIntercept = super.onInterceptTouchEvent(ev);
        }
        catch (IllegalArgumentException e)
        {
            Log.e(TAG, "hacky viewpager error1");
        }
        catch (ArrayIndexOutOfBoundsException e)
        {
            Log.e(TAG, "hacky viewpager error2");
        }
        return isIntercept;
    }

    public void GalleryClickListener(ClickListener clickListener)
    {
        this.clickListener = clickListener;
    }

    public interface ClickListener
    {
        void isBlank(boolean isBlank);
    }
}
