/*
 * Tests the alert centre (FgAlertEvent), the AlarmService and PushService pollers, and
 * ConnectionChangeReceiver under Robolectric, using a logged-in PlayerClient that holds one
 * camera, Door. Each test adds records with PlayerClient.addAlarmRecord or addSystemMessage, opens
 * the centre through openCentre, then checks the list adapters against app().getAlarmList() and
 * getMsgList(). Screens and services started by taps are read back with waitForStarted and the
 * shadow application's started- and stopped-service queues. The centre's alarm adapter always
 * holds one row more than there are alarms, so alarm rows start at position 1.
 */
package com.MeldeRix;

import static com.MeldeRix.TestSupport.app;
import static com.MeldeRix.TestSupport.node;
import static com.MeldeRix.TestSupport.waitFor;
import static com.MeldeRix.TestSupport.waitForStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.LorraFen.R;
import com.MeldeRix.entity.AlertOption;
import com.MeldeRix.entity.ConnectionChangeReceiver;
import com.MeldeRix.utils.Utils;
import com.Player.Core.PlayerClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

/** The event centre, the alarm and message services and the network receiver. */
@RunWith(RobolectricTestRunner.class)
public class AlertTest {
	/**
	 * App data directory that holds the saved alarm and message lists; mkdirs makes sure it exists
	 * before the files inside it are deleted.
	 */
	private static final File APP_DIR = new File("/data/data/com.LorraFen");
	private PlayerClient pc;

	@Before
	public void setUp() {
		// Every test starts from a logged-in client with camera Door, whose device id is DOOR and
		// which has 1 channel.
		pc = TestSupport.loggedIn();
		TestSupport.addDevice(pc, null, "Door", "DOOR", 1);
		APP_DIR.mkdirs();
		// The saved lists and the alert options file are removed so that read flags, records and
		// notification settings from an earlier test cannot change the counts here.
		new File(APP_DIR, "AlarmList.xml").delete();
		new File(APP_DIR, "MsgList.xml").delete();
		new File(AcNativeSetting.SETTING_PATH).delete();
	}

