// Stand-in for the camera platform SDK's demo device (com.Player.Source.TDemoDevInfo).
package com.Player.Source;

import java.io.Serializable;

public class TDemoDevInfo implements Serializable {
	public String sDevId = "", sDevName = "", sShareName = "";
	public int iChNo = 1;
}
