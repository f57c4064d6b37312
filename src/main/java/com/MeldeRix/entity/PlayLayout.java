/*
 * Shows a grid of 1, 4 or 16 image panes over a list of PlayNodes, one page of the list at a time,
 * and drives one PlayerCore per pane. A pane maps to list entry page * canvasCount + pane;
 * initeData, playCanvas and turnPage change that mapping and all finish in afterPageChange. A
 * Handler created in the constructor polls every 500 ms, and also on each core state change, to
 * work out receive rates and push state to the listeners. report sends a StateChangeListener call
 * only when a value differs from the one last sent.
 */
package com.MeldeRix.entity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.LorraFen.R;
import com.Player.Core.PlayerCore;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Live player: 1, 4 or 16 panes, each with a PlayerCore, showing a page of the node list. A fling
 * turns the page, a tap selects a pane; the calls act on the selected pane.
 */
public class PlayLayout extends ViewGroup {

	/**
	 * Callbacks to the hosting screen: showStateListener and isStop fire together when the visible
	 * panes go from none active to some active or back, and isMoveVisibleListener says whether
	 * there is more than one page.
	 */
	public interface ShowStopLayoutListener {
		void showStateListener(boolean isShow);

		void isMoveVisibleListener(boolean isMoveVisible);

		void isStop(boolean isStop);
	}

	/**
	 * All MAX panes are created once. POLL_MS is both the poll period and the basis of the rate
	 * measurement.
	 */
	private static final int MAX = 16, POLL_MS = 500;

	private final ImageView[] panes = new ImageView[MAX];
	private final PlayerCore[] cores = new PlayerCore[MAX];
	/**
	 * lastBytes holds each pane's received byte count at the last measured poll; rates holds the
	 * bytes per second derived from it.
	 */
	private final long[] lastBytes = new long[MAX];
	private final long[] rates = new long[MAX];
	private long lastPoll;

	private final List<PlayNode> nodes = new ArrayList<PlayNode>();
	/**
	 * canvasCount is the number of visible panes, page is the current page, and selected is the
	 * pane index within that page, not the list index.
	 */
	private int canvasCount = 1, page, selected;
	/**
	 * controlsShown is whether the PTZ controls were last shown. anyActive is the last value given
	 * to ShowStopLayoutListener, so that listener is told only when it changes.
	 */
	private boolean controlsShown, anyActive;

	private Context context;
	private final Handler handler = new Handler();
	private Handler refreshListhandler;
	private CanvasSelecterListener selecterListener;
	private TextView titleView;
	private ShowStopLayoutListener showListener;
	private StateChangeListener stateListener;
	/** Last reported: position, stream, state and rate, playing, record, audio, talk. */
	private final Object[] rep = new Object[7];

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final GestureDetector gestureDetector;

