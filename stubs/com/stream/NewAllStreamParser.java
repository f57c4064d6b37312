/*
 * Stand-in for the camera connection library (com.stream.NewAllStreamParser) used by
 * com.Player.Core.ComCustomClient for serial-port pass-through: a camera handle, connect, open /
 * send / close a serial port of the camera, disconnect and destroy. Own code written from its
 * caller; a device counts as reachable unless its id is in PlayerClient.offlineDevices. The bytes
 * sent to each port are kept so a test can read what the camera received.
 */
package com.stream;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import android.util.Log;

import com.Player.Core.PlayerClient;

public class NewAllStreamParser {

	private static final String TAG = "NewAllStreamParser";
	private static int nextHandle = 1;

	/** Camera handle, 0 = no camera. */
	public int PCamera;

	private String umid;
	private String user;
	private String password;
	private int vendorId;
	private boolean connected;
	/** Open ports ("type:port") and the bytes sent to each. */
	private final Map<String, ByteArrayOutputStream> openPorts = new HashMap<String, ByteArrayOutputStream>();
	private final Map<String, int[]> portSettings = new HashMap<String, int[]>();

	public NewAllStreamParser() {
	}

	/** Creates the camera for a P2P id; the new handle (> 0), or 0 on failure (empty id, camera already made). */
	public synchronized int RTS_CreateCameraOfCloud(int vendorId, String umid, String user, String pwd, int reserved,
			int channel) {
		if (umid == null || umid.trim().length() == 0 || PCamera != 0)
			return 0;
		synchronized (NewAllStreamParser.class) {
			PCamera = nextHandle++;
		}
		this.vendorId = vendorId;
		this.umid = umid.trim();
		this.user = user == null ? "" : user;
		this.password = pwd == null ? "" : pwd;
		Log.d(TAG, "camera " + PCamera + " for " + this.umid + " (vendor " + vendorId + ", channel " + channel + ")");
		return PCamera;
	}

	/** Connects to the camera; 1 on success, -1 no camera, -2 device offline. */
	public synchronized int Camera_Connect() {
		if (PCamera == 0)
			return -1;
		if (PlayerClient.offlineDevices.contains(umid)) {
			connected = false;
			return -2;
		}
		connected = true;
		return 1;
	}

	/**
	 * Opens a serial port; 0 on success, -1 not connected, -2 bad settings, -3 already open.
	 * checkBit: 0 none, 1 odd, 2 even, 3 mark, 4 space.
	 */
	public synchronized int Camera_ComOpen(int comType, int portNo, int baud, int dataBit, int stopBit, int checkBit) {
		if (!connected || PCamera == 0)
			return -1;
		if (comType <= 0 || portNo <= 0 || baud <= 0 || dataBit < 5 || dataBit > 8 || stopBit < 1 || stopBit > 2
				|| checkBit < 0 || checkBit > 4)
			return -2;
		String key = comType + ":" + portNo;
		if (openPorts.containsKey(key))
			return -3;
		openPorts.put(key, new ByteArrayOutputStream());
		portSettings.put(key, new int[] { baud, dataBit, stopBit, checkBit });
		return 0;
	}

	/** Sends bytes to an open port; the number of bytes sent, or -1 when the port is not open or the data is bad. */
	public synchronized int Camera_ComSendData(int comType, int portNo, byte[] buf, int len) {
		ByteArrayOutputStream port = openPorts.get(comType + ":" + portNo);
		if (!connected || port == null || buf == null || len < 0)
			return -1;
		int n = Math.min(len, buf.length);
		port.write(buf, 0, n);
		return n;
	}

	/** Closes a port. */
	public synchronized void Camera_ComClose(int comType, int portNo) {
		String key = comType + ":" + portNo;
		openPorts.remove(key);
		portSettings.remove(key);
	}

	/** Disconnects from the camera; every port closes. */
	public synchronized void Camera_Disconnect() {
		openPorts.clear();
		portSettings.clear();
		connected = false;
	}

	/** Destroys the camera; the handle goes back to 0. */
	public synchronized void RTS_DestroyClient() {
		Camera_Disconnect();
		PCamera = 0;
		umid = null;
		user = null;
		password = null;
		vendorId = 0;
	}

	// ---- what a test can read

	public synchronized boolean isConnected() {
		return connected;
	}

	public synchronized boolean isPortOpen(int comType, int portNo) {
		return openPorts.containsKey(comType + ":" + portNo);
	}

	/** The bytes the camera received on a port since it opened (null when it is not open). */
	public synchronized byte[] getSentData(int comType, int portNo) {
		ByteArrayOutputStream port = openPorts.get(comType + ":" + portNo);
		return port == null ? null : port.toByteArray();
	}

	/** {baud, dataBit, stopBit, checkBit} of an open port, or null. */
	public synchronized int[] getPortSettings(int comType, int portNo) {
		int[] p = portSettings.get(comType + ":" + portNo);
		return p == null ? null : p.clone();
	}

	public synchronized String getUmid() {
		return umid;
	}

	public synchronized String getUser() {
		return user;
	}

	public synchronized int getVendorId() {
		return vendorId;
	}

	/** Whether the password matches the one the camera was created with. */
	public synchronized boolean checkPassword(String pwd) {
		return password != null && password.equals(pwd);
	}
}
