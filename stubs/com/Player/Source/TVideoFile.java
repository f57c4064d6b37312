// Stand-in for the camera SDK's recording-search result (com.Player.Source.TVideoFile): start (s*) and end (e*).
package com.Player.Source;

import java.io.Serializable;

public class TVideoFile implements Serializable {
	public int syear, smonth, sday, shour, sminute, ssecond;
	public int eyear, emonth, eday, ehour, eminute, esecond;
	public String FileName;
	public int nFileSize, nFileType, nParam1, nParam2, Channel;
}
