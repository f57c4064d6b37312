// Stand-in for the camera SDK's playback time struct (com.Player.Source.TDateTime): the time a
// remote playback starts or ends, one int per calendar field (month 1..12).
package com.Player.Source;

import java.io.Serializable;

public class TDateTime implements Serializable {
	private static final long serialVersionUID = 1L;

	public int iYear;
	public int iMonth;
	public int iDay;
	public int iHour;
	public int iMinute;
	public int iSecond;

	public TDateTime() {
	}

	/** "yyyy-MM-dd HH:mm:ss" */
	@Override
	public String toString() {
		return String.format("%04d-%02d-%02d %02d:%02d:%02d", iYear, iMonth,
				iDay, iHour, iMinute, iSecond);
	}
}
