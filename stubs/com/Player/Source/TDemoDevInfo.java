/* Stand-in for the camera platform SDK's demo-device entry (com.Player.Source.TDemoDevInfo); own code
 * written from the app's callers. */
package com.Player.Source;

import java.io.Serializable;

/** A demo (shared) device offered by the platform. */
public class TDemoDevInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String sDevId = "";
	public String sDevName = "";
	public String sShareName = "";
	public int iChNo = 1;

	public TDemoDevInfo() {
	}

	public TDemoDevInfo(String sDevId, String sDevName, String sShareName, int iChNo) {
		this.sDevId = sDevId;
		this.sDevName = sDevName;
		this.sShareName = sShareName;
		this.iChNo = iChNo;
	}

	public TDemoDevInfo copy() {
		return new TDemoDevInfo(sDevId, sDevName, sShareName, iChNo);
	}
}
