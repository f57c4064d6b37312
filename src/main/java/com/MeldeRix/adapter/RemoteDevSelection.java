package com.MeldeRix.adapter;

import com.MeldeRix.entity.PlayNode;

/**
 * Presets the single choice of a RemoteDevAdapter (its selection is package-private and is
 * otherwise only set by a tap on a row), so a screen can open with a device already chosen.
 */
public final class RemoteDevSelection {

	private RemoteDevSelection() {
	}

	/**
	 * Marks the row of the device with this id as chosen, as a tap on it would; returns false and
	 * leaves the choice as it is when no row holds that device.
	 */
	public static boolean select(RemoteDevAdapter adapter, String deviceId) {
		if (adapter == null || deviceId == null) {
			return false;
		}
		for (PlayNode node : adapter.getNodeList()) {
			if (deviceId.equals(node.getDeviceId())) {
				adapter.selectedID = deviceId;
				adapter.setTvName(node.getName());
				adapter.notifyDataSetChanged();
				return true;
			}
		}
		return false;
	}
}
