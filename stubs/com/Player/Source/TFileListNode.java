/* Stand-in for the camera platform SDK's device-tree node (com.Player.Source.TFileListNode); own code
 * written from the app's callers. */
package com.Player.Source;

import java.io.Serializable;

/** One node of an account's device tree on the platform. */
public class TFileListNode implements Serializable {
	private static final long serialVersionUID = 1L;

	/** Node id, unique on the platform; 0 is the root. */
	public int dwNodeId;
	/** Id of the parent node, 0 for a node at the root. */
	public int dwParentNodeId;
	/** 0 directory, 1 DVR/NVR (has channel children), 2 camera. */
	public int iNodeType;
	/** 1 when the device is armed (alarm types set on the platform). */
	public int ucIfArming;
	/** 1 when the device is online. */
	public int ucDevState;
	/** 0 for a directory, else PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_DIRECT or _CLOUD. */
	public int iConnMode;
	public String sNodeName = "";
	/** Unique id of the node's device (P2P id, "address:port", "<dvr id>-<channel>", or "dir-<id>"). */
	public String sDevId = "";

	public TFileListNode() {
	}

	public TFileListNode copy() {
		TFileListNode n = new TFileListNode();
		n.dwNodeId = dwNodeId;
		n.dwParentNodeId = dwParentNodeId;
		n.iNodeType = iNodeType;
		n.ucIfArming = ucIfArming;
		n.ucDevState = ucDevState;
		n.iConnMode = iConnMode;
		n.sNodeName = sNodeName;
		n.sDevId = sDevId;
		return n;
	}

	@Override
	public String toString() {
		return "TFileListNode[" + dwNodeId + " parent " + dwParentNodeId + " type " + iNodeType + " " + sNodeName + " " + sDevId + "]";
	}
}
