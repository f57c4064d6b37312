/*
 * Finds a device node by the id extra, shows what is known locally right away, then asks the
 * player client for the node's details on a worker thread. The answer, which may be null, reaches
 * handler as obj. handler then fills in the model, the version, the channel count and any device
 * id the device reports. If no node matches, the screen closes before any query is made.
 */
package com.MeldeRix;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.MeldeRix.entity.PlayNode;
import com.MeldeRix.entity.Show;
import com.MeldeRix.ui.component.ShowProgress;
import com.MeldeRix.utils.CommonData;
import com.LorraFen.R;
import com.Player.Source.TDevNodeInfor;

/**
 * Shows a device's id, model, firmware version and channel count (extras "currentId" device id,
 * "deviceName").
 */
public class AcDevInfo extends Activity {

	AppMain appMain;
	PlayNode node;
	ShowProgress showProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_dev_info);
		appMain = (AppMain) getApplicationContext();
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		String name = getIntent().getStringExtra("deviceName");
		setText(R.id.tv_info_name, name);
		// The node is needed for the query below; without it the screen shows a toast and closes.
		node = CommonData.getNodeByID(appMain.getNodeList(), getIntent().getStringExtra("currentId"));
		if (node == null) {
			Show.toast(this, R.string.sa_device_not_found);
			finish();
			return;
		}
		// The name extra takes priority; the node's own name is used only when no name was passed.
		if (name == null) {
			setText(R.id.tv_info_name, node.getName());
		}
		setText(R.id.tv_info_id, node.getDeviceId());
		showProgress = new ShowProgress(this);
		showProgress.setMessage(R.string.loadingText);
		showProgress.show();
		new Thread() {
			public void run() {
				// The query result is sent as obj even when it is null, and handler treats null as
				// a failure.
				handler.sendMessage(handler.obtainMessage(0, appMain.getPlayerclient().QueryDevNodeInfo(node.node)));
			}
		}.start();
	}

	void setText(int id, String text) {
		((TextView) findViewById(id)).setText(text == null ? "" : text);
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (showProgress.isShowing()) {
				showProgress.dismiss();
			}
			TDevNodeInfor info = (TDevNodeInfor) msg.obj;
			if (info == null) {
				Show.toast(AcDevInfo.this, R.string.get_parameters_failed);
				return;
			}
			// Keeps the locally known id when the device reports an empty one.
			if (info.pDevId != null && info.pDevId.length() > 0) {
				setText(R.id.tv_info_id, info.pDevId);
			}
			setText(R.id.tv_info_model, info.sDevModel);
			setText(R.id.tv_info_version, info.sDevVersion);
			setText(R.id.tv_info_channels, String.valueOf(info.iChNo));
		}
	};
}
