/*
 * Loads the stored event list and the local PTZ step from files by path and leaves the parsing to
 * ReadXML, which closes the stream it receives. A missing file is created empty and the default is
 * returned at once: an empty list for events, or 5 for the config. An IOException yields the same
 * defaults.
 */
package com.MeldeRix.utils;

import com.MeldeRix.entity.MessageInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * XML读取工具
 */
public class ReadRecord {
	/**
	 * xml读取事件消息
	 * 
	 * @param xmlName
	 * @return
	 */
	public static List<MessageInfo> readEventRecord(String xmlName) {
		try {
			File xmlFile = new File(xmlName);
			// 若文件不存在则创建新文件
			if (!xmlFile.exists()) {
				xmlFile.createNewFile();
				return new ArrayList<MessageInfo>();
			} else {
				// A file that exists but is empty fails to parse, so ReadXML's own fallbacks
				// return an empty list or 5.
				FileInputStream istream = new FileInputStream(xmlFile);
				return ReadXML.ReadoutEventXML(istream);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return new ArrayList<>();
		}
	}

	/**
	 * 读取配置表
	 * 
	 * @param xmlName
	 * @return
	 */
	public static int readLocalConfig(String xmlName) {
		try {
			File xmlFile = new File(xmlName);
			// 若文件不存在则创建新文件
			if (!xmlFile.exists()) {
				xmlFile.createNewFile();
				return 5;
			} else {
				FileInputStream istream = new FileInputStream(xmlFile);
				return ReadXML.ReadLocalConfig(istream);
			}
		} catch (IOException e) {
			return 5;
		}
	}
}
