// Stand-in for the camera platform SDK's version-check answer (com.Player.Source.TNewVerInfo).
package com.Player.Source;

import java.io.Serializable;

public class TNewVerInfo implements Serializable {
	/** 0 no update, 1 offered, 2 required */
	public int iUpRequire, iFileSize;
	public String sNewVerNo = "", sUpPromptMsg = "", sUpDownLinkAddr = "", sFileName = "";
}
