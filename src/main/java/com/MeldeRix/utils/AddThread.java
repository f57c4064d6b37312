/*
 * Worker thread that adds a directly connected device under the given parent node through the
 * platform client, reloads the node list when the add succeeds, and then reports to the handler.
 * The constructor stores the device details; the port is parsed only when the thread runs.
 */
package com.MeldeRix.utils;

import android.content.Context;
import android.os.Handler;

import com.MeldeRix.AppMain;
import com.Player.Core.PlayerClient;
import com.Player.Source.TDevNodeInfor;
import com.Player.Source.TFileListNode;

/** Adds a direct device, reads the list anew and sends the handler 0 on success, 1 on failure. */
public class AddThread extends Thread {

	private final AppMain appMain;
	private final PlayerClient pc;
	private final TFileListNode parent;
	private final Handler handler;
	private final TDevNodeInfor info = new TDevNodeInfor();
	private final String port;

	public AddThread(Context context, PlayerClient pc, boolean channelIsCount, TFileListNode parent, Handler handler,
			String name, String address, String port, int vendorId, int channels, String user, String password,
			int streamType) {
		this.appMain = (AppMain) context.getApplicationContext();
		this.pc = pc;
		this.parent = parent;
		this.handler = handler;
		this.port = port;
		info.sNodeName = name.trim();
		info.iConnMode = PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_DIRECT;
		info.pAddress = address.trim();
		info.pDevUser = user;
		info.pDevPwd = password;
		info.dwVendorId = vendorId;
		info.iChNo = channels;
		info.streamtype = streamType;
	}

	@Override
	public void run() {
		boolean ok = false;
		try {
			info.devport = Integer.parseInt(port.trim());
			// The add is attempted only for a port in 1..65535, a non-empty address and at least
			// one channel; any other input reports failure without contacting the server.
			ok = info.devport > 0 && info.devport <= 65535 && info.pAddress.length() > 0 && info.iChNo > 0
					&& CommonData.AddDevice(pc, parent, info);
		} catch (NumberFormatException e) {
			// not a port number: fails
		}
		if (ok) {
			CommonData.GetDataFromServer(pc, appMain);
		}
		handler.sendEmptyMessage(ok ? 0 : 1);
	}
}
