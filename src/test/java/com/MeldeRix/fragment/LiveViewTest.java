/*
 * Drives AcMain's live page under Robolectric. setUp logs in, adds an eight-channel NVR, a camera
 * Door and a camera Yard, builds AcMain and takes the FgPlay shown in its main content. Yard is
 * listed offline on the platform. Connecting and frames come from worker threads that post to the
 * main looper, so the tests click, then wait on the tvState text or on a PlayerCore state rather
 * than asserting at once. Helpers read a view's text, click and idle, send bare touch events, and
 * report which drawable resource an ImageButton shows.
 */
package com.MeldeRix.fragment;

import static com.MeldeRix.TestSupport.app;
import static com.MeldeRix.TestSupport.node;
import static com.MeldeRix.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.BitmapFactory;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import com.LorraFen.R;
import com.MeldeRix.AcMain;
import com.MeldeRix.TestSupport;
import com.MeldeRix.entity.Config;
import com.MeldeRix.entity.PlayLayout;
import com.MeldeRix.utils.CommonData;
import com.MeldeRix.utils.SharedPrefsUtil;
import com.MeldeRix.utils.Utils;
import com.Player.Core.PlayerClient;
import com.Player.Core.PlayerCore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

/** The live view FgPlay with its PlayLayout, as AcMain shows it. */
@RunWith(RobolectricTestRunner.class)
public class LiveViewTest {
	private PlayerClient pc;
	private ActivityController<AcMain> controller;
	private AcMain main;
	private FgPlay fg;

