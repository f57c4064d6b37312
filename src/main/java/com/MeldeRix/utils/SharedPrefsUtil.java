package com.MeldeRix.utils;

import android.content.Context;

/**
 * Int settings of the app (theme, screen_scale, progresslength).
 */
public class SharedPrefsUtil {
	private static final String NAME = "settings";

	public static int getValue(Context context, String key, int def) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getInt(key, def);
	}

	public static void putValue(Context context, String key, int value) {
		context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit()
				.putInt(key, value).commit();
	}
}
