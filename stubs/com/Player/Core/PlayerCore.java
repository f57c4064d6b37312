// Stand-in for the camera SDK's stream player (com.Player.Core.PlayerCore): plays one device (live, or a recorded
// time range) into an ImageView as plain frames (device id and clock); snapshots are JPEG files, recordings go
// through MP4make; it also keeps audio/talk/PTZ/stream choices and each device's motion detection. Tests play the
// devices' part through the static members.
package com.Player.Core;

import android.content.Context;
import android.graphics.*;
import android.os.Handler;
import android.widget.ImageView;

import com.Player.Source.TAlarmMotionDetect;
import com.Player.Source.TDateTime;
import com.mp4.maker.MP4make;

import java.io.*;
import java.text.SimpleDateFormat;
import java.util.*;

public class PlayerCore {
	public static final int STATE_READY = 0, STATE_CONNECTING = 1, STATE_PLAYING = 2, STATE_FAILED = 3, STATE_STOPPED = 4,
			STATE_PAUSED = 6;
	public static final int STREAM_MAIN = 0, STREAM_SUB = 1;

	/** devices that do not answer: connecting fails (state 3), settings and searches fail */
	public static final Set<String> offlineDevices = Collections.synchronizedSet(new HashSet<String>());
	/** each device's motion detection */
	public static final Map<String, TAlarmMotionDetect> motionSettings = new HashMap<>();
	public static volatile int connectDelayMs = 400, frameIntervalMs = 250;

	/** told on the main thread when PlayCoreGetCameraPlayerState changes */
	public interface OnStateChangeListener {
		void onStateChange(PlayerCore core, int state);
	}

	private final Handler main;
	private OnStateChangeListener listener;
	private volatile String deviceId;
	private volatile ImageView view;
	private volatile int streamType = STREAM_SUB, cameraState, playerState;
	/** raised by every new request and by Stop, so an older stream thread ends */
	private volatile int generation;
	private volatile boolean timeRange, audio, talk, recording;
	private volatile long rangeEndMs, positionMs, receivedBytes, frameCount;
	private Bitmap frame;
	private byte[] jpeg;
	private String albumPath, videoPath, lastSnapFile, lastVideoFile, recordFile;
	private MP4make mp4;
	private int ptzCommand = -1, ptzStep;

	public PlayerCore(Context context) {
		main = new Handler(context.getMainLooper());
	}

	public void InitParam(String devId, int stream, ImageView imageView) {
		deviceId = devId;
		SetMediaStreamType(stream);
		view = imageView;
	}

	public String GetDeviceId() {
		return deviceId;
	}

	public void SetOnStateChangeListener(OnStateChangeListener l) {
		listener = l;
	}

	/** live view: state 1 now, 2 once connected (3 when the device is offline) */
	public int Play() {
		start(false, 0, 0);
		return 0;
	}

	/** Plays the recordings from start to end; while a range plays it only jumps to start. */
	public synchronized int PlayTimeFile(TDateTime start, TDateTime end, int type) {
		long s = toMillis(start), e = toMillis(end);
		if (e <= s)
			return -1;
		if (timeRange && (cameraState == STATE_PLAYING || cameraState == STATE_PAUSED)) {
			positionMs = s;
			rangeEndMs = e;
		} else {
			start(true, s, e);
		}
		return 0;
	}

	private synchronized void start(boolean range, long startMs, long endMs) {
		finishRecording();
		final int gen = ++generation;
		timeRange = range;
		positionMs = startMs;
		rangeEndMs = endMs;
		setStates(STATE_CONNECTING, STATE_CONNECTING);
		Thread t = new Thread() {
			@Override
			public void run() {
				runStream(gen);
			}
		};
		t.setDaemon(true);
		t.start();
	}

	public synchronized void Pause() {
		if (cameraState == STATE_PLAYING)
			setStates(STATE_PAUSED, STATE_PAUSED);
	}

	public synchronized void Resume() {
		if (cameraState == STATE_PAUSED)
			setStates(STATE_PLAYING, STATE_PLAYING);
	}

