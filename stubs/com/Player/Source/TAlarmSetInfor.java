/* Stand-in for the camera platform SDK's alarm settings of one device
 * (com.Player.Source.TAlarmSetInfor); own code written from the app's callers. */
package com.Player.Source;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A device's alarm settings on the platform. */
public class TAlarmSetInfor implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 1 when the device is armed (alarm types set). */
	public int bIfSetAlarm;
	/** The armed alarm types, comma separated ("1,2,3,4,5"); empty when disarmed. */
	public String sAlarmTypes = "";
	/** Phone ids registered for push notifications of this device's alarms; never null. */
	public List<String> phoneIds = new ArrayList<String>();

	public TAlarmSetInfor() {
	}
}
