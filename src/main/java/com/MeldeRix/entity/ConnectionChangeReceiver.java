/*
 * Reacts to each received broadcast by checking network state and starting or stopping
 * AlarmService to match.
 */
package com.MeldeRix.entity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.MeldeRix.AlarmService;
import com.MeldeRix.utils.ApplicationUtils;
import com.LorraFen.R;

public class ConnectionChangeReceiver extends BroadcastReceiver {
	private static final String TAG = ConnectionChangeReceiver.class.getSimpleName();

	public int mPort;
	public String xml;
	public String address;
	public String port;
	public String imsi;
	public String username;
	public String password;
	public boolean netOK;

	@Override
	public void onReceive(Context context, Intent intent) {
		// netOK is overwritten on every broadcast, so it reflects only the latest check.
		netOK = ApplicationUtils.netState(context);

		// Offline shows a long toast and stops the service; online calls startService again on
		// each such broadcast.
		if (!netOK) {

            Toast.makeText(context, context.getString(R.string.your_network_has_disconnected), Toast.LENGTH_LONG).show();
			context.stopService(new Intent(context, AlarmService.class));
		} else {
			context.startService(new Intent(context, AlarmService.class));
		}
	}

}
