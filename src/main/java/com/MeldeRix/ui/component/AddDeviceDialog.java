/*
 * Bottom sheet whose five buttons, cancel included, all hand their click to the caller's listener,
 * after which the sheet closes. atBottom holds the window setup that MyTimePickerDialog reuses.
 */
package com.MeldeRix.ui.component;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.LorraFen.R;

/** Chooser of what to add; a button's click goes to the listener, then the chooser closes. */
public class AddDeviceDialog extends Dialog implements View.OnClickListener {

	private final View.OnClickListener listener;

	public AddDeviceDialog(Context context, View.OnClickListener listener) {
		super(context, R.style.MMTheme_DataSheet);
		this.listener = listener;
		View content = LayoutInflater.from(context).inflate(R.layout.add_device_dialog, null);
		for (int id : new int[] { R.id.add_dialog_add_p2p, R.id.add_dialog_add_dirctor, R.id.add_dialog_add_dir,
				R.id.add_search_local_device, R.id.add_dialog_cancle }) {
			content.findViewById(id).setOnClickListener(this);
		}
		atBottom(this, content);
	}

	static void atBottom(Dialog d, View content) {
		// The no-title feature must be requested before setContentView. A minimum width larger
		// than any screen makes the content span the full window width, anchored to the bottom.
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		content.setMinimumWidth(10000);
		d.setContentView(content);
		d.getWindow().setGravity(Gravity.BOTTOM);
		d.setCanceledOnTouchOutside(true);
	}

	@Override
	public void onClick(View v) {
		if (listener != null) {
			listener.onClick(v);
		}
		if (isShowing()) {
			dismiss();
		}
	}
}
