// Stand-in for the camera connection library (com.stream.NewAllStreamParser) behind ComCustomClient: a camera handle,
// connect, and serial ports of the camera to open, send to and close. Only a camera the platform stand-in knows
// (PlayerClient.knowsDevice) and not in PlayerClient.offlineDevices connects; the bytes each port received are kept
// for tests.
package com.stream;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import com.Player.Core.PlayerClient;

public class NewAllStreamParser {
	private static int nextHandle = 1;
	/** camera handle, 0 = none */
	public int PCamera;
	private String umid;
	private boolean connected;
	/** open ports ("type:port") and the bytes sent to each */
	private final Map<String, ByteArrayOutputStream> ports = new HashMap<>();

	/** the new handle, or 0 when there is no id or a camera already */
	public synchronized int RTS_CreateCameraOfCloud(int vendorId, String umid, String user, String pwd, int reserved,
			int channel) {
		if (umid == null || umid.trim().isEmpty() || PCamera != 0)
			return 0;
		synchronized (NewAllStreamParser.class) {
			PCamera = nextHandle++;
		}
		this.umid = umid.trim();
		return PCamera;
	}

	/** 1 connected, -1 no camera, -2 device unknown or offline */
	public synchronized int Camera_Connect() {
		connected = PCamera != 0 && PlayerClient.knowsDevice(umid) && !PlayerClient.offlineDevices.contains(umid);
		return connected ? 1 : PCamera == 0 ? -1 : -2;
	}

	/** 0 opened, -1 not connected, -2 bad settings, -3 already open; checkBit 0..4 (none, odd, even, mark, space) */
	public synchronized int Camera_ComOpen(int comType, int portNo, int baud, int dataBit, int stopBit, int checkBit) {
		if (!connected)
			return -1;
		if (comType <= 0 || portNo <= 0 || baud <= 0 || dataBit < 5 || dataBit > 8 || stopBit < 1 || stopBit > 2
				|| checkBit < 0 || checkBit > 4)
			return -2;
		if (isPortOpen(comType, portNo))
			return -3;
		ports.put(comType + ":" + portNo, new ByteArrayOutputStream());
		return 0;
	}

	/** the number of bytes sent, or -1 when the port is not open */
	public synchronized int Camera_ComSendData(int comType, int portNo, byte[] buf, int len) {
		ByteArrayOutputStream port = ports.get(comType + ":" + portNo);
		if (port == null)
			return -1;
		int n = Math.min(len, buf.length);
		port.write(buf, 0, n);
		return n;
	}

	public synchronized void Camera_ComClose(int comType, int portNo) {
		ports.remove(comType + ":" + portNo);
	}

	/** every port closes */
	public synchronized void Camera_Disconnect() {
		ports.clear();
		connected = false;
	}

	public synchronized void RTS_DestroyClient() {
		Camera_Disconnect();
		PCamera = 0;
	}

	public synchronized boolean isConnected() {
		return connected;
	}

	public synchronized boolean isPortOpen(int comType, int portNo) {
		return ports.containsKey(comType + ":" + portNo);
	}

	/** the bytes a port received since it opened, or null when it is not open */
	public synchronized byte[] getSentData(int comType, int portNo) {
		ByteArrayOutputStream port = ports.get(comType + ":" + portNo);
		return port == null ? null : port.toByteArray();
	}
}
