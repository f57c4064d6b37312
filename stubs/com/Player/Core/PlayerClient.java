/* Stand-in for the camera platform client (com.Player.Core.PlayerClient): accounts and their device trees,
 * alarms, messages, camera settings, version check and custom function, in memory for the process (static:
 * one platform for all clients). Tests play the devices' and the platform's part through the static members. */
package com.Player.Core;

import java.io.*;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.*;

import com.Player.Source.*;
import com.alibaba.fastjson.*;
import com.alibaba.fastjson.parser.Feature;

public class PlayerClient {
	public static final int NPC_D_MON_VENDOR_ID_HZXM = 1001, NPC_D_MON_VENDOR_ID_UMSP = 1002;
	public static final int NPC_D_MPI_MON_DEV_NODE_CONNECT_DIRECT = 1, NPC_D_MPI_MON_DEV_NODE_CONNECT_CLOUD = 2;
	// GetLastErrorEx(); also 105 no server, 106 bad argument, 108 device exists, 109 offline, 117 user exists
	public static final int ERR_USER_NOT_EXIST = 101, ERR_PASSWORD = 102, ERR_EMAIL_NOT_MATCH = 103, ERR_NOT_LOGIN = 104,
			ERR_NOT_EXIST = 107;

	// the platform's and the devices' part, for tests
	public static volatile boolean serverOnline = true;
	public static final List<TDevNodeInfor> lanDevices = new CopyOnWriteArrayList<>();
	public static final List<TDemoDevInfo> demoDevices = new CopyOnWriteArrayList<>();
	public static final Map<String, String[]> wifiLists = new ConcurrentHashMap<>();
	public static final Set<String> offlineDevices = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
	public static final Map<String, String> sentMails = new ConcurrentHashMap<>();
	public static volatile String newestVersion, newestVersionMessage = "", newestVersionUrl = "";
	public static volatile boolean newestVersionRequired;
	public static volatile int newestVersionFileSize;

	private static final Map<String, Account> accounts = new ConcurrentHashMap<>();
	private static Tree localTree = new Tree();
	private static boolean localTreeLoaded;
	private static final Map<String, TAlarmSetInfor> alarmSettings = new HashMap<>();
	private static final List<TAlarmRecord> alarmRecords = new CopyOnWriteArrayList<>();
	private static final List<TSystemMsg> systemMsgs = new CopyOnWriteArrayList<>();
	/** what each device holds: "flip:", "clock:", "enc:", "pwd:", "wifi:" + device id */
	private static final Map<String, Object> dev = new ConcurrentHashMap<>();
	private static int nextId = 1;

	private static class Account {
		String password, email;
		final Tree tree = new Tree();
		final Set<String> deletedAlarms = new HashSet<>();
	}

	private static class Rec implements Serializable {
		TFileListNode node = new TFileListNode();
		TDevNodeInfor info;
	}

	private static class Tree extends ArrayList<Rec> {
		Rec find(int id, String devId) {
			for (Rec r : this)
				if (r.node.dwNodeId == id || r.node.sDevId.equals(devId))
					return r;
			return null;
		}

		List<Rec> children(int parentId) {
			List<Rec> out = new ArrayList<>();
			for (Rec r : this)
				if (r.node.dwParentNodeId == parentId)
					out.add(r);
			return out;
		}

		void addSubtree(int parentId, List<Rec> out) {
			for (Rec r : children(parentId)) {
				out.add(r);
				addSubtree(r.node.dwNodeId, out);
			}
		}
	}

	private String userName, password, saveDirName, customName;
	private int saveMode, session;
	private boolean writeLocal = true, localSession;
	private Account account;
	private volatile int lastError;

	// ---- test hooks

	public static String addAlarmRecord(String devId, int alarmType, String message, long timeMillis) {
		TAlarmRecord r = new TAlarmRecord();
		r.sAlarmId = "AL" + id();
		r.sDevId = devId;
		r.iAlarmType = alarmType;
		r.sAlarmMsg = message;
		r.lAlarmTime = timeMillis;
		r.sAlarmTime = formatTime(timeMillis);
		alarmRecords.add(r);
		return r.sAlarmId;
	}

	/** customId: the client custom name ("" or null = every client) */
	public static String addSystemMessage(String customId, String title, String htmlText) {
		return addSystemMessage(customId, title, htmlText, System.currentTimeMillis());
	}

