// Stand-in for the camera platform SDK's alarm settings of a device (com.Player.Source.TAlarmSetInfor).
package com.Player.Source;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TAlarmSetInfor implements Serializable {
	/** 1 armed */
	public int bIfSetAlarm;
	/** phones registered for push notifications */
	public List<String> phoneIds = new ArrayList<String>();
}
