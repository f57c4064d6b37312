/*
 * On a background thread, cancels alarm notification for a device and then cancels the alarm
 * itself, trying the second step only when the first succeeds. When both succeed, it refreshes
 * server data into the AppMain application object and sends empty message 0 to the handler. Either
 * failure sends 1.
 */
package com.MeldeRix.utils;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.MeldeRix.AppMain;
import com.Player.Core.PlayerClient;

public class CancelAlarmPushThread extends Thread {
	AppMain appMain;
	String deviceId;
	Handler handler;
	String parameters;
	PlayerClient pc;

	public CancelAlarmPushThread(Context context, PlayerClient pc,
			String deviceId, String parameters, Handler handler) {
		// The application context must be an AppMain, or this cast throws.
		appMain = (AppMain) context.getApplicationContext();
		this.deviceId = deviceId;
		this.handler = handler;
		this.parameters = parameters;
		this.pc = pc;
	}

	@Override
	public void run() {
		if (CommonData.CancelAlarmPush(pc, deviceId, parameters)) {
			if (CommonData.CancelAlarm(pc, deviceId)) {
				Log.d("CancelAlarm", "CancelAlarm:取消布防失败");
				CommonData.GetDataFromServer(pc, appMain);

				handler.sendEmptyMessage(0);
			} else {
				handler.sendEmptyMessage(1);
			}
		} else {
			Log.d("CancelAlarm", "CancelAlarm:取消通知失败");
			handler.sendEmptyMessage(1);
		}
	}

}