	/** the stream reports 4, the player 0 (ready again) */
	public synchronized void Stop() {
		finishRecording();
		generation++;
		talk = false;
		setStates(STATE_STOPPED, STATE_READY);
	}

	public int PlayCoreGetCameraPlayerState() {
		return cameraState;
	}

	/** as the stream's state, but 0 after Stop and -10 when a time range played to its end */
	public int GetPlayerState() {
		return playerState;
	}

	/** seconds since 1970: the position in a time range, else now */
	public int GetCurrentTime_Int() {
		return (int) ((timeRange ? positionMs : System.currentTimeMillis()) / 1000);
	}

	private void setStates(final int camera, int player) {
		final OnStateChangeListener l = listener;
		if (cameraState != camera && l != null) {
			main.post(new Runnable() {
				@Override
				public void run() {
					l.onStateChange(PlayerCore.this, camera);
				}
			});
		}
		cameraState = camera;
		playerState = player;
	}

	private void runStream(int gen) {
		if (!sleep(gen, connectDelayMs))
			return;
		synchronized (this) {
			if (gen != generation)
				return;
			boolean off = offlineDevices.contains(deviceId);
			setStates(off ? STATE_FAILED : STATE_PLAYING, off ? STATE_FAILED : STATE_PLAYING);
			if (off)
				return;
		}
		long last = now();
		do {
			long now = now();
			boolean finished = false;
			synchronized (this) {
				if (gen != generation)
					return;
				if (cameraState == STATE_PLAYING && timeRange) {
					positionMs = Math.min(rangeEndMs, positionMs + now - last);
					finished = positionMs == rangeEndMs;
				}
				if (cameraState == STATE_PLAYING)
					produceFrame(gen);
				if (finished) {
					finishRecording();
					setStates(STATE_STOPPED, -10);
					return;
				}
			}
			last = now;
		} while (sleep(gen, frameIntervalMs));
	}

	private static long now() {
		return System.nanoTime() / 1000000;
	}

	private boolean sleep(int gen, long ms) {
		long end = now() + ms;
		try {
			while (gen == generation && now() < end)
				Thread.sleep(Math.min(50, Math.max(1, end - now())));
		} catch (InterruptedException e) {
			return false;
		}
		return gen == generation;
	}

	private synchronized void produceFrame(final int gen) {
		final Bitmap bmp = render();
		receivedBytes += jpeg.length;
		frameCount++;
		if (recording)
			writeFrame();
		main.post(new Runnable() {
			@Override
			public void run() {
				if (view != null && gen == generation)
					view.setImageBitmap(bmp);
			}
		});
	}

