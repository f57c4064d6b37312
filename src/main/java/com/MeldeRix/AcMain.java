package com.MeldeRix;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.LorraFen.R;
import com.MeldeRix.entity.OnClickItemToAddListener;
import com.MeldeRix.entity.PlayNode;
import com.MeldeRix.entity.UserInfo;
import com.MeldeRix.fragment.FgFavorite;
import com.MeldeRix.fragment.FgListManagerNew;
import com.MeldeRix.fragment.FgMore;
import com.MeldeRix.fragment.FgPlay;
import com.MeldeRix.utils.StreamData;
import com.MeldeRix.utils.UpdataNewVision;
import com.slidingmenu.lib.SlidingMenu;

import java.util.List;

/**
 * Main screen: the live view, the device list, the favourites and the More page, one at a time,
 * chosen from a sliding menu. The fragments keep their views, so a fragment replaced and shown
 * again comes back as it was left.
 */
public class AcMain extends FragmentActivity implements OnClickItemToAddListener,
		View.OnClickListener {
	/**
	 * Static, so it outlives the activity. onDestroy clears it only if it still points here,
	 * leaving a newer instance's reference intact.
	 */
	public static Context mContext;
	/** Set while the device list was opened from the live view to choose what to play. */
	public static boolean isChooseToPlay;

	protected FgPlay fgPlay;
	protected FgFavorite fgFavorite;
	protected FgMore fgMore;
	protected Fragment[] fragments;
	protected SlidingMenu sm;
	private int current = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// Reset on every creation because the static flag survives from earlier instances.
		isChooseToPlay = false;
		fgPlay = new FgPlay();
		fgFavorite = new FgFavorite();
		fgMore = new FgMore();
		// Must run before the setSm calls because it creates sm. AcMainStyle leaves sm null.
		Fragment list = initeView();
		fgPlay.setSm(sm);
		fgFavorite.setSm(sm);
		fgFavorite.setOnClickItemToAddListener(this);
		fgMore.setSm(sm);
		// This order defines the indexes used by fragmentTransaction, the menu and
		// AcMainStyle.TABS.
		fragments = new Fragment[] { fgPlay, list, fgFavorite, fgMore };
		// current starts at -1, so this first call always commits.
		fragmentTransaction(0);

		AppMain appMain = (AppMain) getApplication();
		UserInfo user = appMain.getUserInfo();
		// The update check runs only for a logged-in, non-local user.
		if (user != null && !user.isLocalMode()) {
			new UpdataNewVision(this, user.getAddress(), user.getPort(),
					StreamData.Version, appMain.getPlayerclient(), false, true).start();
		}
	}

	/** Lays out the screen and returns the device-list fragment. */
	protected Fragment initeView() {
		sm = new SlidingMenu(this);
		sm.setContent(getLayoutInflater().inflate(R.layout.ac_main, null));
		View menu = getLayoutInflater().inflate(R.layout.ac_main_menu, null);
		int[] ids = { R.id.menu_live, R.id.menu_devices, R.id.menu_favorite,
				R.id.menu_message, R.id.menu_device_manage, R.id.menu_more };
		for (int id : ids) {
			menu.findViewById(id).setOnClickListener(this);
		}
		sm.setMenu(menu);
		setContentView(sm);
		FgListManagerNew list = new FgListManagerNew();
		list.setSm(sm);
		list.setOnClickItemToAddListener(this);
		return list;
	}

	/** Shows fragment 0 (live view), 1 (device list), 2 (favourites) or 3 (More). */
	public void fragmentTransaction(int index) {
		if (index == 0) {
			// Cleared before the same-index return, so choosing the live view always ends
			// choose-to-play mode.
			isChooseToPlay = false;
		}
		// Selecting the page already shown does nothing, which avoids replacing a fragment with
		// itself.
		if (index == current) {
			return;
		}
		current = index;
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.main_content, fragments[index]).commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu_live:
			fragmentTransaction(0);
			break;
		case R.id.menu_devices:
			fragmentTransaction(1);
			break;
		case R.id.menu_favorite:
			fragmentTransaction(2);
			break;
		case R.id.menu_more:
			fragmentTransaction(3);
			break;
		case R.id.menu_message:
			startActivity(new Intent(this, FgAlertEvent.class));
			break;
		case R.id.menu_device_manage:
			startActivity(new Intent(this, AcLiveList.class));
			break;
		}
		// Closes the menu after any item, including the ones that open another activity.
		sm.showContent();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The live page starts its add screen through this activity.
		if (requestCode == FgPlay.requestCode) {
			fgPlay.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void playItemNode(PlayNode node) {
		fragmentTransaction(0);
		// Switches to the live view first, then plays on the same fgPlay instance.
		fgPlay.playChannel(node);
	}

	@Override
	public void playAllItemNode(List<PlayNode> children, int parentNodeId) {
		fragmentTransaction(0);
		fgPlay.setNodeList(children, parentNodeId);
		fgPlay.initeNodeListAndPlay();
	}

	@Override
	protected void onDestroy() {
		if (mContext == this) {
			mContext = null;
		}
		super.onDestroy();
	}
}
