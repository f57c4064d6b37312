// Stand-in for the SlidingMenu drawer (com.slidingmenu.lib.SlidingMenu): a FrameLayout holding the activity's content
// and, when shown, the menu over its left part; a tap on the shaded rest returns to the content.
package com.slidingmenu.lib;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class SlidingMenu extends FrameLayout {
	private final FrameLayout content, menu;
	private final LinearLayout overlay;
	private boolean enabled = true;

	public SlidingMenu(Context context) {
		super(context);
		addView(content = new FrameLayout(context));
		addView(overlay = new LinearLayout(context));
		overlay.addView(menu = new FrameLayout(context), new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 4));
		menu.setBackgroundColor(0xFFF2F2F2);
		menu.setClickable(true); // touches on the menu do not reach the content
		View shade = new View(context);
		shade.setBackgroundColor(0x66000000);
		shade.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showContent();
			}
		});
		overlay.addView(shade, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		showContent();
	}

	public void setMenu(View v) {
		menu.removeAllViews();
		menu.addView(v);
	}

	public void setContent(View v) {
		content.removeAllViews();
		content.addView(v);
	}

	/** does nothing while sliding is disabled */
	public void showMenu() {
		// The menu appears at once here, while the library's showMenu slides it in with an
		// animation.
		if (enabled)
			overlay.setVisibility(VISIBLE);
	}

	public void showContent() {
		overlay.setVisibility(GONE);
	}

	/** false keeps the content showing */
	public void setSlidingEnabled(boolean enabled) {
		this.enabled = enabled;
		if (!enabled)
			showContent();
	}
}