	public static String addSystemMessage(String customId, String title, String htmlText, long timeMillis) {
		TSystemMsg m = new TSystemMsg();
		m.sMsgId = "MSG" + id();
		m.sCustomId = customId == null ? "" : customId;
		m.sTitle = title;
		m.sContent = htmlText;
		m.lTime = timeMillis;
		m.sTime = formatTime(timeMillis);
		systemMsgs.add(m);
		return m.sMsgId;
	}

	public static String getAccountPassword(String user) {
		Account a = accounts.get(user);
		return a == null ? null : a.password;
	}

	/** whether a camera of that id is in an account's tree, the local tree or on the LAN */
	public static synchronized boolean knowsDevice(String devId) {
		List<Tree> trees = new ArrayList<>();
		for (Account a : accounts.values())
			trees.add(a.tree);
		trees.add(localTree);
		for (Tree t : trees) {
			Rec r = t.find(0, devId);
			if (r != null && r.node.iNodeType != 0)
				return true;
		}
		return lan(devId) != null;
	}

	public static String[] getDeviceWifi(String devId) {
		return (String[]) dev.get("wifi:" + devId);
	}

	public static synchronized void resetPlatform() {
		accounts.clear();
		localTree = new Tree();
		localTreeLoaded = true;
		alarmSettings.clear();
		alarmRecords.clear();
		systemMsgs.clear();
		dev.clear();
		lanDevices.clear();
		demoDevices.clear();
		wifiLists.clear();
		offlineDevices.clear();
		sentMails.clear();
		serverOnline = true;
		newestVersion = null;
		newestVersionRequired = false;
		newestVersionMessage = newestVersionUrl = "";
		newestVersionFileSize = 0;
	}


	public void InitParam(String address, int port, String user, String pwd, String imsi, TLoginParam param) {
		userName = user;
		password = pwd;
	}

	/** 1 = local mode (no account, a tree of its own), 0 = platform account */
	public void SetSaveMode(int mode) {
		saveMode = mode;
	}

	public void SetVendorClientFlag(String vendorFlag, String customName) {
		this.customName = customName;
	}

	public void SetSaveDirName(String path) {
		saveDirName = path;
		saveLocal();
	}

	public void setWriteLocal(boolean writeLocal) {
		this.writeLocal = writeLocal;
		saveLocal();
	}

	public int CLTStartClient(String address, int port) {
		return serverOnline ? ok(1) : fail(105);
	}

	public synchronized int LoginEx() {
		RealseClient();
		if (saveMode == 1) {
			if (localTree.isEmpty())
				loadLocal();
			localSession = true;
		} else {
			if (!serverOnline)
				return fail(105);
			Account a = accounts.get(userName);
			if (a == null)
				return fail(ERR_USER_NOT_EXIST);
			if (!a.password.equals(password))
				return fail(ERR_PASSWORD);
			account = a;
		}
		session = id();
		saveLocal();
		return ok(session);
	}

	public boolean IsLogin() {
		return session != 0;
	}

	public synchronized void RealseClient() {
		session = 0;
		account = null;
		localSession = false;
	}

	public int GetLastErrorEx() {
		return lastError;
	}

	public String GetLastError() {
		return "error " + lastError;
	}


	public synchronized int RegisterAccountByNoActive(String imsi, int clientType, String name, String pwd, String email,
			String reserved, String phone) {
		if (!serverOnline)
			return fail(105);
		if (accounts.containsKey(name))
			return fail(117);
		Account a = new Account();
		a.password = pwd;
		a.email = email == null ? "" : email.trim();
		accounts.put(name, a);
		return ok(1);
	}

	private Account accountOf(String user) {
		if (!serverOnline)
			return none(105);
		Account a = accounts.get(user);
		return a != null ? a : (Account) none(ERR_USER_NOT_EXIST);
	}

	public synchronized int ModifyUserPwd(String user, String oldPwd, String newPwd) {
		Account a = accountOf(user);
		if (a == null)
			return 0;
		if (!a.password.equals(oldPwd))
			return fail(ERR_PASSWORD);
		a.password = newPwd;
		if (a == account)
			password = newPwd;
		return ok(1);
	}

