/*
 * Creates a cloud-connected device entry, or edits an existing one, and pushes it to the player
 * client on a worker thread. onCreate prepares a TDevNodeInfor. For a new device it sets only the
 * stream type. For an edit it reuses AcModifyDevice.info when that is set, and otherwise starts
 * from the node's device id. save() checks the fields, copies them into that same info object and
 * calls AddDevice or ModifyDevice. On success it reloads the node list from the server before
 * hander reports the outcome on the main thread.
 */
package com.MeldeRix;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.MeldeRix.entity.PlayNode;
import com.MeldeRix.entity.Show;
import com.MeldeRix.ui.component.ShowProgress;
import com.MeldeRix.utils.CommonData;
import com.LorraFen.R;
import com.Player.Core.PlayerClient;
import com.Player.Source.TDevNodeInfor;

/** Adds a P2P device at the root, or with "isModify" edits the "currentId" node's device. */
public class AcAddP2PDevice extends Activity {

	private EditText etName, etId, etUser, etPassword, etChannels;
	private ShowProgress progressDialog;
	AppMain appMain;
	boolean isModify;
	PlayNode modifyNode;
	/**
	 * Shared by onCreate and save(). In edit mode it can be the same object held in
	 * AcModifyDevice.info, so save() writes into that object.
	 */
	private TDevNodeInfor info = new TDevNodeInfor();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_add_p2p_device);
		appMain = (AppMain) getApplication();
		etName = (EditText) findViewById(R.id.et_device_name);
		etId = (EditText) findViewById(R.id.et_device_id);
		etUser = (EditText) findViewById(R.id.et_device_user);
		etPassword = (EditText) findViewById(R.id.et_device_password);
		etChannels = (EditText) findViewById(R.id.et_device_channels);
		progressDialog = new ShowProgress(this);
		isModify = getIntent().getBooleanExtra("isModify", false);
		if (!isModify) {
			info.streamtype = 1;
		} else {
			modifyNode = CommonData.getPlayNode(appMain.getNodeList(), getIntent().getIntExtra("currentId", 0));
			((TextView) findViewById(R.id.title_name)).setText(R.string.modify_device_paramete);
			if (AcModifyDevice.info != null) {
				info = AcModifyDevice.info;
			} else if (modifyNode != null) {
				info.pDevId = modifyNode.getDeviceId();
			}
			// With no matching node, the name field falls back to the name stored in info.
			etName.setText(modifyNode != null ? modifyNode.getName() : info.sNodeName);
			etId.setText(info.pDevId);
			etUser.setText(info.pDevUser);
			etPassword.setText(info.pDevPwd);
			// Shows at least one channel, so an iChNo of 0 is displayed as 1.
			etChannels.setText(String.valueOf(Math.max(1, info.iChNo)));
		}
		View.OnClickListener click = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.back_btn) {
					finish();
				} else {
					save();
				}
			}
		};
		findViewById(R.id.back_btn).setOnClickListener(click);
		findViewById(R.id.btn_save).setOnClickListener(click);
	}

	void save() {
		for (EditText et : new EditText[] { etName, etId }) {
			if (et.getText().toString().trim().length() == 0) {
				et.setError(getString(R.string.input_not_empty));
				et.requestFocus();
				Show.toast(this, R.string.input_not_empty);
				return;
			}
		}
		String ch = etChannels.getText().toString().trim();
		int channels;
		try {
			// An empty field means 1 channel. Text that is not a number becomes 0, so the check
			// below rejects it, as it rejects any negative count.
			channels = ch.length() == 0 ? 1 : Integer.parseInt(ch);
		} catch (NumberFormatException e) {
			channels = 0;
		}
		if (channels <= 0) {
			Show.toast(this, R.string.over_maxchannel);
			return;
		}
		info.sNodeName = etName.getText().toString().trim();
		info.pDevId = etId.getText().toString().trim();
		info.pDevUser = etUser.getText().toString().trim();
		// The password is kept exactly as typed, spaces included, while the other fields are
		// trimmed.
		info.pDevPwd = etPassword.getText().toString();
		info.iChNo = channels;
		info.iConnMode = PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_CLOUD;
		progressDialog.show();
		new Thread() {
			@Override
			public void run() {
				PlayerClient pc = appMain.getPlayerclient();
				// In edit mode the call fails outright when there is no node to modify. A missing
				// player client fails in either mode.
				boolean ok = pc != null && (isModify ? modifyNode != null && CommonData.ModifyDevice(pc, modifyNode.node, info)
						: CommonData.AddDevice(pc, null, info));
				if (ok) {
					// The device list is reloaded from the server only after a successful add or
					// modify.
					CommonData.GetDataFromServer(pc, appMain);
				}
				hander.sendEmptyMessage(ok ? 1 : 0);
			}
		}.start();
	}

	/** what 1: saved (the screen closes), 0: failed. */
	public Handler hander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			Show.toast(AcAddP2PDevice.this, msg.what == 1 ? (isModify ? R.string.modify_success : R.string.add_success)
					: (isModify ? R.string.modify_failed : R.string.add_failed));
			if (msg.what == 1) {
				setResult(RESULT_OK);
				finish();
			}
		}
	};
}
