package de.obnefen.combox.connector.availability.stock;

import de.obnefen.combox.connector.ConfigKey;
import de.obnefen.combox.connector.ConnectorSettings;
import de.obnefen.combox.connector.ConnectorException;
import de.obnefen.combox.connector.api.DocumentType;
import de.obnefen.combox.connector.api.Event;
import de.obnefen.combox.connector.api.Message;
import de.obnefen.combox.connector.api.NotificationService;
import de.obnefen.combox.connector.api.Order;
import de.obnefen.combox.connector.api.Partslink24ClientService;
import de.obnefen.combox.connector.api.business.BusinessInterface;
import de.obnefen.combox.connector.api.dms.AppendOrderRequest;
import de.obnefen.combox.connector.api.dms.CreateOrderRequest;
import de.obnefen.combox.connector.api.dms.StockInformationResult;
import de.obnefen.combox.connector.api.dms.SubmitOrderRequest;
import de.obnefen.combox.connector.availability.DmsCommands;
import de.obnefen.combox.connector.availability.escalation.EscalationMailHandler;
import de.obnefen.combox.domain.BrandDefaults;
import de.obnefen.combox.domain.OrderTarget;
import de.obnefen.combox.log.ConnMessCommLogger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Bundles business logic for order processing, stock queries and notifications.
 *
 */
public class BusinessLogic {

    private static final Logger logger = LoggerFactory.getLogger(BusinessLogic.class);
    private ConnectorSettings services;
    private BusinessInterface dmsService;

    private EscalationMailHandler escalationHandler;

    private boolean notifyAlways;

    public BusinessLogic(ConnectorSettings services, BusinessInterface dmsService) {
        this.services = services;
        this.dmsService = dmsService;

        this.escalationHandler = new EscalationMailHandler(services);
    }

    public void start() {
        escalationHandler.startEscalationMailCheck();
    }

    public void initialize() {
        this.notifyAlways = (boolean) services.getValue(ConfigKey.ALWAYS_NOTIFY);

        escalationHandler.initialize();
    }

    public boolean stopEscalation() {
        return escalationHandler.stopEscalationMailCheck();
    }

    /**
     * Uses the settings and DMS service passed in, not the fields. Returns without a DMS call when
     * there are no items or stock queries are disabled.
     */
    public void queryStock(Event event, ConnectorSettings services, BusinessInterface dmsService) {

        if (event.stockItems.isEmpty()) {
            logger.debug("Stock query has no items");
            return;
        }

        if ((boolean) services.getValue(ConfigKey.STOCK_QUERY_ENABLED) == false) {
            logger.debug("Stock query is disabled");
            return;
        }

        StockInformationResult result = dmsService.queryStock(StockQueryMapper.copyStockQuery(event, services.getConfiguration().getDealerConfiguration().getDealerAddress().countryCode3));
        StockQueryMapper.applyStockResponse(event, result, services);
    }

    /**
     * The step order matters: the order target must be set before the escalation entry and the
     * notification, because both use it. If the download or the OrderClient fallback throws, no
     * escalation entry or notification is registered.
     */
    public void processOrder(Message message) {

        // Step 1: Request the full order from pl24
        logger.debug("Step 1: Download full order data for orderId '{}' from partslink24", message.orderId);
        // Throws ConnectorException when the client service is missing.
        Order order = downloadOrder(message, services);

        // Step 2: Try to submit the order to the DMS
        boolean dmsSuccess = false;
        // Check if order processing for DMS is activated as well
        if ((boolean) services.getValue(ConfigKey.ORDER_SUBMISSION_ENABLED) && message.documentType == DocumentType.ORDER) {
            logger.debug("Step 2: Submit order to DMS ...");
            // Only documents of type ORDER go to the DMS, and only with submission enabled.
            // Everything else takes the OrderClient path.
            dmsSuccess = submitToDms(order, services, dmsService);
        }

        if (dmsSuccess) {
            logger.debug("Step 2: Submit order to DMS finished");
        } else {
            // OrderClient part / fallback
            // Submit to OrderClient (if DMS fails)
            logger.debug("Step 2: Submit order to OrderClient");
            // Throws ConnectorException if no OrderClient service is present, which ends
            // processOrder here.
            escalationHandler.addOrderClientOrder(order);
        }

        markOrderSource(message, dmsSuccess);
        enrichOrder(message, services);
        // Registered whether or not the DMS accepted the order.
        escalationHandler.addEscalationOrder(message);

        // Step 3: Send notification if DMS submission failed or always
        if (notifyAlways || dmsSuccess == false) {
            // With notifyAlways, a DMS-accepted order still gets a one-off notification. Otherwise
            // only failed submissions notify, and they do so repetitively.
            logger.debug("Step 3: Send notification, repetitive={}", !dmsSuccess);
            sendNotification(message, services);
        }
    }

