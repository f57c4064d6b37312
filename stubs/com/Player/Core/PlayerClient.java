/*
 * Stand-in for the camera platform client (com.Player.Core.PlayerClient): the account server and
 * each account's device tree, per-device alarm settings and push registrations, alarm records,
 * system messages, camera settings, the version check and the custom-function call. Own code
 * written from the app's callers; it keeps everything in memory for the process. The stores are
 * static (one platform, shared by every PlayerClient; each login makes a new one) and a test may
 * play the devices' or the platform's part through the public static members.
 */
package com.Player.Core;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import android.util.Log;

import com.Player.Source.TAlarmRecord;
import com.Player.Source.TAlarmSetInfor;
import com.Player.Source.TCameraParam;
import com.Player.Source.TDateTime;
import com.Player.Source.TDemoDevInfo;
import com.Player.Source.TDevNodeInfor;
import com.Player.Source.TFileListNode;
import com.Player.Source.TLoginParam;
import com.Player.Source.TNewVerInfo;
import com.Player.Source.TSystemMsg;
import com.Player.Source.TVideoEncode;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

public class PlayerClient {

	private static final String TAG = "PlayerClient";
	/** Firmware version reported by a device that did not tell its own on the LAN. */
	public static final String DEFAULT_FIRMWARE = "V1.0.0";

	// ---------------------------------------------------------------- constants

	public static final int NPC_D_MON_VENDOR_ID_HZXM = 1001;
	public static final int NPC_D_MON_VENDOR_ID_UMSP = 1002;
	/** Vendor id the app gives directly added devices. */
	public static final int NPC_D_MON_VENDOR_ID_DIRECT = 2060;

	public static final int NPC_D_MPI_MON_DEV_NODE_CONNECT_DIRECT = 1;
	public static final int NPC_D_MPI_MON_DEV_NODE_CONNECT_CLOUD = 2;

	public static final int NPC_D_MON_CLIENT_TYPE_ANDRIOD_PHONE = 3;

	public static final int NODE_TYPE_DIRECTORY = 0;
	public static final int NODE_TYPE_DVR = 1;
	public static final int NODE_TYPE_CAMERA = 2;

	/** Error codes of GetLastErrorEx(). */
	public static final int ERR_NONE = 0;
	public static final int ERR_USER_NOT_EXIST = 101;
	public static final int ERR_PASSWORD = 102;
	public static final int ERR_EMAIL_NOT_MATCH = 103;
	public static final int ERR_NOT_LOGIN = 104;
	public static final int ERR_SERVER_UNREACHABLE = 105;
	public static final int ERR_INVALID_PARAM = 106;
	public static final int ERR_NOT_EXIST = 107;
	public static final int ERR_NODE_EXIST = 108;
	public static final int ERR_DEVICE_OFFLINE = 109;
	public static final int ERR_USER_EXIST = 117;

	/** Alarm types a device reports. */
	public static final int ALARM_TYPE_FAULT = 1;
	public static final int ALARM_TYPE_MOTION = 2;
	public static final int ALARM_TYPE_BLIND = 3;
	public static final int ALARM_TYPE_VIDEO_LOSS = 4;
	public static final int ALARM_TYPE_PROBE = 5;

	// ------------------------------------------- what a test may fill or read (devices / platform)

	/** false: the platform does not answer (login, register and every account call fail with 105). */
	public static volatile boolean serverOnline = true;
	/** Devices that answer a LAN search (SearchLanDevice). */
	public static final List<TDevNodeInfor> lanDevices = new CopyOnWriteArrayList<TDevNodeInfor>();
	/** The platform's demo devices (GetDemoDevList). */
	public static final List<TDemoDevInfo> demoDevices = new CopyOnWriteArrayList<TDemoDevInfo>();
	/** Wi-Fi networks each device sees, by device id (CameraGetWifiList). */
	public static final Map<String, String[]> wifiLists = new ConcurrentHashMap<String, String[]>();
	/** Device ids that are offline (a DVR's id also takes its channels offline). */
	public static final Set<String> offlineDevices = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
	/** Mails the platform sent on ResetUserPwd: e-mail address -> text holding the new password. */
	public static final Map<String, String> sentMails = new ConcurrentHashMap<String, String>();
	/** Newest client version the platform offers (null = none); see QueryNewVerInfoEx. */
	public static volatile String newestVersion = null;
	public static volatile boolean newestVersionRequired = false;
	public static volatile String newestVersionMessage = "";
	public static volatile String newestVersionUrl = "";
	public static volatile int newestVersionFileSize = 0;

	// ----------------------------------------------------------------- stores

	private static final Object LOCK = new Object();
	private static final Map<String, Account> accounts = new HashMap<String, Account>();
	private static Tree localTree = new Tree();
	/** The save file is read once per process (and not after resetPlatform). */
	private static boolean localTreeLoaded;
	private static final Map<String, AlarmSetting> alarmSettings = new HashMap<String, AlarmSetting>();
	private static final List<TAlarmRecord> alarmRecords = new ArrayList<TAlarmRecord>();
	private static final List<TSystemMsg> systemMsgs = new ArrayList<TSystemMsg>();
	private static final Map<String, Integer> pictureFlip = new HashMap<String, Integer>();
	private static final Map<String, Long> clockOffsets = new HashMap<String, Long>();
	private static final Map<String, TVideoEncode> encodes = new HashMap<String, TVideoEncode>();
	private static final Map<String, String> devicePasswords = new HashMap<String, String>();
	private static final Map<String, String[]> deviceWifi = new HashMap<String, String[]>();
	private static int nextNodeId = 1;
	private static int nextSession = 1;
	private static int nextAlarmId = 1;
	private static int nextMsgId = 1;
	private static final Random random = new Random();

	private static class Account {
		String name, password, email, phone, imsi;
		final Tree tree = new Tree();
		/** Alarm records this account deleted. */
		final Set<String> deletedAlarms = new HashSet<String>();
	}

	private static class AlarmSetting {
		String types = "";
		final List<String> phoneIds = new ArrayList<String>();
	}

	/** One node; info is kept for devices (DVRs and single cameras), null for directories and channels. */
	private static class Rec {
		TFileListNode node;
		TDevNodeInfor info;
	}

	private static class Tree {
		final List<Rec> recs = new ArrayList<Rec>();

		Rec byId(int id) {
			for (Rec r : recs)
				if (r.node.dwNodeId == id)
					return r;
			return null;
		}

		Rec byDevId(String devId) {
			for (Rec r : recs)
				if (r.node.sDevId.equals(devId))
					return r;
			return null;
		}

		List<Rec> children(int parentId) {
			List<Rec> out = new ArrayList<Rec>();
			for (Rec r : recs)
				if (r.node.dwParentNodeId == parentId)
					out.add(r);
			return out;
		}

		/** Parents before children, siblings in the order they were added. */
		List<Rec> ordered() {
			List<Rec> out = new ArrayList<Rec>();
			addSubtree(0, out);
			return out;
		}

