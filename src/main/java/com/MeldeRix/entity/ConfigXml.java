/*
 * Loads the saved login settings. getXml reads the whole file into a UTF-8 string, and parseXml
 * copies the first Item element's attributes into the public fields. If there is no Item, the
 * fields keep their empty defaults and remember stays false.
 */
package com.MeldeRix.entity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the login config file that AcLogin.writeToXML writes:
 * &lt;root&gt;&lt;Item server=".." username=".." password=".." imsi=".." remember=".."/&gt;&lt;/root&gt;
 */
public class ConfigXml {
	public String server = "";
	public String username = "";
	public String password = "";
	public String imsi = "";
	public boolean remember;

	public String getXml(String path) throws IOException {
		File file = new File(path);
		// The buffer is sized once from the file length. The loop repeats read because one call
		// may return fewer bytes than asked, and it stops early at end of stream.
		byte[] data = new byte[(int) file.length()];
		FileInputStream in = new FileInputStream(file);
		try {
			int read = 0;
			while (read < data.length) {
				int n = in.read(data, read, data.length - read);
				if (n < 0)
					break;
				read += n;
			}
		} finally {
			in.close();
		}
		return new String(data, "UTF-8");
	}

	public void parseXml(String xml) throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")))
				.getDocumentElement();
		NodeList items = root.getElementsByTagName("Item");
		if (items.getLength() == 0)
			return;
		Element item = (Element) items.item(0);
		server = item.getAttribute("server");
		username = item.getAttribute("username");
		password = item.getAttribute("password");
		imsi = item.getAttribute("imsi");
		// Only the exact text "true" counts. Any other value gives false, and a missing attribute
		// reads as an empty string, which also gives false.
		remember = "true".equals(item.getAttribute("remember"));
	}
}
