/*
 * Lets the user create a directory in the device tree, or rename an existing one when the intent
 * carries isModify. Saving runs the server call on a new thread, then reloads the node list from
 * the server on that same thread, and posts a result code to hander. hander toasts, closes the
 * screen on success and dismisses the progress dialog. The parent comes from the parentId extra
 * and the renamed node from currentId, both looked up in the AppMain node list.
 */
package com.MeldeRix;

import android.app.Activity;
import android.app.ProgressDialog;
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
import com.MeldeRix.utils.CommonData;
import com.LorraFen.R;
import com.Player.Source.TFileListNode;

/**
 * 添加目录
 * 
 * 
 */
public class AcAddDir extends Activity {

	EditText addName;
	AppMain appMain;
	private int currentParent;
	boolean isModify;
	PlayNode modifyNode;
	TextView titleName;

	/**
	 * Rename result codes; the add path uses 0 and 1 instead, so all four values stay distinct in
	 * the shared handler.
	 */
	public static final int SAVE_OK = 2, SAVE_ERROE = 3;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_add_dir);

		appMain = (AppMain) getApplicationContext();
		addName = (EditText) findViewById(R.id.et_user_alias);
		titleName = (TextView) findViewById(R.id.title_name);
		isModify = getIntent().getBooleanExtra("isModify", false);
		if (isModify) {
			int deviceId = getIntent().getIntExtra("currentId", 0);
			modifyNode = CommonData.getPlayNode(appMain.getNodeList(), deviceId);
			addName.setText(modifyNode.getName());
			titleName.setText(getString(R.string.modify_user));
		}
		progressDialog = new ProgressDialog(this);
		currentParent = getIntent().getIntExtra("parentId", 0);

		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String addDir = addName.getText().toString();
				// An empty name stops here before any dialog or thread starts, so nothing needs
				// dismissing.
				if (TextUtils.isEmpty(addDir)) {
					Show.toast(AcAddDir.this, R.string.input_not_empty_directory);
					return;
				} else {
					if (isModify) {
						modifyDir(addDir);
					} else {
						addDir(addDir);
					}

				}
			}

		});

	}

	/**
	 * 添加目录
	 * 
	 * @param addDir
	 *            目录名
	 */
	void addDir(final String addDir) {
		progressDialog.show();
		new Thread() {
			public void run() {
				TFileListNode node;
				// A parentId with no matching node yields null, and that null node is passed to
				// AddDirectory for the root level.
				PlayNode parentNode = CommonData.GetCurrentParent(currentParent, appMain.getNodeList());
				if (parentNode == null) {
					node = null;
					Log.w("tag", "在根目录下添加目录");
				} else {
					node = parentNode.node;
					Log.w("tag", "在z子目录下添加目录");
				}
				if (CommonData.AddDirectory(appMain.getPlayerclient(), node, addDir)) {

					// Reloads the node list before posting success, so it already holds the new
					// directory when the handler closes the screen.
					CommonData.GetDataFromServer(appMain.getPlayerclient(), appMain);
					hander.sendEmptyMessage(0);
				} else {
					hander.sendEmptyMessage(1);
				}

			};
		}.start();

	}

	/**
	 * 重命名目录名
	 * 
	 * @param addDir
	 *            新目录名
	 */
	void modifyDir(final String addDir) {
		progressDialog.show();
		new Thread() {
			public void run() {
				if (CommonData.ModifyDeviceName(appMain.getPlayerclient(), modifyNode.node, addDir)) {
					CommonData.GetDataFromServer(appMain.getPlayerclient(), appMain);
					hander.sendEmptyMessage(SAVE_OK);
				} else {
					hander.sendEmptyMessage(SAVE_ERROE);
				}
			};
		}.start();

	}

	public Handler hander = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					Show.toast(AcAddDir.this, R.string.add_success);
					finish();
					break;
				case 1:
					Show.toast(AcAddDir.this, R.string.add_failed);
					break;
				case SAVE_OK:
					Show.toast(AcAddDir.this, R.string.modify_success);
					finish();
					break;
				case SAVE_ERROE:
					Show.toast(AcAddDir.this, R.string.modify_failed);
					break;
			}
			// Runs after every case, including unknown codes, so the dialog shown by addDir or
			// modifyDir is closed whatever the result.
			progressDialog.dismiss();
		};
	};

	@Override
	protected void onResume() {
		super.onResume();
	}
}
