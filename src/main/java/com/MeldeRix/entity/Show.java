package com.MeldeRix.entity;

import android.content.Context;
import android.widget.Toast;

/**
 * Static helper that shows a short toast from a string resource or a text.
 */
public class Show {

	private Show() {
	}

	/**
	 * Shows the string resource resId for a short time.
	 */
	public static void toast(Context context, int resId) {
		if (context == null) {
			return;
		}
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Shows the text for a short time; a null text shows nothing.
	 */
	public static void toast(Context context, String text) {
		if (context == null || text == null) {
			return;
		}
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
