package com.MeldeRix;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.MeldeRix.entity.Show;
import com.MeldeRix.ui.component.ShowProgress;
import com.MeldeRix.utils.CommonData;
import com.LorraFen.R;
import com.Player.Core.PlayerClient;
import com.Player.Source.TDevNodeInfor;

import java.util.ArrayList;
import java.util.List;

/**
 * 局域网搜索设备
 * 
 * Lists the devices that answer a LAN search; tapping one adds it to the account's device tree.
 */
public class AcSearchDevice extends Activity {

	private static final int SEARCH_DONE = 0, ADD_OK = 1, ADD_ERROR = 2;

	AppMain appMain;
	private ListView listView;
	private TextView tvState;
	private SearchAdapter adapter;
	private ShowProgress progressDialog;
	private boolean searching;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_search_device);
		appMain = (AppMain) getApplication();
		listView = (ListView) findViewById(R.id.lv_search_device);
		tvState = (TextView) findViewById(R.id.tv_search_state);
		adapter = new SearchAdapter();
		listView.setAdapter(adapter);
		progressDialog = new ShowProgress(this);

		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btn_refresh).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startSearch();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				addDevice(adapter.getDevice(position));
			}
		});
		startSearch();
	}

	/** Searches the LAN on a worker thread; the result comes back as SEARCH_DONE. */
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
				List<TDevNodeInfor> found = new ArrayList<TDevNodeInfor>();
				PlayerClient pc = appMain.getPlayerclient();
				if (pc == null) {
					pc = new PlayerClient();
				}
				try {
					TDevNodeInfor[] devices = pc.SearchLanDevice();
					if (devices != null) {
						for (TDevNodeInfor d : devices) {
							if (d != null) {
								found.add(d);
							}
						}
					}
				} catch (Exception e) {
					Log.e("AcSearchDevice", "search failed", e);
				}
				hander.sendMessage(hander.obtainMessage(SEARCH_DONE, found));
			}
		}.start();
	}

	/** Adds the chosen device at the root as it answered the search, then refreshes the tree. */
	void addDevice(final TDevNodeInfor found) {
		if (found == null) {
			return;
		}
		final TDevNodeInfor info = copy(found);
		if (TextUtils.isEmpty(info.sNodeName)) {
			info.sNodeName = displayName(found);
		}
		if (info.iChNo <= 0) {
			info.iChNo = 1;
		}
		if (info.iConnMode == 0) {
			// A device that reports a cloud id is added as P2P, otherwise by its address.
			info.iConnMode = TextUtils.isEmpty(info.pDevId) ? PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_DIRECT
					: PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_CLOUD;
		}
		progressDialog.show();
		new Thread() {
			@Override
			public void run() {
				PlayerClient pc = appMain.getPlayerclient();
				if (pc != null && CommonData.AddDevice(pc, null, info)) {
					CommonData.GetDataFromServer(pc, appMain);
					hander.sendEmptyMessage(ADD_OK);
				} else {
					hander.sendEmptyMessage(ADD_ERROR);
				}
			}
		}.start();
	}

	static TDevNodeInfor copy(TDevNodeInfor s) {
		TDevNodeInfor d = new TDevNodeInfor();
		d.sNodeName = s.sNodeName;
		d.pDevId = s.pDevId;
		d.pAddress = s.pAddress;
		d.pDevUser = s.pDevUser;
		d.pDevPwd = s.pDevPwd;
		d.sDevModel = s.sDevModel;
		d.sDevVersion = s.sDevVersion;
		d.dwVendorId = s.dwVendorId;
		d.devicetype = s.devicetype;
		d.iConnMode = s.iConnMode;
		d.devport = s.devport;
		d.iChNo = s.iChNo;
		d.streamtype = s.streamtype;
		return d;
	}

	static String displayName(TDevNodeInfor d) {
		if (!TextUtils.isEmpty(d.sNodeName)) {
			return d.sNodeName;
		}
		if (!TextUtils.isEmpty(d.pDevId)) {
			return d.pDevId;
		}
		return d.pAddress == null ? "" : d.pAddress;
	}

	static String displayId(TDevNodeInfor d) {
		StringBuilder sb = new StringBuilder();
		if (!TextUtils.isEmpty(d.pDevId)) {
			sb.append(d.pDevId);
		}
		if (!TextUtils.isEmpty(d.pAddress)) {
			if (sb.length() > 0) {
				sb.append("  ");
			}
			sb.append(d.pAddress);
			if (d.devport > 0) {
				sb.append(':').append(d.devport);
			}
		}
		return sb.toString();
	}

	public Handler hander = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case SEARCH_DONE:
					searching = false;
					List<TDevNodeInfor> found = (List<TDevNodeInfor>) msg.obj;
					adapter.setDevices(found);
					if (found.isEmpty()) {
						tvState.setVisibility(View.VISIBLE);
						tvState.setText(R.string.sb_no_device_found);
					} else {
						tvState.setVisibility(View.GONE);
					}
					break;
				case ADD_OK:
					progressDialog.dismiss();
					Show.toast(AcSearchDevice.this, R.string.add_success);
					setResult(RESULT_OK);
					finish();
					break;
				case ADD_ERROR:
					progressDialog.dismiss();
					Show.toast(AcSearchDevice.this, R.string.add_failed);
					break;
			}
		}
	};

	/** Rows: the device's name, then its id and address. */
	class SearchAdapter extends BaseAdapter {
		private List<TDevNodeInfor> devices = new ArrayList<TDevNodeInfor>();

		void setDevices(List<TDevNodeInfor> devices) {
			this.devices = devices;
			notifyDataSetChanged();
		}

		TDevNodeInfor getDevice(int position) {
			return position >= 0 && position < devices.size() ? devices.get(position) : null;
		}

		@Override
		public int getCount() {
			return devices.size();
		}

		@Override
		public Object getItem(int position) {
			return devices.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(AcSearchDevice.this).inflate(R.layout.layout_search_device_item, parent, false);
			}
			TDevNodeInfor d = devices.get(position);
			((TextView) convertView.findViewById(R.id.tv_search_name)).setText(displayName(d));
			((TextView) convertView.findViewById(R.id.tv_search_id)).setText(displayId(d));
			return convertView;
		}
	}
}
