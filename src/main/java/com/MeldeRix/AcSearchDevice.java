/*
 * Searches the local network for devices on a worker thread and lists each answer. Tapping one
 * adds it through the platform client on another worker thread. A search runs on open and on each
 * refresh, and the searching flag allows only one at a time until the handler gets its result.
 * After an add, the handler shows the outcome and, on success, returns RESULT_OK and closes.
 */
package com.MeldeRix;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.MeldeRix.entity.Show;
import com.MeldeRix.ui.component.ShowProgress;
import com.MeldeRix.utils.CommonData;
import com.LorraFen.R;
import com.Player.Core.PlayerClient;
import com.Player.Source.TDevNodeInfor;

import java.util.Arrays;

/** Lists the devices that answer a LAN search; tapping one adds it at the root of the device tree. */
public class AcSearchDevice extends Activity {

	private static final int SEARCH_DONE = 0, ADD_OK = 1, ADD_ERROR = 2;

	AppMain appMain;
	private TextView tvState;
	private ArrayAdapter<TDevNodeInfor> adapter;
	private ShowProgress progressDialog;
	/**
	 * Set by startSearch and cleared only when SEARCH_DONE is handled, so refresh taps during a
	 * search are ignored.
	 */
	private boolean searching;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_search_device);
		appMain = (AppMain) getApplication();
		tvState = (TextView) findViewById(R.id.tv_search_state);
		progressDialog = new ShowProgress(this);
		adapter = new ArrayAdapter<TDevNodeInfor>(this, R.layout.layout_search_device_item, R.id.tv_search_name) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				TDevNodeInfor d = getItem(position);
				// The second row reads id, two spaces, then address and port. The port is added
				// only when it is positive, and with no address the id alone is shown, trimmed.
				// For id X1, address A and port 80 it shows "X1  A:80".
				String id = TextUtils.isEmpty(d.pDevId) ? "" : d.pDevId + "  ";
				((TextView) v.findViewById(R.id.tv_search_name)).setText(name(d));
				((TextView) v.findViewById(R.id.tv_search_id)).setText(TextUtils.isEmpty(d.pAddress) ? id.trim()
						: id + d.pAddress + (d.devport > 0 ? ":" + d.devport : ""));
				return v;
			}
		};
		ListView listView = (ListView) findViewById(R.id.lv_search_device);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				addDevice(adapter.getItem(position));
			}
		});
		View.OnClickListener click = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.back_btn) {
					finish();
				} else {
					startSearch();
				}
			}
		};
		findViewById(R.id.back_btn).setOnClickListener(click);
		findViewById(R.id.btn_refresh).setOnClickListener(click);
		startSearch();
	}

	private static String name(TDevNodeInfor d) {
		return !TextUtils.isEmpty(d.sNodeName) ? d.sNodeName : !TextUtils.isEmpty(d.pDevId) ? d.pDevId : d.pAddress;
	}

	void startSearch() {
		if (searching) {
			return;
		}
		searching = true;
		tvState.setVisibility(View.VISIBLE);
		tvState.setText(R.string.sb_searching);
		new Thread() {
			@Override
			public void run() {
				PlayerClient pc = appMain.getPlayerclient();
				// With no client in the app, a fresh one runs the search. A null result becomes an
				// empty array, so the handler can always read its length.
				TDevNodeInfor[] found = (pc == null ? new PlayerClient() : pc).SearchLanDevice();
				hander.sendMessage(hander.obtainMessage(SEARCH_DONE, found == null ? new TDevNodeInfor[0] : found));
			}
		}.start();
	}

	void addDevice(final TDevNodeInfor d) {
		// The found entry itself is changed before it is sent: it takes the shown label as its
		// name and gets at least one channel.
		d.sNodeName = name(d);
		d.iChNo = Math.max(1, d.iChNo);
		// A connection mode of 0 is filled in: direct when the device has no id, cloud when it has
		// one.
		if (d.iConnMode == 0) {
			d.iConnMode = TextUtils.isEmpty(d.pDevId) ? PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_DIRECT
					: PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_CLOUD;
		}
		progressDialog.show();
		new Thread() {
			@Override
			public void run() {
				PlayerClient pc = appMain.getPlayerclient();
				// Adding fails when the app has no client. After a success the device tree is read
				// again from the server before the screen is told.
				boolean ok = pc != null && CommonData.AddDevice(pc, null, d);
				if (ok) {
					CommonData.GetDataFromServer(pc, appMain);
				}
				hander.sendEmptyMessage(ok ? ADD_OK : ADD_ERROR);
			}
		}.start();
	}

	public Handler hander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == SEARCH_DONE) {
				searching = false;
				TDevNodeInfor[] found = (TDevNodeInfor[]) msg.obj;
				adapter.clear();
				adapter.addAll(Arrays.asList(found));
				tvState.setVisibility(found.length == 0 ? View.VISIBLE : View.GONE);
				tvState.setText(R.string.sb_no_device_found);
				return;
			}
			progressDialog.dismiss();
			Show.toast(AcSearchDevice.this, msg.what == ADD_OK ? R.string.add_success : R.string.add_failed);
			if (msg.what == ADD_OK) {
				setResult(RESULT_OK);
				finish();
			}
		}
	};
}
