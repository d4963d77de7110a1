/*
 * Timer task that, on each run, calls StartupHook.onStartup with the owner's connector and then
 * has the owner check for updates.
 */
package de.obnefen.combox.connector.update;

import java.util.TimerTask;

class UpdateCheckTask extends TimerTask {

	final UpdateScheduler owner;

	UpdateCheckTask(final UpdateScheduler owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void run() {
		StartupHook.onStartup(owner.connector);
		owner.checkForUpdates();
	}

}
