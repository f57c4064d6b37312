// Stand-in for the camera platform SDK's system message (com.Player.Source.TSystemMsg).
package com.Player.Source;

import java.io.Serializable;

public class TSystemMsg implements Serializable {
	/** sCustomId: the client custom name it is for ("" = every client); sContent: HTML */
	public String sMsgId, sCustomId, sTitle, sContent, sTime;
	public long lTime;
}
