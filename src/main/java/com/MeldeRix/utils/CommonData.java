package com.MeldeRix.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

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

/**
 * Static helpers over the platform client (PlayerClient) and the app's device tree (a flat list of
 * PlayNode, parents before children). The calls that talk to the platform block; run them off the
 * UI thread.
 */
public class CommonData {

	private static final String TAG = "CommonData";
	/** Sent after the device list was read anew. */
	public static final String ACTION_LIST_CHANGED = "android.intent.action.MY_RECEIVER";
	/** Separator of the names in PlayNode.getRoute(). */
	public static final String ROUTE_SEPARATOR = "###";

	/** Device currently in remote playback. */
	public static String VideoDeviceId;

	private CommonData() {
	}

	// ------------------------------------------------------------------ reading the tree

	/**
	 * Reads the device tree from the platform, builds the PlayNodes (level, route, child count),
	 * keeps the favourite and expanded flags of the nodes already in appMain's list, stores the list
	 * with appMain.setNodeList and sends the broadcast "android.intent.action.MY_RECEIVER".
	 * Returns false (and leaves the list as it was) when the platform gave no tree.
	 */
	public static boolean GetDataFromServer(PlayerClient pc, AppMain appMain) {
		if (pc == null || appMain == null)
			return false;
		TFileListNode[] nodes = pc.QueryNodeList();
		if (nodes == null) {
			Log.w(TAG, "no device tree, error " + pc.GetLastErrorEx());
			return false;
		}
		List<PlayNode> old = appMain.getNodeList();
		Map<Integer, PlayNode> oldById = new HashMap<Integer, PlayNode>();
		if (old != null) {
			for (PlayNode pn : new ArrayList<PlayNode>(old))
				if (pn != null && pn.node != null)
					oldById.put(pn.node.dwNodeId, pn);
		}
		List<PlayNode> list = new ArrayList<PlayNode>();
		Map<Integer, PlayNode> byId = new HashMap<Integer, PlayNode>();
		for (TFileListNode n : nodes) {
			PlayNode pn = new PlayNode(n);
			byId.put(n.dwNodeId, pn);
			list.add(pn);
		}
		for (PlayNode pn : list) {
			PlayNode parent = byId.get(pn.node.dwParentNodeId);
			int level = 0;
			String route = pn.getName() == null ? "" : pn.getName();
			// walk up to the root (bounded, in case of a broken parent chain)
			for (int guard = 0; parent != null && guard < list.size(); guard++) {
				level++;
				route = parent.getName() + ROUTE_SEPARATOR + route;
				parent = byId.get(parent.node.dwParentNodeId);
			}
			pn.setLevel(level);
			pn.setRoute(route);
			PlayNode direct = byId.get(pn.node.dwParentNodeId);
			if (direct != null)
				direct.setChildrenCount(direct.getChildrenCount() + 1);
			PlayNode before = oldById.get(pn.node.dwNodeId);
			if (before != null) {
				pn.isFavorite = before.isFavorite;
				pn.isExanble = before.isExanble;
			}
		}
		appMain.setNodeList(list);
		appMain.sendBroadcast(new Intent(ACTION_LIST_CHANGED));
		return true;
	}

	// ------------------------------------------------------------------ looking up the list

	/** Nodes at one tree level under one parent (root parent 0). */
	public static List<PlayNode> GetList(int level, int parentId, List<PlayNode> list) {
		List<PlayNode> out = new ArrayList<PlayNode>();
		if (list == null)
			return out;
		for (PlayNode pn : list)
			if (pn.getLevel() == level && pn.node.dwParentNodeId == parentId)
				out.add(pn);
		return out;
	}

	/** The children of one parent (root parent 0). */
	public static List<PlayNode> GetList(int parentId, List<PlayNode> list) {
		List<PlayNode> out = new ArrayList<PlayNode>();
		if (list == null)
			return out;
		for (PlayNode pn : list)
			if (pn.node.dwParentNodeId == parentId)
				out.add(pn);
		return out;
	}

