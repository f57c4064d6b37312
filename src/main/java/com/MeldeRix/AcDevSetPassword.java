/*
 * Collects the old and new device passwords, checks that the two new entries match, and calls
 * CameraModifyPwd on a worker thread. The call's integer answer is sent to handler as the
 * message's what. handler maps 0 to success and closes the screen, -1 to a wrong old password, and
 * any other value to a general failure.
 */
package com.MeldeRix;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.MeldeRix.entity.Show;
import com.MeldeRix.ui.component.ShowProgress;
import com.LorraFen.R;

/**
 * Changes a device's login password (extras "currentId" device id, "deviceName").
 */
public class AcDevSetPassword extends Activity implements View.OnClickListener {

	AppMain appMain;
	String deviceId;
	EditText oldPass, newPass, againPass;
	ShowProgress showProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_dev_set_password);
		appMain = (AppMain) getApplicationContext();
		deviceId = getIntent().getStringExtra("currentId");
		String name = getIntent().getStringExtra("deviceName");
		((TextView) findViewById(R.id.tv_device)).setText(name == null ? "" : name);
		oldPass = (EditText) findViewById(R.id.old_password);
		newPass = (EditText) findViewById(R.id.new_password);
		againPass = (EditText) findViewById(R.id.again_password);
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.btn_save).setOnClickListener(this);
		showProgress = new ShowProgress(this);
		showProgress.setMessage(R.string.modify_pass);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.btn_save:
			// Passwords are not trimmed, so leading and trailing spaces count.
			final String oldPwd = oldPass.getText().toString();
			final String newPwd = newPass.getText().toString();
			// Only the match is checked. For example, a new password "abc" with the repeat "abd"
			// stops here, before any network call.
			if (!newPwd.equals(againPass.getText().toString())) {
				Show.toast(this, R.string.different_password);
				return;
			}
			showProgress.show();
			new Thread() {
				public void run() {
					// The old and new values were captured at the click, so the thread sends the
					// text as it was when Save was pressed.
					handler.sendEmptyMessage(appMain.getPlayerclient().CameraModifyPwd(deviceId, oldPwd, newPwd));
				}
			}.start();
			break;
		}
	}

	/** what = CameraModifyPwd's answer: 0 done, -1 wrong old password, else failure. */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (showProgress.isShowing()) {
				showProgress.dismiss();
			}
			if (msg.what == 0) {
				Show.toast(AcDevSetPassword.this, R.string.modify_success);
				finish();
			} else if (msg.what == -1) {
				Show.toast(AcDevSetPassword.this, R.string.password_error);
			} else {
				Show.toast(AcDevSetPassword.this, R.string.modify_failed);
			}
		}
	};
}
