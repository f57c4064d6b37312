/*
 * Plays recorded video from one device over the time range stored in FgRemoteSearch's static
 * startTime and endTime. onCreate finds the device node from the "currentId" extra, builds
 * snapshot and recording folders from its route, and starts a record search on a worker thread.
 * Search collects the found files and posts a result code to the UI-thread handler. On success the
 * handler starts playback and a polling thread that refreshes the time bar every 500 ms while
 * isRun is true. onDestroy clears isRun and stops the player.
 */
package com.MeldeRix;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.MeldeRix.entity.Config;
import com.MeldeRix.entity.PlayNode;
import com.MeldeRix.entity.Show;
import com.MeldeRix.fragment.FgRemoteSearch;
import com.MeldeRix.ui.component.MyTimePickerDialog;
import com.MeldeRix.ui.component.ShowProgress;
import com.MeldeRix.utils.CommonData;
import com.MeldeRix.utils.LocalFile;
import com.MeldeRix.utils.SeekTimeBar;
import com.MeldeRix.utils.Utility;
import com.LorraFen.R;
import com.Player.Core.PlayerCore;
import com.Player.Core.PlayerSearchCore;
import com.Player.Source.Date_Time;
import com.Player.Source.TDateTime;
import com.Player.Source.TVideoFile;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AcRemotePlay extends Activity implements View.OnClickListener {

	public static final byte READY = 0;
	public static final byte CONNECTTING = 1;
	public static final byte PLAYING = 2;
	public static final byte STOP = 4;
	public static final byte CONNECTTING_FAIL = 3;
	private PlayerCore player;
	private AppMain appMain;
	SeekTimeBar timeBar;
	ImageButton btnPlay;
	ImageButton btnSnap;

	private String deviceId;
	/**
	 * Start of the playback range in milliseconds, set by initeDate; being static, it can be read
	 * without an instance of this activity.
	 */
	public static long timeMills;

	private TextView tvTitle;
	private ImageView imgLive;

	// 录像地址
	private String videoDir;
	// 图片地址
	private String imageDir;

	private int fileTime;

	private ShowProgress showProgress;
	private static final int SEARCH_FINISH = 2;

	private static final int SEARCH_FAILED = 3;

	public static final int playType = 0;

	/**
	 * Controls the 500 ms polling loop started in viewUpdate; the UI thread clears it in the
	 * handler and in onDestroy, and the polling thread reads it.
	 */
	private boolean isRun = true;

	private static final int SEARCH_NODATA = 4;
	/**
	 * Filled on the search thread and handed to the time bar on the UI thread only after
	 * SEARCH_FINISH; each Search clears it first.
	 */
	private List<TVideoFile> data;

	private TDateTime startTime, endTime;
	private MyTimePickerDialog endMtd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_remote_play);
		appMain = (AppMain) getApplicationContext();
		timeBar = (SeekTimeBar) findViewById(R.id.seekbar);
		btnPlay = (ImageButton) findViewById(R.id.btn_play);
		btnSnap = (ImageButton) findViewById(R.id.btn_snap);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		deviceId = getIntent().getStringExtra("currentId");
		imgLive = (ImageView) findViewById(R.id.imgLive);

		btnPlay.setOnClickListener(this);
		btnSnap.setOnClickListener(this);
		findViewById(R.id.back_btn).setOnClickListener(this);

		// Must run before startSearch, because it assigns startTime and endTime, which Search
		// converts with changevalue.
		initeDate();
		
		player = new PlayerCore(this);
		PlayNode node = CommonData.getNodeByID(appMain
				.getNodeList(), deviceId);
		// With no matching node the activity closes before any search starts.
		if (node == null) {
			finish();
			return;
		}
		imageDir = getCurrentImageDir(node.getRoute());
		videoDir = getCurrentVideoDir(node.getRoute());
		Log.w("getCurrentVideoDir", "getCurrentVideoDir:" + videoDir);
		player.InitParam(deviceId, 1, imgLive);
		startSearch();
	}

	/**
	 * The result depends on the player's state codes. A player state of 6 is resumed. Otherwise,
	 * if the camera state is 1 or 2, the player is stopped first. The player state is then read
	 * again, and for 2, 0, 3 or -10 the time bar is configured and the whole startTime to endTime
	 * range is played. Any other state does nothing.
	 */
	public void Play() {
		if (player.GetPlayerState() == 6) {
			player.Resume();
			btnPlay.setImageResource(R.drawable.playview_play);
			Log.d("btn_play", "重新开始播放");
		} else {
			if (player.PlayCoreGetCameraPlayerState() == 1
					|| player.PlayCoreGetCameraPlayerState() == 2) {
				Log.d("btn_play", "已经在播放中");
				player.Stop();
			}
			if (player.GetPlayerState() == 2
					|| player.GetPlayerState() == 0
					|| player.GetPlayerState() == 3
					|| player.GetPlayerState() == -10) {
				Log.d("TDateTime", "开始：" + startTime.toString());
				Log.d("TDateTime", "结束：" + endTime.toString());
				// TDateTimeToData does not pad, so month 3 and day 7 give a string ending in
				// "-3-7".
				timeBar.setDate(TDateTimeToData(startTime));
				timeBar.setPlayCoreAndParameters(player, startTime, endTime, 0);
				player.PlayTimeFile(startTime, endTime, 0);
				btnPlay.setImageResource(R.drawable.playview_play);
				System.out.println("-------------播放-----------------");
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Landscape hides the title and bottom bars, goes full screen and stretches the picture
		// with FIT_XY; portrait brings the bars back and keeps the aspect ratio with FIT_CENTER.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			findViewById(R.id.title_layout).setVisibility(View.GONE);
			findViewById(R.id.bottom_layout).setVisibility(View.GONE);
			fullScreenChange(true);
			imgLive.setScaleType(ImageView.ScaleType.FIT_XY);
		} else {
			findViewById(R.id.title_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.bottom_layout).setVisibility(View.VISIBLE);
			fullScreenChange(false);
			imgLive.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
		super.onConfigurationChanged(newConfig);
	}

	public void fullScreenChange(boolean fullScreen) {
		Window window = this.getWindow();
		// 设置fullscreen
		WindowManager.LayoutParams attrs = window.getAttributes();
		if (!fullScreen) {
			// AND with the complement clears only the full-screen bit and leaves the other window
			// flags as they were.
			attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			window.setAttributes(attrs); // 取消全屏
			// 取消全屏设置
			window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		} else {
			attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			window.setAttributes(attrs); // 设置全屏
			window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS); // 添加全屏
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.btn_play:
			// Camera state 2 makes the button pause; any other state goes through Play, which may
			// resume or restart playback.
			if (player.PlayCoreGetCameraPlayerState() == 2) {
				player.Pause();
				Log.d("btn_play", "暂停播放");
				btnPlay.setImageResource(R.drawable.playview_puase);
			} else {
				Play();
			}
			break;
		case R.id.btn_snap:
			// Exceptions from snapshot or recording are only printed; the user gets no message.
			try {
				setSnap();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.btn_record:
			try {
				setVideo();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	/**
	 * Each "###" in the route becomes a path separator, so the route "a###b" gives UserVideoDir +
	 * "a/b/".
	 */
	public String getCurrentVideoDir(String sub) {
		String s = Config.UserVideoDir + sub.replace("###", "/") + "/";
		System.out.println("录像地址：" + s);
		return s;
	}

	public String getCurrentImageDir(String sub) {

		String s = Config.UserImageDir + sub.replace("###", "/") + "/";
		System.out.println("图片地址：" + s);
		return s;

	}

	/**
	 * Switches recording on or off. It returns true whenever the SD card is available and the
	 * folder exists or can be created, in either direction. The folder is set before recording is
	 * switched on, and the save location is shown when recording stops.
	 */
	public boolean setVideo() throws Exception {
		boolean ret = false;
		if (!Utility.isSDCardAvaible()) {
			Toast.makeText(this, R.string.sdcard_unavaible, Toast.LENGTH_SHORT)
					.show();
		} else if (!LocalFile.CreateDirectory(videoDir)) {
			Toast.makeText(this, R.string.snap_fail, Toast.LENGTH_SHORT).show();
		} else {
			if (player.GetIsSnapVideo()) {// 停止录像
				player.SetSnapVideo(false);
				Toast.makeText(this,
						this.getString(R.string.video_save_in) + videoDir,
						Toast.LENGTH_SHORT).show();
			} else {// 开始录像
				player.SetVideoPath(videoDir);
				player.SetSnapVideo(true);
			}
			ret = true;
		}
		return ret;
	}

	public void setSnap() throws Exception {
		if (!Utility.isSDCardAvaible()) {
			Toast.makeText(this, R.string.sdcard_unavaible, Toast.LENGTH_SHORT)
					.show();
		} else if (!LocalFile.CreateDirectory(imageDir)) {
			Toast.makeText(this, R.string.snap_fail, Toast.LENGTH_SHORT).show();
		} else {
			// The album folder is set before the snapshot request, so the picture goes to this
			// device's folder.
			player.SetAlbumPath(imageDir);
			player.SetSnapPicture(true);
			Show.toast(this, this.getString(R.string.image_save_in) + imageDir);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Clearing isRun first makes the polling thread leave its loop at its next check, within
		// about 500 ms.
		isRun = false;
		player.Stop();
		super.onDestroy();
	}

	/**
	 * The start time is packed into a yyyyMMddHHmmss string. Month, day, hour and minute are
	 * padded to two digits and seconds are fixed at "00", so month 3, day 7, 09:05 give a string
	 * ending in "0307090500". If parsing fails, timeMills keeps its earlier value.
	 */
	void initeDate() {
		Calendar mCalendar = Calendar.getInstance();

		int mYear = mCalendar.get(Calendar.YEAR); // 获取当前年份
		int mMonth = mCalendar.get(Calendar.MONTH) + 1;// 获取当前月份
		int mDay = mCalendar.get(Calendar.DAY_OF_MONTH);// 获取当前月份的日期号码
		// These are references to FgRemoteSearch's objects, not copies, so changes made there also
		// show up here.
		startTime = FgRemoteSearch.startTime;
		endTime = FgRemoteSearch.endTime;
		try {
			Calendar c = Calendar.getInstance();
			c.setTime(new SimpleDateFormat("yyyyMMddHHmmss").parse(startTime.iYear
					+ String.format("%02d", startTime.iMonth)
					+ String.format("%02d", startTime.iDay)
					+ String.format("%02d", startTime.iHour)
					+ String.format("%02d", startTime.iMinute) + "00"));
			timeMills = c.getTimeInMillis();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		appMain = (AppMain) getApplicationContext();
	}

	public String TDateTimeToData(TDateTime tstart) {
		return tstart.iYear + "-" + (tstart.iMonth) + "-" + tstart.iDay;
	}

	public void startSearch() {
		// The dialog is created once and reused; the handler dismisses it when the search result
		// arrives.
		if (this.showProgress == null) {
			this.showProgress = new ShowProgress(this);
			this.showProgress.setMessage(R.string.search_hint);
		}
		this.showProgress.show();
		new Thread() {
			public void run() {
				Search(deviceId);
			}
		}.start();
	}

	/**
	 * Runs on the worker thread started by startSearch and reports only through the handler. It
	 * also records the device id in CommonData.VideoDeviceId.
	 */
	public void Search(String deviceId) {
		if (data == null)
			data = new ArrayList<TVideoFile>();
		else
			data.clear();
		CommonData.VideoDeviceId = deviceId;
		int RecFilenum = 0;
		PlayerSearchCore searchCore = new PlayerSearchCore(this);
		Date_Time sTime = changevalue(startTime);
		Date_Time eTime = changevalue(endTime);
		Log.w("SearchRecFileEx", "查找设备号：" + deviceId + "("
				+ sTime.hour + ":" + sTime.minute + "--" + eTime.hour + ":"
				+ eTime.minute + ")");
		int ret = searchCore.SearchRecFileEx(deviceId, sTime, eTime,
				PlayerSearchCore.NPC_D_MON_REC_FILE_TYPE_ALL);
		Log.w("SearchRecFileEx", "查找设备号：" + deviceId + "("
				+ sTime.hour + ":" + sTime.minute + "--" + eTime.hour + ":"
				+ eTime.minute + "),ret=" + ret);
		// A result of zero or below means the search failed, so GetNextRecFile is never called;
		// searchCore is released on this path too.
		if (ret <= 0) {
			searchCore.Release();
			handler.sendEmptyMessage(SEARCH_FAILED);
			return;
		}
		// Reads results until GetNextRecFile returns null, storing a copy of each file so the list
		// is independent of searchCore after Release.
		while (true) {
			TVideoFile videofile = searchCore.GetNextRecFile();
			if (videofile == null)
				break;
			RecFilenum++;
			data.add(Copy(videofile));
			String starttime = videofile.shour + ":" + videofile.sminute + ":"
					+ videofile.ssecond;
			String endtime = videofile.ehour + ":" + videofile.eminute + ":"
					+ videofile.esecond;
			System.out.println("videofilename is:" + videofile.FileName + " "
					+ videofile.nFileSize + " " + starttime + "--" + endtime
					+ "  时长：" + GetLen(videofile));

		}
		System.out.println("查找结点结束");
		searchCore.Release();
		// A successful search that yields no files is reported as SEARCH_NODATA, not as a failure.
		if (data.size() == 0) {
			handler.sendEmptyMessage(SEARCH_NODATA);
			return;
		} else {
			handler.sendEmptyMessage(SEARCH_FINISH);
		}
	}

	/**
	 * Created on the UI thread, so every message is handled there. The progress dialog is
	 * dismissed for every message code. SEARCH_FAILED closes the activity, while SEARCH_NODATA
	 * leaves it open with playback stopped.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			showProgress.dismiss();
			switch (msg.what) {
			case SEARCH_FINISH:
				viewUpdate();

				break;
			case SEARCH_FAILED:
				Show.toast(AcRemotePlay.this, R.string.not_found_record);
				// The isRun check stops the player only once within the handler; onDestroy still
				// calls Stop on its own.
				if (isRun) {
					player.Stop();
					isRun = false;
				}
				finish();
				break;
			case SEARCH_NODATA:
				Show.toast(AcRemotePlay.this, R.string.not_found_record);
				if (isRun) {
					player.Stop();
					isRun = false;
				}
				break;
			}
		}
	};

	/**
	 * Starts playback and gives the time bar the found files. It then starts a thread that posts a
	 * UI update every 500 ms until isRun is false. Each update moves the time bar to the player's
	 * current time and allows sensor rotation only while the camera state is 2; otherwise the
	 * screen is locked to portrait.
	 */
	public void viewUpdate() {
		Play();
		isRun = true;
		timeBar.setTimeArea(data);
		new Thread() {
			public void run() {
				while (isRun) {
					handler.post(new Runnable() {

						@Override
						public void run() {
							try {
								long ti = player.GetCurrentTime_Int();
								Log.d("GetCurrentTime_Int","GetCurrentTime_Int:" + ti+",,"+System.currentTimeMillis());// 获取播放时间
								timeBar.setTime(ti);// 更新时间条
								if (player.PlayCoreGetCameraPlayerState() == 2) {
									setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);// 设置能够根据重力感应方向切换横竖屏
								} else {
									setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 设置竖屏
								}
							} catch (Exception e) {

							}
						}
					});
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

			}
		}.start();
	}

	/**
	 * Year and month are narrowed to short and the other fields to byte; calendar values such as
	 * 31, 23 and 59 fit in a byte.
	 */
	public Date_Time changevalue(TDateTime time) {
		Date_Time dateTime = new Date_Time();
		dateTime.year = (short) time.iYear;
		dateTime.month = (short) time.iMonth;
		dateTime.day = (byte) time.iDay;
		dateTime.hour = (byte) time.iHour;
		dateTime.minute = (byte) time.iMinute;
		dateTime.second = (byte) time.iSecond;
		return dateTime;
	}

	/**
	 * Adds up the end-minus-start difference of each field in seconds. For example, 10:58:30 to
	 * 11:02:10 on the same day gives 3600 - 3360 - 20 = 220.
	 */
	public int GetLen(TVideoFile t) {
		int day = (t.eday - t.sday) * 24 * 3600;
		int hour = (t.ehour - t.shour) * 3600;
		int minute = (t.eminute - t.sminute) * 60;
		int second = t.esecond - t.ssecond;
		return day + hour + minute + second;
	}

	public TVideoFile Copy(TVideoFile source) {
		TVideoFile copy = new TVideoFile();
		copy.Channel = source.Channel;
		copy.eday = source.eday;
		copy.ehour = source.ehour;
		copy.eminute = source.eminute;
		copy.emonth = source.emonth;
		copy.eminute = source.eminute;
		copy.esecond = source.esecond;
		copy.eyear = source.eyear;
		copy.FileName = source.FileName;
		copy.nFileSize = source.nFileSize;
		copy.nFileType = source.nFileType;
		copy.nParam1 = source.nParam1;
		copy.nParam2 = source.nParam2;
		copy.sday = source.sday;
		copy.shour = source.shour;
		copy.sminute = source.sminute;
		copy.smonth = source.smonth;
		copy.ssecond = source.ssecond;
		copy.syear = source.syear;
		return copy;
	}
}
