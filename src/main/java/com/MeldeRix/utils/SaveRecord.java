/*
 * Writes the event list and the PTZ speed config to XML files by path through WriteXML, using the
 * platform default charset. Opening a FileOutputStream truncates an existing file, so each save
 * replaces the file's whole previous content.
 */
package com.MeldeRix.utils;

import com.MeldeRix.entity.MessageInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.List;

/**
 * XML保存工具
 */
public class SaveRecord {
	/**
	 * 保存消息记录XML文件
	 * 
	 * @param infoList
	 *            消息List
	 * @return 是否保存成功
	 */
	public static boolean saveEventXml(String xmlName,
			List<MessageInfo> infoList) {
		OutputStreamWriter writer = null;
		boolean result = false;
		FileOutputStream fos = null;
		File xmlFile = new File(xmlName);
		try {
			// 若文件不存在则创建新文件
			if (!xmlFile.exists()) {
				xmlFile.createNewFile();
			}
			fos = new FileOutputStream(xmlFile);
			writer = new OutputStreamWriter(fos);
			// The result is WriteEvent's own return value; any exception prints its trace and
			// leaves the result false.
			result = WriteXML.WriteEvent(infoList, writer);
		} catch (Exception e) {
			System.out.println("保存记录出错");
			e.printStackTrace();
		} finally {
			// Closing the writer also closes the wrapped stream and flushes buffered characters to
			// the file.
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * 保存用户配置文件
	 * 
	 * @param ptzSpeed
	 *            云台速度
	 */
	public static void saveLocalConfig(int ptzSpeed, String xmlName) {
		try {
			FileOutputStream outputstrem = null;
			File xmlFile = new File(xmlName);
			// 若文件不存在则创建新文件
			if (!xmlFile.exists()) {
				xmlFile.createNewFile();
			}
			outputstrem = new FileOutputStream(xmlFile);
			OutputStreamWriter out = new OutputStreamWriter(outputstrem);
			// Errors are only printed; the caller gets no success signal.
			WriteXML.WriteLocalConfig(ptzSpeed, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
