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
import com.Player.Source.TDateTime;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Shows a device's clock beside the phone's and sets it, to the phone's time or to a picked one.
 * Extras "currentId" (device id) and "title"; without an id the device of StreamData.modifiNode is
 * used, and without that only the phone's time is shown and nothing can be set.
 */
public class AcDevTime extends Activity implements View.OnClickListener {

	public static final int GET_OK = 0, GET_FAIL = 1, SET_OK = 2, SET_FAIL = 3;
	AppMain appMain;
	String deviceId;
	TextView tvDevTime, tvPhoneTime;
	/** Device clock minus phone clock in ms; null while the device clock is unknown. */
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
			load();
		}
		handler.post(tick);
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacks(tick);
		super.onDestroy();
	}

	/** Redraws both clocks once a second. */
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

	void load() {
		showProgress.show();
		new Thread() {
			public void run() {
				TDateTime t = new TDateTime();
				boolean ok = appMain.getPlayerclient().CameraGetDevTime(deviceId, t) == 0;
				handler.sendMessage(handler.obtainMessage(ok ? GET_OK : GET_FAIL, t));
			}
		}.start();
	}

	void save(final TDateTime t) {
		showProgress.show();
		new Thread() {
			public void run() {
				boolean ok = appMain.getPlayerclient().CameraSetDevTime(deviceId, t) == 0;
				handler.sendEmptyMessage(ok ? SET_OK : SET_FAIL);
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.btn_sync:
			save(toDateTime(System.currentTimeMillis()));
			break;
		case R.id.btn_pick:
			long shown = System.currentTimeMillis() + (offset == null ? 0 : offset);
			new MyTimePickerDialog(this, toDateTime(shown), new MyTimePickerDialog.OnDateTimeSetListener() {
				@Override
				public void onDateTimeSet(TDateTime time) {
					save(time);
				}
			}).show();
			break;
		}
	}

	public static TDateTime toDateTime(long millis) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		TDateTime t = new TDateTime();
		t.iYear = c.get(Calendar.YEAR);
		t.iMonth = c.get(Calendar.MONTH) + 1;
		t.iDay = c.get(Calendar.DAY_OF_MONTH);
		t.iHour = c.get(Calendar.HOUR_OF_DAY);
		t.iMinute = c.get(Calendar.MINUTE);
		t.iSecond = c.get(Calendar.SECOND);
		return t;
	}

	public static long toMillis(TDateTime t) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(t.iYear, t.iMonth - 1, t.iDay, t.iHour, t.iMinute, t.iSecond);
		return c.getTimeInMillis();
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (showProgress.isShowing()) {
				showProgress.dismiss();
			}
			switch (msg.what) {
			case GET_OK:
				offset = toMillis((TDateTime) msg.obj) - System.currentTimeMillis();
				tvDevTime.setText(format.format(new Date(System.currentTimeMillis() + offset)));
				break;
			case GET_FAIL:
				offset = null;
				tvDevTime.setText("--");
				Show.toast(AcDevTime.this, R.string.sa_time_failed);
				break;
			case SET_OK:
				Show.toast(AcDevTime.this, R.string.modify_success);
				load();
				break;
			case SET_FAIL:
				Show.toast(AcDevTime.this, R.string.modify_failed);
				break;
			}
		}
	};
}
