/* Stand-in for the camera platform SDK's node details (com.Player.Source.TDevNodeInfor); own code
 * written from the app's callers. */
package com.Player.Source;

import java.io.Serializable;

/** Full settings of one node: name, connection, login and channel count. */
public class TDevNodeInfor implements Serializable {
	private static final long serialVersionUID = 1L;

	public String sNodeName = "";
	/** P2P id of the device (for a direct device the platform reports its node device id). */
	public String pDevId = "";
	/** Address of a direct device. */
	public String pAddress = "";
	public String pDevUser = "";
	public String pDevPwd = "";
	public String sDevModel = "";
	public String sDevVersion = "";
	public int dwVendorId;
	/** The node type (0 directory, 1 DVR, 2 camera). */
	public int devicetype;
	/** PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_CLOUD (P2P) or _DIRECT. */
	public int iConnMode;
	/** Port of a direct device. */
	public int devport;
	/** Number of channels (1 = a single camera). */
	public int iChNo;
	/** 0 main stream, 1 sub stream. */
	public int streamtype;

	public TDevNodeInfor() {
	}

	public TDevNodeInfor copy() {
		TDevNodeInfor i = new TDevNodeInfor();
		i.sNodeName = sNodeName;
		i.pDevId = pDevId;
		i.pAddress = pAddress;
		i.pDevUser = pDevUser;
		i.pDevPwd = pDevPwd;
		i.sDevModel = sDevModel;
		i.sDevVersion = sDevVersion;
		i.dwVendorId = dwVendorId;
		i.devicetype = devicetype;
		i.iConnMode = iConnMode;
		i.devport = devport;
		i.iChNo = iChNo;
		i.streamtype = streamtype;
		return i;
	}

	@Override
	public String toString() {
		return "TDevNodeInfor[" + sNodeName + " id " + pDevId + " " + pAddress + ":" + devport + " mode " + iConnMode
				+ " ch " + iChNo + " " + sDevModel + " " + sDevVersion + "]";
	}
}
