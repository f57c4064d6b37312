/*
 * Holds app-wide settings and session values as mutable static fields that any class can read or
 * overwrite. It also has two helpers: one takes the port from a split address, and the other
 * formats FileTime, in milliseconds, as minutes and seconds.
 */
package com.MeldeRix.utils;

import com.MeldeRix.entity.PlayNode;

public class StreamData {
	public static String ServerAddress = "server.example:8300";
	public static String ConfigXmlname ="//data//data//com.HkstreamNat//ConfigXml.xml";
	public static String NodelistXmlname ="//data//data//com.HkstreamNat//NodelistXml.xml";
	
	public static String NodelistXmlname_1 ="NodelistXml.xml";
	public static String ConfigXmlname_1 ="ConfigXml.xml";
	
	public static PlayNode modifiNode;
	public static String UMID = "YOUR_UMID";
	public static String Caption = "";
	public static String CustomName = "";
	public static int CustomID = 0;
	public static String UserName = "";
	public static int Port = 8300;
	public static String Version = "";
	public static String Password = "";
	public static String imsi ="";
	public static boolean isRemenber = false;
	public static String Devicetype ="";
	public static int FileTime =0;
	public static boolean isService = false;

	/** The port of a split "host:port" address; none, or one that is not a number, gives Port. */
	public static int port(String[] address) {
		// For example, {"host","8300"} gives 8300, while {"host"} or {"host","abc"} gives Port.
		// The five-digit cap keeps parseInt from overflowing.
		return address.length > 1 && address[1].matches("\\d{1,5}") ? Integer.parseInt(address[1]) : Port;
	}
	
	/**
	 * 转换文件时间为时间字符串
	 * @return 格式为分钟:秒
	 */
	public static String GetFileTimeFormatstring(){
		// For example, 125000 ms gives 2 minutes and 5 seconds, so the result is "2:5". Seconds
		// are not zero-padded.
		int FileMinute = FileTime/60000;
		int FileSecond = (FileTime%60000)/1000;
		return FileMinute+":"+FileSecond;
	}
}