	public synchronized int ResetUserPwd(String user, String email) {
		Account a = accountOf(user);
		if (a == null)
			return 0;
		if (email == null || a.email.isEmpty() || !a.email.equalsIgnoreCase(email.trim()))
			return fail(ERR_EMAIL_NOT_MATCH);
		a.password = String.valueOf(100000 + new Random().nextInt(900000));
		sentMails.put(a.email, "New password of " + user + ": " + a.password);
		return ok(1);
	}

	// ---- device tree (node types: 0 directory, 1 DVR with channel children, 2 camera)

	public synchronized TFileListNode[] QueryNodeList() {
		Tree t = tree();
		if (t == null)
			return null;
		List<Rec> list = new ArrayList<>();
		t.addSubtree(0, list);
		TFileListNode[] out = new TFileListNode[list.size()];
		for (int i = 0; i < out.length; i++) {
			TFileListNode n = out[i] = copy(list.get(i).node);
			boolean device = n.iNodeType != 0;
			n.ucDevState = device && offline(n.sDevId) ? 0 : 1;
			TAlarmSetInfor s = alarmSettings.get(n.sDevId);
			n.ucIfArming = device && !localSession && s != null ? s.bIfSetAlarm : 0;
		}
		return ok(out);
	}

	public synchronized int AddDirNodeToServer(TFileListNode parent, String name) {
		Tree t = tree();
		int pid = parentId(t, parent);
		if (pid < 0)
			return 0;
		return changed(newRec(t, pid, 0, name).node.dwNodeId);
	}

	public synchronized int AddNodeToServer(TFileListNode parent, TDevNodeInfor info) {
		Tree t = tree();
		int pid = parentId(t, parent);
		if (pid < 0)
			return 0;
		int mode = connMode(info, 0);
		String devId = deviceIdOf(info, mode);
		if (devId == null)
			return fail(106);
		if (t.find(0, devId) != null)
			return fail(108);
		Rec r = newRec(t, pid, 2, null);
		r.info = copy(info);
		if (r.info.dwVendorId == 0)
			r.info.dwVendorId = mode == 1 ? 2060 : NPC_D_MON_VENDOR_ID_UMSP;
		r.info.sNodeName = first(r.info.sNodeName, devId);
		setDevice(t, r, mode, devId, Math.max(1, info.iChNo));
		return changed(r.node.dwNodeId);
	}

	public synchronized int ModifyNodeOfServer(TFileListNode node, TDevNodeInfor info) {
		Rec r = rec(node);
		if (r == null)
			return 0;
		if (r.info == null)
			return ModifyNodeName(node, first(info.sNodeName, r.node.sNodeName));
		Tree t = tree();
		int mode = connMode(info, r.info.iConnMode);
		String devId = deviceIdOf(info, mode);
		if (devId == null)
			return fail(106);
		Rec other = t.find(0, devId);
		if (other != null && other != r)
			return fail(108);
		TDevNodeInfor ni = r.info;
		ni.sNodeName = first(info.sNodeName, ni.sNodeName);
		if (mode == 2) {
			ni.pDevId = info.pDevId.trim();
		} else {
			ni.pAddress = info.pAddress.trim();
			ni.devport = info.devport;
		}
		ni.pDevUser = info.pDevUser;
		ni.pDevPwd = info.pDevPwd;
		ni.streamtype = info.streamtype;
		if (info.dwVendorId != 0)
			ni.dwVendorId = info.dwVendorId;
		int channels = info.iChNo > 0 ? info.iChNo : ni.iChNo;
		if (channels != ni.iChNo || !devId.equals(r.node.sDevId))
			ni.sDevModel = ni.sDevVersion = ""; // another device: found anew
		setDevice(t, r, mode, devId, channels);
		return changed(1);
	}

	public int UMEye_ModifyDirectCamera(TFileListNode node, String name, int vendorId, String address, int port,
			String user, String pwd, int iChNo, int reserved, int streamType) {
		TDevNodeInfor info = new TDevNodeInfor();
		info.sNodeName = name;
		info.dwVendorId = vendorId;
		info.iConnMode = 1;
		info.pAddress = address;
		info.devport = port;
		info.pDevUser = user;
		info.pDevPwd = pwd;
		info.iChNo = iChNo;
		info.streamtype = streamType;
		return ModifyNodeOfServer(node, info);
	}

	public synchronized int ModifyNodeName(TFileListNode node, String name) {
		Rec r = rec(node);
		if (r == null)
			return 0;
		r.node.sNodeName = name;
		if (r.info != null)
			r.info.sNodeName = name;
		return changed(1);
	}

