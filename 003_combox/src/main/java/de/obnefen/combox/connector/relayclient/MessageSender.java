package de.obnefen.combox.connector.relayclient;

import de.obnefen.combox.support.Brand;
import de.obnefen.combox.connector.Setting;
import de.obnefen.combox.connector.Dealer;
import de.obnefen.combox.connector.relayclient.message.CloseSessionAction;
import de.obnefen.combox.connector.relayclient.message.RegisterClientAction;
import de.obnefen.combox.connector.relayclient.message.RegisterClientResultAction;
import de.obnefen.combox.connector.relayclient.message.RegisterClientResultAction.BrandXml;
import de.obnefen.combox.connector.relayclient.message.RegisterClientResultAction.OpenOrders.Order;
import de.obnefen.combox.connector.relayclient.message.RelayMessage;
import de.obnefen.combox.connector.relayclient.message.ResponseAction;
import de.obnefen.combox.connector.relayclient.message.ShutdownAction;
import de.obnefen.combox.connector.api.LogService;
import de.obnefen.combox.connector.service.MessengerService;
import de.obnefen.combox.connector.api.OrderListener;
import de.obnefen.combox.connector.service.OrderInfo;
import de.obnefen.combox.connector.service.OrderEventListener;
import de.obnefen.combox.connector.api.OrderObserver;
import de.obnefen.combox.connector.api.OrderType;
import de.obnefen.combox.connector.api.SettingsProvider;
import de.obnefen.combox.connector.api.StockRequestHandler;

import java.io.IOException;
import java.net.SocketException;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.cookie.Cookie;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manages differnte aspects of message sending, including server registration,
 * error handling and shutdown procedure.
 *
 */
public class MessageSender {

	static final Logger LOG = LoggerFactory.getLogger(MessageSender.class);

	private Map<Class<?>, String> serviceNames;
	private RelayClientContext context;
	private Thread senderThread;
	RelayHttpClient transport;

	MessageSender(RelayClientContext context) {
		RelayMessageUtils.requireNonNull(context, "clientContext");

		// The class-to-name map goes to the registration builder with every register message.
		serviceNames = new HashMap<Class<?>, String>();
		serviceNames.put(StockRequestHandler.class, "StockQueryService");
		serviceNames.put(OrderListener.class, "OfferRequestService");
		serviceNames.put(OrderObserver.class, "OrderSubmissionService");
		serviceNames.put(SettingsProvider.class, "SettingsMaintenanceService");
		serviceNames.put(LogService.class, "LogAnalyzerService");
		serviceNames.put(OrderEventListener.class, "OrderGatewayService");

		this.context = context;
		this.transport = new RelayHttpClient(context);
	}

	/**
	 * Replaces the client used for messages and for aborting. closeSession always builds its own
	 * client.
	 */
	void setTransport(RelayHttpClient transport) {
		this.transport = transport;
	}

	/**
	 * Start the message sending thread. Does nothing if the sender is not
	 * stopped.
	 */
	public synchronized void start() {
		startSenderThread();
	}

	/**
	 * Stops the processing thread. The execution behavior is cooperative: The
	 * thread will only stop if there are no buffered messages left to be sent,
	 * or if the shutdown is forced.
	 *
	 * @param force
	 *            if <code>true</code>, shutdown will be executed regardless if
	 *            there are any left messages to be sent or not. If force is
	 *            <code>false</code>, the thread will not be stopped until the
	 *            currently buffered messages are all sent.
	 */
	public synchronized void stop(boolean force) {
		LOG.debug("Stopping Message sender thread");

		// Wait until the buffered messages have been sent.
		if (!force) {
			waitForEmptyQueue();
		}
		close();
	}

	/**
	 * Main thread for sending messages to relay server. Has the
	 * responsibilities:
	 *
	 * - ensure that session is ready for requests by contacting relay's
	 * registration interface
	 *
	 * - handle reconnection errors
	 *
	 * - Handle incoming messages from client interface
	 *
	 * - Send messages to relay server, and process errors
	 */
	public void startSenderThread() {
		// The sender thread sets RUNNING itself when runSenderLoop begins. This guard looks at the
		// status and at a sender thread that is still alive.
		if (context.getMessageSenderStatus() != MessageSenderStatus.STOPPED
				|| (this.senderThread != null && this.senderThread.isAlive())) {
			LOG.debug("Not starting message sender thread as MessageSenderStatus <> STOPPED (-> {})",
					context.getMessageSenderStatus());
			return;
		}

		LOG.debug("Starting message sender thread");
		this.senderThread = new SenderThread(this, "Message sender");
		this.senderThread.start();
	}

