package com.MeldeRix;

/** Watches the system messages for this client while logged in (see PollingService). */
public class PushService extends PollingService {

	/**
	 * false selects system messages rather than alarms.
	 */
	public PushService() {
		super(false);
	}
}
