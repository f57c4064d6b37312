package com.MeldeRix.ui.component;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.LorraFen.R;

/**
 * Busy dialog without a title: a spinner and a one-line message ("Please wait…" until
 * setMessage is called).
 */
public class ShowProgress extends Dialog {

	private TextView tvMessage;

	public ShowProgress(Context context) {
		super(context, R.style.progress_Dialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.show_progress);
		tvMessage = (TextView) findViewById(R.id.progress_message);
	}

	/** Shows the string resource resId beside the spinner. */
	public void setMessage(int resId) {
		tvMessage.setText(resId);
	}

	/** Shows the text beside the spinner. */
	public void setMessage(CharSequence message) {
		tvMessage.setText(message);
	}

	/** The message currently shown. */
	public CharSequence getMessage() {
		return tvMessage.getText();
	}
}
