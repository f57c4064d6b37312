package com.MeldeRix.entity;

/**
 * What PlayLayout reports about its selected pane. position is the index of the pane's node in
 * the layout's node list.
 */
public interface StateChangeListener {

	/**
	 * The pane's player state (0 ready, 1 connecting, 2 playing, 3 failed, 4 stopped, 10
	 * buffering, -101 bad user, -102 bad password, -111 access rejected); str is the raw figure
	 * shown beside it (the received rate), devName the node's name.
	 */
	void stateChange(int position, int state, String str, String devName);

	/**
	 * Each of these four reports one on/off flag of the pane at position, the one its name gives.
	 */
	void isPlaying(int position, boolean isPlaying);

	void isRecord(int position, boolean isRecord);

	void isAudio(int position, boolean isAudio);

	void isTalk(int position, boolean isTalk);

	/** Show (true) or hide the PTZ controls for the pane. */
	void showControlBtn(int position, boolean isShow);

	/** The pane's stream: 0 main, 1 sub. */
	void isMainStream(int position, int stream);
}
