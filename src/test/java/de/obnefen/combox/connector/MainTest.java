/*
 * Runs the daemon loop on its own thread and has the first container shut down for a restart. It
 * expects a new container and a recorded plugin shutdown, then stops the loop and expects the
 * thread to end.
 */
package de.obnefen.combox.connector;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import de.obnefen.combox.connector.config.Container;
import de.obnefen.combox.connector.config.TestPlugins;

class MainTest {

	@Test
	void restartBuildsAFreshContainerAndStopEndsTheLoop() throws Exception {
		Thread daemon = new Thread(() -> Main.startDaemon(new String[0]));
		daemon.start();
		Container first = awaitContainer(null);
		first.triggerShutdown(true);
		Container second = awaitContainer(first);
		assertNotSame(first, second);
		assertTrue(TestPlugins.calls.contains("shutdown Early"));

		Main.stopDaemon(new String[0]);
		daemon.join(10000);
		assertFalse(daemon.isAlive());
	}

	/**
	 * Polls up to 200 times at 50 ms, about ten seconds, for a container other than old with a
	 * Runnable service and at least one recorded plugin call.
	 */
	private static Container awaitContainer(Container old) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			Container current = Main.container;
			if (current != null && current != old && TestPlugins.calls.size() > 0 && current.getService(Runnable.class) != null) {
				return current;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no container started");
	}
}
