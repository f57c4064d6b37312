/*
 * Tests the per-device settings screens: alert settings with motion level, camera parameters,
 * device time, device password, device information, video encoding and the Wi-Fi list. They run
 * against a logged-in PlayerClient holding camera Door (DOOR, 1 channel) and NVR (4 channels).
 * Screens open through forDevice, and each test waits for their background work with a dialog
 * check, waitToast or waitFinish before it reads values back from the client or from PlayerCore.
 * PlayerCore.offlineDevices and motionSettings are static, so setUp clears both to keep one test's
 * failures and motion data out of the next.
 */
package com.MeldeRix;

import static com.MeldeRix.TestSupport.app;
import static com.MeldeRix.TestSupport.node;
import static com.MeldeRix.TestSupport.waitFor;
import static com.MeldeRix.TestSupport.waitForStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.LorraFen.R;
import com.MeldeRix.ui.wheelview.WheelView;
import com.MeldeRix.utils.CommonData;
import com.MeldeRix.utils.Utils;
import com.Player.Core.PlayerClient;
import com.Player.Core.PlayerCore;
import com.Player.Source.TAlarmMotionDetect;
import com.Player.Source.TAlarmSetInfor;
import com.Player.Source.TCameraParam;
import com.Player.Source.TDateTime;
import com.Player.Source.TVideoEncode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** The device settings screens opened from AcModifyDevice. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsTest {
	private PlayerClient pc;

	@Before
	public void setUp() {
		pc = TestSupport.loggedIn();
		// Left uncleared, an id added to offlineDevices by a failure test would make every later
		// save for that device fail.
		PlayerCore.offlineDevices.clear();
		PlayerCore.motionSettings.clear();
		TestSupport.addDevice(pc, null, "Door", "DOOR", 1);
		TestSupport.addDevice(pc, null, "NVR", "NVR", 4);
	}

	/**
	 * Puts the same id in both the currentId and deviceName extras; callers pass ids such as DOOR
	 * or NVR-1.
	 */
	private static Intent forDevice(String id) {
		return new Intent().putExtra("currentId", id).putExtra("deviceName", id);
	}

	/**
	 * Polls until the latest toast has exactly the text of that resource. A toast with the same
	 * text left from an earlier step would satisfy the wait at once, so consecutive waits should
	 * expect different texts, as the password loop does.
	 */
	private static void waitToast(final Activity a, final int res) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.getString(res).equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/**
	 * Polls until the activity has called finish, which these screens do after a successful save
	 * or a failed read.
	 */
	private static void waitFinish(final Activity a) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
	}

	/**
	 * Waits for the loading dialog to close, so the toggles and the level label already show the
	 * device's values.
	 */
	private AcAlertSettings openAlertSettings(String id) throws Exception {
		final AcAlertSettings s = Robolectric.buildActivity(AcAlertSettings.class, forDevice(id)).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !((Dialog) ShadowDialog.getLatestDialog()).isShowing();
			}
		});
		return s;
	}

	@Test
	public void alertSettingsPickALevelAndSaveOnlyWhatChanged() throws Exception {
		// The sensor_type labels are indexed by level minus one: the picker row at position 4
		// returns Sensor 5, and the screen then shows levels[4].
		String[] levels = app().getResources().getStringArray(R.array.sensor_type);
		AcAlertSettings s = openAlertSettings("DOOR");
		assertEquals(levels[2], ((TextView) s.findViewById(R.id.tv_sensor)).getText().toString());
		assertFalse(((ToggleButton) s.findViewById(R.id.toggle_notify)).isChecked());

		// nothing changed: nothing is sent and the screen stays
		s.findViewById(R.id.save_btn).performClick();
		// Running the main looper gives any posted save or finish a chance to happen, so the
		// checks below prove that nothing was sent.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(s.isFinishing());
		// bIfSetAlarm still reads 0, so a save with no changes sent no alarm settings.
		assertEquals(0, CommonData.GetAlarm(pc, "DOOR").bIfSetAlarm);

		s.findViewById(R.id.rl_sensor_level).performClick();
		Intent pick = waitForStarted();
		// The picker is built from the intent the settings screen started, and its result is
		// passed back with receiveResult below.
		AcAlarmMotionDetect detect = Robolectric.buildActivity(AcAlarmMotionDetect.class, pick).setup().get();
		((ListView) detect.findViewById(R.id.list)).performItemClick(null, 4, 4);
		assertEquals(5, shadowOf(detect).getResultIntent().getIntExtra("Sensor", 0));
		shadowOf(s).receiveResult(pick, Activity.RESULT_OK, shadowOf(detect).getResultIntent());
		assertEquals(levels[4], ((TextView) s.findViewById(R.id.tv_sensor)).getText().toString());

		((ToggleButton) s.findViewById(R.id.toggle_notify)).setChecked(true);
		// Turning on notify and picking a new level both change, so this save writes the alarm
		// settings and the motion level, then closes the screen.
		s.findViewById(R.id.save_btn).performClick();
		waitFinish(s);
		TAlarmSetInfor alarm = CommonData.GetAlarm(pc, "DOOR");
		// Notify is now on for this phone according to the saved alarm settings.
		assertTrue(Utils.showIfNotify(s, alarm));
		TAlarmMotionDetect motion = new TAlarmMotionDetect();
		new PlayerCore(s).CameraGetAlarmMotion("DOOR", motion);
		assertEquals(5, motion.iLevel);
	}

	@Test
	public void failedMotionSaveRestoresTheToggleAndLevelZeroHidesTheRows() throws Exception {
		AcAlertSettings s = openAlertSettings("DOOR");
		ToggleButton motion = (ToggleButton) s.findViewById(R.id.toggle_action_switch);
		motion.setChecked(true);
		// With DOOR offline, the motion save is expected to fail with modify_failed.
		PlayerCore.offlineDevices.add("DOOR");
		s.findViewById(R.id.save_btn).performClick();
		waitToast(s, R.string.modify_failed);
		// After the failure, the toggle returns to its previous state instead of showing a value
		// the device never accepted.
		assertFalse(motion.isChecked());

		TAlarmMotionDetect none = new TAlarmMotionDetect();
		// A TAlarmMotionDetect left as constructed, stored for NVR-1, makes the screen hide both
		// the sensor level row and the motion toggle row.
		PlayerCore.motionSettings.put("NVR-1", none);
		AcAlertSettings unsupported = openAlertSettings("NVR-1");
		assertEquals(View.GONE, unsupported.findViewById(R.id.rl_sensor_level).getVisibility());
		assertEquals(View.GONE, unsupported.findViewById(R.id.rl_action_toggle).getVisibility());
	}

	@Test
	public void failedLevelSaveKeepsTheSwitchAndTheLevelIsSentAgain() throws Exception {
		AcAlertSettings s = openAlertSettings("DOOR");
		s.findViewById(R.id.rl_sensor_level).performClick();
		// A picked level of 5 is delivered straight to the screen, without building the picker.
		shadowOf(s).receiveResult(waitForStarted(), Activity.RESULT_OK, new Intent().putExtra("Sensor", 5));
		PlayerCore.offlineDevices.add("DOOR");
		s.findViewById(R.id.save_btn).performClick();
		waitToast(s, R.string.modify_failed);
		// The failed level save leaves the motion switch off.
		assertFalse(((ToggleButton) s.findViewById(R.id.toggle_action_switch)).isChecked());

		PlayerCore.offlineDevices.remove("DOOR");
		// The second save goes out once the device is reachable again. It still carries level 5,
		// so a failed change stays pending until it succeeds, and bIfEnable stays 0.
		s.findViewById(R.id.save_btn).performClick();
		waitFinish(s);
		TAlarmMotionDetect motion = new TAlarmMotionDetect();
		new PlayerCore(s).CameraGetAlarmMotion("DOOR", motion);
		assertEquals(5, motion.iLevel);
		assertEquals(0, motion.bIfEnable);
	}

	@Test
	public void notifyMatchesOnlyThisPhone() {
		TAlarmSetInfor info = new TAlarmSetInfor();
		// A phone id other than this phone's does not turn notify on; only Utils.getImsi(app()) in
		// phoneIds does.
		info.phoneIds.add("another-phone");
		assertFalse(Utils.showIfNotify(app(), info));
		info.phoneIds.add(Utils.getImsi(app()));
		assertTrue(Utils.showIfNotify(app(), info));
	}

	@Test
	public void pictureFlipTogglesAndAFailedReadCloses() throws Exception {
		final AcCameraParameters p = Robolectric.buildActivity(AcCameraParameters.class, forDevice("DOOR")).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !((Dialog) ShadowDialog.getLatestDialog()).isShowing();
			}
		});
		// The rotate row flips the picture and saves it, and the screen closes after the save.
		p.findViewById(R.id.camera_rotate).performClick();
		waitFinish(p);
		TCameraParam param = new TCameraParam();
		pc.CameraGetCameraParam("DOOR", param);
		assertEquals(1, param.iIfPictureFlip);

		// With NVR offline, reading parameters for NVR-1 fails, and the screen closes with the
		// get_parameters_failed toast.
		PlayerClient.offlineDevices.add("NVR");
		AcCameraParameters failed = Robolectric.buildActivity(AcCameraParameters.class, forDevice("NVR-1")).setup().get();
		waitFinish(failed);
		assertEquals(failed.getString(R.string.get_parameters_failed), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void deviceTimeIsShownAndSetFromThePhone() throws Exception {
		TDateTime old = new TDateTime();
		old.iYear = 2020;
		old.iMonth = old.iDay = 1;
		// Setting the device clock to 2020-01-01 first makes the later sync visible as a change of
		// the shown year.
		pc.CameraSetDevTime("DOOR", old);
		// opened from the camera parameters of the device
		AcCameraParameters p = Robolectric.buildActivity(AcCameraParameters.class, forDevice("DOOR")).setup().get();
		p.findViewById(R.id.layout_m_time).performClick();
		// The time screen is opened with the intent that the parameters screen's time row started.
		final AcDevTime t = Robolectric.buildActivity(AcDevTime.class, waitForStarted()).setup().get();
		final TextView dev = (TextView) t.findViewById(R.id.tv_dev_time);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return dev.getText().toString().startsWith("2020");
			}
		});
		// Sync writes the phone's time to the device; the label stops showing 2020, and the device
		// year then equals the phone's current year.
		t.findViewById(R.id.btn_sync).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !dev.getText().toString().startsWith("2020");
			}
		});
		TDateTime now = new TDateTime();
		pc.CameraGetDevTime("DOOR", now);
		assertEquals(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR), now.iYear);
	}

	@Test
	public void devicePasswordNeedsTheOldOneAndAMatchingNewOne() throws Exception {
		AcDevSetPassword s = Robolectric.buildActivity(AcDevSetPassword.class, forDevice("DOOR")).setup().get();
		// The tries are checked in order. New passwords that differ give different_password.
		// Matching ones with a wrong old password give password_error. Matching ones with the same
		// old field as the first try give modify_success, leaving new1 stored on the device.
		String[][] tries = { { "", "new1", "new2" }, { "wrong", "new1", "new1" }, { "", "new1", "new1" } };
		int[] answers = { R.string.different_password, R.string.password_error, R.string.modify_success };
		for (int i = 0; i < tries.length; i++) {
			((EditText) s.findViewById(R.id.old_password)).setText(tries[i][0]);
			((EditText) s.findViewById(R.id.new_password)).setText(tries[i][1]);
			((EditText) s.findViewById(R.id.again_password)).setText(tries[i][2]);
			s.findViewById(R.id.btn_save).performClick();
			waitToast(s, answers[i]);
		}
		assertEquals("new1", pc.QueryDevNodeInfo(node("Door").node).pDevPwd);
	}

	@Test
	public void deviceInformationShowsWhatTheDeviceReports() throws Exception {
		// The info screen fills its labels in the background, so the test waits for the channel
		// label to mention 4 before checking the id and the model.
		final AcDevInfo info = Robolectric.buildActivity(AcDevInfo.class, forDevice("NVR")).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) info.findViewById(R.id.tv_info_channels)).getText().toString().contains("4");
			}
		});
		assertEquals("NVR", ((TextView) info.findViewById(R.id.tv_info_id)).getText().toString());
		assertEquals("DVR-4CH", ((TextView) info.findViewById(R.id.tv_info_model)).getText().toString());
	}

	@Test
	public void encodingIsChosenOnTheWheelsAndSaved() throws Exception {
		AcDevCode code = Robolectric.buildActivity(AcDevCode.class, forDevice("DOOR").putExtra("iChNo", 0)).setup().get();
		// Running the main looper lets the current encoding load before the resolution row is
		// tapped.
		shadowOf(Looper.getMainLooper()).idle();
		code.findViewById(R.id.row_resolution).performClick();
		Dialog wheels = ShadowDialog.getLatestDialog();
		((WheelView) wheels.findViewById(R.id.wv_resolute)).setCurrentItem(7);
		((WheelView) wheels.findViewById(R.id.wv_rate)).setCurrentItem(2);
		wheels.findViewById(R.id.btn_sure).performClick();
		assertEquals("1080P", ((TextView) code.findViewById(R.id.row_resolution_value)).getText().toString());
		// Save writes the encoding for channel 0, the channel given in iChNo, and closes the
		// screen.
		code.findViewById(R.id.btn_save).performClick();
		waitFinish(code);
		TVideoEncode e = new TVideoEncode();
		pc.CameraGetVideoEncode("DOOR", 0, e);
		assertEquals("1080P", e.sResolution);
		assertEquals("64", e.sBitRate);
	}

	@Test
	public void wifiListSetsTheTappedNetwork() throws Exception {
		// DOOR reports two networks, so the list should end with two rows, home at position 0 and
		// office at position 1.
		PlayerClient.wifiLists.put("DOOR", new String[] { "home", "office" });
		AcWifiList wifi = Robolectric.buildActivity(AcWifiList.class,
				new Intent().putExtra("currentId", node("Door").node.dwNodeId)).setup().get();
		final ListView lv = (ListView) wifi.findViewById(R.id.lv_wifi);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter().getCount() == 2;
			}
		});
		lv.performItemClick(null, 1, 1);
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		// The password field is the first child of the dialog's custom view.
		EditText pwd = (EditText) ((android.view.ViewGroup) ask.findViewById(android.R.id.custom)).getChildAt(0);
		pwd.setText("s3cret");
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return PlayerClient.getDeviceWifi("DOOR") != null;
			}
		});
		// getDeviceWifi returns the network name at index 0 and the password at index 1.
		assertEquals("office", PlayerClient.getDeviceWifi("DOOR")[0]);
		assertEquals("s3cret", PlayerClient.getDeviceWifi("DOOR")[1]);
	}
}
