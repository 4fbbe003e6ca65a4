/*
 * Wraps Android activity navigation so that each start, finish or result return is followed at
 * once by a chosen enter/exit transition. Every public method first makes its navigation call on
 * the given Activity: startActivity, startActivityForResult, setResult, finish or a delayed
 * finish. It then passes one of the NAVI_ANIMATION_* codes to transitionAnimation, which maps that
 * code to a pair of animation resources through overridePendingTransition. Forward moves default
 * to the from-right slide and backward moves to the from-left slide. The order matters because
 * overridePendingTransition only affects the transition started by the startActivity or finish
 * call just before it.
 */
package com.brarorio.huizhang.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.brarorio.huizhang.R;

/**
 * 基础带切换动画的转场类
 */
public class UISwitcher
{
    /**
     * Animation codes read by transitionAnimation; they serve only as switch labels, and any other
     * int applies no override, so the system default transition plays.
     */
    public static final int NAVI_ANIMATION_FADE = 0;
    public static final int NAVI_ANIMATION_FLIP_FROM_LEFT = 1;
    public static final int NAVI_ANIMATION_FLIP_FROM_RIGHT = 2;
    public static final int NAVI_ANIMATION_FLIP_FROM_BOTTOM = 3;
    public static final int NAVI_ANIMATION_FLIP_FROM_TOP = 4;

    /**
     * 跳转下一页面并带返回，指定动画
     */
    public static void goForwardWithResult(final Activity activity, final Intent intent,
            final int requestCode, final int animation)
    {
        // The requestCode comes back to this activity's onActivityResult when the started activity
        // finishes; animation may be any NAVI_ANIMATION_* code.
        activity.startActivityForResult(intent, requestCode);
        transitionAnimation(activity, animation);
    }

    /**
     * 跳转下一页面并带返回，默认动画
     */
    public static void goForwardWithResult(final Activity activity, final Intent intent,
            final int requestCode)
    {
        activity.startActivityForResult(intent, requestCode);
        transitionAnimation(activity, NAVI_ANIMATION_FLIP_FROM_RIGHT);
    }

    /**
     * 跳转下一页面并带返回，上滑动画
     */
    public static void goForwardWithResultFromTop(final Activity activity, final Intent intent,
            final int requestCode)
    {
        activity.startActivityForResult(intent, requestCode);
        transitionAnimation(activity, NAVI_ANIMATION_FLIP_FROM_TOP);
    }

    /**
     * 跳转下一页面并带返回，下滑动画
     */
    public static void goForwardWithResultFromBottom(final Activity activity, final Intent intent,
            final int requestCode)
    {
        activity.startActivityForResult(intent, requestCode);
        transitionAnimation(activity, NAVI_ANIMATION_FLIP_FROM_BOTTOM);
    }

    /**
     * 跳转下一页面，不结束当前
     */
    public static void goForward(final Activity activity, final Intent intent, final int animation)
    {
        activity.startActivity(intent);
        transitionAnimation(activity, animation);
    }

    /**
     * 跳转下一页面，不结束当前
     */
    public static void goForward(final Activity activity, final Intent intent)
    {
        activity.startActivity(intent);
        transitionAnimation(activity, NAVI_ANIMATION_FLIP_FROM_RIGHT);
    }

    /**
     * 跳转下一页面，结束当前
     */
    public static void goForwardFinish(final Activity activity, final Intent intent)
    {
        // The next activity is started before this one finishes, so a screen stays on the stack
        // during the switch; the override then animates the combined start and finish.
        activity.startActivity(intent);
        activity.finish();
        transitionAnimation(activity, NAVI_ANIMATION_FLIP_FROM_RIGHT);
    }

    /**
     * 跳转下一页面，结束当前
     */
    public static void goForwardFinishFromTop(final Activity activity, final Intent intent)
    {
        activity.startActivity(intent);
        activity.finish();
        transitionAnimation(activity, NAVI_ANIMATION_FLIP_FROM_TOP);

    }

    /**
     * 跳转下一页面，结束当前
     */
    public static void goForwardFinishFromBottom(final Activity activity, final Intent intent)
    {
        activity.startActivity(intent);
        activity.finish();
        transitionAnimation(activity, NAVI_ANIMATION_FLIP_FROM_BOTTOM);
    }

    /**
     * 跳转下一个页面并延迟结束上一页
     */
    public static void goForwardDelayFinish(final Activity activity, final Intent intent, int delay)
    {
        // The current activity stays alive for delay milliseconds after the new one starts; the
        // no-argument Handler binds to the calling thread's Looper, so this must be called from a
        // thread that has one, such as the main thread.
        activity.startActivity(intent);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable()
        {

            @Override
            public void run()
            {
                // Runs on the Handler's thread once the delay has passed; the Runnable keeps a
                // reference to the activity until then.
                activity.finish();
            }
        }, delay);

        transitionAnimation(activity, NAVI_ANIMATION_FLIP_FROM_RIGHT);
    }

    /**
     * 返回上一页面，指定动画
     */
    public static void goBack(final Activity activity, final int animation)
    {
        // Finishing first and then overriding lets the chosen animation replace the default close
        // animation.
        activity.finish();
        transitionAnimation(activity, animation);
    }

    /**
     * 返回上一页面，默认动画
     */
    public static void goBack(final Activity activity)
    {
        activity.finish();
        transitionAnimation(activity, NAVI_ANIMATION_FLIP_FROM_LEFT);
    }

    /**
     * 返回上一页面,上滑动画
     */
    public static void goBackFromTop(Activity activity)
    {
        activity.finish();
        transitionAnimation(activity, NAVI_ANIMATION_FLIP_FROM_TOP);
    }

    /**
     * Starts the given intent, finishes the current activity and uses the from-left slide, so the
     * switch looks like a return.
     */
    public static void goBackFinish(final Activity activity, final Intent intent)
    {
        activity.startActivity(intent);
        activity.finish();
        transitionAnimation(activity, NAVI_ANIMATION_FLIP_FROM_LEFT);
    }

    public static void goBackFinishWithResult(final Activity activity, final Intent intent)
    {
        // setResult has to come before finish so the caller's onActivityResult gets RESULT_OK with
        // this intent; a null intent delivers only the result code.
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
        transitionAnimation(activity, NAVI_ANIMATION_FLIP_FROM_LEFT);
    }

    /**
     * Every caller in this class passes an Activity, and each branch casts it back to reach
     * overridePendingTransition.
     */
    private static void transitionAnimation(final Context context, final int animationTo)
    {
        // FADE and FLIP_FROM_LEFT use framework animations from android.R, while the other three
        // codes use the app's own R.anim resources.
        switch (animationTo)
        {
        case NAVI_ANIMATION_FADE:
            ((Activity)context).overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);
            break;
        case NAVI_ANIMATION_FLIP_FROM_LEFT:
            ((Activity)context).overridePendingTransition(android.R.anim.slide_in_left,
                android.R.anim.slide_out_right);
            break;
        case NAVI_ANIMATION_FLIP_FROM_RIGHT:
            ((Activity)context).overridePendingTransition(R.anim.slide_in_right,
                R.anim.slide_out_left);
            break;
        case NAVI_ANIMATION_FLIP_FROM_BOTTOM:
            ((Activity)context)
                    .overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
            break;
        // The new screen enters from the top and the old one leaves at the bottom, which mirrors
        // FLIP_FROM_BOTTOM.
        case NAVI_ANIMATION_FLIP_FROM_TOP:
            ((Activity)context)
                    .overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
            break;
        default:
            break;
        }
    }
}
