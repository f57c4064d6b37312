package com.MeldeRix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.MeldeRix.entity.Config;
import com.MeldeRix.entity.PlayNode;
import com.MeldeRix.entity.UserInfo;
import com.MeldeRix.utils.CommonData;
import com.Player.Core.PlayerClient;
import com.Player.Source.TDevNodeInfor;
import com.Player.Source.TFileListNode;
import com.Player.Source.TLoginParam;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Helpers the tests share: waiting for worker threads and reading what a screen shows. */
public final class TestSupport {
	private TestSupport() {
	}

	/** Runs the main looper until the condition holds (worker threads post to it), at most 10 s. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// The deadline is wall-clock time, not looper time, because the worker threads run in real
		// time.
		long end = System.currentTimeMillis() + 10000;
		// The condition is checked before any idling, so a condition that already holds returns at
		// once.
		while (!condition.call()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("condition not reached in 10 s");
			// Idling runs what the worker threads have posted so far; the short sleep lets them
			// make progress between rounds.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** Waits for the next activity a screen starts and returns its intent. */
	public static Intent waitForStarted() throws Exception {
		// An array holds the result because the anonymous Callable can only capture a final local.
		final Intent[] started = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// getNextStartedActivity consumes the intent it returns, so each started activity
				// is reported once and a later call gets the next one.
				started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				return started[0] != null;
			}
		});
		return started[0];
	}

	/**
	 * A fresh platform with the account "tester" logged in as AcLogin would leave it: the client,
	 * the user and the per-account folders are set on AppMain, and those folders are empty.
	 */
	public static PlayerClient loggedIn() {
		PlayerClient.resetPlatform();
		PlayerClient pc = new PlayerClient();
		pc.InitParam("server.example", 8300, "tester", "secret1", "phone", new TLoginParam());
		pc.RegisterAccountByNoActive("phone", 3, "tester", "secret1", "tester@example.org", "", "");
		pc.LoginEx();
		app().setPlayerclient(pc);
		app().setUserInfo(new UserInfo("server.example", "tester", "secret1", "phone", 8300, false));
		// The folder paths come from InitUserDir, so they can only be cleared after it.
		Config.InitUserDir("server.example", "tester", "");
		// The folders themselves are removed as well as their contents.
		for (String dir : new String[] { Config.UserImageDir, Config.UserVideoDir, Config.ThumbDir })
			deleteAll(new java.io.File(dir));
		return pc;
	}

	/** Clears what an earlier run left in the account's media folders. */
	private static void deleteAll(java.io.File f) {
		java.io.File[] children = f.listFiles();
		if (children != null)
			for (java.io.File c : children)
				deleteAll(c);
		// Children go first because File.delete fails on a directory that still has entries. A
		// missing file gives null children and a false delete, and nothing is thrown.
		f.delete();
	}

	/** Adds a P2P device of that many channels under parent (null: the root) and refreshes. */
	public static void addDevice(PlayerClient pc, PlayNode parent, String name, String id, int channels) {
		TDevNodeInfor info = new TDevNodeInfor();
		info.sNodeName = name;
		info.pDevId = id;
		info.iConnMode = PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_CLOUD;
		info.iChNo = channels;
		CommonData.AddDevice(pc, parent == null ? null : parent.node, info);
		CommonData.GetDataFromServer(pc, app());
	}

	public static void addDirectory(PlayerClient pc, PlayNode parent, String name) {
		TFileListNode p = parent == null ? null : parent.node;
		CommonData.AddDirectory(pc, p, name);
		CommonData.GetDataFromServer(pc, app());
	}

	/** The node of that name in AppMain's tree. */
	public static PlayNode node(String name) {
		// This returns the first node with that name, or null if none has it, so names in a test
		// must be unique.
		for (PlayNode pn : app().getNodeList())
			if (pn.getName().equals(name))
				return pn;
		return null;
	}

	public static AppMain app() {
		return (AppMain) RuntimeEnvironment.getApplication();
	}

	/** The texts of the visible text views of a screen, in layout order. */
	public static List<String> visibleTexts(Activity activity) {
		List<String> texts = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collect(View v, List<String> texts) {
		// A view that is not visible hides its whole subtree. Empty texts are skipped.
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.length() > 0)
				texts.add(t.toString());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++)
				collect(g.getChildAt(i), texts);
		}
	}
}
