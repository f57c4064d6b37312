/*
 * Local settings screen with three toggles and a PTZ step value. The do-not-disturb and voice
 * flags live in an AlertOption object that onCreate reads from a file and that is written back
 * whole on each toggle of either. The screen-scale flag and the PTZ value are kept in shared
 * preferences instead. Listeners are attached only after the toggles get their starting state, so
 * loading does not write anything back.
 */
package com.MeldeRix;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.MeldeRix.entity.AlertOption;
import com.MeldeRix.entity.UserInfo;
import com.MeldeRix.ui.component.PtzPickerDialog;
import com.MeldeRix.utils.SharedPrefsUtil;
import com.MeldeRix.utils.Utils;
import com.LorraFen.R;

public class AcNativeSetting extends Activity  {
	/**
	 * The same absolute path is used for both reading and writing the alert options.
	 */
	static final String SETTING_PATH ="/sdcard/NewUMEye/setting.dat";
	AlertOption alertOption ;
	SharedPreferences.Editor editor;
	public static final String SCREEN_SCALE = "screen_scale";
	private ToggleButton cbWurao, cbVoice,tgScale;
	private Button backbtn;
	TextView tvPtz;
	PtzPickerDialog ppd;
	private AppMain appMain;
	/**
	 * Stored as 0 or 1, where 1 means the scale toggle is on.
	 */
	public int screenScale = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_native_setting);
		appMain = (AppMain) getApplication();
		// The field initializer of 4 serves as the default when no value is stored yet.
		progresslength = SharedPrefsUtil.getValue(this, "progresslength",
				progresslength);
		// initView reads ckwurao and ckVioce from this object right away.
		alertOption = Utils.readAlertOption(SETTING_PATH);
		screenScale = SharedPrefsUtil.getValue(this,SCREEN_SCALE, screenScale);
		initView();
	}
	
	public void initView() {
		OnClick onclick = new OnClick();
		backbtn = (Button) findViewById(R.id.back_btn);
		cbWurao = (ToggleButton) findViewById(R.id.cbwurao);
		tgScale = (ToggleButton) findViewById(R.id.tg_scale_screen);
		cbVoice = (ToggleButton) findViewById(R.id.cbvoice);
		tvPtz = (TextView) findViewById(R.id.tv_ptz);
		findViewById(R.id.layout_ptz).setOnClickListener(onclick);
		backbtn.setOnClickListener(onclick);
		tvPtz.setText(progresslength + "");
		UserInfo userInfo = appMain.getUserInfo();
		if (userInfo != null && userInfo.isLocalMode()) {//本地模式下隐藏报警设置
			findViewById(R.id.layout_alarm_setting).setVisibility(View.GONE);
		}
		/*读取配置文件，设置效果*/
		if (1 == alertOption.ckwurao) {
			cbWurao.setChecked(true);
		}
		else {
			cbWurao.setChecked(false);
		}
		if (1 == alertOption.ckVioce) {
			cbVoice.setChecked(true);
		}
		else {
			cbVoice.setChecked(false);
		}
		
		tgScale.setChecked(screenScale==1?true:false);
		
		// Attached after setChecked, so the initial state does not trigger writes.
		cbWurao.setOnCheckedChangeListener(new Listener());
		cbVoice.setOnCheckedChangeListener(new Listener());
		tgScale.setOnCheckedChangeListener(new Listener());
	}

	class Listener implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {

			if (buttonView.getId() == R.id.cbwurao) {
				if (isChecked)
					alertOption.ckwurao = 1;
				else
					alertOption.ckwurao = 0;
				// The whole object is rewritten, carrying the other flag's current value along.
				Utils.writeAlertOption(alertOption, SETTING_PATH);
			} else if (buttonView.getId() == R.id.cbvoice) {
				if (isChecked)
					alertOption.ckVioce = 1;
				else
					alertOption.ckVioce = 0;
				Utils.writeAlertOption(alertOption, SETTING_PATH);
			}else if (buttonView.getId() == R.id.tg_scale_screen) {
				SharedPrefsUtil.putValue(AcNativeSetting.this,SCREEN_SCALE, isChecked?1:0);
			}

		}

	}

	public class OnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_btn:
				GoBack();
				break;
			case R.id.layout_ptz:
				if (ppd == null) {
					// The dialog is built on the first tap and reused afterwards.
					ppd = new PtzPickerDialog(AcNativeSetting.this,
							R.style.MMTheme_DataSheet,
							getString(R.string.native_ptz), progresslength,
							new PtzPickerDialog.OnPTZSetListener() {
								@Override
								public void onPtzSet(int ptz) {
									// The picker reports a zero-based index, so picking index 3
									// shows and stores 4.
									tvPtz.setText( (ptz + 1) + "");

									progresslength = ptz + 1;
									SharedPrefsUtil.putValue(
											AcNativeSetting.this,
											"progresslength", progresslength);
								}
							}, 10);
				}
				// Resyncs the reused dialog to the value stored since it was built.
				ppd.setPtz(progresslength);
				ppd.show();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Initialised at construction, so it already holds 4 before onCreate reads preferences.
	 */
	private int progresslength = 4;

	public void GoBack() {
		finish();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here and handled by GoBack.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			GoBack();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
