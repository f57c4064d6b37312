package com.MeldeRix;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.LorraFen.R;

/**
 * Help page: how to add devices, watch live video, play recordings and get alarms.
 */
public class AcHelp extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_help);
		// Back is the only control wired here; the page content comes from the layout.
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
