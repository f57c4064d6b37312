/*
 * Stand-in for the update service (com.umeng.update.UmengUpdateAgent); own code written from its
 * caller AcCheckUpdate. update() compares the version a test published in publishedUpdate with the
 * app's versionName and answers the listener on the main thread: 0 with the published response when
 * it is newer, else 1 ("no update"). showUpdateDialog shows a response's text in an AlertDialog.
 */
package com.umeng.update;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class UmengUpdateAgent {

	private static final String TAG = "UmengUpdateAgent";

	private static volatile UmengUpdateListener listener;
	/** The version the update service offers (null = none); set by a test as the service would. */
	public static volatile UpdateResponse publishedUpdate;

	private UmengUpdateAgent() {
	}

	public static void setUpdateListener(UmengUpdateListener l) {
		listener = l;
	}

	/** Checks for a newer version and answers the listener on the main thread. */
	public static void update(Context context) {
		final UmengUpdateListener l = listener;
		String current = "";
		try {
			current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			Log.w(TAG, "no version name: " + e);
		}
		final UpdateResponse published = publishedUpdate;
		final int status;
		final UpdateResponse answer;
		if (published != null && published.hasUpdate && compare(published.newVersion, current) > 0) {
			status = 0;
			answer = published;
		} else {
			status = 1;
			answer = new UpdateResponse(false, current, "", "", 0);
		}
		if (l == null)
			return;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				l.onUpdateReturned(status, answer);
			}
		});
	}

	/** Shows the response's text; the positive button opens its download address. */
	public static void showUpdateDialog(final Context context, final UpdateResponse response) {
		if (response == null)
			return;
		AlertDialog.Builder b = new AlertDialog.Builder(context);
		b.setTitle("Version " + response.newVersion);
		b.setMessage(response.text);
		b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (response.downloadUrl != null && response.downloadUrl.length() > 0) {
					try {
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(response.downloadUrl)));
					} catch (ActivityNotFoundException e) {
						Log.w(TAG, "cannot open " + response.downloadUrl);
					}
				}
				dialog.dismiss();
			}
		});
		b.setNegativeButton(android.R.string.cancel, null);
		b.show();
	}

	/** Compares dotted versions numerically. */
	static int compare(String a, String b) {
		String[] pa = (a == null ? "" : a).replaceAll("[^0-9.]", "").split("\\.");
		String[] pb = (b == null ? "" : b).replaceAll("[^0-9.]", "").split("\\.");
		int n = Math.max(pa.length, pb.length);
		for (int i = 0; i < n; i++) {
			long x = i < pa.length && pa[i].length() > 0 ? Long.parseLong(pa[i]) : 0;
			long y = i < pb.length && pb[i].length() > 0 ? Long.parseLong(pb[i]) : 0;
			if (x != y)
				return x < y ? -1 : 1;
		}
		return 0;
	}
}
