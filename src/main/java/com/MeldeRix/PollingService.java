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
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;

import com.MeldeRix.entity.AlertOption;
import com.MeldeRix.entity.MessageInfo;
import com.MeldeRix.utils.ReadRecord;
import com.MeldeRix.utils.SaveRecord;
import com.MeldeRix.utils.Utils;
import com.Player.Core.PlayerClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Shared part of AlarmService and PushService: asks the platform every few seconds, on a worker
 * thread, for the account's records (alarms or system messages), adds those whose alarmId the
 * app's list does not hold yet, saves the list the way SearchMsgThread does and posts one
 * notification for the records never seen before, unless do-not-disturb is on (sound when the
 * voice alert is on). The list is changed on the main thread only, where the screens read it.
 */
abstract class PollingService extends Service {

	static final String TAG = "PollingService";

	/** Milliseconds between two polls. */
	public static volatile long pollIntervalMs = 5000L;
	/** Alert options written by AcNativeSetting (do-not-disturb, voice alert). */
	public static volatile String settingPath = "/sdcard/NewUMEye/setting.dat";

	/** Screen told on the main thread when a poll has added entries (FgAlertEvent while open). */
	private static FgAlertEvent.ShowMsgNumberListener updateListener;

	protected AppMain appMain;
	private Handler mainHandler;
	private volatile boolean running;
	private Thread worker;

	static synchronized void setUpdateListener(FgAlertEvent.ShowMsgNumberListener l) {
		updateListener = l;
	}

	static synchronized void clearUpdateListener(FgAlertEvent.ShowMsgNumberListener l) {
		if (updateListener == l) {
			updateListener = null;
		}
	}

	static synchronized FgAlertEvent.ShowMsgNumberListener getUpdateListener() {
		return updateListener;
	}

	/** Reads the records from the platform; runs on the worker thread. */
	abstract List<MessageInfo> fetch(PlayerClient pc);

	/** The app's list the records go into (main thread). */
	abstract List<MessageInfo> target();

	/** The file the list is saved to. */
	abstract String recordPath();

	/** Tells the open screen how many entries were added. */
	abstract void tell(FgAlertEvent.ShowMsgNumberListener l, int added);

	abstract int notificationId();

	abstract String channelId(boolean sound);

	abstract int channelName(boolean sound);

	/** Title for the notification; text of one record, or of several with their number. */
	abstract int titleRes();

	abstract int manyTextRes();

	abstract int iconRes();

	/** Takes the start extras; the default keeps none. */
	void readExtras(Intent intent) {
	}

