package de.obnefen.combox.connector.serviceinterface.mapping2;

import de.obnefen.combox.model.BrandGroup;
import de.obnefen.combox.connector.Setting;
import de.obnefen.combox.connector.Connector;
import de.obnefen.combox.connector.ServiceException;
import de.obnefen.combox.connector.service.ServiceInterfaceEvent;
import de.obnefen.combox.connector.service.OrderEventListener;
import de.obnefen.combox.connector.serviceinterface.message.v12.OrderAppendRequestXml;
import de.obnefen.combox.connector.serviceinterface.message.v12.OrderItemXml;
import de.obnefen.combox.connector.serviceinterface.message.v12.OrderSubmitRequestXml;
import de.obnefen.combox.connector.serviceinterface.message.v12.ServiceMessageXml;
import de.obnefen.combox.connector.serviceinterface.message.v12.StockInformationRequestXml;
import de.obnefen.combox.connector.serviceinterface.message.v12.StockInformationRequestXml.StockRequestItemXml;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.stream.IntStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Takes care of publishing events for OG calls to EventService.
 */
public class OrderEventPublisher {

    private static final Logger logger = LoggerFactory.getLogger(OrderEventPublisher.class);

    /** Services known for publishing events (sorted, searched by binary search) */
    private static String[] relevantCommands = { "ORDER_APPEND", "ORDER_SUBMIT", "STOCK_QUERY_DMS" };

    /** Connector reference for registration and configuration data. */
    private Connector registry;

    /**
     * Creates publisher with access to config. No services required.
     * 
     * @param registry reference to registration & configuration data
     */
    OrderEventPublisher(Connector registry) {
        this.registry = registry;
    }

    /**
     * Sends an analytics event for a completed OrderGateway service call to the event service, if the command is one of
     * those published.
     *
     * @param record containing service request, response, duration & status data
     */
    void sendAnalyticsEvent(ServiceCallRecord record) {
        // check if relevant for analytics
        String command = determineCommand(record.getRequest());
        // Arrays.binarySearch needs relevantCommands sorted in ascending order, so new entries
        // must keep that order or lookups silently fail. A negative result means not found, and
        // "Unknown" never matches.
        int pos = Arrays.binarySearch(relevantCommands, command);
        if (pos < 0) {
            logger.debug("Not relevant for analytics: '" + command + "'");
            return;
        }

        // Every failure from here on is caught and logged, so event publishing can never break the
        // order gateway call itself.
        try {
            // request events service
            OrderEventListener eventService = getEventService();
            if (eventService == null) {
                logger.error("OrderGatewayEventService not available. Cannot send event.");
                return;
            }

            // create event
            var event = new ServiceInterfaceEvent(
                    null,
                    UUID.randomUUID().toString(),
                    BrandGroup.of(record.brand).name(),
                    command,
                    (String) registry.getConfig(Setting.accountLogin),
                    registry.getValue(Setting.dmsInitialCountryCode),
                    record.brand,
                    record.getStartTime(),
                    record.getEndTime(),
                    record.getTransactionStatus(),
                    record.getErrorMessage());
            // Items are added before the event is handed to another thread, so the sender always
            // sees a complete event.
            addItems(record.getRequest(), event);

            // async'ly send to service
            CompletableFuture.runAsync(() -> {
                // runAsync uses the common pool, and the caller does not wait for the send to
                // finish.
                try {
                    eventService.onServiceInterfaceEvent(event);
                } catch (ServiceException ex) {
                    logger.error("ServiceException trying to send event: " + ex.getMessage());
                }
            }).exceptionally(ex -> {
                logger.error("Error trying to send event", ex);
                return null;
            });
        } catch (Exception ex) {
            // catch & log anything, don't allow to break execution of OG call
            logger.error("Error trying to send event: " + ex.getMessage());
        }
    }

    /**
     * Depending on request type adds the items of the request to the event.
     * 
     * @param request request object sent to order gateway service
     * @param event   event to populate with items
     */
    private void addItems(ServiceMessageXml request, ServiceInterfaceEvent event) {
        // Request types not listed here produce an event without items.
        if (request instanceof StockInformationRequestXml) {
            StockInformationRequestXml stockinfo = (StockInformationRequestXml) request;
            for (StockRequestItemXml item : stockinfo.stockItems) {
                event.addItem(item.articleId, item.stockRequested);
            }
        } else if (request instanceof OrderSubmitRequestXml) {
            addArticles(((OrderSubmitRequestXml) request).items, event);
        } else if (request instanceof OrderAppendRequestXml) {
            addArticles(((OrderAppendRequestXml) request).items, event);
        }
    }

    /**
     * Adds items that are article type from list of order items to the event.
     * 
     * @param items order items to possibly add to the event
     * @param event event to add items to
     */
    private void addArticles(List<OrderItemXml> items, ServiceInterfaceEvent event) {
        for (OrderItemXml item : items) {
            // Labour-only items are skipped, and only article lines are reported.
            if (item.articleData != null) {
                event.addItem(item.articleData.articleId, item.articleData.units);
            }
        }
    }

    /**
     * Determines the command name from the request class name. To find match in {@link #relevantCommands} list.
     * 
     * @return name of command
     */
    private String determineCommand(ServiceMessageXml request) {
        String cmdname;
        Class<? extends ServiceMessageXml> tpe = request.getClass();

        try {
            // extract usual part of name, e.g. "StockInformationRequestXml" -> "StockInformation"
            String simpleName = request.getClass().getSimpleName();
            // If the class name has no "Request", indexOf returns -1, substring throws, and the
            // command becomes "Unknown".
            String name = simpleName.substring(0, simpleName.indexOf("Request"));

            // separate & uppercase words, e.g. "StockInformation" -> "STOCK_INFORMATION"
            int pos = IntStream.range(1, name.length()) // start at 1 to ignore leading upper case
                    .filter(i -> Character.isUpperCase(name.charAt(i)))
                    .findAny()
                    .getAsInt();
            // Only the split at the first inner capital gets an underscore. For example,
            // "OrderSubmit" gives pos 5, and that yields "ORDER_" + "SUBMIT" = "ORDER_SUBMIT". If
            // there is no inner capital, getAsInt throws and the result is "Unknown".
            String svcname = name.substring(0, pos).toUpperCase() + "_";
            // "StockInformation" would give "STOCK_INFORMATION", so it is renamed to
            // "STOCK_QUERY_DMS" to match the relevantCommands entry.
            if (StockInformationRequestXml.class.equals(tpe)) {
                cmdname = svcname + "QUERY_DMS";
            } else {
                cmdname = svcname + name.substring(pos).toUpperCase();
            }
        } catch (Exception ex) {
            logger.error("Error determining command fpr event: " + ex.getMessage());
            cmdname = "Unknown";
        }

        return cmdname;
    }

    /**
     * Looks up the event service from the connector.
     * 
     * @return event service
     * @throws ServiceException if EventService is not available.
     */
    private OrderEventListener getEventService() {
        // This throws instead of returning null when no EventService is registered.
        OrderEventListener eventService = (OrderEventListener) registry.getService(OrderEventListener.class);
        if (eventService == null) {
            throw new ServiceException("Event service is not available");
        }
        return eventService;
    }
}
