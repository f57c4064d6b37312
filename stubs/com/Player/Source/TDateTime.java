// Stand-in for the camera SDK's date and time (com.Player.Source.TDateTime), month 1..12.
package com.Player.Source;

import java.io.Serializable;

public class TDateTime implements Serializable {
	public int iYear, iMonth, iDay, iHour, iMinute, iSecond;

	@Override
	public String toString() {
		return String.format("%04d-%02d-%02d %02d:%02d:%02d", iYear, iMonth, iDay, iHour, iMinute, iSecond);
	}
}
