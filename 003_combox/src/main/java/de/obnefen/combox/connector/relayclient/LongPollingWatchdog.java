/*
 * Restarts the container when the long polling thread stalls. Its thread sleeps for
 * watchdogSeconds, then checks whether the client is RUNNING while no poll iteration has begun
 * since the last check, and if so calls triggerShutdown(true). start creates that thread; stop
 * interrupts and joins it.
 */
package de.obnefen.combox.connector.relayclient;

import de.obnefen.combox.connector.Setting;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LongPollingWatchdog {
	final static Logger log = LoggerFactory.getLogger(LongPollingWatchdog.class);

	private RelayClientContext clientContext;
	private LongPollingClient longPollingClient;

	private int watchdogSeconds;
	private Thread watchdogThread;

	public LongPollingWatchdog(RelayClientContext clientContext, LongPollingClient longPollingClient) {
		this.clientContext = clientContext;
		this.longPollingClient = longPollingClient;

		// Twice the maximum await timeout.
		watchdogSeconds = clientContext.containerApi.getSetting(Setting.relayPollingMaxPeriod) * 2;
	}

	public void start() {
		log.debug("Starting long polling watchdog thread");
		watchdogThread = new WatchdogThread(this, "Long polling watchdog");
		watchdogThread.start();
	}

	public void stop() {
		log.debug("Stopping long polling watchdog thread");
		if (watchdogThread != null) {
			watchdogThread.interrupt();
			try {
				watchdogThread.join();
			} catch (InterruptedException e) {
				log.debug("Long polling watchdog thread join was interrupted");
				Thread.currentThread().interrupt();
			}
			watchdogThread = null;
		}
	}

	final void watchdogLoop() throws InterruptedException {
		while (!Thread.currentThread().isInterrupted()) {
			Thread.sleep(watchdogSeconds * 1000);
			// consumePollActive is called only while RUNNING, so activity seen during a suspension
			// is kept for the next check.
			if (clientContext.getLongPollingStatus() == ConnectionState.RUNNING && !longPollingClient.consumePollActive()) {
				log.warn("Long Polling Thread was not active for {} seconds, will restart container", watchdogSeconds);
				clientContext.containerApi.triggerShutdown(true);
			}
		}
	}
}
