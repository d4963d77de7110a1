/*
 * Runs a background thread that repeatedly sends an await request to the relay over HTTP and hands
 * each returned message to a task dispatcher. The await timeout adapts between configured bounds:
 * it grows by 10 percent after each completed poll and halves after a timeout or I/O failure.
 * Status lives in the shared client context, where a readiness flag gates polling and server
 * responses can stop the loop, clear readiness or queue a re-registration. startPolling must run
 * before the loop, because it loads the bounds used by the timeout adjustments. The pollActive
 * flag is raised on each iteration for a watchdog that reads it through consumePollActive.
 */
package de.obnefen.combox.connector.relayclient;

import de.obnefen.combox.connector.Setting;
import de.obnefen.combox.connector.relayclient.message.AwaitAction;
import de.obnefen.combox.connector.relayclient.message.RegisterClientAction;
import de.obnefen.combox.connector.relayclient.message.RelayMessage;
import de.obnefen.combox.connector.relayclient.message.ResponseAction;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Uses HTTP long polling to fetch messages from a relay.
 */
public class LongPollingClient {
	final static Logger log = LoggerFactory.getLogger(LongPollingClient.class);

	/**
	 * Growth after a successful poll: 60 becomes 60 * 110 / 100 = 66, then is capped at the
	 * maximum.
	 */
	private final static int TIMEOUT_INCREASE_PERCENT = 10;

	/**
	 * Shrink factor after a failed poll: 60 becomes 60 * 50 / 100 = 30, then is raised to the
	 * minimum.
	 */
	private final static int TIMEOUT_SCALE_PERCENT = 50;

	private RelayClientContext clientContext;

	private Thread pollThread;
	private TaskDispatcher workerPollHandler;
	private RelayHttpClient relayExchange;

	/**
	 * Sent to the relay in each AwaitAction and passed as the request timeout; it starts from the
	 * initial-period setting and keeps its value across restarts.
	 */
	private Integer awaitTimeout;

	/**
	 * Set by the poll thread on every loop iteration and cleared by consumePollActive.
	 */
	private AtomicBoolean pollActive;

	/**
	 * Null until startPolling loads them, so the adjust methods rely on startPolling having run
	 * first.
	 */
	private Integer minAwaitTimeout;
	private Integer maxAwaitTimeout;

	LongPollingClient(RelayClientContext clientContext, TaskDispatcher workerPollHandler) {
		RelayMessageUtils.requireNonNull(clientContext, "clientContext");
		RelayMessageUtils.requireNonNull(workerPollHandler, "workerPollHandler");

		this.clientContext = clientContext;
		this.workerPollHandler = workerPollHandler;

		relayExchange = new RelayHttpClient(clientContext);

		awaitTimeout = clientContext.containerApi.getSetting(Setting.relayPollingInitialPeriod);
		pollActive = new AtomicBoolean();
	}

	public void start() {
		startPolling();
	}

	/**
	 * force is ignored; this always does a full close.
	 */
	public void shutdown(boolean force) {
		close();
	}

	public void startPolling() {
		// Avoids starting two threads in a row.
		if (clientContext.getLongPollingStatus()!=ConnectionState.STOPPED) {
			return;
		}
		
		// Re-reads the bounds and clamps the current timeout into them, so min 10, max 120 and a
		// current 300 give 120.
		minAwaitTimeout = clientContext.containerApi.getSetting(Setting.relayPollingMinPeriod);
		maxAwaitTimeout = clientContext.containerApi.getSetting(Setting.relayPollingMaxPeriod);
		awaitTimeout = Math.max(minAwaitTimeout, Math.min(maxAwaitTimeout, awaitTimeout));

		log.debug("Starting long polling thread");
		pollThread = new LongPollingThread(this, "Long polling");
		pollThread.start();
	}

	public void close() {
		log.debug("Stopping long polling thread");

		if (pollThread != null) {
			pollThread.interrupt();

			// Interrupting alone may not end a send blocked in I/O, so pending requests are
			// aborted before join waits for the thread.
			relayExchange.abortPendingRequests(1000);

			try {
				pollThread.join();
			} catch (InterruptedException e) {
				log.debug("Long polling thread's join was interrupted.");
				Thread.currentThread().interrupt();
			}

			pollThread = null;
		}

		// Resetting to STOPPED lets a later startPolling pass its guard.
		clientContext.setLongPollingStatus(ConnectionState.STOPPED);
	}

