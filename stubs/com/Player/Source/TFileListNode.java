// Stand-in for the camera platform SDK's device-tree node (com.Player.Source.TFileListNode).
package com.Player.Source;

import java.io.Serializable;

public class TFileListNode implements Serializable {
	/** iNodeType: 0 directory, 1 DVR/NVR, 2 camera; ucIfArming 1 armed; ucDevState 1 online; iConnMode 1 direct, 2 P2P */
	public int dwNodeId, dwParentNodeId, iNodeType, ucIfArming, ucDevState, iConnMode;
	public String sNodeName = "", sDevId = "";
}
