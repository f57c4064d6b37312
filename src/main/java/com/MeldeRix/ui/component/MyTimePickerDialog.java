package com.MeldeRix.ui.component;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.MeldeRix.ui.wheelview.NumericWheelAdapter;
import com.MeldeRix.ui.wheelview.OnWheelChangedListener;
import com.MeldeRix.ui.wheelview.WheelView;
import com.Player.Source.TDateTime;
import com.LorraFen.R;

import java.util.Calendar;

/**
 * Bottom dialog with five wheels (year, month, day, hour, minute) that starts at the given time
 * (now when none is given). The day wheel always holds the days of the chosen month and year. OK
 * hands the chosen time (seconds kept from the initial time, else 0) to the listener and closes;
 * Cancel closes.
 */
public class MyTimePickerDialog extends Dialog implements View.OnClickListener {

	/** First and last year on the year wheel. */
	public static final int START_YEAR = 1990;
	public static final int END_YEAR = 2100;

	public interface OnDateTimeSetListener {
		void onDateTimeSet(TDateTime time);
	}

	private final OnDateTimeSetListener listener;
	private final View contentView;
	private final TextView tvTitle;
	private final WheelView wvYear;
	private final WheelView wvMonth;
	private final WheelView wvDay;
	private final WheelView wvHour;
	private final WheelView wvMinute;
	private final int second;

	public MyTimePickerDialog(Context context, TDateTime initial, OnDateTimeSetListener listener) {
		super(context, R.style.MMTheme_DataSheet);
		this.listener = listener;
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		int year, month, day, hour, minute;
		if (initial != null) {
			year = initial.iYear;
			month = initial.iMonth;
			day = initial.iDay;
			hour = initial.iHour;
			minute = initial.iMinute;
			second = clamp(initial.iSecond, 0, 59);
		} else {
			Calendar c = Calendar.getInstance();
			year = c.get(Calendar.YEAR);
			month = c.get(Calendar.MONTH) + 1;
			day = c.get(Calendar.DAY_OF_MONTH);
			hour = c.get(Calendar.HOUR_OF_DAY);
			minute = c.get(Calendar.MINUTE);
			second = 0;
		}
		year = clamp(year, START_YEAR, END_YEAR);
		month = clamp(month, 1, 12);
		hour = clamp(hour, 0, 23);
		minute = clamp(minute, 0, 59);
		day = clamp(day, 1, daysInMonth(year, month));

		contentView = LayoutInflater.from(context).inflate(R.layout.my_time_picker, null);
		// An oversized minimum width makes the picker as wide as the window allows.
		contentView.setMinimumWidth(10000);
		tvTitle = (TextView) contentView.findViewById(R.id.time_picker_title);
		wvYear = (WheelView) contentView.findViewById(R.id.wv_year);
		wvMonth = (WheelView) contentView.findViewById(R.id.wv_month);
		wvDay = (WheelView) contentView.findViewById(R.id.wv_day);
		wvHour = (WheelView) contentView.findViewById(R.id.wv_hour);
		wvMinute = (WheelView) contentView.findViewById(R.id.wv_minute);

		int textSize = (int) (16 * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
		setup(wvYear, new NumericWheelAdapter(START_YEAR, END_YEAR), false, context.getString(R.string.comp_year), textSize);
		setup(wvMonth, new NumericWheelAdapter(1, 12, "%02d"), true, context.getString(R.string.comp_month), textSize);
		setup(wvDay, new NumericWheelAdapter(1, daysInMonth(year, month), "%02d"), true,
				context.getString(R.string.comp_day), textSize);
		setup(wvHour, new NumericWheelAdapter(0, 23, "%02d"), true, context.getString(R.string.comp_hour), textSize);
		setup(wvMinute, new NumericWheelAdapter(0, 59, "%02d"), true, context.getString(R.string.comp_minute), textSize);

		wvYear.setCurrentItem(year - START_YEAR);
		wvMonth.setCurrentItem(month - 1);
		wvDay.setCurrentItem(day - 1);
		wvHour.setCurrentItem(hour);
		wvMinute.setCurrentItem(minute);

		OnWheelChangedListener monthOrYear = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays();
			}
		};
		wvYear.addChangingListener(monthOrYear);
		wvMonth.addChangingListener(monthOrYear);

		contentView.findViewById(R.id.btn_sure).setOnClickListener(this);
		contentView.findViewById(R.id.btn_cancel).setOnClickListener(this);
		setContentView(contentView);
		Window window = getWindow();
		if (window != null) {
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.x = 0;
			lp.y = 0;
			lp.gravity = Gravity.BOTTOM;
			window.setAttributes(lp);
		}
		setCanceledOnTouchOutside(true);
	}

	private static void setup(WheelView wheel, NumericWheelAdapter adapter, boolean cyclic, String label, int textSize) {
		wheel.TEXT_SIZE = textSize;
		wheel.setAdapter(adapter);
		wheel.setCyclic(cyclic);
		wheel.setLabel(label);
	}

	private static int clamp(int v, int min, int max) {
		return v < min ? min : (v > max ? max : v);
	}

	/** Days of the month (1..12) in the year. */
	public static int daysInMonth(int year, int month) {
		switch (month) {
		case 2:
			boolean leap = (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
			return leap ? 29 : 28;
		case 4:
		case 6:
		case 9:
		case 11:
			return 30;
		default:
			return 31;
		}
	}

	/** Fits the day wheel to the chosen month and year, keeping the day where it still exists. */
	private void updateDays() {
		int days = daysInMonth(START_YEAR + wvYear.getCurrentItem(), wvMonth.getCurrentItem() + 1);
		if (wvDay.getAdapter() != null && wvDay.getAdapter().getItemsCount() == days) {
			return;
		}
		int day = Math.min(wvDay.getCurrentItem(), days - 1);
		wvDay.setAdapter(new NumericWheelAdapter(1, days, "%02d"));
		wvDay.setCurrentItem(day);
	}

	/** The time the wheels show now. */
	public TDateTime getDateTime() {
		TDateTime t = new TDateTime();
		t.iYear = START_YEAR + wvYear.getCurrentItem();
		t.iMonth = wvMonth.getCurrentItem() + 1;
		t.iDay = wvDay.getCurrentItem() + 1;
		t.iHour = wvHour.getCurrentItem();
		t.iMinute = wvMinute.getCurrentItem();
		t.iSecond = second;
		return t;
	}

	public WheelView getYearWheel() {
		return wvYear;
	}

	public WheelView getMonthWheel() {
		return wvMonth;
	}

	public WheelView getDayWheel() {
		return wvDay;
	}

	public WheelView getHourWheel() {
		return wvHour;
	}

	public WheelView getMinuteWheel() {
		return wvMinute;
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		if (tvTitle != null) {
			tvTitle.setText(title);
		}
	}

	@Override
	public void setTitle(int titleId) {
		super.setTitle(titleId);
		if (tvTitle != null) {
			tvTitle.setText(titleId);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_sure) {
			TDateTime time = getDateTime();
			if (listener != null) {
				listener.onDateTimeSet(time);
			}
			dismiss();
		} else if (id == R.id.btn_cancel) {
			dismiss();
		}
	}
}
