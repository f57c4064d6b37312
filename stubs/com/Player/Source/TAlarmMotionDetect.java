// Stand-in for the camera SDK's motion detection (com.Player.Source.TAlarmMotionDetect): level 1..6, enable 1 on.
package com.Player.Source;

import java.io.Serializable;

public class TAlarmMotionDetect implements Serializable {
	public int iLevel, bIfEnable;
}