		private void addSubtree(int parentId, List<Rec> out) {
			for (Rec r : children(parentId)) {
				out.add(r);
				addSubtree(r.node.dwNodeId, out);
			}
		}
	}

	// ------------------------------------------------------------ session of this client

	private String serverAddress = "";
	private int serverPort;
	private String userName = "";
	private String password = "";
	private String imsi = "";
	private TLoginParam loginParam;
	private int saveMode;
	private String vendorFlag = "def";
	private String customName = "";
	private String saveDirName;
	private boolean writeLocal = true;
	private boolean started;
	private int session;
	private boolean localSession;
	private Account account;
	private volatile int lastError = ERR_NONE;

	public PlayerClient() {
	}

	// ============================================================ test hooks (static)

	/** A device reports an alarm now; returns the record's alarm id. */
	public static String addAlarmRecord(String devId, int alarmType, String message) {
		return addAlarmRecord(devId, alarmType, message, System.currentTimeMillis());
	}

	/** A device reports an alarm at the given time; returns the record's alarm id. */
	public static String addAlarmRecord(String devId, int alarmType, String message, long timeMillis) {
		synchronized (LOCK) {
			TAlarmRecord r = new TAlarmRecord();
			r.sAlarmId = "AL" + (nextAlarmId++);
			r.sDevId = devId == null ? "" : devId;
			r.iAlarmType = alarmType;
			r.sAlarmMsg = message == null ? "" : message;
			r.lAlarmTime = timeMillis;
			r.sAlarmTime = formatTime(timeMillis);
			alarmRecords.add(r);
			return r.sAlarmId;
		}
	}

	/** The platform publishes a system message for a client custom name ("" or null = every client). */
	public static String addSystemMessage(String customId, String title, String htmlText) {
		return addSystemMessage(customId, title, htmlText, System.currentTimeMillis());
	}

	public static String addSystemMessage(String customId, String title, String htmlText, long timeMillis) {
		synchronized (LOCK) {
			TSystemMsg m = new TSystemMsg();
			m.sMsgId = "MSG" + (nextMsgId++);
			m.sCustomId = customId == null ? "" : customId;
			m.sTitle = title == null ? "" : title;
			m.sContent = htmlText == null ? "" : htmlText;
			m.lTime = timeMillis;
			m.sTime = formatTime(timeMillis);
			systemMsgs.add(m);
			return m.sMsgId;
		}
	}

	/** The account's password as the platform holds it (null when there is no such account). */
	public static String getAccountPassword(String user) {
		synchronized (LOCK) {
			Account a = user == null ? null : accounts.get(user);
			return a == null ? null : a.password;
		}
	}

	/** The Wi-Fi network a device was told to join ({ssid, password}), or null. */
	public static String[] getDeviceWifi(String devId) {
		synchronized (LOCK) {
			String[] w = deviceWifi.get(devId);
			return w == null ? null : w.clone();
		}
	}

	/** Forgets every account, tree, setting, record and message, and puts the test hooks back to their start. */
	public static void resetPlatform() {
		synchronized (LOCK) {
			accounts.clear();
			localTree = new Tree();
			localTreeLoaded = true;
			alarmSettings.clear();
			alarmRecords.clear();
			systemMsgs.clear();
			pictureFlip.clear();
			clockOffsets.clear();
			encodes.clear();
			devicePasswords.clear();
			deviceWifi.clear();
			lanDevices.clear();
			demoDevices.clear();
			wifiLists.clear();
			offlineDevices.clear();
			sentMails.clear();
			serverOnline = true;
			newestVersion = null;
			newestVersionRequired = false;
			newestVersionMessage = "";
			newestVersionUrl = "";
			newestVersionFileSize = 0;
		}
	}

	// ============================================================ session

	public void InitParam(String address, int port, String user, String pwd, String imsi, TLoginParam param) {
		synchronized (LOCK) {
			this.serverAddress = address == null ? "" : address;
			this.serverPort = port;
			this.userName = user == null ? "" : user;
			this.password = pwd == null ? "" : pwd;
			this.imsi = imsi == null ? "" : imsi;
			this.loginParam = param;
		}
	}

	/** 1 = local mode (no account, the device tree is kept on the phone), 0 = platform account. */
	public void SetSaveMode(int mode) {
		this.saveMode = mode;
	}

	public void SetVendorClientFlag(String vendorFlag, String customName) {
		this.vendorFlag = vendorFlag == null ? "def" : vendorFlag;
		this.customName = customName == null ? "" : customName;
	}

	/** File the local-mode node list is written to (and read back from once per process). */
	public void SetSaveDirName(String path) {
		synchronized (LOCK) {
			this.saveDirName = path;
			if (session != 0)
				saveTreeFile();
		}
	}

	/** Whether the local-mode node list is written to the save file. */
	public void setWriteLocal(boolean writeLocal) {
		synchronized (LOCK) {
			this.writeLocal = writeLocal;
			if (writeLocal && session != 0)
				saveTreeFile();
		}
	}

	/** (Re)starts the client towards the platform at address:port; > 0 when the platform answers. */
	public int CLTStartClient(String address, int port) {
		synchronized (LOCK) {
			this.serverAddress = address == null ? "" : address;
			this.serverPort = port;
			if (!serverOnline) {
				started = false;
				return fail(ERR_SERVER_UNREACHABLE);
			}
			started = true;
			lastError = ERR_NONE;
			return 1;
		}
	}

	/** Logs in (account, or local mode after SetSaveMode(1)); > 0 on success, else GetLastErrorEx(). */
	public int LoginEx() {
		synchronized (LOCK) {
			endSession();
			if (saveMode == 1) {
				if (localTree.recs.isEmpty())
					loadLocalTreeFile();
				localSession = true;
				session = nextSession++;
				lastError = ERR_NONE;
				saveTreeFile();
				Log.i(TAG, "local login, " + localTree.recs.size() + " nodes");
				return session;
			}
			if (!serverOnline)
				return fail(ERR_SERVER_UNREACHABLE);
			Account a = accounts.get(userName);
			if (a == null)
				return fail(ERR_USER_NOT_EXIST);
			if (!a.password.equals(password))
				return fail(ERR_PASSWORD);
			a.imsi = imsi;
			account = a;
			session = nextSession++;
			started = true;
			lastError = ERR_NONE;
			saveTreeFile();
			Log.i(TAG, "login " + userName + " at " + serverAddress + ":" + serverPort + " (" + vendorFlag + ", "
					+ customName + ")");
			return session;
		}
	}

	public boolean IsLogin() {
		return session != 0;
	}

	/** Ends the session (logs out). */
	public void RealseClient() {
		synchronized (LOCK) {
			endSession();
		}
	}

	private void endSession() {
		session = 0;
		account = null;
		localSession = false;
	}

	public int GetLastErrorEx() {
		return lastError;
	}

	public String GetLastError() {
		return describeError(lastError);
	}

