/*
 * Holds fixed file extensions, base storage directories and update settings, and builds
 * per-account directory paths at run time. UserImageDir, UserVideoDir and ThumbDir start empty, so
 * InitUserDir must run before they are read; it appends a name that Utility.ToFileName builds from
 * server, user name and password to each base directory.
 */
package com.MeldeRix.entity;

import com.MeldeRix.utils.Utility;

public class Config {
	
	public final static String IAMGE_EX = "jpeg";
	public final static String VIDEO_EX = "mp4";
	/** 用户图片路径 */
	private final static String IMAGE_DIR = "/sdcard/NewUMEye/Snap/"; // 图片路径
	private final static String THUMB_DIR = "/sdcard/NewUMEye/thumb/"; // 缩略图路径
	private final static String VIDEO_DIR = "/sdcard/NewUMEye/Video/"; // 视频路径
	/** 用户图片路径 */
	public static String UserImageDir = "";
	public static String ThumbDir = "";
	public static String UserVideoDir = "";
	
	
  //取更新程序版本号的url
  public static final String UPDATE_URL = "http://update.example/liveupdate.aspx?p=meyehks_android_hskj";
  //更新APK存放路径
  public static final String UPDATE_APK_PATH = "/sdcard/NewMEye/UpdateAPK/";
  //程序更新版本名称写死
  public static final String UPDATE_APK_NAME = "update.apk";

	
	/**
	 * 初始化目录路径
	 */
	public static void InitUserDir(String server,String userName,String password) {
		// The same three arguments go to ToFileName for all three paths, so one account maps to
		// sibling folders under the Snap, Video and thumb bases, and each path ends with a slash
		// so a file name can be appended directly.
		UserImageDir = IMAGE_DIR + Utility.ToFileName(server, userName, password) + "/"; // 图片路径
		UserVideoDir = VIDEO_DIR + Utility.ToFileName(server, userName, password) + "/"; 
		ThumbDir = THUMB_DIR + Utility.ToFileName(server, userName, password) + "/"; 
	}	

}