	/** Root: DVR NVR (8 channels), camera Door, camera Yard (offline). */
	@Before
	public void setUp() {
		pc = TestSupport.loggedIn();
		PlayerCore.connectDelayMs = 50;
		PlayerCore.frameIntervalMs = 50;
		// The offline set is static, so it is cleared of anything an earlier test left. Yard is
		// then marked offline through the platform's own set, which makes the device list report
		// it as offline.
		PlayerCore.offlineDevices.clear();
		PlayerClient.offlineDevices.add("YARD");
		TestSupport.addDevice(pc, null, "NVR", "NVR", 8);
		TestSupport.addDevice(pc, null, "Door", "DOOR", 1);
		TestSupport.addDevice(pc, null, "Yard", "YARD", 1);
		// Stored PTZ step length; the up-button check expects this 7 back from GetLastPtzStep.
		SharedPrefsUtil.putValue(app(), "progresslength", 7);
		controller = Robolectric.buildActivity(AcMain.class).setup();
		main = controller.get();
		// Runs what the setup posted to the main looper, so the fragment is in place before
		// findFragmentById looks it up.
		shadowOf(Looper.getMainLooper()).idle();
		fg = (FgPlay) main.getSupportFragmentManager().findFragmentById(R.id.main_content);
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/**
	 * Polls through waitFor until the view shows the given string resource, so it fails with an
	 * AssertionError after 10 s instead of hanging.
	 */
	private void waitText(final int id, final int res) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(id).equals(main.getString(res));
			}
		});
	}

	private void click(int id) {
		main.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A one-pointer event at (1, 1) whose down time and event time are equal. It suits
	 * press-and-hold controls, where only the action matters.
	 */
	private static void touch(View v, int action) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 1, 1, 0));
	}

	/**
	 * Clicking item index of the channel strip starts that channel, and the method returns once
	 * the state text reads "playing".
	 */
	private void playChannel(int index) throws Exception {
		((com.MeldeRix.ui.component.HorizontalListView) main.findViewById(R.id.layout_channel))
				.performItemClick(null, index, index);
		waitText(R.id.tvState, R.string.playing);
	}

	/**
	 * Robolectric's shadow reports the resource id the button's drawable was created from, so icon
	 * swaps can be checked by id.
	 */
	private static int resOf(View v) {
		return shadowOf(((ImageButton) v).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void stripPlaysChannelsStopsAndChoosesFromList() throws Exception {
		// The device strip lists the three root devices. The channel strip shows eight entries,
		// matching the NVR's eight channels.
		assertEquals(3, fg.dvrAdapter.getCount());
		android.graphics.Bitmap thumb = android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888);
		fg.dvrAdapter.addBitmap(0, thumb);
		assertEquals(8, fg.chAdapter.getCount());
		((com.MeldeRix.ui.component.HorizontalListView) main.findViewById(R.id.layout_channel))
				.performItemClick(null, 1, 1);
		// Right after the click the state is still "connecting"; "playing" arrives later from the
		// worker thread.
		assertEquals(main.getString(R.string.connecting), text(R.id.tvState));
		waitText(R.id.tvState, R.string.playing);
		// Index 1 is the second channel, which the platform names CH2.
		assertEquals("CH2", text(R.id.tv_title));

		// The same button toggles: the first press stops the stream and the second starts it
		// again.
		click(R.id.playview_cloud_stop);
		waitText(R.id.tvState, R.string.stop);
		click(R.id.playview_cloud_stop);
		waitText(R.id.tvState, R.string.playing);

		((com.MeldeRix.ui.component.HorizontalListView) main.findViewById(R.id.layout_dvr)).performItemClick(null, 2, 2);
		((com.MeldeRix.ui.component.HorizontalListView) main.findViewById(R.id.layout_channel)).performItemClick(null, 0, 0);
		// Yard is at index 2 of the device strip, and its only channel is refused with a toast
		// because Yard was marked offline in setUp.
		assertEquals(main.getString(R.string.camera_offline), ShadowToast.getTextOfLatestToast());

		// The static flag marks that the list was opened to pick something to play; choosing a
		// device clears it and returns to the live page.
		click(R.id.menu_btn1);
		assertTrue(AcMain.isChooseToPlay);
		FgListManagerNew list = (FgListManagerNew) main.getSupportFragmentManager().findFragmentById(R.id.main_content);
		// The list fills asynchronously, so the test waits until all three root devices are
		// present before picking one.
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.nodeList.size() == 3;
			}
		});
		// The index comes from the list's own order, so the test does not depend on how the list
		// sorts its nodes.
		int door = list.nodeList.indexOf(node("Door"));
		((android.widget.ListView) main.findViewById(R.id.lvLive)).performItemClick(null, door, door);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(AcMain.isChooseToPlay);
		waitText(R.id.tvState, R.string.playing);
		assertEquals("Door", text(R.id.tv_title));

		// a device added from the page's own Add button shows in the strip on return
		click(R.id.add_device);
		// The add screen is built from the intent the page started. Once it finishes, its result
		// is handed back to AcMain through receiveResult, as a real return would do.
		android.content.Intent it = TestSupport.waitForStarted();
		com.MeldeRix.AcAddP2PDevice add = Robolectric.buildActivity(com.MeldeRix.AcAddP2PDevice.class, it).setup().get();
		((android.widget.EditText) add.findViewById(R.id.et_device_name)).setText("Porch");
		((android.widget.EditText) add.findViewById(R.id.et_device_id)).setText("PORCH01");
		add.findViewById(R.id.btn_save).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return add.isFinishing();
			}
		});
		shadowOf(main).receiveResult(it, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		// The strip now has four rows: the three from setUp plus Porch.
		assertEquals(4, fg.dvrAdapter.getCount());
		// the longer strip takes a thumbnail for its new row too
		fg.dvrAdapter.addBitmap(3, thumb);
	}

	@Test
	public void splitShowsPanesPagesAndSelectsChannel() throws Exception {
		// the device list's "Play all" of a DVR plays its channels on the live page
		click(R.id.menu_devices);
		// The list holds the same three root devices. Its item view for the NVR is built directly
		// so that its "Play all" button can be clicked.
		final FgListManagerNew list = (FgListManagerNew) main.getSupportFragmentManager().findFragmentById(R.id.main_content);
		final android.widget.ListView lv = (android.widget.ListView) main.findViewById(R.id.lvLive);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter().getCount() == 3;
			}
		});
		int nvr = list.nodeList.indexOf(node("NVR"));
		lv.getAdapter().getView(nvr, null, lv).findViewById(R.id.item_play_all).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// "Play all" switches back to the very same FgPlay instance, not a new one.
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_content) == fg);
		PlayLayout layout = fg.playLayout;
		waitText(R.id.tvState, R.string.playing);
		// In the four-pane split the test waits until the fourth pane's core reaches state 2, the
		// code that stateTextForEachCode maps to "playing".
		click(R.id.rb_prew4);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return layout.getPlayerCore(3) != null && layout.getPlayerCore(3).GetPlayerState() == 2;
			}
		});
		assertEquals(View.VISIBLE, layout.getPane(3).getVisibility());
		assertEquals(View.GONE, layout.getPane(4).getVisibility());
		// Channel device ids are the DVR id plus "-" and the channel number, so pane 3 shows
		// NVR-4.
		assertEquals("NVR-4", layout.getPlayerCore(3).GetDeviceId());

		// A down/up pair 50 ms apart at the centre of pane 2 counts as a tap. It selects that
		// pane, and the channel strip follows to CH3, the channel shown there.
		View pane = layout.getPane(2);
		long t = SystemClock.uptimeMillis();
		float x = pane.getLeft() + pane.getWidth() / 2f, y = pane.getTop() + pane.getHeight() / 2f;
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, layout.getSelectedIndex());
		assertEquals(node("CH3").node.dwNodeId, fg.chAdapter.getCurrentNodeId());

		// one pane keeps the selected channel; sixteen show the whole DVR on one page
		click(R.id.rb_prew1);
		assertEquals("NVR-3", layout.getPlayerCore(0).GetDeviceId());
		assertEquals(View.GONE, layout.getPane(1).getVisibility());
		click(R.id.rb_prew16);
		assertEquals(2, layout.getSelectedIndex());
		assertEquals(View.VISIBLE, layout.getPane(15).getVisibility());

		// portrait panes are fitted, until the stretch setting is turned on
		assertEquals(android.widget.ImageView.ScaleType.FIT_CENTER, layout.getPane(0).getScaleType());
		// The scale setting is stored first. FgPlay only applies it after switching to fragment 3
		// and back to 0, which makes the live page show again.
		SharedPrefsUtil.putValue(app(), "screen_scale", 1);
		main.fragmentTransaction(3);
		main.fragmentTransaction(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(android.widget.ImageView.ScaleType.FIT_XY, layout.getPane(0).getScaleType());
	}

	@Test
	public void streamAudioTalkAndPtzControls() throws Exception {
		playChannel(0);
		int stream = fg.playLayout.getStreamType();
		click(R.id.playview_cloud_stream);
		// Each press flips the stream type between 0 and 1. The icon then shows playview_sd for
		// type 1 and playview_hd otherwise.
		assertEquals(1 - stream, fg.playLayout.getStreamType());
		assertEquals(fg.playLayout.getStreamType() == 1 ? R.drawable.playview_sd : R.drawable.playview_hd,
				resOf(main.findViewById(R.id.playview_cloud_stream)));

		click(R.id.playview_cloud_sound);
		assertTrue(fg.playLayout.getAudio());
		assertEquals(R.drawable.playview_cloud_sound_h, resOf(main.findViewById(R.id.playview_cloud_sound)));

		// Talking is push-to-talk: holding the talk view down turns it on, and lifting turns it
		// off.
		click(R.id.playview_cloud_talk);
		View talk = main.findViewById(R.id.talk);
		assertEquals(View.VISIBLE, talk.getVisibility());
		touch(talk, MotionEvent.ACTION_DOWN);
		assertTrue(fg.playLayout.isPPT());
		touch(talk, MotionEvent.ACTION_UP);
		assertFalse(fg.playLayout.isPPT());

		// The control button shows the direction pad. Pressing up sends MD_UP with the stored step
		// 7, releasing sends MD_STOP, and a second press hides the pad as INVISIBLE, not GONE.
		click(R.id.playview_cloud_control);
		View up = main.findViewById(R.id.btn_up);
		assertEquals(View.VISIBLE, up.getVisibility());
		PlayerCore core = fg.playLayout.getPlayerCore(fg.playLayout.getSelectedIndex());
		touch(up, MotionEvent.ACTION_DOWN);
		assertEquals(FgPlay.MD_UP, core.GetLastPtzCommand());
		assertEquals(7, core.GetLastPtzStep());
		touch(up, MotionEvent.ACTION_UP);
		assertEquals(FgPlay.MD_STOP, core.GetLastPtzCommand());
		click(R.id.playview_cloud_control);
		assertEquals(View.INVISIBLE, up.getVisibility());
	}

	@Test
	public void snapshotAndRecordingLandInTheImageFolder() throws Exception {
		CheckBox record = (CheckBox) main.findViewById(R.id.btn_record);
		// Pressing record before any channel plays leaves the box unchecked.
		record.performClick();
		assertFalse(record.isChecked());

		playChannel(0);
		click(R.id.btn_snap);
		// A snapshot writes a thumbnail named after the channel id into ThumbDir and an image into
		// a folder named by the device route under UserImageDir.
		File thumb = new File(Config.ThumbDir, "NVR-1.jpg");
		assertTrue(thumb.exists());
		File route = new File(Config.UserImageDir, "NVR");
		File[] shots = route.listFiles();
		assertTrue(shots != null && shots.length > 0);
		// Either a decodable image or at least a non-empty file is accepted.
		assertTrue(BitmapFactory.decodeFile(shots[0].getPath()) != null || shots[0].length() > 0);

		new File("/sdcard").mkdirs();
		record.performClick();
		assertTrue(record.isChecked());
		// Both the looper clock and real time move on 600 ms, so posted timers and worker threads
		// both run before recording stops.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		Thread.sleep(600);
		record.performClick();
		// The recording is written asynchronously; the test waits until a non-empty .mp4 appears
		// among the files LocalFile lists under the image folder.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (String f : com.MeldeRix.utils.LocalFile.GetMatchExtFiles(Config.UserImageDir))
					if (f.endsWith(".mp4") && new File(f).length() > 0)
						return true;
				return false;
			}
		});
	}

	@Test
	public void alarmButtonArmsAndCancelsPush() throws Exception {
		playChannel(0);
		final ImageButton alarm = (ImageButton) main.findViewById(R.id.playview_cloud_alarm);
		// The alarm icon changes only after the platform answers, so each press is followed by a
		// wait on the drawable.
		click(R.id.playview_cloud_alarm);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return resOf(alarm) == R.drawable.playview_cloud_alarm_h;
			}
		});
		// While armed, the alarm settings fetched for channel NVR-1 make showIfNotify report true.
		assertTrue(Utils.showIfNotify(main, CommonData.GetAlarm(pc, "NVR-1")));
		click(R.id.playview_cloud_alarm);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return resOf(alarm) == R.drawable.playview_cloud_alarm;
			}
		});
	}

	@Test
	public void trafficReachesAppAndQuickResumeKeepsPlaying() throws Exception {
		playChannel(0);
		PlayerCore core = fg.playLayout.getPlayerCore(0);
		// A pause followed straight away by a resume keeps the core playing (state 2) even after
		// 30 s of looper time. A pause alone for 30 s leaves the camera player in state 4, the
		// code shown as "stop".
		controller.pause();
		controller.resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals(2, core.GetPlayerState());
		controller.pause();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals(4, core.PlayCoreGetCameraPlayerState());

		// Stopping and destroying the activity adds the stream's traffic to the count AppMain
		// keeps.
		long before = app().getDataCount();
		controller.stop().destroy();
		assertTrue(app().getDataCount() > before);
	}

	@Test
	public void stateTextForEachCode() {
		// StateChange is an inner class, so it needs the fragment instance. Code 99 has no text of
		// its own and falls back to "connect failed", like code 3.
		FgPlay.StateChange states = fg.new StateChange();
		int[] codes = { 0, 1, 2, 3, 4, 10, -101, -102, -111, 99 };
		int[] texts = { R.string.ready, R.string.connecting, R.string.playing, R.string.connect_fail, R.string.stop,
				R.string.buffering, R.string.usererro, R.string.passworderro, R.string.NPC_D_MPI_MON_ERROR_REJECT_ACCESS,
				R.string.connect_fail };
		for (int i = 0; i < codes.length; i++)
			assertEquals(main.getString(texts[i]), states.showState(codes[i]));
	}
}
