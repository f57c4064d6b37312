/*
 * Drives remote search, recorded playback, MP4 file switching and the local media grid through
 * Robolectric. setUp logs in, cuts PlayerCore's connect delay and frame interval to 50 ms so
 * simulated streams answer quickly, clears the static set of offline devices, and adds two devices
 * whose ids the tests pass as currentId. The search screen and the playback screen share the
 * static FgRemoteSearch.startTime and endTime; tests set these directly to skip the search step.
 * Most checks poll with TestSupport.waitFor, because playback, snapshots, recording and file
 * listing finish on other threads.
 */
package com.MeldeRix;

import static com.MeldeRix.TestSupport.node;
import static com.MeldeRix.TestSupport.waitFor;
import static com.MeldeRix.TestSupport.waitForStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.LorraFen.R;
import com.MeldeRix.entity.Config;
import com.MeldeRix.fragment.FgRemoteSearch;
import com.MeldeRix.ui.wheelview.WheelView;
import com.MeldeRix.utils.LocalFile;
import com.Player.Core.PlayerClient;
import com.Player.Core.PlayerCore;
import com.Player.Source.TDateTime;
import com.mp4.maker.MP4make;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Remote search and playback of a device's recordings; the local image and video list. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {

	@Before
	public void setUp() {
		PlayerClient pc = TestSupport.loggedIn();
		PlayerCore.connectDelayMs = 50;
		PlayerCore.frameIntervalMs = 50;
		// offlineDevices is static, so a device marked offline in one test would otherwise stay
		// offline in the next.
		PlayerCore.offlineDevices.clear();
		// Each device is later found by name through node(), and its id (DOOR or YARD) travels as
		// currentId.
		TestSupport.addDevice(pc, null, "Door", "DOOR", 1);
		TestSupport.addDevice(pc, null, "Yard", "YARD", 1);
	}

	/**
	 * Builds a time on one fixed month from a day and an hour; the other fields keep the TDateTime
	 * defaults. For example, time(2, 8) to time(2, 9) gives a one-hour range on day 2.
	 */
	private static TDateTime time(int day, int hour) {
		TDateTime t = new TDateTime();
		t.iYear = 2026;
		t.iMonth = 3;
		t.iDay = day;
		t.iHour = hour;
		return t;
	}

	@Test
	public void searchPicksDeviceAndRangeThenStartsPlayback() throws Exception {
		// The modify screen finds its device by node id, not by name.
		Intent modify = new Intent().putExtra("position", node("Door").node.dwNodeId);
		AcModifyDevice screen = Robolectric.buildActivity(AcModifyDevice.class, modify).setup().get();
		screen.findViewById(R.id.layout_m_remote).performClick();
		Intent it = waitForStarted();
		assertEquals(AcRemoteSearch.class.getName(), it.getComponent().getClassName());
		assertEquals("DOOR", it.getStringExtra("currentId"));

		AcRemoteSearch search = Robolectric.buildActivity(AcRemoteSearch.class, it).setup().get();
		// Idling lets the search screen finish its posted setup before the clicks.
		shadowOf(Looper.getMainLooper()).idle();
		// the end picked before the start is refused
		search.findViewById(R.id.layout_end_time).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		((WheelView) picker.findViewById(R.id.wv_year)).setCurrentItem(0);
		picker.findViewById(R.id.btn_sure).performClick();
		search.findViewById(R.id.btn_search).performClick();
		assertEquals(search.getString(R.string.sb_end_before_start), ShadowToast.getTextOfLatestToast());

		search.findViewById(R.id.layout_end_time).performClick();
		picker = ShadowDialog.getLatestDialog();
		WheelView year = (WheelView) picker.findViewById(R.id.wv_year);
		// The last item is the latest year, so the end moves past the start and the search goes on
		// to playback.
		year.setCurrentItem(year.getAdapter().getItemsCount() - 1);
		picker.findViewById(R.id.btn_sure).performClick();
		search.findViewById(R.id.btn_search).performClick();
		Intent play = waitForStarted();
		assertEquals(AcRemotePlay.class.getName(), play.getComponent().getClassName());
		assertEquals("DOOR", play.getStringExtra("currentId"));
		assertTrue(FgRemoteSearch.endTime.iYear > FgRemoteSearch.startTime.iYear);
	}

	@Test
	public void searchWithoutDeviceIsRefused() {
		// No intent extra means no device is picked.
		AcRemoteSearch search = Robolectric.buildActivity(AcRemoteSearch.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		search.findViewById(R.id.btn_search).performClick();
		assertEquals(search.getString(R.string.sb_select_device), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void playbackPausesSnapsAndRecords() throws Exception {
		// External storage must read as mounted before snapshots and recordings can be saved.
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		FgRemoteSearch.startTime = time(2, 8);
		FgRemoteSearch.endTime = time(2, 9);
		final AcRemotePlay play = Robolectric.buildActivity(AcRemotePlay.class,
				new Intent().putExtra("currentId", "DOOR")).setup().get();
		final ImageButton btn = (ImageButton) play.findViewById(R.id.btn_play);
		// the search finds the recording, and its frames reach the picture
		final android.widget.ImageView live = (android.widget.ImageView) play.findViewById(R.id.imgLive);
		// A non-null drawable shows that the search found a recording and its frames reached the
		// picture.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return live.getDrawable() != null;
			}
		});
		// Each click toggles the button's image: first to playview_puase, then back to
		// playview_play.
		btn.performClick();
		assertEquals(R.drawable.playview_puase, shadowOf(btn.getDrawable()).getCreatedFromResId());
		btn.performClick();
		assertEquals(R.drawable.playview_play, shadowOf(btn.getDrawable()).getCreatedFromResId());

		play.findViewById(R.id.btn_snap).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The snapshot lands under the user image dir in a folder named after the device,
				// Door.
				return LocalFile.GetMatchExtFiles(Config.UserImageDir + "Door").size() == 1;
			}
		});
		new File("/sdcard").mkdirs();
		CheckBox record = (CheckBox) play.findViewById(R.id.btn_record);
		record.performClick();
		// At a 50 ms frame interval, 400 ms of recording spans about eight frames.
		Thread.sleep(400);
		record.performClick();
		// The save toast appears as soon as recording stops; the file itself is polled for below.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(play.getString(R.string.video_save_in)));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return LocalFile.GetMatchExtFiles(Config.UserVideoDir + "Door").size() == 1;
			}
		});
	}

	@Test
	public void searchOfAnOfflineDeviceFindsNothing() throws Exception {
		PlayerCore.offlineDevices.add("YARD");
		FgRemoteSearch.startTime = time(2, 8);
		FgRemoteSearch.endTime = time(2, 9);
		final AcRemotePlay play = Robolectric.buildActivity(AcRemotePlay.class,
				new Intent().putExtra("currentId", "YARD")).setup().get();
		// For an offline device the search finds nothing and the playback screen closes itself.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return play.isFinishing();
			}
		});
		assertEquals(play.getString(R.string.not_found_record), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void frameWrittenWhileTheRecordingSwitchesFileGoesIntoTheNextFile() throws Exception {
		new File("/sdcard").mkdirs();
		MP4make mp4 = new MP4make();
		assertTrue(mp4.initMP4Writer());
		// A 1000-byte frame; the final check needs the second file to be larger than one frame.
		byte[] frame = new byte[1000];
		mp4.writevideoframeEx(frame, frame.length, 15, 2);
		Thread.sleep(5); // the temp files of the next part are named by another millisecond
		File first = File.createTempFile("first", ".mp4"), second = File.createTempFile("second", ".mp4");
		// Switching hands the current part to the first file while writing continues.
		assertTrue(mp4.ChangeTootherMP4(first.getPath()));
		// this frame comes while the first part is being made
		mp4.writevideoframeEx(frame, frame.length, 15, 2);
		// This gives the switch time to finish before the second part is written.
		Thread.sleep(200);
		assertTrue(mp4.WriteMP4(second.getPath()));
		// A second file larger than one frame shows that the frame written during the switch went
		// into it.
		assertTrue(second.length() > frame.length);
	}

	/**
	 * Writes a real 40 by 30 JPEG at quality 80, creating parent folders, so the grid can decode a
	 * thumbnail.
	 */
	private static void jpeg(File f) throws Exception {
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
		out.close();
	}

	@Test
	public void imageListShowsMediaDeletesCheckedAndOpensViewerAndPlayer() throws Exception {
		AcImageList empty = Robolectric.buildActivity(AcImageList.class).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// With no media saved, the list only shows the none_files toast.
				return empty.getString(R.string.none_files).equals(ShadowToast.getTextOfLatestToast());
			}
		});

		String dir = Config.UserImageDir;
		new File(dir + "Door").mkdirs();
		// Five files are created, but the grid is expected to show four: a.mp4, b.jpeg and c.jpeg
		// under Door, and d.jpeg at the top level. notes.txt is not listed.
		new FileOutputStream(dir + "Door/a.mp4").close();
		jpeg(new File(dir + "Door/b.jpeg"));
		jpeg(new File(dir + "Door/c.jpeg"));
		jpeg(new File(dir + "d.jpeg"));
		new FileOutputStream(dir + "notes.txt").close();

		final AcImageList list = Robolectric.buildActivity(AcImageList.class).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				GridView g = (GridView) list.findViewById(R.id.menu_gridView);
				return g.getAdapter() != null && g.getAdapter().getCount() == 4;
			}
		});
		final GridView grid = (GridView) list.findViewById(R.id.menu_gridView);
		list.findViewById(R.id.menu_btn1).performClick();
		// Pressing the delete button with nothing ticked gives the tips_select toast.
		assertEquals(list.getString(R.string.tips_select), ShadowToast.getTextOfLatestToast());

		// the third item is the second image of Door: the viewer shows it as 2 of 3 images
		grid.performItemClick(null, 2, 2);
		Intent view = waitForStarted();
		assertEquals(AcImageViewer.class.getName(), view.getComponent().getClassName());
		final AcImageViewer viewer = Robolectric.buildActivity(AcImageViewer.class, view).setup().get();
		// a tap on next before the viewer has its list changes nothing
		viewer.findViewById(R.id.next_photo).performClick();
		final TextView counter = (TextView) viewer.findViewById(R.id.number_photos);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "2/3".equals(counter.getText().toString());
			}
		});
		// From 2/3, two clicks on next go to 3/3 and then wrap to 1/3. Idling after each click
		// lets the counter update.
		for (int id : new int[] { R.id.next_photo, R.id.next_photo }) {
			viewer.findViewById(id).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("1/3", counter.getText().toString());
		// From 1/3, one click on last wraps around to 3/3.
		viewer.findViewById(R.id.last_photo).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("3/3", counter.getText().toString());

		// Position 0 is a.mp4, so a video opens the player instead of the image viewer.
		grid.performItemClick(null, 0, 0);
		Intent video = waitForStarted();
		assertEquals(AcVideoPlayback.class.getName(), video.getComponent().getClassName());
		assertTrue(video.getStringExtra("fileName").endsWith("a.mp4"));
		AcVideoPlayback player = Robolectric.buildActivity(AcVideoPlayback.class, video).setup().get();
		assertEquals("a.mp4", ((TextView) player.findViewById(R.id.title_name)).getText().toString());

		// a tap on the box of the shown cell ticks it
		CheckBox box = (CheckBox) grid.getChildAt(3).findViewById(R.id.gp_ck);
		// A down and an up at the same time and point make a tap that goes through the box's own
		// touch handling. Cell 3 is d.jpeg, the file expected to be deleted.
		long t = android.os.SystemClock.uptimeMillis();
		box.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
		box.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(box.isChecked());
		list.findViewById(R.id.menu_btn1).performClick();
		// once the files are gone in the background, the grid still reads the list it shows
		CountDownLatch deleted = new CountDownLatch(1);
		// SERIAL_EXECUTOR runs its tasks one at a time in order. Once this task runs, the deletion
		// queued before it has finished.
		AsyncTask.SERIAL_EXECUTOR.execute(deleted::countDown);
		assertTrue(deleted.await(10, TimeUnit.SECONDS));
		// Right after the background deletion, the adapter still reports the old count of 4.
		assertEquals(4, grid.getAdapter().getCount());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// After the main thread refreshes the grid, it shows three items and d.jpeg is
				// gone from disk.
				return !new File(Config.UserImageDir + "d.jpeg").exists() && grid.getAdapter().getCount() == 3;
			}
		});
		assertFalse(new File(Config.UserImageDir + "d.jpeg").exists());
	}
}
