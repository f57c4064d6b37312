/*
 * Lets the user browse the application's play nodes one level at a time. Each refresh runs
 * GetList, which calls CommonData.GetList with currentParent and the application's node list in
 * the background. GetList then hands the result to the adapter on the UI thread. Tapping a
 * directory or DVR node descends into it, and a broadcast with the MY_RECEIVER action reloads the
 * current level while the activity exists.
 */
package com.MeldeRix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.MeldeRix.adapter.DeviceManagerAdapter;
import com.MeldeRix.entity.PlayNode;
import com.MeldeRix.utils.CommonData;
import com.LorraFen.R;

import java.util.List;

/**
 * 直播列表选择
 */
public class AcLiveList extends Activity implements View.OnClickListener ,AdapterView.OnItemClickListener{

	private Button btnBack;
	private ListView listView;

	private AppMain appMain;

	private int currentLevel;
	private int currentParent;
	private List<PlayNode> nodeList;
	private DeviceManagerAdapter deviceManagerAdapter;
	private UpdateReceiver upReceiver;

	protected static final int REFRESH = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.ac_live_list);
		appMain = (AppMain) getApplication();
		btnBack = (Button) findViewById(R.id.menu_btn);
		btnBack.setOnClickListener(this);
		listView = (ListView)findViewById(R.id.lvLive);
		deviceManagerAdapter = new DeviceManagerAdapter(this);
		listView.setAdapter(deviceManagerAdapter);
		// currentLevel and currentParent are still 0 here, so the first load uses parent 0.
		RefreshListView(currentLevel, currentParent);
		
		listView.setOnItemClickListener(this);
		upReceiver = new UpdateReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.MY_RECEIVER");
		// Stays registered for as long as the activity exists; onDestroy unregisters it.
		registerReceiver(upReceiver, filter);
		
		super.onCreate(savedInstanceState);
	}
	
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REFRESH:// 刷新

					RefreshListView(currentLevel, currentParent);

				break;
			}
		};
	};

	// === 刷新界面
		public void RefreshListView(int level,int parent){
			// Each call starts a new task, so when refreshes overlap, the one finishing last sets
			// the rows shown.
			new GetList(level,parent,appMain.getNodeList()).execute();
		}



	@Override
	protected void onDestroy() {
		unregisterReceiver(upReceiver);
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu_btn:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Directory and DVR nodes are handled the same way: the level goes up by one and the
		// node's id becomes the parent to list. Taps on any other node do nothing.
		if (nodeList.get(position).IsDirectory()) {
			currentLevel++;
			currentParent = nodeList.get(position).node.dwNodeId;
			RefreshListView(currentLevel, currentParent);
		} else if(nodeList.get(position).IsDvr()){
			Log.w("IsDvr","IsDvr~~~~~~~~~~~~~~");
			currentLevel++;
			currentParent = nodeList.get(position).node.dwNodeId;
			RefreshListView(currentLevel, currentParent);
		}
	}
	
	class GetList extends AsyncTask<Void, Void, Void>{
		int level,parentId;
		List<PlayNode> list;
		public GetList(int level, int parentId, List<PlayNode> list) {
			super();
			this.level = level;
			this.parentId = parentId;
			this.list = list;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			// The result replaces nodeList only in onPostExecute, on the UI thread, together with
			// the adapter, so a tap always reads the rows shown.
			list = CommonData.GetList(parentId, list);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// nodeList is replaced in the same step as the adapter's rows, so the tap handler
			// reads the same rows the list displays.
			nodeList = list;
			deviceManagerAdapter.setNodeList(nodeList);
			super.onPostExecute(result);
		}
		
	}
	/*
	 * 当列表数据发生改变是，通知该类handler处理信息刷新列表
	 */
	public class UpdateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Forwarded through the handler so the refresh starts on the UI thread with the
			// current level and parent.
			handler.sendEmptyMessage(REFRESH);
			Log.w("AcMain_live_updata","列表刷新~~~~~~~~~~~·~~~~~");
		}
		
	}

}
