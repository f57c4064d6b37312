/*
 * Stand-in for the SlidingMenu side-drawer library (com.slidingmenu.lib.SlidingMenu).
 * Small own replacement written from the app's callers: a FrameLayout that holds the activity's
 * content and a menu view; the menu slides over the left part of the content (MENU_WIDTH_FRACTION
 * of the width), a shade covers the rest of the content and a tap on it returns to the content.
 * A swipe to the right that starts at the left edge opens the menu, a swipe to the left closes it.
 * setSlidingEnabled(false) keeps the content showing: showMenu() and edge swipes do nothing.
 */
package com.slidingmenu.lib;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	/** Part of the width the open menu covers. */
	public static final float MENU_WIDTH_FRACTION = 0.8f;
	/** Width of the left edge (dp) where a swipe may start to open the menu. */
	public static final int EDGE_WIDTH_DP = 32;

	private final FrameLayout contentFrame;
	private final View shade;
	private final FrameLayout menuFrame;
	private View menu;
	private View content;

	private boolean menuShowing = false;
	private boolean slidingEnabled = true;

	/** Touch tracking of a swipe. */
	private boolean tracking = false;
	private boolean dragging = false;
	private float downX, downY;
	private final int touchSlop;
	private final int edgeWidth;
	private final int minFlingVelocity;
	private VelocityTracker velocityTracker;

	public SlidingMenu(Context context) {
		this(context, null);
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		ViewConfiguration vc = ViewConfiguration.get(context);
		touchSlop = vc.getScaledTouchSlop();
		minFlingVelocity = vc.getScaledMinimumFlingVelocity() * 4;
		edgeWidth = (int) (EDGE_WIDTH_DP * context.getResources().getDisplayMetrics().density + 0.5f);

		contentFrame = new FrameLayout(context);
		addView(contentFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		shade = new View(context);
		shade.setBackgroundColor(0x66000000);
		shade.setVisibility(View.GONE);
		shade.setClickable(true);
		shade.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showContent();
			}
		});
		addView(shade, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		menuFrame = new FrameLayout(context);
		menuFrame.setBackgroundColor(Color.rgb(0xF2, 0xF2, 0xF2));
		// Touches on the menu never fall through to the content underneath.
		menuFrame.setClickable(true);
		menuFrame.setVisibility(View.GONE);
		addView(menuFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Sets the view shown in the drawer. */
	public void setMenu(View v) {
		menu = v;
		menuFrame.removeAllViews();
		if (v != null) {
			detach(v);
			menuFrame.addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
	}

	/** Sets the activity's content view. */
	public void setContent(View v) {
		content = v;
		contentFrame.removeAllViews();
		if (v != null) {
			detach(v);
			contentFrame.addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
	}

	public View getMenu() {
		return menu;
	}

	public View getContent() {
		return content;
	}

	private static void detach(View v) {
		ViewParent p = v.getParent();
		if (p instanceof ViewGroup) {
			((ViewGroup) p).removeView(v);
		}
	}

	/** Opens the drawer; does nothing while sliding is disabled. */
	public void showMenu() {
		if (!slidingEnabled) {
			return;
		}
		menuShowing = true;
		menuFrame.setTranslationX(0);
		menuFrame.setVisibility(View.VISIBLE);
		shade.setAlpha(1f);
		shade.setVisibility(View.VISIBLE);
		menuFrame.bringToFront();
		invalidate();
	}

	/** Closes the drawer and shows the content. */
	public void showContent() {
		menuShowing = false;
		menuFrame.setTranslationX(0);
		menuFrame.setVisibility(View.GONE);
		shade.setVisibility(View.GONE);
		invalidate();
	}

	public void toggle() {
		if (menuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	/** false keeps the content showing (closes an open menu) and ignores showMenu and swipes. */
	public void setSlidingEnabled(boolean enabled) {
		slidingEnabled = enabled;
		if (!enabled) {
			tracking = false;
			dragging = false;
			if (menuShowing) {
				showContent();
			}
		}
	}

	public boolean isSlidingEnabled() {
		return slidingEnabled;
	}

	/** Width of the open menu in pixels. */
	public int getMenuWidth() {
		int w = getWidth();
		if (w <= 0) {
			w = getResources().getDisplayMetrics().widthPixels;
		}
		return (int) (w * MENU_WIDTH_FRACTION);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int w = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
		int h = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
		int mw = (int) (w * MENU_WIDTH_FRACTION);
		// The menu frame covers only the left part; FrameLayout places it at the top left.
		menuFrame.measure(MeasureSpec.makeMeasureSpec(Math.max(mw, 0), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(Math.max(h, 0), MeasureSpec.EXACTLY));
	}

	// ---------------------------------------------------------------- swipes

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!slidingEnabled) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			dragging = false;
			// Opening starts only at the left edge; closing may start anywhere.
			tracking = menuShowing || downX <= edgeWidth;
			startVelocity(ev);
			return false;
		case MotionEvent.ACTION_MOVE:
			if (!tracking) {
				return false;
			}
			addVelocity(ev);
			if (isHorizontalDrag(ev)) {
				dragging = true;
				menuFrame.setVisibility(View.VISIBLE);
				shade.setVisibility(View.VISIBLE);
				menuFrame.bringToFront();
				return true;
			}
			return false;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			tracking = false;
			dragging = false;
			recycleVelocity();
			return false;
		default:
			return false;
		}
	}

	private boolean isHorizontalDrag(MotionEvent ev) {
		float dx = ev.getX() - downX;
		float dy = ev.getY() - downY;
		if (Math.abs(dx) <= touchSlop || Math.abs(dx) <= Math.abs(dy)) {
			return false;
		}
		return menuShowing ? dx < 0 : dx > 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!slidingEnabled) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Reached only when no child took the touch.
			downX = ev.getX();
			downY = ev.getY();
			dragging = false;
			tracking = menuShowing || downX <= edgeWidth;
			startVelocity(ev);
			return tracking;
		case MotionEvent.ACTION_MOVE:
			if (!tracking) {
				return false;
			}
			addVelocity(ev);
			if (!dragging && isHorizontalDrag(ev)) {
				dragging = true;
				menuFrame.setVisibility(View.VISIBLE);
				shade.setVisibility(View.VISIBLE);
				menuFrame.bringToFront();
			}
			if (dragging) {
				followFinger(ev.getX() - downX);
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (tracking) {
				addVelocity(ev);
				if (dragging) {
					settle(ev.getX() - downX);
				}
			}
			tracking = false;
			dragging = false;
			recycleVelocity();
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				if (menuShowing) {
					showMenu();
				} else {
					showContent();
				}
			}
			tracking = false;
			dragging = false;
			recycleVelocity();
			return true;
		default:
			return tracking;
		}
	}

	/** Places the menu as far out as the finger has pulled it. */
	private void followFinger(float dx) {
		int mw = getMenuWidth();
		float tx = menuShowing ? Math.min(0, dx) : -mw + Math.max(0, dx);
		if (tx < -mw) {
			tx = -mw;
		}
		if (tx > 0) {
			tx = 0;
		}
		menuFrame.setTranslationX(tx);
		shade.setAlpha(mw > 0 ? (mw + tx) / mw : 1f);
	}

	/** On release, opens or closes the menu depending on distance and speed of the swipe. */
	private void settle(float dx) {
		int mw = getMenuWidth();
		float vx = 0;
		if (velocityTracker != null) {
			velocityTracker.computeCurrentVelocity(1000);
			vx = velocityTracker.getXVelocity();
		}
		boolean open;
		if (menuShowing) {
			open = !(dx < -mw / 3f || vx < -minFlingVelocity);
		} else {
			open = dx > mw / 3f || vx > minFlingVelocity;
		}
		if (open) {
			showMenu();
		} else {
			showContent();
		}
	}

	private void startVelocity(MotionEvent ev) {
		recycleVelocity();
		velocityTracker = VelocityTracker.obtain();
		velocityTracker.addMovement(ev);
	}

	private void addVelocity(MotionEvent ev) {
		if (velocityTracker != null) {
			velocityTracker.addMovement(ev);
		}
	}

	private void recycleVelocity() {
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}
}
