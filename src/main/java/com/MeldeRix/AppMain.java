package com.MeldeRix;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.MeldeRix.entity.MessageInfo;
import com.MeldeRix.entity.PlayNode;
import com.MeldeRix.entity.UserInfo;
import com.MeldeRix.utils.CommonData;
import com.MeldeRix.utils.Utility;
import com.Player.Core.PlayerClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Session state: the platform client, the device tree, the logged-in user, messages and alarms,
 * the theme and the traffic count.
 */
public class AppMain extends Application {
	private PlayerClient playerclient;
	/**
	 * Volatile because worker threads replace the list while the UI thread reads it.
	 */
	private volatile List<PlayNode> nodeList = new ArrayList<PlayNode>();
	private UserInfo userInfo;
	private int themeStyle;
	private ArrayList<MessageInfo> msgList = new ArrayList<MessageInfo>();
	private List<MessageInfo> alarmList = new ArrayList<MessageInfo>();
	private Thread writeLogThread;
	/** The last count a live view reported; its next report adds only what came since. */
	private long reportedCount;

	@Override
	public void onCreate() {
		super.onCreate();
		playerclient = new PlayerClient();
	}

	public PlayerClient getPlayerclient() {
		return playerclient;
	}

	public void setPlayerclient(PlayerClient playerclient) {
		this.playerclient = playerclient;
	}

	public List<PlayNode> getNodeList() {
		return nodeList;
	}

	public void setNodeList(List<PlayNode> nodeList) {
		this.nodeList = nodeList;
	}

	/**
	 * The flat list of FgListManager: every DVR, followed by its channels when it is expanded,
	 * and every camera that is not a DVR's channel. Directories are left out.
	 */
	public List<PlayNode> getDvrAndCamera() {
		// The field is read once, so a concurrent setNodeList cannot swap the list partway through
		// the loop.
		List<PlayNode> all = nodeList;
		List<PlayNode> list = new ArrayList<PlayNode>();
		for (PlayNode pn : all) {
			if (pn.IsDvr()) {
				list.add(pn);
				if (pn.isExanble) {
					for (PlayNode ch : CommonData.GetDevChildrenList(pn, all)) {
						// The flag is set here for each listed channel and never cleared here.
						ch.parentIsDvr = true;
						list.add(ch);
					}
				}
			} else if (pn.isCamera() && !isDvrChannel(pn, all)) {
				list.add(pn);
			}
		}
		return list;
	}

	/** The devices of the live view's strip: DVRs and cameras that are not a DVR's channel. */
	public List<PlayNode> getDvrList() {
		List<PlayNode> all = nodeList;
		List<PlayNode> list = new ArrayList<PlayNode>();
		for (PlayNode pn : all) {
			if (pn.IsDvr() || (pn.isCamera() && !isDvrChannel(pn, all)))
				list.add(pn);
		}
		return list;
	}

	private static boolean isDvrChannel(PlayNode pn, List<PlayNode> all) {
		PlayNode parent = CommonData.GetCurrentParent(pn.node.dwParentNodeId, all);
		return parent != null && parent.IsDvr();
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public int getThemeStyle() {
		return themeStyle;
	}

	public void setThemeStyle(int themeStyle) {
		this.themeStyle = themeStyle;
	}

	public ArrayList<MessageInfo> getMsgList() {
		return msgList;
	}

	public void setMsgList(ArrayList<MessageInfo> msgList) {
		this.msgList = msgList;
	}

	public List<MessageInfo> getAlarmList() {
		return alarmList;
	}

	public void setAlarmList(ArrayList<MessageInfo> alarmList) {
		this.alarmList = alarmList;
	}

	/**
	 * Takes the running byte count of a live view into this month's traffic. A live view reports
	 * its whole count each time it is destroyed, so only the growth since its last report is
	 * added; a smaller count comes from a new live view and is added whole.
	 */
	public void setDataCount(long count) {
		// Reports of 100 then 250 add 150. A new live view reporting 40 then adds 40.
		long added = count >= reportedCount ? count - reportedCount : count;
		// Kept in memory only, so after a process restart the first report is added whole.
		reportedCount = count;
		// commit writes synchronously, so getDataCount sees the new total at once.
		getSharedPreferences(Utility.STATISTICS, Context.MODE_PRIVATE).edit()
				.putLong(Utility.DATA_COUNT, getDataCount() + added).commit();
	}

	public long getDataCount() {
		return getSharedPreferences(Utility.STATISTICS, Context.MODE_PRIVATE)
				.getLong(Utility.DATA_COUNT, 0);
	}

	/**
	 * A thread that writes the app's log to a file in the app's external "log" folder. A new
	 * thread is made once the previous one has ended.
	 */
	public Thread getWriteLogThread() {
		// A Thread can be started only once, so a finished one is replaced. One made but not yet
		// started is returned as it is.
		if (writeLogThread == null || writeLogThread.getState() == Thread.State.TERMINATED) {
			writeLogThread = new Thread() {
				@Override
				public void run() {
					writeLog(new File(getExternalFilesDir(null), "log"));
				}
			};
		}
		return writeLogThread;
	}

	void writeLog(File dir) {
		// A failed mkdirs shows up when FileWriter throws, and that is only logged.
		dir.mkdirs();
		String name = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
		try {
			FileWriter out = new FileWriter(new File(dir, "log_" + name + ".txt"));
			try {
				out.write(getPackageName() + " log of " + name + "\n");
				// "-d" dumps the current log buffer and exits, so the read loop ends.
				Process p = Runtime.getRuntime().exec(new String[] { "logcat", "-d", "-v", "time" });
				BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
				String line;
				while ((line = in.readLine()) != null) {
					out.write(line);
					out.write('\n');
				}
				in.close();
			} finally {
				out.close();
			}
		} catch (Exception e) {
			Log.e("AppMain", "writeLog: " + e);
		}
	}
}
