package com.MeldeRix.ui.component;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.LorraFen.R;

/** Busy dialog without a title: a spinner and a one-line message. */
public class ShowProgress extends Dialog {

	public ShowProgress(Context context) {
		super(context, R.style.progress_Dialog);
		// This must come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.show_progress);
	}

	/**
	 * The message view exists from construction, so this can be called before show().
	 */
	public void setMessage(int resId) {
		((TextView) findViewById(R.id.progress_message)).setText(resId);
	}
}
