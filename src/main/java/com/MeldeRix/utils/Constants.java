/*
 * Holds shared constants and defaults: byte result codes 17 to 21, plus server, port, UMID, login
 * and media directory settings. Only the byte codes are final; the other fields are static and can
 * be reassigned at runtime.
 */
package com.MeldeRix.utils;

public class Constants {
	public static final byte NEW_DATA = 17;

	public static final byte DELETE_FAILED = 18;
	public static final byte DELETE_SUCCEED = 19;

	public static final byte ADD_FAILED = 20;
	public static final byte ADD_SUCCEED = 21;

	public static String server = "app.umeye.cn";// 内置服务器
	public static int port = 8300;
	public static String UMID = "YOUR_UMID";
	public static String user = "admin";
	public static String password = "";
	public static String UserImageDir = "sdcard/snapshot";
	public static String UserVideoDir = "sdcard/videorecord";
}
