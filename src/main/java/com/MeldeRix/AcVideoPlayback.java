package com.MeldeRix;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.VideoView;

import com.MeldeRix.entity.Show;
import com.LorraFen.R;

import java.io.File;

/**
 * 本地录像播放
 * 
 * Plays a locally recorded .mp4 (extra "fileName", the absolute path) with a play/pause button.
 * A missing file or one the player cannot open is reported with a toast.
 */
public class AcVideoPlayback extends Activity implements View.OnClickListener {

	private VideoView videoView;
	private Button btnPlay;
	private String fileName;
	/** Position kept across onPause/onResume. */
	private int position;
	/**
	 * Set once and never cleared. It keeps the button, onPause and onResume from touching the
	 * player after a failure.
	 */
	private boolean failed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_video_playback);
		videoView = (VideoView) findViewById(R.id.video_view);
		btnPlay = (Button) findViewById(R.id.btn_play);
		btnPlay.setOnClickListener(this);
		findViewById(R.id.back_btn).setOnClickListener(this);

		fileName = getIntent().getStringExtra("fileName");
		Log.d("AcVideoPlayback", "fileName:" + fileName);
		// Checking the file first reports a missing path directly, without waiting for a player
		// error.
		if (TextUtils.isEmpty(fileName) || !new File(fileName).isFile()) {
			cannotPlay();
			return;
		}
		((TextView) findViewById(R.id.title_name)).setText(new File(fileName).getName());

		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Log.w("AcVideoPlayback", "cannot play " + fileName + " (" + what + "," + extra + ")");
				cannotPlay();
				// Returning true marks the error as handled, so VideoView shows no dialog of its
				// own and does not call the completion listener.
				return true;
			}
		});
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Reset so onResume does not seek back to the end of a finished video.
				position = 0;
				showPlaying(false);
			}
		});
		videoView.setVideoPath(fileName);
		videoView.start();
		showPlaying(true);
	}

	/** Reports the failure and leaves the button on "Play" so nothing claims to be playing. */
	void cannotPlay() {
		failed = true;
		Show.toast(this, R.string.sb_video_cannot_play);
		btnPlay.setText(R.string.sb_play);
		btnPlay.setEnabled(false);
	}

	/** The button names the action it offers: "Pause" while playing, "Play" otherwise. */
	void showPlaying(boolean playing) {
		btnPlay.setText(playing ? R.string.sb_pause : R.string.sb_play);
	}

	public boolean isPlaying() {
		return !failed && videoView.isPlaying();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_btn:
				finish();
				break;
			case R.id.btn_play:
				if (failed) {
					return;
				}
				if (videoView.isPlaying()) {
					videoView.pause();
					showPlaying(false);
				} else {
					videoView.start();
					showPlaying(true);
				}
				break;
		}
	}

	@Override
	protected void onPause() {
		if (!failed && videoView.isPlaying()) {
			// The position is saved only while playing. A video paused by the user keeps its
			// earlier saved position.
			position = videoView.getCurrentPosition();
			videoView.pause();
			showPlaying(false);
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!failed && position > 0) {
			// This only seeks; playback stays paused and the button shows "Play" until tapped.
			videoView.seekTo(position);
		}
	}

	@Override
	protected void onDestroy() {
		// Runs even when setup failed, since onDestroy always follows onCreate.
		videoView.stopPlayback();
		super.onDestroy();
	}
}
