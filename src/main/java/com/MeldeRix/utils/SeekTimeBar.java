package com.MeldeRix.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.Player.Core.PlayerCore;
import com.Player.Source.TDateTime;
import com.Player.Source.TVideoFile;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Time ruler of the remote playback (seconds since 1970) with the recorded segments; where a drag
 * ends, playback restarts from that time.
 */
public class SeekTimeBar extends View {
	private static final int[] STEPS = { 60, 300, 600, 900, 1800, 3600, 7200, 10800, 21600 };

	private PlayerCore playerCore;
	private TDateTime endTime;
	private int playType;
	/** Shown range and playable range, seconds since 1970. */
	private long viewStart, viewEnd, rangeStart, rangeEnd;
	private long currentTime, dragTime;
	private boolean dragging;
	private final List<long[]> segments = new ArrayList<long[]>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float dp;

	public SeekTimeBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		dp = context.getResources().getDisplayMetrics().density;
		paint.setStrokeWidth(2 * dp);
		paint.setTextSize(11 * dp);
		setDate(new SimpleDateFormat("yyyy-M-d", Locale.US).format(new Date()));
	}

	public void setDate(String date) {
		try {
			Date d = new SimpleDateFormat("yyyy-M-d", Locale.US).parse(date);
			if (rangeEnd <= rangeStart) {
				viewStart = d.getTime() / 1000;
				viewEnd = viewStart + 24 * 3600;
			}
			invalidate();
		} catch (java.text.ParseException e) {
			// a bad date keeps the day shown
		}
	}

	public void setPlayCoreAndParameters(PlayerCore core, TDateTime start, TDateTime end, int type) {
		playerCore = core;
		endTime = end;
		playType = type;
		currentTime = viewStart = rangeStart = Utility.toMillis(start) / 1000;
		rangeEnd = Utility.toMillis(end) / 1000;
		viewEnd = Math.max(rangeEnd, rangeStart + 60);
		invalidate();
	}

	public void setTimeArea(List<TVideoFile> files) {
		segments.clear();
		for (TVideoFile f : files) {
			long s = seconds(f.syear, f.smonth, f.sday, f.shour, f.sminute, f.ssecond);
			long e = seconds(f.eyear, f.emonth, f.eday, f.ehour, f.eminute, f.esecond);
			if (e > s) {
				segments.add(new long[] { s, e });
			}
		}
		invalidate();
	}

	public void setTime(long seconds) {
		if (!dragging) {
			currentTime = seconds;
			invalidate();
		}
	}

	private float left() {
		return getPaddingLeft() + 16 * dp;
	}

	private float usable() {
		return Math.max(1, getWidth() - left() - getPaddingRight() - 16 * dp);
	}

	float timeToX(long seconds) {
		return left() + (seconds - viewStart) * usable() / (viewEnd - viewStart);
	}

	long xToTime(float x) {
		float f = Math.max(0, Math.min(1, (x - left()) / usable()));
		return viewStart + Math.round(f * (viewEnd - viewStart));
	}

	/** Plays from t (or the next segment's start) to the end; -1 when nothing is there. */
	long seekTo(long t) {
		if (rangeEnd <= rangeStart) {
			return -1;
		}
		t = Math.max(rangeStart, Math.min(rangeEnd - 1, t));
		if (!segments.isEmpty()) {
			long best = -1;
			for (long[] s : segments) {
				if (t >= s[0] && t < s[1]) {
					best = t;
					break;
				}
				if (s[0] > t && s[0] < rangeEnd && (best < 0 || s[0] < best)) {
					best = s[0];
				}
			}
			if (best < 0) {
				return -1;
			}
			t = best;
		}
		currentTime = t;
		if (playerCore != null) {
			playerCore.PlayTimeFile(Utility.toDateTime(t), endTime, playType);
		}
		invalidate();
		return t;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		dragTime = xToTime(event.getX());
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			dragging = true;
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				dragging = false;
				seekTo(dragTime);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		}
		invalidate();
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int want = (int) (56 * dp) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(want, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		canvas.drawColor(Color.rgb(34, 38, 44));
		float barTop = h * 0.35f, barBottom = h * 0.6f, tickEnd = barBottom + 6 * dp;
		paint.setColor(Color.rgb(46, 170, 90));
		for (long[] s : segments) {
			long a = Math.max(s[0], viewStart), b = Math.min(s[1], viewEnd);
			if (b > a) {
				canvas.drawRect(timeToX(a), barTop, timeToX(b), barBottom, paint);
			}
		}
		// ticks about 48dp apart on whole steps from midnight
		int step = STEPS[STEPS.length - 1];
		for (int s : STEPS) {
			if ((viewEnd - viewStart) / s <= Math.max(2, usable() / (48 * dp))) {
				step = s;
				break;
			}
		}
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(viewStart * 1000);
		long midnight = viewStart - c.get(Calendar.HOUR_OF_DAY) * 3600 - c.get(Calendar.MINUTE) * 60
				- c.get(Calendar.SECOND);
		SimpleDateFormat hm = new SimpleDateFormat("HH:mm", Locale.US);
		paint.setColor(Color.LTGRAY);
		for (long t = midnight + (viewStart - midnight + step - 1) / step * step; t <= viewEnd; t += step) {
			float x = timeToX(t);
			canvas.drawLine(x, barBottom, x, tickEnd, paint);
			String label = hm.format(new Date(t * 1000));
			canvas.drawText(label, x - paint.measureText(label) / 2, h - 4 * dp, paint);
		}
		long shown = dragging ? dragTime : currentTime;
		if (shown >= viewStart && shown <= viewEnd) {
			float x = timeToX(shown);
			paint.setColor(Color.rgb(230, 60, 50));
			canvas.drawLine(x, 0, x, tickEnd, paint);
			String label = new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date(shown * 1000));
			canvas.drawText(label, Math.max(0, Math.min(w - paint.measureText(label), x + 4 * dp)),
					barTop - 4 * dp, paint);
		}
	}

	private static long seconds(int y, int mo, int d, int h, int mi, int s) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(y, mo - 1, d, h, mi, s);
		return c.getTimeInMillis() / 1000;
	}
}
