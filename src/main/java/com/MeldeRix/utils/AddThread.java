package com.MeldeRix.utils;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.MeldeRix.AppMain;
import com.Player.Core.PlayerClient;
import com.Player.Source.TDevNodeInfor;
import com.Player.Source.TFileListNode;

/**
 * Adds a direct (address:port) device on a worker thread, reads the device list anew, and sends
 * the handler what 0 on success, 1 on failure.
 */
public class AddThread extends Thread {

	public static final int ADD_OK = 0;
	public static final int ADD_FAILED = 1;

	private final AppMain appMain;
	private final PlayerClient pc;
	/** true: channels is the number typed in; false (box checked): the device's maximum picked from the spinner. */
	private final boolean channelIsCount;
	private final TFileListNode parent;
	private final Handler handler;
	private final String name, address, port, user, password;
	private final int vendorId, channels, streamType;

	public AddThread(Context context, PlayerClient pc, boolean channelIsCount, TFileListNode parent, Handler handler,
			String name, String address, String port, int vendorId, int channels, String user, String password,
			int streamType) {
		this.appMain = (AppMain) context.getApplicationContext();
		this.pc = pc;
		this.channelIsCount = channelIsCount;
		this.parent = parent;
		this.handler = handler;
		this.name = name;
		this.address = address;
		this.port = port;
		this.vendorId = vendorId;
		this.channels = channels;
		this.user = user;
		this.password = password;
		this.streamType = streamType;
	}

	@Override
	public void run() {
		boolean ok = false;
		TDevNodeInfor info = buildInfo();
		if (info != null && pc != null) {
			Log.i("AddThread", "adding " + info.pAddress + ":" + info.devport + ", " + info.iChNo
					+ (channelIsCount ? " channels" : " channels (device maximum)"));
			ok = CommonData.AddDevice(pc, parent, info);
			if (ok)
				CommonData.GetDataFromServer(pc, appMain);
		}
		handler.sendEmptyMessage(ok ? ADD_OK : ADD_FAILED);
	}

	/** The device's settings, or null when the port is not a number in 1..65535 or the address is empty. */
	TDevNodeInfor buildInfo() {
		int p;
		try {
			p = Integer.parseInt(port == null ? "" : port.trim());
		} catch (NumberFormatException e) {
			return null;
		}
		if (p <= 0 || p > 65535 || address == null || address.trim().length() == 0 || channels <= 0)
			return null;
		TDevNodeInfor info = new TDevNodeInfor();
		info.sNodeName = name == null ? "" : name.trim();
		info.iConnMode = PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_DIRECT;
		info.pAddress = address.trim();
		info.devport = p;
		info.pDevUser = user == null ? "" : user;
		info.pDevPwd = password == null ? "" : password;
		info.dwVendorId = vendorId;
		info.iChNo = channels;
		info.streamtype = streamType;
		return info;
	}
}
