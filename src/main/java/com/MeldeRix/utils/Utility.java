package com.MeldeRix.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.Player.Source.TDateTime;
import com.Player.Source.TLoginParam;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Utility {
	/** Preferences of the traffic statistics; AppMain keeps the count there. */
	public static final String STATISTICS = "statistics";
	public static final String DATA_COUNT = "data_count";
	private static final int THUMB_WIDTH = 160;

	public static Bitmap getBitmap(String path) {
		return BitmapFactory.decodeFile(path);
	}

	/** The image at path, decoded at about THUMB_WIDTH pixels wide. */
	public static Bitmap GetThumbImage(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int scale = 1;
		while (opts.outWidth / (scale * 2) >= THUMB_WIDTH)
			scale *= 2;
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = scale;
		return BitmapFactory.decodeFile(path, opts);
	}

	public static boolean isZh(Context context) {
		return "zh".equals(context.getResources().getConfiguration().locale.getLanguage());
	}

	/**
	 * Records today's start. Returns 2 on the first start of a month (the traffic count starts
	 * again), 1 on the first start of a day, 0 otherwise.
	 */
	public static int isDayOrMonthFirstStart(Context context) {
		SharedPreferences sp = context.getSharedPreferences(STATISTICS, Context.MODE_PRIVATE);
		Date now = new Date();
		String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(now);
		String month = day.substring(0, 6);
		int result = 0;
		SharedPreferences.Editor editor = sp.edit();
		if (!month.equals(sp.getString("month", ""))) {
			editor.putLong(DATA_COUNT, 0);
			result = 2;
		} else if (!day.equals(sp.getString("day", ""))) {
			result = 1;
		}
		editor.putString("day", day).putString("month", month).commit();
		return result;
	}

	public static TLoginParam initeLogin(Context context) {
		TLoginParam param = new TLoginParam();
		param.iClientType = 3;
		param.sDevModel = "Android";
		param.sDevVersion = StreamData.Version;
		param.sClientCustomFlag = StreamData.CustomName;
		param.sClientOwner = StreamData.CustomName;
		param.sClientLanguage = isZh(context) ? "SimpChinese" : "English";
		return param;
	}

	public static boolean isSDCardAvaible() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** Per-account folder name built from the server, user and password. */
	public static String ToFileName(String server, String user, String password) {
		String name = server + "_" + user;
		if (password != null && password.length() > 0)
			name += "_" + password;
		return name.replaceAll("[^A-Za-z0-9._-]", "_");
	}

	/** The local time t in milliseconds since 1970. */
	public static long toMillis(TDateTime t) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(t.iYear, t.iMonth - 1, t.iDay, t.iHour, t.iMinute, t.iSecond);
		return c.getTimeInMillis();
	}

	/** The local time of seconds since 1970. */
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