	/**
	 * Closes the thread. In any case, the session with the relay server will
	 * be closed. If the message queue is not empty, the pending messages will
	 * be lost.
	 */
	public void close() {
		LOG.debug("Stopping message sender thread");
		if (this.senderThread != null) {
			this.senderThread.interrupt();
			// Interrupt comes before the abort, so a SocketException raised by the abort finds the
			// sender thread's interrupt flag set and sendMessage skips the suspension sleep.
			this.transport.abortPendingRequests(1000);
			try {
				this.senderThread.join();
			} catch (InterruptedException e) {
				LOG.debug("Message sender thread's join was interrupted.");
				Thread.currentThread().interrupt();
			}
			this.senderThread = null;
		}
		// Runs after the join and before the readiness flag is cleared, because closeSession only
		// sends CloseSession while the flag still reports ready.
		closeSession();
		context.getReadinessFlag().setReady(false);
		// Set last, so start() may launch a new sender thread once this returns.
		context.setMessageSenderStatus(MessageSenderStatus.STOPPED);
	}

	/**
	 * Blocks until all the messages in the queue have been successfully sent.
	 */
	private void waitForEmptyQueue() {
		// The break ends the loop after one pass: one shutdown marker is put and the method
		// waits for the sender thread to end.
		while (context.getMessageSenderStatus() == MessageSenderStatus.RUNNING && this.senderThread != null) {
			try {
				RelayMessageUtils.enqueueShutdown(context.messageQueue);
				// Bounded: a sender that cannot reach the relay never takes the marker; close() then
				// interrupts it.
				this.senderThread.join((context.getSetting(Setting.relayReadTimeout)
						+ context.getSetting(Setting.relayNetworkLatencyPeriod)) * 1000L);
			} catch (InterruptedException e) {
				LOG.debug("Thread interrupted while waiting for empty message queue");
				Thread.currentThread().interrupt();
			}
			break;
		}
	}



	final void runSenderLoop() throws InterruptedException {
		/*
		 * Initial connection with relay server
		 */
		LOG.debug("Message sender thread started.");
		this.context.setMessageSenderStatus(MessageSenderStatus.RUNNING);
		RelayMessage nextMessage;

		// Main loop
		while (!Thread.currentThread().isInterrupted()
				&& context.getMessageSenderStatus() == MessageSenderStatus.RUNNING) {
			// Ensure there is still a session available for sending messages
			// to relay. Otherwise, negotiate a new one
			if (!ensureSession()) {
				break; // down and out
			}

			// This code is reachable by two ways:
			// 1) After a session has been opened
			// 2) After a session has been tested, which was ok
			nextMessage = this.context.messageQueue.take();

			// Skip registration messages. As registerSession() is
			// thread-safe, these shouldn't have been enqueued, but this is a
			// safe guard.
			if (nextMessage.action instanceof RegisterClientAction) {
				continue;
			}

			// If this is a shutdown message, return only when the queue is
			// empty
			if (nextMessage.action instanceof ShutdownAction) {
				// A shutdown marker ends the loop only once it is the last entry. Otherwise a new
				// marker is put behind the pending messages.
				if (this.context.messageQueue.isEmpty()) {
					return;
				} else {
					RelayMessageUtils.enqueueShutdown(this.context.messageQueue);
					continue;
				}
			}

			// re-check before really sending some data to relay
			if (!ensureSession() || !sendMessage(nextMessage)) {
				// A failed message goes back at the tail, behind anything queued since, and is
				// retried after a new ensureSession.
				this.context.messageQueue.put(nextMessage);
			}
		}

	}

