package com.MeldeRix;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.MeldeRix.fragment.FgRemoteSearch;
import com.LorraFen.R;

/**
 * 远程回放搜索
 * 
 * Hosts FgRemoteSearch, which picks a device and a time range and opens AcRemotePlay. Extras:
 * "currentId" (String device id, preselected in the list) and "title" (shown in the title bar).
 */
public class AcRemoteSearch extends FragmentActivity {

	FgRemoteSearch fgRemoteSearch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_remote_search);
		String currentId = getIntent().getStringExtra("currentId");
		String title = getIntent().getStringExtra("title");
		// The title is shown only when non-empty; otherwise the layout's default stays.
		if (!TextUtils.isEmpty(title)) {
			((TextView) findViewById(R.id.title_name)).setText(title);
		}
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// After recreation the manager restores the fragment with its saved arguments. Adding a
		// new one only when none exists avoids a duplicate.
		fgRemoteSearch = (FgRemoteSearch) getSupportFragmentManager().findFragmentById(R.id.remote_search_container);
		if (fgRemoteSearch == null) {
			fgRemoteSearch = new FgRemoteSearch();
			Bundle args = new Bundle();
			args.putString("currentId", currentId);
			fgRemoteSearch.setArguments(args);
			getSupportFragmentManager().beginTransaction().add(R.id.remote_search_container, fgRemoteSearch).commit();
		}
	}
}
