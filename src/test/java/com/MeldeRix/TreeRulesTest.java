/*
 * Builds a small tree on the in-memory platform and checks what CommonData derives from it. The
 * tree is directory Home, its subdirectory Floor holding a four-channel DVR, and a one-channel
 * camera Yard at the root.
 */
package com.MeldeRix;

import static com.MeldeRix.TestSupport.app;
import static com.MeldeRix.TestSupport.node;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.MeldeRix.entity.PlayNode;
import com.MeldeRix.utils.CommonData;
import com.Player.Core.PlayerClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The tree CommonData builds from the platform, and its look-ups. */
@RunWith(RobolectricTestRunner.class)
public class TreeRulesTest {

	@Test
	public void treeHasLevelsRoutesChildCountsAndLookUps() {
		PlayerClient pc = TestSupport.loggedIn();
		TestSupport.addDirectory(pc, null, "Home");
		TestSupport.addDirectory(pc, node("Home"), "Floor");
		TestSupport.addDevice(pc, node("Floor"), "NVR", "NVR", 4);
		TestSupport.addDevice(pc, null, "Yard", "YARD", 1);
		// The flag is set on the node fetched after the last refresh, and the tree is refreshed
		// once more; the favorite mark is expected to carry over to the rebuilt node.
		node("Yard").isFavorite = true;
		CommonData.GetDataFromServer(pc, app());
		List<PlayNode> all = app().getNodeList();
		PlayNode home = node("Home"), floor = node("Floor"), nvr = node("NVR"), yard = node("Yard");

		assertTrue(yard.isFavorite);
		assertEquals(0, home.getLevel());
		assertEquals(2, nvr.getLevel());
		// Channel nodes sit one level below their DVR, so the NVR at level 2 gives channels at
		// level 3.
		assertEquals(3, CommonData.GetDevChildrenList(nvr, all).get(0).getLevel());
		assertEquals("Home###Floor###NVR", nvr.getRoute());
		assertEquals(1, home.getChildrenCount());
		// Adding a device with 4 channels makes the platform create child nodes CH1 to CH4 under
		// it.
		assertEquals(4, nvr.getChildrenCount());

		// Level 0 under parent 0 holds the two root nodes, Home and Yard. Level 1 under Home holds
		// only Floor. Level 2 directly under Home holds nothing, because the NVR's parent is
		// Floor.
		assertEquals(2, CommonData.GetList(0, 0, all).size());
		assertEquals(1, CommonData.GetList(1, home.node.dwNodeId, all).size());
		assertEquals(0, CommonData.GetList(2, home.node.dwNodeId, all).size());
		assertEquals(4, CommonData.GetList(nvr.node.dwNodeId, all).size());
		assertSame(floor, CommonData.GetParent(nvr.node.dwNodeId, all));
		assertNull(CommonData.GetParent(home.node.dwNodeId, all));
		assertSame(home, CommonData.GetCurrentParent(home.node.dwNodeId, all));
		assertNull(CommonData.GetCurrentParent(0, all));
		// Yard has no child nodes in the tree, since a one-channel device becomes a plain camera,
		// yet this look-up returns one entry for it.
		assertEquals(1, CommonData.GetDevChildrenList(yard, all).size());
		assertSame(nvr, CommonData.getPlayNode(all, nvr.node.dwNodeId));
		// getNodeByID matches the device id passed to addDevice, not the numeric node id.
		assertSame(yard, CommonData.getNodeByID(all, "YARD"));
		assertNull(CommonData.getNodeByID(all, "NONE"));
		assertEquals(yard.node.dwNodeId, CommonData.GetNodeID("YARD", all));
	}
}
