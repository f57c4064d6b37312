package com.MeldeRix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import com.LorraFen.R;

/**
 * Main/sub stream picker: extra "stream" 1 shows sub stream checked, anything else main stream;
 * a choice returns RESULT_OK with "stream" 0 (main) or 1 (sub).
 */
public class AcStreamSelect extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_stream_select);
		RadioGroup rg = (RadioGroup) findViewById(R.id.rg_stream);
		// With no extra the default is 1, so sub stream starts checked.
		rg.check(getIntent().getIntExtra("stream", 1) == 1 ? R.id.rb_sub : R.id.rb_main);
		View.OnClickListener choose = new View.OnClickListener() {
			public void onClick(View v) {
				// Tapping either button, even the one already checked, returns at once. Back
				// finishes without a result, so the caller gets RESULT_CANCELED.
				setResult(RESULT_OK, new Intent().putExtra("stream", v.getId() == R.id.rb_sub ? 1 : 0));
				finish();
			}
		};
		findViewById(R.id.rb_main).setOnClickListener(choose);
		findViewById(R.id.rb_sub).setOnClickListener(choose);
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
