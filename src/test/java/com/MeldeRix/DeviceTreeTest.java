/*
 * Tests the device tree screens against the tree built in setUp: the level-by-level list in
 * FgListManagerNew, the flat list in FgListManager, the device management list, the add and modify
 * forms, LAN search and favourites. Lists load in the background, so the helpers find fragments
 * and rows by name: shown runs the main looper and returns the fragment in main_content, and tap
 * waits until the adapter matches the fragment's nodeList before it clicks. Results are read back
 * through TestSupport.node, app().getNodeList() and the client's QueryDevNodeInfo.
 */
package com.MeldeRix;

import static com.MeldeRix.TestSupport.app;
import static com.MeldeRix.TestSupport.node;
import static com.MeldeRix.TestSupport.waitFor;
import static com.MeldeRix.TestSupport.waitForStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.LorraFen.R;
import com.MeldeRix.entity.PlayNode;
import com.MeldeRix.fragment.FgFavorite;
import com.MeldeRix.fragment.FgListManager;
import com.MeldeRix.fragment.FgListManagerNew;
import com.MeldeRix.fragment.FgPlay;
import com.MeldeRix.ui.component.AddDeviceDialog;
import com.MeldeRix.utils.CommonData;
import com.Player.Core.PlayerClient;
import com.Player.Source.TDevNodeInfor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

