/*
 * Puts an indeterminate ProgressBar alone in a dialog with a transparent window background, so
 * only the spinner shows; Back cancels it, a tap outside it does not.
 */
package com.brarorio.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ProgressBar;

/**
 * A busy spinner shown over the screen while a request runs.
 */
public class ProgressDialog extends Dialog {

	public ProgressDialog(Context context) {
		super(context);
		setContentView(new ProgressBar(context));
		setCancelable(true);
		setCanceledOnTouchOutside(false);
		if (getWindow() != null) {
			getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
	}
}
