/*
 * Implements the VW dms connector: init builds the XML converter, the stock and order converters
 * and the HTTP client from the connector context, and registers this object as the LegacyConnector
 * service. Each service call follows one path: a converter builds the request object, it is turned
 * into XML, DmsHttpClient posts it, and the response XML is parsed back into the connector's
 * message types. Order calls resolve the configured order categories first and set the category
 * into the request before marshalling. The service methods are synchronized on the plugin, so the
 * shared converters and client serve one thread at a time.
 */
package de.obnefen.combox.connector.dmsvw;

import de.obnefen.combox.connector.Setting;
import de.obnefen.combox.connector.ConnectorContext;
import de.obnefen.combox.connector.ConnectorException;
import de.obnefen.combox.connector.ServiceRegistration;
import de.obnefen.combox.connector.Plugin;
import de.obnefen.combox.connector.PluginInfo;
import de.obnefen.combox.connector.Result2;
import de.obnefen.combox.connector.crypto.DmsConfigManager;
import de.obnefen.combox.connector.dms.ConnectCheckInfo;
import de.obnefen.combox.connector.dms.LegacyConnector;
import de.obnefen.combox.connector.message.OrderDetail;
import de.obnefen.combox.connector.message.OrderDetailRequest;
import de.obnefen.combox.connector.message.OrderListResponse;
import de.obnefen.combox.connector.message.OrderRequest;
import de.obnefen.combox.connector.message.OrderResponse;
import de.obnefen.combox.connector.message.StockItem;
import de.obnefen.combox.connector.message.StockRequest;
import de.obnefen.combox.connector.message.StockResponse;
import de.obnefen.combox.connector.message.VehicleRequest;
import de.obnefen.combox.connector.dmsvw.message.request.getorder.GetOrderRequest;
import de.obnefen.combox.connector.dmsvw.message.request.listorder.ListOrderRequest;
import de.obnefen.combox.connector.dmsvw.message.request.updateorder.UpdateOrderRequest;
import de.obnefen.combox.connector.dmsvw.message.response.getorder.GetOrderResponse;
import de.obnefen.combox.connector.dmsvw.message.response.listorder.ListOrderResponse;
import de.obnefen.combox.connector.dmsvw.message.response.updateorder.UpdateOrderResponse;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Contains all the methods for exchanging data with the VW dms.
 */
@PluginInfo(version = 1)
public class DmsVwPlugin implements Plugin, LegacyConnector {

    private static final Logger LOG = LoggerFactory.getLogger(DmsVwPlugin.class);

    /**
     * All collaborators are assigned only in init, so every service method needs a successful
     * init call first.
     */
    private DmsHttpClient dmsClient;
    private StockConverter stockService;
    private OrderConverter requestBuilder;
    private ConnectorContext connector;
    private DmsXmlConverter xmlConverter;

    /**
     * SHOP_DATA is passed to postToDms as the command detail for stock requests; order requests
     * use the converted order category instead.
     */
    public static final String SHOP_DATA = "ShopData";
    public static final String WORKSHOP_ORDER = "WorkshopOrder";
    public static final String SPAREPART_ORDER = "SparepartOrder";
    public static final String WSO = "WSO";
    public static final String SPO = "SPO";