	public static String describeError(int code) {
		switch (code) {
		case ERR_NONE:
			return "no error";
		case ERR_USER_NOT_EXIST:
			return "user does not exist";
		case ERR_PASSWORD:
			return "wrong password";
		case ERR_EMAIL_NOT_MATCH:
			return "e-mail does not match the account";
		case ERR_NOT_LOGIN:
			return "not logged in";
		case ERR_SERVER_UNREACHABLE:
			return "server unreachable";
		case ERR_INVALID_PARAM:
			return "invalid parameter";
		case ERR_NOT_EXIST:
			return "not found";
		case ERR_NODE_EXIST:
			return "device already exists";
		case ERR_DEVICE_OFFLINE:
			return "device offline";
		case ERR_USER_EXIST:
			return "user name already exists";
		default:
			return "error " + code;
		}
	}

	// ============================================================ accounts

	/** Registers an account (no activation needed); > 0 on success, GetLastErrorEx() 117 when the name exists. */
	public int RegisterAccountByNoActive(String imsi, int clientType, String name, String pwd, String email,
			String reserved, String phone) {
		synchronized (LOCK) {
			if (!serverOnline)
				return fail(ERR_SERVER_UNREACHABLE);
			if (isEmpty(name) || isEmpty(pwd))
				return fail(ERR_INVALID_PARAM);
			if (accounts.containsKey(name))
				return fail(ERR_USER_EXIST);
			Account a = new Account();
			a.name = name;
			a.password = pwd;
			a.email = email == null ? "" : email.trim();
			a.phone = phone == null ? "" : phone;
			a.imsi = imsi == null ? "" : imsi;
			accounts.put(name, a);
			lastError = ERR_NONE;
			Log.i(TAG, "registered " + name + " (client type " + clientType + ")");
			return 1;
		}
	}

	/** > 0 on success; 101 unknown user, 102 wrong old password. */
	public int ModifyUserPwd(String user, String oldPwd, String newPwd) {
		synchronized (LOCK) {
			if (!serverOnline)
				return fail(ERR_SERVER_UNREACHABLE);
			Account a = user == null ? null : accounts.get(user);
			if (a == null)
				return fail(ERR_USER_NOT_EXIST);
			if (!a.password.equals(oldPwd))
				return fail(ERR_PASSWORD);
			if (isEmpty(newPwd))
				return fail(ERR_INVALID_PARAM);
			a.password = newPwd;
			if (a == account)
				password = newPwd;
			lastError = ERR_NONE;
			return 1;
		}
	}

	/** Sets a new password and mails it to the account's address (see sentMails); > 0 on success, else 101 or 103. */
	public int ResetUserPwd(String user, String email) {
		synchronized (LOCK) {
			if (!serverOnline)
				return fail(ERR_SERVER_UNREACHABLE);
			Account a = user == null ? null : accounts.get(user);
			if (a == null)
				return fail(ERR_USER_NOT_EXIST);
			if (email == null || a.email.length() == 0 || !a.email.equalsIgnoreCase(email.trim()))
				return fail(ERR_EMAIL_NOT_MATCH);
			String newPwd = String.valueOf(100000 + random.nextInt(900000));
			a.password = newPwd;
			sentMails.put(a.email, "Account " + a.name + ": your new password is " + newPwd);
			lastError = ERR_NONE;
			return 1;
		}
	}

	// ============================================================ device tree

	/** The session's tree, parents before children; null when not logged in. */
	public TFileListNode[] QueryNodeList() {
		synchronized (LOCK) {
			Tree t = tree();
			if (t == null)
				return null;
			List<Rec> list = t.ordered();
			TFileListNode[] out = new TFileListNode[list.size()];
			for (int i = 0; i < out.length; i++)
				out[i] = nodeView(t, list.get(i));
			lastError = ERR_NONE;
			return out;
		}
	}

	/** Adds a directory under parent (null = root); the new node id (> 0) or 0. */
	public int AddDirNodeToServer(TFileListNode parent, String name) {
		synchronized (LOCK) {
			Tree t = tree();
			if (t == null)
				return 0;
			if (isEmpty(name)) {
				fail(ERR_INVALID_PARAM);
				return 0;
			}
			int parentId = parentIdFor(t, parent);
			if (parentId < 0)
				return 0;
			Rec r = new Rec();
			r.node = new TFileListNode();
			r.node.dwNodeId = nextNodeId++;
			r.node.dwParentNodeId = parentId;
			r.node.iNodeType = NODE_TYPE_DIRECTORY;
			r.node.sNodeName = name;
			r.node.sDevId = "dir-" + r.node.dwNodeId;
			t.recs.add(r);
			changed();
			return r.node.dwNodeId;
		}
	}

	/**
	 * Adds a device under parent (null = root): info.iConnMode CLOUD with pDevId, or DIRECT with
	 * pAddress/devport. iChNo 1 gives one camera node, N > 1 a DVR node with N camera children.
	 * Returns the new node id (> 0) or 0 (108 when the tree already holds the device).
	 */
	public int AddNodeToServer(TFileListNode parent, TDevNodeInfor info) {
		synchronized (LOCK) {
			Tree t = tree();
			if (t == null)
				return 0;
			if (info == null) {
				fail(ERR_INVALID_PARAM);
				return 0;
			}
			int parentId = parentIdFor(t, parent);
			if (parentId < 0)
				return 0;
			int mode = connMode(info, 0);
			String devId = deviceIdOf(info, mode);
			if (devId == null) {
				fail(ERR_INVALID_PARAM);
				return 0;
			}
			if (t.byDevId(devId) != null) {
				fail(ERR_NODE_EXIST);
				return 0;
			}
			int channels = info.iChNo <= 0 ? 1 : info.iChNo;
			Rec r = new Rec();
			r.node = new TFileListNode();
			r.node.dwNodeId = nextNodeId++;
			r.node.dwParentNodeId = parentId;
			r.info = info.copy();
			r.info.iConnMode = mode;
			r.info.iChNo = channels;
			if (r.info.dwVendorId == 0)
				r.info.dwVendorId = mode == NPC_D_MPI_MON_DEV_NODE_CONNECT_DIRECT ? NPC_D_MON_VENDOR_ID_DIRECT
						: NPC_D_MON_VENDOR_ID_UMSP;
			if (isEmpty(r.info.sNodeName))
				r.info.sNodeName = devId;
			fillModel(r.info, devId, channels);
			r.node.sNodeName = r.info.sNodeName;
			r.node.sDevId = devId;
			r.node.iConnMode = mode;
			t.recs.add(r);
			setChannels(t, r, channels);
			changed();
			Log.i(TAG, "added " + r.node);
			return r.node.dwNodeId;
		}
	}

