/*
 * Cancels a device's alarm on a background thread. On success it refreshes server data into
 * AppMain and sends empty message 2; otherwise it sends 3. These codes differ from the 0 and 1 of
 * the push-cancelling thread, so a handler shared by both can tell them apart.
 */
package com.MeldeRix.utils;

import android.content.Context;
import android.os.Handler;

import com.MeldeRix.AppMain;
import com.Player.Core.PlayerClient;

public class CancelAlarmThread extends Thread {
	PlayerClient pc;
	AppMain appMain;
	String deviceId;
	Handler handler;

	public CancelAlarmThread(Context context, PlayerClient pc,
			String deviceId, Handler handler) {
		appMain = (AppMain) context.getApplicationContext();
		this.deviceId = deviceId;
		this.handler = handler;
		this.pc = pc;
	}

	@Override
	public void run() {
		if (CommonData.CancelAlarm(pc, deviceId)) {
			CommonData.GetDataFromServer(pc, appMain);

			handler.sendEmptyMessage(2);
		} else {
			handler.sendEmptyMessage(3);
		}
	}
}
