/*
 * Runs one polling thread per service instance. Every pollIntervalMs it asks the platform client
 * for alarm or message records and posts each non-empty batch to the main thread. There, deliver
 * merges the records into the app's list by alarm id, takes read state from the saved XML file,
 * writes the list back, and tells the open screen and the user about records missing from that
 * file. onStartCommand starts the loop once, onDestroy ends it, and pollOnce runs a single fetch
 * and delivery on the calling thread.
 */
package com.MeldeRix;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.Html;

import com.MeldeRix.entity.AlertOption;
import com.MeldeRix.entity.MessageInfo;
import com.MeldeRix.utils.CommonData;
import com.MeldeRix.utils.ReadRecord;
import com.MeldeRix.utils.SaveRecord;
import com.MeldeRix.utils.SearchMsgThread;
import com.MeldeRix.utils.Utils;
import com.LorraFen.R;
import com.Player.Core.PlayerClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Polls the platform for alarms (AlarmService) or system messages (PushService), adds the new ones
 * to the app's list and notifies those never seen, unless do-not-disturb is on.
 */
abstract class PollingService extends Service {

	/**
	 * Shared by both services and read before each sleep, so a change takes effect after the
	 * current wait.
	 */
	public static volatile long pollIntervalMs = 5000L;
	/** Screen told on the main thread how many entries a poll added (FgAlertEvent while open). */
	static volatile FgAlertEvent.ShowMsgNumberListener updateListener;

	private final boolean alarm;
	AppMain appMain;
	private final Handler mainHandler = new Handler();
	private volatile boolean running;

