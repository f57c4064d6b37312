// Stand-in for the camera SDK's logger (com.Player.Source.LogOut): logs through android.util.Log.
package com.Player.Source;

import android.util.Log;

public class LogOut {
	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
