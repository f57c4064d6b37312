package com.MeldeRix;

/** Watches the account's alarm records (see PollingService); its start extras are not needed. */
public class AlarmService extends PollingService {

	public AlarmService() {
		// Android creates services through this no-argument constructor.
		super(true);
	}
}