	/** The parent of the node with that id; null when it is at the root or unknown. */
	public static PlayNode GetParent(int nodeId, List<PlayNode> list) {
		PlayNode pn = getPlayNode(list, nodeId);
		if (pn == null)
			return null;
		return getPlayNode(list, pn.node.dwParentNodeId);
	}

	/** The node with that id, used as a parent; null for 0 (the root) or an unknown id. */
	public static PlayNode GetCurrentParent(int parentId, List<PlayNode> list) {
		if (parentId == 0)
			return null;
		return getPlayNode(list, parentId);
	}

	/** The channels of a DVR (the children of a directory); a single camera is its own one channel. */
	public static List<PlayNode> GetDevChildrenList(PlayNode pn, List<PlayNode> list) {
		List<PlayNode> out = new ArrayList<PlayNode>();
		if (pn == null)
			return out;
		if (pn.isCamera()) {
			out.add(pn);
			return out;
		}
		return GetList(pn.node.dwNodeId, list);
	}

	/** The node with that node id; null if missing. */
	public static PlayNode getPlayNode(List<PlayNode> list, int nodeId) {
		if (list == null || nodeId == 0)
			return null;
		for (PlayNode pn : list)
			if (pn.node.dwNodeId == nodeId)
				return pn;
		return null;
	}

	/** The node with that device id; null if missing. */
	public static PlayNode getNodeByID(List<PlayNode> list, String deviceId) {
		if (list == null || deviceId == null)
			return null;
		for (PlayNode pn : list)
			if (deviceId.equals(pn.getDeviceId()))
				return pn;
		return null;
	}

	/** The node id of the node with that device id; -1 if missing. */
	public static int GetNodeID(String deviceId, List<PlayNode> list) {
		PlayNode pn = getNodeByID(list, deviceId);
		return pn == null ? -1 : pn.node.dwNodeId;
	}

	// ------------------------------------------------------------------ changing the tree

	/** Creates a directory under parent (null = root). */
	public static boolean AddDirectory(PlayerClient pc, TFileListNode parent, String name) {
		return pc != null && pc.AddDirNodeToServer(parent, name) > 0;
	}

	/** Renames a node. */
	public static boolean ModifyDeviceName(PlayerClient pc, TFileListNode node, String name) {
		return pc != null && pc.ModifyNodeName(node, name) > 0;
	}

	/** Deletes the children given, then the node itself (with anything still under it). */
	public static boolean DeleteNode(PlayerClient pc, TFileListNode node, List<TFileListNode> children) {
		if (pc == null || node == null)
			return false;
		if (children != null) {
			for (TFileListNode child : children) {
				if (child != null && child.dwNodeId != node.dwNodeId && pc.DeleteNodeOfServer(child) <= 0
						&& pc.GetLastErrorEx() != PlayerClient.ERR_NOT_EXIST)
					return false;
			}
		}
		return pc.DeleteNodeOfServer(node) > 0;
	}

	/**
	 * Adds a device under parent (null = root): info.iConnMode CLOUD with pDevId, or DIRECT with
	 * pAddress/devport; iChNo channels. Refreshing the list afterwards is the caller's job.
	 */
	public static boolean AddDevice(PlayerClient pc, TFileListNode parent, TDevNodeInfor info) {
		if (pc == null || info == null)
			return false;
		int id = pc.AddNodeToServer(parent, info);
		if (id <= 0)
			Log.w(TAG, "add device failed, error " + pc.GetLastErrorEx());
		return id > 0;
	}

	/** Edits a device (or renames a directory / channel). Refreshing the list afterwards is the caller's job. */
	public static boolean ModifyDevice(PlayerClient pc, TFileListNode node, TDevNodeInfor info) {
		return pc != null && node != null && info != null && pc.ModifyNodeOfServer(node, info) > 0;
	}

	// ------------------------------------------------------------------ alarm settings

	/** The device's arming and push settings; null on failure. */
	public static TAlarmSetInfor GetAlarm(PlayerClient pc, String devId) {
		return pc == null ? null : pc.GetAlarmSetInfo(devId);
	}

