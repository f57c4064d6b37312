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

import java.util.List;

/** Message centre (an Activity): alarm and message tabs with their unread counts. */
public class FgAlertEvent extends FragmentActivity implements View.OnClickListener {

	/**
	 * Called with the counts of new messages and new alarms.
	 */
	public interface ShowMsgNumberListener {
		void showNumber(int msg, int alarm);
	}

	AppMain appMain;
	FgAlarmEvent fgAlarmEvent;
	SystemEventAdapter msgAdapter;
	TextView tabAlarm, tabMsg;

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
		tabAlarm = (TextView) findViewById(R.id.tab_alarm);
		tabMsg = (TextView) findViewById(R.id.tab_msg);
		ListView lvMsg = (ListView) findViewById(R.id.lv_msg);
		lvMsg.setEmptyView(findViewById(R.id.tv_msg_empty));
		tabAlarm.setOnClickListener(this);
		tabMsg.setOnClickListener(this);
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.btn_delete_all).setOnClickListener(this);
		// Narrowed to one device only when "isModify" is true.
		PlayNode node = getIntent().getBooleanExtra("isModify", false)
				? CommonData.getPlayNode(appMain.getNodeList(), getIntent().getIntExtra("currentId", 0)) : null;
		if (node != null) {
			((TextView) findViewById(R.id.title_name)).setText(getString(R.string.sb_alert_title_device, node.getName()));
		}
		msgAdapter = new SystemEventAdapter(this);
		lvMsg.setAdapter(msgAdapter);
		fgAlarmEvent = (FgAlarmEvent) getSupportFragmentManager().findFragmentById(R.id.alert_alarm_container);
		// After recreation the fragment manager already holds the fragment, so it is reused rather
		// than added twice.
		if (fgAlarmEvent == null) {
			fgAlarmEvent = new FgAlarmEvent();
			getSupportFragmentManager().beginTransaction().add(R.id.alert_alarm_container, fgAlarmEvent).commit();
		}
		// opened for one device, the alarm tab lists only that device's alarms
		fgAlarmEvent.deviceId = node == null ? null : node.getDeviceId();
		refreshLists(0, 0);
		// A static hook through which PollingService pushes new counts to this screen.
		PollingService.updateListener = numberListener;
		new SearchMsgThread(this, numberListener).execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// the fragment's list exists only after onCreate
		refreshLists(0, 0);
	}

	@Override
	protected void onDestroy() {
		// Cleared only if it is still this screen's listener, so a newer screen's listener stays.
		if (PollingService.updateListener == numberListener) {
			PollingService.updateListener = null;
		}
		super.onDestroy();
	}

	void refreshLists(int msg, int alarm) {
		fgAlarmEvent.setListData();
		msgAdapter.setNodeList(appMain.getMsgList());
		// Shows the larger of the pushed count and the new items in the stored list.
		tabAlarm.setText(tabText(R.string.sb_tab_alarms, Math.max(alarm, countNew(appMain.getAlarmList()))));
		tabMsg.setText(tabText(R.string.sb_tab_messages, Math.max(msg, countNew(appMain.getMsgList()))));
	}

	private String tabText(int nameId, int count) {
		// A count of 0 shows the plain tab name.
		return count > 0 ? getString(R.string.sb_tab_count, getString(nameId), count) : getString(nameId);
	}

	private static int countNew(List<MessageInfo> list) {
		int n = 0;
		for (MessageInfo m : list) {
			n += m.isNew() ? 1 : 0;
		}
		return n;
	}

	@Override
	public void onClick(View v) {
		boolean alarm = v.getId() == R.id.tab_alarm;
		if (v.getId() == R.id.back_btn) {
			finish();
			return;
		}
		if (v.getId() == R.id.btn_delete_all) {
			fgAlarmEvent.showDeleteDialog("");
			return;
		}
		findViewById(R.id.alert_alarm_container).setVisibility(alarm ? View.VISIBLE : View.GONE);
		findViewById(R.id.layout_msg).setVisibility(alarm ? View.GONE : View.VISIBLE);
		tabAlarm.setBackgroundResource(alarm ? R.drawable.screens_b_tab_selected : R.drawable.screens_b_tab_normal);
		tabMsg.setBackgroundResource(alarm ? R.drawable.screens_b_tab_normal : R.drawable.screens_b_tab_selected);
		// White on the selected tab, dark grey on the other.
		tabAlarm.setTextColor(alarm ? 0xFFFFFFFF : 0xFF222222);
		tabMsg.setTextColor(alarm ? 0xFF222222 : 0xFFFFFFFF);
	}
}
