// Stand-in for the camera SDK's recording-search result (com.Player.Source.TVideoFile): one
// recording on the device, its start (s*) and end (e*) date and time, file name, size in bytes,
// recording type, two extra parameters and the channel.
package com.Player.Source;

import java.io.Serializable;

public class TVideoFile implements Serializable {
	private static final long serialVersionUID = 1L;

	public int syear, smonth, sday, shour, sminute, ssecond;
	public int eyear, emonth, eday, ehour, eminute, esecond;
	public String FileName;
	public int nFileSize;
	public int nFileType;
	public int nParam1;
	public int nParam2;
	public int Channel;

	public TVideoFile() {
	}

	@Override
	public String toString() {
		return String.format(
				"%s %04d-%02d-%02d %02d:%02d:%02d -- %04d-%02d-%02d %02d:%02d:%02d",
				FileName, syear, smonth, sday, shour, sminute, ssecond, eyear,
				emonth, eday, ehour, eminute, esecond);
	}
}
