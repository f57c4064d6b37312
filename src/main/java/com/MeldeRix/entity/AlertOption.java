package com.MeldeRix.entity;

/**
 * Local alert settings: do-not-disturb (ckwurao) and voice alert (ckVioce), 1 = on.
 */
public class AlertOption {
	/**
	 * 1 makes PollingService skip its notifications.
	 */
	public int ckwurao;
	/**
	 * 1 gives those notifications sound.
	 */
	public int ckVioce;
}
