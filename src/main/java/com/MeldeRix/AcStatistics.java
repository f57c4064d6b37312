package com.MeldeRix;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.LorraFen.R;

import java.util.Locale;

/**
 * Shows the video traffic received by the player (AppMain's data counter).
 */
public class AcStatistics extends Activity {

	AppMain appMain;
	TextView tvCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_statistics);
		appMain = (AppMain) getApplicationContext();
		tvCount = (TextView) findViewById(R.id.tv_data_count);
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read in onResume so the count is current when the user comes back from a live view.
		tvCount.setText(formatBytes(appMain.getDataCount()));
	}

	/** Bytes as KB below one megabyte, else as MB, with two decimals. */
	public static String formatBytes(long bytes) {
		// Below 1048576 bytes the value is shown as KB: 1536 gives "1.50 KB" and 3145728 gives
		// "3.00 MB". Locale.US keeps the decimal point.
		if (bytes < 1024L * 1024L) {
			return String.format(Locale.US, "%.2f KB", bytes / 1024.0);
		}
		return String.format(Locale.US, "%.2f MB", bytes / (1024.0 * 1024.0));
	}
}
