/*
 * Static helpers for the app's device tree and alarms. GetDataFromServer turns the client's flat
 * node array into PlayNodes with level, route and child counts, and stores them on AppMain. The
 * other lookups search such a list by node id, parent id or device id. The remaining methods wrap
 * single client calls and count a positive return as success, and the alarm and system message
 * queries are copied into MessageInfo objects marked new.
 */
package com.MeldeRix.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.content.Context;
import android.content.Intent;

import com.LorraFen.R;
import com.MeldeRix.AppMain;
import com.MeldeRix.entity.MessageInfo;
import com.MeldeRix.entity.PlayNode;
import com.Player.Core.PlayerClient;
import com.Player.Source.TAlarmRecord;
import com.Player.Source.TAlarmSetInfor;
import com.Player.Source.TDevNodeInfor;
import com.Player.Source.TFileListNode;
import com.Player.Source.TSystemMsg;

/** Helpers over the platform client (blocking calls) and the device tree (a flat PlayNode list). */
public class CommonData {

	public static String VideoDeviceId;

	/** Reads the tree into appMain, keeping favourite and expanded flags, and tells MY_RECEIVER. */
	public static boolean GetDataFromServer(PlayerClient pc, AppMain appMain) {
		TFileListNode[] nodes = pc.QueryNodeList();
		// When the query fails, the stored list is left as it was.
		if (nodes == null)
			return false;
		Map<Integer, PlayNode> oldById = new HashMap<Integer, PlayNode>();
		// Old nodes are indexed by id from a copy of the stored list, so their flags can carry
		// over to the new nodes with the same id.
		if (appMain.getNodeList() != null)
			for (PlayNode pn : new ArrayList<PlayNode>(appMain.getNodeList()))
				oldById.put(pn.node.dwNodeId, pn);
		List<PlayNode> list = new ArrayList<PlayNode>();
		Map<Integer, PlayNode> byId = new HashMap<Integer, PlayNode>();
		for (TFileListNode n : nodes) {
			PlayNode pn = new PlayNode(n);
			byId.put(n.dwNodeId, pn);
			list.add(pn);
		}
		for (PlayNode pn : list) {
			int level = 0;
			String route = pn.getName() == null ? "" : pn.getName();
			// Walks up through parents found in the new list. level counts them, and route joins
			// names from the top down with "###". For example, Cam under Home under Root gives
			// level 2 and the route Root###Home###Cam.
			for (PlayNode p = byId.get(pn.node.dwParentNodeId); p != null; p = byId.get(p.node.dwParentNodeId)) {
				level++;
				route = p.getName() + "###" + route;
			}
			pn.setLevel(level);
			pn.setRoute(route);
			PlayNode parent = byId.get(pn.node.dwParentNodeId);
			// Each node adds one to its direct parent's child count.
			if (parent != null)
				parent.setChildrenCount(parent.getChildrenCount() + 1);
			PlayNode before = oldById.get(pn.node.dwNodeId);
			if (before != null) {
				pn.isFavorite = before.isFavorite;
				pn.isExanble = before.isExanble;
			}
		}
		appMain.setNodeList(list);
		appMain.sendBroadcast(new Intent("android.intent.action.MY_RECEIVER"));
		return true;
	}

	public static List<PlayNode> GetList(int level, int parentId, List<PlayNode> list) {
		List<PlayNode> out = new ArrayList<PlayNode>();
		// Returns the direct children of parentId that also have the given level.
		for (PlayNode pn : GetList(parentId, list))
			if (pn.getLevel() == level)
				out.add(pn);
		return out;
	}

	public static List<PlayNode> GetList(int parentId, List<PlayNode> list) {
		List<PlayNode> out = new ArrayList<PlayNode>();
		if (list != null)
			for (PlayNode pn : list)
				if (pn.node.dwParentNodeId == parentId)
					out.add(pn);
		return out;
	}

	public static PlayNode GetParent(int nodeId, List<PlayNode> list) {
		PlayNode pn = getPlayNode(list, nodeId);
		// Returns null when the node is not found or its parent is not in the list; getPlayNode
		// never matches id 0.
		return pn == null ? null : getPlayNode(list, pn.node.dwParentNodeId);
	}

	public static PlayNode GetCurrentParent(int parentId, List<PlayNode> list) {
		return getPlayNode(list, parentId);
	}

	public static List<PlayNode> GetDevChildrenList(PlayNode pn, List<PlayNode> list) {
		// A camera stands for itself, and any other node yields its direct children.
		if (pn.isCamera()) {
			List<PlayNode> out = new ArrayList<PlayNode>();
			out.add(pn);
			return out;
		}
		return GetList(pn.node.dwNodeId, list);
	}

