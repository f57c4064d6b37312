/*
 * Checks three playback widgets on their own, outside any screen. These are the numeric wheel's
 * index wrapping, MyTimePickerDialog's result after the year is moved off a leap day, and
 * SeekTimeBar's mapping between x positions and seconds with its snapping of seeks into
 * recordings.
 */
package com.MeldeRix.utils;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.os.Looper;

import com.LorraFen.R;
import com.MeldeRix.ui.component.MyTimePickerDialog;
import com.MeldeRix.ui.wheelview.NumericWheelAdapter;
import com.MeldeRix.ui.wheelview.OnWheelChangedListener;
import com.MeldeRix.ui.wheelview.WheelView;
import com.Player.Source.TDateTime;
import com.Player.Source.TVideoFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.Arrays;

/** The wheels, the time picker and the time bar of remote playback. */
@RunWith(RobolectricTestRunner.class)
public class MediaRulesTest {

	@Test
	public void wheelIndexWrapsOnlyWhenCyclic() {
		// The adapter covers 1 to 10 inclusive: 10 items, where item i shows i + 1.
		NumericWheelAdapter numbers = new NumericWheelAdapter(1, 10);
		assertEquals(10, numbers.getItemsCount());
		assertEquals("1", numbers.getItem(0));
		assertEquals("10", numbers.getItem(9));
		WheelView wheel = new WheelView(RuntimeEnvironment.getApplication(), null);
		wheel.setAdapter(numbers);
		final int[] change = new int[2];
		wheel.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView w, int oldValue, int newValue) {
				change[0] = oldValue;
				change[1] = newValue;
			}
		});
		// While the wheel is not cyclic, an out-of-range index does not move it, so the current
		// item stays 0.
		wheel.setCurrentItem(12);
		assertEquals(0, wheel.getCurrentItem());
		wheel.setCyclic(true);
		// Once cyclic, 12 wraps to 12 mod 10 = 2 and the listener sees 0 to 2; -1 wraps to the
		// last item, 9.
		wheel.setCurrentItem(12);
		assertEquals(2, wheel.getCurrentItem());
		assertEquals(0, change[0]);
		assertEquals(2, change[1]);
		wheel.setCurrentItem(-1);
		assertEquals(9, wheel.getCurrentItem());
	}

	@Test
	public void pickerGivesTheChosenTimeWithTheDayKeptInItsMonth() {
		TDateTime leap = new TDateTime();
		leap.iYear = 2024;
		leap.iMonth = 2;
		leap.iDay = 29;
		leap.iHour = 10;
		leap.iMinute = 20;
		final TDateTime[] got = new TDateTime[1];
		MyTimePickerDialog picker = new MyTimePickerDialog(Robolectric.buildActivity(android.app.Activity.class).setup().get(),
				leap, new MyTimePickerDialog.OnDateTimeSetListener() {
					public void onDateTimeSet(TDateTime time) {
						got[0] = time;
					}
				});
		picker.show();
		WheelView year = (WheelView) picker.findViewById(R.id.wv_year);
		// Moving the year from 2024 to 2023 leaves 29 February with no such day, so the picker
		// keeps the day in its month and gives the 28th.
		year.setCurrentItem(year.getCurrentItem() - 1);
		picker.findViewById(R.id.btn_sure).performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(2023, 2, 28, 10, 20),
				Arrays.asList(got[0].iYear, got[0].iMonth, got[0].iDay, got[0].iHour, got[0].iMinute));
	}

	@Test
	public void timeBarMapsTimesToPositionsAndSeeksIntoRecordings() {
		SeekTimeBar bar = new SeekTimeBar(RuntimeEnvironment.getApplication(), null);
		// A width of 1000 px gives the bar a size without a real layout pass.
		bar.layout(0, 0, 1000, 60);
		TDateTime start = new TDateTime(), end = new TDateTime();
		start.iYear = end.iYear = 2026;
		start.iMonth = end.iMonth = 3;
		start.iDay = end.iDay = 2;
		start.iHour = 8;
		end.iHour = 10;
		// The span is 08:00 to 10:00 on one day, 7200 s in all, and t0 is the time at x = 0.
		bar.setPlayCoreAndParameters(null, start, end, 0);
		long t0 = bar.xToTime(0);
		float left = bar.timeToX(t0), right = bar.timeToX(t0 + 7200);
		// The mapping is linear, so the midpoint between the x of t0 and of t0 + 7200 maps back to
		// t0 + 3600. An x left of the bar clamps to t0.
		assertEquals(t0 + 3600, bar.xToTime((left + right) / 2));
		assertEquals(t0, bar.xToTime(-50));

		// The recording runs from 09:00 to 09:30, that is t0 + 3600 to t0 + 5400.
		TVideoFile rec = new TVideoFile();
		rec.syear = rec.eyear = 2026;
		rec.smonth = rec.emonth = 3;
		rec.sday = rec.eday = 2;
		rec.shour = 9;
		rec.ehour = 9;
		rec.eminute = 30;
		bar.setTimeArea(Arrays.asList(rec));
		// A seek before the recording snaps forward to its start, and a seek inside it is kept. A
		// seek after the last recording gives -1.
		assertEquals(t0 + 3600, bar.seekTo(t0 + 60));
		assertEquals(t0 + 3660, bar.seekTo(t0 + 3660));
		assertEquals(-1, bar.seekTo(t0 + 7000));
	}
}
