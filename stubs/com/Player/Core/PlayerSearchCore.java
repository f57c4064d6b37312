// Stand-in for the camera SDK's recording search (com.Player.Core.PlayerSearchCore). The device
// records all the time, so a search answers one recording that covers the asked range; a device
// in PlayerCore.offlineDevices does not answer (-1), and an empty or reversed range finds nothing (0).
package com.Player.Core;

import android.content.Context;

import com.Player.Source.Date_Time;
import com.Player.Source.TVideoFile;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class PlayerSearchCore {
	/** Search type: recordings of every kind. */
	public static final int NPC_D_MON_REC_FILE_TYPE_ALL = 0xFF;
	/** Bytes a recording holds per second (for nFileSize). */
	public static final int BYTES_PER_SECOND = 64 * 1024;

	private final Context context;
	private final List<TVideoFile> results = new ArrayList<TVideoFile>();
	private int next;

	public PlayerSearchCore(Context context) {
		this.context = context;
	}

	/**
	 * Searches devId's recordings between start and end. Returns the number found (1), 0 when the
	 * range is empty, -1 when the device does not answer or an argument is missing.
	 */
	public synchronized int SearchRecFileEx(String devId, Date_Time start, Date_Time end,
			int type) {
		results.clear();
		next = 0;
		if (devId == null || start == null || end == null
				|| PlayerCore.offlineDevices.contains(devId)) {
			return -1;
		}
		long s = millis(start);
		long e = millis(end);
		if (e <= s) {
			return 0;
		}
		TVideoFile f = new TVideoFile();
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
		f.FileName = String.format(Locale.US, "%s_%04d%02d%02d%02d%02d%02d.h264", devId,
				start.year, start.month, start.day, start.hour, start.minute, start.second);
		long seconds = (e - s) / 1000;
		f.nFileSize = (int) Math.min(Integer.MAX_VALUE, seconds * BYTES_PER_SECOND);
		f.nFileType = type;
		f.nParam1 = 0;
		f.nParam2 = 0;
		f.Channel = 0;
		results.add(f);
		return results.size();
	}

	/** The next recording of the last search, or null after the last one. */
	public synchronized TVideoFile GetNextRecFile() {
		if (next >= results.size()) {
			return null;
		}
		return results.get(next++);
	}

	/** Drops the results of the last search. */
	public synchronized void Release() {
		results.clear();
		next = 0;
	}

	private static long millis(Date_Time t) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(t.year, t.month - 1, t.day, t.hour, t.minute, t.second);
		return c.getTimeInMillis();
	}
}
