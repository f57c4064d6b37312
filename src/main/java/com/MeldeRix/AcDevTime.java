/*
 * Shows the phone clock and a device clock side by side and updates both every second. The device
 * time is read once and stored as an offset from the phone clock, so tick can keep the device
 * display moving without asking the device again. Syncing or picking a time sends a TDateTime
 * through call(). A successful write then re-reads the device so the offset matches the new clock.
 * The device id comes from the extra or from StreamData.modifiNode. With neither, both buttons are
 * disabled and only the phone clock runs.
 */
package com.MeldeRix;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.MeldeRix.entity.Show;
import com.MeldeRix.ui.component.MyTimePickerDialog;
import com.MeldeRix.ui.component.ShowProgress;
import com.MeldeRix.utils.StreamData;
import com.LorraFen.R;
import com.MeldeRix.utils.Utility;
import com.Player.Source.TDateTime;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Shows and sets the clock of the device "currentId" (else StreamData.modifiNode's device). */
public class AcDevTime extends Activity implements View.OnClickListener {

	private static final int GET_OK = 0, GET_FAIL = 1, SET_OK = 2, SET_FAIL = 3;
	AppMain appMain;
	String deviceId;
	TextView tvDevTime, tvPhoneTime;
	/** Device clock minus phone clock in ms; null while unknown. */
	Long offset;
	ShowProgress showProgress;
	final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_dev_time);
		appMain = (AppMain) getApplicationContext();
		tvDevTime = (TextView) findViewById(R.id.tv_dev_time);
		tvPhoneTime = (TextView) findViewById(R.id.tv_phone_time);
		deviceId = getIntent().getStringExtra("currentId");
		String title = getIntent().getStringExtra("title");
		// The node is consulted only when no id was passed, and then its name also replaces the
		// title extra.
		if (TextUtils.isEmpty(deviceId) && StreamData.modifiNode != null) {
			deviceId = StreamData.modifiNode.getDeviceId();
			title = StreamData.modifiNode.getName();
		}
		if (!TextUtils.isEmpty(title)) {
			((TextView) findViewById(R.id.title_name)).setText(title);
		}
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.btn_sync).setOnClickListener(this);
		findViewById(R.id.btn_pick).setOnClickListener(this);
		showProgress = new ShowProgress(this);
		showProgress.setMessage(R.string.wait_list);
		if (TextUtils.isEmpty(deviceId)) {
			tvDevTime.setText(R.string.sa_no_device_time);
			findViewById(R.id.btn_sync).setEnabled(false);
			findViewById(R.id.btn_pick).setEnabled(false);
		} else {
			call(null);
		}
		// Starts the once-a-second loop even when there is no device, so the phone clock always
		// runs. onDestroy removes it so it stops posting.
		handler.post(tick);
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacks(tick);
		super.onDestroy();
	}

	final Runnable tick = new Runnable() {
		public void run() {
			long now = System.currentTimeMillis();
			tvPhoneTime.setText(format.format(new Date(now)));
			if (offset != null) {
				tvDevTime.setText(format.format(new Date(now + offset)));
			}
			handler.postDelayed(this, 1000);
		}
	};

	/**
	 * A null set means read the device clock; any other value is written to the device.
	 */
	void call(final TDateTime set) {
		showProgress.show();
		new Thread() {
			public void run() {
				TDateTime t = new TDateTime();
				if (set == null) {
					boolean ok = appMain.getPlayerclient().CameraGetDevTime(deviceId, t) == 0;
					handler.sendMessage(handler.obtainMessage(ok ? GET_OK : GET_FAIL, t));
				} else {
					handler.sendEmptyMessage(appMain.getPlayerclient().CameraSetDevTime(deviceId, set) == 0 ? SET_OK : SET_FAIL);
				}
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_btn) {
			finish();
		} else if (v.getId() == R.id.btn_sync) {
			// Sends the phone's current time, in whole seconds, to the device.
			call(Utility.toDateTime(System.currentTimeMillis() / 1000));
		} else {
			// Opens the picker on the displayed device time, or on the phone time while the offset
			// is unknown.
			long shown = System.currentTimeMillis() + (offset == null ? 0 : offset);
			new MyTimePickerDialog(this, Utility.toDateTime(shown / 1000), new MyTimePickerDialog.OnDateTimeSetListener() {
				@Override
				public void onDateTimeSet(TDateTime time) {
					call(time);
				}
			}).show();
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			showProgress.dismiss();
			switch (msg.what) {
			case GET_OK:
				// For example, if the device reports 12:00:05 when the phone reads 12:00:00, the
				// offset is 5000 ms, and tick adds that to each phone reading.
				offset = Utility.toMillis((TDateTime) msg.obj) - System.currentTimeMillis();
				tvDevTime.setText(format.format(new Date(System.currentTimeMillis() + offset)));
				break;
			case GET_FAIL:
				offset = null;
				tvDevTime.setText("--");
				Show.toast(AcDevTime.this, R.string.sa_time_failed);
				break;
			case SET_OK:
				Show.toast(AcDevTime.this, R.string.modify_success);
				// Re-reads the device so the offset matches the clock that was just written.
				call(null);
				break;
			case SET_FAIL:
				Show.toast(AcDevTime.this, R.string.modify_failed);
				break;
			}
		}
	};
}