	/**
	 * Ensures that a session with the relay server has been established. In
	 * case no session can not be established (e.g. if user ID is not known), it
	 * will keep trying infinitely to negotiate a session.
	 *
	 * @return true if a valid session could be found, false if not.
	 */
	boolean ensureSession() {
		if (this.context.getReadinessFlag().isReady()) {
			return true;
		} else if (context.getMessageSenderStatus() != MessageSenderStatus.RUNNING) {
			LOG.warn("ensureSession: false (MessageSenderStatus=" + context.getMessageSenderStatus()
					+ ") => no session");
			return false;
		}

		/*
		 * Register with the relay. On success the relay returns dealer-related
		 * data, which is stored in the user24 settings.
		 */

		ResponseAction responseCode;
		responseCode = sendRegistration();
		if (responseCode != null) {
			try {
				Dealer user24 = context.containerApi.getDealerConfiguration();
				// Brands are cleared before processing, so a new registration replaces the old
				// list. If the result has another type, the list stays empty.
				user24.getBrandRegistry().clear();
				if (responseCode instanceof RegisterClientResultAction) {
					processRegistrationResult((RegisterClientResultAction) responseCode, user24);
				} else {
					LOG.error(
							"registerSession() with protocol {} recognizes RegisterClientResultAction. "
									+ "Found: {}. No dealer data from user24 will be available.",
							RelayMessage.getVersion(), responseCode.getClass().getSimpleName());
				}
			} catch (Exception e) {
				LOG.error("Could not process data from RegisterClientResultAction, "
						+ "but session should be available");
			}
		}

		// a fresh session has been started, the restart can be reset
		if (context.isRestartEnabled()) {
			context.setRestartEnabled(false);
		}

		// Registration may have moved the status away from RUNNING (stopped, suspended, failed to
		// build), so this is what reports failure.
		return context.getMessageSenderStatus() == MessageSenderStatus.RUNNING;
	}

	void processRegistrationResult(RegisterClientResultAction registerResult, Dealer user24) {
		int index = 0;
		if (registerResult.dealerBrands != null && registerResult.dealerBrands.brands != null) {
			index = registerResult.dealerBrands.brands.size();
			LOG.debug("Received RegisterClientResultAction with {} brands", index);
			for (int i = 0; i < index; i++) {
				BrandXml brandXml = registerResult.dealerBrands.brands.get(i);
				user24.getBrandRegistry().add(brandXml.displayName, brandXml.dmsObnefen,
						brandXml.etka, brandXml.dmsbb, brandXml.user24Name);
			}
			LOG.debug("Received RegisterClientResultAction with {}", user24.getBrandRegistry().getKeys());
		} else {
			LOG.info("Dealer brands not provided by user24");
		}

		// Add the dealer address to Dealer when the address creation
		// setting is present.
		if (context.containerApi.getSetting(Setting.addressCreation) != null) {
			try {
				// A null dealerAddress fails on the first assignment and is only logged; fields
				// assigned before a failure remain set.
				user24.getAddress().title = registerResult.dealerAddress.title;
				user24.getAddress().firstName = registerResult.dealerAddress.firstName;
				user24.getAddress().lastName = registerResult.dealerAddress.lastName;
				user24.getAddress().company = registerResult.dealerAddress.company;
				user24.getAddress().street = registerResult.dealerAddress.street;
				user24.getAddress().postalCode = registerResult.dealerAddress.postalCode;
				user24.getAddress().city = registerResult.dealerAddress.city;
				user24.getAddress().country = registerResult.dealerAddress.country;
				user24.getAddress().province = registerResult.dealerAddress.province;
				user24.getAddress().countryCode2 = registerResult.dealerAddress.countryCode2;
				user24.getAddress().countryCode3 = registerResult.dealerAddress.countryCode3;

			} catch (Exception e) {
				LOG.error("Could not add dealer address to User24Settings: " + e.getClass().getSimpleName());
			}
		}

		if (registerResult.openOrders != null && registerResult.openOrders.orders != null 
				&& registerResult.openOrders.orders.size() > 0) {
			MessengerService msger = (MessengerService) context.getContainerApi().getService(MessengerService.class);
			if (msger == null) {
				LOG.warn("MessengerService not available. Skipping list of open orders: "
						+ registerResult.openOrders.orders.size());
			} else {
				OrderEventListener olMgr = (OrderEventListener) context.getContainerApi()
						.getService(OrderEventListener.class);
				for (Order order : registerResult.openOrders.orders) {
					String userId = null;
					// Adding open order
					try {
						OrderInfo om = new OrderInfo();
						// Blank ids and blank or unknown brands skip just that order. An exception
						// on one order doesn't stop the rest.
						if (StringUtils.isBlank(order.orderId)) {
							LOG.error("Skipping order without orderId");
							continue;
						} else if (StringUtils.isBlank(order.brand)) {
							LOG.error("Skipping order without brand. orderId: " + order.orderId);
							continue;
						}
						om.orderId = order.orderId;
						if (order.orderType != null) {
							// Lower-cased before lookup. A null orderType leaves om.orderType
							// unset.
							om.orderType = OrderType.findByValue(order.orderType.toLowerCase());
						}
						om.orderDate = order.orderDate;
						om.brand = Brand.getByUser24(order.brand);
						if (om.brand == null) {
							LOG.error("Skipping order without valid brand: '" + order.brand + "'");
							continue;
						}
						om.description = order.description;
						// Registration with the gateway is optional; the messenger still receives
						// the order.
						if (olMgr != null) {
							olMgr.onOrderAdded(om);
						}
						userId = order.orderId;
						msger.sendRepetitiveNotification(userId, om);
					} catch (Exception e) {
						LOG.error("Could not add open order to Messenger [orderId={}]", order.orderId);
					}
				}
			}
		}
	}

