/* Stand-in for the camera platform SDK's system message (news the platform sends to a client brand);
 * own code. */
package com.Player.Source;

import java.io.Serializable;

/** One system message kept by the platform. */
public class TSystemMsg implements Serializable {
	private static final long serialVersionUID = 1L;

	public String sMsgId = "";
	/** Client custom name the message is for; empty = every client. */
	public String sCustomId = "";
	public String sTitle = "";
	/** HTML allowed. */
	public String sContent = "";
	/** "yyyy-MM-dd HH:mm:ss". */
	public String sTime = "";
	public long lTime;

	public TSystemMsg() {
	}

	public TSystemMsg copy() {
		TSystemMsg m = new TSystemMsg();
		m.sMsgId = sMsgId;
		m.sCustomId = sCustomId;
		m.sTitle = sTitle;
		m.sContent = sContent;
		m.sTime = sTime;
		m.lTime = lTime;
		return m;
	}
}
