package com.MeldeRix;

import android.support.v4.app.Fragment;
import android.widget.RadioGroup;

import com.LorraFen.R;
import com.MeldeRix.fragment.FgListManager;

/**
 * Main screen of theme 1: the same fragments as AcMain behind a bottom tab bar, with no sliding
 * menu; its device list is the flat FgListManager.
 */
public class AcMainStyle extends AcMain implements RadioGroup.OnCheckedChangeListener {
	private static final int[] TABS = { R.id.tab_live, R.id.tab_devices,
			R.id.tab_favorite, R.id.tab_more };
	private RadioGroup tabs;

	@Override
	protected Fragment initeView() {
		// No sliding menu is built, so sm stays null and the fragments receive null from setSm.
		setContentView(R.layout.ac_main_style);
		tabs = (RadioGroup) findViewById(R.id.main_tabs);
		tabs.setOnCheckedChangeListener(this);
		FgListManager list = new FgListManager();
		list.setOnClickItemToAddListener(this);
		return list;
	}

	@Override
	public void fragmentTransaction(int index) {
		super.fragmentTransaction(index);
		// check() fires onCheckedChanged, which calls back into this method. The comparison stops
		// that from looping.
		if (tabs.getCheckedRadioButtonId() != TABS[index]) {
			tabs.check(TABS[index]);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		for (int i = 0; i < TABS.length; i++) {
			// Ids not in TABS are ignored.
			if (TABS[i] == checkedId) {
				fragmentTransaction(i);
			}
		}
	}
}