	public synchronized int DeleteNodeOfServer(TFileListNode node) {
		Rec r = rec(node);
		if (r == null)
			return 0;
		removeSubtree(tree(), r);
		return changed(1);
	}

	public synchronized TDevNodeInfor QueryDevNodeInfo(TFileListNode node) {
		Rec r = rec(node);
		if (r == null)
			return null;
		Rec o = owner(tree(), r);
		TDevNodeInfor out = o == null ? new TDevNodeInfor() : copy(o.info);
		if (o != r)
			out.iChNo = o == null ? 0 : 1;
		if (o != null)
			out.pDevPwd = devicePassword(o.node.sDevId);
		out.sNodeName = r.node.sNodeName;
		out.pDevId = r.node.sDevId;
		out.devicetype = r.node.iNodeType;
		out.iConnMode = r.node.iConnMode;
		return ok(out);
	}

	public TDevNodeInfor[] SearchLanDevice() {
		List<TDevNodeInfor> out = new ArrayList<>();
		for (TDevNodeInfor d : lanDevices)
			if (lanId(d) != null && !offlineDevices.contains(lanId(d)))
				out.add(d);
		return ok(out.toArray(new TDevNodeInfor[0]));
	}

	public List<TDemoDevInfo> GetDemoDevList() {
		return serverOnline ? ok(new ArrayList<>(demoDevices)) : none(105);
	}

	// ---- alarm settings, records and messages

	public int SetAlarmTypes(String devId, String types) {
		return alarmSet(devId, types, 1);
	}

	public int CancelAlarmSet(String devId) {
		return alarmSet(devId, "-", 0);
	}

	public int AddAlarmPush(String devId, String phoneId) {
		return alarmSet(devId, phoneId, 2);
	}

	public int RemoveAlarmPush(String devId, String phoneId) {
		return alarmSet(devId, phoneId, 3);
	}

	/** op 0 disarm (a disarmed device pushes to no phone), 1 arm (arg: the types), 2 / 3 add / remove a push phone (arg: its id) */
	private synchronized int alarmSet(String devId, String arg, int op) {
		if (!accountHas(devId))
			return 0;
		if (isEmpty(arg))
			return fail(106);
		TAlarmSetInfor s = alarm(devId);
		if (op < 2) {
			s.bIfSetAlarm = op;
			if (op == 0)
				s.phoneIds.clear();
		} else {
			s.phoneIds.remove(arg);
			if (op == 2)
				s.phoneIds.add(arg);
		}
		return ok(1);
	}

	public synchronized TAlarmSetInfor GetAlarmSetInfo(String devId) {
		if (!accountHas(devId))
			return null;
		TAlarmSetInfor s = alarm(devId), out = new TAlarmSetInfor();
		out.bIfSetAlarm = s.bIfSetAlarm;
		out.phoneIds.addAll(s.phoneIds);
		return ok(out);
	}

	public synchronized TAlarmRecord[] QueryAlarmRecords(String devId) {
		List<TAlarmRecord> list = visibleAlarms(devId, 0);
		return list == null ? null : list.toArray(new TAlarmRecord[0]);
	}

	public synchronized int DeleteAlarmRecord(String alarmId) {
		List<TAlarmRecord> list = visibleAlarms("", 0);
		if (list == null)
			return 0;
		for (TAlarmRecord r : list) {
			if (r.sAlarmId.equals(alarmId)) {
				account.deletedAlarms.add(alarmId);
				return ok(1);
			}
		}
		return fail(ERR_NOT_EXIST);
	}

	public synchronized int Client_AlarmRecordDeleteAll(int alarmType, String devId) {
		List<TAlarmRecord> list = visibleAlarms(devId, alarmType);
		if (list == null)
			return -1;
		for (TAlarmRecord r : list)
			account.deletedAlarms.add(r.sAlarmId);
		return list.size();
	}

	public synchronized TSystemMsg[] QuerySystemMessages(String customId) {
		Tree t = tree();
		if (t == null)
			return null;
		List<TSystemMsg> out = new ArrayList<>();
		for (TSystemMsg m : systemMsgs)
			if (!localSession && (m.sCustomId.isEmpty() || m.sCustomId.equals(customId)))
				out.add(0, m);
		Collections.sort(out, (a, b) -> Long.compare(b.lTime, a.lTime));
		return ok(out.toArray(new TSystemMsg[0]));
	}

