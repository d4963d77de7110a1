/*
 * Shared HTTP client context for the relay client, holding the JAXB context, container API,
 * outgoing message queue, cookie store and HTTP client. The message sender and the long-polling
 * side report their states through the two package-private setters. Each report recomputes a
 * combined component status under the readinessFlag monitor, and the container is notified only
 * when the status code or message actually differs. getCookieStore is overridden so that requests
 * executed with this context use the owned BasicCookieStore.
 */
package de.obnefen.combox.connector.relayclient;

import de.obnefen.combox.connector.Result2;
import de.obnefen.combox.connector.StatusCode;
import de.obnefen.combox.connector.ConnectorContext;
import de.obnefen.combox.connector.Setting;
import de.obnefen.combox.connector.relayclient.message.RelayMessage;
import de.obnefen.combox.log.StatusChangeLogger;

import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;

import javax.xml.bind.JAXBContext;

import org.apache.http.client.CookieStore;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.CloseableHttpClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RelayClientContext extends HttpClientContext {

	private static final Logger logger = LoggerFactory.getLogger(RelayClientContext.class);

	final JAXBContext jaxbContext;

	final ConnectorContext containerApi;

	final LinkedBlockingQueue<RelayMessage> messageQueue;

	private ReadinessFlag readinessFlag;

	private BasicCookieStore cookieStore;

	private CloseableHttpClient httpClient;

	/**
	 * Volatile so the public getters see the latest value without locking; writes happen only
	 * inside the readinessFlag monitor.
	 */
	private volatile ConnectionState longPollingStatus = ConnectionState.STOPPED;

	private volatile MessageSenderStatus messageSenderStatus = MessageSenderStatus.STOPPED;

	/**
	 * Starts with a null status, while calculateComponentStatus always returns a non-null code, so
	 * the first checkStatusChanged call always counts as a change and notifies the container.
	 */
	private volatile Result2 componentStatus = new Result2(null, null);

	private boolean restartEnabled;

	private final RegistrationRetry registrationRetry = new RegistrationRetry(this);

	private boolean lastRequestFailed;

	RelayClientContext(ConnectorContext containerApi, JAXBContext jaxbContext) {
		RelayMessageUtils.requireNonNull(containerApi, "containerApi");
		RelayMessageUtils.requireNonNull(jaxbContext, "jaxbContext");

		this.containerApi = containerApi;
		this.jaxbContext = jaxbContext;

		messageQueue = new LinkedBlockingQueue<>();
		readinessFlag = new ReadinessFlag();
		cookieStore = new BasicCookieStore();
		// Restart starts enabled; only setRestartEnabled changes it afterwards.
		this.restartEnabled = true;
	}

	public ReadinessFlag getReadinessFlag() {
		synchronized (readinessFlag) {
			return readinessFlag;
		}
	}

	void setMessageSenderStatus(MessageSenderStatus status) {
		synchronized (readinessFlag) {
			// Logs the old and new state before overwriting, so the debug line shows the
			// transition, e.g. STOPPED --> RUNNING.
			StatusChangeLogger.debugFormatted("MessageSenderStatus updated: %s --> %s", new Object[] { messageSenderStatus, status });
			messageSenderStatus = status;
		}

		// Runs after the block is left; checkStatusChanged takes the same monitor again, which is
		// reentrant for this thread anyway.
		checkStatusChanged();
	}

	void setLongPollingStatus(ConnectionState status) {
		synchronized (readinessFlag) {
			StatusChangeLogger.debugFormatted("LongPollingStatus updated: %s --> %s", new Object[] { longPollingStatus, status });
			longPollingStatus = status;
		}

		checkStatusChanged();
	}

	private void checkStatusChanged() {
		StatusChangeLogger.debug("RelayClientContext.checkStatusChanged() ...");
		synchronized (readinessFlag) {
			final Result2 newStatus = calculateComponentStatus();

			// Status codes are compared by identity; messages count as changed when the new one is
			// null and the old is not, or the new one is non-null and not equal; two null messages
			// count as unchanged.
			if (newStatus.getStatus() != componentStatus.getStatus()
					|| (newStatus.getMessage() == null && componentStatus.getMessage() != null)
					|| (newStatus.getMessage() != null && !newStatus.getMessage().equals(componentStatus.getMessage()))) {

				// Matches by the enum's string form, so only a code whose toString is exactly
				// ERROR triggers this extra debug line.
				if ("ERROR".equals(newStatus.getStatus().toString())) {
					StatusChangeLogger.debug("RelayClient Status ERROR");
				}
				logger.debug("Component status changed: {} --> {}", componentStatus.getStatus(), newStatus.getStatus());
				componentStatus = newStatus;
				// The container is notified while the readinessFlag monitor is still held, so
				// status updates are reported one at a time in the order they were computed.
				containerApi.notifyStatusChanged();
			}
		}
		StatusChangeLogger.debug("RelayClientContext.checkStatusChanged() finished");
	}

	private Result2 calculateComponentStatus() {
		StatusChangeLogger.debug("RelayClientContext.calculateComponentStatus() ...");
		synchronized (readinessFlag) {
			StatusCode status = null;
			String message = null;
			// Order matters: sender suspension reasons win first, in the order listed, then a
			// temporary I/O problem on either side, then the running case; anything else is an
			// error.
			if (messageSenderStatus == MessageSenderStatus.SUSPENDED_NO_CREDENTIALS) {
				status = StatusCode.RELAY_NO_CREDENTIALS;

			} else if (messageSenderStatus == MessageSenderStatus.SUSPENDED_AUTHENTICATION_ERROR) {
				status = StatusCode.RELAY_AUTHENTICATION_ERROR;

			} else if (messageSenderStatus == MessageSenderStatus.SUSPENDED_DUPLICATE_SESSION) {
				status = StatusCode.RELAY_DUPLICATE_SESSION;

			} else if (messageSenderStatus == MessageSenderStatus.SUSPENDED_NO_ROUTE_TO_HOST) {
				status = StatusCode.RELAY_NO_ROUTE_TO_HOST;

			} else if (messageSenderStatus == MessageSenderStatus.SUSPENDED_NO_FREE_LICENSE) {
				status = StatusCode.RELAY_NO_FREE_LICENSE;

			} else if (messageSenderStatus == MessageSenderStatus.SUSPENDED_CORRUPT_PASSWORD) {
				status = StatusCode.RELAY_CORRUPT_PASSWORD;

			} else if (messageSenderStatus == MessageSenderStatus.SUSPENDED_TEMPORARY_IO_PROBLEMS
					|| longPollingStatus == ConnectionState.SUSPENDED_TEMPORARY_IO_PROBLEMS) {
				status = StatusCode.RELAY_TEMPORARY_IO_PROBLEM;

			} else if (messageSenderStatus == MessageSenderStatus.RUNNING &&
					(longPollingStatus == ConnectionState.RUNNING
					|| longPollingStatus == ConnectionState.SUSPENDED_WAITING_FOR_SESSION)) {
				if (readinessFlag.isReady()) {
					status = StatusCode.OK;
				} else {
					status = StatusCode.RELAY_CONNECTING;
				}
			} else {
				// Reached for example in the initial state, where both sides are STOPPED; the
				// fixed message skips the localized lookup below.
				status = StatusCode.ERROR;
				message = "Relay Client is not running";
			}

			if (message == null) {
				// Looks up a localized text keyed by the code name, e.g. "component.status.OK", in
				// the locale from the connectorLocale setting.
				message = containerApi.getMessage(containerApi.getSetting(Setting.connectorLocale), "component.status." + status.name(), new Object[0]);
			}
			StatusChangeLogger.debug("Calculated relay client status: " + status);
			return new Result2(status, message);
		}

	}

	public <T> T getSetting(Setting<T> key) {
		return containerApi.getSetting(key);
	}

	public BasicCookieStore getBasicCookieStore() {
		return cookieStore;
	}

	public MessageSenderStatus getMessageSenderStatus() {
		return this.messageSenderStatus;
	}

	public ConnectionState getLongPollingStatus() {
		return this.longPollingStatus;
	}

	Result2 getComponentStatus() {
		return this.componentStatus;
	}

	public CloseableHttpClient getHttpClient() {
		return this.httpClient;
	}

	public void setHttpClient(CloseableHttpClient httpClient) {
		this.httpClient = httpClient;
	}

	public ConnectorContext getContainerApi() {
		return this.containerApi;
	}

	RegistrationRetry getRegistrationRetry() {
		return this.registrationRetry;
	}

	public boolean isLastRequestFailed() {
		return this.lastRequestFailed;
	}

	void setLastRequestFailed(boolean lastRequestFailed) {
		this.lastRequestFailed = lastRequestFailed;
	}

	public boolean isRestartEnabled() {
		return this.restartEnabled;
	}

	public void setRestartEnabled(boolean restartEnabled) {
		this.restartEnabled = restartEnabled;
	}

	@Override
	public CookieStore getCookieStore() {
		// HttpClient reads the cookie store from the context, so all requests run with this
		// context share one cookie jar.
		return getBasicCookieStore();
	}
}
