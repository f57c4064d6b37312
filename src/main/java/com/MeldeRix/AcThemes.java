/*
 * Shows the saved main screen style as a checked radio button. On each change it stores the new
 * style in preferences and in AppMain, then confirms with a toast.
 */
package com.MeldeRix;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import com.MeldeRix.entity.Show;
import com.MeldeRix.utils.SharedPrefsUtil;
import com.LorraFen.R;

/**
 * Picks the main screen style: 0 sliding menu (AcMain), 1 bottom tabs (AcMainStyle). The choice is
 * saved as the "theme" preference that AcLogo reads at start.
 */
public class AcThemes extends Activity {

	AppMain appMain;
	RadioGroup rgTheme;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_themes);
		appMain = (AppMain) getApplicationContext();
		rgTheme = (RadioGroup) findViewById(R.id.rg_theme);
		// Any saved value other than 1 shows the sliding style as checked.
		int saved = SharedPrefsUtil.getValue(this, "theme", 0);
		rgTheme.check(saved == 1 ? R.id.rb_theme_tabs : R.id.rb_theme_sliding);
		// The listener is attached after the first check, so opening the screen neither saves nor
		// shows a toast.
		rgTheme.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int style = checkedId == R.id.rb_theme_tabs ? 1 : 0;
				SharedPrefsUtil.putValue(AcThemes.this, "theme", style);
				appMain.setThemeStyle(style);
				Show.toast(AcThemes.this, R.string.sa_theme_saved);
			}
		});
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
