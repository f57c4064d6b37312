package com.MeldeRix.ui.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker wheel. Shows getVisibleItems() items of its adapter with the current one in a
 * highlighted band in the middle (and the label to its right). Dragging scrolls the items, a fling
 * keeps them turning, and the wheel always settles on an item. Each change of the current item is
 * reported to the changing listeners (old and new index); a scroll is bracketed by
 * onScrollingStarted / onScrollingFinished of the scrolling listeners. A cyclic wheel wraps its
 * index modulo the item count.
 */
public class WheelView extends View {

	/** Default count of visible items. */
	private static final int DEF_VISIBLE_ITEMS = 5;
	/** Colour of the current item and the label. */
	private static final int VALUE_TEXT_COLOR = 0xFF111111;
	/** Colour of the other items. */
	private static final int ITEMS_TEXT_COLOR = 0xFF8A8A8A;
	/** Colour of the band behind the current item and of its edges. */
	private static final int CENTER_BAND_COLOR = 0x2200A0E9;
	private static final int CENTER_LINE_COLOR = 0xFF00A0E9;
	/** Pause between two animation frames (ms). */
	private static final int FRAME_DELAY = 16;
	/** Duration of the settling animation (ms). */
	private static final int SETTLE_DURATION = 200;

	/** Text size of the items in pixels; may be changed by the owner before the wheel is shown. */
	public int TEXT_SIZE;

	private WheelAdapter adapter;
	private int currentItem = 0;
	private int visibleItems = DEF_VISIBLE_ITEMS;
	private boolean isCyclic = false;
	private String label;

	private final Paint itemsPaint;
	private final Paint valuePaint;
	private final Paint labelPaint;
	private final Paint bandPaint;
	private final Paint linePaint;

