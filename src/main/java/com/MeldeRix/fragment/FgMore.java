/*
 * Builds the "more" screen, where most rows open one activity each and share sends the app name
 * through the system chooser. Logout runs on a background thread. It stops PushService and
 * AlarmService, clears the node list and user info, and releases the player client. It then posts
 * back through handler to dismiss the progress dialog, store "auto" as 0, open AcLogin and finish
 * the hosting activity. setSm must be called before the first onCreateView, since the menu button
 * is wired only then.
 */
package com.MeldeRix.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.MeldeRix.AcAccountManage;
import com.MeldeRix.AcCheckUpdate;
import com.MeldeRix.AcHelp;
import com.MeldeRix.AcHelpAbout;
import com.MeldeRix.AcImageList;
import com.MeldeRix.AcLogin;
import com.MeldeRix.AcNativeSetting;
import com.MeldeRix.AcStatistics;
import com.MeldeRix.AcTest;
import com.MeldeRix.AcThemes;
import com.MeldeRix.AcWifiTool;
import com.MeldeRix.AlarmService;
import com.MeldeRix.AppMain;
import com.MeldeRix.PushService;
import com.MeldeRix.entity.UserInfo;
import com.MeldeRix.ui.component.ShowProgress;
import com.LorraFen.R;
import com.Player.Core.PlayerClient;
import com.slidingmenu.lib.SlidingMenu;

public class FgMore extends Fragment implements View.OnClickListener {


	private View view;
	private Activity con;

	private SlidingMenu sm;

	public AppMain appMain;

	private Button btnMenu;
	private Button btnLogout;

	ShowProgress sp;

	/**
	 * Created when the fragment is constructed and used only to return from the logout thread to
	 * that thread.
	 */
	Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The activity and application are read here, before any view exists, so initeView can use
		// appMain.
		con = getActivity();
		appMain = (AppMain) con.getApplicationContext();
		super.onCreate(savedInstanceState);
		Log.i("slide", "JobFragment--onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated once and reused. A view still attached to an old parent is detached, since
		// Android will not add a view that already has one.
		if (view == null) {
			initeView(inflater, container);
		}
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
			Log.i("slide", "JobFragment-removeView");
		}
		return view;
	}

	private void initeView(LayoutInflater inflater, ViewGroup container) {
		view = inflater
				.inflate(R.layout.fragment_more, container, false);

		btnLogout = (Button) view.findViewById(R.id.more_logout);

		// initeView runs once, so a SlidingMenu set later leaves the menu button hidden.
		if (sm != null) {
			view.findViewById(R.id.menu_btn).setOnClickListener(this);
		} else {
			view.findViewById(R.id.menu_btn).setVisibility(View.GONE);
		}

		view.findViewById(R.id.rl_image).setOnClickListener(this);
		view.findViewById(R.id.rl_test).setOnClickListener(this);
		view.findViewById(R.id.rl_data_count).setOnClickListener(this);
		view.findViewById(R.id.rl_settings).setOnClickListener(this);

		TextView about = (TextView) view.findViewById(R.id.about);
		about.setText(getString(R.string.abouttitle) + " "
				+ getString(R.string.app_name));

		UserInfo userInfo = appMain.getUserInfo();
		// The account row is hidden only in local mode; with no user info it stays visible. It
		// gets a click listener either way.
		if (userInfo != null && userInfo.isLocalMode()) {
			view.findViewById(R.id.rl_account).setVisibility(View.GONE);
		}
		view.findViewById(R.id.rl_account).setOnClickListener(this);
		view.findViewById(R.id.rl_update).setOnClickListener(this);
		view.findViewById(R.id.rl_wifi_settings).setOnClickListener(this);
		view.findViewById(R.id.rl_help_about).setOnClickListener(this);
		view.findViewById(R.id.rl_about).setOnClickListener(this);
		view.findViewById(R.id.rl_themes).setOnClickListener(this);
		view.findViewById(R.id.rl_share).setOnClickListener(this);
		btnLogout.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		Log.w("onResume", "onResume--------->FgMore");
		super.onResume();
	}

	public SlidingMenu getSm() {
		return sm;
	}

	public void setSm(SlidingMenu sm) {
		this.sm = sm;
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.w("onPause", "onPause----->FgMore");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.i("slide", "JobFragment--onStop");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu_btn:
			if (sm != null) {
				sm.showMenu();
			}

			break;
		case R.id.rl_help_about:
			startActivity(new Intent(con, AcHelpAbout.class));
			break;
		case R.id.rl_image:
			startActivity(new Intent(con, AcImageList.class));
			break;
		case R.id.rl_account:
			startActivity(new Intent(con, AcAccountManage.class));
			break;
		case R.id.rl_settings:
			startActivity(new Intent(con, AcNativeSetting.class));
			break;
		case R.id.rl_update:
			startActivity(new Intent(con, AcCheckUpdate.class));
			break;
		case R.id.rl_themes:
			startActivity(new Intent(con, AcThemes.class));
			break;
		case R.id.rl_wifi_settings:
			startActivity(new Intent(con, AcWifiTool.class));
			break;
		case R.id.rl_data_count:
			startActivity(new Intent(con, AcStatistics.class));
			break;
		case R.id.rl_test:
			startActivity(new Intent(con, AcTest.class));
			break;
		case R.id.rl_about:
			startActivity(new Intent(con, AcHelp.class));
			break;
		case R.id.rl_share:
			showShare(false, null, false);
			break;

		case R.id.more_logout:
			sp = new ShowProgress(con);
			sp.setMessage(R.string.ac_loginout);
			sp.show();

			// The teardown runs off the UI thread. The UI is switched only after the player client
			// is released.
			new Thread() {
				public void run() {
					con.stopService(new Intent(con, PushService.class));
					con.stopService(new Intent(con, AlarmService.class));
					PlayerClient playCilent = appMain.getPlayerclient();
					appMain.getNodeList().clear();
					appMain.setUserInfo(null);
					playCilent.setWriteLocal(false);
					playCilent.RealseClient();
					// Back on the handler's thread, the preference is written with commit before
					// AcLogin starts and the current activity finishes. The preferences file is
					// named after AcAccountManage, with "isFromLogout" passed to the login screen.
					handler.post(new Runnable() {

						@Override
						public void run() {
							sp.dismiss();
							SharedPreferences.Editor spEditor = getActivity()
									.getSharedPreferences(
											AcAccountManage.class
													.getSimpleName(),
											Activity.MODE_PRIVATE).edit();
							spEditor.putInt("auto", 0);
							spEditor.commit();
							startActivity(new Intent(con, AcLogin.class)
									.putExtra("isFromLogout", true));
							con.finish();
						}
					});
				}
			}.start();
			break;

		}

	}

	private void showShare(boolean silent, String platform,
			boolean captureView) {
		// All three arguments are ignored. The same fixed plain-text share is always sent.
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name));
		startActivity(Intent.createChooser(share, getString(R.string.app_name)));
	}

}
