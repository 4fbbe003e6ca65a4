/*
 * Full-screen popup that lists places by full name and opens the editor for the place that is
 * tapped. The constructor inflates the layout, plays a show animation on the inner panel, and
 * wires handlers for cancel, for touches outside the panel and for item clicks, all of which go
 * through the overridden dismiss. That dismiss plays a hide animation and closes the window only
 * 200 ms later through the handler, so the panel can animate out first.
 */
package com.brarorio.huizhang.editplace;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brarorio.huizhang.R;
import com.brarorio.huizhang.common.ActivityFactory;
import com.brarorio.huizhang.common.UISwitcher;
import com.brarorio.huizhang.wode.WodeFragment;

import java.util.List;

/**
 * 场地列表 popupwindow，布局已自定义。
 */

public class PlacelistPopupwindow extends PopupWindow {

	private Activity context;

	private View pop_layout;

	private View view;

	private ListView listview;

	private TextView cancel;

	/**
	 * Read by both the adapter and the item-click handler; row positions index straight into this
	 * list.
	 */
	private List<PlaceInfo> places;

	public PlacelistPopupwindow(Activity context, List<PlaceInfo> places) {
		super(context);
		this.context = context;
		this.places = places;
		view = LayoutInflater.from(context).inflate(R.layout.place_list_popupwindow, null);
		pop_layout = view.findViewById(R.id.pop_layout);
		listview = (ListView) view.findViewById(R.id.listview);
		cancel = (TextView) view.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		// The color drawable fills the whole window around pop_layout.
		ColorDrawable dw = new ColorDrawable(0xB0000000);
		setBackgroundDrawable(dw);
		Animation animation = AnimationUtils.loadAnimation(context, R.anim.popshow_anim);
		pop_layout.startAnimation(animation);
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only a finger lifted above the panel's top edge dismisses the popup. For
				// example, with the panel top at 600 px, a release at y 400 closes it and a
				// release at 700 does not. Returning true consumes every touch on the root view.
				int height = pop_layout.getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});

		listview.setAdapter(new PlacesAdapter());
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// dismiss only starts the hide animation, so the editor is launched while the
				// popup is still closing.
				dismiss();
				// 将选中的场地通过putExtra传入下一个界面进行编辑
				PlaceInfo place = places.get(position);
				Intent intent = ActivityFactory.getActivity(ActivityFactory.EDIT_PLACE_ACTIVITY);
				intent.putExtra("place", place);
				UISwitcher.goForward(context, intent);
				WodeFragment.isGoToEditPlaceActivity = true;
			}
		});
	}

	/**
	 * Created on the thread that builds the popup, so the delayed close runs on that thread's
	 * looper. A what of 0 is the only message it acts on.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				// Calls PopupWindow's own dismiss and skips the animated override, which would
				// otherwise schedule another close.
				PlacelistPopupwindow.super.dismiss();
			}
		}
	};

	@Override
	public void dismiss() {
		Animation animation = AnimationUtils.loadAnimation(context, R.anim.pophidden_anim);
		pop_layout.startAnimation(animation);
		// The 200 ms delay gives the hide animation time to play before the window actually
		// closes.
		handler.sendEmptyMessageDelayed(0, 200);
	}

	private class PlacesAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return places.size();
		}

		@Override
		public Object getItem(int position) {
			return places.get(position);
		}

		@Override
		public long getItemId(int position) {
			// A row's id is simply its position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each row is a newly built bold, centered TextView; convertView is not reused.
			TextView textView = new TextView(context);
			textView.setText(places.get(position).getFullName());
			textView.setTextSize(16f);
			textView.setGravity(Gravity.CENTER);
			textView.setPadding(0, 15, 0, 15);
			textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

			return textView;
		}

	}

}
