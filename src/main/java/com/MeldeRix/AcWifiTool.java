/*
 * Collects the account's DVRs and the cameras not under a DVR into a spinner, and fills the
 * network name with the phone's current one. On send it pushes the name and password to the chosen
 * device on a worker thread. The handler hides the progress dialog and reports success for code 0
 * and failure for anything else.
 */
package com.MeldeRix;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.MeldeRix.entity.PlayNode;
import com.MeldeRix.entity.Show;
import com.MeldeRix.ui.component.ShowProgress;
import com.MeldeRix.utils.CommonData;
import com.LorraFen.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends a Wi-Fi name and password to one of the account's devices (a DVR or a standalone camera).
 */
public class AcWifiTool extends Activity {

	AppMain appMain;
	Spinner spDevice;
	EditText etSsid, etPwd;
	/**
	 * Kept index for index with the spinner's names, so a spinner position picks the device to
	 * send to.
	 */
	List<PlayNode> devices = new ArrayList<PlayNode>();
	ShowProgress showProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_wifi_tool);
		appMain = (AppMain) getApplicationContext();
		spDevice = (Spinner) findViewById(R.id.sp_device);
		etSsid = (EditText) findViewById(R.id.et_ssid);
		etPwd = (EditText) findViewById(R.id.et_wifi_password);
		List<String> names = new ArrayList<String>();
		List<PlayNode> all = appMain.getNodeList();
		if (all != null) {
			for (PlayNode pn : all) {
				PlayNode parent = CommonData.getPlayNode(all, pn.node.dwParentNodeId);
				// A camera is listed only when it has no parent in the tree or its parent is not a
				// DVR, which leaves out DVR channels.
				if (pn.IsDvr() || (pn.isCamera() && (parent == null || !parent.IsDvr()))) {
					devices.add(pn);
					names.add(pn.getName());
				}
			}
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, names);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spDevice.setAdapter(adapter);
		etSsid.setText(phoneSsid());
		showProgress = new ShowProgress(this);
		showProgress.setMessage(R.string.wait_list);
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				send();
			}
		});
	}

	/** The network the phone is on, as a default for the device; "" when unknown. */
	String phoneSsid() {
		try {
			WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wm == null ? null : wm.getConnectionInfo();
			String ssid = info == null ? null : info.getSSID();
			// The platform gives "<unknown ssid>" when the name is not available and wraps a
			// readable name in quotes, which are removed, so a quoted Home becomes Home. Any
			// exception also leaves the field empty.
			if (ssid == null || ssid.contains("<unknown ssid>")) {
				return "";
			}
			return ssid.replace("\"", "");
		} catch (Exception e) {
			return "";
		}
	}

	void send() {
		int pos = spDevice.getSelectedItemPosition();
		// An empty spinner reports position -1, which is caught here along with any index past the
		// end of the list.
		if (pos < 0 || pos >= devices.size()) {
			Show.toast(this, R.string.sa_no_device);
			return;
		}
		// The name is trimmed, but the password is sent as typed, and an empty password is
		// allowed.
		final String ssid = etSsid.getText().toString().trim();
		final String pwd = etPwd.getText().toString();
		if (TextUtils.isEmpty(ssid)) {
			Show.toast(this, R.string.sa_enter_wifi_name);
			return;
		}
		final String devId = devices.get(pos).getDeviceId();
		showProgress.show();
		new Thread() {
			public void run() {
				handler.sendEmptyMessage(appMain.getPlayerclient().CameraSetWifi(devId, ssid, pwd) == 0 ? 0 : 1);
			}
		}.start();
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (showProgress.isShowing()) {
				showProgress.dismiss();
			}
			Show.toast(AcWifiTool.this, msg.what == 0 ? R.string.sa_wifi_set_success : R.string.sa_wifi_set_failed);
		}
	};
}
