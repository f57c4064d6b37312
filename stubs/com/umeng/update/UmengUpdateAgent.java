// Stand-in for the update service (com.umeng.update.UmengUpdateAgent): update() answers the listener on the main
// thread with 0 and publishedUpdate when that is newer than the app's versionName, else 1 ("no update");
// showUpdateDialog shows a response's text.
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.Player.Core.PlayerClient;

public class UmengUpdateAgent {
	private static UmengUpdateListener listener;
	/** the version the service offers (null = none), set by a test */
	public static volatile UpdateResponse publishedUpdate;

	public static void setUpdateListener(UmengUpdateListener l) {
		listener = l;
	}

	public static void update(Context context) {
		final UmengUpdateListener l = listener;
		String current;
		try {
			current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			current = "";
		}
		final UpdateResponse p = publishedUpdate;
		final boolean newer = p != null && p.hasUpdate && PlayerClient.compareVersions(p.newVersion, current) > 0;
		final UpdateResponse none = new UpdateResponse();
		none.newVersion = current;
		if (l != null) {
			new Handler(context.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					// Only 0 or 1 is ever sent here, while the real agent also answers 2 (no
					// Wi-Fi) or 3 (time out).
					l.onUpdateReturned(newer ? 0 : 1, newer ? p : none);
				}
			});
		}
	}

	/** the positive button opens the download address */
	public static void showUpdateDialog(final Context context, final UpdateResponse response) {
		new AlertDialog.Builder(context).setTitle("Version " + response.newVersion).setMessage(response.text)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (!response.downloadUrl.isEmpty())
							context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(response.downloadUrl)));
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}
}