	PollingService(boolean alarm) {
		this.alarm = alarm;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		appMain = (AppMain) getApplication();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Repeated start commands reuse the loop that is already running instead of starting
		// another thread.
		if (!running) {
			running = true;
			new Thread() {
				@Override
				public void run() {
					while (running) {
						PlayerClient pc = appMain.getPlayerclient();
						final List<MessageInfo> fetched = pc == null ? null : fetch(pc);
						if (fetched != null && !fetched.isEmpty()) {
							mainHandler.post(new Runnable() {
								@Override
								public void run() {
									// A batch posted just before onDestroy is dropped rather than
									// delivered after the service has stopped.
									if (running) {
										deliver(fetched);
									}
								}
							});
						}
						try {
							Thread.sleep(pollIntervalMs);
						} catch (InterruptedException e) {
							return;
						}
					}
				}
			}.start();
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		running = false;
		super.onDestroy();
	}

	public int pollOnce() {
		PlayerClient pc = appMain.getPlayerclient();
		return pc == null ? 0 : deliver(fetch(pc));
	}

	private List<MessageInfo> fetch(PlayerClient pc) {
		return alarm ? CommonData.getAllAlarmList(this, pc, "")
				: CommonData.getSystemMsgList(pc, getString(R.string.custom_name));
	}

	/** Adds the records the list lacks; a saved one keeps its read state. Returns the number added. */
	int deliver(List<MessageInfo> fetched) {
		List<MessageInfo> list = alarm ? appMain.getAlarmList() : appMain.getMsgList();
		String path = "//data//data//" + getPackageName() + (alarm ? "//AlarmList.xml" : "//MsgList.xml");
		if (alarm) {
			SearchMsgThread.ALARM_FILE_PATH = path;
		} else {
			SearchMsgThread.MSG_FILE_PATH = path;
		}
		Set<String> known = new HashSet<String>();
		for (MessageInfo m : list) {
			known.add(m.getAlarmId());
		}
		List<MessageInfo> fresh = new ArrayList<MessageInfo>(), unseen = new ArrayList<MessageInfo>();
		for (MessageInfo m : fetched) {
			// known holds the list's ids, and add returns false for an id already present, so a
			// record counts as fresh only once even if the fetch repeats it. With A and B in the
			// list and a fetch of C, A, C, only one C is fresh.
			if (known.add(m.getAlarmId())) {
				fresh.add(m);
			}
		}
		int added = fresh.size();
		Map<String, MessageInfo> stored = new HashMap<String, MessageInfo>();
		// The saved file is read only when something was added. With nothing fresh, the empty
		// fresh list is looped over instead.
		for (MessageInfo s : added == 0 ? fresh : ReadRecord.readEventRecord(path)) {
			stored.put(s.getAlarmId(), s);
		}
		for (MessageInfo m : fresh) {
			MessageInfo saved = stored.get(m.getAlarmId());
			// A record found in the file keeps its read state. A record not in the file is new and
			// also counts as unseen, so only those raise a notification.
			m.setNew(saved == null || saved.isNew());
			if (saved == null) {
				unseen.add(m);
			}
		}
		// the lists are newest first, as fetched
		list.addAll(0, fresh);
		if (added > 0) {
			SaveRecord.saveEventXml(path, list);
			FgAlertEvent.ShowMsgNumberListener l = updateListener;
			if (l != null) {
				// The listener takes the message count first and the alarm count second, so each
				// service fills only its own slot.
				l.showNumber(alarm ? 0 : unseen.size(), alarm ? unseen.size() : 0);
			}
			if (!unseen.isEmpty()) {
				notifyNew(unseen);
			}
		}
		return added;
	}

	private void notifyNew(List<MessageInfo> unseen) {
		AlertOption option = Utils.readAlertOption(AcNativeSetting.SETTING_PATH);
		// An option value ckwurao of 1 turns notifications off, and a ckVioce of 1 turns their
		// sound on.
		if (option.ckwurao == 1) {
			return;
		}
		boolean sound = option.ckVioce == 1;
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Each service uses its own notification id, so a new notice replaces only the previous
		// one of its kind.
		int id = alarm ? 0x5A01 : 0x5A02;
		String text;
		if (unseen.size() == 1) {
			MessageInfo m = unseen.get(0);
			String message = Html.fromHtml(m.getMessage()).toString().trim();
			text = m.getName().length() == 0 ? message : m.getName() + ": " + message;
		} else {
			text = getString(alarm ? R.string.sb_new_alarms : R.string.sb_new_messages, unseen.size());
		}
		Intent open = new Intent(this, FgAlertEvent.class);
		open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pi = PendingIntent.getActivity(this, id, open,
				PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0));
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			// Sound and silent get separate channels because a channel's importance and sound
			// cannot be changed once it is created. For example, an alarm without sound goes to
			// "alarm_silent".
			String channel = (alarm ? "alarm" : "message") + (sound ? "" : "_silent");
			if (nm.getNotificationChannel(channel) == null) {
				NotificationChannel ch = new NotificationChannel(channel, getString(alarm
						? (sound ? R.string.sb_channel_alarm : R.string.sb_channel_alarm_silent)
						: (sound ? R.string.sb_channel_msg : R.string.sb_channel_msg_silent)),
						sound ? NotificationManager.IMPORTANCE_DEFAULT : NotificationManager.IMPORTANCE_LOW);
				if (!sound) {
					ch.setSound(null, null);
				}
				nm.createNotificationChannel(ch);
			}
			builder = new Notification.Builder(this, channel);
		} else {
			builder = new Notification.Builder(this).setDefaults(sound ? Notification.DEFAULT_SOUND : 0);
		}
		builder.setSmallIcon(alarm ? android.R.drawable.ic_dialog_alert : android.R.drawable.ic_dialog_email)
				.setContentTitle(getString(alarm ? R.string.sb_new_alarm : R.string.sb_new_message))
				.setContentText(text).setTicker(text).setWhen(System.currentTimeMillis()).setAutoCancel(true)
				.setContentIntent(pi);
		if (unseen.size() > 1) {
			builder.setNumber(unseen.size());
		}
		nm.notify(id, builder.build());
	}
}
