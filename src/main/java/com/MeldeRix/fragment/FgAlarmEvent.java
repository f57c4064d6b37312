/*
 * Shows the application's shared alarm list, optionally narrowed to one device, and lets the user
 * refresh, mark and delete alarms. Pulling the list down runs a message search, and its callback
 * rebuilds the rows from the alarm list held by AppMain. Tapping a row clears its new flag and
 * writes the whole list to an XML file. A confirmed long press has deleteAlarm call the player
 * client on a worker thread and edit the shared list, then post OK or ERROR to handler, which
 * closes the progress dialog and rebuilds the rows on the UI thread.
 */
package com.MeldeRix.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.MeldeRix.AppMain;
import com.MeldeRix.FgAlertEvent;
import com.MeldeRix.adapter.AlarmEventAdapter;
import com.MeldeRix.entity.MessageInfo;
import com.MeldeRix.entity.Show;
import com.MeldeRix.ui.component.PullListView;
import com.MeldeRix.ui.component.ShowProgress;
import com.MeldeRix.utils.CommonData;
import com.MeldeRix.utils.SaveRecord;
import com.MeldeRix.utils.SearchMsgThread;
import com.LorraFen.R;

import java.util.ArrayList;
import java.util.List;

public class FgAlarmEvent extends Fragment implements View.OnClickListener {

	/** 删除成功 */
	protected static final int OK = 1;
	/** 删除失败 */
	protected static final int ERROR = 2;
	private Activity con;
	private View view;
	PullListView listview;
	/** 设备节点 */
	List<MessageInfo> nodeList;
	/** The device whose alarms are listed; null lists every device's. */
	public String deviceId;
	AlarmEventAdapter adapter;
	public AppMain appMain;
	// 加载进度条
	ShowProgress progressDialog;
	ShowProgress sp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Every later method reads the alarm list and player client through appMain, so the
		// application object must be an AppMain.
		con = getActivity();
		appMain = (AppMain) con.getApplication();
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across calls, so the list, adapter and listeners are built
		// only once per fragment instance.
		if (view == null) {
			initeView(inflater, container);
		}
		// A view can have only one parent, so a reused view still attached to the old container is
		// detached before it is returned.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	private void initeView(LayoutInflater inflater, ViewGroup container) {
		view = inflater
				.inflate(R.layout.fg_alarm_event, container, false);
		listview = (PullListView) view.findViewById(R.id.lvLive);
		adapter = new AlarmEventAdapter(con);
		listview.setAdapter(adapter);
		listview.setonRefreshListener(new PullListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				Log.d("setonRefreshListener", "setonRefreshListener:onRefresh");
				// The search runs asynchronously, and only its callback ends the pull animation
				// and rebuilds the rows.
				new SearchMsgThread(con, new FgAlertEvent.ShowMsgNumberListener() {
					
					@Override
					public void showNumber(int msg, int alarm) {
						Log.i("showNumber", "msg:"+msg+",   alarm="+alarm);
						listview.onRefreshComplete();
						setListData();
					}
				}).execute();
			}
		});
		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.w("onItemLongClick", "onItemLongClick:"+position+"删除警报");
				// Row positions are one ahead of nodeList indices here, so position 1 opens the
				// dialog for nodeList.get(0).
				showDeleteDialog(nodeList.get(position-1).getAlarmId());
				return true;
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// nodeList holds the same MessageInfo objects as appMain's alarm list, so the
				// cleared flag is part of the list that is then saved to AlarmList.xml in the
				// app's data directory.
				nodeList.get(position-1).setNew(false);
					SearchMsgThread.ALARM_FILE_PATH = "//data//data//"+con.getPackageName()+"//AlarmList.xml";
					SaveRecord.saveEventXml(SearchMsgThread.ALARM_FILE_PATH, appMain.getAlarmList());
					setListData();
			}
		});
	}

	/** 设置报警列表数据 */
	public void setListData() {
		if (adapter != null) {
			// A fresh list is built on each call. With deviceId null every alarm is kept; with
			// deviceId "cam1" and alarms for cam1, cam2 and cam1, two rows remain. Nothing happens
			// before initeView has created the adapter.
			nodeList = new ArrayList<MessageInfo>();
			for (MessageInfo m : appMain.getAlarmList()) {
				if (deviceId == null || deviceId.equals(m.getId())) {
					nodeList.add(m);
				}
			}
			adapter.setNodeList(nodeList);
		}

	}

	@Override
	public void onResume() {
		super.onResume();

	}


	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}

	/**
	 * 显示删除对话框
	 * 
	 */
	public void showDeleteDialog(final String alarmId) {
		AlertDialog.Builder ab = new AlertDialog.Builder(con);

		// An empty or null id selects the delete-all wording, and deleteAlarm treats the same id
		// as a request to delete every alarm.
		if (TextUtils.isEmpty(alarmId)) {
			ab.setTitle(R.string.delete_all);
			ab.setMessage(getString(R.string.delete_all_tips));
		} else {
			ab.setTitle(R.string.delete);
			ab.setMessage(getString(R.string.delete_tips));
		}
		ab.setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				deleteAlarm(alarmId);

			}
		});
		ab.setNegativeButton(R.string.negative, null);
		ab.show();
	}
	
	
	/** 删除警报结果处理 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			switch (msg.what) {
			// 删除成功时回调
			case OK:
				setListData();
				Show.toast(con, R.string.delete_success);
				break;
			// 错误信息
			case ERROR:
				Show.toast(con, R.string.delete_failed);
				break;
			}
		}
	};
	
	
	void deleteAlarm(final String alarmId) {
        if (progressDialog == null) {
            progressDialog = new ShowProgress(con);
        }
        progressDialog.show();
		new Thread() {
			@Override
			public void run() {
				boolean ret = false;
				Log.w("delete", "delete:"+alarmId);
				if (TextUtils.isEmpty(alarmId)) {
					// 删除全部报警
					int result = appMain.getPlayerclient().Client_AlarmRecordDeleteAll(
							0, "");
					if (result >= 0) {
						ret = true;
					}
					if (ret) {
						appMain.getAlarmList().clear();
						handler.sendEmptyMessage(OK);
					} else {
						handler.sendEmptyMessage(ERROR);
					}
				} else {
					// 删除其中一个报警
					boolean deleted = CommonData.deleteAlarm(
							appMain.getPlayerclient(), alarmId);
					if (deleted) {
						// Only the first entry with a matching alarm id is removed from the shared
						// list.
						for (int i = 0; i < appMain.getAlarmList()
								.size(); i++) {
							if (alarmId.equals(appMain.getAlarmList()
									.get(i).getAlarmId())) {
								appMain.getAlarmList().remove(i);
								break;
							}
						}
						handler.sendEmptyMessage(OK);
					} else {
						handler.sendEmptyMessage(ERROR);
					}
				}
			};

		}.start();

	}
}
