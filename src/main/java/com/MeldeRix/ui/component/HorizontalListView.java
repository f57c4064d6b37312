/*
 * Horizontal adapter view that creates one child per adapter item and lays the children out left
 * to right, scrolling by moving its own scroll x. Any adapter change sets dataChanged and requests
 * layout. onMeasure then rebuilds every child, and onLayout places them and recomputes maxX. All
 * scrolling, whether drag, fling or setSelection, goes through scrollToX, so scroll x stays within
 * 0..maxX. Touch events reach the children first and then the gesture detector, whose tap finds
 * the child under the finger.
 */
package com.MeldeRix.ui.component;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/** List of rows side by side, scrolled horizontally; a tap fires the OnItemClickListener. */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter adapter;
	private boolean dataChanged;
	private int maxX;
	private final Scroller scroller;
	private final GestureDetector gesture;

	/**
	 * Registered on the current adapter. A data change only marks the children stale; the rebuild
	 * happens in the next measure pass.
	 */
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			dataChanged = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		gesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A touch stops any running fling, and returning true lets the detector see the
				// rest of the gesture.
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				scrollToX(getScrollX() + (int) dx);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				// Velocity is negated because a leftward fling, with a negative vx, must raise
				// scroll x; computeScroll then steps the fling within 0..maxX.
				scroller.fling(getScrollX(), 0, (int) -vx, 0, 0, maxX, 0, 0);
				invalidate();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// The tap point is turned into content coordinates. The child index equals the
				// adapter position because children are added in adapter order.
				int x = (int) e.getX() + getScrollX();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (x >= child.getLeft() && x < child.getRight()) {
						performItemClick(child, i, adapter.getItemId(i));
						return true;
					}
				}
				return false;
			}
		});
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
		adapter = a;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		// A new adapter restarts at the left edge and forces a rebuild.
		scroller.forceFinished(true);
		scrollTo(0, 0);
		observer.onChanged();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
		if (position >= 0 && position < getChildCount()) {
			scrollToX(getChildAt(position).getLeft() - getPaddingLeft());
		}
	}

	private void scrollToX(int x) {
		scrollTo(Math.max(0, Math.min(maxX, x)), 0);
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollToX(scroller.getCurrX());
			postInvalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (dataChanged) {
			dataChanged = false;
			removeAllViewsInLayout();
			// Every item is inflated anew, with no recycled view, each time the data changes.
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				View v = adapter.getView(i, null, this);
				ViewGroup.LayoutParams p = v.getLayoutParams();
				addViewInLayout(v, -1, p != null ? p : new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT), true);
			}
		}
		int hMode = MeasureSpec.getMode(heightMeasureSpec);
		int pad = getPaddingTop() + getPaddingBottom();
		int h = MeasureSpec.getSize(heightMeasureSpec);
		int hSpec = hMode == MeasureSpec.EXACTLY ? MeasureSpec.makeMeasureSpec(Math.max(0, h - pad),
				MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int rowH = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getLayoutParams().width;
			// A positive layout width is used exactly; WRAP_CONTENT and MATCH_PARENT, both
			// negative, let the child pick its own width.
			child.measure(w > 0 ? MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), hSpec);
			rowH = Math.max(rowH, child.getMeasuredHeight());
		}
		if (hMode != MeasureSpec.EXACTLY) {
			// Without an exact height, the height is the tallest child plus padding, capped by the
			// size when the mode is AT_MOST.
			h = hMode == MeasureSpec.AT_MOST ? Math.min(rowH + pad, h) : rowH + pad;
		}
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), h);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int x = getPaddingLeft();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(),
					getPaddingTop() + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
		// maxX is how far the content reaches past the right edge. For example, three 200 px
		// children in a 500 px view with no padding give 100. Re-clamping keeps the scroll
		// position valid when the content shrinks.
		maxX = Math.max(0, x + getPaddingRight() - (right - left));
		scrollToX(getScrollX());
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = super.dispatchTouchEvent(ev);
		return gesture.onTouchEvent(ev) | handled;
	}
}
