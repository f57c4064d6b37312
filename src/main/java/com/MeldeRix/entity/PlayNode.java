/*
 * Wraps a platform TFileListNode for the device tree, reading name, device id, parent, node type,
 * online state and arming state from it. It adds UI fields of its own such as level, route and
 * child count. Two PlayNodes are equal when node id and device id match, and list lookups such as
 * PlayLayout.initeData depend on that.
 */
package com.MeldeRix.entity;

import java.io.Serializable;

import com.Player.Source.TFileListNode;

/** A node of the device tree: a directory (type 0), a DVR (1) or a camera (2). */
public class PlayNode implements Serializable {

	private static final long serialVersionUID = 1L;

	public TFileListNode node;
	public boolean isFavorite;
	public boolean isSelectToPlay;
	public boolean parentIsDvr;
	/** A DVR whose channels are shown under it. */
	public boolean isExanble;

	private int level;
	private String route;
	private int childrenCount;

	public PlayNode(TFileListNode node) {
		this.node = node;
		// The route starts as the node's own name until setRoute supplies the full path.
		this.route = node.sNodeName;
	}

	public TFileListNode getNode() {
		return node;
	}

	public String getName() {
		return node.sNodeName;
	}

	public String getDeviceId() {
		return node.sDevId;
	}

	public int getParentId() {
		return node.dwParentNodeId;
	}

	public boolean IsDirectory() {
		return node.iNodeType == 0;
	}

	public boolean IsDvr() {
		return node.iNodeType == 1;
	}

	public boolean isCamera() {
		return node.iNodeType == 2;
	}

	public boolean isOnline() {
		return node.ucDevState == 1;
	}

	public boolean isDefence() {
		return node.ucIfArming == 1;
	}

	public boolean isPtz() {
		// A node is treated as PTZ-capable exactly when it is a camera.
		return isCamera();
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	/** Names from the root down to this node joined by "###". */
	public String getRoute() {
		return route;
	}

	public void setRoute(String route) {
		this.route = route;
	}

	public int getChildrenCount() {
		return childrenCount;
	}

	public void setChildrenCount(int childrenCount) {
		this.childrenCount = childrenCount;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof PlayNode && ((PlayNode) o).node.dwNodeId == node.dwNodeId
				&& String.valueOf(node.sDevId).equals(String.valueOf(((PlayNode) o).node.sDevId));
	}

	@Override
	public int hashCode() {
		// Hashes on node id alone, which agrees with equals because equal nodes share that id.
		return node.dwNodeId;
	}
}
