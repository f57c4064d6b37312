package com.MeldeRix.ui.component;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.Queue;

/**
 * A list whose rows stand side by side and scroll horizontally (drag and fling). Only the rows
 * on screen are children; rows scrolled out are kept and handed back to the adapter as
 * convertView. A tap on a row fires the OnItemClickListener, a long press the
 * OnItemLongClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter adapter;
	/** Adapter index of the row just left of the first child (-1 at the start). */
	private int leftIndex = -1;
	/** Adapter index of the row just right of the last child. */
	private int rightIndex = 0;
	/** Scroll position now and the one the next layout moves to. */
	private int currentX, nextX;
	/** Largest scroll position, known once the last row has been laid out. */
	private int maxX = Integer.MAX_VALUE;
	/** Screen x of the first child's left edge. */
	private int displayOffset = 0;
	private boolean dataChanged = false;

	private final Scroller scroller;
	private final GestureDetector gesture;
	private final SparseArray<Queue<View>> recycled = new SparseArray<Queue<View>>();
	private final Rect hitRect = new Rect();

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			dataChanged = true;
			invalidate();
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			reset();
			invalidate();
			requestLayout();
		}
	};

	private final Runnable layoutAgain = new Runnable() {
		@Override
		public void run() {
			requestLayout();
		}
	};

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		gesture = new GestureDetector(context, new Gestures());
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter a) {
		if (adapter != null) {
			adapter.unregisterDataSetObserver(observer);
		}
		removeAllViewsInLayout();
		recycled.clear();
		adapter = a;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		reset();
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	/** Scrolls so that the row at position starts at the left edge (as far as the rows allow). */
	@Override
	public void setSelection(int position) {
		if (adapter == null || position < 0 || position >= adapter.getCount()) {
			return;
		}
		int width = getChildCount() > 0 ? getChildAt(0).getMeasuredWidth() : 0;
		scrollTo(position * width);
	}

	/** Scrolls to x (0 = the first row at the left edge). */
	public synchronized void scrollTo(int x) {
		scroller.forceFinished(true);
		nextX = Math.max(0, x);
		requestLayout();
	}

	public int getScrollPosition() {
		return currentX;
	}

	/** Adapter index of the first row on screen. */
	@Override
	public int getFirstVisiblePosition() {
		return leftIndex + 1;
	}

	@Override
	public int getLastVisiblePosition() {
		return rightIndex - 1;
	}

	private synchronized void reset() {
		for (int i = 0; i < getChildCount(); i++) {
			recycle(leftIndex + 1 + i, getChildAt(i));
		}
		removeAllViewsInLayout();
		leftIndex = -1;
		rightIndex = 0;
		displayOffset = 0;
		currentX = 0;
		nextX = 0;
		maxX = Integer.MAX_VALUE;
		scroller.forceFinished(true);
	}

	private void recycle(int position, View v) {
		if (adapter == null || position < 0 || position >= adapter.getCount()) {
			return;
		}
		int type = adapter.getItemViewType(position);
		if (type < 0) {
			return;
		}
		Queue<View> q = recycled.get(type);
		if (q == null) {
			q = new LinkedList<View>();
			recycled.put(type, q);
		}
		q.offer(v);
	}

	private View obtain(int position) {
		View convert = null;
		int type = adapter.getItemViewType(position);
		if (type >= 0) {
			Queue<View> q = recycled.get(type);
			if (q != null) {
				convert = q.poll();
			}
		}
		return adapter.getView(position, convert, this);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int hMode = MeasureSpec.getMode(heightMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);
		if (hMode != MeasureSpec.EXACTLY) {
			int rowH = 0;
			if (getChildCount() > 0) {
				rowH = getChildAt(0).getMeasuredHeight();
			} else if (adapter != null && adapter.getCount() > 0) {
				View v = obtain(0);
				v.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				rowH = v.getMeasuredHeight();
				recycle(0, v);
			}
			rowH += getPaddingTop() + getPaddingBottom();
			h = (hMode == MeasureSpec.AT_MOST) ? Math.min(rowH, h) : rowH;
		}
		setMeasuredDimension(w, h);
	}

	private void addAndMeasure(View child, int index) {
		ViewGroup.LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
		}
		addViewInLayout(child, index, params, true);
		int widthSpec = params.width > 0
				? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int rowH = Math.max(0, getHeight() - getPaddingTop() - getPaddingBottom());
		child.measure(widthSpec, MeasureSpec.makeMeasureSpec(rowH, MeasureSpec.EXACTLY));
	}

	@Override
	protected synchronized void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (adapter == null) {
			return;
		}
		if (dataChanged) {
			int old = currentX;
			reset();
			nextX = old;
			dataChanged = false;
		}
		if (scroller.computeScrollOffset()) {
			nextX = scroller.getCurrX();
		}
		if (nextX <= 0) {
			nextX = 0;
			scroller.forceFinished(true);
		}
		if (nextX >= maxX) {
			nextX = maxX;
			scroller.forceFinished(true);
		}
		moveBy(currentX - nextX);
		currentX = nextX;
		if (currentX > maxX) {
			// the last row came in short of the target: go back to the end
			nextX = maxX;
			scroller.forceFinished(true);
			moveBy(currentX - nextX);
			currentX = nextX;
		}
		if (!scroller.isFinished()) {
			post(layoutAgain);
		}
	}

	private void moveBy(int dx) {
		removeOffScreen(dx);
		fill(dx);
		position(dx);
		// rows a long jump passed over are laid out off screen now: drop them
		removeOffScreen(0);
	}

	private void removeOffScreen(int dx) {
		View child = getChildAt(0);
		while (child != null && child.getRight() + dx <= 0) {
			displayOffset += child.getMeasuredWidth();
			leftIndex++;
			recycle(leftIndex, child);
			removeViewInLayout(child);
			child = getChildAt(0);
		}
		child = getChildAt(getChildCount() - 1);
		while (child != null && child.getLeft() + dx >= getWidth()) {
			rightIndex--;
			recycle(rightIndex, child);
			removeViewInLayout(child);
			child = getChildAt(getChildCount() - 1);
		}
	}

	private void fill(int dx) {
		int count = adapter.getCount();
		int edge = 0;
		View last = getChildAt(getChildCount() - 1);
		if (last != null) {
			edge = last.getRight();
		} else {
			edge = displayOffset;
		}
		while (edge + dx < getWidth() && rightIndex < count) {
			View v = obtain(rightIndex);
			addAndMeasure(v, -1);
			edge += v.getMeasuredWidth();
			if (rightIndex == count - 1) {
				maxX = Math.max(0, currentX + edge - getWidth());
			}
			rightIndex++;
		}
		if (count == 0) {
			maxX = 0;
		}
		View first = getChildAt(0);
		edge = first != null ? first.getLeft() : 0;
		while (edge + dx > 0 && leftIndex >= 0) {
			View v = obtain(leftIndex);
			addAndMeasure(v, 0);
			edge -= v.getMeasuredWidth();
			leftIndex--;
			displayOffset -= v.getMeasuredWidth();
		}
	}

	private void position(int dx) {
		if (getChildCount() == 0) {
			return;
		}
		displayOffset += dx;
		int x = displayOffset;
		int top = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			child.layout(x, top, x + w, top + child.getMeasuredHeight());
			x += w;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = super.dispatchTouchEvent(ev);
		handled |= gesture.onTouchEvent(ev);
		return handled;
	}

	/** Index of the child under (x, y), -1 when none. */
	private int childAt(float x, float y) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).getHitRect(hitRect);
			if (hitRect.contains((int) x, (int) y)) {
				return i;
			}
		}
		return -1;
	}

	class Gestures extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			scroller.forceFinished(true);
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			synchronized (HorizontalListView.this) {
				nextX += (int) distanceX;
			}
			requestLayout();
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			synchronized (HorizontalListView.this) {
				scroller.fling(nextX, 0, (int) -velocityX, 0, 0,
						maxX == Integer.MAX_VALUE ? Integer.MAX_VALUE / 2 : maxX, 0, 0);
			}
			requestLayout();
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			int i = childAt(e.getX(), e.getY());
			if (i < 0 || adapter == null) {
				return false;
			}
			int position = leftIndex + 1 + i;
			performItemClick(getChildAt(i), position, adapter.getItemId(position));
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			int i = childAt(e.getX(), e.getY());
			if (i < 0 || adapter == null) {
				return;
			}
			int position = leftIndex + 1 + i;
			OnItemLongClickListener l = getOnItemLongClickListener();
			if (l != null) {
				l.onItemLongClick(HorizontalListView.this, getChildAt(i), position,
						adapter.getItemId(position));
			}
		}
	}
}
