package com.MeldeRix.entity;

import java.io.Serializable;

import com.Player.Source.TFileListNode;

/**
 * One node of the device tree read from the platform: a directory (type 0), a DVR/NVR with channel
 * children (type 1) or a camera (type 2). CommonData.GetDataFromServer builds these and fills the
 * tree depth, the route of names from the root and the number of children.
 */
public class PlayNode implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final int TYPE_DIRECTORY = 0;
	public static final int TYPE_DVR = 1;
	public static final int TYPE_CAMERA = 2;

	/** The platform's node; never null. */
	public TFileListNode node;
	/** Kept in the favourites (device id stored in the favourite preferences). */
	public boolean isFavorite;
	/** Chosen in the device list to be played. */
	public boolean isSelectToPlay;
	/** A channel listed under its DVR (indented in the device list). */
	public boolean parentIsDvr;
	/** A DVR whose channels are shown under it. */
	public boolean isExanble;

	private int level;
	private String route = "";
	private int childrenCount;

	public PlayNode() {
		this(new TFileListNode());
	}

	public PlayNode(TFileListNode node) {
		this.node = node == null ? new TFileListNode() : node;
		this.route = this.node.sNodeName == null ? "" : this.node.sNodeName;
	}

	/** A copy holding the same node and the same flags. */
	public PlayNode(PlayNode other) {
		this(other.node);
		this.isFavorite = other.isFavorite;
		this.isSelectToPlay = other.isSelectToPlay;
		this.parentIsDvr = other.parentIsDvr;
		this.isExanble = other.isExanble;
		this.level = other.level;
		this.route = other.route;
		this.childrenCount = other.childrenCount;
	}

	public TFileListNode getNode() {
		return node;
	}

	public void setNode(TFileListNode node) {
		this.node = node;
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
		return node.iNodeType == TYPE_DIRECTORY;
	}

	public boolean IsDvr() {
		return node.iNodeType == TYPE_DVR;
	}

	public boolean isCamera() {
		return node.iNodeType == TYPE_CAMERA;
	}

	public boolean isOnline() {
		return node.ucDevState == 1;
	}

	public boolean isDefence() {
		return node.ucIfArming == 1;
	}

	public boolean isPtz() {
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
		this.route = route == null ? "" : route;
	}

	public int getChildrenCount() {
		return childrenCount;
	}

	public void setChildrenCount(int childrenCount) {
		this.childrenCount = childrenCount;
	}

	/** Two PlayNodes are equal when they stand for the same platform node (same node id and device id). */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof PlayNode))
			return false;
		TFileListNode other = ((PlayNode) o).node;
		if (node == null || other == null)
			return node == other;
		if (node.dwNodeId != other.dwNodeId)
			return false;
		return node.sDevId == null ? other.sDevId == null : node.sDevId.equals(other.sDevId);
	}

	@Override
	public int hashCode() {
		if (node == null)
			return 0;
		return node.dwNodeId * 31 + (node.sDevId == null ? 0 : node.sDevId.hashCode());
	}

	@Override
	public String toString() {
		return "PlayNode[" + node.dwNodeId + ", " + node.sNodeName + ", " + node.sDevId + ", type " + node.iNodeType + "]";
	}
}
