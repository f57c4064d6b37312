/*
 * Refreshes system messages and alarms as an AsyncTask. onPreExecute shows a progress dialog.
 * doInBackground fetches both lists from the server, copies each stored entry's read flag onto the
 * fetched entry with the same alarm id, and saves the merged lists to two XML files. onPostExecute
 * hides the dialog, publishes the lists to AppMain and reports the counters. MSG_FILE_PATH and
 * ALARM_FILE_PATH are static, so all instances share the package-specific paths the constructor
 * sets.
 */
package com.MeldeRix.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.MeldeRix.AppMain;
import com.MeldeRix.FgAlertEvent;
import com.MeldeRix.entity.MessageInfo;
import com.MeldeRix.entity.Show;
import com.MeldeRix.ui.component.ShowProgress;
import com.LorraFen.R;
import com.Player.Core.PlayerClient;

import java.util.ArrayList;
import java.util.List;

public class SearchMsgThread extends AsyncTask<Void, Void, List<MessageInfo>> {

	FgAlertEvent.ShowMsgNumberListener showNumber;
	String customID;
	Context context;
	ShowProgress sp;
	private AppMain appMain;
	int newMsgNumber = 0;
	int newAlarmNumber = 0;
	public static String MSG_FILE_PATH = "MsgList.xml";
	public static String ALARM_FILE_PATH = "AlarmList.xml";

	private ArrayList<MessageInfo> msglist;
	private ArrayList<MessageInfo> alarmlist;

	public SearchMsgThread(Context context, FgAlertEvent.ShowMsgNumberListener showNumber) {
		appMain = (AppMain) context.getApplicationContext();
		this.showNumber = showNumber;
		MSG_FILE_PATH = "//data//data//" + context.getPackageName()
				+ "//MsgList.xml";
		ALARM_FILE_PATH = "//data//data//" + context.getPackageName()
				+ "//AlarmList.xml";
		this.context = context;
		customID = context.getResources().getString(R.string.custom_name);
	}

	@Override
	protected List<MessageInfo> doInBackground(Void... params) {
		// 得到消息列表
		msglist = new ArrayList<MessageInfo>();
		alarmlist = new ArrayList<MessageInfo>();
		PlayerClient playerclient = appMain.getPlayerclient();
		msglist.addAll(CommonData.getSystemMsgList(playerclient, customID));
		alarmlist.addAll(CommonData.getAllAlarmList(context, playerclient, ""));// 读入服务器所有上推
		// 读取存储区消息记录
		List<MessageInfo> storeMsgList = ReadRecord.readEventRecord(MSG_FILE_PATH);
		List<MessageInfo> storeAlarmList = ReadRecord.readEventRecord(ALARM_FILE_PATH);
		// For each stored message, the first fetched message with an equal alarm id takes its
		// isNew flag, and fetched messages with no stored match keep the server's flag. For
		// example, a stored A marked read and a fetched A marked new give a read A.
		for (int i = 0; i < storeMsgList.size(); i++) {
			for (int j = 0; j < msglist.size(); j++) {
				if (storeMsgList.get(i).getAlarmId()
						.equals(msglist.get(j).getAlarmId())) {
					msglist.get(j).setNew(storeMsgList.get(i).isNew());
					break;
				}
			}
		}
		for (int i = 0; i < storeAlarmList.size(); i++) {
			MessageInfo savedAlarm = storeAlarmList.get(i);
			for (int j = 0; j < alarmlist.size(); j++) {
				MessageInfo alarm = alarmlist.get(j);
				if (savedAlarm.getAlarmId().equals(alarm.getAlarmId())) {
					alarm.setNew(savedAlarm.isNew());
					break;
				}
			}
		}
		if (newMsgNumber > 0)
			newMsgNumber = 0;
		if (newAlarmNumber > 0)
			newAlarmNumber = 0;

		// 保存到文件
		MSG_FILE_PATH = "//data//data//" + context.getPackageName()
				+ "//MsgList.xml";
		ALARM_FILE_PATH = "//data//data//" + context.getPackageName()
				+ "//AlarmList.xml";
		// Saving overwrites both files with the fetched lists, so stored entries the server no
		// longer returns are dropped.
		SaveRecord.saveEventXml(MSG_FILE_PATH, msglist);
		SaveRecord.saveEventXml(ALARM_FILE_PATH, alarmlist);
		return msglist;
	}

	@Override
	protected void onPostExecute(List<MessageInfo> result) {
		sp.dismiss();
		// The lists are published only when at least one is non-empty; otherwise AppMain keeps its
		// previous lists and a no-data toast is shown.
		if (msglist.size() > 0 || alarmlist.size() > 0) {
			appMain.setMsgList(msglist);
			appMain.setAlarmList(alarmlist);
		} else {
			Show.toast(context, R.string.nodataerro);
		}
		if (showNumber != null)
			showNumber.showNumber(newMsgNumber, newAlarmNumber);
		super.onPostExecute(msglist);
	}

	@Override
	protected void onPreExecute() {
		if (msglist != null)
			msglist.clear();
		sp = new ShowProgress(context);
		sp.show();
		super.onPreExecute();
	}

}
