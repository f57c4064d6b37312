/*
 * Finds one device in the app's tree by the id the screen was started with, then asks that device
 * on a worker thread for the networks it sees and lists them. Picking a network opens a password
 * dialog, and its confirm button sends the name and password on another worker thread. Each worker
 * reports through the handler with one of four codes, and the handler always hides the progress
 * dialog before showing the outcome.
 */
package com.MeldeRix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.MeldeRix.entity.PlayNode;
import com.MeldeRix.entity.Show;
import com.MeldeRix.ui.component.ShowProgress;
import com.MeldeRix.utils.CommonData;
import com.LorraFen.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists the Wi-Fi networks one device sees (extra "currentId" = its dwNodeId); tapping a network
 * asks for its password and sends both to the device.
 */
public class AcWifiList extends Activity {

	/**
	 * Handler codes: LIST_OK carries the network names as obj, and the other three carry nothing.
	 */
	public static final int LIST_OK = 0, LIST_FAIL = 1, SET_OK = 2, SET_FAIL = 3;
	AppMain appMain;
	PlayNode node;
	ListView lvWifi;
	/**
	 * The adapter wraps this list directly, so the handler changes it in place and then calls
	 * notifyDataSetChanged.
	 */
	List<String> networks = new ArrayList<String>();
	ArrayAdapter<String> adapter;
	ShowProgress showProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_wifi_list);
		appMain = (AppMain) getApplicationContext();
		// A missing extra looks up id 0. When no node matches, the screen closes at once, before
		// any list is loaded.
		node = CommonData.getPlayNode(appMain.getNodeList(), getIntent().getIntExtra("currentId", 0));
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		if (node == null) {
			Show.toast(this, R.string.sa_device_not_found);
			finish();
			return;
		}
		((TextView) findViewById(R.id.tv_device)).setText(node.getName());
		lvWifi = (ListView) findViewById(R.id.lv_wifi);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, networks);
		lvWifi.setAdapter(adapter);
		lvWifi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				askPassword(networks.get(position));
			}
		});
		findViewById(R.id.btn_refresh).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				load();
			}
		});
		showProgress = new ShowProgress(this);
		showProgress.setMessage(R.string.loadingText);
		load();
	}

	void load() {
		showProgress.show();
		new Thread() {
			public void run() {
				String[] list = appMain.getPlayerclient().CameraGetWifiList(node.getDeviceId());
				// A null answer from the device is reported as LIST_FAIL. An empty array counts as
				// success and shows the no-networks toast.
				handler.sendMessage(handler.obtainMessage(list == null ? LIST_FAIL : LIST_OK, list));
			}
		}.start();
	}

	void askPassword(final String ssid) {
		final EditText et = new EditText(this);
		// The password input type masks the typed characters. The cancel button has no listener
		// and only closes the dialog.
		et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		et.setHint(R.string.sa_wifi_password);
		new AlertDialog.Builder(this).setTitle(ssid).setView(et)
				.setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						setWifi(ssid, et.getText().toString());
					}
				}).setNegativeButton(R.string.negative, null).show();
	}

	void setWifi(final String ssid, final String pwd) {
		showProgress.show();
		new Thread() {
			public void run() {
				int ret = appMain.getPlayerclient().CameraSetWifi(node.getDeviceId(), ssid, pwd);
				// A return value of 0 counts as success, and any other value as failure.
				handler.sendEmptyMessage(ret == 0 ? SET_OK : SET_FAIL);
			}
		}.start();
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (showProgress.isShowing()) {
				showProgress.dismiss();
			}
			switch (msg.what) {
			case LIST_OK:
				networks.clear();
				networks.addAll(Arrays.asList((String[]) msg.obj));
				adapter.notifyDataSetChanged();
				if (networks.isEmpty()) {
					Show.toast(AcWifiList.this, R.string.sa_wifi_none);
				}
				break;
			case LIST_FAIL:
				// A failed listing keeps the rows from the previous one.
				Show.toast(AcWifiList.this, R.string.sa_wifi_list_failed);
				break;
			case SET_OK:
				Show.toast(AcWifiList.this, R.string.sa_wifi_set_success);
				break;
			case SET_FAIL:
				Show.toast(AcWifiList.this, R.string.sa_wifi_set_failed);
				break;
			}
		}
	};
}
