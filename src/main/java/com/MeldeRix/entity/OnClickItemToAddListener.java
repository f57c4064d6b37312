package com.MeldeRix.entity;

import java.util.List;

/**
 * Hands a node chosen in a device list to the live view.
 */
public interface OnClickItemToAddListener {
	void playItemNode(PlayNode node);

	/**
	 * Called with a whole list of nodes instead of a single one.
	 */
	void playAllItemNode(List<PlayNode> children, int parentNodeId);
}