	/**
	 * Edits a node: a directory or a channel is only renamed; a device takes the name, connection
	 * (P2P id or address/port), login, stream and channel count of info. > 0 on success.
	 */
	public int ModifyNodeOfServer(TFileListNode node, TDevNodeInfor info) {
		synchronized (LOCK) {
			Tree t = tree();
			if (t == null)
				return 0;
			if (node == null || info == null)
				return fail(ERR_INVALID_PARAM);
			Rec r = t.byId(node.dwNodeId);
			if (r == null)
				return fail(ERR_NOT_EXIST);
			if (r.info == null) {
				if (!isEmpty(info.sNodeName))
					r.node.sNodeName = info.sNodeName;
				changed();
				return 1;
			}
			int mode = connMode(info, r.info.iConnMode);
			String devId = deviceIdOf(info, mode);
			if (devId == null)
				return fail(ERR_INVALID_PARAM);
			Rec other = t.byDevId(devId);
			if (other != null && other != r && other.node.dwParentNodeId != r.node.dwNodeId)
				return fail(ERR_NODE_EXIST);
			TDevNodeInfor ni = r.info;
			if (!isEmpty(info.sNodeName))
				ni.sNodeName = info.sNodeName;
			ni.iConnMode = mode;
			if (mode == NPC_D_MPI_MON_DEV_NODE_CONNECT_CLOUD) {
				ni.pDevId = info.pDevId.trim();
			} else {
				ni.pAddress = info.pAddress.trim();
				ni.devport = info.devport;
			}
			ni.pDevUser = info.pDevUser == null ? "" : info.pDevUser;
			ni.pDevPwd = info.pDevPwd == null ? "" : info.pDevPwd;
			ni.streamtype = info.streamtype;
			if (info.dwVendorId != 0)
				ni.dwVendorId = info.dwVendorId;
			int channels = info.iChNo > 0 ? info.iChNo : ni.iChNo;
			if (channels != ni.iChNo || !devId.equals(r.node.sDevId)) {
				// another device or another channel count: model and version are found anew
				ni.sDevModel = "";
				ni.sDevVersion = "";
			}
			ni.iChNo = channels;
			fillModel(ni, devId, channels);
			r.node.sNodeName = ni.sNodeName;
			r.node.sDevId = devId;
			r.node.iConnMode = mode;
			setChannels(t, r, channels);
			changed();
			return 1;
		}
	}

	/** Edits a direct device (name, vendor, address, port, login, channel count, stream); > 0 on success. */
	public int UMEye_ModifyDirectCamera(TFileListNode node, String name, int vendorId, String address, int port,
			String user, String pwd, int iChNo, int reserved, int streamType) {
		TDevNodeInfor info = new TDevNodeInfor();
		info.sNodeName = name == null ? "" : name;
		info.dwVendorId = vendorId;
		info.iConnMode = NPC_D_MPI_MON_DEV_NODE_CONNECT_DIRECT;
		info.pAddress = address == null ? "" : address;
		info.devport = port;
		info.pDevUser = user;
		info.pDevPwd = pwd;
		info.iChNo = iChNo;
		info.streamtype = streamType;
		return ModifyNodeOfServer(node, info);
	}

	/** Renames any node; > 0 on success. */
	public int ModifyNodeName(TFileListNode node, String name) {
		synchronized (LOCK) {
			Tree t = tree();
			if (t == null)
				return 0;
			if (node == null || isEmpty(name))
				return fail(ERR_INVALID_PARAM);
			Rec r = t.byId(node.dwNodeId);
			if (r == null)
				return fail(ERR_NOT_EXIST);
			r.node.sNodeName = name;
			if (r.info != null)
				r.info.sNodeName = name;
			changed();
			return 1;
		}
	}

	/** Deletes a node with everything under it; > 0 on success. */
	public int DeleteNodeOfServer(TFileListNode node) {
		synchronized (LOCK) {
			Tree t = tree();
			if (t == null)
				return 0;
			if (node == null)
				return fail(ERR_INVALID_PARAM);
			Rec r = t.byId(node.dwNodeId);
			if (r == null)
				return fail(ERR_NOT_EXIST);
			removeSubtree(t, r);
			changed();
			return 1;
		}
	}

	/** Details of a node (for a channel: its DVR's connection with the channel's name and id); null on failure. */
	public TDevNodeInfor QueryDevNodeInfo(TFileListNode node) {
		synchronized (LOCK) {
			Tree t = tree();
			if (t == null)
				return null;
			if (node == null) {
				fail(ERR_INVALID_PARAM);
				return null;
			}
			Rec r = t.byId(node.dwNodeId);
			if (r == null) {
				fail(ERR_NOT_EXIST);
				return null;
			}
			TDevNodeInfor out;
			if (r.info != null) {
				out = r.info.copy();
			} else {
				Rec owner = owner(t, r);
				if (owner != null) {
					out = owner.info.copy();
					out.iChNo = 1;
				} else {
					out = new TDevNodeInfor();
					out.iChNo = 0;
				}
			}
			Rec owner = owner(t, r);
			if (owner != null) {
				String pwd = devicePasswords.get(owner.node.sDevId);
				if (pwd != null)
					out.pDevPwd = pwd;
			}
			out.sNodeName = r.node.sNodeName;
			out.pDevId = r.node.sDevId;
			out.devicetype = r.node.iNodeType;
			out.iConnMode = r.node.iConnMode;
			lastError = ERR_NONE;
			return out;
		}
	}

	/** Devices answering on the LAN (never null). */
	public TDevNodeInfor[] SearchLanDevice() {
		List<TDevNodeInfor> out = new ArrayList<TDevNodeInfor>();
		for (TDevNodeInfor d : lanDevices) {
			String id = lanId(d);
			if (id != null && !offlineDevices.contains(id))
				out.add(d.copy());
		}
		lastError = ERR_NONE;
		return out.toArray(new TDevNodeInfor[out.size()]);
	}

	/** The platform's demo devices; null when the platform does not answer. */
	public List<TDemoDevInfo> GetDemoDevList() {
		if (!serverOnline) {
			fail(ERR_SERVER_UNREACHABLE);
			return null;
		}
		List<TDemoDevInfo> out = new ArrayList<TDemoDevInfo>();
		for (TDemoDevInfo d : demoDevices)
			out.add(d.copy());
		lastError = ERR_NONE;
		return out;
	}

	// ============================================================ alarm settings and records

	/** Arms the device for the given alarm types ("1,2,3,4,5"); > 0 on success. */
	public int SetAlarmTypes(String devId, String types) {
		synchronized (LOCK) {
			if (accountTreeHas(devId) == null)
				return 0;
			String norm = normalizeTypes(types);
			if (norm == null || norm.length() == 0)
				return fail(ERR_INVALID_PARAM);
			setting(devId).types = norm;
			changed();
			return 1;
		}
	}

	/** Disarms the device; > 0 on success. */
	public int CancelAlarmSet(String devId) {
		synchronized (LOCK) {
			if (accountTreeHas(devId) == null)
				return 0;
			setting(devId).types = "";
			changed();
			return 1;
		}
	}

