/*
 * Runs a background loop that tracks orders handed to the order client service and triggers
 * escalation mails for orders still unfinished after a timeout. The constructor builds an
 * OrderClientHelper and an EscalationMailProcessor from the same context. initialize loads the
 * check interval and the processor settings, and it has to run before startEscalationMailCheck:
 * otherwise the interval is 0 and each round sleeps 0 ms. The started OrderClientCheckerThread
 * calls runOpenOrdersCheck. Each round refreshes order statuses, removes finished orders from
 * escalation and notification tracking, sends due escalations and repetitive notifications, then
 * sleeps.
 */
package de.obnefen.combox.connector.availability.escalation;

import de.obnefen.combox.connector.Setting;
import de.obnefen.combox.connector.ConnectorContext;
import de.obnefen.combox.connector.ConnectorException;
import de.obnefen.combox.connector.api.OrderHeader;
import de.obnefen.combox.connector.service.MessengerService;
import de.obnefen.combox.connector.api.OrderRequest;
import de.obnefen.combox.log.ConnMessCommLogger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Entry point for escalation handling of submitted orders.
 *
 */
public class EscalationMailHandler {

    private static final Logger logger = LoggerFactory.getLogger(EscalationMailHandler.class);

    private ConnectorContext services;

    private OrderClientHelper orderClientHelper;

    private EscalationMailProcessor escalationMailProcessor;

    /**
     * Holds the running checker, or null when no loop runs; start sets it and stop clears it, so
     * at most one loop is started through this handler.
     */
    private Thread checkerThread;

    /**
     * Seconds between two check rounds, read in initialize; for example 60 gives
     * Thread.sleep(60000).
     */
    private int checkIntervalSeconds;


    public EscalationMailHandler(ConnectorContext services) {
        this.services = services;
        this.orderClientHelper = new OrderClientHelper(services);
        this.escalationMailProcessor = new EscalationMailProcessor(services);
    }

    public void startEscalationMailCheck() {
        logger.debug("EscalationMailHandler.startEscalationMailCheck()");
        // No thread starts when no order client service exists, because no statuses could be
        // polled; a second start call while a thread exists does nothing.
        if (isOrderClientAvailable() && checkerThread == null) {
            checkerThread = new OrderClientCheckerThread(this, "OrderClient order status check");
            checkerThread.start();
        }
    }

    public boolean stopEscalationMailCheck() {
        logger.debug("EscalationMailHandler.stopEscalationMailCheck()");
        if (checkerThread != null) {
            logger.debug("orderClientOrdersCheckerThread != null");
            // The interrupt wakes the loop from its sleep; the loop restores the flag, and its
            // while condition then ends it.
            checkerThread.interrupt();
            try {
                // Waiting for the thread means the current round completes before the field is
                // cleared, so a later start cannot run two loops at once.
                checkerThread.join();
            } catch (InterruptedException e) {
                // If the caller is interrupted while waiting, its flag is restored and the field
                // is still cleared below.
                Thread.currentThread().interrupt();
            }
            checkerThread = null;
        }
        // Returns true on every path, whether or not a thread was running.
        return true;
    }

    public void initialize() {
        checkIntervalSeconds = services.getValue(Setting.orderclientOrdersCheckInterval);
        escalationMailProcessor.initialize();
    }

    public void addEscalationOrder(OrderHeader message) {
        logger.debug("EscalationMailHandler - Adding new order to escalationMailHelper: orderId=" + message.orderId + ", dealerId=" + message.dealerNumber);
        // The processor stores the header with the current time, which starts its escalation
        // countdown.
        escalationMailProcessor.addPendingOrder(message);
    }

    public void addOrderClientOrder(OrderRequest order) {
        logger.debug("EscalationMailHandler - Adding new order to orderClientHelper: orderId=" + order.orderId + ", dealerId=" + order.dealerNumber);
        // Throws ConnectorException when no order client service exists; otherwise the order is
        // submitted and kept pending for the status checks.
        orderClientHelper.submitOrder(order);
    }

    private boolean isOrderClientAvailable() {
        boolean available = orderClientHelper.isAvailable();
        logger.debug("EscalationMailHandler.isOrderClientAvailable(): " + (available));
        return available;
    }

    /**
     * Runs on the checker thread until it is interrupted; each finished order id is reported once,
     * because drainFinishedOrderIds clears the helper's set as it returns it.
     */
    final void runOpenOrdersCheck() {
        logger.debug("EscalationMailHandler.startCheckRunnerForOpenOrders()");

        // Looked up once per loop; when it is null, every notification step below is skipped.
        MessengerService notificationService = services.getService(MessengerService.class);

        while (!Thread.currentThread().isInterrupted()) {

            // Check the order status for all open orders
            orderClientHelper.updateOrderStatuses();
            for (String orderId : orderClientHelper.drainFinishedOrderIds()) {
                // Remove orders from the list that are finished
                logger.debug("EscalationMailHandler.startCheckRunnerForOpenOrders() - Removing finished order from escalation check: " + orderId);
                // Finished orders leave escalation tracking here, so no mail is sent for them
                // later.
                escalationMailProcessor.removePendingOrder(orderId);
                try {
                    // Remove recurring notification if there are any
                    if (notificationService != null) {
                        ConnMessCommLogger.debug("BusinessLogic.checkOpenOrderClientOrdersRunner() - Remove repetitive notification for orderId = " + orderId);
                        // A failure for one order id is swallowed so that the remaining ids and
                        // the rest of the round still run.
                        notificationService.removeNotification(orderId);
                    }
                } catch (ConnectorException e) {
                    // swallow exception
                }
            }

            // Send escalation mails for all orders that are unchanged since <n> minutes
            escalationMailProcessor.sendDueEscalations();

            try {
                // send repetitive notifications
                if (notificationService != null) {
                    // Errors are swallowed so that the loop keeps running and the next round
                    // retries.
                    notificationService.sendRepetitiveNotifications();
                }
            } catch (ConnectorException e) {
                // swallow exception
            }

            // Run a check every n seconds
            try {
                Thread.sleep(this.checkIntervalSeconds * 1000);
            } catch (InterruptedException e) {
                // Re-setting the flag makes the while condition false, which ends the loop after
                // an interrupt.
                Thread.currentThread().interrupt();
            }
        }
    }

}
