/*
 * A full-screen, dimmed popup that lets the user pick one string from a list on a wheel picker and
 * passes the choice to a listener. The constructor inflates the layout and wires the cancel,
 * confirm and outside-touch handlers. It then fills the wheel through the inner ContentAdapter and
 * plays a show animation on the inner panel. Every close goes through the overridden dismiss,
 * which plays a hide animation and posts a message so the real PopupWindow dismiss runs 200 ms
 * later. A listener must be set with setContentChangeListener before the user taps confirm.
 */
package com.brarorio.huizhang.editplace;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brarorio.huizhang.R;
import com.brarorio.huizhang.editplace.wheelview.AbstractWheelTextAdapter;
import com.brarorio.huizhang.editplace.wheelview.WheelView;

import java.util.List;

public class FacilityServicePopupwindow extends PopupWindow
{
	private Activity context;

	private View view;

	private WheelView wheelview;

	private TextView confirm, cancel, title;

	private View pop_layout;

	private List<String> contents;

	private ContentChangeListener contentChangeListener;

	public FacilityServicePopupwindow(Activity context, List<String> contents, int currentItem)
	{
		super(context);
		this.context = context;
		this.contents = contents;
		view = LayoutInflater.from(context).inflate(R.layout.facility_service_popupwindow, null);
		title = (TextView)view.findViewById(R.id.title);
		pop_layout = view.findViewById(R.id.pop_layout);
		cancel = (TextView)view.findViewById(R.id.cancel);
		confirm = (TextView)view.findViewById(R.id.confirm);
		cancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		});
		confirm.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismiss();
				// The wheel's current item is read after the hide animation starts; the listener
				// receives both the chosen string and its index in contents.
				contentChangeListener.setContent(contents.get(wheelview.getCurrentItem()), wheelview
						.getCurrentItem());
			}
		});
		wheelview = (WheelView)view.findViewById(R.id.wheelview);
		wheelview.setVisibleItems(5);
		wheelview.setViewAdapter(new ContentAdapter(context));
		// -1 means no earlier selection and maps to the first item; for example, currentItem 3
		// starts the wheel on contents.get(3).
		wheelview.setCurrentItem(currentItem == -1 ? 0 : currentItem);
		this.setContentView(view);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setFocusable(true);
		// ARGB black at alpha 0xb0 fills the full-screen window, which dims everything around the
		// panel.
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		this.setBackgroundDrawable(dw);
		Animation showAnimation = AnimationUtils.loadAnimation(context, R.anim.popshow_anim);
		pop_layout.startAnimation(showAnimation);
		// 点击弹出框以外的区域时关闭
		view.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// This is the panel's top edge inside the root view; releasing a touch above it
				// counts as tapping outside and closes the popup, and because true is returned for
				// every event, touches on or below the panel edge are consumed without closing.
				int height = view.findViewById(R.id.pop_layout).getTop();
				int y = (int)event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					if (y < height)
					{
						dismiss();
					}
				}
				return true;
			}
		});
	}

	private class ContentAdapter extends AbstractWheelTextAdapter
	{
		protected ContentAdapter(Context context)
		{
			super(context);
		}

		@Override
		public View getItem(int index, View convertView, ViewGroup parent)
		{
			// A new TextView is built on every call rather than reusing convertView; its text
			// comes from the same contents list that the confirm handler reads.
			TextView view = new TextView(context);
			view.setText(contents.get(index));
			view.setTextSize(16);
			view.setPadding(0, 10, 0, 10);
			view.setGravity(Gravity.CENTER);
			return view;
		}

		@Override
		public int getItemsCount()
		{
			return contents.size();
		}

		@Override
		protected CharSequence getItemText(int index)
		{
			return contents.get(index);
		}
	}

	public void setContentChangeListener(ContentChangeListener contentChangeListener)
	{
		this.contentChangeListener = contentChangeListener;
	}

	public interface ContentChangeListener
	{
		public void setContent(String content, int index);
	}

	/**
	 * Message 0 is the deferred real dismiss; calling super.dismiss here skips the animated
	 * override, so the two do not call each other in a loop.
	 */
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			if (msg.what == 0)
			{
				FacilityServicePopupwindow.super.dismiss();
			}
		}

	};

	@Override
	public void dismiss()
	{
		Animation hideAnimation = AnimationUtils.loadAnimation(context, R.anim.pophidden_anim);
		pop_layout.startAnimation(hideAnimation);
		// The window is removed 200 ms later, which gives the hide animation time to play before
		// the panel disappears.
		handler.sendEmptyMessageDelayed(0, 200);
	}

	public void setTitle(String str)
	{
		this.title.setText(str);
	}
}
