// Stand-in for the camera SDK's motion-detection settings (com.Player.Source.TAlarmMotionDetect):
// iLevel is the sensitivity 1..6 (0 = the device does not support it), bIfEnable 1 = on, 0 = off.
package com.Player.Source;

import java.io.Serializable;

public class TAlarmMotionDetect implements Serializable {
	private static final long serialVersionUID = 1L;

	public int iLevel;
	public int bIfEnable;

	public TAlarmMotionDetect() {
	}
}