	/** Registers a phone for push notifications of the device's alarms; > 0 on success. */
	public int AddAlarmPush(String devId, String phoneId) {
		synchronized (LOCK) {
			if (accountTreeHas(devId) == null)
				return 0;
			if (isEmpty(phoneId))
				return fail(ERR_INVALID_PARAM);
			AlarmSetting s = setting(devId);
			if (!s.phoneIds.contains(phoneId))
				s.phoneIds.add(phoneId);
			lastError = ERR_NONE;
			return 1;
		}
	}

	/** Unregisters a phone from the device's push notifications; > 0 on success. */
	public int RemoveAlarmPush(String devId, String phoneId) {
		synchronized (LOCK) {
			if (accountTreeHas(devId) == null)
				return 0;
			if (isEmpty(phoneId))
				return fail(ERR_INVALID_PARAM);
			setting(devId).phoneIds.remove(phoneId);
			lastError = ERR_NONE;
			return 1;
		}
	}

	/** The device's alarm settings; null on failure (not logged in with an account, device not in the tree). */
	public TAlarmSetInfor GetAlarmSetInfo(String devId) {
		synchronized (LOCK) {
			if (accountTreeHas(devId) == null)
				return null;
			AlarmSetting s = alarmSettings.get(devId);
			TAlarmSetInfor out = new TAlarmSetInfor();
			if (s != null) {
				out.sAlarmTypes = s.types;
				out.bIfSetAlarm = s.types.length() > 0 ? 1 : 0;
				out.phoneIds.addAll(s.phoneIds);
			}
			lastError = ERR_NONE;
			return out;
		}
	}

	/**
	 * Alarm records of the account's devices (devId "" or null = all its devices), newest first,
	 * each with the device's node name; null on failure. A local session has none.
	 */
	public TAlarmRecord[] QueryAlarmRecords(String devId) {
		synchronized (LOCK) {
			List<TAlarmRecord> list = visibleAlarms(devId, 0);
			if (list == null)
				return null;
			return list.toArray(new TAlarmRecord[list.size()]);
		}
	}

	/** Deletes one alarm record for this account; > 0 on success. */
	public int DeleteAlarmRecord(String alarmId) {
		synchronized (LOCK) {
			List<TAlarmRecord> list = visibleAlarms("", 0);
			if (list == null)
				return 0;
			if (localSession || isEmpty(alarmId))
				return fail(ERR_INVALID_PARAM);
			for (TAlarmRecord r : list) {
				if (r.sAlarmId.equals(alarmId)) {
					account.deletedAlarms.add(alarmId);
					lastError = ERR_NONE;
					return 1;
				}
			}
			return fail(ERR_NOT_EXIST);
		}
	}

	/** Deletes the account's alarm records of one type (0 = all) and device ("" = all); the count (>= 0) or -1. */
	public int Client_AlarmRecordDeleteAll(int alarmType, String devId) {
		synchronized (LOCK) {
			List<TAlarmRecord> list = visibleAlarms(devId, alarmType);
			if (list == null)
				return -1;
			if (account != null)
				for (TAlarmRecord r : list)
					account.deletedAlarms.add(r.sAlarmId);
			return list.size();
		}
	}

	/** System messages for the client custom name (plus those for every client), newest first; null on failure. */
	public TSystemMsg[] QuerySystemMessages(String customId) {
		synchronized (LOCK) {
			if (session == 0) {
				fail(ERR_NOT_LOGIN);
				return null;
			}
			if (localSession) {
				lastError = ERR_NONE;
				return new TSystemMsg[0];
			}
			if (!serverOnline) {
				fail(ERR_SERVER_UNREACHABLE);
				return null;
			}
			String cid = customId == null ? "" : customId;
			List<TSystemMsg> out = new ArrayList<TSystemMsg>();
			for (int i = systemMsgs.size() - 1; i >= 0; i--) {
				TSystemMsg m = systemMsgs.get(i);
				if (m.sCustomId.length() == 0 || m.sCustomId.equals(cid))
					out.add(m.copy());
			}
			sortMsgs(out);
			lastError = ERR_NONE;
			return out.toArray(new TSystemMsg[out.size()]);
		}
	}

	// ============================================================ camera settings

	/** 0 on success. */
	public int CameraGetCameraParam(String devId, TCameraParam out) {
		synchronized (LOCK) {
			if (out == null)
				return failNeg(ERR_INVALID_PARAM);
			if (!reachable(devId))
				return -1;
			Integer flip = pictureFlip.get(devId);
			out.iIfPictureFlip = flip == null ? 0 : flip;
			return 0;
		}
	}

	/** 0 on success. */
	public int CameraSetCameraParam(String devId, TCameraParam in) {
		synchronized (LOCK) {
			if (in == null || (in.iIfPictureFlip != 0 && in.iIfPictureFlip != 1))
				return failNeg(ERR_INVALID_PARAM);
			if (!reachable(devId))
				return -1;
			pictureFlip.put(devId, in.iIfPictureFlip);
			return 0;
		}
	}

	/** Networks the device sees; null on failure. */
	public String[] CameraGetWifiList(String devId) {
		synchronized (LOCK) {
			if (!isEmpty(devId) && !isOffline(devId)) {
				String[] list = wifiLists.get(devId);
				if (list != null) {
					lastError = ERR_NONE;
					return list.clone();
				}
			}
			if (!reachable(devId))
				return null;
			return new String[0];
		}
	}

	/** Tells the device to join a Wi-Fi network; 0 on success. */
	public int CameraSetWifi(String devId, String ssid, String pwd) {
		synchronized (LOCK) {
			if (isEmpty(devId) || isEmpty(ssid))
				return failNeg(ERR_INVALID_PARAM);
			if (!wifiLists.containsKey(devId) && !reachable(devId))
				return -1;
			if (isOffline(devId))
				return failNeg(ERR_DEVICE_OFFLINE);
			deviceWifi.put(devId, new String[] { ssid, pwd == null ? "" : pwd });
			lastError = ERR_NONE;
			return 0;
		}
	}

	/** The device clock; 0 on success. */
	public int CameraGetDevTime(String devId, TDateTime out) {
		synchronized (LOCK) {
			if (out == null)
				return failNeg(ERR_INVALID_PARAM);
			if (!reachable(devId))
				return -1;
			Long offset = clockOffsets.get(devId);
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(System.currentTimeMillis() + (offset == null ? 0 : offset));
			out.iYear = c.get(Calendar.YEAR);
			out.iMonth = c.get(Calendar.MONTH) + 1;
			out.iDay = c.get(Calendar.DAY_OF_MONTH);
			out.iHour = c.get(Calendar.HOUR_OF_DAY);
			out.iMinute = c.get(Calendar.MINUTE);
			out.iSecond = c.get(Calendar.SECOND);
			return 0;
		}
	}

