/* Stand-in for the camera platform SDK's alarm record (one alarm a device reported); own code. */
package com.Player.Source;

import java.io.Serializable;

/** One alarm record kept by the platform. */
public class TAlarmRecord implements Serializable {
	private static final long serialVersionUID = 1L;

	public String sAlarmId = "";
	public String sDevId = "";
	/** Name of the device's node in the querying account's tree. */
	public String sDevName = "";
	/** 1 fault, 2 motion, 3 video blind, 4 video loss, 5 probe (sensor). */
	public int iAlarmType;
	/** "yyyy-MM-dd HH:mm:ss". */
	public String sAlarmTime = "";
	/** Text the device sent; may be empty. */
	public String sAlarmMsg = "";
	/** Time in milliseconds. */
	public long lAlarmTime;

	public TAlarmRecord() {
	}

	public TAlarmRecord copy() {
		TAlarmRecord r = new TAlarmRecord();
		r.sAlarmId = sAlarmId;
		r.sDevId = sDevId;
		r.sDevName = sDevName;
		r.iAlarmType = iAlarmType;
		r.sAlarmTime = sAlarmTime;
		r.sAlarmMsg = sAlarmMsg;
		r.lAlarmTime = lAlarmTime;
		return r;
	}
}