	// ---- camera settings: 0 success, -1 failure

	public synchronized int CameraGetCameraParam(String devId, TCameraParam out) {
		if (!reachable(devId))
			return -1;
		Integer flip = (Integer) dev.get("flip:" + devId);
		out.iIfPictureFlip = flip == null ? 0 : flip;
		return 0;
	}

	public int CameraSetCameraParam(String devId, TCameraParam in) {
		return set(devId, "flip:" + devId, in.iIfPictureFlip);
	}

	private synchronized int set(String devId, String key, Object value) {
		if (!reachable(devId))
			return -1;
		dev.put(key, value);
		return 0;
	}

	public synchronized String[] CameraGetWifiList(String devId) {
		String[] list = wifiLists.get(devId);
		if (list != null && !offline(devId))
			return ok(list);
		return reachable(devId) ? new String[0] : null;
	}

	public synchronized int CameraSetWifi(String devId, String ssid, String pwd) {
		if (!wifiLists.containsKey(devId) && !reachable(devId) || offline(devId))
			return -1;
		dev.put("wifi:" + devId, new String[] { ssid, pwd });
		return ok(0);
	}

	/** the device clock is kept as an offset from the phone's */
	public synchronized int CameraGetDevTime(String devId, TDateTime out) {
		if (!reachable(devId))
			return -1;
		Long offset = (Long) dev.get("clock:" + devId);
		TDateTime t = PlayerCore.toDateTime((System.currentTimeMillis() + (offset == null ? 0 : offset)) / 1000);
		out.iYear = t.iYear;
		out.iMonth = t.iMonth;
		out.iDay = t.iDay;
		out.iHour = t.iHour;
		out.iMinute = t.iMinute;
		out.iSecond = t.iSecond;
		return 0;
	}

	public int CameraSetDevTime(String devId, TDateTime in) {
		return set(devId, "clock:" + devId, PlayerCore.toMillis(in) - System.currentTimeMillis());
	}

	/** a channel's password is its DVR's */
	public synchronized int CameraModifyPwd(String devId, String oldPwd, String newPwd) {
		if (!reachable(devId))
			return -1;
		Rec r = rec(devId), o = r == null ? null : owner(sessionTree(), r);
		String key = o == null ? devId : o.node.sDevId;
		if (!devicePassword(key).equals(oldPwd)) {
			fail(ERR_PASSWORD);
			return -1;
		}
		dev.put("pwd:" + key, newPwd);
		if (o != null)
			o.info.pDevPwd = newPwd;
		return changed(0);
	}

	public synchronized int CameraGetVideoEncode(String devId, int iChNo, TVideoEncode out) {
		if (!reachable(devId))
			return -1;
		String[] e = (String[]) dev.get("enc:" + devId + "#" + iChNo);
		if (e == null)
			e = new String[] { "720P", "1~30", "1024" };
		out.sResolution = e[0];
		out.sFrameRate = e[1];
		out.sBitRate = e[2];
		return 0;
	}

	public int CameraSetVideoEncode(String devId, int iChNo, TVideoEncode in) {
		return set(devId, "enc:" + devId + "#" + iChNo, new String[] { in.sResolution, in.sFrameRate, in.sBitRate });
	}

	public synchronized byte[] CallCustomFunc(String devId, int funcId, byte[] request) {
		if (!reachable(devId))
			return null;
		try {
			JSONObject json = JSON.parseObject(new String(request, "UTF-8"), Feature.OrderedField);
			json.put("DevId", devId);
			return json.toJSONString().getBytes("UTF-8");
		} catch (Exception e) {
			return none(106);
		}
	}


	public TNewVerInfo QueryNewVerInfoEx(String address, int port, int clientType, String curVer, String customName) {
		if (!serverOnline)
			return none(105);
		TNewVerInfo info = new TNewVerInfo();
		String newest = newestVersion;
		info.sNewVerNo = curVer;
		if (newest != null && compareVersions(newest, curVer) > 0) {
			info.iUpRequire = newestVersionRequired ? 2 : 1;
			info.sNewVerNo = newest;
			info.sUpPromptMsg = newestVersionMessage;
			String url = info.sUpDownLinkAddr = newestVersionUrl;
			info.sFileName = url.substring(url.lastIndexOf('/') + 1);
			info.iFileSize = newestVersionFileSize;
		}
		return ok(info);
	}