	/** Offset of the items from their rest position, in pixels (positive: moved down). */
	private float scrollingOffset = 0;
	private boolean isScrollingPerformed = false;
	private float lastTouchY;
	private VelocityTracker velocityTracker;
	private final Scroller scroller;
	private int lastScrollerY;
	private boolean settling = false;
	private final int minFlingVelocity;
	private final int maxFlingVelocity;

	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float density = context.getResources().getDisplayMetrics().density;
		TEXT_SIZE = (int) (20 * density + 0.5f);
		itemsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		itemsPaint.setColor(ITEMS_TEXT_COLOR);
		itemsPaint.setTextAlign(Paint.Align.CENTER);
		valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		valuePaint.setColor(VALUE_TEXT_COLOR);
		valuePaint.setTypeface(Typeface.DEFAULT_BOLD);
		valuePaint.setTextAlign(Paint.Align.CENTER);
		labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		labelPaint.setColor(VALUE_TEXT_COLOR);
		labelPaint.setTextAlign(Paint.Align.LEFT);
		bandPaint = new Paint();
		bandPaint.setColor(CENTER_BAND_COLOR);
		bandPaint.setStyle(Paint.Style.FILL);
		linePaint = new Paint();
		linePaint.setColor(CENTER_LINE_COLOR);
		linePaint.setStrokeWidth(Math.max(1f, density));
		scroller = new Scroller(context);
		ViewConfiguration vc = ViewConfiguration.get(context);
		minFlingVelocity = vc.getScaledMinimumFlingVelocity();
		maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
	}

	// ---------------------------------------------------------------- properties

	public WheelAdapter getAdapter() {
		return adapter;
	}

	/** Sets the items; the current item is kept when it still exists, else moved to the last item. */
	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		stopScrolling();
		int count = getItemsCount();
		if (count > 0 && currentItem >= count) {
			int old = currentItem;
			currentItem = count - 1;
			notifyChangingListeners(old, currentItem);
		} else if (count == 0) {
			currentItem = 0;
		}
		requestLayout();
		invalidate();
	}

	public boolean isCyclic() {
		return isCyclic;
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public String getLabel() {
		return label;
	}

	/** Text drawn to the right of the current item (for example a unit). */
	public void setLabel(String newLabel) {
		if (label == null || !label.equals(newLabel)) {
			label = newLabel;
			requestLayout();
			invalidate();
		}
	}

	public int getVisibleItems() {
		return visibleItems;
	}

	public void setVisibleItems(int count) {
		visibleItems = Math.max(1, count);
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Makes index the current item. A cyclic wheel wraps the index modulo the item count; on a
	 * non-cyclic wheel an index out of range is ignored. The changing listeners hear the change.
	 */
	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/**
	 * @param animated true turns the wheel to the item, false jumps there
	 */
	public void setCurrentItem(int index, boolean animated) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (isCyclic) {
				index = ((index % count) + count) % count;
			} else {
				return;
			}
		}
		if (index == currentItem) {
			return;
		}
		if (animated) {
			int distance = index - currentItem;
			if (isCyclic) {
				int other = distance > 0 ? distance - count : distance + count;
				if (Math.abs(other) < Math.abs(distance)) {
					distance = other;
				}
			}
			startSettle(-distance * getItemHeight());
			return;
		}
		stopScrolling();
		int old = currentItem;
		currentItem = index;
		notifyChangingListeners(old, currentItem);
		invalidate();
	}

	// ---------------------------------------------------------------- listeners

	public void addChangingListener(OnWheelChangedListener listener) {
		if (listener != null && !changingListeners.contains(listener)) {
			changingListeners.add(listener);
		}
	}

	public void removeChangingListener(OnWheelChangedListener listener) {
		changingListeners.remove(listener);
	}

	protected void notifyChangingListeners(int oldValue, int newValue) {
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		if (listener != null && !scrollingListeners.contains(listener)) {
			scrollingListeners.add(listener);
		}
	}

	public void removeScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.remove(listener);
	}

	protected void notifyScrollingListenersAboutStart() {
		for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
			listener.onScrollingStarted(this);
		}
	}

	protected void notifyScrollingListenersAboutEnd() {
		for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
			listener.onScrollingFinished(this);
		}
	}

	// ---------------------------------------------------------------- measuring

	private int getItemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	/** Height of one item row in pixels (follows TEXT_SIZE). */
	public int getItemHeight() {
		return Math.max(1, TEXT_SIZE + TEXT_SIZE * 3 / 4);
	}

	private void updatePaints() {
		itemsPaint.setTextSize(TEXT_SIZE);
		valuePaint.setTextSize(TEXT_SIZE);
		labelPaint.setTextSize(TEXT_SIZE * 3 / 4f);
	}

	/** Width of the widest item text. */
	private float getMaxItemWidth() {
		int count = getItemsCount();
		if (count == 0) {
			return 0;
		}
		if (count <= 400) {
			float max = 0;
			for (int i = 0; i < count; i++) {
				String s = adapter.getItem(i);
				if (s != null) {
					max = Math.max(max, valuePaint.measureText(s));
				}
			}
			return max;
		}
		return adapter.getMaximumLength() * valuePaint.measureText("0");
	}

	private float getLabelWidth() {
		if (label == null || label.length() == 0) {
			return 0;
		}
		return labelPaint.measureText(label) + TEXT_SIZE / 4f;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		updatePaints();
		int pad = TEXT_SIZE / 2;
		int wantedW = (int) Math.ceil(getMaxItemWidth() + getLabelWidth()) + 2 * pad
				+ getPaddingLeft() + getPaddingRight();
		int wantedH = getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(Math.max(wantedW, getSuggestedMinimumWidth()), widthMeasureSpec),
				resolveSize(Math.max(wantedH, getSuggestedMinimumHeight()), heightMeasureSpec));
	}

	// ---------------------------------------------------------------- drawing

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		updatePaints();
		int width = getWidth();
		int height = getHeight();
		int itemHeight = getItemHeight();
		float centerY = getPaddingTop() + (height - getPaddingTop() - getPaddingBottom()) / 2f;

		canvas.drawRect(0, centerY - itemHeight / 2f, width, centerY + itemHeight / 2f, bandPaint);
		canvas.drawLine(0, centerY - itemHeight / 2f, width, centerY - itemHeight / 2f, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2f, width, centerY + itemHeight / 2f, linePaint);

		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		float labelWidth = getLabelWidth();
		float textCenterX = getPaddingLeft() + (width - getPaddingLeft() - getPaddingRight() - labelWidth) / 2f;
		Paint.FontMetrics fm = valuePaint.getFontMetrics();
		float baselineShift = -(fm.ascent + fm.descent) / 2f;

		canvas.save();
		canvas.clipRect(getPaddingLeft(), getPaddingTop(), width - getPaddingRight(), height - getPaddingBottom());
		int half = visibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (isCyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			String text = adapter.getItem(index);
			if (text == null) {
				continue;
			}
			float y = centerY + i * itemHeight + scrollingOffset;
			float distance = Math.abs(y - centerY);
			boolean inBand = distance < itemHeight / 2f;
			Paint p = inBand ? valuePaint : itemsPaint;
			if (!inBand) {
				// Items fade towards the edges of the wheel.
				float maxDistance = (visibleItems / 2f + 0.5f) * itemHeight;
				int alpha = (int) (255 * Math.max(0.25f, 1f - distance / maxDistance));
				p.setAlpha(alpha);
			}
			canvas.drawText(text, textCenterX, y + baselineShift, p);
			itemsPaint.setAlpha(255);
		}
		canvas.restore();

		if (labelWidth > 0) {
			float valueWidth = valuePaint.measureText(adapter.getItem(currentItem) == null ? "" : adapter.getItem(currentItem));
			float x = textCenterX + valueWidth / 2f + TEXT_SIZE / 4f;
			Paint.FontMetrics lfm = labelPaint.getFontMetrics();
			canvas.drawText(label, x, centerY - (lfm.ascent + lfm.descent) / 2f, labelPaint);
		}
	}

	// ---------------------------------------------------------------- scrolling

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			return true;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			ViewParent parent = getParent();
			if (parent != null) {
				parent.requestDisallowInterceptTouchEvent(true);
			}
			stopAnimation();
			lastTouchY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float y = event.getY();
			float delta = y - lastTouchY;
			lastTouchY = y;
			if (delta != 0) {
				startScrolling();
				doScroll(delta);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			float velocity = 0;
			if (event.getActionMasked() == MotionEvent.ACTION_UP) {
				velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
				velocity = velocityTracker.getYVelocity();
			}
			velocityTracker.recycle();
			velocityTracker = null;
			if (Math.abs(velocity) > minFlingVelocity) {
				startFling((int) velocity);
			} else if (isScrollingPerformed) {
				justify();
			} else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
				// A tap above or below the band turns the wheel to the tapped item.
				float centerY = getHeight() / 2f;
				int steps = Math.round((event.getY() - centerY) / getItemHeight());
				if (steps != 0) {
					int target = currentItem + steps;
					if (isCyclic || (target >= 0 && target < getItemsCount())) {
						setCurrentItem(target, true);
					}
				}
			}
			break;
		default:
			break;
		}
		return true;
	}

	private void startScrolling() {
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
			notifyScrollingListenersAboutStart();
		}
	}

	private void finishScrolling() {
		if (isScrollingPerformed) {
			isScrollingPerformed = false;
			notifyScrollingListenersAboutEnd();
		}
		invalidate();
	}

	/**
	 * Moves the items by delta pixels; whole items crossed change the current item (the listeners
	 * hear each change). A non-cyclic wheel stops at its first and last item.
	 */
	private void doScroll(float delta) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		int itemHeight = getItemHeight();
		scrollingOffset += delta;
		int steps = (int) (scrollingOffset / itemHeight);
		int pos = currentItem - steps;
		if (isCyclic) {
			pos = ((pos % count) + count) % count;
		} else {
			if (pos < 0) {
				steps = currentItem;
				pos = 0;
			} else if (pos >= count) {
				steps = currentItem - count + 1;
				pos = count - 1;
			}
		}
		float offset = scrollingOffset - steps * itemHeight;
		if (pos != currentItem) {
			int old = currentItem;
			currentItem = pos;
			notifyChangingListeners(old, currentItem);
		}
		if (!isCyclic) {
			// Nothing above the first item nor below the last one.
			if (currentItem == 0 && offset > 0) {
				offset = 0;
			}
			if (currentItem == count - 1 && offset < 0) {
				offset = 0;
			}
		}
		if (offset > itemHeight || offset < -itemHeight) {
			offset = offset % itemHeight;
		}
		scrollingOffset = offset;
		invalidate();
	}

	private void startFling(int velocityY) {
		startScrolling();
		settling = false;
		lastScrollerY = 0;
		scroller.fling(0, 0, 0, velocityY, 0, 0, -0x7FFFFFF, 0x7FFFFFF);
		scheduleFrame();
	}

	/** Turns the wheel by distance pixels, then settles. */
	private void startSettle(float distance) {
		startScrolling();
		settling = true;
		lastScrollerY = 0;
		scroller.forceFinished(true);
		scroller.startScroll(0, 0, 0, Math.round(distance), SETTLE_DURATION);
		scheduleFrame();
	}

	/** Brings the nearest item into the band. */
	private void justify() {
		int itemHeight = getItemHeight();
		float offset = scrollingOffset;
		float target;
		if (Math.abs(offset) > itemHeight / 2f) {
			target = offset > 0 ? itemHeight : -itemHeight;
			if (!isCyclic) {
				int count = getItemsCount();
				if ((offset > 0 && currentItem == 0) || (offset < 0 && currentItem == count - 1)) {
					target = 0;
				}
			}
		} else {
			target = 0;
		}
		float distance = target - offset;
		if (Math.abs(distance) < 1f) {
			scrollingOffset = 0;
			finishScrolling();
			return;
		}
		// The last pixels are snapped exactly when the animation ends.
		startSettle(distance);
	}

	private final Runnable frame = new Runnable() {
		@Override
		public void run() {
			boolean more = scroller.computeScrollOffset();
			int y = scroller.getCurrY();
			int delta = y - lastScrollerY;
			lastScrollerY = y;
			if (delta != 0) {
				doScroll(delta);
			}
			if (!isCyclic && !settling) {
				int count = getItemsCount();
				if ((currentItem == 0 && delta > 0) || (currentItem == count - 1 && delta < 0)) {
					// A fling that reaches an end stops there.
					scroller.forceFinished(true);
					more = false;
				}
			}
			if (more && !scroller.isFinished()) {
				scheduleFrame();
				return;
			}
			if (settling) {
				settling = false;
				// Whatever is left under a pixel belongs to the nearest item.
				int itemHeight = getItemHeight();
				if (Math.abs(scrollingOffset) > itemHeight / 2f) {
					doScroll(scrollingOffset > 0 ? itemHeight - scrollingOffset : -itemHeight - scrollingOffset);
				}
				scrollingOffset = 0;
				finishScrolling();
			} else {
				justify();
			}
		}
	};

	private void scheduleFrame() {
		removeCallbacks(frame);
		postDelayed(frame, FRAME_DELAY);
	}

	/** Stops a running fling or settle where it is (the offset is kept for a drag). */
	private void stopAnimation() {
		removeCallbacks(frame);
		if (!scroller.isFinished()) {
			scroller.forceFinished(true);
		}
		settling = false;
	}

	/** Ends any movement and puts the current item right in the band. */
	private void stopScrolling() {
		stopAnimation();
		scrollingOffset = 0;
		if (isScrollingPerformed) {
			finishScrolling();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		stopScrolling();
		super.onDetachedFromWindow();
	}
}
