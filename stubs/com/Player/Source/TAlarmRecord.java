// Stand-in for the camera platform SDK's alarm record (com.Player.Source.TAlarmRecord): one alarm a device reported.
package com.Player.Source;

import java.io.Serializable;

public class TAlarmRecord implements Serializable {
	public String sAlarmId, sDevId, sDevName, sAlarmTime, sAlarmMsg;
	/** 1 fault, 2 motion, 3 video blind, 4 video loss, 5 probe */
	public int iAlarmType;
	public long lAlarmTime;
}
