package com.MeldeRix;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.MeldeRix.entity.PlayLayout;
import com.MeldeRix.entity.PlayNode;
import com.MeldeRix.entity.StateChangeListener;
import com.LorraFen.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Live view of one camera (the PlayNode in extra "node") in a one-pane PlayLayout, with back and
 * play/stop. Rotation follows the sensor while it plays; landscape hides the bars.
 */
public class AcLive extends Activity implements View.OnClickListener {

	private PlayLayout playLayout;
	private ImageButton btnPlay;
	private TextView tvTitle, tvState, tvState1;
	private PlayNode node;
	private String streamLabel = "";
	private static final String TAG = "AcLive";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_live);
		node = (PlayNode) getIntent().getSerializableExtra("node");
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvState = (TextView) findViewById(R.id.tvState);
		tvState1 = (TextView) findViewById(R.id.tvState1);
		btnPlay = (ImageButton) findViewById(R.id.btn_play);
		playLayout = (PlayLayout) findViewById(R.id.play_layout);
		findViewById(R.id.back_btn).setOnClickListener(this);
		btnPlay.setOnClickListener(this);

		// Without a node there is nothing to show.
		if (node == null) {
			finish();
			return;
		}
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		tvTitle.setText(node.getName());
		playLayout.setTitleView(tvTitle);
		playLayout.setStateChangeListener(new StateChange());
		List<PlayNode> list = new ArrayList<PlayNode>(1);
		list.add(node);
		playLayout.playCanvas(1);
		playLayout.initeData(this, list, false, node.getParentId());
		playLayout.play();
		configuration(getResources().getConfiguration());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.btn_play:
			playLayout.playAndStop();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (playLayout != null) {
			playLayout.stopDelayed(false);
			playLayout.startGetState();
		}
	}

	@Override
	protected void onPause() {
		// A short pause (another screen on top for a moment) keeps the stream; a long one stops it.
		if (playLayout != null) {
			playLayout.stopDelayed(true);
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (playLayout != null && node != null) {
			playLayout.stopDelayed(false);
			playLayout.stopRun();
			playLayout.stopGetState();
			((AppMain) getApplicationContext()).setDataCount(playLayout.getDataCount());
		}
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		configuration(newConfig);
	}

	private void configuration(Configuration conf) {
		boolean land = conf.orientation == Configuration.ORIENTATION_LANDSCAPE;
		findViewById(R.id.title_layout).setVisibility(land ? View.GONE : View.VISIBLE);
		findViewById(R.id.bottom_layout).setVisibility(land ? View.GONE : View.VISIBLE);
		if (land) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		playLayout.setLand(land);
	}

	private String stateText(int state) {
		switch (state) {
		case 0:
			return getString(R.string.ready);
		case 1:
			return getString(R.string.connecting);
		case 2:
			return getString(R.string.playing);
		case 4:
			return getString(R.string.stop);
		case 10:
			return getString(R.string.buffering);
		case -101:
			return getString(R.string.usererro);
		case -102:
			return getString(R.string.passworderro);
		default:
			return getString(R.string.connect_fail);
		}
	}

	class StateChange implements StateChangeListener {
		@Override
		public void stateChange(int position, int state, String str, String devName) {
			tvState.setText(stateText(state));
			tvState1.setText(streamLabel + "  " + str);
			setRequestedOrientation(state == 2 ? ActivityInfo.SCREEN_ORIENTATION_SENSOR
					: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		@Override
		public void isPlaying(int position, boolean isPlaying) {
			btnPlay.setImageResource(isPlaying ? R.drawable.playview_play
					: R.drawable.playview_puase);
		}

		@Override
		public void isRecord(int position, boolean isRecord) {
			Log.d(TAG, "record " + isRecord);
		}

		@Override
		public void isAudio(int position, boolean isAudio) {
			Log.d(TAG, "audio " + isAudio);
		}

		@Override
		public void isTalk(int position, boolean isTalk) {
			Log.d(TAG, "talk " + isTalk);
		}

		@Override
		public void showControlBtn(int position, boolean isShow) {
			// this screen has no PTZ controls
			Log.d(TAG, "controls " + isShow);
		}

		@Override
		public void isMainStream(int position, int stream) {
			streamLabel = getString(stream == 1 ? R.string.subtype : R.string.maintype);
		}
	}
}
