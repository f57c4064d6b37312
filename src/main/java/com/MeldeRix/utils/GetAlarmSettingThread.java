/*
 * Fetches a device's alarm settings on a background thread and posts them to the handler as the
 * message object. The message's what is 1 when bIfSetAlarm equals 1 and 2 for any other value.
 */
package com.MeldeRix.utils;

import android.os.Handler;
import android.os.Message;

import com.Player.Core.PlayerClient;
import com.Player.Source.TAlarmSetInfor;

public class GetAlarmSettingThread extends Thread {
	PlayerClient pc;
	Handler handler;
	int ok = 1;
	int erro = 2;
	String deviceId;
	private TAlarmSetInfor alarmInfo;

	public GetAlarmSettingThread(String deviceId, PlayerClient pc,
			Handler handler) {
		this.deviceId = deviceId;
		this.handler = handler;
		this.pc = pc;
	}

	@Override
	public void run() {
		alarmInfo = CommonData.GetAlarm(pc, deviceId);
		// A null result posts nothing, so the handler gets no reply in that case.
		if (alarmInfo != null) {
			if (alarmInfo.bIfSetAlarm == 1) {
				handler.sendMessage(Message.obtain(handler, ok, alarmInfo));
			} else {
				handler.sendMessage(Message.obtain(handler, erro, alarmInfo));
			}
		}
	}

}