	/** draws a new frame and makes it the current one */
	private synchronized Bitmap render() {
		int w = streamType == STREAM_MAIN ? 640 : 320, h = w * 9 / 16;
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bmp);
		c.drawColor(Color.rgb(24, 32, 40));
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setColor(Color.rgb(40, 90, 140));
		float x = frameCount * w / 32 % (w + w / 8) - w / 8; // a bar that moves, so frames differ
		c.drawRect(x, 0, x + w / 8, h, p);
		p.setColor(Color.WHITE);
		p.setTextSize(h / 8f);
		c.drawText(String.valueOf(deviceId), w / 20f, h * 0.3f, p);
		p.setTextSize(h / 10f);
		c.drawText(format("yyyy-MM-dd HH:mm:ss", timeRange ? positionMs : System.currentTimeMillis()), w / 20f, h * 0.6f, p);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
		jpeg = out.toByteArray();
		return frame = bmp;
	}

	private static String format(String pattern, long millis) {
		return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
	}

	private boolean streamOpen() {
		return cameraState == STATE_PLAYING || cameraState == STATE_PAUSED;
	}

	/** the current frame's JPEG; one is drawn when there is none yet */
	private byte[] currentJpeg() {
		if (jpeg == null)
			render();
		return jpeg;
	}

	private File newFile(String dir, String ext) {
		File d = new File(dir);
		d.mkdirs();
		return new File(d, String.valueOf(deviceId).replaceAll("[^A-Za-z0-9_-]", "_") + "_"
				+ format("yyyyMMddHHmmssSSS", System.currentTimeMillis()) + ext);
	}

	public long GetReceivedBytes() {
		return receivedBytes;
	}

	public synchronized Bitmap GetCurrentFrame() {
		return frame;
	}

	public void SetAlbumPath(String dir) {
		albumPath = dir;
	}

	/** true writes the current frame as a .jpeg into the album folder, while playing or paused */
	public synchronized boolean SetSnapPicture(boolean take) {
		if (!take || albumPath == null || !streamOpen())
			return false;
		File f = newFile(albumPath, ".jpeg");
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(currentJpeg());
			lastSnapFile = f.getPath();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public String GetLastSnapFile() {
		return lastSnapFile;
	}

	public void SetVideoPath(String dir) {
		videoPath = dir;
	}

	/** true starts recording (while playing or paused); false ends it and writes the .mp4 into the video folder */
	public synchronized boolean SetSnapVideo(boolean on) {
		if (!on)
			return finishRecording();
		if (recording)
			return true;
		if (videoPath == null || !streamOpen())
			return false;
		recordFile = newFile(videoPath, ".mp4").getPath();
		mp4 = new MP4make();
		if (!mp4.initMP4Writer())
			return false;
		recording = true;
		currentJpeg();
		writeFrame(); // the picture on screen is the first frame
		return true;
	}

	public boolean GetIsSnapVideo() {
		return recording;
	}

	public String GetLastVideoFile() {
		return lastVideoFile;
	}

	private synchronized boolean finishRecording() {
		if (!recording)
			return false;
		recording = false;
		boolean ok = mp4.WriteMP4(recordFile) && new File(recordFile).exists();
		lastVideoFile = ok ? recordFile : null;
		return ok;
	}

	private void writeFrame() {
		try {
			// codec 2: MP4make writes an "mjpg" frame header
			mp4.writevideoframeEx(jpeg, jpeg.length, Math.max(1, 1000 / Math.max(1, frameIntervalMs)), 2);
		} catch (IOException e) {
			// the frame is lost, the recording goes on
		}
	}

	public void OpenAudio() {
		audio = true;
	}

	public void CloseAudio() {
		audio = false;
	}

	public boolean GetIsAudio() {
		return audio;
	}

	/** only while a stream is open */
	public boolean StartTalk() {
		return talk = streamOpen();
	}

	public void StopTalk() {
		talk = false;
	}

	public boolean GetIsTalk() {
		return talk;
	}

	/** step 0 = stop; -1 when no stream is open */
	public synchronized int SetPtz(byte command, int step) {
		if (!streamOpen())
			return -1;
		ptzCommand = command;
		ptzStep = step;
		return 0;
	}

	public synchronized int GetLastPtzCommand() {
		return ptzCommand;
	}

	public synchronized int GetLastPtzStep() {
		return ptzStep;
	}

	/** the next frame comes in the new size */
	public void SetMediaStreamType(int stream) {
		streamType = stream == STREAM_MAIN ? STREAM_MAIN : STREAM_SUB;
	}

	public int GetMediaStreamType() {
		return streamType;
	}

	/** level 3, off for a device never set; -1 when it does not answer */
	public int CameraGetAlarmMotion(String devId, TAlarmMotionDetect out) {
		if (offlineDevices.contains(devId))
			return -1;
		synchronized (motionSettings) {
			TAlarmMotionDetect s = motionSettings.get(devId);
			out.iLevel = s == null ? 3 : s.iLevel;
			out.bIfEnable = s == null ? 0 : s.bIfEnable;
		}
		return 0;
	}

	public int CameraSetAlarmMotion(String devId, TAlarmMotionDetect in) {
		if (offlineDevices.contains(devId) || in.iLevel < 1 || in.iLevel > 6)
			return -1;
		TAlarmMotionDetect s = new TAlarmMotionDetect();
		s.iLevel = in.iLevel;
		s.bIfEnable = in.bIfEnable;
		synchronized (motionSettings) {
			motionSettings.put(devId, s);
		}
		return 0;
	}

	/** local time */
	public static long toMillis(TDateTime t) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(t.iYear, t.iMonth - 1, t.iDay, t.iHour, t.iMinute, t.iSecond);
		return c.getTimeInMillis();
	}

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