	/**
	 * Sends a register message and returns the resulting action.
	 *
	 * In case the register call fails, this method will call
	 * suspendOnIoProblem.
	 *
	 * @return the response as an ResponseAction object, or null if the called
	 *         should sleep before trying again
	 */
	private ResponseAction sendRegistration() {
			RelayMessage requestMessage = createRegisterMessage();
			if (requestMessage == null) {
				// if invalid, abort. Error message was already logged by
				// createRegisterMessage() method
				this.context.setMessageSenderStatus(MessageSenderStatus.STOPPED);
				return null;
			}

			// The loop has no exit condition. It leaves only on interrupt, on a status other than
			// RUNNING, or by returning a successful response. Every failure path first sleeps or
			// changes the status.
			do {
				if (Thread.currentThread().isInterrupted()) {
					break;
				} else if (context.getMessageSenderStatus() != MessageSenderStatus.RUNNING) {
					// This break can occur if the error is not recoverable.
					break;
				}
				RelayMessage responseMessage;
				// TODO: does it make sense to repeat a constant number of times
				// before giving up?
				responseMessage = sendRegisterMessage(requestMessage);
				if (responseMessage == null) {
					continue; // Please try again
				} else if (handleRegisterResponse(responseMessage)) {
					this.context.getRegistrationRetry().reset();
					// Make sure we return the data we have already
					ResponseAction result = (ResponseAction) responseMessage.action;
					return result;
				} // else Let's try again
				this.context.getRegistrationRetry().recordAttempt();

			} while (true);

			return null;
	}

	/**
	 * Builds a register message to be sent to Relay server. Prepares all the
	 * resulting message, so that no other state is to be access besides the
	 * contents of the message queue.
	 */
	protected RelayMessage createRegisterMessage() {
		RegisterClientAction registerCommand;
		try {
			registerCommand = RegistrationDataBuilder.getInstance().init(this.serviceNames, this.context).build();
			if (registerCommand == null) {
				// TODO: review this decision
				// error is already logged by builder
				// an option would be to sleep and try again later
				return null;
			}
			return RelayMessageUtils.createMessage(registerCommand);
		} catch (Exception e) {
			// TODO: review this situation
			LOG.error("Could not create register message", e);
			return null; // TODO: retry?
		}
	}

	/**
	 * Sends a register message and handles login exception cases, and
	 * dispatches any remaining error.
	 *
	 * @return the response message, or null if the call should be repeated.
	 */
	private RelayMessage sendRegisterMessage(RelayMessage requestMessage) {
		// Make sure we always start with a clean cookie store
		this.context.getBasicCookieStore().clear();

		try {
			return this.transport.send(requestMessage);
		} catch (URISyntaxException | IllegalArgumentException e) {
			LOG.error("Error sending registration message. STOPPING.", e);
			// This status is not RUNNING, so the registration retry loop stops; other exceptions
			// sleep and retry.
			context.setMessageSenderStatus(MessageSenderStatus.SUSPENDED_NO_ROUTE_TO_HOST);
		} catch (Exception e) {
			LOG.error("I/O problem while sending a registration message, will try again after some seconds. SUSPENDING.\n"
					+ (e.getCause() == null ? e.getMessage() : e.getCause()));
			suspendOnIoProblem();
		}
		return null;
	}

