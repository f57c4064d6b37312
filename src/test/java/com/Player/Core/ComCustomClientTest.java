/*
 * Exercises ComCustomClient's serial pass-through against the in-memory platform, and how vendorID
 * picks a vendor from a device id.
 */
package com.Player.Core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Serial pass-through to a camera: connect, send, disconnect, and the refusals. */
@RunWith(RobolectricTestRunner.class)
public class ComCustomClientTest {

	@Test
	public void connectSendAndDisconnect() {
		PlayerClient.resetPlatform();
		ComCustomClient client = new ComCustomClient();
		byte[] data = { 0x01, 0x02, 0x7f };
		// Sending before any connect gives -1.
		assertEquals(-1, client.ComSendData(data));
		// only a camera the platform knows connects, here one found on the LAN
		assertTrue(client.ComConnect("NOSUCH-CAM-404", "admin", "", 1, 2, 9600, 8, 1, 0) != 1);
		// a failed connect leaves no camera behind: the retry connects anew
		assertTrue(client.ComConnect("NOSUCH-CAM-404", "admin", "", 1, 2, 9600, 8, 1, 0) != 1);
		com.Player.Source.TDevNodeInfor cam = new com.Player.Source.TDevNodeInfor();
		cam.pDevId = "CAM0001";
		// A device id listed in lanDevices is one the platform knows, so this connect returns 1.
		PlayerClient.lanDevices.add(cam);
		assertEquals(1, client.ComConnect("CAM0001", "admin", "", 1, 2, 9600, 8, 1, 0));
		assertEquals(-1, client.ComSendData(null));
		// A successful send returns the number of bytes sent, here 3. The parser keeps them under
		// the same two numbers passed to ComConnect.
		assertEquals(3, client.ComSendData(data));
		assertArrayEquals(data, client.Newstreamparser.getSentData(1, 2));
		client.ComDisconnect();
		assertFalse(client.Newstreamparser.isConnected());
		assertEquals(-1, client.ComSendData(data));
	}

	@Test
	public void vendorFollowsTheIdsLengthAndPrefix() {
		ComCustomClient client = new ComCustomClient();
		// A 16-character id gives HZXM, as does the prefix "xM" with a lowercase x. "XM" in upper
		// case and other ids give UMSP.
		assertEquals(PlayerClient.NPC_D_MON_VENDOR_ID_HZXM, client.vendorID("0123456789abcdef"));
		assertEquals(PlayerClient.NPC_D_MON_VENDOR_ID_HZXM, client.vendorID("xM1234"));
		assertEquals(PlayerClient.NPC_D_MON_VENDOR_ID_UMSP, client.vendorID("XM1234"));
		assertEquals(PlayerClient.NPC_D_MON_VENDOR_ID_UMSP, client.vendorID("CAM0001"));
		assertTrue(PlayerClient.NPC_D_MON_VENDOR_ID_HZXM != PlayerClient.NPC_D_MON_VENDOR_ID_UMSP);
	}
}