	/**
	 * Sets up the centre and then blocks until the latest dialog is no longer showing, so the
	 * lists are filled before anyone asserts on them; this relies on the centre having shown a
	 * dialog while it loads.
	 */
	private FgAlertEvent openCentre(Intent it) throws Exception {
		final FgAlertEvent centre = Robolectric.buildActivity(FgAlertEvent.class, it).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !((android.app.Dialog) ShadowDialog.getLatestDialog()).isShowing();
			}
		});
		return centre;
	}

	private static ListView alarms(FgAlertEvent centre) {
		return (ListView) centre.findViewById(R.id.lvLive);
	}

	@Test
	public void centreShowsAlarmsAndMessagesFromItsTwoEntries() throws Exception {
		// With no records, opening the centre only shows the nodataerro toast.
		FgAlertEvent empty = openCentre(new Intent());
		assertEquals(empty.getString(R.string.nodataerro), ShadowToast.getTextOfLatestToast());

		// Yard is added so that the second alarm record belongs to a known device.
		TestSupport.addDevice(pc, null, "Yard", "YARD", 1);
		long now = System.currentTimeMillis();
		PlayerClient.addAlarmRecord("DOOR", 2, "someone at the door", now);
		// The Yard record is one second newer than the Door record, and the check below expects it
		// at index 0 of the alarm list.
		PlayerClient.addAlarmRecord("YARD", 2, "gate opened", now + 1000);
		PlayerClient.addSystemMessage(app().getString(R.string.custom_name), "Notice", "<b>new</b> firmware");
		AcMain main = Robolectric.buildActivity(AcMain.class).setup().get();
		// The main screen's message menu starts the centre; the intent it started is then opened
		// as a real activity.
		main.findViewById(R.id.menu_message).performClick();
		FgAlertEvent centre = openCentre(waitForStarted());
		// Two alarms give 1 + 2 rows in the alarm list, and the single system message gives one
		// row in lv_msg.
		assertEquals(1 + 2, alarms(centre).getAdapter().getCount());
		assertEquals(1, ((ListView) centre.findViewById(R.id.lv_msg)).getAdapter().getCount());
		assertEquals("Yard", app().getAlarmList().get(0).getName());

		// a device's own events list its alarms only, and a tap marks the row shown
		AcModifyDevice modify = Robolectric.buildActivity(AcModifyDevice.class,
				new Intent().putExtra("position", node("Door").node.dwNodeId)).setup().get();
		modify.findViewById(R.id.layout_m_event).performClick();
		Intent it = waitForStarted();
		assertEquals(FgAlertEvent.class.getName(), it.getComponent().getClassName());
		FgAlertEvent door = openCentre(it);
		// Door's own centre lists only Door's alarm, so it has 1 + 1 rows. Tapping row 1 clears
		// the new flag on alarm list index 1, which is Door's older record, while Yard's record at
		// index 0 stays new.
		assertEquals(1 + 1, alarms(door).getAdapter().getCount());
		alarms(door).performItemClick(null, 1, 1);
		assertFalse(app().getAlarmList().get(1).isNew());
		assertTrue(app().getAlarmList().get(0).isNew());
	}

	@Test
	public void readFlagsAreSavedAndSurviveTheNextRefresh() throws Exception {
		String first = PlayerClient.addAlarmRecord("DOOR", 2, "one", System.currentTimeMillis());
		PlayerClient.addAlarmRecord("DOOR", 5, "two", System.currentTimeMillis());
		PlayerClient.addSystemMessage(app().getString(R.string.custom_name), "Notice", "text");
		FgAlertEvent centre = openCentre(new Intent());
		// Both records get the current time, so the test does not assume their order. If the first
		// record sits at list index 0, its row is 1; otherwise its row is 2.
		int row = app().getAlarmList().get(0).getAlarmId().equals(first) ? 1 : 2;
		alarms(centre).performItemClick(null, row, row);
		ListView msgs = (ListView) centre.findViewById(R.id.lv_msg);
		// Tapping item_new in the first message row marks that message read.
		msgs.getAdapter().getView(0, null, msgs).findViewById(R.id.item_new).performClick();

		// Reopening the centre reloads the lists from the saved files, so the flags checked below
		// must have been saved.
		openCentre(new Intent());
		// Only the tapped record, whose id is first, may have isNew false; every other alarm stays
		// new.
		for (com.MeldeRix.entity.MessageInfo m : app().getAlarmList())
			assertEquals(!m.getAlarmId().equals(first), m.isNew());
		assertFalse(app().getMsgList().get(0).isNew());
	}

	@Test
	public void longPressDeletesOneAndDeleteAllClearsTheRest() throws Exception {
		PlayerClient.addAlarmRecord("DOOR", 2, "one", System.currentTimeMillis());
		PlayerClient.addAlarmRecord("DOOR", 2, "two", System.currentTimeMillis());
		PlayerClient.addAlarmRecord("DOOR", 2, "three", System.currentTimeMillis());
		FgAlertEvent centre = openCentre(new Intent());
		ListView lv = alarms(centre);
		// A long press on row 1 asks for confirmation, and the positive button deletes that alarm,
		// leaving 2 of the 3.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 1);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return app().getAlarmList().size() == 2;
			}
		});
		// The count is checked a second time through CommonData.getAllAlarmList, in addition to
		// the application list.
		assertEquals(2, com.MeldeRix.utils.CommonData.getAllAlarmList(centre, pc, "").size());

		// Delete all goes through the same confirmation dialog and empties the list.
		centre.findViewById(R.id.btn_delete_all).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return app().getAlarmList().isEmpty();
			}
		});
		assertEquals(0, com.MeldeRix.utils.CommonData.getAllAlarmList(centre, pc, "").size());
		// With no alarms left, the adapter still reports its one extra row.
		assertEquals(1, lv.getAdapter().getCount());
	}

	@Test
	public void servicesRunAfterLoginNotifyNewRecordsAndStopOnLogout() throws Exception {
		AcLogin login = Robolectric.buildActivity(AcLogin.class).setup().get();
		((EditText) login.findViewById(R.id.et_user)).setText("tester");
		((EditText) login.findViewById(R.id.et_password)).setText("secret1");
		login.findViewById(R.id.btn_login).performClick();
		String started = waitForStarted().getComponent().getClassName();
		// After login, AlarmService is expected as the first started service. If a second service
		// was recorded, it must be PushService; if not, the intent started after login must name
		// PushService.
		Intent s1 = shadowOf(app()).getNextStartedService(), s2 = shadowOf(app()).getNextStartedService();
		assertEquals(AlarmService.class.getName(), s1.getComponent().getClassName());
		assertEquals(PushService.class.getName(), s2 == null ? started : s2.getComponent().getClassName());

		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		AlarmService alarmService = Robolectric.buildService(AlarmService.class).create().get();
		AlertOption quiet = new AlertOption();
		// With ckwurao set to 1 in the saved options, a poll still takes in the new record but
		// posts no notification.
		quiet.ckwurao = 1;
		Utils.writeAlertOption(quiet, AcNativeSetting.SETTING_PATH);
		PlayerClient.addAlarmRecord("DOOR", 2, "first", System.currentTimeMillis());
		assertEquals(1, alarmService.pollOnce());
		assertEquals(0, shadowOf(nm).getAllNotifications().size());

		AlertOption voice = new AlertOption();
		// With ckVioce set to 1, the next record produces one notification on the alarm channel.
		voice.ckVioce = 1;
		Utils.writeAlertOption(voice, AcNativeSetting.SETTING_PATH);
		PlayerClient.addAlarmRecord("DOOR", 2, "second", System.currentTimeMillis());
		assertEquals(1, alarmService.pollOnce());
		// A second poll finds nothing new, so a record is counted and notified only once.
		assertEquals(0, alarmService.pollOnce());
		assertEquals(2, app().getAlarmList().size());
		// The later record comes first in the alarm list.
		assertEquals("second", app().getAlarmList().get(0).getMessage());
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		assertEquals("alarm", shadowOf(nm).getAllNotifications().get(0).getChannelId());

		PushService pushService = Robolectric.buildService(PushService.class).create().get();
		PlayerClient.addSystemMessage(app().getString(R.string.custom_name), "Notice", "text");
		assertEquals(1, pushService.pollOnce());
		assertEquals(1, app().getMsgList().size());

		AcMain main = Robolectric.buildActivity(AcMain.class).setup().get();
		main.findViewById(R.id.menu_more).performClick();
		// Running the main looper lets the more page appear before its logout row is tapped.
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.more_logout).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return app().getUserInfo() == null;
			}
		});
		// Logout must clear the user and stop at least one service before the login screen is
		// started again.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(app()).getNextStoppedService() != null;
			}
		});
		Intent back = waitForStarted();
		assertEquals(AcLogin.class.getName(), back.getComponent().getClassName());
		// The default of 1 makes the check fail if logout never wrote auto; logout must store 0.
		assertEquals(0, app().getSharedPreferences(AcAccountManage.class.getSimpleName(), 0).getInt("auto", 1));
	}

	@Test
	public void receiverStopsAlarmsWhenTheNetworkGoesAndStartsThemWhenItReturns() {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The connected network is kept so it can be restored after the disconnect is simulated.
		android.net.NetworkInfo up = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		new ConnectionChangeReceiver().onReceive(app(), new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertEquals(app().getString(R.string.your_network_has_disconnected), ShadowToast.getTextOfLatestToast());
		// With no active network, the receiver shows the disconnected toast, stops AlarmService
		// and starts no service.
		assertEquals(AlarmService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
		assertNull(shadowOf(app()).getNextStartedService());

		shadowOf(cm).setActiveNetworkInfo(up);
		new ConnectionChangeReceiver().onReceive(app(), new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Once the saved network is back, the same broadcast starts AlarmService again.
		assertEquals(AlarmService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
		assertTrue(up.isConnected());
	}
}
