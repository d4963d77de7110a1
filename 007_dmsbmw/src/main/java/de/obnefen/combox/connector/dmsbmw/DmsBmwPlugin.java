/*
 * Connects the plugin framework to a dealer management system over PaSS requests. init builds the
 * HTTP client from the keys collected under type "pass" and registers this instance as the
 * PassConnector. stockInformation and prepare forward one request each. Orders take two calls.
 * createOrder only stores the customer data under a counter-based ID. appendOrder later looks that
 * entry up, fetches part info for the items, sends the order, maps the reply and drops the entry.
 * The pending map and the counter are the state shared between the two calls, and every connector
 * method relies on init having set the client.
 */
package de.obnefen.combox.connector.dmsbmw;

import de.obnefen.combox.connector.ConnectorContext;
import de.obnefen.combox.connector.Plugin;
import de.obnefen.combox.connector.PluginInfo;
import de.obnefen.combox.connector.ServiceRegistration;
import de.obnefen.combox.connector.PluginType;
import de.obnefen.combox.connector.ConnectorException;
import de.obnefen.combox.connector.dmsbmw.message.PaSSRequest;
import de.obnefen.combox.connector.dmsbmw.message.PaSSResponse;
import de.obnefen.combox.connector.dms.PassConnector;
import de.obnefen.combox.connector.dms.OrderInfo;
import de.obnefen.combox.connector.message.OrderResult;
import de.obnefen.combox.connector.message.OrderRequest;
import de.obnefen.combox.connector.message.OrderItem;
import de.obnefen.combox.connector.message.CustomerLookup;
import de.obnefen.combox.connector.message.OrderResponse;
import de.obnefen.combox.connector.message.StockItem;
import de.obnefen.combox.connector.message.StockRequest;
import de.obnefen.combox.connector.message.StockResponse;
import de.obnefen.combox.connector.crypto.DmsConfigManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@PluginInfo(version = 1)
public class DmsBmwPlugin implements Plugin, PassConnector {

    private static final Logger logger = LoggerFactory.getLogger(DmsBmwPlugin.class);

    private PassHttpClient passClient;
    /**
     * Starts at 0, so IDs run "0", "1", "2" and so on; they are unique only within this instance
     * and start over when a new instance is created.
     */
    private AtomicInteger orderCounter = new AtomicInteger(0);
    /**
     * Entries are added by createOrder and removed by appendOrder only after the reply has been
     * mapped; if sending or mapping throws, the entry stays and the same ID can be appended again.
     */
    private Map<String, CustomerLookup> pendingOrders = new HashMap<>();

    @Override
    public Set<ServiceRegistration> init(ConnectorContext connectorContext) {

        try {
            // The keys found for type "pass" are handed to the client as its keystore passwords.
            Set<String> keystorePasswords = DmsConfigManager.collectKeysByType("pass", connectorContext);
            // The client constructor throws ConnectorException if the JAXB context cannot be
            // built, which lands in the catch below.
            passClient = new PassHttpClient(connectorContext, keystorePasswords);

            Set<ServiceRegistration> registrations = new HashSet<>();
            ServiceRegistration reg = new ServiceRegistration();
            reg.serviceInterface = PassConnector.class;
            // Registers this object itself, so calls through PassConnector reach the methods
            // below, using the client set just above.
            reg.service = this;
            registrations.add(reg);

            return registrations;
        } catch (ConnectorException e) {
            // On failure an empty set is returned, so no PassConnector service is registered and
            // the client field stays unset.
            logger.error("DmsBMW will not be available");
        }

        return Collections.emptySet();
    }

    @Override
    public void afterInitialization() {
    }

    @Override
    public void settingsChanged() {
    }

    @Override
    public void statusChanged() {
    }

    @Override
    public void shutdown(boolean restart) {
    }

    public PluginType getPluginType() {
        return PluginType.DMS;
    }

    @Override
    public void prepare(OrderInfo connectionContext) {

        // The reply is discarded; prepare only fails if sendRequest throws, for example when the
        // DMS answers with error level.
        PaSSRequest request = VersionRequests.buildVersionRequest(connectionContext);

        passClient.sendRequest(request, connectionContext);
    }

    @Override
    public StockResponse stockInformation(StockRequest stockQuery, OrderInfo connectionContext) {

        PaSSRequest request = PaSSMessages.buildPartPriceRequest(stockQuery, connectionContext);
        PaSSResponse response = passClient.sendRequest(request, connectionContext);

        // The part price reply is mapped back against the original query so that results match the
        // requested stock items.
        return PaSSMessages.buildItemResult(response, stockQuery);
    }

    /**
     * The order is always accepted without contacting the DMS. The request is only held under a
     * new ID until appendOrder sends it.
     */
    @Override
    public OrderResult createOrder(CustomerLookup orderRequest, OrderInfo connectionContext) {

        String orderId = nextOrderId();

        OrderResult result = new OrderResult();
        result.orderAccepted = true;
        result.orderId = orderId;

        pendingOrders.put(orderId, orderRequest);

        return result;

    }

    @Override
    public OrderResponse appendOrder(OrderRequest orderConfirmation, OrderInfo connectionContext) {

        String orderId = orderConfirmation.orderId;
        CustomerLookup orderRequest = pendingOrders.get(orderId);
        // Happens for an ID that createOrder never issued or one already removed by a successful
        // earlier append.
        if (orderRequest == null) {
            throw new ConnectorException("Order ID '" + orderId + "' unknown");
        }

        // Get part info before final order
        Map<String, PartInfo> partInfos = fetchStockParts(orderRequest, orderConfirmation, connectionContext);

        // The part infos, keyed by article ID, decide which items are transmitted and later which
        // items are reported as accepted.
        PaSSRequest request = OrderMapper.buildOrderRequest(orderRequest, orderConfirmation, partInfos,
                connectionContext);

        PaSSResponse response = passClient.sendRequest(request, connectionContext);

        OrderResponse orderResult = OrderMapper.toOrderResult(response, partInfos, orderConfirmation);

        // Removal comes after mapping, so any exception above keeps the order pending.
        pendingOrders.remove(orderId);

        return orderResult;
    }

    private String nextOrderId() {
        int i = orderCounter.getAndIncrement();
        return Integer.toString(i);
    }

	/**
	 * Builds a stock query with the customer fields of the stored request and one StockItem per
	 * confirmed item, asking for its units. It sends that query as a part price request and
	 * collects the reply into part infos for the customer number. OrderMapper then reads this map
	 * by article ID.
	 */
	private Map<String, PartInfo> fetchStockParts(CustomerLookup orderRequest, OrderRequest orderConfirmation, OrderInfo connectionContext) {

        StockRequest stockQuery = new StockRequest();
        stockQuery.brand = orderRequest.brand;
        stockQuery.dealerId = orderRequest.dealerId;
        stockQuery.customerContract = orderRequest.customerContract;
        stockQuery.customerNumber = orderRequest.customerNumber;

		List<OrderItem> items = orderConfirmation.items;
		for (OrderItem item : items) {

			StockItem stockItem = new StockItem();
			stockItem.articleId = item.articleId;
			stockItem.itemId = item.itemId;
			stockItem.stockRequested = item.units;
			stockQuery.stockItems.add(stockItem);
		}

		PaSSRequest request = PaSSMessages.buildPartPriceRequest(stockQuery, connectionContext);
	    PaSSResponse response = this.passClient.sendRequest(request, connectionContext);

        return PaSSMessages.collectPartInfo(response, orderRequest.customerNumber);
	}
}
