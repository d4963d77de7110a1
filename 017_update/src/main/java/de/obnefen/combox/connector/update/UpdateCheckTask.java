/*
 * Each timer run refreshes license-server availability first, then runs the controller's full
 * update check on the timer thread.
 */
package de.obnefen.combox.connector.update;

import java.util.TimerTask;

/**
 * Executes the actual update check task.
 */
class UpdateCheckTask extends TimerTask {
	final UpdateController service;

	UpdateCheckTask(UpdateController service) {
		this.service = service;
	}

	@Override
	public void run() {
		LicenseServerPinger.sendPing(service.containerApi);
		service.checkForUpdates();
	}

}
