/*
 * ListView whose header row is hidden by a negative top padding and is pulled into view by
 * dragging down while the list is at its top. The touch handler moves through DONE, PULL, RELEASE
 * and REFRESHING. Releasing in RELEASE enters REFRESHING, keeps the header shown and calls the
 * listener; the header then stays until onRefreshComplete returns to DONE.
 */
package com.MeldeRix.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.LorraFen.R;

/** ListView with pull-to-refresh; its one header row puts adapter item i at position i + 1. */
public class PullListView extends ListView {

	/**
	 * Header states. setState updates the header text for every state, but only DONE and
	 * REFRESHING also move the header.
	 */
	private static final int DONE = 0, PULL = 1, RELEASE = 2, REFRESHING = 3;

	public interface OnRefreshListener {
		void onRefresh();
	}

	private LinearLayout headerView;
	private TextView header;
	private int headerHeight;
	private int state = DONE;
	private OnRefreshListener refreshListener;
	private boolean tracking, pulling;
	private float startY;

	public PullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headerHeight = (int) (50 * context.getResources().getDisplayMetrics().density + 0.5f);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setTextColor(0xFF666666);
		headerView = new LinearLayout(context);
		headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		headerView.addView(header, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, headerHeight));
		setState(DONE);
		addHeaderView(headerView, null, false);
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	public void onRefreshComplete() {
		setState(DONE);
	}

	/** Top edge of the header; -headerHeight hides it. */
	private void setHeaderTop(int top) {
		headerView.setPadding(0, top, 0, 0);
	}

	private void setState(int newState) {
		state = newState;
		header.setText(newState == RELEASE ? R.string.comp_release_to_refresh
				: newState == REFRESHING ? R.string.comp_refreshing : R.string.comp_pull_to_refresh);
		if (newState == DONE || newState == REFRESHING) {
			setHeaderTop(newState == DONE ? -headerHeight : 0);
		}
	}

	private boolean isAtTop() {
		// True when the first row is showing and is not scrolled above the list padding; an empty
		// list counts as being at the top.
		return getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getListPaddingTop());
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			pulling = false;
			// A pull can start on the down event, or later on the first move that finds the list
			// at its top, which also resets startY.
			tracking = state != REFRESHING && isAtTop();
			startY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (state == REFRESHING) {
				break;
			}
			if (!tracking && isAtTop()) {
				tracking = true;
				startY = ev.getY();
			}
			// The finger's travel is halved. For example, a 160 px drag with a 50 px header gives
			// 80, a header top of 30 and the RELEASE state.
			float pulled = (ev.getY() - startY) / 2;
			if (tracking && pulled > 0) {
				if (!pulling) {
					pulling = true;
					// the list itself no longer acts on this gesture
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
				}
				setHeaderTop((int) (pulled - headerHeight));
				setState(pulled >= headerHeight ? RELEASE : PULL);
				// Keeps the header pinned at the top while the user pulls.
				setSelection(0);
				return true;
			} else if (tracking && pulling) {
				// Dragging back above the starting point hides the header again.
				pulling = false;
				setState(DONE);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			tracking = false;
			if (pulling) {
				pulling = false;
				// A cancel, or a release before the threshold, hides the header instead of
				// refreshing.
				if (state == RELEASE && ev.getActionMasked() == MotionEvent.ACTION_UP) {
					setState(REFRESHING);
					if (refreshListener != null) {
						refreshListener.onRefresh();
					}
				} else {
					setState(DONE);
				}
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
