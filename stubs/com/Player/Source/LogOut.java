/* Stand-in for the camera platform SDK's logger (com.Player.Source.LogOut); own code written from its
 * callers: logs through android.util.Log. */
package com.Player.Source;

import android.util.Log;

public class LogOut {

	private LogOut() {
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}
}
