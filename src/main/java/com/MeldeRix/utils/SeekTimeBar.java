package com.MeldeRix.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.Player.Core.PlayerCore;
import com.Player.Source.TDateTime;
import com.Player.Source.TVideoFile;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Time ruler of the remote playback. It spans the playback range (or the whole day given by
 * setDate), draws the recorded segments as bars, ticks with times under them and a cursor at
 * the playing time. Times are seconds since 1970 (local time), as PlayerCore.GetCurrentTime_Int
 * gives them. Dragging moves the cursor; where it is let go, playback restarts from that time
 * to the end of the range (PlayTimeFile), inside a recorded segment.
 */
public class SeekTimeBar extends View {
	private static final String TAG = "SeekTimeBar";
	/** Tick steps to choose from, in seconds. */
	private static final int[] STEPS = { 60, 300, 600, 900, 1800, 3600, 7200, 10800, 21600 };
	private static final int MIN_SPAN = 60;

	private PlayerCore playerCore;
	private TDateTime startTime, endTime;
	private int playType;

	/** The range the ruler shows, seconds since 1970. */
	private long viewStart, viewEnd;
	/** The range PlayTimeFile may play (0/0 before setPlayCoreAndParameters). */
	private long rangeStart, rangeEnd;
	private long currentTime;
	private final List<long[]> segments = new ArrayList<long[]>();

	private boolean dragging;
	private long dragTime;

	private final Paint bgPaint = new Paint();
	private final Paint segPaint = new Paint();
	private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float density;

	public SeekTimeBar(Context context) {
		this(context, null);
	}

	public SeekTimeBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SeekTimeBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		density = context.getResources().getDisplayMetrics().density;
		bgPaint.setColor(Color.rgb(34, 38, 44));
		segPaint.setColor(Color.rgb(46, 170, 90));
		tickPaint.setColor(Color.LTGRAY);
		tickPaint.setTextSize(11 * density);
		tickPaint.setStrokeWidth(Math.max(1, density));
		cursorPaint.setColor(Color.rgb(230, 60, 50));
		cursorPaint.setStrokeWidth(2 * density);
		cursorPaint.setTextSize(12 * density);
		Calendar c = Calendar.getInstance();
		setDay(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
	}

	/** The day shown ("yyyy-M-d"), 00:00 to 24:00, until a playback range is given. */
	public void setDate(String date) {
		try {
			Date d = new SimpleDateFormat("yyyy-M-d", Locale.US).parse(date);
			Calendar c = Calendar.getInstance();
			c.setTime(d);
			setDay(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
					c.get(Calendar.DAY_OF_MONTH));
		} catch (ParseException e) {
			Log.w(TAG, "bad date " + date);
		}
	}