	/** Sets the device clock; 0 on success. */
	public int CameraSetDevTime(String devId, TDateTime in) {
		synchronized (LOCK) {
			if (in == null || in.iYear < 1970 || in.iMonth < 1 || in.iMonth > 12 || in.iDay < 1 || in.iDay > 31
					|| in.iHour < 0 || in.iHour > 23 || in.iMinute < 0 || in.iMinute > 59 || in.iSecond < 0
					|| in.iSecond > 59)
				return failNeg(ERR_INVALID_PARAM);
			if (!reachable(devId))
				return -1;
			Calendar c = Calendar.getInstance();
			c.clear();
			c.set(in.iYear, in.iMonth - 1, in.iDay, in.iHour, in.iMinute, in.iSecond);
			clockOffsets.put(devId, c.getTimeInMillis() - System.currentTimeMillis());
			return 0;
		}
	}

	/** Changes the device's login password; 0 on success, -1 on a wrong old password or failure. */
	public int CameraModifyPwd(String devId, String oldPwd, String newPwd) {
		synchronized (LOCK) {
			if (newPwd == null)
				return failNeg(ERR_INVALID_PARAM);
			if (!reachable(devId))
				return -1;
			String key = passwordKey(devId);
			String current = devicePassword(devId);
			if (!current.equals(oldPwd == null ? "" : oldPwd))
				return failNeg(ERR_PASSWORD);
			devicePasswords.put(key, newPwd);
			Tree t = tree();
			if (t != null) {
				Rec r = t.byDevId(key);
				if (r != null && r.info != null)
					r.info.pDevPwd = newPwd;
				changed();
			}
			lastError = ERR_NONE;
			return 0;
		}
	}

	/** Encoding of one channel; 0 on success. */
	public int CameraGetVideoEncode(String devId, int iChNo, TVideoEncode out) {
		synchronized (LOCK) {
			if (out == null)
				return failNeg(ERR_INVALID_PARAM);
			if (!reachable(devId))
				return -1;
			TVideoEncode e = encodes.get(devId + "#" + iChNo);
			if (e == null)
				e = new TVideoEncode("720P", "1~30", "1024");
			out.sResolution = e.sResolution;
			out.sFrameRate = e.sFrameRate;
			out.sBitRate = e.sBitRate;
			return 0;
		}
	}

	/** Sets the encoding of one channel; 0 on success. */
	public int CameraSetVideoEncode(String devId, int iChNo, TVideoEncode in) {
		synchronized (LOCK) {
			if (in == null || isEmpty(in.sResolution) || isEmpty(in.sFrameRate) || isEmpty(in.sBitRate))
				return failNeg(ERR_INVALID_PARAM);
			if (!reachable(devId))
				return -1;
			encodes.put(devId + "#" + iChNo, new TVideoEncode(in.sResolution, in.sFrameRate, in.sBitRate));
			return 0;
		}
	}

	/** Sends a JSON request to the device; the device answers the request with "DevId" added. null on failure. */
	public byte[] CallCustomFunc(String devId, int funcId, byte[] request) {
		synchronized (LOCK) {
			if (!reachable(devId))
				return null;
			if (request == null) {
				fail(ERR_INVALID_PARAM);
				return null;
			}
			Charset utf8 = Charset.forName("UTF-8");
			try {
				JSONObject json = JSON.parseObject(new String(request, utf8), Feature.OrderedField);
				if (json == null)
					json = new JSONObject(true);
				json.put("DevId", devId);
				Log.d(TAG, "custom function 0x" + Integer.toHexString(funcId) + " for " + devId);
				return json.toJSONString().getBytes(utf8);
			} catch (RuntimeException e) {
				fail(ERR_INVALID_PARAM);
				return null;
			}
		}
	}

	// ============================================================ version

	/** The newest client version (see newestVersion); iUpRequire 0 when there is none newer than curVer. null on failure. */
	public TNewVerInfo QueryNewVerInfoEx(String address, int port, int clientType, String curVer, String customName) {
		if (!serverOnline) {
			fail(ERR_SERVER_UNREACHABLE);
			return null;
		}
		if (isEmpty(curVer)) {
			fail(ERR_INVALID_PARAM);
			return null;
		}
		TNewVerInfo info = new TNewVerInfo();
		String newest = newestVersion;
		if (newest != null && compareVersions(newest, curVer) > 0) {
			info.iUpRequire = newestVersionRequired ? 2 : 1;
			info.sNewVerNo = newest;
			info.sUpPromptMsg = newestVersionMessage == null ? "" : newestVersionMessage;
			info.sUpDownLinkAddr = newestVersionUrl == null ? "" : newestVersionUrl;
			String url = info.sUpDownLinkAddr;
			String file = url.substring(url.lastIndexOf('/') + 1);
			info.sFileName = file.length() > 0 ? file : (isEmpty(customName) ? "client" : customName) + "_" + newest + ".apk";
			info.iFileSize = newestVersionFileSize;
		} else {
			info.iUpRequire = 0;
			info.sNewVerNo = curVer;
		}
		lastError = ERR_NONE;
		return info;
	}

	/** Compares dotted versions numerically ("v1.10.2" > "1.9"). */
	public static int compareVersions(String a, String b) {
		String[] pa = a.replaceAll("[^0-9.]", "").split("\\.");
		String[] pb = b.replaceAll("[^0-9.]", "").split("\\.");
		int n = Math.max(pa.length, pb.length);
		for (int i = 0; i < n; i++) {
			long x = i < pa.length && pa[i].length() > 0 ? Long.parseLong(pa[i]) : 0;
			long y = i < pb.length && pb[i].length() > 0 ? Long.parseLong(pb[i]) : 0;
			if (x != y)
				return x < y ? -1 : 1;
		}
		return 0;
	}

	// ============================================================ helpers

	private int fail(int code) {
		lastError = code;
		return 0;
	}

	private int failNeg(int code) {
		lastError = code;
		return -1;
	}

	private static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	private static String formatTime(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
	}

	/** The session's tree; null (104 / 105) when not logged in or the platform does not answer. */
	private Tree tree() {
		if (session == 0) {
			fail(ERR_NOT_LOGIN);
			return null;
		}
		if (localSession)
			return localTree;
		if (!serverOnline) {
			fail(ERR_SERVER_UNREACHABLE);
			return null;
		}
		return account.tree;
	}

	/** The record of devId in the account's tree; null (with the error) in a local session or when missing. */
	private Rec accountTreeHas(String devId) {
		if (session != 0 && localSession) {
			fail(ERR_NOT_LOGIN);
			return null;
		}
		Tree t = tree();
		if (t == null)
			return null;
		if (isEmpty(devId)) {
			fail(ERR_INVALID_PARAM);
			return null;
		}
		Rec r = t.byDevId(devId);
		if (r == null || r.node.iNodeType == NODE_TYPE_DIRECTORY) {
			fail(ERR_NOT_EXIST);
			return null;
		}
		return r;
	}

	private AlarmSetting setting(String devId) {
		AlarmSetting s = alarmSettings.get(devId);
		if (s == null) {
			s = new AlarmSetting();
			alarmSettings.put(devId, s);
		}
		return s;
	}

