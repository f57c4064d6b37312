// Stand-in for the camera SDK's search time struct (com.Player.Source.Date_Time): the time
// bounds of a recording search, year and month as short, the other fields as byte.
package com.Player.Source;

import java.io.Serializable;

public class Date_Time implements Serializable {
	private static final long serialVersionUID = 1L;

	public short year;
	public short month;
	public byte day;
	public byte hour;
	public byte minute;
	public byte second;

	public Date_Time() {
	}

	@Override
	public String toString() {
		return String.format("%04d-%02d-%02d %02d:%02d:%02d", year, month, day,
				hour, minute, second);
	}
}
