package de.obnefen.combox.connector.ordergateway;

import de.obnefen.combox.connector.ConnectorException;
import de.obnefen.combox.connector.ConnectorContext;
import de.obnefen.combox.connector.Setting;
import de.obnefen.combox.connector.service.MessengerService;
import de.obnefen.combox.connector.service.OrderInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class checks periodically for the need of sending escalation emails for
 * open orders.
 */
public class EscalationMailHandler {

	/** Logger for this class */
	private static final Logger logger = LoggerFactory.getLogger(EscalationMailHandler.class);

	/** The container callback interface */
	private ConnectorContext serviceLocator;

	/** Sends the escalation mails for the watched orders */
	private EscalationMailProcessor escalationProcessor;

	/** Thread for the check of open orders. */
	private Thread checkerThread;

	/** Interval of the check in seconds */
	private int checkIntervalSeconds;

	/**
	 * Creates the handler and applies the current settings.
	 * 
	 * @param serviceLocator
	 *            the function callback interface
	 */
	public EscalationMailHandler(ConnectorContext serviceLocator) {
		// The processor is created before applySettings runs, because applySettings forwards to it
		// and would fail on a null processor.
		this.serviceLocator = serviceLocator;
		escalationProcessor = new EscalationMailProcessor(serviceLocator);
		applySettings();

	}

	/**
	 * Update changed settings in this class and forward the changes to the other
	 * classes.
	 */
	public void applySettings() {
		// The setting is cast to Integer. A running loop uses the new interval from its next sleep
		// onward.
		this.checkIntervalSeconds = serviceLocator.getSetting(Setting.orderGatewayOpenOrdersCheckInterval);
		escalationProcessor.applySettings();
	}

	/**
	 * Starts the thread for the escalation check.
	 */
	public void startEscalationMailCheck() {
		logger.debug("EscalationMailHandler.startEscalationMailCheck()");

		// Only one checker thread exists at a time. Calling start again while it runs does
		// nothing.
		if (checkerThread == null) {
			checkerThread = new EscalationCheckerThread(this, "OrderClient order status check");
			checkerThread.start();
		}
	}

	/**
	 * Stops the thread for the escalation check.
	 * 
	 * @return true if the thread could be stopped.
	 */
	public boolean stopEscalationMailCheck() {
		logger.debug("EscalationMailHandler.stopEscalationMailCheck()");

		if (checkerThread != null) {
			logger.debug("openOrdersCheckerThread != null");
			// The interrupt wakes the loop from its sleep, and join then waits until the loop has
			// returned, so no check runs after this method ends.
			checkerThread.interrupt();
			try {
				checkerThread.join();
			} catch (InterruptedException e) {
				// Restores the caller's interrupt flag. The thread reference is still cleared
				// below.
				Thread.currentThread().interrupt();
			}
			checkerThread = null;
		}
		// Always returns true, even when no thread was running.
		return true;
	}

	/**
	 * Adds order to the check list.
	 * 
	 * @param order
	 *            the order to be added to the internal list of orders
	 */
	public void addOrder(OrderInfo order) {
		logger.debug(
				"EscalationMailHandler - Adding new order to escalationMailPocessor: orderId=" + order.orderId + ", dealerId=" + order.dealerNumber);
		escalationProcessor.addOrder(order);
	}

	/**
	 * Removes order from the check list.
	 * 
	 * @param orderId
	 *            the order to be removed from the internal list of orders
	 */
	public void removeOrder(String orderId) {
		logger.debug("EscalationMailHandler - Removing order from escalationMailPocessor: orderId=" + orderId);
		escalationProcessor.removeOrder(orderId);
	}

	/**
	 * Check loop run by the checker thread until it is interrupted.
	 */
	final void runCheckLoop() {
		logger.debug("EscalationMailHandler.startCheckRunnerForOpenOrders()");
		// The messenger service is looked up once per thread start. A service registered later is
		// only seen after a restart of the check.
		MessengerService messengerService = serviceLocator.getService(MessengerService.class);

		while (!Thread.currentThread().isInterrupted()) {

			escalationProcessor.sendDueEscalations();

			try {
				if (messengerService != null) {
					messengerService.sendRepetitiveNotifications();
				}
			} catch (ConnectorException e) {
				// ignored, tried again on the next run
			}

			try {
				// Seconds are converted to milliseconds in int arithmetic, e.g. 30 gives 30000 ms.
				Thread.sleep(checkIntervalSeconds * 1000);
			} catch (InterruptedException e) {
				// Sets the flag again, because catching the exception cleared it and the while
				// condition would otherwise keep looping.
				Thread.currentThread().interrupt();
			}
		}
	}

}
