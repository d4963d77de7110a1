/*
 * Coordinates incoming orders and stock queries between the order download service, the DMS and
 * the order client fallback. processOrder downloads the full order and submits it to the DMS when
 * DMS ordering is enabled and the type is ORDER. Otherwise, or when the DMS step fails, it hands
 * the order to the order client through the escalation handler, then records the destination,
 * updates the header, registers it for escalation and sends a notification. queryStock forwards a
 * stock query to the DMS and applies the answer. The lifecycle is construct, initialize (loads
 * settings), start (starts the escalation checker) and stopEscalation.
 */
package de.obnefen.combox.connector.availability.stock;

import de.obnefen.combox.connector.Setting;
import de.obnefen.combox.connector.ConnectorContext;
import de.obnefen.combox.connector.ConnectorException;
import de.obnefen.combox.connector.api.OrderType;
import de.obnefen.combox.connector.api.StockQuery;
import de.obnefen.combox.connector.api.OrderHeader;
import de.obnefen.combox.connector.service.MessengerService;
import de.obnefen.combox.connector.service.OrderInfo;
import de.obnefen.combox.connector.api.OrderRequest;
import de.obnefen.combox.connector.api.OrderProcessor;
import de.obnefen.combox.connector.dms.ExtendedConnector;
import de.obnefen.combox.connector.message.CustomerLookup;
import de.obnefen.combox.connector.message.StockResponse;
import de.obnefen.combox.connector.message.OrderEditRequest;
import de.obnefen.combox.connector.availability.DmsCommands;
import de.obnefen.combox.connector.availability.escalation.EscalationMailHandler;
import de.obnefen.combox.support.BrandProtocolResolver;
import de.obnefen.combox.support.Application;
import de.obnefen.combox.log.ConnMessCommLogger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Bundles business logic for order processing, stock queries and notifications.
 *
 */
public class BusinessLogic {

    private static final Logger logger = LoggerFactory.getLogger(BusinessLogic.class);
    private ConnectorContext services;
    private ExtendedConnector dmsService;

    private EscalationMailHandler escalationHandler;

    /**
     * Loaded from the onDmsSubmission setting; when true, a notification is sent even after a
     * successful DMS submission.
     */
    private boolean notifyAlways;

    public BusinessLogic(ConnectorContext services, ExtendedConnector dmsService) {
        this.services = services;
        this.dmsService = dmsService;

        // The handler is only created here; its checker thread starts in start, which is meant to
        // follow initialize.
        this.escalationHandler = new EscalationMailHandler(services);
    }

    public void start() {
        escalationHandler.startEscalationMailCheck();
    }

    public void initialize() {
        this.notifyAlways = (boolean) services.getValue(Setting.onDmsSubmission);

        escalationHandler.initialize();
    }

    public boolean stopEscalation() {
        return escalationHandler.stopEscalationMailCheck();
    }

    /**
     * Uses its parameters rather than the fields; an empty item list returns before the setting is
     * read, and a disabled setting returns without calling the DMS.
     */
    public void queryStock(StockQuery event, ConnectorContext services, ExtendedConnector dmsService) {

        if (event.stockItems.isEmpty()) {
            logger.debug("Stock query has no items");
            return;
        }

        if ((boolean) services.getValue(Setting.dmsStockQueryEnabled) == false) {
            logger.debug("Stock query is disabled");
            return;
        }

        // The query is copied together with the dealer's three-letter country code, and the DMS
        // answer is then passed back with the original event to
        // StockQueryMapper.applyStockResponse.
        StockResponse result = dmsService.stockInformation(StockQueryMapper.copyStockQuery(event, services.getDealerConfiguration().getAddress().countryCode3));
        StockQueryMapper.applyStockResponse(event, result, services);
    }

    public void processOrder(OrderHeader message) {

        // Step 1: Request the full order from pl24
        logger.debug("Step 1: Download full order data for orderId '{}' from partslink24", message.orderId);
        // Throws when no order processor service exists, which aborts processOrder before any
        // submission.
        OrderRequest order = downloadOrder(message, services);

        // Step 2: Try to submit the order to the DMS
        boolean dmsSuccess = false;
        // Check if order processing for DMS is activated as well
        if ((boolean) services.getValue(Setting.dmsOrderEnabled) && message.orderType == OrderType.ORDER) {
            logger.debug("Step 2: Submit order to DMS ...");
            // Only a ConnectorException turns into false here; other exceptions leave
            // processOrder.
            dmsSuccess = submitToDms(order, services, dmsService);
        }

        if (dmsSuccess) {
            logger.debug("Step 2: Submit order to DMS finished");
        } else {
            // OrderClient part / fallback
            // Submit to OrderClient (if DMS fails)
            logger.debug("Step 2: Submit order to OrderClient");
            // Throws ConnectorException when no order client service exists, which ends
            // processOrder before escalation registration and notification.
            escalationHandler.addOrderClientOrder(order);
        }

        // The destination must be set before sendNotification, which picks single or repetitive
        // notification from it, and before escalation, whose mail uses it for the name.
        markOrderSource(message, dmsSuccess);
        enrichOrder(message, services);
        // Every order that reaches this point is registered for escalation, whatever its
        // destination.
        escalationHandler.addEscalationOrder(message);

        // Step 3: Send notification if DMS submission failed or always
        if (notifyAlways || dmsSuccess == false) {
            // The repetitive flag shown matches sendNotification's choice, because a failed DMS
            // step leaves the destination set to something other than DMS.
            logger.debug("Step 3: Send notification, repetitive={}", !dmsSuccess);
            sendNotification(message, services);
        }
    }

