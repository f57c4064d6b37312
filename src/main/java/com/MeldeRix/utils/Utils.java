package com.MeldeRix.utils;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.MeldeRix.entity.AlertOption;
import com.Player.Source.TAlarmSetInfor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.UUID;

public class Utils {

	/** This phone's id for push registration: ANDROID_ID, or an id made once and kept. */
	public static String getImsi(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		if (TextUtils.isEmpty(id)) {
			android.content.SharedPreferences sp = context.getSharedPreferences(
					"phone", Context.MODE_PRIVATE);
			id = sp.getString("id", null);
			if (id == null) {
				id = UUID.randomUUID().toString().replace("-", "");
				sp.edit().putString("id", id).commit();
			}
		}
		return id;
	}

	/** Whether the device pushes its alarms to this phone. */
	public static boolean showIfNotify(Context context, TAlarmSetInfor info) {
		return info != null && info.phoneIds != null
				&& info.phoneIds.contains(getImsi(context));
	}

	public static String getVersionName(Context context) throws Exception {
		return context.getPackageManager().getPackageInfo(
				context.getPackageName(), 0).versionName;
	}

	/** Reads the alert settings; a missing or damaged file gives everything off. */
	public static AlertOption readAlertOption(String path) {
		AlertOption option = new AlertOption();
		Properties p = new Properties();
		try {
			FileInputStream in = new FileInputStream(path);
			try {
				p.load(in);
			} finally {
				in.close();
			}
			option.ckwurao = Integer.parseInt(p.getProperty("ckwurao", "0").trim());
			option.ckVioce = Integer.parseInt(p.getProperty("ckVioce", "0").trim());
		} catch (Exception e) {
			option.ckwurao = 0;
			option.ckVioce = 0;
		}
		return option;
	}

	public static void writeAlertOption(AlertOption option, String path) {
		Properties p = new Properties();
		p.setProperty("ckwurao", String.valueOf(option.ckwurao));
		p.setProperty("ckVioce", String.valueOf(option.ckVioce));
		File file = new File(path);
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				p.store(out, null);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
