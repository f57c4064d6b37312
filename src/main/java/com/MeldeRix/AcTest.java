/*
 * Fetches the platform's demo device list on a worker thread and shows it, and the handler gets
 * that list as its message object to fill the adapter. Tapping a row wraps the demo's id and name
 * in a new tree node and opens it in AcLive.
 */
package com.MeldeRix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.MeldeRix.adapter.TestPointAdapter;
import com.MeldeRix.entity.PlayNode;
import com.MeldeRix.entity.Show;
import com.MeldeRix.ui.component.ShowProgress;
import com.LorraFen.R;
import com.Player.Core.PlayerClient;
import com.Player.Source.TDemoDevInfo;
import com.Player.Source.TFileListNode;

import java.util.List;

/**
 * Lists the platform's demo devices; tapping one plays it in AcLive as an online camera node.
 */
public class AcTest extends Activity {

	AppMain appMain;
	ListView lvDemo;
	TestPointAdapter adapter;
	ShowProgress showProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_test);
		appMain = (AppMain) getApplicationContext();
		lvDemo = (ListView) findViewById(R.id.lv_demo);
		adapter = new TestPointAdapter(this);
		lvDemo.setAdapter(adapter);
		lvDemo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				play(adapter.getNodeList().get(position));
			}
		});
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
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

	/** Reads the demo list on a worker thread; the handler gets the list, or null on failure. */
	void load() {
		showProgress.show();
		new Thread() {
			public void run() {
				PlayerClient pc = appMain.getPlayerclient();
				if (pc == null) {
					pc = new PlayerClient();
				}
				// When the app holds no client, a fresh one makes the request. The list, or null,
				// travels as obj, and the what code is not read.
				handler.sendMessage(handler.obtainMessage(0, pc.GetDemoDevList()));
			}
		}.start();
	}

	void play(TDemoDevInfo info) {
		TFileListNode node = new TFileListNode();
		node.sDevId = info.sDevId;
		node.sNodeName = info.sDevName;
		// The node is built by hand, not taken from the account's tree: it carries the demo's id
		// and name and connects through the cloud.
		node.iNodeType = 2;
		node.ucDevState = 1;
		node.iConnMode = PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_CLOUD;
		Intent it = new Intent(this, AcLive.class);
		it.putExtra("node", new PlayNode(node));
		startActivity(it);
	}

	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if (showProgress.isShowing()) {
				showProgress.dismiss();
			}
			List<TDemoDevInfo> list = (List<TDemoDevInfo>) msg.obj;
			// On null the old rows stay and only a failure toast is shown. An empty list clears
			// the rows and then says there are no demos.
			if (list == null) {
				Show.toast(AcTest.this, R.string.sa_demo_failed);
				return;
			}
			adapter.setNodeList(list);
			if (list.isEmpty()) {
				Show.toast(AcTest.this, R.string.sa_no_demo);
			}
		}
	};
}