    public OrderRequest downloadOrder(OrderHeader message, ConnectorContext services) {
        OrderProcessor clientService = services.getService(OrderProcessor.class);

        if (clientService == null) {
            throw new ConnectorException("Partslink24ClientService not available, cannot download order details");
        }

        return clientService.downloadOrder(message);
    }

    /**
     * Any ConnectorException from the submission steps sends a problem mail for the order's brand
     * and returns false; on success the order carries the DMS order id.
     */
    public boolean submitToDms(OrderRequest order, ConnectorContext services, ExtendedConnector dmsService) {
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
		
	/**
	 * Every failed step throws ConnectorException, which submitToDms turns into false; the setting
	 * is checked again here because submitToDms can be called without processOrder's check.
	 */
	private static void performDmsSubmission(OrderRequest order, ConnectorContext services, ExtendedConnector dmsService) {

        // Check whether DMS order should be submitted at all
        if (!(boolean) services.getValue(Setting.dmsOrderEnabled)) {
            throw new ConnectorException("Order submission is disabled");
        }

		// Perform availability check
		StockResponse availabilityResp = dmsService.stockInformation(StockQueryMapper.buildStockRequest(order, services.getDealerConfiguration().getAddress().countryCode3));
		// All parts must be known to the DMS before any order is created there, so a partial order
		// is never started.
		if (StockQueryMapper.isResponseComplete(availabilityResp, order) == false) {
			throw new ConnectorException("Not all parts are known to DMS, cancelling order submission");
		}

		// Depending on the version, use different channels
		if (availabilityResp.version == null || availabilityResp.version.compareTo("3.0") < 0) {

			// Use "old" DMS API

			// Create empty order
			CustomerLookup createReq = OrderConverter.toOrderCreate(order, services);
			// The create step must succeed first, because it stores the DMS order id on the order,
			// and toOrderAppend reads that id.
			if (!OrderConverter.applyOrderAcceptance(dmsService.createOrder(createReq), order)) {
				throw new ConnectorException("Order creation failed");
			}
            // Fully qualified because the imported api OrderRequest has the same simple name.
            de.obnefen.combox.connector.message.OrderRequest appendReq = OrderConverter.toOrderAppend(order, services);
            // Only the accepted flag of the append reply is checked; no id is taken from it.
            if (!OrderConverter.isOrderAccepted(dmsService.appendOrder(appendReq))) {
                throw new ConnectorException("Order append failed");
            }
        } else {

            // Use new API
            // Submit order and save response informations
            OrderEditRequest submitReq = OrderConverter.toOrderSubmit(order, services);
            // The single call both submits the items and, on acceptance with a non-blank id,
            // stores the DMS order id on the order.
            if (!OrderConverter.applyAppendResult(dmsService.submitOrder(submitReq), order)) {
                throw new ConnectorException("Order submission failed");
            }

        }
    }

    /**
     * Marks whether the order was retrieved by the DMS.
     */
    public void markOrderSource(OrderHeader message, boolean dmsSuccess) {
        // Orders not taken by the DMS get the destination resolved from their brand;
        // sendNotification and the escalation mail read this value.
        if (dmsSuccess) {
            message.destinationSystem = Application.DMS;
        } else {
            message.destinationSystem = BrandProtocolResolver.resolveProtocol(message.brand);
        }
    }

    public void enrichOrder(OrderHeader message, ConnectorContext services) {
        OrderProcessor clientService = services.getService(OrderProcessor.class);

        // A missing order processor service only skips the update, unlike downloadOrder, which
        // throws.
        if (clientService == null) {
            return;
        }

        try {
            // Failures are ignored so that escalation registration and notification still follow
            // in processOrder.
            clientService.updateOrder(message);
        } catch (ConnectorException ignore) {
        }

    }

    /**
     * Sends a notification
     */
    public void sendNotification(OrderHeader message, ConnectorContext services) {
        MessengerService notificationService = services.getService(MessengerService.class);

        if (notificationService == null) {
            return;
        }
        try {
            // Writing the comparison from the constant also covers a null destination, which gets
            // the repetitive notification keyed by order id; the escalation loop removes that
            // notification by the same id once the order is finished.
            if (!Application.DMS.equals(message.destinationSystem)) {
                // Send repetitive notification if DMS did not pick up this order
                ConnMessCommLogger.debug("BusinessLogicHelper.sendNotification() - Repetitive notification for OrderID = " + message.orderId);
                notificationService.sendRepetitiveNotification(message.orderId, toOrderInfo(message));
            } else {
                ConnMessCommLogger.debug("BusinessLogicHelper.sendNotification() - Notification for OrderID = " + message.orderId);
                notificationService.sendNotification(toOrderInfo(message));
            }
        } catch (ConnectorException e) {
            // swallow exception in any case
            logger.warn("Error sending order notification", e);
        }
    }

    /** The messenger's view of an order header (011 MessengerService). */
    private static OrderInfo toOrderInfo(OrderHeader message) {
        // Copies six header fields by reference into the messenger's OrderInfo.
        OrderInfo info = new OrderInfo();
        info.orderId = message.orderId;
        info.orderDate = message.orderDate;
        info.brand = message.brand;
        info.description = message.description;
        info.orderType = message.orderType;
        info.dealerNumber = message.dealerNumber;
        return info;
    }
}
