package com.MeldeRix;

import android.content.Intent;
import android.util.Log;

import com.MeldeRix.entity.MessageInfo;
import com.MeldeRix.utils.CommonData;
import com.MeldeRix.utils.SearchMsgThread;
import com.LorraFen.R;
import com.Player.Core.PlayerClient;

import java.util.ArrayList;
import java.util.List;

/**
 * 报警服务
 * 
 * Watches the account's alarm records while logged in: polls the platform, adds new records to
 * the app's alarm list and AlarmList.xml, and notifies (see PollingService). Started after a
 * server login with "server", "user" and "port", and with no extras when the network comes back.
 */
public class AlarmService extends PollingService {

	public static final int NOTIFICATION_ID = 0x5A01;

	/** Where the account logged in, when the starter said so (null / 0 otherwise). */
	String server, user;
	int port;

	@Override
	void readExtras(Intent intent) {
		if (intent.hasExtra("server")) {
			server = intent.getStringExtra("server");
		}
		if (intent.hasExtra("user")) {
			user = intent.getStringExtra("user");
		}
		if (intent.hasExtra("port")) {
			port = intent.getIntExtra("port", 0);
		}
		Log.d("AlarmService", "alarms of " + user + "@" + server + ":" + port);
	}

	@Override
	List<MessageInfo> fetch(PlayerClient pc) {
		return CommonData.getAllAlarmList(this, pc, "");
	}

	@Override
	List<MessageInfo> target() {
		List<MessageInfo> list = appMain.getAlarmList();
		if (list == null) {
			appMain.setAlarmList(new ArrayList<MessageInfo>());
			list = appMain.getAlarmList();
		}
		return list;
	}

	@Override
	String recordPath() {
		SearchMsgThread.ALARM_FILE_PATH = "//data//data//" + getPackageName() + "//AlarmList.xml";
		return SearchMsgThread.ALARM_FILE_PATH;
	}

	@Override
	void tell(FgAlertEvent.ShowMsgNumberListener l, int added) {
		l.showNumber(0, added);
	}

	@Override
	int notificationId() {
		return NOTIFICATION_ID;
	}

	@Override
	String channelId(boolean sound) {
		return sound ? "alarm" : "alarm_silent";
	}

	@Override
	int channelName(boolean sound) {
		return sound ? R.string.sb_channel_alarm : R.string.sb_channel_alarm_silent;
	}

	@Override
	int titleRes() {
		return R.string.sb_new_alarm;
	}

	@Override
	int manyTextRes() {
		return R.string.sb_new_alarms;
	}

	@Override
	int iconRes() {
		return android.R.drawable.ic_dialog_alert;
	}
}