	public static int compareVersions(String a, String b) {
		String[] pa = (a + "").replaceAll("[^0-9.]", "").split("\\."), pb = (b + "").replaceAll("[^0-9.]", "").split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			int c = Long.compare(part(pa, i), part(pb, i));
			if (c != 0)
				return c;
		}
		return 0;
	}

	private static long part(String[] p, int i) {
		return i < p.length && !p[i].isEmpty() ? Long.parseLong(p[i]) : 0;
	}


	private int fail(int code) {
		lastError = code;
		return 0;
	}

	private boolean no(int code) {
		lastError = code;
		return false;
	}

	private <T> T none(int code) {
		lastError = code;
		return null;
	}

	private <T> T ok(T value) {
		lastError = 0;
		return value;
	}

	private int changed(int value) {
		saveLocal();
		return ok(value);
	}

	/** a copy of a data object (they are all Serializable) */
	@SuppressWarnings("unchecked")
	private static <T> T copy(T o) {
		try {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			try (ObjectOutputStream out = new ObjectOutputStream(b)) {
				out.writeObject(o);
			}
			return (T) new ObjectInputStream(new ByteArrayInputStream(b.toByteArray())).readObject();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static synchronized int id() {
		return nextId++;
	}

	private static boolean isEmpty(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static String first(String... s) {
		for (String v : s)
			if (!isEmpty(v))
				return v;
		return null;
	}

	private static String formatTime(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
	}

	private Tree sessionTree() {
		return session == 0 ? null : localSession ? localTree : account.tree;
	}

	private Tree tree() {
		if (session == 0)
			return none(ERR_NOT_LOGIN);
		return localSession || serverOnline ? sessionTree() : (Tree) none(105);
	}

	private Rec rec(TFileListNode node) {
		Tree t = tree();
		if (t == null)
			return null;
		Rec r = t.find(node.dwNodeId, null);
		return r != null ? r : (Rec) none(ERR_NOT_EXIST);
	}

	private Rec rec(String devId) {
		Tree t = sessionTree();
		return t == null ? null : t.find(0, devId);
	}

	private boolean accountHas(String devId) {
		if (localSession)
			return no(ERR_NOT_LOGIN);
		Tree t = tree();
		if (t == null)
			return false;
		Rec r = t.find(0, devId);
		return r != null && r.node.iNodeType != 0 || no(ERR_NOT_EXIST);
	}

	private static TAlarmSetInfor alarm(String devId) {
		TAlarmSetInfor s = alarmSettings.get(devId);
		if (s == null)
			alarmSettings.put(devId, s = new TAlarmSetInfor());
		return s;
	}

	private List<TAlarmRecord> visibleAlarms(String devId, int alarmType) {
		Tree t = tree();
		if (t == null)
			return null;
		List<TAlarmRecord> out = new ArrayList<>();
		if (localSession)
			return ok(out);
		for (TAlarmRecord r : alarmRecords) {
			Rec n = t.find(0, r.sDevId);
			if (account.deletedAlarms.contains(r.sAlarmId) || !isEmpty(devId) && !devId.equals(r.sDevId)
					|| alarmType != 0 && alarmType != r.iAlarmType || n == null || n.node.iNodeType == 0)
				continue;
			TAlarmRecord c = copy(r);
			c.sDevName = n.node.sNodeName;
			out.add(c);
		}
		Collections.sort(out, (a, b) -> Long.compare(b.lAlarmTime, a.lAlarmTime));
		return ok(out);
	}

	private int parentId(Tree t, TFileListNode parent) {
		if (t == null)
			return -1;
		if (parent == null || parent.dwNodeId == 0)
			return 0;
		Rec p = t.find(parent.dwNodeId, null);
		if (p == null || p.node.iNodeType != 0) {
			fail(p == null ? ERR_NOT_EXIST : 106);
			return -1;
		}
		return p.node.dwNodeId;
	}

	private static Rec newRec(Tree t, int parentId, int type, String name) {
		Rec r = new Rec();
		r.node.dwNodeId = id();
		r.node.dwParentNodeId = parentId;
		r.node.iNodeType = type;
		r.node.sNodeName = name;
		r.node.sDevId = "dir-" + r.node.dwNodeId;
		t.add(r);
		return r;
	}

	/** 1 direct, 2 P2P */
	private static int connMode(TDevNodeInfor info, int fallback) {
		int m = info.iConnMode;
		return m == 1 || m == 2 ? m : fallback != 0 ? fallback : isEmpty(info.pDevId) ? 1 : 2;
	}

	private static String deviceIdOf(TDevNodeInfor info, int mode) {
		if (mode == 2)
			return isEmpty(info.pDevId) ? null : info.pDevId.trim();
		if (isEmpty(info.pAddress) || info.devport <= 0)
			return null;
		return info.pAddress.trim() + ":" + info.devport;
	}

	private static String lanId(TDevNodeInfor d) {
		if (!isEmpty(d.pDevId))
			return d.pDevId.trim();
		return isEmpty(d.pAddress) || d.devport <= 0 ? null : d.pAddress.trim() + ":" + d.devport;
	}

	private static TDevNodeInfor lan(String devId) {
		for (TDevNodeInfor d : lanDevices)
			if (devId.equals(lanId(d)))
				return d;
		return null;
	}

	private static void setDevice(Tree t, Rec r, int mode, String devId, int channels) {
		TDevNodeInfor i = r.info, d = lan(devId);
		i.iConnMode = r.node.iConnMode = mode;
		i.iChNo = channels;
		i.sDevModel = first(d == null ? null : d.sDevModel, i.sDevModel, channels > 1 ? "DVR-" + channels + "CH" : "IPC");
		i.sDevVersion = first(d == null ? null : d.sDevVersion, i.sDevVersion, "V1.0.0");
		r.node.sNodeName = i.sNodeName;
		r.node.sDevId = devId;
		// one channel: a camera; N: a DVR with N channel children (keeping those it has)
		List<Rec> kids = t.children(r.node.dwNodeId);
		int n = channels > 1 ? channels : 0;
		r.node.iNodeType = n > 0 ? 1 : 2;
		for (int k = 0; k < Math.max(n, kids.size()); k++) {
			Rec c = k < kids.size() ? kids.get(k) : newRec(t, r.node.dwNodeId, 2, "CH" + (k + 1));
			if (k >= n) {
				removeSubtree(t, c);
			} else {
				c.node.sDevId = devId + "-" + (k + 1);
				c.node.iConnMode = mode;
			}
		}
	}

	private static void removeSubtree(Tree t, Rec r) {
		for (Rec k : t.children(r.node.dwNodeId))
			removeSubtree(t, k);
		t.remove(r);
	}

	private static Rec owner(Tree t, Rec r) {
		if (r.info != null)
			return r;
		if (r.node.iNodeType == 0)
			return null;
		Rec p = t.find(r.node.dwParentNodeId, null);
		return p != null && p.info != null ? p : null;
	}

	private boolean offline(String devId) {
		Rec r = rec(devId), o = r == null ? null : owner(sessionTree(), r);
		return offlineDevices.contains(devId) || o != null && offlineDevices.contains(o.node.sDevId);
	}

	private boolean reachable(String devId) {
		Rec r = rec(devId);
		boolean known = r != null && r.node.iNodeType != 0 || lan(devId) != null;
		for (TDemoDevInfo d : demoDevices)
			known |= d.sDevId.equals(devId);
		if (!known || offline(devId))
			return no(known ? 109 : ERR_NOT_EXIST);
		return ok(true);
	}

	private String devicePassword(String key) {
		String pwd = (String) dev.get("pwd:" + key);
		Rec r = rec(key);
		TDevNodeInfor d = r != null && r.info != null ? r.info : lan(key);
		return pwd != null ? pwd : d != null ? d.pDevPwd : "";
	}


	private synchronized void saveLocal() {
		if (!writeLocal || saveDirName == null || !localSession)
			return;
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(saveDirName))) {
			out.writeObject(localTree);
		} catch (Exception e) {
			// the tree stays in memory
		}
	}

	private void loadLocal() {
		if (localTreeLoaded || saveDirName == null)
			return;
		localTreeLoaded = true;
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(saveDirName))) {
			localTree = (Tree) in.readObject();
			for (Rec r : localTree)
				nextId = Math.max(nextId, r.node.dwNodeId + 1);
		} catch (Exception e) {
			// no tree saved yet
		}
	}
}
