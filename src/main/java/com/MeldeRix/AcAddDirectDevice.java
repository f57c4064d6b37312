/*
 * Adds a device reached directly by address, port and user credentials, or edits one when isModify
 * is set. Adding validates the form in addAddress and hands every value, plus the parent node and
 * stream type, to an AddThread together with hander. Editing validates with checkValue, which
 * writes the fields into the shared info object, then EditThread sends them through the player
 * client and reloads the node list. The stream type is picked on AcStreamSelect and comes back
 * through onActivityResult. The channel count is typed into the text field or filled in from the
 * spinner of fixed counts. hander toasts, closes on success and dismisses the progress dialog.
 */
package com.MeldeRix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.MeldeRix.entity.PlayNode;
import com.MeldeRix.entity.Show;
import com.MeldeRix.ui.component.ShowProgress;
import com.MeldeRix.utils.AddThread;
import com.MeldeRix.utils.CommonData;
import com.LorraFen.R;
import com.Player.Source.TDevNodeInfor;
import com.Player.Source.TFileListNode;

/**
 * 直连设备
 * 
 * 
 */
public class AcAddDirectDevice extends Activity implements AdapterView.OnItemSelectedListener {
	private EditText etalias, etaddress, etport, etuser, etpassword, etchannel;
	/**
	 * Edit result codes; 0 and 1 are left for the add results the handler also reports.
	 */
	private final int EDIT_FAIL = 3, EDIT_OK = 2;
	private TextView titleName;
	private ArrayAdapter<Integer> adapter;
	Spinner spchannel;
	private TextView tvstream, tvChannels;
	private CheckBox cbChannel;
	int currentParent = 0;
	boolean isModify;
	private ShowProgress progressDialog;
	PlayNode modifyNode;
	AppMain appMain;
	private TDevNodeInfor info;
	/**
	 * Stream type sent with the request; 1 is shown as the sub stream and any other value as the
	 * main stream, and it starts at 1 unless an edited device supplies its own.
	 */
	int streamType = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_add_direct_device);
		currentParent = getIntent().getIntExtra("parentId", 0);
		isModify = getIntent().getBooleanExtra("isModify", false);
		titleName = (TextView) findViewById(R.id.title_name);
		appMain = (AppMain) getApplication();
		etalias = (EditText) findViewById(R.id.et_user_alias);
		etport = (EditText) findViewById(R.id.et_port);
		etaddress = (EditText) findViewById(R.id.et_ip_address);
		etuser = (EditText) findViewById(R.id.et_user_name);
		etpassword = (EditText) findViewById(R.id.et_user_password);
		etchannel = (EditText) findViewById(R.id.et_channels);
		spchannel = (Spinner) findViewById(R.id.sp_channels);
		tvstream = (TextView) findViewById(R.id.et_stream);
		tvChannels = (TextView) findViewById(R.id.et6);
		cbChannel = (CheckBox) findViewById(R.id.ck_channels);
		if (isModify) {
			int deviceId = getIntent().getIntExtra("currentId", 0);
			modifyNode = CommonData.getPlayNode(appMain.getNodeList(), deviceId);
			titleName.setText(getString(R.string.modify_device_paramete));
			// Refers to the same object AcModifyDevice holds statically, so checkValue's writes
			// land in it and Edit reads them back from it.
			info = AcModifyDevice.info;
			streamType = info.streamtype;
			etalias.setText(modifyNode.getName() + "");
			etaddress.setText(info.pAddress + "");
			etport.setText(info.devport + "");
			etuser.setText(info.pDevUser + "");
			etpassword.setText(info.pDevPwd + "");
		}

		progressDialog = new ShowProgress(this);

		cbChannel.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
				// Checked shows the spinner and its label; unchecked hides it and leaves the count
				// to be typed. The negated checked state is passed on to AddThread.
				if (isChecked) {
					tvChannels.setText(getString(R.string.maxchannel_dev));
					spchannel.setVisibility(View.VISIBLE);
				} else {
					tvChannels.setText(getString(R.string.maxchannel_num));
					spchannel.setVisibility(View.GONE);
				}
			}
		});
		tvstream.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(AcAddDirectDevice.this, AcStreamSelect.class);
				intent.putExtra("stream", streamType);
				// Request code 1 is the one onActivityResult checks, and the current type goes
				// along in the stream extra.
				startActivityForResult(intent, 1);
			}
		});

		findViewById(R.id.btn_add_device).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Edit validates first and only then shows the dialog; add does its own checks
				// inside addAddress.
				if (isModify) {
					if (checkValue()) {
						progressDialog.show();
						new EditThread().start();
					}
				} else {
					addAddress();
				}
			}

		});

		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// Spinner positions 0 to 4 hold 1, 4, 8, 16 and 32, matching the cases in onItemSelected.
		adapter = new ArrayAdapter<Integer>(this, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapter.add(1);
		adapter.add(4);
		adapter.add(8);
		adapter.add(16);
		adapter.add(32);
		spchannel.setAdapter(adapter);
		spchannel.setOnItemSelectedListener(this);
		spchannel.setSelection(0);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == RESULT_OK) {
			// A missing extra falls back to 1, the sub stream.
			streamType = data.getIntExtra("stream", 1);
			if (streamType == 1) {
				tvstream.setText(getString(R.string.subtype));
			} else {
				tvstream.setText(getString(R.string.maintype));
			}
		}
	}

	public Handler hander = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					Show.toast(AcAddDirectDevice.this, R.string.add_success);
					finish();
					break;
				case 1:
					Show.toast(AcAddDirectDevice.this, R.string.add_failed);
					break;
				case EDIT_OK:
					Show.toast(AcAddDirectDevice.this, R.string.modify_success);
					finish();
					break;
				case EDIT_FAIL:
					Show.toast(AcAddDirectDevice.this, R.string.modify_connect_fail);
					break;
			}
			// Dismissed for every message, matching the show in the add and edit paths.
			progressDialog.dismiss();
		}
	};

	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
		// Copies the chosen count into the channel field, e.g. position 3 writes "16", so
		// addAddress reads the count from the field in both modes.
		switch (position) {
			case 0:
				etchannel.setText(String.valueOf(1));
				break;
			case 1:
				etchannel.setText(String.valueOf(4));
				break;
			case 2:
				etchannel.setText(String.valueOf(8));
				break;
			case 3:
				etchannel.setText(String.valueOf(16));
				break;
			case 4:
				etchannel.setText(String.valueOf(32));
				break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}

	/**
	 * 添加设备
	 */
	void addAddress() {
		String deviceName = etalias.getText().toString();
		String address = etaddress.getText().toString();
		String port = etport.getText().toString();
		String username = etuser.getText().toString();
		String pass = etpassword.getText().toString();
		int madeId = 2060;
		// A blank or non-numeric channel field counts as zero channels.
		String ch = etchannel.getText().toString().trim();
		// Up to nine digits always fits an int, e.g. 999999999, so parseInt cannot throw here.
		int channels = ch.matches("-?\\d{1,9}") ? Integer.parseInt(ch) : 0;
		Log.i("etchannel", "etchannel:" + channels);
		// The channel check runs before the name, address and user checks, so a zero count is
		// reported first.
		if (channels == 0) {
			Show.toast(this, getString(R.string.over_maxchannel));
			return;
		}

		if (TextUtils.isEmpty(deviceName)) {
			Show.toast(this, R.string.input_not_empty);
			return;
		} else if (TextUtils.isEmpty(address) || TextUtils.isEmpty(port)) {
			Show.toast(this, R.string.input_not_empty);
			return;
		} else if (TextUtils.isEmpty(username)) {
			Show.toast(this, R.string.enter_user_name);
			return;
		}

		progressDialog.show();
		TFileListNode node;
		// A parentId with no matching node gives a null node to AddThread.
		PlayNode parentNode = CommonData.GetCurrentParent(currentParent, appMain.getNodeList());
		if (parentNode == null) {
			node = null;
		} else {
			node = parentNode.node;
		}
		new AddThread(AcAddDirectDevice.this, appMain.getPlayerclient(), !cbChannel.isChecked(), node, hander, deviceName, address, port, madeId, channels, username, pass, streamType)
				.start();
	}

	/**
	 * Fields are trimmed and checked in order name, user, port, address; only the first empty one
	 * (or a port that is not a number) gets an error and focus. Password may be empty.
	 */
	public boolean checkValue() {
		boolean flag = false;
		String name = etalias.getText().toString().trim();
		String user = etuser.getText().toString().trim();
		String pass = etpassword.getText().toString().trim();
		String address = etaddress.getText().toString().trim();
		String port = etport.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			etalias.setError(getString(R.string.input_not_empty));
			etalias.requestFocus();
		} else if (TextUtils.isEmpty(user)) {
			etuser.setError(getString(R.string.input_not_empty));
			etuser.requestFocus();
		} else if (TextUtils.isEmpty(port)) {
			etport.setError(getString(R.string.input_not_empty));
			etport.requestFocus();
		} else if (!port.matches("\\d{1,5}")) {
			etport.setError(getString(R.string.port_not_valid));
			etport.requestFocus();
		} else if (TextUtils.isEmpty(address)) {
			etaddress.setError(getString(R.string.input_not_empty));
			etaddress.requestFocus();
		} else {
			// The password is stored trimmed, and the name goes to sNodeName, which Edit sends as
			// the new node name.
			info.pDevUser = user;
			info.sNodeName = name;
			info.pDevPwd = pass;
			info.pAddress = address;
			info.devport = Integer.parseInt(port);
			flag = true;
		}
		return flag;
	}

	public boolean Edit() {
		boolean isOk = false;
		// Channel count and vendor id come from info unchanged, so an edit keeps the device's
		// existing values for those.
		int ret = appMain.getPlayerclient().UMEye_ModifyDirectCamera(modifyNode.node, info.sNodeName, info.dwVendorId, info.pAddress, info.devport, info.pDevUser, info.pDevPwd, info.iChNo, 0,
				streamType);
		// Only a positive return counts as success; zero or negative leaves the node list
		// untouched.
		if (ret > 0) {
			isOk = true;
		}
		if (isOk) {
			CommonData.GetDataFromServer(appMain.getPlayerclient(), appMain);
		}
		return isOk;
	}

	class EditThread extends Thread {

		@Override
		public void run() {
			super.run();
			// Runs Edit off the UI thread and reports through hander, whose handler runs on the
			// thread that created the activity.
			if (Edit()) {
				hander.sendEmptyMessage(EDIT_OK);
			} else {
				hander.sendEmptyMessage(EDIT_FAIL);
			}
		}

	}

}
