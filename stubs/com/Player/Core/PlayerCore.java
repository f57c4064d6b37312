// Stand-in for the camera SDK's single-camera stream player (com.Player.Core.PlayerCore).
// It plays one device into an ImageView: Play (live) or PlayTimeFile (a recorded time range)
// connect on a background thread (state 1 -> 2, or 3 when the device is offline), then a stream
// thread makes a few frames a second: a plain picture (device id, clock, stream type, frame
// number) drawn with Canvas into a Bitmap, JPEG-encoded (its size is the "received" byte count)
// and shown in the ImageView on the main thread. Snapshots write the current frame as a JPEG file,
// recording hands every frame to com.mp4.maker.MP4make and finishes with WriteMP4. It also keeps
// audio/talk/PTZ/stream choices and the per-device motion-detection settings.
//
// States (PlayCoreGetCameraPlayerState, the stream): 0 ready, 1 connecting, 2 playing, 3 failed,
// 4 stopped, 6 paused. GetPlayerState (the player) reports the same values, except that a player
// that was stopped reports 0 (ready for a new request) and one whose time range played to its end
// reports -10 (finished); those are the states in which AcRemotePlay starts a new PlayTimeFile.
//
// For tests (the device's part): offlineDevices makes a device fail to connect and refuse
// settings and searches; motionSettings holds each device's motion-detection settings;
// connectDelayMs and frameIntervalMs set the timing.
package com.Player.Core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import com.Player.Source.TAlarmMotionDetect;
import com.Player.Source.TDateTime;
import com.mp4.maker.MP4make;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class PlayerCore {
	private static final String TAG = "PlayerCore";

	public static final int STATE_READY = 0;
	public static final int STATE_CONNECTING = 1;
	public static final int STATE_PLAYING = 2;
	public static final int STATE_FAILED = 3;
	public static final int STATE_STOPPED = 4;
	public static final int STATE_PAUSED = 6;
	public static final int STATE_FINISHED = -10;

	public static final int STREAM_MAIN = 0;
	public static final int STREAM_SUB = 1;

	/** Codec id MP4make writes an "mjpg" frame header for. */
	public static final int CODEC_MJPEG = 2;

	/** Device ids that do not answer: connecting fails (state 3), settings and searches fail. */
	public static final Set<String> offlineDevices = Collections
			.synchronizedSet(new HashSet<String>());
	/** Motion-detection settings per device id (what each device holds). */
	public static final Map<String, TAlarmMotionDetect> motionSettings = new HashMap<String, TAlarmMotionDetect>();
	public static final int DEFAULT_MOTION_LEVEL = 3;
	/** Time the connection takes. */
	public static volatile int connectDelayMs = 400;
	/** Time between two frames (4 frames a second). */
	public static volatile int frameIntervalMs = 250;

	/** Told on the main thread when the stream state changes. */
	public interface OnStateChangeListener {
		void onStateChange(PlayerCore core, int state);
	}

	private final Context context;
	private final Handler mainHandler;
	private volatile OnStateChangeListener stateListener;
	private final Object frameLock = new Object();
	private final Object recordLock = new Object();

	private volatile String deviceId;
	private volatile ImageView view;
	private volatile int streamType = STREAM_SUB;

	private volatile int cameraState = STATE_READY;
	private volatile int playerState = STATE_READY;
	/** Raised by every new request and by Stop, so an older stream thread ends. */
	private volatile int generation;

	private volatile boolean timeRange;
	private volatile long rangeEndMs;
	private volatile long positionMs;

	private volatile long receivedBytes;
	private volatile long frameCount;
	private Bitmap currentFrame;
	private byte[] currentJpeg;

	private volatile String albumPath;
	private volatile String videoPath;
	private volatile String lastSnapFile;
	private volatile String lastVideoFile;
	private String recordFile;
	private MP4make mp4;
	private volatile boolean recording;

	private volatile boolean audioOn;
	private volatile boolean talkOn;
	private volatile int ptzCommand = -1;
	private volatile int ptzStep;
	private volatile int ptzCount;

	public PlayerCore(Context context) {
		this.context = context;
		this.mainHandler = new Handler(Looper.getMainLooper());
	}

	/** Sets the device to play, the stream type (0 main, 1 sub) and the view the frames go to. */
	public void InitParam(String devId, int stream, ImageView imageView) {
		this.deviceId = devId;
		this.streamType = (stream == STREAM_MAIN) ? STREAM_MAIN : STREAM_SUB;
		this.view = imageView;
	}

	public String GetDeviceId() {
		return deviceId;
	}

	// ---------------------------------------------------------------- playing

	/** Starts live view: state 1 now, 2 once connected (3 when the device is offline). */
	public int Play() {
		if (deviceId == null) {
			setStates(STATE_FAILED, STATE_FAILED);
			return -1;
		}
		start(false, 0, 0);
		return 0;
	}

	/**
	 * Plays the device's recordings from start to end. When a range is already playing, the
	 * position jumps to start (a seek) without reconnecting. Returns 0, or -1 for a bad range.
	 */
	public int PlayTimeFile(TDateTime start, TDateTime end, int type) {
		if (deviceId == null || start == null || end == null) {
			return -1;
		}
		long s = toMillis(start);
		long e = toMillis(end);
		if (e <= s) {
			return -1;
		}
		synchronized (this) {
			if (timeRange
					&& (cameraState == STATE_PLAYING || cameraState == STATE_PAUSED)) {
				positionMs = s;
				rangeEndMs = e;
				return 0;
			}
		}
		start(true, s, e);
		return 0;
	}

	private synchronized void start(boolean range, long startMs, long endMs) {
		endStream();
		final int gen = ++generation;
		timeRange = range;
		positionMs = startMs;
		rangeEndMs = endMs;
		setStates(STATE_CONNECTING, STATE_CONNECTING);
		Thread t = new Thread("PlayerCore-" + deviceId) {
			@Override
			public void run() {
				runStream(gen);
			}
		};
		t.setDaemon(true);
		t.start();
	}

	/** Pauses a playing stream (state 6). */
	public synchronized void Pause() {
		if (cameraState == STATE_PLAYING) {
			setStates(STATE_PAUSED, STATE_PAUSED);
		}
	}

	/** Resumes a paused stream (state 2). */
	public synchronized void Resume() {
		if (cameraState == STATE_PAUSED) {
			setStates(STATE_PLAYING, STATE_PLAYING);
		}
	}

	/** Stops the stream and any recording: the stream reports 4, the player 0 (ready again). */
	public synchronized void Stop() {
		endStream();
		generation++;
		talkOn = false;
		setStates(STATE_STOPPED, STATE_READY);
	}

	/** Stream state: 0 ready, 1 connecting, 2 playing, 3 failed, 4 stopped, 6 paused. */
	public int PlayCoreGetCameraPlayerState() {
		return cameraState;
	}

	/** Player state: as the stream, but 0 after Stop and -10 when a time range played to its end. */
	public int GetPlayerState() {
		return playerState;
	}

	/**
	 * The playing position in seconds since 1970: in a time range it starts at the range start
	 * and advances while playing; in live view it is the current time.
	 */
	public int GetCurrentTime_Int() {
		if (timeRange) {
			return (int) (positionMs / 1000);
		}
		return (int) (System.currentTimeMillis() / 1000);
	}

	private void setStates(final int camera, int player) {
		boolean changed = cameraState != camera;
		cameraState = camera;
		playerState = player;
		final OnStateChangeListener l = stateListener;
		if (changed && l != null) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					l.onStateChange(PlayerCore.this, camera);
				}
			});
		}
	}

	/** Listener told (on the main thread) of every change of PlayCoreGetCameraPlayerState. */
	public void SetOnStateChangeListener(OnStateChangeListener l) {
		this.stateListener = l;
	}

	private void runStream(int gen) {
		if (!sleepWhileCurrent(gen, connectDelayMs)) {
			return;
		}
		synchronized (this) {
			if (gen != generation) {
				return;
			}
			String id = deviceId;
			if (id == null || offlineDevices.contains(id)) {
				setStates(STATE_FAILED, STATE_FAILED);
				return;
			}
			setStates(STATE_PLAYING, STATE_PLAYING);
		}
		long last = System.nanoTime() / 1000000L;
		while (true) {
			long now = System.nanoTime() / 1000000L;
			boolean finished = false;
			synchronized (this) {
				if (gen != generation) {
					return;
				}
				if (cameraState == STATE_PLAYING && timeRange) {
					positionMs += now - last;
					if (positionMs >= rangeEndMs) {
						positionMs = rangeEndMs;
						finished = true;
					}
				}
			}
			last = now;
			if (cameraState == STATE_PLAYING || finished) {
				produceFrame(gen);
			}
			if (finished) {
				synchronized (this) {
					if (gen == generation) {
						endStream();
						setStates(STATE_STOPPED, STATE_FINISHED);
					}
				}
				return;
			}
			if (!sleepWhileCurrent(gen, frameIntervalMs)) {
				return;
			}
		}
	}

	private boolean sleepWhileCurrent(int gen, long ms) {
		long end = System.nanoTime() / 1000000L + ms;
		while (gen == generation) {
			long left = end - System.nanoTime() / 1000000L;
			if (left <= 0) {
				return true;
			}
			try {
				Thread.sleep(Math.min(left, 50));
			} catch (InterruptedException e) {
				return false;
			}
		}
		return false;
	}

	/** Ends recording of the current stream (called with the lock held). */
	private void endStream() {
		finishRecording();
	}

	// ---------------------------------------------------------------- frames

	private void produceFrame(final int gen) {
		final Bitmap bmp = renderFrame();
		byte[] jpeg = encode(bmp);
		synchronized (frameLock) {
			currentFrame = bmp;
			currentJpeg = jpeg;
		}
		receivedBytes += jpeg.length;
		frameCount++;
		synchronized (recordLock) {
			if (recording && mp4 != null) {
				writeFrame(mp4, jpeg);
			}
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				ImageView v = view;
				if (v != null && gen == generation) {
					v.setImageBitmap(bmp);
				}
			}
		});
	}

	private Bitmap renderFrame() {
		int w = streamType == STREAM_MAIN ? 640 : 320;
		int h = streamType == STREAM_MAIN ? 360 : 180;
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bmp);
		c.drawColor(Color.rgb(24, 32, 40));
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		// a bar that moves one step a frame, so consecutive frames differ
		p.setColor(Color.rgb(40, 90, 140));
		float barW = w / 8f;
		float x = (frameCount * (w / 32f)) % (w + barW) - barW;
		c.drawRect(x, 0, x + barW, h, p);
		p.setColor(Color.WHITE);
		p.setTextSize(h / 8f);
		c.drawText(deviceId == null ? "" : deviceId, w / 20f, h * 0.3f, p);
		long t = timeRange ? positionMs : System.currentTimeMillis();
		p.setTextSize(h / 10f);
		c.drawText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
				.format(new Date(t)), w / 20f, h * 0.55f, p);
		p.setTextSize(h / 14f);
		p.setColor(Color.LTGRAY);
		c.drawText((streamType == STREAM_MAIN ? "HD" : "SD") + "  #" + frameCount
				+ (timeRange ? "  playback" : "  live"), w / 20f, h * 0.85f, p);
		return bmp;
	}

	private static byte[] encode(Bitmap bmp) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
		return out.toByteArray();
	}

	/** Bytes received since this player was made (the size of every frame). */
	public long GetReceivedBytes() {
		return receivedBytes;
	}

	public long GetFrameCount() {
		return frameCount;
	}

	/** The last frame shown, or null before the first one. */
	public Bitmap GetCurrentFrame() {
		synchronized (frameLock) {
			return currentFrame;
		}
	}

	/** JPEG bytes of the current frame; one is made at once when playing before the first frame. */
	private byte[] currentJpegOrNew() {
		synchronized (frameLock) {
			if (currentJpeg != null) {
				return currentJpeg;
			}
		}
		if (cameraState != STATE_PLAYING && cameraState != STATE_PAUSED) {
			return null;
		}
		Bitmap bmp = renderFrame();
		byte[] jpeg = encode(bmp);
		synchronized (frameLock) {
			currentFrame = bmp;
			currentJpeg = jpeg;
		}
		return jpeg;
	}

	// ---------------------------------------------------------------- snapshot

	public void SetAlbumPath(String dir) {
		this.albumPath = dir;
	}

	/**
	 * With true, writes the current frame as a JPEG (.jpeg) into the album folder. Only while
	 * playing or paused; returns false when there is no frame or the file cannot be written.
	 */
	public boolean SetSnapPicture(boolean take) {
		if (!take || albumPath == null) {
			return false;
		}
		if (cameraState != STATE_PLAYING && cameraState != STATE_PAUSED) {
			return false;
		}
		byte[] jpeg = currentJpegOrNew();
		if (jpeg == null) {
			return false;
		}
		File dir = new File(albumPath);
		if (!dir.exists() && !dir.mkdirs()) {
			return false;
		}
		File f = new File(dir, fileName(".jpeg"));
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(f);
			out.write(jpeg);
			out.flush();
			lastSnapFile = f.getPath();
			return true;
		} catch (Exception e) {
			Log.e(TAG, "snapshot failed: " + e);
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					// the file is already written or already failed
				}
			}
		}
	}

	/** Path of the last snapshot written, or null. */
	public String GetLastSnapFile() {
		return lastSnapFile;
	}

	private String fileName(String ext) {
		String id = deviceId == null ? "camera" : deviceId.replaceAll("[^A-Za-z0-9_-]", "_");
		return id + "_"
				+ new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date())
				+ ext;
	}

	// ---------------------------------------------------------------- recording

	public void SetVideoPath(String dir) {
		this.videoPath = dir;
	}

	/**
	 * true starts recording the frames (only while playing or paused, with a video folder);
	 * false ends it and writes the .mp4 into the video folder. Returns whether that worked.
	 */
	public boolean SetSnapVideo(boolean on) {
		synchronized (recordLock) {
			if (on) {
				if (recording) {
					return true;
				}
				if (videoPath == null
						|| (cameraState != STATE_PLAYING && cameraState != STATE_PAUSED)) {
					return false;
				}
				File dir = new File(videoPath);
				if (!dir.exists() && !dir.mkdirs()) {
					return false;
				}
				MP4make m = new MP4make();
				if (!m.initMP4Writer()) {
					return false;
				}
				mp4 = m;
				recordFile = new File(dir, fileName(".mp4")).getPath();
				recording = true;
				// the picture on screen is the first frame, so even a short recording holds one
				byte[] jpeg = currentJpegOrNew();
				if (jpeg != null) {
					writeFrame(m, jpeg);
				}
				return true;
			}
			return finishRecording();
		}
	}

	public boolean GetIsSnapVideo() {
		return recording;
	}

	/** Path of the last recording written, or null. */
	public String GetLastVideoFile() {
		return lastVideoFile;
	}

	private boolean finishRecording() {
		synchronized (recordLock) {
			if (!recording) {
				return false;
			}
			recording = false;
			MP4make m = mp4;
			mp4 = null;
			boolean ok = m != null && m.WriteMP4(recordFile)
					&& new File(recordFile).exists();
			lastVideoFile = ok ? recordFile : null;
			return ok;
		}
	}

	private void writeFrame(MP4make m, byte[] jpeg) {
		try {
			int fps = Math.max(1, 1000 / Math.max(1, frameIntervalMs));
			m.writevideoframeEx(jpeg, jpeg.length, fps, CODEC_MJPEG);
		} catch (Exception e) {
			Log.e(TAG, "record frame failed: " + e);
		}
	}

	// ---------------------------------------------------------------- audio, talk, PTZ, stream

	public void OpenAudio() {
		audioOn = true;
	}

	public void CloseAudio() {
		audioOn = false;
	}

	public boolean GetIsAudio() {
		return audioOn;
	}

	/** Push-to-talk on; only while a stream is open. */
	public boolean StartTalk() {
		if (cameraState != STATE_PLAYING && cameraState != STATE_PAUSED) {
			return false;
		}
		talkOn = true;
		return true;
	}

	public void StopTalk() {
		talkOn = false;
	}

	public boolean GetIsTalk() {
		return talkOn;
	}

	/** Sends a PTZ command with a step (0 = stop); 0 on success, -1 when not playing. */
	public int SetPtz(byte command, int step) {
		if (cameraState != STATE_PLAYING && cameraState != STATE_PAUSED) {
			return -1;
		}
		ptzCommand = command;
		ptzStep = step;
		ptzCount++;
		return 0;
	}

	/** Last PTZ command sent, -1 before any. */
	public int GetLastPtzCommand() {
		return ptzCommand;
	}

	public int GetLastPtzStep() {
		return ptzStep;
	}

	public int GetPtzCount() {
		return ptzCount;
	}

	/** 0 main stream, 1 sub stream; the next frame comes in the new size. */
	public void SetMediaStreamType(int stream) {
		streamType = (stream == STREAM_MAIN) ? STREAM_MAIN : STREAM_SUB;
	}

	public int GetMediaStreamType() {
		return streamType;
	}

	// ---------------------------------------------------------------- motion detection

	/** Reads the device's motion detection into out; 0 success, -1 when the device does not answer. */
	public int CameraGetAlarmMotion(String devId, TAlarmMotionDetect out) {
		if (devId == null || out == null || offlineDevices.contains(devId)) {
			return -1;
		}
		synchronized (motionSettings) {
			TAlarmMotionDetect s = motionSettings.get(devId);
			if (s == null) {
				out.iLevel = DEFAULT_MOTION_LEVEL;
				out.bIfEnable = 0;
			} else {
				out.iLevel = s.iLevel;
				out.bIfEnable = s.bIfEnable;
			}
		}
		return 0;
	}

	/** Stores the device's motion detection; 0 success, -1 for a bad value or an offline device. */
	public int CameraSetAlarmMotion(String devId, TAlarmMotionDetect in) {
		if (devId == null || in == null || offlineDevices.contains(devId)) {
			return -1;
		}
		if (in.iLevel < 1 || in.iLevel > 6 || (in.bIfEnable != 0 && in.bIfEnable != 1)) {
			return -1;
		}
		TAlarmMotionDetect s = new TAlarmMotionDetect();
		s.iLevel = in.iLevel;
		s.bIfEnable = in.bIfEnable;
		synchronized (motionSettings) {
			motionSettings.put(devId, s);
		}
		return 0;
	}

	// ---------------------------------------------------------------- time

	/** Milliseconds since 1970 of a TDateTime in local time. */
	public static long toMillis(TDateTime t) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(t.iYear, t.iMonth - 1, t.iDay, t.iHour, t.iMinute, t.iSecond);
		return c.getTimeInMillis();
	}

	/** The TDateTime (local time) of seconds since 1970. */
	public static TDateTime toDateTime(long seconds) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(seconds * 1000L);
		TDateTime t = new TDateTime();
		t.iYear = c.get(Calendar.YEAR);
		t.iMonth = c.get(Calendar.MONTH) + 1;
		t.iDay = c.get(Calendar.DAY_OF_MONTH);
		t.iHour = c.get(Calendar.HOUR_OF_DAY);
		t.iMinute = c.get(Calendar.MINUTE);
		t.iSecond = c.get(Calendar.SECOND);
		return t;
	}
}
