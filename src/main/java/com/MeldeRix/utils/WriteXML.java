package com.MeldeRix.utils;

import android.util.Xml;

import com.MeldeRix.entity.MessageInfo;

import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.List;

/**
 * XML写入工具, the counterpart of ReadXML.
 */
public class WriteXML {

	public static boolean WriteEvent(List<MessageInfo> infoList,
			OutputStreamWriter writer) throws IOException {
		XmlSerializer serializer = Xml.newSerializer();
		serializer.setOutput(writer);
		serializer.startDocument("UTF-8", true);
		serializer.startTag(null, "EventList");
		for (MessageInfo info : infoList) {
			serializer.startTag(null, "Event");
			writeText(serializer, "Name", info.getName());
			writeText(serializer, "Type", String.valueOf(info.getType()));
			writeText(serializer, "Message", info.getMessage());
			writeText(serializer, "Time", info.getTime());
			writeText(serializer, "ID", info.getId());
			writeText(serializer, "AlarmId", info.getAlarmId());
			writeText(serializer, "New", String.valueOf(info.isNew()));
			serializer.endTag(null, "Event");
		}
		serializer.endTag(null, "EventList");
		serializer.endDocument();
		serializer.flush();
		return true;
	}

	public static void WriteLocalConfig(int ptzStep, OutputStreamWriter writer)
			throws IOException {
		XmlSerializer serializer = Xml.newSerializer();
		serializer.setOutput(writer);
		serializer.startDocument("UTF-8", true);
		serializer.startTag(null, "LocalConfig");
		writeText(serializer, "ptzStep", String.valueOf(ptzStep));
		serializer.endTag(null, "LocalConfig");
		serializer.endDocument();
		serializer.flush();
	}

	private static void writeText(XmlSerializer serializer, String tag,
			String text) throws IOException {
		serializer.startTag(null, tag);
		if (text != null)
			serializer.text(text);
		serializer.endTag(null, tag);
	}
}
