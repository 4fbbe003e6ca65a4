/*
 * A full-screen popup whose dimmed background surrounds a panel that starts its show animation
 * when built. dismiss is overridden to play the hide animation first; the handler then calls the
 * real PopupWindow dismiss 200 ms later. The cancel button, taps above the panel and the back key
 * all go through this path. Callers attach their own actions to the two buttons through the
 * getters and must still call dismiss themselves.
 */
package com.brarorio.huizhang.editplace.editspace;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.PopupWindow;

import com.brarorio.huizhang.R;

/**
 * Bottom sheet offering to take a photo or to pick one from the album. The caller sets the two
 * buttons' click listeners; cancel or a tap above the sheet closes it.
 */
public class AddMorePicPopupWindow extends PopupWindow {

	private Activity context;
	private View pop_layout;
	private Button take_bt;
	private Button album_bt;

	public AddMorePicPopupWindow(Activity context) {
		super(context);
		this.context = context;
		final View view = LayoutInflater.from(context).inflate(R.layout.add_more_pic_popupwindow, null);
		pop_layout = view.findViewById(R.id.pop_layout);
		take_bt = (Button) view.findViewById(R.id.btn_take_photo);
		album_bt = (Button) view.findViewById(R.id.btn_pick_photo);
		view.findViewById(R.id.btn_cancel_photo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// Being focusable and having a background drawable lets the back key close the popup, and
		// that also goes through the animated dismiss.
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0xb0000000));
		pop_layout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.popshow_anim));
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only a release above the panel's top edge closes the popup. Every touch is
				// consumed, so nothing reaches the screen behind.
				if (event.getAction() == MotionEvent.ACTION_UP && event.getY() < pop_layout.getTop()) {
					dismiss();
				}
				return true;
			}
		});
	}

	/** The "take photo" button */
	public Button getTake_bt() {
		return take_bt;
	}

	/** The "choose from album" button */
	public Button getAlbum_bt() {
		return album_bt;
	}

	/** Message 0 closes the window for real, after the hide animation. */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The isShowing check means a second message, from dismiss being called twice, does
			// nothing once the window is already closed.
			if (msg.what == 0 && isShowing()) {
				AddMorePicPopupWindow.super.dismiss();
			}
		}
	};

	@Override
	public void dismiss() {
		pop_layout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.pophidden_anim));
		// The 200 ms wait must outlast the hide animation, or the window disappears partway
		// through it.
		handler.sendEmptyMessageDelayed(0, 200);
	}
}
