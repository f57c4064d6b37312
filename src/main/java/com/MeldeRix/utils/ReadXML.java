/*
 * Parses XML streams with the DOM parser into the event list and the local PTZ step, and
 * try-with-resources closes each stream. The whole document is parsed before any element is read,
 * so malformed XML gives the fallback at once: an empty list for events, 5 for the config.
 */
package com.MeldeRix.utils;

import com.MeldeRix.entity.MessageInfo;

import java.io.FileInputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ReadXML {
	public static ArrayList<MessageInfo> ReadoutEventXML(
			FileInputStream inStream) {
		ArrayList<MessageInfo> infolist = new ArrayList<MessageInfo>();
		try (inStream) {
			// 得到DOM解析器的工厂实例
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			// 从DOM工厂中获得DOM解析器
			DocumentBuilder builder = factory.newDocumentBuilder();
			// 解析输入流
			Document dom = builder.parse(inStream);
			// 得到XML文档的根节点
			Element root = dom.getDocumentElement();
			// 找到子节点
			NodeList nodes = root.getElementsByTagName("Event");
			// 对接点数组进行遍历
			for (int i = 0; i < nodes.getLength(); i++) {
				// One MessageInfo is made for each Event element below the root, in document
				// order; getElementsByTagName searches all descendants, so nested Event elements
				// count too.
				MessageInfo info = new MessageInfo();
				Element selAlarm = (Element) nodes.item(i);
				// 得到子节点的参数
				NodeList childsOfInfo = selAlarm.getChildNodes();
				// Only direct children are examined; unknown tag names are skipped, and a repeated
				// tag overwrites the earlier value.
				for (int j = 0; j < childsOfInfo.getLength(); j++) {
					// 得到事件详细信息
					Node childNode = childsOfInfo.item(j);
					if (childNode.getNodeType() == Node.ELEMENT_NODE) {
						Element child = (Element) childNode;

						if ("Name".equals(child.getNodeName())) {
							// A child with no text has a null first child, so getNodeValue throws
							// and the catch stores the fallback: an empty string for text fields,
							// -1 for Type, false for New.
							try {
								info.setName(child.getFirstChild()
										.getNodeValue());
							} catch (Exception e) {
								info.setName("");
							}
						} else if ("Type".equals(child.getNodeName())) {
							try {
								// Non-numeric Type text such as abc also lands in the catch and
								// becomes -1.
								info.setType(Integer.parseInt(child
										.getFirstChild().getNodeValue()));
							} catch (Exception e) {
								info.setType(-1);
							}
						} else if ("Message".equals(child.getNodeName())) {
							try {
								info.setMessage(child.getFirstChild()
										.getNodeValue());
							} catch (Exception e) {
								info.setMessage("");
							}
						} else if ("Time".equals(child.getNodeName())) {
							try {
								info.setTime(child.getFirstChild()
										.getNodeValue());
							} catch (Exception e) {
								info.setTime("");
							}
						} else if ("ID".equals(child.getNodeName())) {
							try {
								info.setId(child.getFirstChild().getNodeValue());
							} catch (Exception e) {
								info.setId("");
							}
						} else if ("AlarmId".equals(child.getNodeName())) {
							try {
								info.setAlarmId(child.getFirstChild()
										.getNodeValue());
							} catch (Exception e) {
								info.setAlarmId("");
							}
						} else if ("New".equals(child.getNodeName())) {
							try {
								// parseBoolean never throws and gives true only for true in any
								// letter case, so yes becomes false; this catch covers only a
								// missing text node.
								info.setNew(Boolean.parseBoolean(child
										.getFirstChild().getNodeValue()));
							} catch (Exception e) {
								info.setNew(false);
							}
						}
					}
				}
				// Every Event is added even with no recognised children, leaving those fields as
				// MessageInfo's constructor set them.
				infolist.add(info);
			}
		} catch (Exception ex) {
			// A parse failure returns the entries collected so far, possibly empty; the stream is
			// closed either way.
			ex.printStackTrace();
		}
		return infolist;
	}

	public static int ReadLocalConfig(FileInputStream inStream) {
		try (inStream) {
			int ptzLength = 5;
			// 得到DOM解析器的工厂实例
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			// 从DOM工厂中获得DOM解析器
			DocumentBuilder builder = factory.newDocumentBuilder();
			// 解析输入流
			Document dom = builder.parse(inStream);
			// 得到XML文档的根节点
			Element root = dom.getDocumentElement();
			// 找到子节点
			NodeList nodes = root.getElementsByTagName("LocalConfig");
			// 对接点数组进行遍历
			for (int i = 0; i < nodes.getLength(); i++) {
				// The ptzStep children of every LocalConfig element overwrite ptzLength in
				// document order, so the last valid one wins: steps 3 then 8 give 8.
				Element localConfig = (Element) nodes.item(i);
				// 得到子节点的参数
				NodeList childsOfInfo = localConfig.getChildNodes();
				for (int j = 0; j < childsOfInfo.getLength(); j++) {
					// 得到配置详细信息
					Node childNode = childsOfInfo.item(j);
					if (childNode.getNodeType() == Node.ELEMENT_NODE) {
						Element child = (Element) childNode;

						if ("ptzStep".equals(child.getNodeName())) {
							try {
								ptzLength = Integer.parseInt(child
										.getFirstChild().getNodeValue());
							} catch (Exception e) {
								// A single ptzStep with no text or non-numeric text returns 5 at
								// once and discards any value read before it.
								return 5;
							}
						}
					}
				}
			}
			return ptzLength;
		} catch (Exception e) {
			return 5;
		}
	}
}