	private static String normalizeTypes(String types) {
		if (types == null)
			return null;
		StringBuilder sb = new StringBuilder();
		for (String p : types.split(",")) {
			String s = p.trim();
			if (s.length() == 0)
				continue;
			try {
				int v = Integer.parseInt(s);
				if (v <= 0)
					return null;
				if (sb.length() > 0)
					sb.append(',');
				sb.append(v);
			} catch (NumberFormatException e) {
				return null;
			}
		}
		return sb.toString();
	}

	private List<TAlarmRecord> visibleAlarms(String devId, int alarmType) {
		Tree t = tree();
		if (t == null)
			return null;
		List<TAlarmRecord> out = new ArrayList<TAlarmRecord>();
		lastError = ERR_NONE;
		if (localSession)
			return out;
		for (TAlarmRecord r : alarmRecords) {
			if (account.deletedAlarms.contains(r.sAlarmId))
				continue;
			if (!isEmpty(devId) && !devId.equals(r.sDevId))
				continue;
			if (alarmType != 0 && alarmType != r.iAlarmType)
				continue;
			Rec node = t.byDevId(r.sDevId);
			if (node == null || node.node.iNodeType == NODE_TYPE_DIRECTORY)
				continue;
			TAlarmRecord c = r.copy();
			c.sDevName = node.node.sNodeName;
			out.add(c);
		}
		Collections.sort(out, new java.util.Comparator<TAlarmRecord>() {
			@Override
			public int compare(TAlarmRecord a, TAlarmRecord b) {
				return a.lAlarmTime == b.lAlarmTime ? 0 : (a.lAlarmTime > b.lAlarmTime ? -1 : 1);
			}
		});
		return out;
	}

	private static void sortMsgs(List<TSystemMsg> list) {
		Collections.sort(list, new java.util.Comparator<TSystemMsg>() {
			@Override
			public int compare(TSystemMsg a, TSystemMsg b) {
				return a.lTime == b.lTime ? 0 : (a.lTime > b.lTime ? -1 : 1);
			}
		});
	}

	/** The parent id for a new node: 0 for null, else the id of an existing directory; -1 (with the error) otherwise. */
	private int parentIdFor(Tree t, TFileListNode parent) {
		if (parent == null || parent.dwNodeId == 0)
			return 0;
		Rec p = t.byId(parent.dwNodeId);
		if (p == null) {
			fail(ERR_NOT_EXIST);
			return -1;
		}
		if (p.node.iNodeType != NODE_TYPE_DIRECTORY) {
			fail(ERR_INVALID_PARAM);
			return -1;
		}
		return p.node.dwNodeId;
	}

	private static int connMode(TDevNodeInfor info, int fallback) {
		if (info.iConnMode == NPC_D_MPI_MON_DEV_NODE_CONNECT_CLOUD || info.iConnMode == NPC_D_MPI_MON_DEV_NODE_CONNECT_DIRECT)
			return info.iConnMode;
		if (fallback != 0)
			return fallback;
		return isEmpty(info.pDevId) ? NPC_D_MPI_MON_DEV_NODE_CONNECT_DIRECT : NPC_D_MPI_MON_DEV_NODE_CONNECT_CLOUD;
	}

	/** P2P: the P2P id; direct: "address:port". null when the needed fields are missing. */
	private static String deviceIdOf(TDevNodeInfor info, int mode) {
		if (mode == NPC_D_MPI_MON_DEV_NODE_CONNECT_CLOUD)
			return isEmpty(info.pDevId) ? null : info.pDevId.trim();
		if (isEmpty(info.pAddress) || info.devport <= 0 || info.devport > 65535)
			return null;
		return info.pAddress.trim() + ":" + info.devport;
	}

	private static String lanId(TDevNodeInfor d) {
		if (!isEmpty(d.pDevId))
			return d.pDevId.trim();
		if (!isEmpty(d.pAddress) && d.devport > 0)
			return d.pAddress.trim() + ":" + d.devport;
		return null;
	}

	/** Model and version: what the device told on the LAN, else derived from its channel count. */
	private static void fillModel(TDevNodeInfor info, String devId, int channels) {
		for (TDevNodeInfor d : lanDevices) {
			if (devId.equals(lanId(d))) {
				if (!isEmpty(d.sDevModel))
					info.sDevModel = d.sDevModel;
				if (!isEmpty(d.sDevVersion))
					info.sDevVersion = d.sDevVersion;
			}
		}
		if (isEmpty(info.sDevModel))
			info.sDevModel = channels > 1 ? "DVR-" + channels + "CH" : "IPC";
		if (isEmpty(info.sDevVersion))
			info.sDevVersion = DEFAULT_FIRMWARE;
	}

	/** Makes r a single camera (1 channel) or a DVR with that many channel children, keeping existing channels. */
	private static void setChannels(Tree t, Rec r, int channels) {
		List<Rec> kids = t.children(r.node.dwNodeId);
		if (channels <= 1) {
			for (Rec k : kids)
				removeSubtree(t, k);
			r.node.iNodeType = NODE_TYPE_CAMERA;
			return;
		}
		r.node.iNodeType = NODE_TYPE_DVR;
		for (int i = 0; i < kids.size(); i++) {
			Rec k = kids.get(i);
			if (i < channels) {
				k.node.sDevId = r.node.sDevId + "-" + (i + 1);
				k.node.iConnMode = r.node.iConnMode;
			} else {
				removeSubtree(t, k);
			}
		}
		for (int i = kids.size(); i < channels; i++) {
			Rec k = new Rec();
			k.node = new TFileListNode();
			k.node.dwNodeId = nextNodeId++;
			k.node.dwParentNodeId = r.node.dwNodeId;
			k.node.iNodeType = NODE_TYPE_CAMERA;
			k.node.iConnMode = r.node.iConnMode;
			k.node.sNodeName = "CH" + (i + 1);
			k.node.sDevId = r.node.sDevId + "-" + (i + 1);
			t.recs.add(k);
		}
	}

	private static void removeSubtree(Tree t, Rec r) {
		for (Rec k : t.children(r.node.dwNodeId))
			removeSubtree(t, k);
		t.recs.remove(r);
	}

	/** The device a node belongs to: itself when it holds the info, else its DVR; null for directories. */
	private static Rec owner(Tree t, Rec r) {
		if (r.info != null)
			return r;
		if (r.node.iNodeType == NODE_TYPE_DIRECTORY)
			return null;
		Rec p = t.byId(r.node.dwParentNodeId);
		return p != null && p.info != null ? p : null;
	}

	/** A copy of the node as the platform reports it, with online and armed state. */
	private TFileListNode nodeView(Tree t, Rec r) {
		TFileListNode n = r.node.copy();
		if (r.node.iNodeType == NODE_TYPE_DIRECTORY) {
			n.ucDevState = 1;
			n.ucIfArming = 0;
		} else {
			n.ucDevState = isOffline(t, r) ? 0 : 1;
			AlarmSetting s = alarmSettings.get(r.node.sDevId);
			n.ucIfArming = !localSession && s != null && s.types.length() > 0 ? 1 : 0;
		}
		return n;
	}