    public Order downloadOrder(Message message, ConnectorSettings services) {
        Partslink24ClientService clientService = (Partslink24ClientService) services.getService(Partslink24ClientService.class);

        if (clientService == null) {
            throw new ConnectorException("Partslink24ClientService not available, cannot download order details");
        }

        return clientService.downloadOrder(message);
    }

    /**
     * Only a ConnectorException becomes false plus a problem mail. Other exceptions reach the
     * caller.
     */
    public boolean submitToDms(Order order, ConnectorSettings services, BusinessInterface dmsService) {
        boolean dmsSuccess;
        try {
            performDmsSubmission(order, services, dmsService);
            dmsSuccess = true;
        } catch (ConnectorException e) {
            logger.error("????????", e);
            // Order could not be submitted to DMS
            DmsCommands.sendProblemEmail(services, order.brand);
            dmsSuccess = false;
        }
        return dmsSuccess;
    }
		
	private static void performDmsSubmission(Order order, ConnectorSettings services, BusinessInterface dmsService) {

        // Check whether DMS order should be submitted at all
        if (!(boolean) services.getValue(ConfigKey.ORDER_SUBMISSION_ENABLED)) {
            // Reaching this point with submission disabled counts as a DMS failure and triggers
            // the problem mail.
            throw new ConnectorException("Order submission is disabled");
        }

		// Perform availability check
		StockInformationResult availabilityResp = dmsService.queryStock(StockQueryMapper.buildStockRequest(order, services.getConfiguration().getDealerConfiguration().getDealerAddress().countryCode3));
		// Any part unknown to the DMS aborts before an order is created there.
		if (StockQueryMapper.isResponseComplete(availabilityResp, order) == false) {
			throw new ConnectorException("Not all parts are known to DMS, cancelling order submission");
		}

		// Depending on the version, use different channels
		if (availabilityResp.interfaceVersion == null || availabilityResp.interfaceVersion.compareTo("3.0") < 0) {

			// Use "old" DMS API

			// Create empty order
			CreateOrderRequest createReq = OrderConverter.toOrderCreate(order, services);
			// Versions are compared as text: null or "2.5" take this create-then-append path,
			// while "3.0" or "3.1" use the single submit call. The create step must succeed first,
			// because it stores the DMS order id that toOrderAppend reads.
			if (!OrderConverter.applyOrderAcceptance(dmsService.createOrder(createReq), order)) {
				throw new ConnectorException("Order creation failed");
			}
            AppendOrderRequest appendReq = OrderConverter.toOrderAppend(order, services);
            if (!OrderConverter.isOrderAccepted(dmsService.appendOrder(appendReq))) {
                throw new ConnectorException("Order append failed");
            }
        } else {

            // Use new API
            // Submit order and save response informations
            SubmitOrderRequest submitReq = OrderConverter.toOrderSubmit(order, services);
            // On success, the DMS order id is stored on the order.
            if (!OrderConverter.applyAppendResult(dmsService.submitOrder(submitReq), order)) {
                throw new ConnectorException("Order submission failed");
            }

        }
    }

    /**
     * Marks whether the order was retrieved by the DMS.
     */
    public void markOrderSource(Message message, boolean dmsSuccess) {
        if (dmsSuccess) {
            message.orderTarget = OrderTarget.DMS;
        } else {
            // Without the DMS, the target comes from the brand's default.
            message.orderTarget = BrandDefaults.getOrderTarget(message.brand);
        }
    }

    public void enrichOrder(Message message, ConnectorSettings services) {
        Partslink24ClientService clientService = (Partslink24ClientService) services.getService(Partslink24ClientService.class);

        if (clientService == null) {
            return;
        }

        // Failures are ignored so that the escalation entry and the notification still follow.
        try {
            clientService.updateOrder(message);
        } catch (ConnectorException ignore) {
        }

    }

    /**
     * Sends a notification
     */
    public void sendNotification(Message message, ConnectorSettings services) {
        // Returns without notifying when no notification service is present.
        NotificationService notificationService = (NotificationService) services.getService(NotificationService.class);

        if (notificationService == null) {
            return;
        }
        try {
            // Non-DMS orders get a repetitive notification keyed by order id. The checker thread
            // removes it once the OrderClient reports the order as finished.
            if (!OrderTarget.DMS.equals(message.orderTarget)) {
                // Send repetitive notification if DMS did not pick up this order
                ConnMessCommLogger.logMessage("BusinessLogicHelper.sendNotification() - Repetitive notification for OrderID = " + message.orderId);
                notificationService.addRepetitiveNotification(message.orderId, message);
            } else {
                ConnMessCommLogger.logMessage("BusinessLogicHelper.sendNotification() - Notification for OrderID = " + message.orderId);
                notificationService.sendNotification(message);
            }
        } catch (ConnectorException e) {
            // swallow exception in any case
            logger.warn("Error sending order notification", e);
        }
    }
}
