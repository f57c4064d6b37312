package com.MeldeRix.ui.component;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.LorraFen.R;

/**
 * ListView with pull-to-refresh. It holds exactly one header row (not clickable), so adapter item
 * i is at list position i + 1. When the list is at its top, dragging down pulls the header into
 * view; releasing after the header is fully out (a drag of PULL_RATIO x the header height) starts a
 * refresh: the header shows "Refreshing…" and OnRefreshListener.onRefresh() is called.
 * onRefreshComplete() hides the header again.
 */
public class PullListView extends ListView {

	/** Header state: hidden. */
	public static final int STATE_DONE = 0;
	/** Header state: pulled, not far enough yet. */
	public static final int STATE_PULL = 1;
	/** Header state: far enough, a release refreshes. */
	public static final int STATE_RELEASE = 2;
	/** Header state: refreshing until onRefreshComplete(). */
	public static final int STATE_REFRESHING = 3;

	/** Finger travel per pixel of header travel. */
	public static final int PULL_RATIO = 2;
	/** Height of the header row in dp. */
	public static final int HEADER_HEIGHT_DP = 50;

	public interface OnRefreshListener {
		void onRefresh();
	}

	private LinearLayout headerView;
	private TextView tvHeader;
	private int headerHeight;
	private int state = STATE_DONE;
	private OnRefreshListener refreshListener;

	private boolean tracking = false;
	private boolean pulling = false;
	private float startY;

	public PullListView(Context context) {
		super(context);
		init(context);
	}

	public PullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		headerHeight = (int) (HEADER_HEIGHT_DP * context.getResources().getDisplayMetrics().density + 0.5f);
		headerView = new LinearLayout(context);
		headerView.setOrientation(LinearLayout.VERTICAL);
		headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		tvHeader = new TextView(context);
		tvHeader.setGravity(Gravity.CENTER);
		tvHeader.setTextColor(Color.rgb(0x66, 0x66, 0x66));
		tvHeader.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		tvHeader.setText(R.string.comp_pull_to_refresh);
		headerView.addView(tvHeader, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, headerHeight));
		setHeaderTop(-headerHeight);
		// The header row is not selectable: taps on it reach no item listener.
		addHeaderView(headerView, null, false);
	}

	/** Sets the listener called when a pull is released past the threshold (lower-case "on"). */
	public void setonRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	/** Same as setonRefreshListener. */
	public void setOnRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	/** Ends the refresh: the header goes back to "pull to refresh" and hides. */
	public void onRefreshComplete() {
		setState(STATE_DONE);
	}

	public int getState() {
		return state;
	}

	public boolean isRefreshing() {
		return state == STATE_REFRESHING;
	}

	/** The header row's text view. */
	public TextView getHeaderTextView() {
		return tvHeader;
	}

	/** Starts a refresh as a completed pull would (header shows "Refreshing…", listener called). */
	public void refresh() {
		if (state == STATE_REFRESHING) {
			return;
		}
		setState(STATE_REFRESHING);
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	private void setHeaderTop(int top) {
		headerView.setPadding(0, top, 0, 0);
	}

	private void setState(int newState) {
		state = newState;
		switch (newState) {
		case STATE_DONE:
			tvHeader.setText(R.string.comp_pull_to_refresh);
			setHeaderTop(-headerHeight);
			break;
		case STATE_PULL:
			tvHeader.setText(R.string.comp_pull_to_refresh);
			break;
		case STATE_RELEASE:
			tvHeader.setText(R.string.comp_release_to_refresh);
			break;
		case STATE_REFRESHING:
			tvHeader.setText(R.string.comp_refreshing);
			setHeaderTop(0);
			break;
		default:
			break;
		}
	}

	/** True when the list shows its very first row from its top. */
	private boolean isAtTop() {
		if (getFirstVisiblePosition() != 0) {
			return false;
		}
		if (getChildCount() == 0) {
			return true;
		}
		return getChildAt(0).getTop() >= getListPaddingTop();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			pulling = false;
			tracking = state != STATE_REFRESHING && isAtTop();
			startY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (state == STATE_REFRESHING) {
				break;
			}
			if (!tracking && isAtTop()) {
				// The list reached its top during this drag: the pull starts here.
				tracking = true;
				startY = ev.getY();
			}
			if (tracking) {
				float pulled = (ev.getY() - startY) / PULL_RATIO;
				if (pulled > 0) {
					if (!pulling) {
						pulling = true;
						// The list itself must not act on this gesture any more (no tap,
						// long press or scroll).
						MotionEvent cancel = MotionEvent.obtain(ev);
						cancel.setAction(MotionEvent.ACTION_CANCEL);
						super.onTouchEvent(cancel);
						cancel.recycle();
					}
					setHeaderTop((int) (-headerHeight + pulled));
					setState(pulled >= headerHeight ? STATE_RELEASE : STATE_PULL);
					setSelection(0);
					return true;
				} else if (pulling) {
					pulling = false;
					setState(STATE_DONE);
					return true;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			tracking = false;
			if (pulling) {
				pulling = false;
				if (state == STATE_RELEASE && ev.getActionMasked() == MotionEvent.ACTION_UP) {
					refresh();
				} else {
					setState(STATE_DONE);
				}
				return true;
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}
}
