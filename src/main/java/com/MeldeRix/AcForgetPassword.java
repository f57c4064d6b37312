/*
 * Checks a user name and e-mail address, then asks the player client to reset the account password
 * on a worker thread. Success is sent as RESET_OK. On failure, the client's last error code
 * travels in arg1 so handler can tell an unknown user or a mismatched e-mail apart from other
 * failures. A successful reset closes the screen.
 */
package com.MeldeRix;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.MeldeRix.entity.Show;
import com.MeldeRix.ui.component.ShowProgress;
import com.LorraFen.R;
import com.Player.Core.PlayerClient;

/**
 * Resets a forgotten account password by user name and e-mail. The user name typed on the login
 * screen arrives as extra "user".
 */
public class AcForgetPassword extends Activity implements View.OnClickListener {

	public static final int RESET_OK = 0, RESET_FAIL = 1;
	AppMain appMain;
	EditText etUser, etEmail;
	ShowProgress showProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_forget_password);
		appMain = (AppMain) getApplicationContext();
		etUser = (EditText) findViewById(R.id.et_user);
		etEmail = (EditText) findViewById(R.id.et_email);
		String user = getIntent().getStringExtra("user");
		if (user != null) {
			etUser.setText(user);
		}
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.btn_reset).setOnClickListener(this);
		showProgress = new ShowProgress(this);
		showProgress.setMessage(R.string.wait_list);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.btn_reset:
			final String user = etUser.getText().toString().trim();
			final String email = etEmail.getText().toString().trim();
			// The checks run in order and stop at the first problem, so an empty name is reported
			// before anything about the e-mail.
			if (TextUtils.isEmpty(user)) {
				Show.toast(this, R.string.enter_user_name);
				return;
			}
			if (TextUtils.isEmpty(email)) {
				Show.toast(this, R.string.sa_enter_email);
				return;
			}
			// Only the presence of @ is checked; for example, a@b passes.
			if (!email.contains("@")) {
				Show.toast(this, R.string.error_invalid_email);
				return;
			}
			showProgress.show();
			new Thread() {
				public void run() {
					PlayerClient pc = appMain.getPlayerclient();
					// A new client is created when the application holds none, so a reset can
					// still be tried.
					if (pc == null) {
						pc = new PlayerClient();
					}
					// Only a result above 0 counts as success; 0 and negative values take the
					// error path.
					if (pc.ResetUserPwd(user, email) > 0) {
						handler.sendEmptyMessage(RESET_OK);
					} else {
						// The error code is read right after the failed call, before any other
						// call on the client.
						handler.sendMessage(handler.obtainMessage(RESET_FAIL, pc.GetLastErrorEx(), 0));
					}
				}
			}.start();
			break;
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (showProgress.isShowing()) {
				showProgress.dismiss();
			}
			if (msg.what == RESET_OK) {
				Show.toast(AcForgetPassword.this, R.string.sa_reset_success);
				finish();
			} else if (msg.arg1 == PlayerClient.ERR_USER_NOT_EXIST) {
				Show.toast(AcForgetPassword.this, R.string.sa_user_not_exist);
			} else if (msg.arg1 == PlayerClient.ERR_EMAIL_NOT_MATCH) {
				Show.toast(AcForgetPassword.this, R.string.sa_email_not_match);
			} else {
				Show.toast(AcForgetPassword.this, R.string.sa_reset_failed);
			}
		}
	};
}
