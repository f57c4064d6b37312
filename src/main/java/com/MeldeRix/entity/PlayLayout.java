package com.MeldeRix.entity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.LorraFen.R;
import com.Player.Core.PlayerCore;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The live player: 1, 4 or 16 panes in a square grid, each an ImageView driven by its own
 * PlayerCore. The node list is shown a page at a time (page p holds the nodes p*panes to
 * p*panes+panes-1); a horizontal fling turns the page. A tap selects a pane (a tap on the
 * selected pane shows or hides the PTZ controls); the selected pane is the one the play/stop,
 * audio, talk, PTZ, stream, snapshot and record calls act on, its node name goes to the title
 * view, and its state, received rate and switches are reported to the StateChangeListener by a
 * poll on the main thread.
 */
public class PlayLayout extends ViewGroup {
	private static final String TAG = "PlayLayout";

	/** Told when the state overlay is shown, when paging is possible and when all panes stopped. */
	public interface ShowStopLayoutListener {
		void showStateListener(boolean isShow);

		void isMoveVisibleListener(boolean isMoveVisible);

		void isStop(boolean isStop);
	}

	public static final int MAX_PANES = 16;
	/** Delay of stopDelayed(true) before everything stops. */
	public static final int STOP_DELAY_MS = 5000;
	/** Interval of the state poll. */
	public static final int STATE_POLL_MS = 500;
	/** Size of the thumbnail written beside a snapshot. */
	private static final int THUMB_W = 160, THUMB_H = 90;

	private final ImageView[] panes = new ImageView[MAX_PANES];
	private final PlayerCore[] cores = new PlayerCore[MAX_PANES];
	private final int[] paneStates = new int[MAX_PANES];
	private final long[] lastBytes = new long[MAX_PANES];
	private final long[] rates = new long[MAX_PANES];
	private long lastPollNanos;

	private final List<PlayNode> nodes = new ArrayList<PlayNode>();
	private int canvasCount = 1;
	private int page;
	private int selected;
	private int parentId;
	private boolean isLand;
	private boolean controlsShown;
	private boolean polling = true;
	private boolean anyActive;

	private Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private Handler refreshListhandler;
	private CanvasSelecterListener selecterListener;
	private TextView titleView;
	private ShowStopLayoutListener showListener;
	private StateChangeListener stateListener;

	// what was last reported for the selected pane
	private int repPosition = -1;
	private int repState = Integer.MIN_VALUE;
	private String repStr;
	private Boolean repPlaying, repRecord, repAudio, repTalk;
	private int repStream = -1;

	private final Paint borderPaint = new Paint();
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private GestureDetector gestureDetector;

	private final Runnable pollTask = new Runnable() {
		@Override
		public void run() {
			poll();
			if (polling) {
				handler.postDelayed(this, STATE_POLL_MS);
			}
		}
	};

	/** A player's state changed: report at once instead of waiting for the next poll. */
	private final PlayerCore.OnStateChangeListener coreListener = new PlayerCore.OnStateChangeListener() {
		@Override
		public void onStateChange(PlayerCore core, int state) {
			poll();
		}
	};

	private final Runnable stopTask = new Runnable() {
		@Override
		public void run() {
			stopRun();
			poll();
			polling = false;
			handler.removeCallbacks(pollTask);
		}
	};

	public PlayLayout(Context context) {
		super(context);
		init(context);
	}

