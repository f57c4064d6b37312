/*
 * Reads one channel's video encoding from the device on a worker thread, lets the user pick new
 * values and writes them back. The read result arrives at handler as a fresh TVideoEncode that
 * replaces encode. The choice dialog then edits encode's three strings in place, and Save sends
 * encode as it stands. Every background result comes back through handler, which clears the
 * progress dialog and then shows the values, shows a toast, or closes the screen after a
 * successful write.
 */
package com.MeldeRix;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.MeldeRix.entity.Show;
import com.MeldeRix.ui.component.ChooseDialog;
import com.MeldeRix.ui.component.ShowProgress;
import com.LorraFen.R;
import com.Player.Source.TVideoEncode;

/**
 * Shows and changes a channel's video encoding: resolution, frame rate and bit rate (extras
 * "currentId" device id, "deviceName", "iChNo").
 */
public class AcDevCode extends Activity implements View.OnClickListener {

	/**
	 * Message codes for handler. GET_OK carries the read TVideoEncode in obj; the other codes
	 * carry nothing.
	 */
	public static final int GET_OK = 0, GET_FAIL = 1, SET_OK = 2, SET_FAIL = 3;
	AppMain appMain;
	String deviceId;
	int iChNo;
	/**
	 * Stays a blank TVideoEncode if the read fails, and this object is what Save sends.
	 */
	TVideoEncode encode = new TVideoEncode();
	TextView tvResolution, tvFrame, tvRate;
	ShowProgress showProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_dev_code);
		appMain = (AppMain) getApplicationContext();
		deviceId = getIntent().getStringExtra("currentId");
		iChNo = getIntent().getIntExtra("iChNo", 0);
		String name = getIntent().getStringExtra("deviceName");
		((TextView) findViewById(R.id.tv_device)).setText((name == null ? "" : name + "  ")
				+ getString(R.string.sa_channel) + " " + iChNo);
		tvResolution = (TextView) findViewById(R.id.row_resolution_value);
		tvFrame = (TextView) findViewById(R.id.row_frame_value);
		tvRate = (TextView) findViewById(R.id.row_rate_value);
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.btn_save).setOnClickListener(this);
		findViewById(R.id.row_resolution).setOnClickListener(this);
		findViewById(R.id.row_frame).setOnClickListener(this);
		findViewById(R.id.row_rate).setOnClickListener(this);
		showProgress = new ShowProgress(this);
		showProgress.setMessage(R.string.loadingText);
		showProgress.show();
		new Thread() {
			public void run() {
				TVideoEncode e = new TVideoEncode();
				boolean ok = appMain.getPlayerclient().CameraGetVideoEncode(deviceId, iChNo, e) == 0;
				handler.sendMessage(handler.obtainMessage(ok ? GET_OK : GET_FAIL, e));
			}
		}.start();
	}

	void showValues() {
		// Null fields are shown as blank rather than as the text null.
		tvResolution.setText(encode.sResolution == null ? "" : encode.sResolution);
		tvFrame.setText(encode.sFrameRate == null ? "" : encode.sFrameRate);
		tvRate.setText(encode.sBitRate == null ? "" : encode.sBitRate);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.row_resolution:
		case R.id.row_frame:
		case R.id.row_rate:
			// All three rows open the same dialog, which returns resolution, frame rate and bit
			// rate together.
			final ChooseDialog dialog = new ChooseDialog(this);
			dialog.setOnPositiveListener(new ChooseDialog.PositiveListener() {
				@Override
				public void getValue(String resolution, String frame, String bitrate) {
					encode.sResolution = resolution;
					encode.sFrameRate = frame;
					encode.sBitRate = bitrate;
					showValues();
					dialog.dismiss();
				}
			});
			dialog.show();
			break;
		case R.id.btn_save:
			showProgress.show();
			new Thread() {
				public void run() {
					// A return of 0 counts as success; any other value is a failure.
					boolean ok = appMain.getPlayerclient().CameraSetVideoEncode(deviceId, iChNo, encode) == 0;
					handler.sendEmptyMessage(ok ? SET_OK : SET_FAIL);
				}
			}.start();
			break;
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message ends the pending operation, so the progress dialog is closed before
			// the result is handled.
			if (showProgress.isShowing()) {
				showProgress.dismiss();
			}
			switch (msg.what) {
			case GET_OK:
				encode = (TVideoEncode) msg.obj;
				showValues();
				break;
			case GET_FAIL:
				Show.toast(AcDevCode.this, R.string.get_parameters_failed);
				break;
			case SET_OK:
				Show.toast(AcDevCode.this, R.string.modify_success);
				// Only a successful write closes the screen. A failed read leaves it open with
				// blank values.
				finish();
				break;
			case SET_FAIL:
				Show.toast(AcDevCode.this, R.string.modify_failed);
				break;
			}
		}
	};
}