	private static boolean isOffline(Tree t, Rec r) {
		if (offlineDevices.contains(r.node.sDevId))
			return true;
		Rec o = owner(t, r);
		return o != null && offlineDevices.contains(o.node.sDevId);
	}

	private boolean isOffline(String devId) {
		if (offlineDevices.contains(devId))
			return true;
		Tree t = session == 0 ? null : (localSession ? localTree : (account == null ? null : account.tree));
		if (t != null) {
			Rec r = t.byDevId(devId);
			if (r != null)
				return isOffline(t, r);
		}
		return false;
	}

	/** A device this client can talk to: in the session's tree, on the LAN or a demo device, and online. */
	private boolean reachable(String devId) {
		if (isEmpty(devId)) {
			fail(ERR_INVALID_PARAM);
			return false;
		}
		boolean known = false;
		Tree t = session == 0 ? null : (localSession ? localTree : account.tree);
		if (t != null) {
			Rec r = t.byDevId(devId);
			known = r != null && r.node.iNodeType != NODE_TYPE_DIRECTORY;
		}
		if (!known)
			for (TDevNodeInfor d : lanDevices)
				if (devId.equals(lanId(d)))
					known = true;
		if (!known)
			for (TDemoDevInfo d : demoDevices)
				if (devId.equals(d.sDevId))
					known = true;
		if (!known) {
			fail(ERR_NOT_EXIST);
			return false;
		}
		if (isOffline(devId)) {
			fail(ERR_DEVICE_OFFLINE);
			return false;
		}
		lastError = ERR_NONE;
		return true;
	}

	/** Key the device password is kept under: a channel's password is its DVR's. */
	private String passwordKey(String devId) {
		Tree t = session == 0 ? null : (localSession ? localTree : account.tree);
		if (t != null) {
			Rec r = t.byDevId(devId);
			if (r != null) {
				Rec o = owner(t, r);
				if (o != null)
					return o.node.sDevId;
			}
		}
		return devId;
	}

	private String devicePassword(String devId) {
		String key = passwordKey(devId);
		String pwd = devicePasswords.get(key);
		if (pwd != null)
			return pwd;
		Tree t = session == 0 ? null : (localSession ? localTree : account.tree);
		if (t != null) {
			Rec r = t.byDevId(key);
			if (r != null && r.info != null)
				return r.info.pDevPwd == null ? "" : r.info.pDevPwd;
		}
		for (TDevNodeInfor d : lanDevices)
			if (key.equals(lanId(d)))
				return d.pDevPwd == null ? "" : d.pDevPwd;
		return "";
	}

	private void changed() {
		lastError = ERR_NONE;
		saveTreeFile();
	}

	// ------------------------------------------------------ node list file (SetSaveDirName)

	/** Writes the local-mode tree to the save file (an account's tree stays on the platform). */
	private void saveTreeFile() {
		if (!writeLocal || isEmpty(saveDirName) || session == 0 || !localSession)
			return;
		Tree t = localTree;
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<NodeList>\n");
		for (Rec r : t.ordered()) {
			TFileListNode n = r.node;
			sb.append("<Node id=\"").append(n.dwNodeId).append("\" parent=\"").append(n.dwParentNodeId)
					.append("\" type=\"").append(n.iNodeType).append("\" mode=\"").append(n.iConnMode)
					.append("\" name=\"").append(esc(n.sNodeName)).append("\" devId=\"").append(esc(n.sDevId)).append('"');
			if (r.info != null) {
				TDevNodeInfor i = r.info;
				sb.append(" p2pId=\"").append(esc(i.pDevId)).append("\" address=\"").append(esc(i.pAddress))
						.append("\" port=\"").append(i.devport).append("\" user=\"").append(esc(i.pDevUser))
						.append("\" pwd=\"").append(esc(i.pDevPwd)).append("\" vendor=\"").append(i.dwVendorId)
						.append("\" channels=\"").append(i.iChNo).append("\" stream=\"").append(i.streamtype)
						.append("\" model=\"").append(esc(i.sDevModel)).append("\" version=\"").append(esc(i.sDevVersion))
						.append('"');
			}
			sb.append("/>\n");
		}
		sb.append("</NodeList>\n");
		Writer w = null;
		try {
			File f = new File(saveDirName);
			if (f.getParentFile() != null && !f.getParentFile().isDirectory())
				return;
			w = new OutputStreamWriter(new FileOutputStream(f), "UTF-8");
			w.write(sb.toString());
		} catch (Exception e) {
			Log.w(TAG, "node list not written: " + e);
		} finally {
			if (w != null)
				try {
					w.close();
				} catch (Exception ignored) {
				}
		}
	}

	/** Reads the local-mode tree back from the save file (node ids are given anew). */
	private void loadLocalTreeFile() {
		if (localTreeLoaded || isEmpty(saveDirName))
			return;
		localTreeLoaded = true;
		File f = new File(saveDirName);
		if (!f.isFile())
			return;
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f);
			NodeList list = doc.getDocumentElement().getElementsByTagName("Node");
			Map<Integer, Integer> ids = new HashMap<Integer, Integer>();
			for (int k = 0; k < list.getLength(); k++) {
				Element e = (Element) list.item(k);
				Rec r = new Rec();
				r.node = new TFileListNode();
				int oldId = Integer.parseInt(e.getAttribute("id"));
				int oldParent = Integer.parseInt(e.getAttribute("parent"));
				r.node.dwNodeId = nextNodeId++;
				ids.put(oldId, r.node.dwNodeId);
				Integer parent = ids.get(oldParent);
				r.node.dwParentNodeId = parent == null ? 0 : parent;
				r.node.iNodeType = Integer.parseInt(e.getAttribute("type"));
				r.node.iConnMode = Integer.parseInt(e.getAttribute("mode"));
				r.node.sNodeName = e.getAttribute("name");
				r.node.sDevId = e.getAttribute("devId");
				if (e.hasAttribute("channels")) {
					TDevNodeInfor i = new TDevNodeInfor();
					i.sNodeName = r.node.sNodeName;
					i.iConnMode = r.node.iConnMode;
					i.pDevId = e.getAttribute("p2pId");
					i.pAddress = e.getAttribute("address");
					i.devport = Integer.parseInt(e.getAttribute("port"));
					i.pDevUser = e.getAttribute("user");
					i.pDevPwd = e.getAttribute("pwd");
					i.dwVendorId = Integer.parseInt(e.getAttribute("vendor"));
					i.iChNo = Integer.parseInt(e.getAttribute("channels"));
					i.streamtype = Integer.parseInt(e.getAttribute("stream"));
					i.sDevModel = e.getAttribute("model");
					i.sDevVersion = e.getAttribute("version");
					i.devicetype = r.node.iNodeType;
					r.info = i;
				}
				localTree.recs.add(r);
			}
		} catch (Exception e) {
			Log.w(TAG, "node list not read: " + e);
			localTree.recs.clear();
		}
	}

	private static String esc(String s) {
		if (s == null)
			return "";
		return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