	/**
	 * Reschedules itself after every run, so one post keeps polling until removeCallbacks is
	 * called.
	 */
	private final Runnable pollTask = new Runnable() {
		@Override
		public void run() {
			poll();
			handler.postDelayed(this, POLL_MS);
		}
	};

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
			stopGetState();
		}
	};

	public PlayLayout(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		context = ctx;
		setWillNotDraw(false);
		setBackgroundColor(Color.BLACK);
		for (int i = 0; i < MAX; i++) {
			panes[i] = new ImageView(ctx);
			panes[i].setBackgroundColor(Color.rgb(16, 16, 16));
			// All 16 panes are added up front and switched by visibility, so changing the grid
			// never adds or removes child views.
			panes[i].setVisibility(i < canvasCount ? View.VISIBLE : View.GONE);
			addView(panes[i]);
		}
		paint.setStrokeWidth(3);
		gestureDetector = new GestureDetector(ctx, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				int cols = columns();
				// Maps the tap to a pane as row * columns + column. E.g. with 4 panes (2 columns)
				// on a 400x300 view, a tap at (300, 100) gives row 0, column 1, so pane 1.
				int p = (int) (e.getY() * cols / getHeight()) * cols + (int) (e.getX() * cols / getWidth());
				// A tap on the selected pane shows the controls if they are hidden, the pane is
				// playing and a node is there; it hides them if they are shown. A tap on another
				// pane while they are shown also hides them.
				boolean show = p == selected && !controlsShown && paneState(p) == PlayerCore.STATE_PLAYING;
				if ((p == selected || controlsShown) && show != controlsShown && nodeAt(selected) != null) {
					controlsShown = show;
					if (stateListener != null) {
						stateListener.showControlBtn(getSelectedIndex(), show);
					}
				}
				// The controls are toggled before the selection moves, so the listener hears about
				// the old pane first.
				if (p != selected && p >= 0 && p < canvasCount) {
					selected = p;
					afterPageChange();
				}
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				if (e1 == null) {
					return false;
				}
				float dx = e2.getX() - e1.getX();
				// A fling turns the page only if it is mostly horizontal and longer than a fifth
				// of the width. A leftward fling (dx < 0) goes to the next page.
				if (Math.abs(dx) > Math.abs(e2.getY() - e1.getY()) && Math.abs(dx) > getWidth() / 5f) {
					turnPage(dx < 0 ? 1 : -1);
					return true;
				}
				return false;
			}
		});
		handler.post(pollTask);
	}

	public void setRefreshListhandler(Handler h) {
		refreshListhandler = h;
	}

	public void setSelecterListener(CanvasSelecterListener l) {
		selecterListener = l;
	}

	public void setTitleView(TextView tv) {
		titleView = tv;
		updateTitle();
	}

	public void setShowListener(ShowStopLayoutListener l) {
		showListener = l;
	}

	public void setStateChangeListener(StateChangeListener l) {
		stateListener = l;
		// Clearing the last-reported values makes the new listener receive every state on the next
		// report.
		Arrays.fill(rep, null);
	}

	public void initeData(Context ctx, List<PlayNode> list, boolean isPlayback, int parentId) {
		context = ctx;
		// Panes are stopped before the list is swapped, so no core keeps playing a node that is
		// gone. Nothing starts playing until play or playCurrentPage is called.
		stopPanes();
		nodes.clear();
		nodes.addAll(list);
		page = 0;
		selected = 0;
		controlsShown = false;
		afterPageChange();
	}

	/** Selects the node where it is in the list, else puts it into the selected pane. */
	public void initeData(PlayNode node) {
		// indexOf relies on PlayNode.equals, which matches node id and device id.
		int index = nodes.indexOf(node);
		if (index < 0) {
			index = getSelectedIndex();
			// If the selected slot is past the list end, the node is appended instead. E.g. with 4
			// panes, 5 nodes and pane 2 of page 1 selected, index 6 is not below 5, so the node
			// goes in at index 5, which is page 1, pane 1.
			if (index < nodes.size()) {
				nodes.set(index, node);
			} else {
				nodes.add(node);
				index = nodes.size() - 1;
			}
		}
		// Moving to another page stops every pane first; the new page's panes are not started
		// here.
		if (index / canvasCount != page) {
			stopPanes();
			page = index / canvasCount;
		}
		selected = index % canvasCount;
		afterPageChange();
	}

	public int getSelectedIndex() {
		return page * canvasCount + selected;
	}

	public PlayerCore getPlayerCore(int pane) {
		return cores[pane];
	}

	public ImageView getPane(int pane) {
		return panes[pane];
	}

	private int pageCount() {
		// Ceiling division with a minimum of one page: 5 nodes in 4 panes give 2 pages, and an
		// empty list gives 1.
		return Math.max(1, (nodes.size() + canvasCount - 1) / canvasCount);
	}

	private PlayNode nodeAt(int pane) {
		int i = page * canvasCount + pane;
		return pane < canvasCount && i < nodes.size() ? nodes.get(i) : null;
	}

	/**
	 * Cores are created on first use and then kept for the life of the view. A new core starts on
	 * the stream that suits the current grid size.
	 */
	private PlayerCore coreFor(int pane) {
		if (cores[pane] == null) {
			cores[pane] = new PlayerCore(context);
			cores[pane].SetMediaStreamType(defaultStream());
			cores[pane].SetOnStateChangeListener(coreListener);
		}
		return cores[pane];
	}

	private int defaultStream() {
		// A single pane uses the main stream; grids use the sub stream.
		return canvasCount == 1 ? PlayerCore.STREAM_MAIN : PlayerCore.STREAM_SUB;
	}

	private static boolean isActive(int state) {
		return state == PlayerCore.STATE_CONNECTING || state == PlayerCore.STATE_PLAYING
				|| state == PlayerCore.STATE_PAUSED;
	}

	private int paneState(int pane) {
		// A pane without a core reports READY.
		return cores[pane] == null ? PlayerCore.STATE_READY : cores[pane].PlayCoreGetCameraPlayerState();
	}

	public void play() {
		startPane(selected);
		poll();
	}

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

	public void playAndStop() {
		if (isActive(paneState(selected))) {
			stopPane(selected);
		} else {
			startPane(selected);
		}
		poll();
	}

	public void stopRun() {
		stopPanes();
		controlsShown = false;
		poll();
	}

	/** true: stop everything (and the state poll) after 5 s; false: cancel that. */
	public void stopDelayed(boolean stop) {
		handler.removeCallbacks(stopTask);
		if (stop) {
			handler.postDelayed(stopTask, 5000);
		}
	}

	public void startGetState() {
		handler.removeCallbacks(pollTask);
		handler.post(pollTask);
	}

	public void stopGetState() {
		handler.removeCallbacks(pollTask);
	}

	/**
	 * Returns early when the pane is already active on the same device. Otherwise it stops any
	 * running stream, closes audio, clears the old frame and starts the node on the core's current
	 * stream type.
	 */
	private void startPane(int pane) {
		PlayNode node = nodeAt(pane);
		if (node == null || node.getDeviceId() == null) {
			return;
		}
		PlayerCore core = coreFor(pane);
		boolean active = isActive(core.PlayCoreGetCameraPlayerState());
		if (active && node.getDeviceId().equals(core.GetDeviceId())) {
			return;
		}
		if (active) {
			core.Stop();
		}
		core.CloseAudio();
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
		for (int i = 0; i < MAX; i++) {
			// Covers every pane that has a core plus every visible pane, so frames and rates are
			// cleared even on panes that were never started.
			if (cores[i] != null || i < canvasCount) {
				stopPane(i);
			}
		}
	}

	public void playCanvas(int n) {
		// Only 1, 4 and 16 are accepted, and asking for the current count does nothing.
		if (n == canvasCount || (n != 1 && n != 4 && n != 16)) {
			return;
		}
		boolean wasPlaying = false;
		// Notes whether any visible pane was active, so the new grid resumes playing only in that
		// case.
		for (int i = 0; i < canvasCount; i++) {
			wasPlaying |= isActive(paneState(i));
		}
		int index = getSelectedIndex();
		stopPanes();
		canvasCount = n;
		for (int i = 0; i < MAX; i++) {
			panes[i].setVisibility(i < n ? View.VISIBLE : View.GONE);
			if (cores[i] != null) {
				// Every existing core switches to the default stream of the new grid size.
				cores[i].SetMediaStreamType(defaultStream());
			}
		}
		// Keeps the selected list entry on screen: e.g. index 9 in a 4-pane grid is page 2, pane
		// 1, and in a single pane it is page 9. If that page starts past the list end, the last
		// page is shown with its first pane selected.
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

	private void turnPage(int step) {
		int pages = pageCount();
		if (pages > 1) {
			stopPanes();
			// Adding pages before the modulo lets the page wrap both ways: on page 0 of 3, step -1
			// gives (0 - 1 + 3) % 3 = 2.
			page = (page + step + pages) % pages;
			selected = 0;
			controlsShown = false;
			afterPageChange();
			playCurrentPage();
		}
	}

	/**
	 * Brings the title, the page-arrow visibility and the selection listener in line with the
	 * current page and pane. It then clears the cached values so report sends a full set.
	 */
	private void afterPageChange() {
		invalidate();
		updateTitle();
		if (showListener != null) {
			showListener.isMoveVisibleListener(pageCount() > 1);
		}
		PlayNode node = nodeAt(selected);
		if (node != null && selecterListener != null) {
			selecterListener.selectChange(getSelectedIndex(), node.getDeviceId());
		}
		Arrays.fill(rep, null);
		report();
	}

	private void updateTitle() {
		PlayNode node = nodeAt(selected);
		if (titleView != null && node != null) {
			titleView.setText(node.getName());
		}
	}

	public void setLand(boolean land) {
		for (ImageView iv : panes) {
			// Landscape stretches frames to fill each pane; portrait keeps the aspect ratio.
			iv.setScaleType(land ? ImageView.ScaleType.FIT_XY : ImageView.ScaleType.FIT_CENTER);
		}
		requestLayout();
	}

	/**
	 * Only one pane plays audio at a time: every core's audio is closed, then the selected pane's
	 * is opened, creating its core if needed.
	 */
	public void setIsAudio(boolean on) {
		for (PlayerCore c : cores) {
			if (c != null) {
				c.CloseAudio();
			}
		}
		if (on) {
			coreFor(selected).OpenAudio();
		}
		report();
	}

	public boolean getAudio() {
		return cores[selected] != null && cores[selected].GetIsAudio();
	}

	public void setPPT(boolean on) {
		PlayerCore c = cores[selected];
		if (c != null && on) {
			c.StartTalk();
		} else if (c != null) {
			c.StopTalk();
		}
		report();
	}

	public boolean isPPT() {
		return cores[selected] != null && cores[selected].GetIsTalk();
	}

	/**
	 * PTZ commands go only to a selected pane that already has a core.
	 */
	public void setPTZ(byte command, int step) {
		if (cores[selected] != null) {
			cores[selected].SetPtz(command, step);
		}
	}

	public void setMediaStreamType() {
		// Flips the selected core between main and sub. Clearing slot 2 makes the state line go
		// out again together with the stream change.
		PlayerCore c = coreFor(selected);
		c.SetMediaStreamType(c.GetMediaStreamType() == PlayerCore.STREAM_MAIN ? PlayerCore.STREAM_SUB
				: PlayerCore.STREAM_MAIN);
		rep[2] = null;
		report();
	}

	public int getStreamType() {
		return cores[selected] == null ? defaultStream() : cores[selected].GetMediaStreamType();
	}

	public long getDataCount() {
		long sum = 0;
		// The sum covers every core, including those on hidden panes.
		for (PlayerCore c : cores) {
			sum += c == null ? 0 : c.GetReceivedBytes();
		}
		return sum;
	}

	private PlayerCore playingCore() {
		PlayerCore c = cores[selected];
		int s = paneState(selected);
		// Snapshots and recordings need a selected node, a user image directory and a pane that is
		// playing or paused; otherwise this returns null.
		return c != null && nodeAt(selected) != null && !TextUtils.isEmpty(Config.UserImageDir)
				&& (s == PlayerCore.STATE_PLAYING || s == PlayerCore.STATE_PAUSED) ? c : null;
	}

	private String mediaDir() {
		PlayNode node = nodeAt(selected);
		String sub = node.getRoute();
		// The save folder comes from the node's route with each "###" turned into a path
		// separator, or from the device id when the route is empty; e.g. route "Home###Door" gives
		// UserImageDir + "Home/Door/".
		return Config.UserImageDir + (TextUtils.isEmpty(sub) ? node.getDeviceId() : sub.replace("###", "/")) + "/";
	}

	public boolean snap() {
		PlayerCore c = playingCore();
		if (c == null) {
			return false;
		}
		c.SetAlbumPath(mediaDir());
		if (!c.SetSnapPicture(true)) {
			Show.toast(context, R.string.snap_fail);
			return false;
		}
		Bitmap frame = c.GetCurrentFrame();
		File dir = new File(Config.ThumbDir);
		// The thumbnail, a 160x90 JPEG named after the device id, is written only when a frame is
		// available and the thumbnail folder exists or can be created. The list handler then gets
		// message 0.
		if (frame != null && !TextUtils.isEmpty(Config.ThumbDir) && (dir.exists() || dir.mkdirs())) {
			try {
				FileOutputStream out = new FileOutputStream(new File(dir, nodeAt(selected).getDeviceId() + ".jpg"));
				Bitmap.createScaledBitmap(frame, 160, 90, true).compress(Bitmap.CompressFormat.JPEG, 85, out);
				out.close();
				if (refreshListhandler != null) {
					refreshListhandler.sendEmptyMessage(0);
				}
			} catch (Exception e) {
				// the snapshot was written, only the thumbnail is missing
			}
		}
		Show.toast(context, context.getString(R.string.image_save_in) + mediaDir());
		return true;
	}

	public boolean record() {
		PlayerCore c = cores[selected];
		boolean ok;
		// Works as a toggle: a recording running on the selected pane is stopped and its folder
		// shown; otherwise a new recording starts, but only under playingCore's conditions.
		if (c != null && c.GetIsSnapVideo() && nodeAt(selected) != null) {
			ok = c.SetSnapVideo(false);
			Show.toast(context, ok ? context.getString(R.string.video_save_in) + mediaDir()
					: context.getString(R.string.snap_fail));
		} else {
			if ((c = playingCore()) == null) {
				return false;
			}
			c.SetVideoPath(mediaDir());
			ok = c.SetSnapVideo(true);
			if (!ok) {
				Show.toast(context, R.string.snap_fail);
			}
		}
		report();
		return ok;
	}

	private void poll() {
		long now = System.currentTimeMillis();
		long elapsed = now - lastPoll;
		// a rate is measured over most of a poll interval at least
		boolean measure = elapsed >= POLL_MS * 4 / 5;
		if (measure) {
			lastPoll = now;
		}
		boolean active = false;
		for (int i = 0; i < canvasCount; i++) {
			int state = paneState(i);
			active |= isActive(state);
			long bytes = cores[i] == null ? 0 : cores[i].GetReceivedBytes();
			if (state != PlayerCore.STATE_PLAYING) {
				rates[i] = 0;
			} else if (measure) {
				// The rate is the bytes since the last measured poll scaled to one second: 200,000
				// bytes over 500 ms gives 400,000 B/s. Math.max keeps a falling byte count from
				// giving a negative rate.
				rates[i] = Math.max(0, bytes - lastBytes[i]) * 1000 / elapsed;
			}
			// While a pane is not playing, its baseline follows the count, so the first measured
			// rate after playback starts counts only bytes received after the previous poll.
			if (measure || state != PlayerCore.STATE_PLAYING) {
				lastBytes[i] = bytes;
			}
		}
		invalidate();
		// ShowStopLayoutListener hears only the change between no active pane and at least one.
		if (active != anyActive) {
			anyActive = active;
			if (showListener != null) {
				showListener.isStop(!active);
				showListener.showStateListener(active);
			}
		}
		report();
	}

	/**
	 * Stores v in slot i and returns true only when it differs from the stored value. An empty
	 * slot always counts as changed.
	 */
	private boolean changed(int i, Object v) {
		if (v.equals(rep[i])) {
			return false;
		}
		rep[i] = v;
		return true;
	}

	private void report() {
		PlayNode node = nodeAt(selected);
		if (stateListener == null || node == null) {
			return;
		}
		int pos = getSelectedIndex();
		// A new position clears the other slots, so the newly selected pane gets a full set of
		// callbacks.
		if (changed(0, pos)) {
			Arrays.fill(rep, 1, rep.length, null);
		}
		PlayerCore c = cores[selected];
		int state = paneState(selected);
		// The rate is shown in whole KB: 409,600 B/s gives "400KB/s".
		String rateText = (rates[selected] / 1024) + "KB/s";
		// Here connecting counts as playing and paused does not, unlike isActive.
		boolean playing = state == PlayerCore.STATE_CONNECTING || state == PlayerCore.STATE_PLAYING;
		if (changed(1, getStreamType())) {
			stateListener.isMainStream(pos, getStreamType());
		}
		// State and rate are compared as one string, so a change in rate alone sends stateChange
		// again.
		if (changed(2, state + " " + rateText)) {
			stateListener.stateChange(pos, state, rateText, node.getName());
		}
		if (changed(3, playing)) {
			stateListener.isPlaying(pos, playing);
		}
		if (changed(4, c != null && c.GetIsSnapVideo())) {
			stateListener.isRecord(pos, (Boolean) rep[4]);
		}
		if (changed(5, c != null && c.GetIsAudio())) {
			stateListener.isAudio(pos, (Boolean) rep[5]);
		}
		if (changed(6, c != null && c.GetIsTalk())) {
			stateListener.isTalk(pos, (Boolean) rep[6]);
		}
		// Hides the PTZ controls once the pane is neither playing nor connecting.
		if (controlsShown && !playing) {
			controlsShown = false;
			stateListener.showControlBtn(pos, false);
		}
	}

	private int columns() {
		return canvasCount == 16 ? 4 : canvasCount == 4 ? 2 : 1;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec);
		// Without an exact height the view asks for 4:3 of its width, e.g. 800 wide gives 600
		// high.
		int h = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
				? MeasureSpec.getSize(heightMeasureSpec) : resolveSize(w * 3 / 4, heightMeasureSpec);
		setMeasuredDimension(w, h);
		int cols = columns();
		for (ImageView pane : panes) {
			// Each pane gets its cell size less 2 px, which leaves the 1 px border on each side
			// that onLayout uses.
			pane.measure(MeasureSpec.makeMeasureSpec(Math.max(0, w / cols - 2), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(Math.max(0, h / cols - 2), MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int cols = columns();
		int cw = (r - l) / cols, ch = (b - t) / cols;
		for (int i = 0; i < canvasCount; i++) {
			// Pane i sits at column i % cols and row i / cols, inset by 1 px.
			int x = (i % cols) * cw + 1, y = (i / cols) * ch + 1;
			panes[i].layout(x, y, x + Math.max(0, cw - 2), y + Math.max(0, ch - 2));
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.WHITE);
		paint.setTextSize(canvasCount == 16 ? 14 : 24);
		// The array is indexed by player states 0 to 4. State 2, playing, is never drawn, so its
		// slot is 0, and any state outside the range draws no state text.
		int[] names = { R.string.ready, R.string.connecting, 0, R.string.connect_fail, R.string.stop };
		for (int i = 0; i < canvasCount; i++) {
			PlayNode node = nodeAt(i);
			int s = paneState(i);
			if (node != null && s != PlayerCore.STATE_PLAYING) {
				String text = s >= 0 && s < names.length ? context.getString(names[s]) : "";
				canvas.drawText((node.getName() == null ? "" : node.getName()) + "  " + text, panes[i].getLeft() + 8,
						panes[i].getBottom() - 8, paint);
			}
		}
		// The selection frame is drawn only when there is more than one pane.
		if (canvasCount > 1) {
			ImageView iv = panes[selected];
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.rgb(0, 200, 120));
			canvas.drawRect(iv.getLeft(), iv.getTop(), iv.getRight(), iv.getBottom(), paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch is consumed, so the detector sees the whole gesture from down to up.
		gestureDetector.onTouchEvent(event);
		return true;
	}
}