	private void setDay(int y, int m, int d) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(y, m - 1, d, 0, 0, 0);
		if (rangeEnd <= rangeStart) {
			viewStart = c.getTimeInMillis() / 1000;
			viewEnd = viewStart + 24 * 3600;
		}
		invalidate();
	}

	/** The player to seek and the range it plays (type goes to PlayTimeFile). */
	public void setPlayCoreAndParameters(PlayerCore core, TDateTime start, TDateTime end,
			int type) {
		this.playerCore = core;
		this.startTime = start;
		this.endTime = end;
		this.playType = type;
		if (start != null && end != null) {
			rangeStart = PlayerCore.toMillis(start) / 1000;
			rangeEnd = PlayerCore.toMillis(end) / 1000;
			viewStart = rangeStart;
			viewEnd = Math.max(rangeEnd, rangeStart + MIN_SPAN);
			currentTime = rangeStart;
		}
		invalidate();
	}

	/** The recorded segments, drawn as bars. */
	public void setTimeArea(List<TVideoFile> files) {
		segments.clear();
		if (files != null) {
			for (TVideoFile f : files) {
				long s = seconds(f.syear, f.smonth, f.sday, f.shour, f.sminute, f.ssecond);
				long e = seconds(f.eyear, f.emonth, f.eday, f.ehour, f.eminute, f.esecond);
				if (e > s) {
					segments.add(new long[] { s, e });
				}
			}
		}
		invalidate();
	}

	/** The playing time (seconds since 1970); ignored while the cursor is dragged. */
	public void setTime(long seconds) {
		if (!dragging) {
			currentTime = seconds;
			invalidate();
		}
	}

	public long getTime() {
		return dragging ? dragTime : currentTime;
	}

	public long getViewStart() {
		return viewStart;
	}

	public long getViewEnd() {
		return viewEnd;
	}

	public List<long[]> getSegments() {
		return segments;
	}

	private float left() {
		return getPaddingLeft() + 16 * density;
	}

	private float usable() {
		return Math.max(1, getWidth() - left() - getPaddingRight() - 16 * density);
	}

	/** x of a time on the ruler. */
	public float timeToX(long seconds) {
		return left() + (seconds - viewStart) * usable() / (float) (viewEnd - viewStart);
	}

	/** Time at x, kept inside the ruler. */
	public long xToTime(float x) {
		float f = (x - left()) / usable();
		f = Math.max(0, Math.min(1, f));
		return viewStart + Math.round(f * (viewEnd - viewStart));
	}

	/**
	 * Plays from t to the end of the range: t is kept inside the range and moved to the start of
	 * the next recorded segment when it falls between segments. Returns the time played from, or
	 * -1 when there is nothing to play there.
	 */
	public long seekTo(long t) {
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
		if (playerCore != null && endTime != null) {
			playerCore.PlayTimeFile(PlayerCore.toDateTime(t), endTime, playType);
		}
		invalidate();
		return t;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			dragging = true;
			dragTime = xToTime(event.getX());
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			invalidate();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (dragging) {
				dragTime = xToTime(event.getX());
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				dragging = false;
				seekTo(xToTime(event.getX()));
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			invalidate();
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int want = (int) (56 * density) + getPaddingTop() + getPaddingBottom();
		int hMode = MeasureSpec.getMode(heightMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);
		if (hMode == MeasureSpec.UNSPECIFIED) {
			h = want;
		} else if (hMode == MeasureSpec.AT_MOST) {
			h = Math.min(want, h);
		}
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth(), h = getHeight();
		canvas.drawRect(0, 0, w, h, bgPaint);
		float barTop = h * 0.35f, barBottom = h * 0.6f;
		for (long[] s : segments) {
			long a = Math.max(s[0], viewStart), b = Math.min(s[1], viewEnd);
			if (b > a) {
				canvas.drawRect(timeToX(a), barTop, timeToX(b), barBottom, segPaint);
			}
		}
		long span = viewEnd - viewStart;
		int step = STEPS[STEPS.length - 1];
		float maxTicks = Math.max(2, usable() / (48 * density));
		for (int s : STEPS) {
			if (span / s <= maxTicks) {
				step = s;
				break;
			}
		}
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(viewStart * 1000);
		long midnight = viewStart - (c.get(Calendar.HOUR_OF_DAY) * 3600
				+ c.get(Calendar.MINUTE) * 60 + c.get(Calendar.SECOND));
		long first = midnight + ((viewStart - midnight + step - 1) / step) * step;
		SimpleDateFormat hm = new SimpleDateFormat("HH:mm", Locale.US);
		for (long t = first; t <= viewEnd; t += step) {
			float x = timeToX(t);
			canvas.drawLine(x, barBottom, x, barBottom + 6 * density, tickPaint);
			String label = hm.format(new Date(t * 1000));
			canvas.drawText(label, x - tickPaint.measureText(label) / 2, h - 4 * density,
					tickPaint);
		}
		long shown = getTime();
		if (shown >= viewStart && shown <= viewEnd) {
			float x = timeToX(shown);
			canvas.drawLine(x, 0, x, barBottom + 6 * density, cursorPaint);
			String label = new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date(
					shown * 1000));
			float tx = Math.max(0, Math.min(w - cursorPaint.measureText(label), x + 4
					* density));
			canvas.drawText(label, tx, barTop - 4 * density, cursorPaint);
		}
	}

	private static long seconds(int y, int mo, int d, int h, int mi, int s) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(y, mo - 1, d, h, mi, s);
		return c.getTimeInMillis() / 1000;
	}
}
