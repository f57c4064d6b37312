/* Stand-in for the camera platform SDK's version-check answer (com.Player.Source.TNewVerInfo); own
 * code written from the app's callers. */
package com.Player.Source;

import java.io.Serializable;

/** Answer of the version check. */
public class TNewVerInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 0 no update, 1 update offered, 2 update required. */
	public int iUpRequire;
	public String sNewVerNo = "";
	public String sUpPromptMsg = "";
	public String sUpDownLinkAddr = "";
	public String sFileName = "";
	public int iFileSize;

	public TNewVerInfo() {
	}
}
