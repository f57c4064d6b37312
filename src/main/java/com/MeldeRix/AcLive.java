/*
 * Plays a single channel, passed in as a serialized PlayNode, in a PlayLayout and mirrors its
 * state in the title and status texts. The layout reports through StateChange, where connection
 * state, play/pause and stream type update the views. The screen may rotate only while the state
 * is playing. The lifecycle methods drive the layout: onResume restarts state polling, onPause and
 * onDestroy stop playback, and onDestroy also passes the layout's data count to the application.
 * onConfigurationChanged hides the bars and goes full screen in landscape.
 */
package com.MeldeRix;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.MeldeRix.entity.PlayLayout;
import com.MeldeRix.entity.PlayNode;
import com.MeldeRix.entity.StateChangeListener;
import com.LorraFen.R;

import java.util.Collections;

/** Live view of the PlayNode extra "node"; rotates while playing, landscape hides the bars. */
public class AcLive extends Activity implements View.OnClickListener {

	private PlayLayout playLayout;
	private ImageButton btnPlay;
	private TextView tvState, tvState1;
	/**
	 * Set by isMainStream and shown before the status text; it is empty until the first report.
	 */
	private String streamLabel = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_live);
		PlayNode node = (PlayNode) getIntent().getSerializableExtra("node");
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvState = (TextView) findViewById(R.id.tvState);
		tvState1 = (TextView) findViewById(R.id.tvState1);
		btnPlay = (ImageButton) findViewById(R.id.btn_play);
		playLayout = (PlayLayout) findViewById(R.id.play_layout);
		findViewById(R.id.back_btn).setOnClickListener(this);
		btnPlay.setOnClickListener(this);
		// Starts locked to portrait; StateChange unlocks rotation once playback begins.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		tvTitle.setText(node.getName());
		playLayout.setTitleView(tvTitle);
		playLayout.setStateChangeListener(new StateChange());
		// The list holds only this node, so the layout handles one channel, together with the
		// node's parent id.
		playLayout.initeData(this, Collections.singletonList(node), false, node.getParentId());
		playLayout.play();
		// Applied once at start so the bars and the full-screen flag match the orientation the
		// activity was created in.
		onConfigurationChanged(getResources().getConfiguration());
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_btn) {
			finish();
		} else {
			playLayout.playAndStop();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		playLayout.stopDelayed(false);
		playLayout.startGetState();
	}

	@Override
	protected void onPause() {
		playLayout.stopDelayed(true);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Playback, the run loop and state polling are all stopped before the data count is read.
		playLayout.stopDelayed(false);
		playLayout.stopRun();
		playLayout.stopGetState();
		((AppMain) getApplicationContext()).setDataCount(playLayout.getDataCount());
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration conf) {
		super.onConfigurationChanged(conf);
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

	class StateChange implements StateChangeListener {
		@Override
		public void stateChange(int position, int state, String str, String devName) {
			// For example, state 2 shows playing and -102 shows a password error; any unlisted
			// code, such as 3, shows connect failed.
			int text = state == 0 ? R.string.ready : state == 1 ? R.string.connecting : state == 2 ? R.string.playing
					: state == 4 ? R.string.stop : state == 10 ? R.string.buffering : state == -101 ? R.string.usererro
					: state == -102 ? R.string.passworderro : R.string.connect_fail;
			tvState.setText(text);
			tvState1.setText(streamLabel + "  " + str);
			// Any state other than 2 returns to portrait, so losing the stream turns the screen
			// back.
			setRequestedOrientation(state == 2 ? ActivityInfo.SCREEN_ORIENTATION_SENSOR
					: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		@Override
		public void isPlaying(int position, boolean isPlaying) {
			btnPlay.setImageResource(isPlaying ? R.drawable.playview_play : R.drawable.playview_puase);
		}

		@Override
		public void isMainStream(int position, int stream) {
			// Stream 1 is labelled as the sub stream; every other value is labelled as the main
			// stream.
			streamLabel = getString(stream == 1 ? R.string.subtype : R.string.maintype);
		}

		// this screen shows no record, audio, talk or PTZ controls
		@Override
		public void isRecord(int position, boolean isRecord) {
		}

		@Override
		public void isAudio(int position, boolean isAudio) {
		}

		@Override
		public void isTalk(int position, boolean isTalk) {
		}

		@Override
		public void showControlBtn(int position, boolean isShow) {
		}
	}
}