	/**
	 * Handles the response of a response action.
	 *
	 * @param responseMessage
	 * @return true if the registration was successful, false otherwise.
	 */
	private boolean handleRegisterResponse(RelayMessage responseMessage) {
		// Did we get a response action?
		if (!(responseMessage.action instanceof ResponseAction)) {
			LOG.error("Protocol error, response action is of wrong type or null, will try again after some seconds. SUSPENDING.");
			suspendOnIoProblem();
			return false;
		}

		ResponseAction response = (ResponseAction) responseMessage.action;
		switch (response.code) {
		case OK:
			// We must find a session cookie!
			List<Cookie> cookies = this.context.getBasicCookieStore().getCookies();
			String sessionId = null;
			for (Cookie cookie : cookies) {
				// OK alone isn't enough. Readiness is set only when this session cookie is
				// present.
				if ("COMBOXSESSIONID".equals(cookie.getName())) {
					sessionId = cookie.getValue();
					break; // Found
				}
			}

			if (sessionId == null) {
				// This should NEVER occur
				LOG.error("Received OK without session cookie, will try again after some seconds. SUSPENDING.");
				suspendOnIoProblem();
				return false; // Try again
			} else {
				LOG.info("Registration successful");

				context.getReadinessFlag().setReady(true);
				context.setMessageSenderStatus(MessageSenderStatus.RUNNING);
				return true;
			}

		case AUTHENTICATION_ERROR:
			LOG.error("Received authentication error with message: '{}' -> no further login attempts", response.message);
			// No retry: the status stops the registration loop until something else changes it.
			context.setMessageSenderStatus(MessageSenderStatus.SUSPENDED_AUTHENTICATION_ERROR);
			return false;

		case ERROR:
			// check exceptions
			if (IllegalFormatException.class.getSimpleName().equals(response.message)) {
				return handleErrorResponse(response, " Password is corrupt and must be reset.",
						MessageSenderStatus.SUSPENDED_CORRUPT_PASSWORD);
			} else if ("Request caused JAXBException".equals(response.message)
					|| "Invalid connector protocol version".equals(response.message)) {
				// just an error, don't retry
				LOG.error("Unexpected response code {}. {}. STOPPING.", response.code, response.message);
				context.setMessageSenderStatus(MessageSenderStatus.STOPPED);
				return false;

			} else {
				// other ERROR - wait and try again
				LOG.error("Received error response with message '{}', will try again after some seconds. SUSPENDING.",
						response.message);
				suspendOnIoProblem();
				return false;
			}

		default:
			LOG.error("Unexpected response code {}. STOPPING.", response.code);
			context.setMessageSenderStatus(MessageSenderStatus.STOPPED);
			return false;
		}

	}

	private boolean handleErrorResponse(ResponseAction response, String trailingMessage,
			MessageSenderStatus statusOnError) {
		boolean exhausted = context.getRegistrationRetry().isExhausted();

		// Once retries are exhausted, the status stays at statusOnError, which ends the
		// registration loop.
		if (exhausted) {
			LOG.error("Received error response with message '{}'.{} Changing connector status to {}.",
					response.message, trailingMessage, statusOnError);
			context.setMessageSenderStatus(statusOnError);
			return false;
		}
		int s = context.getRegistrationRetry().getDelayMillis();
		// Integer division: 2500 ms gives 2 s, and anything under 1000 ms gives 0.
		int sec = (s) / 1000;
		LOG.error("Received error response with message '{}'. Password is corrupt and must be reset."
				+ " SUSPENDING for {} s.", response.message, sec);

		// Observers see statusOnError during the sleep. RUNNING is restored afterwards so
		// registration is tried again.
		context.setMessageSenderStatus(statusOnError);
		suspendThread(sec);
		context.setMessageSenderStatus(MessageSenderStatus.RUNNING);
		LOG.debug("SUSPENDING finished.");
		return false;

	}