	/** Arms the device for the alarm types given ("1,2,3,4,5"). */
	public static boolean SetAlarmEx(PlayerClient pc, String devId, String types) {
		return pc != null && pc.SetAlarmTypes(devId, types) > 0;
	}

	/** Disarms the device. */
	public static boolean CancelAlarm(PlayerClient pc, String devId) {
		return pc != null && pc.CancelAlarmSet(devId) > 0;
	}

	/** Registers this phone (its id, Utils.getImsi) for push notifications of the device's alarms. */
	public static boolean SetAlarmPush(PlayerClient pc, String devId, String phoneId) {
		return pc != null && pc.AddAlarmPush(devId, phoneId) > 0;
	}

	/** Unregisters this phone from the device's push notifications. */
	public static boolean CancelAlarmPush(PlayerClient pc, String devId, String phoneId) {
		return pc != null && pc.RemoveAlarmPush(devId, phoneId) > 0;
	}

	// ------------------------------------------------------------------ alarms and messages

	/** Deletes one alarm record. */
	public static boolean deleteAlarm(PlayerClient pc, String alarmId) {
		return pc != null && pc.DeleteAlarmRecord(alarmId) > 0;
	}

	/**
	 * The alarm records of the account's devices (devId "" = all), newest first: name = device name,
	 * type = alarm type, message = the device's text (or the type's name), time, id = device id,
	 * alarm id; each new. Never null (empty on failure).
	 */
	public static List<MessageInfo> getAllAlarmList(Context context, PlayerClient pc, String devId) {
		List<MessageInfo> out = new ArrayList<MessageInfo>();
		if (pc == null)
			return out;
		TAlarmRecord[] records = pc.QueryAlarmRecords(devId);
		if (records == null)
			return out;
		for (TAlarmRecord r : records) {
			MessageInfo mi = new MessageInfo();
			mi.setName(r.sDevName);
			mi.setType(r.iAlarmType);
			String text = r.sAlarmMsg;
			if (text == null || text.length() == 0)
				text = alarmTypeName(context, r.iAlarmType);
			mi.setMessage(text);
			mi.setTime(r.sAlarmTime);
			mi.setId(r.sDevId);
			mi.setAlarmId(r.sAlarmId);
			mi.setNew(true);
			out.add(mi);
		}
		return out;
	}

	/**
	 * The system messages for the client custom name, newest first: name (title), message (HTML),
	 * time, id and alarm id = the message id; each new. Never null (empty on failure).
	 */
	public static List<MessageInfo> getSystemMsgList(PlayerClient pc, String customId) {
		List<MessageInfo> out = new ArrayList<MessageInfo>();
		if (pc == null)
			return out;
		TSystemMsg[] msgs = pc.QuerySystemMessages(customId);
		if (msgs == null)
			return out;
		for (TSystemMsg m : msgs) {
			MessageInfo mi = new MessageInfo();
			mi.setName(m.sTitle);
			mi.setType(0);
			mi.setMessage(m.sContent);
			mi.setTime(m.sTime);
			mi.setId(m.sMsgId);
			mi.setAlarmId(m.sMsgId);
			mi.setNew(true);
			out.add(mi);
		}
		return out;
	}

	/** The name of an alarm type (1 fault, 2 motion, 3 video blind, 4 video loss, 5 probe). */
	public static String alarmTypeName(Context context, int type) {
		int res;
		switch (type) {
		case PlayerClient.ALARM_TYPE_FAULT:
			res = R.string.pf_alarm_fault;
			break;
		case PlayerClient.ALARM_TYPE_MOTION:
			res = R.string.pf_alarm_motion;
			break;
		case PlayerClient.ALARM_TYPE_BLIND:
			res = R.string.pf_alarm_blind;
			break;
		case PlayerClient.ALARM_TYPE_VIDEO_LOSS:
			res = R.string.pf_alarm_video_loss;
			break;
		case PlayerClient.ALARM_TYPE_PROBE:
			res = R.string.pf_alarm_probe;
			break;
		default:
			res = R.string.pf_alarm_other;
			break;
		}
		if (context == null)
			return "Alarm " + type;
		return context.getString(res);
	}
}