	@Override
	public void onCreate() {
		super.onCreate();
		appMain = (AppMain) getApplication();
		mainHandler = new Handler(Looper.getMainLooper());
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			readExtras(intent);
		}
		startPolling();
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		stopPolling();
		super.onDestroy();
	}

	public boolean isPolling() {
		return running;
	}

	synchronized void startPolling() {
		if (running) {
			return;
		}
		running = true;
		worker = new Thread(getClass().getSimpleName()) {
			@Override
			public void run() {
				while (running) {
					try {
						PlayerClient pc = appMain.getPlayerclient();
						if (pc != null) {
							final List<MessageInfo> fetched = fetch(pc);
							if (fetched != null && !fetched.isEmpty() && running) {
								mainHandler.post(new Runnable() {
									@Override
									public void run() {
										if (running) {
											deliver(fetched);
										}
									}
								});
							}
						}
					} catch (Exception e) {
						Log.w(TAG, "poll failed", e);
					}
					try {
						Thread.sleep(pollIntervalMs);
					} catch (InterruptedException e) {
						break;
					}
				}
			}
		};
		worker.start();
	}

	synchronized void stopPolling() {
		running = false;
		if (worker != null) {
			worker.interrupt();
			worker = null;
		}
	}

	/**
	 * One poll done on the calling thread (the main thread): fetches and delivers; returns how
	 * many records were added to the app's list.
	 */
	public int pollOnce() {
		PlayerClient pc = appMain.getPlayerclient();
		if (pc == null) {
			return 0;
		}
		List<MessageInfo> fetched = fetch(pc);
		return fetched == null ? 0 : deliver(fetched);
	}

	/**
	 * Adds the records whose alarmId the app's list lacks. A record already in the saved file
	 * keeps its read state and raises no notification; one never seen is new and is notified.
	 * Returns the number added.
	 */
	int deliver(List<MessageInfo> fetched) {
		List<MessageInfo> list = target();
		Set<String> known = new HashSet<String>();
		for (MessageInfo m : list) {
			known.add(idOf(m));
		}
		String path = recordPath();
		Map<String, MessageInfo> stored = null;
		List<MessageInfo> unseen = new ArrayList<MessageInfo>();
		int added = 0;
		for (MessageInfo m : fetched) {
			if (m == null) {
				continue;
			}
			String id = idOf(m);
			if (known.contains(id)) {
				continue;
			}
			known.add(id);
			if (stored == null) {
				stored = new HashMap<String, MessageInfo>();
				for (MessageInfo s : ReadRecord.readEventRecord(path)) {
					stored.put(idOf(s), s);
				}
			}
			MessageInfo saved = stored.get(id);
			if (saved != null) {
				m.setNew(saved.isNew());
			} else {
				m.setNew(true);
				unseen.add(m);
			}
			list.add(m);
			added++;
		}
		if (added == 0) {
			return 0;
		}
		SaveRecord.saveEventXml(path, list);
		FgAlertEvent.ShowMsgNumberListener l = getUpdateListener();
		if (l != null) {
			tell(l, unseen.size());
		}
		if (!unseen.isEmpty()) {
			notifyNew(unseen);
		}
		return added;
	}

	static String idOf(MessageInfo m) {
		String id = m.getAlarmId();
		return id == null ? "" : id;
	}

	/** Posts (or replaces) this service's notification, unless do-not-disturb is on. */
	void notifyNew(List<MessageInfo> unseen) {
		AlertOption option = Utils.readAlertOption(settingPath);
		if (option.ckwurao == 1) {
			Log.d(TAG, "do not disturb: " + unseen.size() + " new");
			return;
		}
		boolean sound = option.ckVioce == 1;
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		if (nm == null) {
			return;
		}
		String title = getString(titleRes());
		String text;
		if (unseen.size() == 1) {
			MessageInfo m = unseen.get(0);
			String name = m.getName();
			if (TextUtils.isEmpty(name)) {
				name = m.getTitle();
			}
			String message = m.getMessage() == null ? "" : Html.fromHtml(m.getMessage()).toString().trim();
			text = TextUtils.isEmpty(name) ? message : name + ": " + message;
		} else {
			text = getString(manyTextRes(), unseen.size());
		}

		Intent open = new Intent(this, FgAlertEvent.class);
		open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		int piFlags = PendingIntent.FLAG_UPDATE_CURRENT;
		if (Build.VERSION.SDK_INT >= 23) {
			piFlags |= PendingIntent.FLAG_IMMUTABLE;
		}
		PendingIntent pi = PendingIntent.getActivity(this, notificationId(), open, piFlags);

		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			String channel = channelId(sound);
			if (nm.getNotificationChannel(channel) == null) {
				NotificationChannel ch = new NotificationChannel(channel, getString(channelName(sound)),
						sound ? NotificationManager.IMPORTANCE_DEFAULT : NotificationManager.IMPORTANCE_LOW);
				if (!sound) {
					ch.setSound(null, null);
				}
				nm.createNotificationChannel(ch);
			}
			builder = new Notification.Builder(this, channel);
		} else {
			builder = new Notification.Builder(this);
			if (sound) {
				builder.setDefaults(Notification.DEFAULT_SOUND);
			}
		}
		builder.setSmallIcon(iconRes()).setContentTitle(title).setContentText(text).setTicker(text)
				.setWhen(System.currentTimeMillis()).setAutoCancel(true).setContentIntent(pi);
		if (unseen.size() > 1) {
			builder.setNumber(unseen.size());
		}
		nm.notify(notificationId(), builder.build());
	}
}
