/*
 * Custom view that draws the adapter's items in a vertical wheel, the current one bold inside a
 * tinted band, and lets a vertical drag change the current item. During a drag, offset carries the
 * movement smaller than one item, and doScroll moves current by whole items. On release, the
 * settle runnable eases the offset to the nearest item and commits it. Every change of current
 * goes through setCurrent, which notifies the changing listeners, and the scroll listeners hear
 * when a drag starts and when it stops.
 */
package com.MeldeRix.ui.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** Vertical picker wheel; a drag settles on an item, a cyclic wheel wraps its index. */
public class WheelView extends View {

	private static final int VISIBLE = 5;

	/**
	 * Text size in pixels. It is public so callers can set it before the wheel is measured, and
	 * the item height is derived from it.
	 */
	public int TEXT_SIZE;

	private WheelAdapter adapter;
	private int current;
	private boolean cyclic;
	private String label;
	private final Paint itemsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint bandPaint = new Paint();

	/** Offset of the items from their rest position (positive: moved down). */
	private float offset;
	private boolean scrolling;
	private float lastY;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TEXT_SIZE = (int) (20 * context.getResources().getDisplayMetrics().density + 0.5f);
		itemsPaint.setColor(0xFF8A8A8A);
		itemsPaint.setTextAlign(Paint.Align.CENTER);
		valuePaint.setColor(0xFF111111);
		valuePaint.setTypeface(Typeface.DEFAULT_BOLD);
		valuePaint.setTextAlign(Paint.Align.CENTER);
		bandPaint.setColor(0x2200A0E9);
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		stopScrolling();
		int count = count();
		// When the new adapter is shorter, the selection moves to its last item and the listeners
		// hear of the change.
		if (count > 0 && current >= count) {
			setCurrent(count - 1);
		}
		requestLayout();
	}

	public void setCyclic(boolean isCyclic) {
		cyclic = isCyclic;
		invalidate();
	}

	public void setLabel(String newLabel) {
		label = newLabel;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return current;
	}

	public void setCurrentItem(int index) {
		// A cyclic wheel wraps any index, so -1 on 12 items becomes 11; a non-cyclic wheel ignores
		// out-of-range indexes.
		if (count() > 0 && (cyclic || (index >= 0 && index < count()))) {
			stopScrolling();
			setCurrent(index(index));
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private void setCurrent(int index) {
		int old = current;
		current = index;
		// Listeners are told only of an actual change.
		if (old != index) {
			for (OnWheelChangedListener l : changingListeners) {
				l.onChanged(this, old, index);
			}
		}
	}

	private int count() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private int itemHeight() {
		// Item height is 7/4 of the text size, for example 70 px for 40 px text. It is never 0, so
		// the offset can be divided by it.
		return Math.max(1, TEXT_SIZE * 7 / 4);
	}

	private float labelWidth() {
		return label == null || label.length() == 0 ? 0 : itemsPaint.measureText(label) + TEXT_SIZE / 4f;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		itemsPaint.setTextSize(TEXT_SIZE);
		valuePaint.setTextSize(TEXT_SIZE);
		float max = 0;
		for (int i = 0; i < count(); i++) {
			max = Math.max(max, valuePaint.measureText(adapter.getItem(i)));
		}
		// The width fits the widest item, the label and a margin of one text size; the height fits
		// five items.
		int w = (int) Math.ceil(max + labelWidth()) + TEXT_SIZE + getPaddingLeft() + getPaddingRight();
		int h = itemHeight() * VISIBLE + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		itemsPaint.setTextSize(TEXT_SIZE);
		valuePaint.setTextSize(TEXT_SIZE);
		int ih = itemHeight();
		float cy = getHeight() / 2f;
		canvas.drawRect(0, cy - ih / 2f, getWidth(), cy + ih / 2f, bandPaint);
		int count = count();
		if (count == 0) {
			return;
		}
		float lw = labelWidth();
		float cx = (getWidth() - lw) / 2f;
		Paint.FontMetrics fm = valuePaint.getFontMetrics();
		// Shift that centres text vertically on a given y position.
		float shift = -(fm.ascent + fm.descent) / 2f;
		// Seven rows are drawn, one more than the visible five at each side, so rows that are
		// partly scrolled in still show.
		for (int i = -VISIBLE / 2 - 1; i <= VISIBLE / 2 + 1; i++) {
			int index = current + i;
			if (cyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			float y = cy + i * ih + offset;
			float d = Math.abs(y - cy);
			Paint p = d < ih / 2f ? valuePaint : itemsPaint;
			// items fade towards the edges
			itemsPaint.setAlpha((int) (255 * Math.max(0.25f, 1f - d / (VISIBLE / 2f + 0.5f) / ih)));
			canvas.drawText(adapter.getItem(index), cx, y + shift, p);
		}
		if (lw > 0) {
			itemsPaint.setAlpha(255);
			canvas.drawText(label, cx + valuePaint.measureText(adapter.getItem(current)) / 2f + TEXT_SIZE / 4f,
					cy + shift, itemsPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || count() == 0) {
			return true;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (getParent() != null) {
				// Stops the parent from taking over the vertical drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			removeCallbacks(settle);
			break;
		case MotionEvent.ACTION_MOVE:
			if (!scrolling) {
				scrolling = true;
				for (OnWheelScrollListener l : scrollingListeners) {
					l.onScrollingStarted(this);
				}
			}
			doScroll(event.getY() - lastY);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (scrolling) {
				post(settle);
			}
			break;
		}
		// lastY is stored on every event, so the first move measures from the down point.
		lastY = event.getY();
		return true;
	}

	private int index(int pos) {
		int count = count();
		return cyclic ? ((pos % count) + count) % count : Math.max(0, Math.min(count - 1, pos));
	}

	private void doScroll(float delta) {
		int ih = itemHeight();
		offset += delta;
		// Each whole item height of offset moves current one item against the drag. For example,
		// with 35 px items an offset of 80 on a cyclic wheel moves back two items and leaves 10
		// px.
		int pos = index(current - (int) (offset / ih));
		// a non-cyclic wheel stops at its first and last item
		offset -= (cyclic ? (int) (offset / ih) : current - pos) * ih;
		setCurrent(pos);
		// At the first or last item of a non-cyclic wheel, offset pushing past the end is dropped.
		// For example, from index 1 an offset of 80 gives index 0 and an offset of 45, which is
		// then cleared.
		if (!cyclic && ((current == 0 && offset > 0) || (current == count() - 1 && offset < 0))) {
			offset = 0;
		}
		invalidate();
	}

	private final Runnable settle = new Runnable() {
		@Override
		public void run() {
			int ih = itemHeight();
			// Eases a third of the remaining distance every 16 ms toward zero or one item height,
			// whichever is nearer. It then commits: a settled offset of one item down moves
			// current back one, one item up moves it forward one, and zero keeps it.
			float target = Math.abs(offset) > ih / 2f ? Math.signum(offset) * ih : 0;
			if (Math.abs(target - offset) > 1.5f) {
				offset += (target - offset) / 3;
				invalidate();
				postDelayed(this, 16);
				return;
			}
			setCurrent(index(current - (int) Math.signum(target)));
			stopScrolling();
		}
	};

	private void stopScrolling() {
		removeCallbacks(settle);
		offset = 0;
		if (scrolling) {
			scrolling = false;
			for (OnWheelScrollListener l : scrollingListeners) {
				l.onScrollingFinished(this);
			}
		}
		invalidate();
	}

	@Override
	protected void onDetachedFromWindow() {
		stopScrolling();
		super.onDetachedFromWindow();
	}
}
