/*
 * Runs two alarm calls off the main thread and reports to the caller's handler: message 0 once
 * both succeed and server data has been refreshed into the application object, message 1
 * otherwise.
 */
package com.MeldeRix.utils;

import android.content.Context;
import android.os.Handler;

import com.MeldeRix.AppMain;
import com.Player.Core.PlayerClient;

public class SetAlarmPushThread extends Thread{

	AppMain appMain;
	String deviceId,parameters;
	Handler handler;
	PlayerClient pc;
	public SetAlarmPushThread(Context context,PlayerClient pc,String deviceId,String parameters,Handler handler) {
		appMain = (AppMain)context.getApplicationContext();
		this.deviceId = deviceId;
		this.handler = handler;
		this.parameters = parameters;
		this.pc = pc;
	}
	@Override
	public void run() {
		// The first call decides whether the second runs at all: if it fails, SetAlarmPush is
		// skipped and 1 is sent.
		if(CommonData.SetAlarmEx(pc,deviceId,"1,2,3,4,5")){
			if(CommonData.SetAlarmPush(pc,deviceId,parameters)){
				CommonData.GetDataFromServer(pc,appMain);
				handler.sendEmptyMessage(0);
			}
			else{
				handler.sendEmptyMessage(1);
			}
		}
		else{
			handler.sendEmptyMessage(1);
		}
	}
}
