/*
 * Thread that runs the client's poll loop and, when interrupted, logs it and restores the
 * interrupt flag.
 */
package de.obnefen.combox.connector.relayclient;

class LongPollingThread extends Thread {
	final LongPollingClient client;

	LongPollingThread(LongPollingClient client, String name) {
		super(name);
		this.client = client;
	}

	@Override
	public void run() {
		try {
			client.pollLoop();
		} catch (InterruptedException e) {
			LongPollingClient.log.debug("Long polling thread was interrupted");
			Thread.currentThread().interrupt();
		}
	}
}
