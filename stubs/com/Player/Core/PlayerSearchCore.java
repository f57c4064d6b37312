// Stand-in for the camera SDK's recording search (com.Player.Core.PlayerSearchCore): the device records all the time,
// so a search answers one recording covering the asked range; a device in PlayerCore.offlineDevices does not answer.
package com.Player.Core;

import android.content.Context;

import com.Player.Source.Date_Time;
import com.Player.Source.TDateTime;
import com.Player.Source.TVideoFile;

import java.util.Locale;

public class PlayerSearchCore {
	public static final int NPC_D_MON_REC_FILE_TYPE_ALL = 0xFF;
	private final Context context;
	private TVideoFile result;

	public PlayerSearchCore(Context context) {
		this.context = context;
	}

	/** the number found: 1, 0 for an empty range, -1 when the device does not answer */
	public synchronized int SearchRecFileEx(String devId, Date_Time start, Date_Time end, int type) {
		result = null;
		if (PlayerCore.offlineDevices.contains(devId))
			return -1;
		long seconds = (millis(end) - millis(start)) / 1000;
		if (seconds <= 0)
			return 0;
		TVideoFile f = result = new TVideoFile();
		f.syear = start.year;
		f.smonth = start.month;
		f.sday = start.day;
		f.shour = start.hour;
		f.sminute = start.minute;
		f.ssecond = start.second;
		f.eyear = end.year;
		f.emonth = end.month;
		f.eday = end.day;
		f.ehour = end.hour;
		f.eminute = end.minute;
		f.esecond = end.second;
		f.FileName = String.format(Locale.US, "%s_%04d%02d%02d%02d%02d%02d.h264", devId, start.year, start.month, start.day,
				start.hour, start.minute, start.second);
		f.nFileSize = (int) Math.min(Integer.MAX_VALUE, seconds * 64 * 1024); // 64 KB a second
		f.nFileType = type;
		return 1;
	}

	/** the next recording of the last search, or null after the last one */
	public synchronized TVideoFile GetNextRecFile() {
		TVideoFile f = result;
		result = null;
		return f;
	}

	public synchronized void Release() {
		result = null;
	}

	private static long millis(Date_Time d) {
		TDateTime t = new TDateTime();
		t.iYear = d.year;
		t.iMonth = d.month;
		t.iDay = d.day;
		t.iHour = d.hour;
		t.iMinute = d.minute;
		t.iSecond = d.second;
		return PlayerCore.toMillis(t);
	}
}