	public PlayLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PlayLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context ctx) {
		this.context = ctx;
		setWillNotDraw(false);
		setBackgroundColor(Color.BLACK);
		for (int i = 0; i < MAX_PANES; i++) {
			ImageView iv = new ImageView(ctx);
			iv.setBackgroundColor(Color.rgb(16, 16, 16));
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			iv.setVisibility(i < canvasCount ? View.VISIBLE : View.GONE);
			panes[i] = iv;
			paneStates[i] = PlayerCore.STATE_READY;
			addView(iv);
		}
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(3);
		borderPaint.setColor(Color.rgb(0, 200, 120));
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(24);
		gestureDetector = new GestureDetector(ctx, new GestureListener());
		handler.post(pollTask);
	}

	// ------------------------------------------------------------------ listeners and data

	public void setRefreshListhandler(Handler h) {
		this.refreshListhandler = h;
	}

	public void setSelecterListener(CanvasSelecterListener l) {
		this.selecterListener = l;
	}

	public void setTitleView(TextView tv) {
		this.titleView = tv;
		updateTitle();
	}

	public void setShowListener(ShowStopLayoutListener l) {
		this.showListener = l;
	}

	public void setStateChangeListener(StateChangeListener l) {
		this.stateListener = l;
		resetReported();
	}

	/**
	 * Takes a new node list (copied) and shows its first page with the first pane selected. The
	 * panes playing so far are stopped.
	 */
	public void initeData(Context ctx, List<PlayNode> list, boolean isPlayback, int parentId) {
		if (ctx != null) {
			this.context = ctx;
		}
		this.parentId = parentId;
		stopPanes();
		nodes.clear();
		if (list != null) {
			for (PlayNode pn : list) {
				if (pn != null) {
					nodes.add(pn);
				}
			}
		}
		page = 0;
		selected = 0;
		controlsShown = false;
		afterPageChange();
	}

	/**
	 * Puts one node into the selected pane: a node already in the list is selected where it is;
	 * otherwise it replaces the selected pane's node (or is appended when that pane is empty).
	 */
	public void initeData(PlayNode node) {
		if (node == null) {
			return;
		}
		int index = nodes.indexOf(node);
		if (index < 0) {
			int at = page * canvasCount + selected;
			if (at < nodes.size()) {
				nodes.set(at, node);
				index = at;
			} else {
				nodes.add(node);
				index = nodes.size() - 1;
			}
		}
		int newPage = index / canvasCount;
		if (newPage != page) {
			stopPanes();
			page = newPage;
		}
		selected = index % canvasCount;
		afterPageChange();
	}

	public List<PlayNode> getNodeList() {
		return nodes;
	}

	public int getParentId() {
		return parentId;
	}

	public int getCanvasCount() {
		return canvasCount;
	}

	public int getPage() {
		return page;
	}

	public int getPageCount() {
		return nodes.isEmpty() ? 1 : (nodes.size() + canvasCount - 1) / canvasCount;
	}

	/** Index in the node list of the selected pane. */
	public int getSelectedIndex() {
		return page * canvasCount + selected;
	}

	public PlayNode getSelectedNode() {
		return nodeAt(selected);
	}

	/** The player of pane i of the page (null before it first played). */
	public PlayerCore getPlayerCore(int pane) {
		return pane >= 0 && pane < MAX_PANES ? cores[pane] : null;
	}

	public ImageView getPane(int pane) {
		return panes[pane];
	}

	private PlayNode nodeAt(int pane) {
		int i = page * canvasCount + pane;
		return (pane >= 0 && pane < canvasCount && i < nodes.size()) ? nodes.get(i) : null;
	}

	private PlayerCore coreFor(int pane) {
		if (cores[pane] == null) {
			cores[pane] = new PlayerCore(context);
			cores[pane].SetMediaStreamType(defaultStream());
			cores[pane].SetOnStateChangeListener(coreListener);
		}
		return cores[pane];
	}

	private int defaultStream() {
		return canvasCount == 1 ? PlayerCore.STREAM_MAIN : PlayerCore.STREAM_SUB;
	}

	private static boolean isActive(int state) {
		return state == PlayerCore.STATE_CONNECTING || state == PlayerCore.STATE_PLAYING
				|| state == PlayerCore.STATE_PAUSED;
	}

	private int paneState(int pane) {
		PlayerCore c = cores[pane];
		return c == null ? PlayerCore.STATE_READY : c.PlayCoreGetCameraPlayerState();
	}

	// ------------------------------------------------------------------ play and stop

	/** Plays the selected pane's node (a pane already playing that node goes on). */
	public void play() {
		startPane(selected);
		poll();
	}

	/** Plays every pane of the current page that has a node. */
	public void playCurrentPage() {
		for (int i = 0; i < canvasCount; i++) {
			if (nodeAt(i) != null) {
				startPane(i);
			} else {
				stopPane(i);
			}
		}
		poll();
	}

	/** Stops the selected pane when it plays or connects, plays it otherwise. */
	public void playAndStop() {
		if (isActive(paneState(selected))) {
			stopPane(selected);
		} else {
			startPane(selected);
		}
		poll();
	}

	/** Stops every pane. */
	public void stopRun() {
		stopPanes();
		controlsShown = false;
		poll();
	}

	/** true: stop everything after STOP_DELAY_MS (and end the state poll); false: cancel that. */
	public void stopDelayed(boolean stop) {
		handler.removeCallbacks(stopTask);
		if (stop) {
			handler.postDelayed(stopTask, STOP_DELAY_MS);
		}
	}

	/** (Re)starts the state poll. */
	public void startGetState() {
		polling = true;
		handler.removeCallbacks(pollTask);
		handler.post(pollTask);
	}

	/** Ends the state poll (until startGetState). */
	public void stopGetState() {
		polling = false;
		handler.removeCallbacks(pollTask);
	}

	private void startPane(int pane) {
		PlayNode node = nodeAt(pane);
		if (node == null || node.getDeviceId() == null) {
			return;
		}
		PlayerCore core = coreFor(pane);
		if (node.getDeviceId().equals(core.GetDeviceId())
				&& isActive(core.PlayCoreGetCameraPlayerState())) {
			return;
		}
		if (isActive(core.PlayCoreGetCameraPlayerState())) {
			core.Stop();
		}
		if (core.GetIsAudio()) {
			core.CloseAudio();
		}
		panes[pane].setImageBitmap(null);
		core.InitParam(node.getDeviceId(), core.GetMediaStreamType(), panes[pane]);
		core.Play();
	}

	private void stopPane(int pane) {
		PlayerCore core = cores[pane];
		if (core != null) {
			if (isActive(core.PlayCoreGetCameraPlayerState())) {
				core.Stop();
			}
			core.StopTalk();
			core.CloseAudio();
		}
		rates[pane] = 0;
		panes[pane].setImageBitmap(null);
	}

	private void stopPanes() {
		for (int i = 0; i < MAX_PANES; i++) {
			if (cores[i] != null || i < canvasCount) {
				stopPane(i);
			}
		}
	}

	// ------------------------------------------------------------------ panes and pages

	/** Shows n panes (1, 4 or 16), keeping the selected node selected; a page that played plays on. */
	public void playCanvas(int n) {
		if (n != 1 && n != 4 && n != 16) {
			return;
		}
		if (n == canvasCount) {
			return;
		}
		boolean wasPlaying = false;
		for (int i = 0; i < canvasCount; i++) {
			wasPlaying |= isActive(paneState(i));
		}
		int index = getSelectedIndex();
		stopPanes();
		canvasCount = n;
		for (int i = 0; i < MAX_PANES; i++) {
			panes[i].setVisibility(i < n ? View.VISIBLE : View.GONE);
			if (cores[i] != null) {
				cores[i].SetMediaStreamType(defaultStream());
			}
		}
		page = index / n;
		selected = index % n;
		if (page * n >= nodes.size() && !nodes.isEmpty()) {
			page = (nodes.size() - 1) / n;
			selected = 0;
		}
		controlsShown = false;
		requestLayout();
		afterPageChange();
		if (wasPlaying) {
			playCurrentPage();
		}
	}

	/** Turns to the next page (wrapping) and plays it. */
	public void nextPage() {
		turnPage(1);
	}

	/** Turns to the previous page (wrapping) and plays it. */
	public void previousPage() {
		turnPage(-1);
	}

	private void turnPage(int step) {
		int pages = getPageCount();
		if (pages <= 1) {
			return;
		}
		stopPanes();
		page = (page + step + pages) % pages;
		selected = 0;
		controlsShown = false;
		afterPageChange();
		playCurrentPage();
	}

	/** Selects pane i of the page. */
	public void select(int pane) {
		if (pane < 0 || pane >= canvasCount) {
			return;
		}
		if (pane != selected && controlsShown) {
			controlsShown = false;
			if (stateListener != null) {
				stateListener.showControlBtn(getSelectedIndex(), false);
			}
		}
		selected = pane;
		invalidate();
		updateTitle();
		PlayNode node = nodeAt(pane);
		if (node != null && selecterListener != null) {
			selecterListener.selectChange(getSelectedIndex(), node.getDeviceId());
		}
		resetReported();
		report();
	}

	private void afterPageChange() {
		invalidate();
		updateTitle();
		if (showListener != null) {
			showListener.isMoveVisibleListener(getPageCount() > 1);
		}
		PlayNode node = nodeAt(selected);
		if (node != null && selecterListener != null) {
			selecterListener.selectChange(getSelectedIndex(), node.getDeviceId());
		}
		resetReported();
		report();
	}

	private void updateTitle() {
		PlayNode node = nodeAt(selected);
		if (titleView != null && node != null) {
			titleView.setText(node.getName());
		}
	}

	public void setLand(boolean land) {
		this.isLand = land;
		for (ImageView iv : panes) {
			iv.setScaleType(land ? ImageView.ScaleType.FIT_XY
					: ImageView.ScaleType.FIT_CENTER);
		}
		requestLayout();
	}

	public boolean isLand() {
		return isLand;
	}

	// ------------------------------------------------------------------ switches of the selected pane

	/** Audio of the selected pane on or off (only one pane is heard at a time). */
	public void setIsAudio(boolean on) {
		for (int i = 0; i < MAX_PANES; i++) {
			if (cores[i] != null && (i != selected || !on)) {
				cores[i].CloseAudio();
			}
		}
		if (on) {
			coreFor(selected).OpenAudio();
		}
		report();
	}

	public boolean getAudio() {
		PlayerCore c = cores[selected];
		return c != null && c.GetIsAudio();
	}

	/** Push-to-talk on the selected pane. */
	public void setPPT(boolean on) {
		PlayerCore c = cores[selected];
		if (c != null) {
			if (on) {
				c.StartTalk();
			} else {
				c.StopTalk();
			}
		}
		report();
	}

	public boolean isPPT() {
		PlayerCore c = cores[selected];
		return c != null && c.GetIsTalk();
	}

	/** Sends a PTZ command with its step to the selected pane's camera. */
	public void setPTZ(byte command, int step) {
		PlayerCore c = cores[selected];
		if (c != null) {
			c.SetPtz(command, step);
		}
	}

	/** Switches the selected pane between main and sub stream. */
	public void setMediaStreamType() {
		PlayerCore c = coreFor(selected);
		c.SetMediaStreamType(c.GetMediaStreamType() == PlayerCore.STREAM_MAIN
				? PlayerCore.STREAM_SUB : PlayerCore.STREAM_MAIN);
		repState = Integer.MIN_VALUE;
		report();
	}

	/** Stream of the selected pane: 0 main, 1 sub. */
	public int getStreamType() {
		PlayerCore c = cores[selected];
		return c == null ? defaultStream() : c.GetMediaStreamType();
	}

	/** Bytes all panes received. */
	public long getDataCount() {
		long sum = 0;
		for (PlayerCore c : cores) {
			if (c != null) {
				sum += c.GetReceivedBytes();
			}
		}
		return sum;
	}

	// ------------------------------------------------------------------ snapshot and record

	/** Folder of the selected node under the user's image folder: the route's names as folders. */
	private String mediaDir(PlayNode node) {
		String sub = node.getRoute();
		if (TextUtils.isEmpty(sub)) {
			sub = node.getName();
		}
		if (TextUtils.isEmpty(sub)) {
			sub = node.getDeviceId();
		}
		return Config.UserImageDir + sub.replace("###", "/") + "/";
	}

	/**
	 * Writes the selected pane's picture as a JPEG into Config.UserImageDir/<route>/ and a
	 * thumbnail Config.ThumbDir/<deviceId>.jpg. Only while the pane plays; false otherwise.
	 */
	public boolean snap() {
		PlayNode node = nodeAt(selected);
		PlayerCore c = cores[selected];
		if (node == null || c == null || TextUtils.isEmpty(Config.UserImageDir)
				|| (c.PlayCoreGetCameraPlayerState() != PlayerCore.STATE_PLAYING
						&& c.PlayCoreGetCameraPlayerState() != PlayerCore.STATE_PAUSED)) {
			return false;
		}
		String dir = mediaDir(node);
		c.SetAlbumPath(dir);
		if (!c.SetSnapPicture(true)) {
			toast(context.getString(R.string.snap_fail));
			return false;
		}
		writeThumb(node, c.GetCurrentFrame());
		toast(context.getString(R.string.image_save_in) + dir);
		return true;
	}

	private void writeThumb(PlayNode node, Bitmap frame) {
		if (frame == null || TextUtils.isEmpty(Config.ThumbDir)) {
			return;
		}
		File dir = new File(Config.ThumbDir);
		if (!dir.exists() && !dir.mkdirs()) {
			return;
		}
		FileOutputStream out = null;
		try {
			Bitmap thumb = Bitmap.createScaledBitmap(frame, THUMB_W, THUMB_H, true);
			out = new FileOutputStream(new File(dir, node.getDeviceId() + ".jpg"));
			thumb.compress(Bitmap.CompressFormat.JPEG, 85, out);
			out.flush();
			if (refreshListhandler != null) {
				refreshListhandler.sendEmptyMessage(0);
			}
		} catch (Exception e) {
			Log.e(TAG, "thumbnail failed: " + e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					// already written or already failed
				}
			}
		}
	}

	/**
	 * Starts recording the selected pane into an .mp4 under Config.UserImageDir/<route>/, or ends
	 * a recording under way (writing the file). false when that fails or the pane does not play.
	 */
	public boolean record() {
		PlayNode node = nodeAt(selected);
		PlayerCore c = cores[selected];
		if (node == null || c == null) {
			return false;
		}
		String dir = mediaDir(node);
		boolean ok;
		if (c.GetIsSnapVideo()) {
			ok = c.SetSnapVideo(false);
			toast(ok ? context.getString(R.string.video_save_in) + dir
					: context.getString(R.string.snap_fail));
		} else {
			if (TextUtils.isEmpty(Config.UserImageDir)
					|| (c.PlayCoreGetCameraPlayerState() != PlayerCore.STATE_PLAYING
							&& c.PlayCoreGetCameraPlayerState() != PlayerCore.STATE_PAUSED)) {
				return false;
			}
			c.SetVideoPath(dir);
			ok = c.SetSnapVideo(true);
			if (!ok) {
				toast(context.getString(R.string.snap_fail));
			}
		}
		report();
		return ok;
	}

	public boolean isRecord() {
		PlayerCore c = cores[selected];
		return c != null && c.GetIsSnapVideo();
	}

	private void toast(String text) {
		try {
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			Log.w(TAG, text);
		}
	}

	// ------------------------------------------------------------------ state poll and reports

	private void poll() {
		long now = System.nanoTime();
		long elapsedMs = (now - lastPollNanos) / 1000000L;
		// the rate is measured over at least most of a poll interval
		boolean measure = elapsedMs >= STATE_POLL_MS * 4 / 5;
		if (measure) {
			lastPollNanos = now;
		}
		boolean changed = false;
		boolean active = false;
		for (int i = 0; i < canvasCount; i++) {
			int state = paneState(i);
			if (state != paneStates[i]) {
				paneStates[i] = state;
				changed = true;
			}
			active |= isActive(state);
			PlayerCore c = cores[i];
			long bytes = c == null ? 0 : c.GetReceivedBytes();
			if (state != PlayerCore.STATE_PLAYING) {
				rates[i] = 0;
			} else if (measure) {
				rates[i] = Math.max(0, bytes - lastBytes[i]) * 1000 / elapsedMs;
			}
			if (measure || state != PlayerCore.STATE_PLAYING) {
				lastBytes[i] = bytes;
			}
		}
		if (changed) {
			invalidate();
		}
		if (active != anyActive) {
			anyActive = active;
			if (showListener != null) {
				showListener.isStop(!active);
				showListener.showStateListener(active);
			}
		}
		report();
	}

	private void resetReported() {
		repPosition = -1;
		repState = Integer.MIN_VALUE;
		repStr = null;
		repPlaying = repRecord = repAudio = repTalk = null;
		repStream = -1;
	}

	/** Reports what changed about the selected pane since the last report. */
	private void report() {
		PlayNode node = nodeAt(selected);
		if (stateListener == null || node == null) {
			return;
		}
		int pos = getSelectedIndex();
		if (pos != repPosition) {
			resetReported();
			repPosition = pos;
		}
		PlayerCore c = cores[selected];
		int state = paneState(selected);
		String str = (rates[selected] / 1024) + "KB/s";
		int stream = getStreamType();
		if (stream != repStream) {
			repStream = stream;
			stateListener.isMainStream(pos, stream);
		}
		if (state != repState || !str.equals(repStr)) {
			repState = state;
			repStr = str;
			stateListener.stateChange(pos, state, str, node.getName());
		}
		boolean playing = state == PlayerCore.STATE_CONNECTING
				|| state == PlayerCore.STATE_PLAYING;
		if (repPlaying == null || repPlaying != playing) {
			repPlaying = playing;
			stateListener.isPlaying(pos, playing);
		}
		boolean rec = c != null && c.GetIsSnapVideo();
		if (repRecord == null || repRecord != rec) {
			repRecord = rec;
			stateListener.isRecord(pos, rec);
		}
		boolean audio = c != null && c.GetIsAudio();
		if (repAudio == null || repAudio != audio) {
			repAudio = audio;
			stateListener.isAudio(pos, audio);
		}
		boolean talk = c != null && c.GetIsTalk();
		if (repTalk == null || repTalk != talk) {
			repTalk = talk;
			stateListener.isTalk(pos, talk);
		}
		if (controlsShown && !playing) {
			controlsShown = false;
			stateListener.showControlBtn(pos, false);
		}
	}

	/** A tap on the selected, playing pane: PTZ controls shown or hidden. */
	private void toggleControls() {
		PlayNode node = nodeAt(selected);
		if (node == null) {
			return;
		}
		boolean show = !controlsShown && paneState(selected) == PlayerCore.STATE_PLAYING;
		if (show == controlsShown) {
			return;
		}
		controlsShown = show;
		if (stateListener != null) {
			stateListener.showControlBtn(getSelectedIndex(), show);
		}
	}

	// ------------------------------------------------------------------ layout, drawing, touch

	private int columns() {
		return canvasCount == 16 ? 4 : (canvasCount == 4 ? 2 : 1);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int hMode = MeasureSpec.getMode(heightMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);
		if (hMode != MeasureSpec.EXACTLY) {
			int want = w * 3 / 4;
			h = (hMode == MeasureSpec.AT_MOST) ? Math.min(want, h) : want;
		}
		setMeasuredDimension(w, h);
		int cols = columns();
		int cw = Math.max(0, w / cols - 2);
		int ch = Math.max(0, h / cols - 2);
		for (int i = 0; i < MAX_PANES; i++) {
			if (panes[i].getVisibility() != View.GONE) {
				panes[i].measure(MeasureSpec.makeMeasureSpec(cw, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(ch, MeasureSpec.EXACTLY));
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int cols = columns();
		int w = r - l, h = b - t;
		int cw = w / cols, ch = h / cols;
		for (int i = 0; i < MAX_PANES; i++) {
			if (panes[i].getVisibility() == View.GONE) {
				continue;
			}
			int x = (i % cols) * cw + 1;
			int y = (i / cols) * ch + 1;
			panes[i].layout(x, y, x + Math.max(0, cw - 2), y + Math.max(0, ch - 2));
		}
	}

	/** Pane under (x, y), -1 when none. */
	public int paneAt(float x, float y) {
		int cols = columns();
		if (getWidth() <= 0 || getHeight() <= 0 || x < 0 || y < 0 || x >= getWidth()
				|| y >= getHeight()) {
			return -1;
		}
		int col = (int) (x * cols / getWidth());
		int row = (int) (y * cols / getHeight());
		int p = row * cols + col;
		return p < canvasCount ? p : -1;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int cols = columns();
		textPaint.setTextSize(cols == 4 ? 14 : 24);
		for (int i = 0; i < canvasCount; i++) {
			PlayNode node = nodeAt(i);
			ImageView iv = panes[i];
			if (node != null && paneStates[i] != PlayerCore.STATE_PLAYING) {
				String name = node.getName() == null ? "" : node.getName();
				canvas.drawText(name + "  " + stateText(paneStates[i]), iv.getLeft() + 8,
						iv.getBottom() - 8, textPaint);
			}
		}
		if (canvasCount > 1 && selected < canvasCount) {
			ImageView iv = panes[selected];
			canvas.drawRect(iv.getLeft(), iv.getTop(), iv.getRight(), iv.getBottom(),
					borderPaint);
		}
	}

	private String stateText(int state) {
		switch (state) {
		case PlayerCore.STATE_CONNECTING:
			return context.getString(R.string.connecting);
		case PlayerCore.STATE_FAILED:
			return context.getString(R.string.connect_fail);
		case PlayerCore.STATE_STOPPED:
			return context.getString(R.string.stop);
		case PlayerCore.STATE_READY:
			return context.getString(R.string.ready);
		default:
			return "";
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		gestureDetector.onTouchEvent(event);
		return true;
	}

	class GestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			int p = paneAt(e.getX(), e.getY());
			if (p < 0) {
				return false;
			}
			if (p == selected) {
				toggleControls();
			} else {
				select(p);
			}
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
			if (e1 == null || e2 == null) {
				return false;
			}
			float dx = e2.getX() - e1.getX();
			float dy = e2.getY() - e1.getY();
			if (Math.abs(dx) > Math.abs(dy) && Math.abs(dx) > getWidth() / 5f) {
				if (dx < 0) {
					nextPage();
				} else {
					previousPage();
				}
				return true;
			}
			return false;
		}
	}
}