    /**
     * An exception while building the collaborators returns an empty set. The plugin is then not
     * registered as LegacyConnector, and the host does not fail.
     */
    @Override
    public Set<ServiceRegistration> init(ConnectorContext connector) {
        // The collaborators are built before the registration, so a constructor failure, such as a
        // JAXB setup error raised as ConnectorException, ends in the catch before any registration
        // is created.
        try {
            this.connector = connector;
            this.xmlConverter = new DmsXmlConverter();
            this.stockService = new StockConverter(connector);
            this.requestBuilder = new OrderConverter(connector);
            // Key file names of the LegacyConnector type are collected from the context and handed
            // to the HTTP client, which passes them on to its superclass.
            Set<String> files = DmsConfigManager.collectKeysByType(LegacyConnector.connectorKey, connector);
            this.dmsClient = new DmsHttpClient(connector, files);
            Set<ServiceRegistration> rtr = new HashSet<>();
            ServiceRegistration registration = new ServiceRegistration();
            registration.serviceInterface = LegacyConnector.class;
            registration.service = this;
            rtr.add(registration);
            return rtr;
        }
        catch (Exception e) {
            LOG.error("DmsVW will not be available", e);
            return Collections.emptySet();
        }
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

    /**
     * This reports OK unconditionally, even when init failed.
     */
    @Override
    public synchronized Result2 getStatus() {
        return Result2.okResult;
    }

    @Override
    public synchronized void prepare(ConnectCheckInfo params) {
        // Builds a one-item stock request for the check item and sends it through
        // stockInformation, discarding the result; the monitor is reentrant, so calling another
        // synchronized method here does not block.
        StockRequest request = new StockRequest();
        request.brand = params.brand;
        request.dealerId = "24067";
        StockItem stock = new StockItem();
        stock.itemId = "0";
        stock.articleId = getCheckItem(params);
        stock.stockRequested = 1;
        request.stockItems.add(stock);
        try {
            stockInformation(request, params);
        }
        catch (NullPointerException ignore) {
        }
    }

    /**
     * The per-call connectCheckItem wins. A null, empty or whitespace-only value falls back to the
     * dmsBbConnectivityCheckItem setting.
     */
    private String getCheckItem(ConnectCheckInfo params) {
        String connectCheckItem = params.connectCheckItem;
        if (StringUtils.isBlank(connectCheckItem)) {
            connectCheckItem = this.connector.getSetting(Setting.dmsBbConnectivityCheckItem);
        }
        return connectCheckItem;
    }

    @Override
    public synchronized StockResponse stockInformation(StockRequest request, ConnectCheckInfo params) {
        // An empty item list returns an empty StockResponse without contacting the dms; otherwise
        // exactly one post carries all items.
        if (request.stockItems.isEmpty()) {
            LOG.debug("Stock items list is empty");
            return new StockResponse();
        }

        final String requestXml = this.stockService.buildStockRequest(request, params);
        String responseXml = this.dmsClient.postToDms(requestXml, params, SHOP_DATA);
        return this.stockService.parseStockResponse(responseXml, request);
    }

    @Override
    public synchronized OrderListResponse listOrders(VehicleRequest request, ConnectCheckInfo params) {
        OrderListResponse rtr = new OrderListResponse();
        // successful starts as true; both helpers receive rtr and add their results to it.
        rtr.successful = true;
        String[] orderCategories = getOrderCategories(params);

        // A set dmsOrderId switches from listing to fetching that one order; both branches query
        // every configured category.
        if (request.dmsOrderId != null) {
            fetchOrderById(request, rtr, orderCategories, params);
        }
        else {
            listOrdersFor(request, rtr, orderCategories, params);
        }
        return rtr;
    }

    private void fetchOrderById(VehicleRequest request, OrderListResponse rtr, String[] orderCategories,
        ConnectCheckInfo params) {
        GetOrderRequest getOrderRequest = this.requestBuilder.buildGetOrderRequest(request.dmsOrderId, params);
        // With categories "WSO_SPO" this loop posts twice, once per category, and each response is
        // added to the same rtr. The one request object is reused, so dtd must be set before toXml
        // in each pass, or the previous category would be sent again.
        for (String category : orderCategories) {
            String orderCategory = this.requestBuilder.toOrderCategory(category);
            getOrderRequest.command.request.dtd = orderCategory;
            String getOrderXml = this.xmlConverter.toXml(getOrderRequest);
            String getOrderResponseXml = this.dmsClient.postToDms(getOrderXml, params, orderCategory);
            GetOrderResponse getOrderResponse = this.xmlConverter.parseGetOrderResponse(getOrderResponseXml);
            this.requestBuilder.addOrder(getOrderResponse, rtr, request);
        }
        // Dealer info is applied once, after all categories have been added.
        this.requestBuilder.applyDealerInfo(rtr, request);
    }

    private void listOrdersFor(VehicleRequest request, OrderListResponse rtr, String[] orderCategories,
        ConnectCheckInfo params) {

        ListOrderRequest listOrderRequest = this.requestBuilder.buildListOrderRequest(request, params);
        // Same per-category pattern as fetchOrderById: the list request is built once and its dtd
        // is overwritten for each category before marshalling.
        for (final String category : orderCategories) {
            String orderCategory = this.requestBuilder.toOrderCategory(category);
            listOrderRequest.command.request.dtd = orderCategory;
            final String listOrderXml = this.xmlConverter.toXml(listOrderRequest);
            String listOrderResponseXml = this.dmsClient.postToDms(listOrderXml, params, orderCategory);
            ListOrderResponse listOrderResponse = this.xmlConverter.parseListOrderResponse(listOrderResponseXml);
            this.requestBuilder.addOrders(listOrderResponse, rtr, request);
        }
        this.requestBuilder.applyDealerInfo(rtr, request);
    }

    @Override
    public synchronized OrderDetail getOrder(OrderDetailRequest request, ConnectCheckInfo params) {
        // Only one category is queried here: the one named in the request, after checkCategory
        // confirms it is among the configured ones. The converted category serves both as the
        // request dtd and as the command detail of the post.
        String[] orderCategories = getOrderCategories(params);
        checkCategory(request.dmsOrderCategory, orderCategories);
        GetOrderRequest getOrderRequest = this.requestBuilder.buildGetOrderRequest(request.dmsOrderId, params);
        String orderCategory = this.requestBuilder.toOrderCategory(request.dmsOrderCategory);
        getOrderRequest.command.request.dtd = orderCategory;
        String getOrderXml = this.xmlConverter.toXml(getOrderRequest);
        String getOrderResponseXml = this.dmsClient.postToDms(getOrderXml, params, orderCategory);
        GetOrderResponse getOrderResponse = this.xmlConverter.parseGetOrderResponse(getOrderResponseXml);
        // toOrderDetail receives the brand from the connect info and the requested order id along
        // with the parsed response.
        return this.requestBuilder.toOrderDetail(getOrderResponse, params.brand, request.dmsOrderId);
    }

    @Override
    public synchronized OrderResponse appendOrder(OrderRequest request, ConnectCheckInfo params) {
        // Follows the getOrder path with an update request instead; the parsed update response
        // becomes an OrderResponse through toUpdateResult.
        String[] orderCategories = getOrderCategories(params);
        checkCategory(request.dmsOrderCategory, orderCategories);
        UpdateOrderRequest updateOrderRequest = this.requestBuilder.buildUpdateOrderRequest(request, params);
        String orderCategory = this.requestBuilder.toOrderCategory(request.dmsOrderCategory);
        updateOrderRequest.command.request.dtd = orderCategory;
        String updateOrderXml = this.xmlConverter.toXml(updateOrderRequest);
        String updateOrderResponseXml = this.dmsClient.postToDms(updateOrderXml, params, orderCategory);
        UpdateOrderResponse updateOrderResponse = this.xmlConverter.parseUpdateOrderResponse(updateOrderResponseXml);
        return this.requestBuilder.toUpdateResult(updateOrderResponse);
    }

    /**
     * Categories are separated by "_", so "WSO_SPO" yields ["WSO", "SPO"]. A null parameter falls
     * back to the dmsBbDefaultOrderCategory setting. That setting must then be non-null, or split throws a
     * NullPointerException.
     */
    private String[] getOrderCategories(ConnectCheckInfo params) {
        String orderCategory = params.orderCategory;
        if (orderCategory == null) {
            orderCategory = this.connector.getSetting(Setting.dmsBbDefaultOrderCategory);
        }
        return orderCategory.split("_");
    }

    /**
     * A null category is accepted unchecked, with only a warning. A non-null one must equal a
     * configured category exactly, case included, or ConnectorException is thrown.
     */
    private void checkCategory(String orderCategory, String[] legalCategories) {
        if (orderCategory == null) {
            LOG.warn("No order category provided, assuming COMbox update during daily business. Should not happen again after new start of WebEPC.");
            return;
        }
        // the configured categories are not sorted, so a linear search is used
        if (!Arrays.asList(legalCategories).contains(orderCategory)) {
            throw new ConnectorException("Provided order category not configured: '" + orderCategory + "'");
        }
    }
}
