package com.MeldeRix.entity;

import android.content.Context;
import android.widget.Toast;

/** Short toasts from a string resource or a text (nothing without a context). */
public class Show {

	public static void toast(Context context, int resId) {
		if (context != null) {
			Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * A null context or a null text shows nothing instead of failing.
	 */
	public static void toast(Context context, String text) {
		if (context != null && text != null) {
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		}
	}
}
