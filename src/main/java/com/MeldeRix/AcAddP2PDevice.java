package com.MeldeRix;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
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

/**
 * 添加P2P设备
 * 
 * Adds a P2P (cloud) device by name, device id (UMID), user, password and channel count. Started
 * with "isModify" true and "currentId" (the node id) it edits that device instead, starting from
 * the details left in AcModifyDevice.info.
 */
public class AcAddP2PDevice extends Activity {

	public static final int ADD_OK = 0, ADD_ERROR = 1, EDIT_OK = 2, EDIT_ERROR = 3;

	private EditText etName, etId, etUser, etPassword, etChannels;
	private TextView titleName;
	private ShowProgress progressDialog;
	AppMain appMain;
	boolean isModify;
	PlayNode modifyNode;
	private TDevNodeInfor info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_add_p2p_device);
		appMain = (AppMain) getApplication();
		titleName = (TextView) findViewById(R.id.title_name);
		etName = (EditText) findViewById(R.id.et_device_name);
		etId = (EditText) findViewById(R.id.et_device_id);
		etUser = (EditText) findViewById(R.id.et_device_user);
		etPassword = (EditText) findViewById(R.id.et_device_password);
		etChannels = (EditText) findViewById(R.id.et_device_channels);
		progressDialog = new ShowProgress(this);

		isModify = getIntent().getBooleanExtra("isModify", false);
		if (isModify) {
			int nodeId = getIntent().getIntExtra("currentId", 0);
			modifyNode = CommonData.getPlayNode(appMain.getNodeList(), nodeId);
			titleName.setText(getString(R.string.modify_device_paramete));
			// The details were read by the device list before this screen was opened; when they
			// are missing, the node itself gives the name and the device id.
			info = AcModifyDevice.info;
			if (info == null) {
				info = new TDevNodeInfor();
				info.iConnMode = PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_CLOUD;
				info.iChNo = 1;
				if (modifyNode != null) {
					info.sNodeName = modifyNode.getName();
					info.pDevId = modifyNode.getDeviceId();
				}
			}
			String name = modifyNode != null ? modifyNode.getName() : info.sNodeName;
			etName.setText(notNull(name));
			etId.setText(notNull(info.pDevId));
			etUser.setText(notNull(info.pDevUser));
			etPassword.setText(notNull(info.pDevPwd));
			etChannels.setText(String.valueOf(info.iChNo > 0 ? info.iChNo : 1));
		}

		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	private static String notNull(String s) {
		return s == null ? "" : s;
	}

	/**
	 * Checks the fields and starts the add or modify on a worker thread. Name and device id are
	 * required; a blank channel field means one channel.
	 */
	void save() {
		String name = etName.getText().toString().trim();
		String devId = etId.getText().toString().trim();
		String user = etUser.getText().toString().trim();
		String pass = etPassword.getText().toString();
		if (TextUtils.isEmpty(name)) {
			etName.setError(getString(R.string.input_not_empty));
			etName.requestFocus();
			Show.toast(this, R.string.input_not_empty);
			return;
		}
		if (TextUtils.isEmpty(devId)) {
			etId.setError(getString(R.string.input_not_empty));
			etId.requestFocus();
			Show.toast(this, R.string.input_not_empty);
			return;
		}
		int channels = 1;
		String ch = etChannels.getText().toString().trim();
		if (!TextUtils.isEmpty(ch)) {
			try {
				channels = Integer.parseInt(ch);
			} catch (NumberFormatException e) {
				channels = 0;
			}
		}
		if (channels <= 0) {
			Show.toast(this, R.string.over_maxchannel);
			return;
		}

		final TDevNodeInfor devInfo = isModify ? info : new TDevNodeInfor();
		devInfo.sNodeName = name;
		devInfo.pDevId = devId;
		devInfo.pDevUser = user;
		devInfo.pDevPwd = pass;
		devInfo.iChNo = channels;
		devInfo.iConnMode = PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_CLOUD;
		if (!isModify) {
			// Sub stream by default, as for direct devices.
			devInfo.streamtype = 1;
		}

		progressDialog.show();
		if (isModify) {
			new Thread() {
				@Override
				public void run() {
					PlayerClient pc = appMain.getPlayerclient();
					boolean ok = pc != null && modifyNode != null && CommonData.ModifyDevice(pc, modifyNode.node, devInfo);
					Log.d("AcAddP2PDevice", "modify " + devInfo.pDevId + ": " + ok);
					if (ok) {
						CommonData.GetDataFromServer(pc, appMain);
						hander.sendEmptyMessage(EDIT_OK);
					} else {
						hander.sendEmptyMessage(EDIT_ERROR);
					}
				}
			}.start();
		} else {
			new Thread() {
				@Override
				public void run() {
					PlayerClient pc = appMain.getPlayerclient();
					// No caller passes a parent, so new devices go to the root.
					boolean ok = pc != null && CommonData.AddDevice(pc, null, devInfo);
					Log.d("AcAddP2PDevice", "add " + devInfo.pDevId + ": " + ok);
					if (ok) {
						CommonData.GetDataFromServer(pc, appMain);
						hander.sendEmptyMessage(ADD_OK);
					} else {
						hander.sendEmptyMessage(ADD_ERROR);
					}
				}
			}.start();
		}
	}

	/**
	 * 0 added, 1 add failed, 2 modified, 3 modify failed; the progress dialog is closed for every
	 * code.
	 */
	public Handler hander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			switch (msg.what) {
				case ADD_OK:
					Show.toast(AcAddP2PDevice.this, R.string.add_success);
					setResult(RESULT_OK);
					finish();
					break;
				case ADD_ERROR:
					Show.toast(AcAddP2PDevice.this, R.string.add_failed);
					break;
				case EDIT_OK:
					Show.toast(AcAddP2PDevice.this, R.string.modify_success);
					setResult(RESULT_OK);
					finish();
					break;
				case EDIT_ERROR:
					Show.toast(AcAddP2PDevice.this, R.string.modify_failed);
					break;
			}
		}
	};
}
