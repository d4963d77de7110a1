/*
 * Thread that runs the watchdog loop; stop ends it by interrupting the sleep, after which the
 * interrupt flag is restored.
 */
package de.obnefen.combox.connector.relayclient;

class WatchdogThread extends Thread {
	final LongPollingWatchdog watchdog;

	WatchdogThread(LongPollingWatchdog watchdog, String name) {
		super(name);
		this.watchdog = watchdog;
	}

	@Override
	public void run() {
		try {
			watchdog.watchdogLoop();
		} catch (InterruptedException e) {
			LongPollingWatchdog.log.debug("Long polling thread was interrupted");
			Thread.currentThread().interrupt();
		}
	}

}
