/*
 * Runs the login screen. It loads the saved server address and credentials from a config XML in
 * the app's data directory into StreamData and the form, and may log in at once. A login runs on a
 * background thread through the PlayerClient kept by AppMain. That thread reports to Uihandler
 * with either PUSHSERVICE_ISRUN then OK, or a client error code; OK opens the main screen picked
 * by theme style. After each attempt the form values go back into StreamData, the "auto"
 * preference and the config XML. A popup edits the server address.
 */
package com.MeldeRix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.MeldeRix.entity.Config;
import com.MeldeRix.entity.ConfigXml;
import com.MeldeRix.entity.LoginStateCode;
import com.MeldeRix.entity.Show;
import com.MeldeRix.entity.UserInfo;
import com.MeldeRix.ui.component.ShowProgress;
import com.MeldeRix.utils.ApplicationUtils;
import com.MeldeRix.utils.CommonData;
import com.MeldeRix.utils.StreamData;
import com.MeldeRix.utils.Utility;
import com.MeldeRix.utils.Utils;
import com.LorraFen.R;
import com.Player.Core.PlayerClient;
import com.Player.Source.TLoginParam;

import java.io.File;
import java.io.RandomAccessFile;

public class AcLogin extends Activity implements View.OnClickListener {
	public EditText editUser, editPassword;
	public TextView textRegister, textForget;
	ImageView loginDomo;
	public CheckBox cbRemeber;
	protected Dialog dialog;
	private ShowProgress progressDialog;
	boolean isAutoLogin;
	/**
	 * Message codes for Uihandler; any other what value reaching it is treated as a login error
	 * code.
	 */
	protected static final int UPDATA = 0, OK = -555, PUSHSERVICE_ISRUN = 1;
	private AppMain appMain;
	private View server_btn;
	private EditText txtAddress;
	private Button viewCancel, viewSure;
	private PopupWindow pw;
	ScaleGestureDetector detector;
	ImageView img;
	protected String imsi;
	/**
	 * Fixed credentials sent instead of the form fields when logging in locally.
	 */
	private static final String LOCALUSER = "nologinuser";
	private static final String LOCALPASSWORD = "nologinuser";
	private static final String LOGININFO = "loginInfo";
	public static final String LOGIN_isLocal="LOGIN_isLocal";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_login);
		appMain = (AppMain) getApplicationContext();
		editUser = (EditText) findViewById(R.id.et_user);
		editPassword = (EditText) findViewById(R.id.et_password);
		textRegister = (TextView) findViewById(R.id.txt_register);
		textForget = (TextView) findViewById(R.id.txt_forget);
		loginDomo = (ImageView) findViewById(R.id.login_demo);

		String registerText = getString(R.string.register);
		String forgetText = getString(R.string.forget_pass);

		textRegister.setText(Html.fromHtml("<u>" + registerText + "</u>"));
		textForget.setText(Html.fromHtml("<u>" + forgetText + "</u>"));
		cbRemeber = (CheckBox) findViewById(R.id.ck_login_remenber);
		textRegister.setOnClickListener(this);
		textForget.setOnClickListener(this);
		loginDomo.setOnClickListener(this);
		findViewById(R.id.btn_login).setOnClickListener(this);
		findViewById(R.id.btn_local_login).setOnClickListener(this);
		findViewById(R.id.clear_btn).setOnClickListener(this);
		findViewById(R.id.log_btn).setOnClickListener(this);

		server_btn = findViewById(R.id.server_btn);
		server_btn.setOnClickListener(this);
		// The server-address popup is built once and reused; its sure and cancel buttons are
		// routed to onClick.
		View view = LayoutInflater.from(this).inflate(R.layout.popup, null);
		view.setBackgroundResource(R.drawable.popup_bg);
		viewSure = (Button) view.findViewById(R.id.button1_sure);
		viewCancel = (Button) view.findViewById(R.id.button2_cancel);
		txtAddress = (EditText) view.findViewById(R.id.server_id);
		viewSure.setOnClickListener(this);
		viewCancel.setOnClickListener(this);
		pw = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, false);
		pw.setBackgroundDrawable(this.getResources().getDrawable(
				R.drawable.popup_bg));
		pw.setFocusable(true);
		// This replaces the background set just above; a non-null background lets
		// setOutsideTouchable dismiss the popup on outside taps.
		pw.setBackgroundDrawable(new BitmapDrawable());
		pw.setOutsideTouchable(true);

		// Runs before the address checks, so a server value loaded from the config XML is checked
		// too.
		initeDate();

		Utility.isDayOrMonthFirstStart(this);
		// A null address, or one shorter than 5 characters, falls back to the default.
		if(StreamData.ServerAddress == null){
			StreamData.ServerAddress = "p2p.server.example:8300";
		}else {
			if(StreamData.ServerAddress.length() < 5){
				StreamData.ServerAddress = "p2p.server.example:8300";
			}
		}
		
		String[] addressParts = StreamData.ServerAddress.split(":");
		Log.e("StreamData.ServerAddress ", "StreamData.ServerAddress is " + StreamData.ServerAddress);
		// split drops trailing empty strings, so only a string made only of colons, such as
		// ":::::", gives zero parts.
		if(addressParts.length == 0){
			StreamData.ServerAddress = "p2p.server.example:8300";
		}
		
		txtAddress.setText(StreamData.ServerAddress);

		// Any exception from starting the log thread, such as starting a Thread twice, is ignored.
		try {
			appMain.getWriteLogThread().start();
		} catch (Exception e) {
		}
	}

	/**
	 * Sets the config and node-list paths, copies the saved config into StreamData and the form,
	 * then may start a login. The repeated slashes in the paths are read as single separators by
	 * File.
	 */
	void initeDate() {
		StreamData.CustomName = getString(R.string.custom_name);
		StreamData.ConfigXmlname = "//data//data//" + this.getPackageName()
				+ "//" + StreamData.ConfigXmlname_1;
		StreamData.NodelistXmlname = "//data//data//" + this.getPackageName()
				+ "//" + StreamData.NodelistXmlname_1;
		String xml;
		ConfigXml tmpXml = new ConfigXml();
		try {
			File file = new File(StreamData.ConfigXmlname);
			// With no file, StreamData keeps its earlier values; a parse error is only logged and
			// leaves the fields set so far.
			if (file.exists()) {
				xml = tmpXml.getXml(StreamData.ConfigXmlname);
				tmpXml.parseXml(xml);
				Log.d("tmpXml.username", tmpXml.username);
				StreamData.ServerAddress = tmpXml.server;
				StreamData.UserName = tmpXml.username;
				StreamData.Password = tmpXml.password;
				cbRemeber.setChecked(tmpXml.remember);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		mUserID = StreamData.UserName;
		mPassword = StreamData.Password;
		editUser.setText(mUserID);
		// Places the cursor after the restored user name.
		CharSequence userText = editUser.getText();
		if (userText instanceof Spannable) {
			Spannable spanText = (Spannable) userText;
			Selection.setSelection(spanText, userText.length());
		}
		// The saved password is shown only when remember was saved as checked.
		if (cbRemeber.isChecked()) {
			editPassword.setText(mPassword);
		}
		imsi = Utils.getImsi(this);
		StreamData.imsi = imsi;
		String versionName;
		try {
			versionName = Utils.getVersionName(this);
			StreamData.Version = versionName;
			Log.i(LOGININFO, "versionName:" + versionName + ",imsi:" + imsi);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// When the local_mode resource is "true", a local login starts at once, whatever the auto
		// flag says.
		if("true".equals(getString(R.string.local_mode))){
			LoginServer(true);
		}else{
			// Returning from logout skips auto-login. "auto" is 1 when remember was checked at the
			// last attempt, as written by SaveLoginInfotoXml.
			if(!getIntent().getBooleanExtra("isFromLogout", false)){
				int isAuto=getSharedPreferences(AcAccountManage.class.getSimpleName(), MODE_PRIVATE).getInt("auto", 0);
				if(isAuto==1){
					isAutoLogin=true;
					cbRemeber.setChecked(true);
					editPassword.setText(mPassword);
					LoginServer(false);
				}
			}
			
		}
    }

	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is the register screen started from onClick; its returned name fills the
		// user field.
		if (requestCode == 1 && data != null) {
			String user = data.getStringExtra("name");
			editUser.setText(user + "");
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.server_btn:
			if (pw.isShowing()) {
				pw.dismiss();
			} else {
				pw.showAsDropDown(server_btn);
			}
			break;
		case R.id.log_btn:
			try {
				appMain.getWriteLogThread().start();
			} catch (Exception e) {
			}
			
			break;
		case R.id.clear_btn:
			editUser.setText("");
			break;
		case R.id.btn_local_login:
			LoginServer(true);
			break;
		case R.id.btn_login:
			LoginServer(false);
			break;
		case R.id.txt_register:
			startActivityForResult(new Intent(this, AcRegister.class), 1);
			break;
		case R.id.txt_forget:
			String userName = editUser.getText().toString();
			startActivity(new Intent(this, AcForgetPassword.class).putExtra(
					"user", userName));
			break;
		case R.id.login_demo:
			startActivity(new Intent(this, AcTest.class));
			break;
		case R.id.button1_sure:
			pw.dismiss();
			String address = txtAddress.getText().toString().trim();
			if (!address.contains(":"))
				address = address + ":8300";
			StreamData.ServerAddress = address;
			StreamData.isRemenber = cbRemeber.isChecked();
			writeToXML();
			break;
		case R.id.button2_cancel:
			pw.dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * Validates input, checks the network, shows a progress dialog created once and reused, then
	 * splits StreamData.ServerAddress. For example "host:9000" gives address "host" and a port
	 * from StreamData.port, and LoginThread starts.
	 */
	public void LoginServer(boolean isLoginLocal) {
		if (CheckInput(isLoginLocal)) {
			if (!ApplicationUtils.netState(this))
				Show.toast(this, R.string.net_error);
			else {
				if (progressDialog == null) {
					progressDialog = new ShowProgress(this);
					progressDialog.setMessage(R.string.loging);
					progressDialog.setCanceledOnTouchOutside(false);
				}
				progressDialog.show();
				String[] addressParts = StreamData.ServerAddress.split(":");
				String address = addressParts[0];
				// An address without a port, or with a port that is not a number, uses the default port.
				int port = StreamData.port(addressParts);
				String userName = isLoginLocal ? LOCALUSER : editUser.getText().toString();
				LoginThread(address, port, userName, isLoginLocal?LOCALPASSWORD:editPassword
						.getText().toString(),isLoginLocal);
			}
		}
	}

	void LoginThread(final String address, final int port,
			final String userName, final String password,final boolean isLoginLocal) {
		new Thread() {
			@Override
			public void run() {
				TLoginParam tmpLoginParam = Utility.initeLogin(AcLogin.this);
				int result;
				String sDevVendorFlag;
				// The vendor flag is "qianming" for the two listed custom names and "def" for all
				// others.
				if (("cawdview_custom".equals(StreamData.CustomName))
						|| ("qmeye_custom".equals(StreamData.CustomName))) {
					sDevVendorFlag = "qianming";
				} else
					sDevVendorFlag = "def";

				PlayerClient playerclient = appMain.getPlayerclient();
				
				// Reuses AppMain's client when one exists. Existing user info means a prior
				// session, so that client is released before it is set up again.
				if(playerclient == null){
					playerclient =	new PlayerClient();
				}
				
				if(appMain.getUserInfo() != null){
					 playerclient.RealseClient();
				}

				// PushService is stopped before the login and started again by the
				// PUSHSERVICE_ISRUN message after a success.
				stopService(new Intent(AcLogin.this, PushService.class));

				playerclient.InitParam(address, port, userName, password,
						imsi,tmpLoginParam);
				// Save mode 1 selects local login and 0 selects server login.
				playerclient.SetSaveMode(isLoginLocal?1:0);
				playerclient.SetVendorClientFlag(sDevVendorFlag,
						StreamData.CustomName);
				Log.e("initplayclient", "userName:"+userName+",address:"+address+"登录模式："+(isLoginLocal?"本地":"服务器"));
				playerclient.SetSaveDirName(StreamData.NodelistXmlname);
				result = playerclient.LoginEx();
				// A positive result from LoginEx counts as success.
				if (result > 0) {
					UserInfo userInfo = new UserInfo(address, userName, password,
							imsi, port,isLoginLocal);
					// AlarmService is started only for server logins.
					if(!isLoginLocal)
						startService(new Intent(AcLogin.this, AlarmService.class)
							.putExtra("server", address).putExtra("user", userName)
							.putExtra("port", port));
					appMain.setUserInfo(userInfo);

					// PUSHSERVICE_ISRUN is queued before OK, so the push service starts before OK
					// finishes this activity.
					Uihandler.sendEmptyMessage(PUSHSERVICE_ISRUN);

					CommonData.GetDataFromServer(playerclient,appMain);
					Config.InitUserDir(userInfo.getAddress(),
							userInfo.getUserName(), "");
					appMain.setPlayerclient(playerclient);
					Uihandler.sendEmptyMessage(OK);
					
				} else {
					// The error code is read before the client is released.
					int erroRet = playerclient.GetLastErrorEx();
					if(playerclient!=null){
						playerclient.setWriteLocal(false);
						playerclient.RealseClient();
						
					}
					Uihandler.sendEmptyMessage(erroRet);
				}
				// The views and the shared credentials belong to the UI thread.
				runOnUiThread(new Runnable() {
					public void run() {
						// Runs after success and failure alike, so the typed user name and
						// remember state are saved even when the login fails.
						SaveLoginInfotoXml(isLoginLocal);
					}
				});
			}
		}.start();
	}

	/**
	 * A local login needs no typed input.
	 */
	public boolean CheckInput(boolean isLoginLocal) {
		if(!isLoginLocal){
			if (TextUtils.isEmpty(editUser.getText().toString())) {
				Show.toast(this, R.string.enter_user_name);
				return false;
			}
			if (TextUtils.isEmpty(editPassword.getText().toString())) {
				Show.toast(this, R.string.enter_password);
				return false;
			}
		}
		return true;
	}

	@SuppressLint("HandlerLeak")
	private Handler Uihandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			if (msg.what == PUSHSERVICE_ISRUN) {
				startService(new Intent(AcLogin.this, PushService.class));
			} else if (msg.what == OK) {
				StreamData.UserName = editUser.getText().toString();
				StreamData.Password = editPassword.getText().toString();

				Intent intent;
				// Theme style 1 opens AcMainStyle; any other value opens AcMain.
				if (appMain.getThemeStyle() == 1) {
					intent = new Intent(AcLogin.this, AcMainStyle.class);
				} else {
					intent = new Intent(AcLogin.this, AcMain.class);
				}
				startActivity(intent);
				finish();
			} else {
				// Every other code is turned into a message by LoginStateCode.
				String des= LoginStateCode.GetDes(msg.what, AcLogin.this);
				System.out.println("登陆失败:"+des);
				Show.toast(AcLogin.this, des);
			}
		}
	};
	/**
	 * Hold the user name and password loaded from the config in initeDate.
	 */
	private String mUserID;
	private String mPassword;

	/**
	 * StreamData is updated first because writeToXML reads only StreamData.
	 */
	private void SaveLoginInfotoXml(boolean isLocal) {
		StreamData.UserName = editUser.getText().toString();
		StreamData.Password = editPassword.getText().toString();
		StreamData.isRemenber = cbRemeber.isChecked();
		SharedPreferences.Editor spEditor = getSharedPreferences(AcAccountManage.class.getSimpleName(), MODE_PRIVATE).edit();
		// The remember checkbox doubles as the auto-login flag that initeDate reads on the next
		// start.
		spEditor.putInt("auto", cbRemeber.isChecked()?1:0);
		spEditor.putBoolean(LOGIN_isLocal, isLocal);
		spEditor.commit();
		writeToXML();		
	}

	/**
	 * Builds a one-item XML from StreamData and replaces the config file. The password is written
	 * only when remember is set, otherwise empty. Write failures are only logged.
	 */
	public static void writeToXML() {
		String xmlStr = "<root>\n" + "<Item server=\"" + xmlAttr(StreamData.ServerAddress)
				+ "\" username=\"" + xmlAttr(StreamData.UserName) + "\" password=\""
				+ xmlAttr(StreamData.isRemenber ? StreamData.Password : "") + "\" imsi=\"" + xmlAttr(StreamData.imsi)
				+ "\" remember=\"" + StreamData.isRemenber + "\"/>\n"
				+ "</root>";
		try {
			File file = new File(StreamData.ConfigXmlname);
			// Deleting and recreating the file matters because RandomAccessFile in "rw" mode does
			// not truncate, so a longer old file would leave trailing bytes.
			if (file.exists())
				file.delete();
			file.createNewFile();
			RandomAccessFile randomFile = new RandomAccessFile(file, "rw");
			try {
				randomFile.write(xmlStr.getBytes(), 0, xmlStr.getBytes().length);
			} finally {
				randomFile.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * String.valueOf turns null into "null", and htmlEncode escapes markup characters, so a"b
	 * becomes a&quot;b.
	 */
	private static String xmlAttr(Object value) {
		return TextUtils.htmlEncode(String.valueOf(value));
	}

}
