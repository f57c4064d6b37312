// Stand-in for the camera platform SDK's node details (com.Player.Source.TDevNodeInfor).
package com.Player.Source;

import java.io.Serializable;

public class TDevNodeInfor implements Serializable {
	public String sNodeName = "", pDevId = "", pAddress = "", pDevUser = "", pDevPwd = "", sDevModel = "", sDevVersion = "";
	/** devicetype: the node type; iConnMode: 1 direct, 2 P2P; iChNo: channels; streamtype: 0 main, 1 sub */
	public int dwVendorId, devicetype, iConnMode, devport, iChNo, streamtype;
}
