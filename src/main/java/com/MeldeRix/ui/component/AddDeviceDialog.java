package com.MeldeRix.ui.component;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.LorraFen.R;

/**
 * Bottom chooser of what to add: a P2P device, a direct (IP) device, a directory, a device found
 * on the local network, or cancel. Every button hands its click to the listener given to the
 * constructor (which tells them apart by id); the chooser then closes.
 */
public class AddDeviceDialog extends Dialog implements View.OnClickListener {

	/** Ids of the buttons, in the order they are shown. */
	public static final int[] BUTTON_IDS = new int[] { R.id.add_dialog_add_p2p, R.id.add_dialog_add_dirctor,
			R.id.add_dialog_add_dir, R.id.add_search_local_device, R.id.add_dialog_cancle };

	private final View.OnClickListener listener;
	private final View contentView;

	public AddDeviceDialog(Context context, View.OnClickListener listener) {
		super(context, R.style.MMTheme_DataSheet);
		this.listener = listener;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		contentView = LayoutInflater.from(context).inflate(R.layout.add_device_dialog, null);
		// An oversized minimum width makes the chooser as wide as the window allows.
		contentView.setMinimumWidth(10000);
		for (int id : BUTTON_IDS) {
			contentView.findViewById(id).setOnClickListener(this);
		}
		setContentView(contentView);
		Window window = getWindow();
		if (window != null) {
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.x = 0;
			lp.y = 0;
			lp.gravity = Gravity.BOTTOM;
			window.setAttributes(lp);
		}
		setCanceledOnTouchOutside(true);
	}

	/** The button with the given id (one of BUTTON_IDS). */
	public View getButton(int id) {
		return contentView.findViewById(id);
	}

	@Override
	public void onClick(View v) {
		if (listener != null) {
			listener.onClick(v);
		}
		// Cancel or a choice made: the chooser is done (dismissing twice does no harm).
		if (isShowing()) {
			dismiss();
		}
	}
}
