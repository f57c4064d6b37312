// Stand-in for the camera SDK's search time (com.Player.Source.Date_Time): a recording search's bound.
package com.Player.Source;

import java.io.Serializable;

public class Date_Time implements Serializable {
	public short year, month;
	public byte day, hour, minute, second;
}
