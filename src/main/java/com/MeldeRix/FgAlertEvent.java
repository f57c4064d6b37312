package com.MeldeRix;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.MeldeRix.adapter.SystemEventAdapter;
import com.MeldeRix.entity.MessageInfo;
import com.MeldeRix.entity.PlayNode;
import com.MeldeRix.fragment.FgAlarmEvent;
import com.MeldeRix.utils.CommonData;
import com.MeldeRix.utils.SearchMsgThread;
import com.LorraFen.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息中心 (an Activity despite its name)
 * 
 * Two tabs: Alarms (the FgAlarmEvent fragment over the app's alarm list) and Messages (the app's
 * system messages with SystemEventAdapter). On open it loads both from the server with
 * SearchMsgThread; the tabs show how many entries are unread. Extras from AcModifyDevice:
 * "currentId" (int node id, its name goes into the title) and "isModify".
 */
public class FgAlertEvent extends FragmentActivity implements View.OnClickListener {

	/** Told when a search of messages and alarms has finished, with the numbers of new ones. */
	public interface ShowMsgNumberListener {
		void showNumber(int msg, int alarm);
	}

	public static final int TAB_ALARM = 0, TAB_MSG = 1;

	AppMain appMain;
	FgAlarmEvent fgAlarmEvent;
	SystemEventAdapter msgAdapter;
	ListView lvMsg;
	TextView tabAlarm, tabMsg;
	View alarmContainer, msgLayout;
	int currentTab = TAB_ALARM;
	int currentId;
	boolean isModify;

	/** Refreshes both lists and the tab counts; also told by the services when they add entries. */
	final ShowMsgNumberListener numberListener = new ShowMsgNumberListener() {
		@Override
		public void showNumber(int msg, int alarm) {
			refreshLists(msg, alarm);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fg_alert_event);
		appMain = (AppMain) getApplication();
		currentId = getIntent().getIntExtra("currentId", 0);
		isModify = getIntent().getBooleanExtra("isModify", false);

		tabAlarm = (TextView) findViewById(R.id.tab_alarm);
		tabMsg = (TextView) findViewById(R.id.tab_msg);
		alarmContainer = findViewById(R.id.alert_alarm_container);
		msgLayout = findViewById(R.id.layout_msg);
		lvMsg = (ListView) findViewById(R.id.lv_msg);
		lvMsg.setEmptyView(findViewById(R.id.tv_msg_empty));
		tabAlarm.setOnClickListener(this);
		tabMsg.setOnClickListener(this);
		findViewById(R.id.back_btn).setOnClickListener(this);

		if (isModify && currentId != 0) {
			PlayNode node = CommonData.getPlayNode(appMain.getNodeList(), currentId);
			if (node != null) {
				((TextView) findViewById(R.id.title_name)).setText(getString(R.string.sb_alert_title_device, node.getName()));
			}
		}

		msgAdapter = new SystemEventAdapter(this);
		lvMsg.setAdapter(msgAdapter);
		if (appMain.getMsgList() != null) {
			msgAdapter.setNodeList(appMain.getMsgList());
		}

		fgAlarmEvent = (FgAlarmEvent) getSupportFragmentManager().findFragmentById(R.id.alert_alarm_container);
		if (fgAlarmEvent == null) {
			fgAlarmEvent = new FgAlarmEvent();
			getSupportFragmentManager().beginTransaction().add(R.id.alert_alarm_container, fgAlarmEvent).commit();
		}
		showTab(TAB_ALARM);
		refreshLists(0, 0);

		PollingService.setUpdateListener(numberListener);
		new SearchMsgThread(this, numberListener).execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The fragment's list is built with its view, after onCreate; fill it from the app's list.
		refreshLists(0, 0);
	}

	@Override
	protected void onDestroy() {
		PollingService.clearUpdateListener(numberListener);
		super.onDestroy();
	}

	/**
	 * Shows the app's current lists. The counts given by a search are used when they are larger
	 * than the unread entries counted in the lists.
	 */
	void refreshLists(int msg, int alarm) {
		if (fgAlarmEvent != null) {
			fgAlarmEvent.setListData();
		}
		ArrayList<MessageInfo> msgList = appMain.getMsgList();
		if (msgList != null) {
			msgAdapter.setNodeList(msgList);
		}
		int newAlarms = Math.max(alarm, countNew(appMain.getAlarmList()));
		int newMsgs = Math.max(msg, countNew(msgList));
		tabAlarm.setText(tabText(R.string.sb_tab_alarms, newAlarms));
		tabMsg.setText(tabText(R.string.sb_tab_messages, newMsgs));
	}

	String tabText(int nameId, int count) {
		String name = getString(nameId);
		return count > 0 ? getString(R.string.sb_tab_count, name, count) : name;
	}

	static int countNew(List<MessageInfo> list) {
		int n = 0;
		if (list != null) {
			for (MessageInfo m : list) {
				if (m != null && m.isNew()) {
					n++;
				}
			}
		}
		return n;
	}

	void showTab(int tab) {
		currentTab = tab;
		boolean alarm = tab == TAB_ALARM;
		alarmContainer.setVisibility(alarm ? View.VISIBLE : View.GONE);
		msgLayout.setVisibility(alarm ? View.GONE : View.VISIBLE);
		tabAlarm.setBackgroundResource(alarm ? R.drawable.screens_b_tab_selected : R.drawable.screens_b_tab_normal);
		tabMsg.setBackgroundResource(alarm ? R.drawable.screens_b_tab_normal : R.drawable.screens_b_tab_selected);
		tabAlarm.setTextColor(alarm ? 0xFFFFFFFF : 0xFF222222);
		tabMsg.setTextColor(alarm ? 0xFF222222 : 0xFFFFFFFF);
	}

	public int getCurrentTab() {
		return currentTab;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_btn:
				finish();
				break;
			case R.id.tab_alarm:
				showTab(TAB_ALARM);
				break;
			case R.id.tab_msg:
				showTab(TAB_MSG);
				break;
		}
	}
}