/** Browsing, adding, modifying and deleting nodes of the device tree, and favourites. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTreeTest {
	private PlayerClient pc;

	/** Root: directory Home (camera Door), DVR NVR (4 channels), camera Yard (offline). */
	@Before
	public void setUp() {
		pc = TestSupport.loggedIn();
		// no player left connecting by an earlier test (taps on devices wait for it)
		FgPlay.playerState = 0;
		// YARD is marked offline before it is added, so a tap on Yard is expected to give the
		// camera_offline toast.
		PlayerClient.offlineDevices.add("YARD");
		TestSupport.addDirectory(pc, null, "Home");
		// Door is added under Home, so the root level shows three nodes: Home, NVR and Yard.
		TestSupport.addDevice(pc, node("Home"), "Door", "DOOR", 1);
		TestSupport.addDevice(pc, null, "NVR", "NVR", 4);
		TestSupport.addDevice(pc, null, "Yard", "YARD", 1);
	}

	private static Fragment shown(AcMain main) {
		// Running the main looper commits pending fragment changes, so the fragment returned is
		// the one now shown.
		shadowOf(Looper.getMainLooper()).idle();
		return main.getSupportFragmentManager().findFragmentById(R.id.main_content);
	}

	/**
	 * Returns the first position whose name matches, or -1 if there is none.
	 */
	private static int indexOf(List<PlayNode> list, String name) {
		for (int i = 0; i < list.size(); i++)
			if (list.get(i).getName().equals(name))
				return i;
		return -1;
	}

	/** Taps the row of that name once the list fragment shows it. */
	private static void tap(final FgListManagerNew fg, final ListView lv, final String name) throws Exception {
		// Both conditions are needed: the name must be in nodeList, and the adapter must already
		// have the same number of rows, so that the clicked position is the named row and not a
		// row of the level shown before.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return indexOf(fg.nodeList, name) >= 0 && lv.getAdapter().getCount() == fg.nodeList.size();
			}
		});
		int i = indexOf(fg.nodeList, name);
		lv.performItemClick(null, i, i);
	}

	@Test
	public void browseOpensLevelsAndPlaysOnLiveView() throws Exception {
		// a snapshot of Door left its thumbnail
		new java.io.File(com.MeldeRix.entity.Config.ThumbDir).mkdirs();
		// The thumbnail file is named after the device id, and its width of 64 lets the wait below
		// tell it apart from any default image.
		java.io.FileOutputStream thumb = new java.io.FileOutputStream(com.MeldeRix.entity.Config.ThumbDir + "DOOR.jpg");
		android.graphics.Bitmap.createBitmap(64, 36, android.graphics.Bitmap.Config.ARGB_8888)
				.compress(android.graphics.Bitmap.CompressFormat.JPEG, 80, thumb);
		thumb.close();
		final AcMain main = Robolectric.buildActivity(AcMain.class).setup().get();
		main.findViewById(R.id.menu_devices).performClick();
		final FgListManagerNew list = (FgListManagerNew) shown(main);
		final ListView lv = (ListView) main.findViewById(R.id.lvLive);
		tap(list, lv, "Home");
		// Opening Home must show Door as its only row, drawn with that 64-pixel-wide thumbnail.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				if (indexOf(list.nodeList, "Door") != 0 || lv.getAdapter().getCount() != 1)
					return false;
				android.graphics.drawable.Drawable d = ((android.widget.ImageView) lv.getAdapter().getView(0, null, lv)
						.findViewById(R.id.item_img)).getDrawable();
				return d instanceof android.graphics.drawable.BitmapDrawable
						&& ((android.graphics.drawable.BitmapDrawable) d).getBitmap().getWidth() == 64;
			}
		});
		// The menu button takes the list back to the root level, so nodeList and the adapter both
		// return to three nodes.
		main.findViewById(R.id.menu_btn).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.nodeList.size() == 3 && lv.getAdapter().getCount() == 3;
			}
		});
		// Yard is offline, so a tap on it only shows the camera_offline toast.
		lv.performItemClick(null, indexOf(list.nodeList, "Yard"), 0);
		assertEquals(main.getString(R.string.camera_offline), ShadowToast.getTextOfLatestToast());

		// with no listener a camera opens on its own live screen
		tap(list, lv, "Home");
		list.setOnClickItemToAddListener(null);
		tap(list, lv, "Door");
		Intent live = waitForStarted();
		assertEquals(AcLive.class.getName(), live.getComponent().getClassName());
		// The live screen receives the tapped PlayNode as a serializable extra under node.
		assertEquals("Door", ((PlayNode) live.getSerializableExtra("node")).getName());

		// With the main activity as listener, the same tap plays Door inside the main screen, and
		// FgPlay shows the camera's name as the title.
		list.setOnClickItemToAddListener(main);
		tap(list, lv, "Door");
		assertTrue(shown(main) instanceof FgPlay);
		assertEquals("Door", ((TextView) main.findViewById(R.id.tv_title)).getText().toString());
	}

	@Test
	public void rowsAndTapsFollowTheListShown() throws Exception {
		AcMain main = Robolectric.buildActivity(AcMain.class).setup().get();
		main.findViewById(R.id.menu_devices).performClick();
		FgListManagerNew list = (FgListManagerNew) shown(main);
		final ListView lv = (ListView) main.findViewById(R.id.lvLive);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter().getCount() == 3;
			}
		});
		// a directory drawn in a recycled DVR row shows nothing of the DVR
		View row = lv.getAdapter().getView(indexOf(list.nodeList, "NVR"), null, lv);
		// The NVR row view is passed in as the recycled view for Home, so the adapter must reset
		// everything the DVR row turned on: play-all and state are hidden, and the image is
		// disabled.
		row = lv.getAdapter().getView(indexOf(list.nodeList, "Home"), row, lv);
		assertEquals(View.GONE, row.findViewById(R.id.item_play_all).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.show_state).getVisibility());
		assertFalse(row.findViewById(R.id.item_img).isEnabled());

		// a tap while Home's rows are still loading goes to the row shown
		int yard = indexOf(list.nodeList, "Yard");
		tap(list, lv, "Home");
		Thread.sleep(500);
		// The position was taken at the root level, and the expected offline toast shows that the
		// click still went to Yard's row on screen rather than to whatever sits at that position
		// in Home's list.
		lv.performItemClick(null, yard, yard);
		assertEquals(main.getString(R.string.camera_offline), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void flatListExpandsDvrAndAsksItOnLongPress() throws Exception {
		// The controller is kept so the activity can be paused and resumed at the end.
		org.robolectric.android.controller.ActivityController<AcMainStyle> controller = Robolectric
				.buildActivity(AcMainStyle.class).setup();
		AcMainStyle main = controller.get();
		main.findViewById(R.id.tab_devices).performClick();
		final FgListManager list = (FgListManager) shown(main);
		final ListView lv = (ListView) main.findViewById(R.id.lvLive);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.nodeList.size() == 3;
			}
		});
		int nvr = indexOf(list.nodeList, "NVR");
		// On the flat list, tapping the DVR inserts its 4 channels right after it (3 + 4 = 7),
		// each with parentIsDvr set, and a second tap folds them away again.
		lv.performItemClick(null, nvr, nvr);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.nodeList.size() == 7;
			}
		});
		assertTrue(list.nodeList.get(nvr + 1).parentIsDvr);
		lv.performItemClick(null, nvr, nvr);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.nodeList.size() == 3;
			}
		});
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, nvr, nvr);
		// the device is asked off the UI thread; its answer shows when it comes
		assertNull(ShadowToast.getTextOfLatestToast());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("NVR");
			}
		});

		// back from an add screen, the list shows the device added there
		TestSupport.addDevice(pc, null, "Gate", "GATE", 1);
		// A pause and resume reloads the flat list, so the Gate added meanwhile makes four nodes.
		controller.pause().resume();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.nodeList.size() == 4;
			}
		});
	}

	@Test
	public void deviceManagementListRefreshesAndMarksFavourite() throws Exception {
		AcMain main = Robolectric.buildActivity(AcMain.class).setup().get();
		main.findViewById(R.id.menu_device_manage).performClick();
		Intent it = waitForStarted();
		assertEquals(AcLiveList.class.getName(), it.getComponent().getClassName());
		AcLiveList manage = Robolectric.buildActivity(AcLiveList.class, it).setup().get();
		final ListView lv = (ListView) manage.findViewById(R.id.lvLive);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter().getCount() == 3;
			}
		});
		// a refresh of the tree broadcasts, and the list follows
		directForm("Gate", "gate.lan", "1");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter().getCount() == 4;
			}
		});
		View nvr = null, gate = null;
		// Rows are found by caption, since the test does not rely on their order.
		for (int i = 0; i < 4; i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			CharSequence name = ((TextView) row.findViewById(R.id.tvCaption)).getText();
			if ("NVR".equals(name))
				nvr = row;
			if ("Gate".equals(name))
				gate = row;
		}
		((CheckBox) nvr.findViewById(R.id.ck_favorite)).setChecked(true);
		// Checking the favourite box sets isFavorite on the node and stores the device id NVR in
		// the FgFavorite preferences.
		assertTrue(node("NVR").isFavorite);
		assertTrue(manage.getSharedPreferences(FgFavorite.fileName, 0).contains("NVR"));

		// the arrow opens the device's own parameters, not those of the device queried last
		AcModifyDevice.info = pc.QueryDevNodeInfo(node("NVR").node);
		// AcModifyDevice.info is static and now holds NVR's record, so seeing gate.lan in the form
		// later proves that the modify screen used Gate's own record.
		gate.findViewById(R.id.imgArrow).performClick();
		Intent modify = waitForStarted();
		assertEquals(AcModifyDevice.class.getName(), modify.getComponent().getClassName());
		// The arrow passes the node's dwNodeId as position.
		assertEquals(node("Gate").node.dwNodeId, modify.getIntExtra("position", 0));
		AcModifyDevice screen = Robolectric.buildActivity(AcModifyDevice.class, modify).setup().get();
		screen.findViewById(R.id.layout_m_parameters).performClick();
		Intent params = waitForStarted();
		// For a direct device, the parameters row opens the same form used to add direct devices,
		// filled with that device's values.
		assertEquals(AcAddDirectDevice.class.getName(), params.getComponent().getClassName());
		AcAddDirectDevice edit = Robolectric.buildActivity(AcAddDirectDevice.class, params).setup().get();
		assertEquals("gate.lan", ((EditText) edit.findViewById(R.id.et_ip_address)).getText().toString());

		// the main stream chosen is the one saved
		edit.findViewById(R.id.et_stream).performClick();
		Intent pick = waitForStarted();
		AcStreamSelect select = Robolectric.buildActivity(AcStreamSelect.class, pick).setup().get();
		select.findViewById(R.id.rb_main).performClick();
		// The stream picker's own result code and intent are passed back to the edit form.
		shadowOf(edit).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		edit.findViewById(R.id.btn_add_device).performClick();
		final Activity a = edit;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
		TDevNodeInfor saved = pc.QueryDevNodeInfo(node("Gate").node);
		// Saving keeps the direct connection mode and stores streamtype 0 for the main stream.
		assertEquals(PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_DIRECT, saved.iConnMode);
		assertEquals(0, saved.streamtype);
	}

	@Test
	public void addDialogAddsDirectoryUnderTheLevelShown() throws Exception {
		AcMain main = Robolectric.buildActivity(AcMain.class).setup().get();
		main.findViewById(R.id.menu_devices).performClick();
		FgListManagerNew list = (FgListManagerNew) shown(main);
		ListView lv = (ListView) main.findViewById(R.id.lvLive);
		tap(list, lv, "Home");
		// Running the main looper after Home opens makes sure the add dialog is created for the
		// Home level.
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.btn_add).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof AddDeviceDialog);
		dialog.findViewById(R.id.add_dialog_add_dir).performClick();
		Intent it = waitForStarted();
		assertEquals(AcAddDir.class.getName(), it.getComponent().getClassName());

		AcAddDir add = Robolectric.buildActivity(AcAddDir.class, it).setup().get();
		add.findViewById(R.id.btn_save).performClick();
		// An empty name is refused with a toast, and no directory is added.
		assertEquals(add.getString(R.string.input_not_empty_directory), ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.et_user_alias)).setText("Garage");
		add.findViewById(R.id.btn_save).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return node("Garage") != null;
			}
		});
		// The new directory's parent is the level shown when the dialog opened, which is Home.
		assertEquals(node("Home").node.dwNodeId, node("Garage").getParentId());

		// renamed from the modify screen's name row
		Intent rename = new Intent().putExtra("isModify", true).putExtra("currentId", node("Garage").node.dwNodeId);
		// The same add screen, started with isModify and the node id, renames that directory
		// instead of adding a new one.
		AcAddDir modify = Robolectric.buildActivity(AcAddDir.class, rename).setup().get();
		((EditText) modify.findViewById(R.id.et_user_alias)).setText("Shed");
		modify.findViewById(R.id.btn_save).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return node("Shed") != null;
			}
		});
	}

	/**
	 * Fills and submits the direct-device form with port 34567 and user admin, then returns at
	 * once without waiting; callers either check the toast or wait for the node.
	 */
	private AcAddDirectDevice directForm(String name, String host, String channels) {
		AcAddDirectDevice add = Robolectric.buildActivity(AcAddDirectDevice.class).setup().get();
		((EditText) add.findViewById(R.id.et_user_alias)).setText(name);
		((EditText) add.findViewById(R.id.et_ip_address)).setText(host);
		((EditText) add.findViewById(R.id.et_port)).setText("34567");
		((EditText) add.findViewById(R.id.et_user_name)).setText("admin");
		((EditText) add.findViewById(R.id.et_channels)).setText(channels);
		add.findViewById(R.id.btn_add_device).performClick();
		return add;
	}

	@Test
	public void directDeviceFollowsItsChannelCount() throws Exception {
		AcAddDirectDevice zero = directForm("Shop", "shop.lan", "0");
		assertEquals(zero.getString(R.string.over_maxchannel), ShadowToast.getTextOfLatestToast());
		// The toast is reset so that the next check cannot pass on the toast left by the
		// zero-channel try.
		ShadowToast.reset();
		directForm("Shop", "shop.lan", "");
		assertEquals(zero.getString(R.string.over_maxchannel), ShadowToast.getTextOfLatestToast());
		// An empty name with a valid channel count gives input_not_empty instead.
		directForm("", "shop.lan", "1");
		assertEquals(zero.getString(R.string.input_not_empty), ShadowToast.getTextOfLatestToast());

		directForm("Shop", "shop.lan", "4");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return node("Shop") != null;
			}
		});
		// Four channels make a DVR with four child nodes; one channel makes a plain camera.
		assertTrue(node("Shop").IsDvr());
		assertEquals(4, CommonData.GetDevChildrenList(node("Shop"), app().getNodeList()).size());

		directForm("Till", "till.lan", "1");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return node("Till") != null;
			}
		});
		assertTrue(node("Till").isCamera());
	}

	@Test
	public void p2pDeviceIsAddedThenEdited() throws Exception {
		AcAddP2PDevice add = Robolectric.buildActivity(AcAddP2PDevice.class).setup().get();
		((EditText) add.findViewById(R.id.et_device_name)).setText("Porch");
		((EditText) add.findViewById(R.id.et_device_id)).setText("PORCH01");
		add.findViewById(R.id.btn_save).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return node("Porch") != null;
			}
		});
		// Before the edit screen opens, the static AcModifyDevice.info is set to Porch's record.
		AcModifyDevice.info = pc.QueryDevNodeInfo(node("Porch").node);
		Intent it = new Intent().putExtra("isModify", true).putExtra("currentId", node("Porch").node.dwNodeId);
		AcAddP2PDevice edit = Robolectric.buildActivity(AcAddP2PDevice.class, it).setup().get();
		((EditText) edit.findViewById(R.id.et_device_name)).setText("Back porch");
		edit.findViewById(R.id.btn_save).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return node("Back porch") != null;
			}
		});
	}

	@Test
	public void lanSearchAddsTheTappedDevice() throws Exception {
		TDevNodeInfor found = new TDevNodeInfor();
		found.sNodeName = "Lobby";
		found.pDevId = "LOBBY01";
		found.pAddress = "192.0.2.5";
		found.devport = 34567;
		found.iChNo = 1;
		// The one device placed in lanDevices becomes the only search result, and tapping it adds
		// a node named Lobby.
		PlayerClient.lanDevices.add(found);
		AcSearchDevice search = Robolectric.buildActivity(AcSearchDevice.class).setup().get();
		final ListView lv = (ListView) search.findViewById(R.id.lv_search_device);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter() != null && lv.getAdapter().getCount() == 1;
			}
		});
		lv.performItemClick(null, 0, 0);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return node("Lobby") != null;
			}
		});
	}

	@Test
	public void deletingDvrFromModifyScreenRemovesItsChannels() throws Exception {
		Intent it = new Intent().putExtra("position", node("NVR").node.dwNodeId);
		AcModifyDevice modify = Robolectric.buildActivity(AcModifyDevice.class, it).setup().get();
		// For this DVR, the modify screen hides the Wi-Fi row and shows the set-password row.
		assertEquals(View.GONE, modify.findViewById(R.id.layout_m_wifi).getVisibility());
		assertEquals(View.VISIBLE, modify.findViewById(R.id.layout_m_set_password).getVisibility());
		modify.findViewById(R.id.device_delete).performClick();
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		final Activity a = modify;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
		// Deleting the DVR also removes its channels. The 8 nodes of setUp (Home, Door, NVR, its 4
		// channels, Yard) drop to Home, Door and Yard.
		assertNull(node("NVR"));
		assertNull(node("CH1"));
		assertEquals(3, app().getNodeList().size());
	}

	@Test
	public void favouritesListClearsOneAndPlaysAnother() throws Exception {
		// DOOR and YARD are stored as favourites under their device ids.
		app().getSharedPreferences(FgFavorite.fileName, 0).edit().putString("DOOR", "").putString("YARD", "").commit();
		// The offline marks are cleared so that Door can play when its row is tapped.
		PlayerClient.offlineDevices.clear();
		CommonData.GetDataFromServer(pc, app());
		AcMain main = Robolectric.buildActivity(AcMain.class).setup().get();
		main.findViewById(R.id.menu_favorite).performClick();
		shown(main);
		final ListView lv = (ListView) main.findViewById(R.id.lvLive);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter().getCount() == 2;
			}
		});
		// The two rows are not assumed to be in any order, so Yard's position is taken from its
		// shown name.
		int yard = "Yard".equals(((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.show_name)).getText()) ? 0 : 1;
		// Clearing a row removes it from the list at once and turns off the node's isFavorite
		// flag.
		lv.getAdapter().getView(yard, null, lv).findViewById(R.id.item_clear).performClick();
		assertEquals(1, lv.getAdapter().getCount());
		assertFalse(node("Yard").isFavorite);
		// The one remaining row is Door, and tapping it plays Door in FgPlay inside the main
		// screen.
		lv.performItemClick(null, 0, 0);
		assertTrue(shown(main) instanceof FgPlay);
		assertEquals("Door", ((TextView) main.findViewById(R.id.tv_title)).getText().toString());
	}
}
