package com.MeldeRix;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.MeldeRix.utils.StreamData;
import com.MeldeRix.utils.Utils;
import com.LorraFen.R;

/**
 * About page: the app name and its version.
 */
public class AcHelpAbout extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_help_about);
		((TextView) findViewById(R.id.tv_app_name)).setText(getString(R.string.app_name));
		((TextView) findViewById(R.id.tv_version)).setText(getString(R.string.sa_version) + versionName());
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	/** The package's version name; StreamData.Version (set at login) when it cannot be read. */
	String versionName() {
		try {
			// An exception or an empty name falls back to StreamData.Version. Exceptions are only
			// printed, never rethrown.
			String v = Utils.getVersionName(this);
			if (!TextUtils.isEmpty(v)) {
				return v;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return StreamData.Version;
	}
}