	final void pollLoop() throws InterruptedException {
		log.debug("Long polling thread started.");

		clientContext.setLongPollingStatus(ConnectionState.RUNNING);

		// Ends when the thread is interrupted or when another path sets a non-RUNNING status, such
		// as an unexpected error or a duplicate session.
		while (!Thread.currentThread().isInterrupted() && clientContext.getLongPollingStatus() == ConnectionState.RUNNING) {
			if (!clientContext.getReadinessFlag().isReady()) {
				clientContext.setLongPollingStatus(ConnectionState.SUSPENDED_WAITING_FOR_SESSION);
			}

			// Wait until the readiness flag is set.
			synchronized (clientContext.getReadinessFlag()) {
				clientContext.getReadinessFlag().awaitReady();
			}

			clientContext.setLongPollingStatus(ConnectionState.RUNNING);
			// Marks liveness for the watchdog even if the request that follows fails.
			pollActive.set(true);

			try {
				AwaitAction action = new AwaitAction();
				action.timeout = awaitTimeout;

				RelayMessage request = RelayMessageUtils.createMessage(action);
				RelayMessage response = relayExchange.send(request, awaitTimeout);

				handleResponse(response);

				// Gradually raise the await timeout after each successful poll.
				increaseAwaitTimeout();

			} catch (ConnectException e) {
				log.warn("I/O problem in long polling connection, will try again after some seconds. SUSPENDING.", e);
				suspendTemporarily();
			} catch (SocketException e) {
				if (Thread.currentThread().isInterrupted()) {
					// Client has stopped normally
				} else {
					log.warn("Socket problem in long polling connection, will try again after some seconds. SUSPENDING.", e);
					suspendTemporarily();
				}
			} catch (SocketTimeoutException e) {
				log.warn("Timeout while waiting for long polling response for {} sec, will try again after some seconds. SUSPENDING.",
						awaitTimeout);
				suspendTemporarily();
				// Shrink the await timeout quickly after a failed poll.
				decreaseAwaitTimeout();
			} catch (IOException e) {
				log.warn("I/O problem in long polling connection, will try again after some seconds. SUSPENDING."
						+ (e.getCause() == null ? e.getMessage() : e.getCause()));
				suspendTemporarily();
				// Shrink the await timeout quickly after a failed poll.
				decreaseAwaitTimeout();
			} catch (InterruptedException e) {
				throw e;
			} catch (Exception e) {
				log.error("Unexpected error in long polling connection. STOPPING.", e);
				clientContext.setLongPollingStatus(ConnectionState.STOPPED);
			}
		}
	}

	void handleResponse(RelayMessage response) throws InterruptedException {
		// An empty response is ignored but still counts as a completed poll, so the timeout still
		// grows.
		if (response == null || response.action == null) {
			return;
		}

		if (response.action instanceof ResponseAction) {
			// Server-side messages
			ResponseAction action = (ResponseAction) response.action;
			switch (action.code) {
			case SESSION_EXPIRED:
				try {
					clientContext.containerApi.reloadSettings();
				} catch (RuntimeException e) {
					log.error("Settings couldn't be loaded after reconnection to relay server", e);
				} 

				// Clearing readiness makes the next iteration wait until a session is ready again.
				clientContext.getReadinessFlag().setReady(false);

				reregisterClient();
				break;
			case SESSION_DUPLICATE:
				log.warn("Duplicate session detected by relay server, stopping relay client threads");
				// STOPPED ends the loop after this iteration.
				clientContext.setLongPollingStatus(ConnectionState.STOPPED);
				clientContext.setMessageSenderStatus(MessageSenderStatus.SUSPENDED_DUPLICATE_SESSION);

				clientContext.getReadinessFlag().setReady(false);

				break;
			case ERROR:
				log.warn("Relay server responded with an error. Message was: {}.", action.message);
				suspendTemporarily();
				break;
			default:
			}

		} else {
			// Any message that is not a ResponseAction is wrapped as a RelayTask and handed to the
			// dispatcher.
			workerPollHandler.submit(new RelayTask(response, clientContext));
		}
	}

	private void suspendTemporarily() throws InterruptedException {
		clientContext.setLongPollingStatus(ConnectionState.SUSPENDED_TEMPORARY_IO_PROBLEMS);
		Integer suspendMilliSeconds = clientContext.getSetting(Setting.relaySuspensionPeriod);
		log.info("Suspending thread for {} sec.", suspendMilliSeconds);

		// The setting is in seconds, so 30 gives a 30000 ms sleep; an interrupt here propagates
		// out of pollLoop.
		Thread.sleep(suspendMilliSeconds * 1000);
		log.debug("Wakeup after suspension");
		// Returning to RUNNING keeps the loop condition true for the next poll.
		clientContext.setLongPollingStatus(ConnectionState.RUNNING);
	}

	private void increaseAwaitTimeout() {
		int newAwaitTimeout;

		newAwaitTimeout = awaitTimeout * (100 + TIMEOUT_INCREASE_PERCENT) / 100;
		awaitTimeout = Math.min(maxAwaitTimeout, newAwaitTimeout);
		log.debug("Increase await timeout to {} sec.", awaitTimeout);
	}

	private void decreaseAwaitTimeout() {
		int newAwaitTimeout;

		newAwaitTimeout = awaitTimeout * TIMEOUT_SCALE_PERCENT / 100;
		awaitTimeout = Math.max(minAwaitTimeout, newAwaitTimeout);
		log.debug("Decrease await timeout to {} sec.", awaitTimeout);
	}

	private void reregisterClient() throws InterruptedException {
		RelayMessage m = new RelayMessage();
		m.action = new RegisterClientAction();

		clientContext.messageQueue.put(m);
	}

	public boolean consumePollActive() {
		// Returns true if a poll iteration began since the previous call, and resets the flag.
		return pollActive.getAndSet(false);
	}
}
