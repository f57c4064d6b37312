/*
 * Registers a new account: the form is checked on the UI thread, then an AsyncTask registers
 * through the app-wide PlayerClient from AppMain. onClick copies the form text into the public
 * String fields, and RegisterThread reads those fields on its worker thread, so they must be set
 * before the task starts. On success the activity returns the user name to its caller with
 * RESULT_OK and closes. On failure it stays open and shows a toast that depends on the client's
 * last error code.
 */
package com.MeldeRix;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.MeldeRix.entity.Show;
import com.MeldeRix.ui.component.ShowProgress;
import com.MeldeRix.utils.StreamData;
import com.MeldeRix.utils.Utility;
import com.LorraFen.R;
import com.Player.Core.PlayerClient;
import com.Player.Source.TLoginParam;

public class AcRegister extends Activity implements View.OnClickListener {
	

	/**
	 * Sent twice to the player library: as iClientType in the login parameters and as the client
	 * type argument of RegisterAccountByNoActive.
	 */
	public static int NPC_D_MON_CLIENT_TYPE_ANDRIOD_PHONE = 3;
	public EditText userName;
	public EditText password;
	public EditText confirm;
	
	public EditText phone;
	public EditText email;
	
	/**
	 * Copies of the form text, taken in onClick just before RegisterThread starts; doInBackground
	 * and onPostExecute read these fields, not the EditTexts.
	 */
	public String name;
	public String pass;
	public String pho;
	public String ema;
	public String con;
	
	
	private TextView tv_have;
	AppMain appMain;
	private PlayerClient playerclient;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_register);
		appMain = (AppMain) getApplicationContext();
		userName = (EditText) findViewById(R.id.et_user);
		this.password = (EditText) findViewById(R.id.et_pass);
		this.confirm = (EditText) findViewById(R.id.et_pass_confirm);
		this.phone = (EditText) findViewById(R.id.phone);
		this.email = (EditText) findViewById(R.id.et_email);
        tv_have=(TextView) findViewById(R.id.tv_back);
		tv_have.setText(Html.fromHtml("<u>"+getString(R.string.have_account_to_back)+"</u>"));
		findViewById(R.id.back_btn).setOnClickListener(this);
		tv_have.setOnClickListener(this);
		findViewById(R.id.btn_register).setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * back_btn and tv_back both just close the screen. Registration checks run in a fixed order
	 * and stop at the first failure: empty email, other empty fields, password shorter than 6,
	 * confirmation mismatch, email without "@". Only when every check passes is a request sent.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.btn_register:
			name = userName.getText().toString();
			pass = password.getText().toString();
			pho = phone.getText().toString();
			ema = email.getText().toString();
			con = confirm.getText().toString();
			if(TextUtils.isEmpty(ema)){
				Show.toast(this, R.string.input_not_empty);
			}else if(TextUtils.isEmpty(name)||TextUtils.isEmpty(pass)||TextUtils.isEmpty(con)){
				Show.toast(this, R.string.input_not_empty);
			}else{
				// A length of 6 passes, so "abc123" is accepted and "abc12" puts an error on the
				// password field and moves focus there.
				if (pass.length() < 6) {
					password.setError(getResources().getString(R.string.error_invalid_password));
					password.requestFocus();
				} else if (!con.equals(pass)) {
					confirm.setError(getResources().getString(R.string.pass_not_match));
					confirm.requestFocus();
				} else if (!ema.contains("@")) {
					email.setError(getString(R.string.error_invalid_email));
					email.requestFocus();
				} else {
					new RegisterThread().execute();
				}
			}
			break;
		case R.id.tv_back:
			finish();
			break;
		default:
			
			break;
		}
	}
	/**
	 * onPreExecute shows the progress dialog, doInBackground registers off the UI thread, and
	 * onPostExecute dismisses the dialog and reports the result; erro is set only when
	 * registration returns zero or less.
	 */
	public class RegisterThread extends AsyncTask<Void, Void, Integer> {
		private ShowProgress pd;
		private int erro;
		@Override
		protected void onPostExecute(Integer result) {
			pd.dismiss();
			// Any positive return counts as success; the caller receives the entered name under
			// the "name" extra.
			if (result > 0) {
				Show.toast(AcRegister.this, R.string.register_success);
				Intent intent = new Intent();
				intent.putExtra("name", name);
				AcRegister.this.setResult(Activity.RESULT_OK, intent);
				AcRegister.this.finish();
			}else {
				// Error 117 gets the user-name-exists message; every other failure code gets the
				// connection failure message.
				if(this.erro==117){
					Show.toast(AcRegister.this, R.string.user_name_already_exists);
				}else{
					Show.toast(AcRegister.this, R.string.connectserverfail);
				}

			}
			super.onPostExecute(result);
		}
		
		@Override
		protected void onPreExecute() {
			if (this.pd == null)
				this.pd = new ShowProgress(AcRegister.this);
			this.pd.show();
			super.onPreExecute();
		}
		
		@Override
		protected Integer doInBackground(Void... params) {
			// An address with no colon gets ":8300" appended, and the result is written back to
			// the shared StreamData.ServerAddress, so later readers also see the port.
			String server = StreamData.ServerAddress;
			if (!server.contains(":")) {
				server += ":8300";
				StreamData.ServerAddress = server;
			}
			// "host:8300" splits into address "host" and port 8300; a port that is not a number
			// uses the default port.
			String addressParts[] = server.split(":");
			String address = addressParts[0];
			int port = StreamData.port(addressParts);
			TLoginParam tmpLoginParam = new TLoginParam();
			tmpLoginParam.iClientType = NPC_D_MON_CLIENT_TYPE_ANDRIOD_PHONE;
			tmpLoginParam.sDevModel = "Android";
			tmpLoginParam.sDevVersion = "v1.0.1";
			tmpLoginParam.sClientCustomFlag = StreamData.CustomName;
			tmpLoginParam.sClientOwner = "umeye";
			tmpLoginParam.sClientLanguage = Utility.isZh(AcRegister.this) ? "SimpChinese" : "English";
			playerclient = appMain.getPlayerclient();
			// The client is set up with address, port, credentials and login parameters before the
			// register call uses it.
			playerclient.InitParam(address, port, name, pass, StreamData.imsi, tmpLoginParam);
			playerclient.SetSaveMode(0);
			int registerRet = playerclient.RegisterAccountByNoActive(StreamData.imsi,
					NPC_D_MON_CLIENT_TYPE_ANDRIOD_PHONE, name, pass, ema, "", pho);
			Log.e("registerRet", "registerRet : " + registerRet);
			// The error code is read before RealseClient, while the client still holds it.
			if(registerRet <= 0){
				erro = playerclient.GetLastErrorEx();
				Log.e("erro", "错误信息 : " + erro+playerclient.GetLastError());
			}
			// The client is released on both the success and the failure path.
			playerclient.RealseClient();
			return registerRet;
		}
	}

}