	public static PlayNode getPlayNode(List<PlayNode> list, int nodeId) {
		if (list != null && nodeId != 0)
			for (PlayNode pn : list)
				if (pn.node.dwNodeId == nodeId)
					return pn;
		return null;
	}

	public static PlayNode getNodeByID(List<PlayNode> list, String deviceId) {
		if (list != null && deviceId != null)
			for (PlayNode pn : list)
				if (deviceId.equals(pn.getDeviceId()))
					return pn;
		return null;
	}

	public static int GetNodeID(String deviceId, List<PlayNode> list) {
		PlayNode pn = getNodeByID(list, deviceId);
		// Returns -1 when no node has the device id.
		return pn == null ? -1 : pn.node.dwNodeId;
	}

	public static boolean AddDirectory(PlayerClient pc, TFileListNode parent, String name) {
		return pc.AddDirNodeToServer(parent, name) > 0;
	}

	public static boolean ModifyDeviceName(PlayerClient pc, TFileListNode node, String name) {
		return pc.ModifyNodeName(node, name) > 0;
	}

	public static boolean DeleteNode(PlayerClient pc, TFileListNode node, List<TFileListNode> children) {
		// Children are deleted before the node itself, and the node is skipped if it is in the
		// child list. A child that no longer exists is passed over, while any other failure stops
		// with false and leaves the node in place.
		if (children != null)
			for (TFileListNode child : children)
				if (child.dwNodeId != node.dwNodeId && pc.DeleteNodeOfServer(child) <= 0
						&& pc.GetLastErrorEx() != PlayerClient.ERR_NOT_EXIST)
					return false;
		return pc.DeleteNodeOfServer(node) > 0;
	}

	public static boolean AddDevice(PlayerClient pc, TFileListNode parent, TDevNodeInfor info) {
		return pc.AddNodeToServer(parent, info) > 0;
	}

	public static boolean ModifyDevice(PlayerClient pc, TFileListNode node, TDevNodeInfor info) {
		return pc.ModifyNodeOfServer(node, info) > 0;
	}

	public static TAlarmSetInfor GetAlarm(PlayerClient pc, String devId) {
		return pc.GetAlarmSetInfo(devId);
	}

	public static boolean SetAlarmEx(PlayerClient pc, String devId, String types) {
		return pc.SetAlarmTypes(devId, types) > 0;
	}

	public static boolean CancelAlarm(PlayerClient pc, String devId) {
		return pc.CancelAlarmSet(devId) > 0;
	}

	public static boolean SetAlarmPush(PlayerClient pc, String devId, String phoneId) {
		return pc.AddAlarmPush(devId, phoneId) > 0;
	}

	public static boolean CancelAlarmPush(PlayerClient pc, String devId, String phoneId) {
		return pc.RemoveAlarmPush(devId, phoneId) > 0;
	}

	public static boolean deleteAlarm(PlayerClient pc, String alarmId) {
		return pc.DeleteAlarmRecord(alarmId) > 0;
	}

	/** The alarm records (devId "" = all); a record without text gets its type's name. */
	public static List<MessageInfo> getAllAlarmList(Context context, PlayerClient pc, String devId) {
		int[] names = { R.string.pf_alarm_other, R.string.pf_alarm_fault, R.string.pf_alarm_motion,
				R.string.pf_alarm_blind, R.string.pf_alarm_video_loss, R.string.pf_alarm_probe };
		List<MessageInfo> out = new ArrayList<MessageInfo>();
		TAlarmRecord[] records = pc.QueryAlarmRecords(devId);
		for (int i = 0; records != null && i < records.length; i++) {
			TAlarmRecord r = records[i];
			String text = r.sAlarmMsg;
			if (text == null || text.length() == 0)
				text = context.getString(names[r.iAlarmType > 0 && r.iAlarmType < 6 ? r.iAlarmType : 0]);
			out.add(message(r.sDevName, r.iAlarmType, text, r.sAlarmTime, r.sDevId, r.sAlarmId));
		}
		return out;
	}

	public static List<MessageInfo> getSystemMsgList(PlayerClient pc, String customId) {
		List<MessageInfo> out = new ArrayList<MessageInfo>();
		TSystemMsg[] msgs = pc.QuerySystemMessages(customId);
		for (int i = 0; msgs != null && i < msgs.length; i++)
			out.add(message(msgs[i].sTitle, 0, msgs[i].sContent, msgs[i].sTime, msgs[i].sMsgId, msgs[i].sMsgId));
		return out;
	}

	private static MessageInfo message(String name, int type, String text, String time, String id, String alarmId) {
		MessageInfo mi = new MessageInfo();
		mi.setName(name);
		mi.setType(type);
		mi.setMessage(text);
		mi.setTime(time);
		mi.setId(id);
		mi.setAlarmId(alarmId);
		// Every record built here is marked new.
		mi.setNew(true);
		return mi;
	}
}
