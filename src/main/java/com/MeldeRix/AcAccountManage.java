/*
 * Shows the account settings screen: a toggle that stores whether auto login is on, and a row that
 * opens AcChangPassword. The toggle state lives in a private SharedPreferences file named after
 * this class, as the int 1 or 0 under AUTO_LOGIN, read once in onCreate and rewritten on each
 * change.
 */
package com.MeldeRix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.LorraFen.R;

/**
 * 账号管理界面，可选择是否自动登录或者修改密码
 * 
 */
public class AcAccountManage extends Activity implements View.OnClickListener {

	
	ToggleButton tgAuto;//自动登录开关
	SharedPreferences sp;
	public static final String AUTO_LOGIN="auto";
	private int isAuto;
	private SharedPreferences.Editor editor;
	public static Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.ac_account_manage);
		tgAuto=(ToggleButton) findViewById(R.id.auto_login);
		findViewById(R.id.rl_changepassword).setOnClickListener(this);
		sp=getSharedPreferences(AcAccountManage.class.getSimpleName(), MODE_PRIVATE);
		editor=sp.edit();
		// A missing key reads as 0, so auto login starts off until the toggle is first switched
		// on.
		isAuto=sp.getInt(AUTO_LOGIN, 0);
		if(isAuto==1){
			tgAuto.setChecked(true);
		}else{
			tgAuto.setChecked(false);
		}
		
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		tgAuto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
				if(isChecked){
					editor.putInt(AUTO_LOGIN, 1);
				}else{
					editor.putInt(AUTO_LOGIN, 0);
				}
				editor.commit();//提交刷新数据
			}
		});
	}
	/**
	 * The change-password row is the only view registered with this listener, so any click here
	 * opens that screen.
	 */
	@Override
	public void onClick(View v) {
		startActivity(new Intent(this, AcChangPassword.class));
	}
}
