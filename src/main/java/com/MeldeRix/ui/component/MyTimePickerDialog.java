/*
 * Dialog of five wheels, year through minute, that starts at the given time or at now and reports
 * the picked time when OK is pressed. Wheel item indexes map to values through each wheel's
 * minimum: year index 0 is START_YEAR, month and day index 0 is 1, and hour and minute index 0 is
 * 0. Seconds cannot be picked and are carried over from the initial time.
 */
package com.MeldeRix.ui.component;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.MeldeRix.ui.wheelview.NumericWheelAdapter;
import com.MeldeRix.ui.wheelview.OnWheelChangedListener;
import com.MeldeRix.ui.wheelview.WheelView;
import com.Player.Source.TDateTime;
import com.LorraFen.R;

import java.util.Calendar;

/** Year, month, day, hour and minute wheels from the given time (null: now); OK reports the time. */
public class MyTimePickerDialog extends Dialog implements View.OnClickListener {

	private static final int START_YEAR = 1990, END_YEAR = 2100;

	public interface OnDateTimeSetListener {
		void onDateTimeSet(TDateTime time);
	}

	private final OnDateTimeSetListener listener;
	private final WheelView[] wheels = new WheelView[5];
	private final int second;

	public MyTimePickerDialog(Context context, TDateTime initial, OnDateTimeSetListener listener) {
		super(context, R.style.MMTheme_DataSheet);
		this.listener = listener;
		// Seconds are zeroed first, so a null initial time reports 0 seconds.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.SECOND, 0);
		if (initial != null) {
			c.set(initial.iYear, initial.iMonth - 1, initial.iDay, initial.iHour, initial.iMinute, initial.iSecond);
		}
		second = c.get(Calendar.SECOND);
		View content = LayoutInflater.from(context).inflate(R.layout.my_time_picker, null);
		int[] ids = { R.id.wv_year, R.id.wv_month, R.id.wv_day, R.id.wv_hour, R.id.wv_minute };
		int[] labels = { R.string.comp_year, R.string.comp_month, R.string.comp_day, R.string.comp_hour,
				R.string.comp_minute };
		int[] min = { START_YEAR, 1, 1, 0, 0 };
		// The day wheel starts with the length of the initial month.
		int[] max = { END_YEAR, 12, c.getActualMaximum(Calendar.DAY_OF_MONTH), 23, 59 };
		// A year outside START_YEAR..END_YEAR is clamped so the wheel index stays in range.
		int[] value = { Math.max(START_YEAR, Math.min(END_YEAR, c.get(Calendar.YEAR))), c.get(Calendar.MONTH) + 1,
				c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE) };
		// Converts 16 sp to pixels, rounded to the nearest pixel.
		int textSize = (int) (16 * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
		for (int i = 0; i < 5; i++) {
			WheelView w = wheels[i] = (WheelView) content.findViewById(ids[i]);
			w.TEXT_SIZE = textSize;
			w.setAdapter(new NumericWheelAdapter(min[i], max[i], i == 0 ? null : "%02d"));
			// Only the year wheel stops at its ends; the other wheels wrap around.
			w.setCyclic(i > 0);
			w.setLabel(context.getString(labels[i]));
			w.setCurrentItem(value[i] - min[i]);
		}
		// Resizes the day wheel when the year or month changes. The month wheel index is already
		// zero-based like Calendar's month, so no offset is needed. A day past the new month's end
		// moves to its last day; for example, day index 30 becomes 28 for a 29-day February.
		OnWheelChangedListener monthOrYear = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				Calendar m = Calendar.getInstance();
				m.clear();
				m.set(START_YEAR + wheels[0].getCurrentItem(), wheels[1].getCurrentItem(), 1);
				int days = m.getActualMaximum(Calendar.DAY_OF_MONTH);
				if (wheels[2].getAdapter().getItemsCount() != days) {
					int day = Math.min(wheels[2].getCurrentItem(), days - 1);
					wheels[2].setAdapter(new NumericWheelAdapter(1, days, "%02d"));
					wheels[2].setCurrentItem(day);
				}
			}
		};
		// The listener is added after the initial positions are set, so setting those positions
		// does not run it.
		wheels[0].addChangingListener(monthOrYear);
		wheels[1].addChangingListener(monthOrYear);
		content.findViewById(R.id.btn_sure).setOnClickListener(this);
		content.findViewById(R.id.btn_cancel).setOnClickListener(this);
		AddDeviceDialog.atBottom(this, content);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_sure && listener != null) {
			TDateTime t = new TDateTime();
			t.iYear = START_YEAR + wheels[0].getCurrentItem();
			t.iMonth = wheels[1].getCurrentItem() + 1;
			t.iDay = wheels[2].getCurrentItem() + 1;
			t.iHour = wheels[3].getCurrentItem();
			t.iMinute = wheels[4].getCurrentItem();
			t.iSecond = second;
			listener.onDateTimeSet(t);
		}
		// Either button, OK or cancel, closes the dialog.
		dismiss();
	}
}
