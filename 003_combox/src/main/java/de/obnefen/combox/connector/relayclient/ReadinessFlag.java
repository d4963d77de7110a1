/*
 * Monitor-guarded boolean: awaitReady blocks callers until another thread calls setReady(true),
 * which wakes every waiter; setting false wakes nobody.
 */
package de.obnefen.combox.connector.relayclient;

import lombok.SneakyThrows;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReadinessFlag {

	Logger logger = LoggerFactory.getLogger(getClass());

	private boolean ready;

	@SneakyThrows
	public synchronized void awaitReady() {
		while (!ready) {
			wait();
		}
	}

	public synchronized boolean isReady() {
		return ready;
	}

	public synchronized void setReady(boolean ready) {
		this.ready = ready;
		if (ready) {
			notifyAll();
		}
	}
}
