/*
 * Inflates the bar's layout into itself and keeps its two buttons, title and bottom line. Screens
 * then set texts, text size, icons, click listeners and visibility through these setters instead
 * of finding the views themselves.
 */
package com.brarorio.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarorio.huizhang.R;

/**
 * The screens' title bar: a left button, the title and a right button over a bottom line.
 */
public class TitleBarView extends LinearLayout {

	private Button mLeftBtn;
	private Button mRightBtn;
	private TextView mTitle;
	private View mBottomLine;

	public TitleBarView(Context context) {
		this(context, null);
	}

	/**
	 * Vertical so the bottom line sits below the row; inflating with attachToRoot true adds the
	 * layout's views as children, which is why findViewById works right after.
	 */
	public TitleBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.widget_title_bar, this, true);
		mLeftBtn = (Button) findViewById(R.id.btn_title_left);
		mRightBtn = (Button) findViewById(R.id.btn_title_right);
		mTitle = (TextView) findViewById(R.id.txt_title_bar);
		mBottomLine = findViewById(R.id.line_title_bottom);
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}

	public void setTitleTextSize(float size) {
		// The size is read in sp, so it follows the user's font scale.
		mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
	}

	public void setLeftBtnTitle(String title) {
		mLeftBtn.setText(title);
	}

	public void setRightBtnTitle(String title) {
		mRightBtn.setText(title);
	}

	public void setLeftBtnDrawable(Drawable left, Drawable top, Drawable right, Drawable bottom) {
		// setCompoundDrawables draws nothing for a drawable whose bounds were never set; pass null
		// for the sides without an icon.
		mLeftBtn.setCompoundDrawables(left, top, right, bottom);
	}

	public void setRightBtnDrawable(Drawable left, Drawable top, Drawable right, Drawable bottom) {
		mRightBtn.setCompoundDrawables(left, top, right, bottom);
	}

	public void setLeftBtnListener(View.OnClickListener listener) {
		mLeftBtn.setOnClickListener(listener);
	}

	public void setRightBtnListener(View.OnClickListener listener) {
		mRightBtn.setOnClickListener(listener);
	}

	public void setRightBtnVisiable(int visibility) {
		mRightBtn.setVisibility(visibility);
	}

	public void hideBottomLine() {
		mBottomLine.setVisibility(View.GONE);
	}
}