	/**
	 * Attempts sending a message to the relay server. In case this call fails,
	 * an exception handling procedure will be invoked automatically.
	 *
	 * @return true if the message was successfully sent, false otherwise.
	 */
	private boolean sendMessage(RelayMessage requestMessage) {
		RelayMessage responseMessage;
		try {
			responseMessage = this.transport.send(requestMessage);
			return handleMessageResponse(responseMessage);
		} catch (SocketException e) {
			// wait some seconds to fix
			if (!Thread.currentThread().isInterrupted()) {
				LOG.warn("Socket problem while sending a message, will try again after some seconds. SUSPENDING.", e);
				suspendOnIoProblem();
			}
		} catch (IOException e) {
			LOG.warn("I/O problem while sending a message, will try again after some seconds. SUSPENDING.\n"
					+ (e.getCause() == null ? e.getMessage() : e.getCause()));
			suspendOnIoProblem();
		} catch (Exception e) {
			// Any status but RUNNING ends the main loop and the registration retry loop.
			LOG.error("Unexpected error while sending a message. STOPPING.", e);
			context.setMessageSenderStatus(MessageSenderStatus.STOPPED);
		}

		return false;
	}


	/**
	 * Inspects the response message looking for possible errors.
	 *
	 * @return true if the message was successfully sent, false otherwise.
	 */
	private boolean handleMessageResponse(RelayMessage responseMessage) {
		// A response of another type returns false, so the message is re-queued.
		if (!(responseMessage.action instanceof ResponseAction)) {
			LOG.error("Unexpected response type");
			return false;
		} else {
			ResponseAction response = (ResponseAction) responseMessage.action;
			switch (response.code) {
			case OK:
				break;
			case SESSION_EXPIRED:
				LOG.info("Received SESSION_EXPIRED: current session will be invalidated");
				
				// Readiness false makes the next ensureSession register again, and the caller
				// re-queues this message.
				context.getReadinessFlag().setReady(false);
				return false;
			case SESSION_DUPLICATE:
				LOG.info("Received SESSION_DUPLICATE. STOPPING.");
				
				// The new status ends the main loop. The message is re-queued but not sent again
				// by this thread.
				context.setMessageSenderStatus(MessageSenderStatus.SUSPENDED_DUPLICATE_SESSION);
				context.getReadinessFlag().setReady(false);
				return false;
				
			// Any other code counts as delivered, so the message is not re-queued.
			default:
				LOG.warn("Received message code '{}' with message: '{}'", response.code, response.message);
			}
		}
		return true;
	}

	/**
	 * Closes a session with the relay server. Any remaining messages in the
	 * message queue will be lost.
	 */
	private void closeSession() {
		if (!this.context.getReadinessFlag().isReady()) {
			LOG.debug("No session available, will not send CloseSession to relay server.");
			return;
		}
		RelayMessage closeMessage;
		RelayMessage responseMessage;
		RelayHttpClient transport;

		try {
			closeMessage = RelayMessageUtils.createMessage(new CloseSessionAction());
			// A fresh client, not the sender's transport, whose pending requests close() has just
			// aborted.
			transport = new RelayHttpClient(this.context);
			responseMessage = transport.send(closeMessage);
			// A null response throws here and is logged by the generic catch.
			if (!(responseMessage.action instanceof ResponseAction)) {
				LOG.warn("Unexpected relay response type for CloseSession command");
				return;
			} else {
				ResponseAction responseAction = (ResponseAction) responseMessage.action;
				if (!ResponseAction.ResponseCode.OK.equals(responseAction.code)) {
					LOG.warn("Unexpected response code '{}' for CloseSession command", responseAction.code);
				}
			}
			transport.abortPendingRequests(1000);
		} catch (URISyntaxException e) {
			LOG.error("Cound not close properly connector session. Invalid relay server URL", e);
		} catch (Exception e) {
			LOG.error("Cound not close properly connector session", e);
		}

	}

	private void suspendOnIoProblem() {
		this.context.setMessageSenderStatus(MessageSenderStatus.SUSPENDED_TEMPORARY_IO_PROBLEMS);
		suspendThread(context.getSetting(Setting.relaySuspensionPeriod));
	}

	private void suspendThread(Integer sec) {
		try {
			LOG.info("Suspending thread for {} sec.", sec);
			/*
			 * Secured system resume
			 */
			Thread.sleep(sec * 1000);
			LOG.debug("Wakeup after suspension");
			// Status goes back to RUNNING after every completed sleep, whatever suspended status
			// was set before, so the registration retry loop and the main loop keep going.
			context.setMessageSenderStatus(MessageSenderStatus.RUNNING);
		} catch (InterruptedException e) {
			// Pass the interruption on unchecked so the sender thread ends.
			throw sneakyThrow(e);
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
