/*
 * Translates in both directions between connector-side order and stock objects and the version 1.0
 * order-gateway XML classes. The methods that return an OrderGatewayMessageXml take a DMS result
 * or a request identifier, check required fields, throw ConnectorException where one is missing,
 * and finish through wrapRequest, which stamps app id, auth token and request id and puts the
 * message in an envelope. createOrderSubmit and createOrderAppend go the other way: they copy a
 * retrieved order XML into an edit or order request, with copyItemFields filling item prices and
 * the apply*Totals helpers filling totals. The get*ErrMessageCreator factories hand out builders
 * for error-only replies. Every method is static and no state is kept between calls.
 */
package de.obnefen.combox.connector.ordergateway.message.v_1_0;

import de.obnefen.combox.support.UtcDates;
import de.obnefen.combox.connector.crypto.types.Severity;
import de.obnefen.combox.connector.crypto.types.OrderSource;
import de.obnefen.combox.connector.crypto.types.Scope;
import de.obnefen.combox.connector.ConnectorContext;
import de.obnefen.combox.connector.message.DmsCommands;
import de.obnefen.combox.connector.message.OrderRequest;
import de.obnefen.combox.connector.message.PriceBase;
import de.obnefen.combox.connector.message.OrderDetailRequest;
import de.obnefen.combox.connector.message.OrderDetail;
import de.obnefen.combox.connector.message.OrderSummary;
import de.obnefen.combox.connector.message.OrderItem;
import de.obnefen.combox.connector.message.VehicleRequest;
import de.obnefen.combox.connector.message.OrderListResponse;
import de.obnefen.combox.connector.message.OrderReference;
import de.obnefen.combox.connector.message.OrderIdentifier;
import de.obnefen.combox.connector.message.OrderEditRequest;
import de.obnefen.combox.connector.message.ItemResult;
import de.obnefen.combox.connector.message.StockRequest;
import de.obnefen.combox.connector.message.StockResponse;
import de.obnefen.combox.connector.message.StockResponseItem;
import de.obnefen.combox.connector.message.StockEntry;
import de.obnefen.combox.connector.message.BaseRequest;
import de.obnefen.combox.connector.service.ServiceInterfaceArticle;
import de.obnefen.combox.connector.service.ServiceInterfaceEvent;
import de.obnefen.combox.connector.ordergateway.message.v_1_0.gen.Address;
import de.obnefen.combox.connector.ordergateway.message.v_1_0.gen.CommandsAvailableResultRequestXml;
import de.obnefen.combox.connector.ordergateway.message.v_1_0.gen.Description;
import de.obnefen.combox.connector.ordergateway.message.v_1_0.gen.Discount;
import de.obnefen.combox.connector.ordergateway.message.v_1_0.gen.Extension;
import de.obnefen.combox.connector.ordergateway.message.v_1_0.gen.GetArticleData;
import de.obnefen.combox.connector.ordergateway.message.v_1_0.gen.GetItem;
import de.obnefen.combox.connector.ordergateway.message.v_1_0.gen.GetLabourData;
import de.obnefen.combox.connector.ordergateway.message.v_1_0.gen.Message;
import de.obnefen.combox.connector.ordergateway.message.v_1_0.gen.Mileage;
import de.obnefen.combox.connector.ordergateway.message.v_1_0.gen.OrderGatewayMessageXml;
import de.obnefen.combox.connector.ordergateway.message.v_1_0.gen.OrderGetResultRequestXml;
import de.obnefen.combox.connector.ordergateway.message.v_1_0.gen.OrderListResultRequestXml;
import de.obnefen.combox.connector.ordergateway.message.v_1_0.gen.OrderNotifyResultXml;
import de.obnefen.combox.connector.ordergateway.message.v_1_0.gen.OrderRetrieveRequestXml;
import de.obnefen.combox.connector.ordergateway.message.v_1_0.gen.OrderRetrieveResponseXml;
import de.obnefen.combox.connector.ordergateway.message.v_1_0.gen.OrderTransferredRequestXml;
import de.obnefen.combox.connector.ordergateway.message.v_1_0.gen.OrderType;
import de.obnefen.combox.connector.ordergateway.message.v_1_0.gen.Payment;
import de.obnefen.combox.connector.ordergateway.message.v_1_0.gen.PriceWithSource;
import de.obnefen.combox.connector.ordergateway.message.v_1_0.gen.RequestXml;
import de.obnefen.combox.connector.ordergateway.message.v_1_0.gen.RetrieveArticleData;
import de.obnefen.combox.connector.ordergateway.message.v_1_0.gen.RetrieveItem;
import de.obnefen.combox.connector.ordergateway.message.v_1_0.gen.RetrieveLabourData;
import de.obnefen.combox.connector.ordergateway.message.v_1_0.gen.ServiceInterfaceEventXml;
import de.obnefen.combox.connector.ordergateway.message.v_1_0.gen.StockInformationResultRequestXml;
import de.obnefen.combox.connector.ordergateway.message.v_1_0.gen.Totals;
import de.obnefen.combox.connector.ConnectorException;
import de.obnefen.combox.connector.Setting;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class OrderGatewayMessageConverter {
    /**
     * Rejects a null result or an empty command list with the same exception text. Otherwise every
     * command is appended in order, and dealer and country are always taken from the request,
     * never from the DMS result.
     */
    public static OrderGatewayMessageXml convertCommandsAvailable(DmsCommands commands, BaseRequest commandsAvailableRequest) {
        if (commands == null || commands.commands.size() == 0)
            throw new ConnectorException("Response from DMS is null");

        CommandsAvailableResultRequestXml commandsAvailableXml = new CommandsAvailableResultRequestXml();
        commandsAvailableXml.setDealerId(commandsAvailableRequest.dealerId);
        commandsAvailableXml.setCountry(commandsAvailableRequest.countryISO3);
        commandsAvailableXml.getCommands().addAll(commands.commands);
        return wrapRequest(commandsAvailableXml, commandsAvailableRequest.appId, commandsAvailableRequest.authToken, commandsAvailableRequest.requestId);
    }

    /**
     * Dealer and country prefer non-blank DMS values and fall back to the request's. The top-level
     * message is set only when both text and severity are present. Each stock item becomes one XML
     * item with price, divisor, stores, error flag and a combined message.
     */
    public static OrderGatewayMessageXml convertStockInformation(StockResponse stockInformation, StockRequest
            stockInformationRequest, ConnectorContext containerApi) {
        if (stockInformation == null) {
            throw new ConnectorException("Response from DMS is null");
        }

        StockInformationResultRequestXml stockInformationXml = new StockInformationResultRequestXml();

        stockInformationXml.setDealerId(pickDealerId(stockInformation.dealerId, stockInformationRequest.dealerId));

        stockInformationXml.setCountry(pickCountry(stockInformation.country, stockInformationRequest.countryISO3));

        // buildMessage returns null when either text or severity is missing, so a text without a
        // result severity is not sent.
        stockInformationXml.setMessage(buildMessage(stockInformation.message, stockInformation.result));

        // The three Nora flags are read from the connector settings through containerApi on each
        // call, not from the DMS result.
        stockInformationXml.setNoraSettings(new StockInformationResultRequestXml.NoraSettings());
        stockInformationXml.getNoraSettings().setFakeAvailability(containerApi.getSetting(Setting.dmsStockQueryAvailabilityFake));
        stockInformationXml.getNoraSettings().setShowStock(containerApi.getSetting(Setting.dmsStockQueryReportStock));
        stockInformationXml.getNoraSettings().setShowPrice(containerApi.getSetting(Setting.dmsStockQueryReportPrice));
        // items must be a non-null list; an empty list yields a reply with no items but still with
        // settings and message.
        for (StockResponseItem siItem : stockInformation.items) {
            StockInformationResultRequestXml.Item innerItem = new StockInformationResultRequestXml.Item();
            innerItem.setItemId(siItem.itemId);
            innerItem.setDescription(buildDescription(siItem.description, siItem.descriptionLanguage));
            // The price element is created only when a value is present; the currency is copied
            // with it as is, even when null.
            if (siItem.price != null) {
                innerItem.setPrice(new StockInformationResultRequestXml.Item.Price());
                innerItem.getPrice().setValue(siItem.price);
                innerItem.getPrice().setCurrency(siItem.priceCurrency);
            }
            innerItem.setDivisor(siItem.divisor);

            // Stores are mapped one by one through toStore, keeping the order given by the DMS.
            for (StockEntry siStore : siItem.stores) {
                innerItem.getStore().add(toStore(siStore));
            }
            // Only a true flag is written, so a false flag leaves the item's error field at its
            // default rather than setting it to false.
            if (siItem.error) {
                innerItem.setError(Boolean.TRUE);
            }
            // A message element is built when either text is non-null. The level is INFO when only
            // a comment exists, otherwise the item's result severity. A message that is non-null
            // but blank still selects the result severity, yet its text falls back to the comment.
            if (siItem.message != null || siItem.comment != null) {
                innerItem.setMessage(new Message());
                innerItem.getMessage().setLevel(siItem.message == null ? Severity.INFO : siItem.result);
                String messageAndComment = siItem.message;
                // Text rules: message null and comment "reorder" gives "reorder"; message "Low
                // stock" and comment "reorder" gives "Low stock / reorder"; message "Low stock"
                // and comment null or blank gives "Low stock".
                if (StringUtils.isBlank(siItem.message)) {
                    messageAndComment = siItem.comment;
                } else if (StringUtils.isNotBlank(siItem.comment)) {
                    messageAndComment = siItem.message + " / " + siItem.comment;
                }
                innerItem.getMessage().setValue(messageAndComment);
            }
            stockInformationXml.getItems().add(innerItem);
        }
        return wrapRequest(stockInformationXml, stockInformationRequest.appId, stockInformationRequest.authToken, stockInformationRequest.requestId);
    }

    /**
     * Maps one stock entry. A LOCAL location becomes Scope.local, every other non-null location
     * becomes Scope.remote, and a null location leaves the type unset.
     */
    private static StockInformationResultRequestXml.Item.Store toStore(StockEntry siStore) {
        StockInformationResultRequestXml.Item.Store store = new StockInformationResultRequestXml.Item.Store();
        store.setId(siStore.id);
        if (siStore.location != null) {
            switch (siStore.location) {
                case LOCAL:
                    store.setType(Scope.local);
                    break;
                default:
                    store.setType(Scope.remote);
            }
        }
        // Stock, availability and storage are copied unchanged, including null values.
        store.setStock(siStore.stock);
        store.setAvailable(siStore.available);
        store.setStorage(siStore.storage);

        // shippingOnHasTime selects the UTC date-time formatter or the date-only formatter; a null
        // shippingOn leaves the element unset.
        if (siStore.shippingOn != null) {
            if (siStore.shippingOnHasTime) {
                store.setShippingOn(UtcDates.formatUtcDateTime(siStore.shippingOn));
            } else {
                store.setShippingOn(UtcDates.formatUtcDate(siStore.shippingOn));
            }
        }

        return store;
    }

    /**
     * Builds the order-list reply. Dealer and country prefer the DMS values when non-blank. Every
     * order must carry an orderId and an editable flag, otherwise the whole conversion throws and
     * no reply is built.
     */
    public static OrderGatewayMessageXml convertOrderList(OrderListResponse orderList, VehicleRequest orderListRequest) {
        if (orderList == null) {
            throw new ConnectorException("Response from DMS is null");
        }

        OrderListResultRequestXml orderListXml = new OrderListResultRequestXml();

        // This writes back into the passed OrderListResponse, so after the call the caller's
        // object holds the "No orders found" text at WARNING. An empty but non-null orders list
        // does not trigger it and yields a reply with no orders and no message.
        if (orderList.orders == null && orderList.message == null) {
            orderList.message = "No orders found";
            orderList.result = Severity.WARNING;
        }

        // The level is taken from orderList.result unchanged; unlike buildMessage, a message is
        // sent here even when no severity is set.
        if (orderList.message != null) {
            Message message = new Message();
            message.setValue(orderList.message);
            message.setLevel(orderList.result);
            orderListXml.setMessage(message);
        }

        orderListXml.setDealerId(pickDealerId(orderList.dealerId, orderListRequest.dealerId));

        orderListXml.setCountry(pickCountry(orderList.country, orderListRequest.countryISO3));

        // A null orders list is allowed here and simply adds no orders.
        if (orderList.orders != null) {
            for (OrderSummary orderItem : orderList.orders) {
                OrderListResultRequestXml.Order order = new OrderListResultRequestXml.Order();
                // The order is added before its fields are checked; if a check throws, the
                // exception discards the local reply, so the partial entry never leaves this
                // method.
                orderListXml.getOrders().add(order);

                if (orderItem.orderId == null) {
                    throw new ConnectorException("Order without orderId");
                }
                order.setOrderId(orderItem.orderId);
                order.setDmsOrderCategory(orderItem.dmsOrderCategory);
                order.setCreationDate(UtcDates.formatUtcDateTime(orderItem.orderDate));
                // editable is a wrapper type; a null value is rejected rather than sent as false.
                if (orderItem.editable == null) {
                    throw new ConnectorException("'editable' should not be null");
                }
                order.setEditable(orderItem.editable);
                order.setStatus(orderItem.status);
                order.setBrand(orderItem.brand);
                order.setCustomerNumber(orderItem.customerNumber);
                order.setCustomerRef(orderItem.customerReference);
                // stripToNull trims the name and turns an empty or whitespace-only name into null:
                // "  Smith " becomes "Smith" and "   " becomes null.
                order.setCustomerName(StringUtils.stripToNull(orderItem.customerName));
                order.setBillingAddress(orderItem.billingAddress);
                order.setDeliveryAddress(orderItem.deliveryAddress);
                order.setVin(orderItem.vin);
                order.setLicensePlate(orderItem.licensePlate);
                order.setVehicleRegistration(orderItem.vehicleRegistration);
                // buildMileage and buildOrderType return null when the mileage value or the order
                // type is missing, so a unit or a customer contract on its own is dropped.
                order.setMileage(buildMileage(orderItem.mileage, orderItem.mileageUnit));
                order.setOrderType(buildOrderType(orderItem.orderType, orderItem.customerContract));
            }
        }
        return wrapRequest(orderListXml, orderListRequest.appId, orderListRequest.authToken, orderListRequest.requestId);
    }

    /**
     * Converts one order's details. A message without an orderId is accepted only at ERROR
     * severity and yields a reply with the message and no order; every other case without an
     * orderId throws. Otherwise header fields, extensions, payments and items are mapped, and the
     * order currency may be filled from article item currencies.
     */
    public static OrderGatewayMessageXml convertOrderGet(OrderDetail orderGetResult, OrderDetailRequest orderGetRequest) {
        if (orderGetResult == null) {
            throw new ConnectorException("Response from DMS is null");
        }

        OrderGetResultRequestXml orderXml = new OrderGetResultRequestXml();

        if (orderGetResult.message != null) {
            Message message = new Message();
            message.setValue(orderGetResult.message);
            message.setLevel(orderGetResult.result);
            // The message is attached before the orderId check, so the early return below carries
            // it.
            orderXml.setMessage(message);

            // if orderId is null and message is set - do not convert to xml
            if (orderGetResult.orderId == null) {
                if (Severity.ERROR == orderGetResult.result) {
                    // Early return: the reply has the message but no Order element.
                    return wrapRequest(orderXml, orderGetRequest.appId, orderGetRequest.authToken, orderGetRequest.requestId);
                }
                // Any non-ERROR severity, including a null one, ends here when the orderId is
                // missing.
                throw new ConnectorException("Order without orderId");
            }
        }

        if (orderGetResult.orderId == null) {
            // Reached only when no message was given, since a set message with a null orderId has
            // already returned or thrown above.
            throw new ConnectorException("Order without orderId and error message");

        }

        OrderGetResultRequestXml.Order orderXmlOrder = new OrderGetResultRequestXml.Order();
        // The order element is attached first and filled afterwards; an exception further down
        // discards the whole reply.
        orderXml.setOrder(orderXmlOrder);

        // if country and dealerId not set - send UNKNOWN
        orderXmlOrder.setDealerId(orderGetResult.dealerId != null ? orderGetResult.dealerId : "UNKNOWN");
        // The country falls back to "UNKNOWN" when null or blank, while the dealer id falls back
        // only when null, so a blank dealer id is sent unchanged.
        orderXmlOrder.setCountry(pickCountry(orderGetResult.country, "UNKNOWN"));
        orderXmlOrder.setOrderId(orderGetResult.orderId);
        orderXmlOrder.setDmsOrderCategory(orderGetResult.dmsOrderCategory);
        // The creation date is optional here; a null orderDate leaves the element unset.
        if (orderGetResult.orderDate != null) {
            orderXmlOrder.setCreationDate(UtcDates.formatUtcDateTime(orderGetResult.orderDate));
        }
        if (orderGetResult.editable == null) {
            throw new ConnectorException("'editable' should not be null");
        }
        // A null editable flag has already thrown, so the unboxed value is always present here.
        orderXmlOrder.setEditable(orderGetResult.editable);
        orderXmlOrder.setStatus(orderGetResult.status);
        orderXmlOrder.setBrand(orderGetResult.brand);
        orderXmlOrder.setVoucherId(orderGetResult.voucherId);
        orderXmlOrder.setCustomerNumber(orderGetResult.customerNumber);
        orderXmlOrder.setCustomerRef(orderGetResult.customerReference);
        orderXmlOrder.setCustomerName(StringUtils.stripToNull(orderGetResult.customerName));
        orderXmlOrder.setBillingAddress(orderGetResult.billingAddress);
        orderXmlOrder.setDeliveryAddress(orderGetResult.deliveryAddress);
        orderXmlOrder.setVin(orderGetResult.vin);
        orderXmlOrder.setLicensePlate(orderGetResult.licensePlate);
        orderXmlOrder.setVehicleRegistration(orderGetResult.vehicleRegistration);
        orderXmlOrder.setMileage(buildMileage(orderGetResult.mileage, orderGetResult.mileageUnit));
        orderXmlOrder.setOrderType(buildOrderType(orderGetResult.orderType, orderGetResult.customerContract));
        orderXmlOrder.setShippingType(orderGetResult.shippingType);
        orderXmlOrder.setDesiredShippingOn(orderGetResult.desiredShippingOn);
        orderXmlOrder.setCurrency(orderGetResult.currency);
        orderXmlOrder.setEditor(orderGetResult.editor);
        orderXmlOrder.setExecuter(orderGetResult.executer);
        // customerComment wins whenever it is non-null, even when empty; the plain comment is used
        // only when customerComment is null.
        orderXmlOrder.setCustomerComment(orderGetResult.customerComment != null ? orderGetResult.customerComment : orderGetResult.comment);

        // Extensions and payments are copied only when present and non-empty, so null lists from
        // the DMS are accepted.
        if (orderGetResult.extensions != null && orderGetResult.extensions.size() > 0) {
            orderXmlOrder.getExtensions().addAll(toExtensionXmls(orderGetResult.extensions));
        }

        if (orderGetResult.payments != null && !orderGetResult.payments.isEmpty()) {
            orderXmlOrder.getPayments().addAll(toPaymentXmls(orderGetResult.payments));
        }

        // items must be a non-null list; an empty list gives an order with no items.
        for (OrderItem orderLineItem : orderGetResult.items) {

            // Each item needs an articleId or an operationId. When both are set, the item is
            // mapped as an article and the operationId is not used.
            if (orderLineItem.articleId == null && orderLineItem.operationId == null) {
                throw new ConnectorException("Order item '" + orderLineItem.itemId + "' has neither articleId nor operationId");
            }
            GetItem getItem = new GetItem();

            getItem.setItemId(orderLineItem.itemId);
            // The item type is copied unchanged and does not decide the branch; the branch is
            // chosen by which id is present.
            getItem.setItemType(orderLineItem.itemType);
            if (orderLineItem.articleId != null) {
                getItem.setArticleData(new GetArticleData());
                getItem.getArticleData().setArticleId(orderLineItem.articleId);
                getItem.getArticleData().setDescription(buildDescription(orderLineItem.description, orderLineItem.descriptionLanguage));
                getItem.getArticleData().setManufacturer(orderLineItem.manufacturer);
                getItem.getArticleData().setUnits(orderLineItem.units);
                // buildPrice prefers the retail price with its source and falls back to the plain
                // price without a source.
                getItem.getArticleData().setPrice(buildPrice(orderLineItem.retailPrice, orderLineItem.retailPriceSource, orderLineItem.price));

                // && binds before ||, so this is true exactly when one of amount and percent is
                // null; amount 5.0 with percent null throws, both set or both null pass.
                if (orderLineItem.discountAmount != null && orderLineItem.discountPercent == null
                        || orderLineItem.discountAmount == null && orderLineItem.discountPercent != null) {
                    throw new ConnectorException("Item '" + orderLineItem.itemId
                            + "' has discountAmount without discountPercent or discountPercent without discountAmount");
                }
                getItem.getArticleData().setDiscount(buildDiscount(orderLineItem.discountAmount, orderLineItem.discountPercent));
                // The additional discount is not checked and may carry only one half.
                getItem.getArticleData().setAdditionalDiscount(buildDiscount(orderLineItem.additionalDiscountAmount, orderLineItem.additionalDiscountPercent));
                getItem.getArticleData().setTaxRate(orderLineItem.taxRate);
                getItem.getArticleData().setCategory(orderLineItem.category);
                getItem.getArticleData().setDiscountGroup(orderLineItem.discountGroup);
                getItem.getArticleData().setVin(orderLineItem.vin);
                getItem.getArticleData().setCustomerComment(orderLineItem.customerComment != null ? orderLineItem.customerComment : orderLineItem.comment);

                if (orderLineItem.extensions != null && orderLineItem.extensions.size() > 0) {
                    getItem.getArticleData().getExtensions().addAll(toExtensionXmls(orderLineItem.extensions));
                }

                // if order.currency is not set - read currency from ArticleData
                if (orderXmlOrder.getCurrency() == null) {
                    // The first article item with a non-null price currency fixes the order
                    // currency, and later items cannot change it.
                    orderXmlOrder.setCurrency(orderLineItem.priceCurrency);
                }

                // if order.currency is not set - read currency from ArticleData
                if (orderXmlOrder.getCurrency() == null) {
                    // Retail currency is used only when the price currency was null. Example: no
                    // order currency, first article with price currency null and retail currency
                    // "EUR" sets "EUR"; a second article with "USD" changes nothing.
                    orderXmlOrder.setCurrency(orderLineItem.retailPriceCurrency);
                }

            } else if (orderLineItem.operationId != null) {
                // Labour items carry operation fields instead of article id and manufacturer and
                // never contribute to the order currency.
                getItem.setLabourData(new GetLabourData());
                getItem.getLabourData().setOperationId(orderLineItem.operationId);
                getItem.getLabourData().setDescription(buildDescription(orderLineItem.description, orderLineItem.descriptionLanguage));
                getItem.getLabourData().setOperationType(orderLineItem.operationType);
                getItem.getLabourData().setMechanic(orderLineItem.mechanic);
                getItem.getLabourData().setDamageCode(orderLineItem.damageCode);
                getItem.getLabourData().setUnits(orderLineItem.units);
                getItem.getLabourData().setPrice(buildPrice(orderLineItem.retailPrice, orderLineItem.retailPriceSource, orderLineItem.price));
                getItem.getLabourData().setDiscount(buildDiscount(orderLineItem.discountAmount, orderLineItem.discountPercent));
                getItem.getLabourData().setAdditionalDiscount(buildDiscount(orderLineItem.additionalDiscountAmount, orderLineItem.additionalDiscountPercent));
                getItem.getLabourData().setTaxRate(orderLineItem.taxRate);
                getItem.getLabourData().setCategory(orderLineItem.category);
                getItem.getLabourData().setDiscountGroup(orderLineItem.discountGroup);
                getItem.getLabourData().setVin(orderLineItem.vin);
                getItem.getLabourData().setCustomerComment(orderLineItem.customerComment != null ? orderLineItem.customerComment : orderLineItem.comment);

                if (orderLineItem.extensions != null && orderLineItem.extensions.size() > 0) {
                    getItem.getLabourData().getExtensions().addAll(toExtensionXmls(orderLineItem.extensions));
                }
            }
            // Items keep the order in which the DMS listed them.
            orderXmlOrder.getItems().add(getItem);
        }
        return wrapRequest(orderXml, orderGetRequest.appId, orderGetRequest.authToken, orderGetRequest.requestId);
    }

    /**
     * Builds the request that asks the gateway for one order, identified by dealer, country and
     * order id taken straight from the identifier.
     */
    public static OrderGatewayMessageXml createOrderRetrieve(OrderIdentifier orderRetrieveRequest) {
        OrderRetrieveRequestXml orderRetrieve = new OrderRetrieveRequestXml();
        orderRetrieve.setDealerId(orderRetrieveRequest.dealerId);
        orderRetrieve.setCountry(orderRetrieveRequest.countryISO3);
        orderRetrieve.setOrderId(orderRetrieveRequest.orderId);
        return wrapRequest(orderRetrieve, orderRetrieveRequest.appId, orderRetrieveRequest.authToken,
                orderRetrieveRequest.requestId);
    }

    /**
     * Copies a retrieved order into an OrderEditRequest: header fields, optional mileage and order
     * type, extensions, payments, addresses, then each item by type, and finally article, labour
     * and overall totals. The response must contain an order, since it is read without a check.
     */
    public static OrderEditRequest createOrderSubmit(OrderRetrieveResponseXml retrieveResponse) {

        OrderRetrieveResponseXml.Order retrieveOrderXml = retrieveResponse.getOrder();

        OrderEditRequest orderSubmit = new OrderEditRequest();

        orderSubmit.dealerId = retrieveOrderXml.getDealerId();
        orderSubmit.countryISO3 = retrieveOrderXml.getCountry();
        orderSubmit.orderId = retrieveOrderXml.getOrderId();
        orderSubmit.customerNumber = retrieveOrderXml.getCustomerNumber();
        orderSubmit.customerName = retrieveOrderXml.getCustomerName();
        orderSubmit.customerReference = retrieveOrderXml.getCustomerRef();
        orderSubmit.voucherId = retrieveOrderXml.getVoucherId();
        orderSubmit.brand = retrieveOrderXml.getBrand();
        orderSubmit.vin = retrieveOrderXml.getVin();
        orderSubmit.licensePlate = retrieveOrderXml.getLicensePlate();

        // Mileage and order type are optional wrappers; when one is absent, its fields in the
        // request stay at their defaults.
        if (retrieveOrderXml.getMileage() != null) {
            orderSubmit.mileage = retrieveOrderXml.getMileage().getValue();
            orderSubmit.mileageUnit = retrieveOrderXml.getMileage().getUnit();
        }
        orderSubmit.useRetailPrice = retrieveOrderXml.isUseRetailPrice();
        orderSubmit.orderSourceSystem = retrieveOrderXml.getOrderSourceSystem();
        if (retrieveOrderXml.getOrderType() != null) {
            orderSubmit.orderType = retrieveOrderXml.getOrderType().getValue();
            orderSubmit.customerContract = retrieveOrderXml.getOrderType().getCustomerContract();
        }
        orderSubmit.shippingType = retrieveOrderXml.getShippingType();
        orderSubmit.desiredShippingOn = retrieveOrderXml.getDesiredShippingOn();
        orderSubmit.currency = retrieveOrderXml.getCurrency();
        orderSubmit.editor = retrieveOrderXml.getEditor();
        orderSubmit.executer = retrieveOrderXml.getExecuter();
        orderSubmit.customerComment = retrieveOrderXml.getCustomerComment();

        // toExtensionEntries and toPaymentEntries return a new list, empty for an empty source;
        // toAddressInfo returns null for a missing address.
        orderSubmit.extensions = toExtensionEntries(retrieveOrderXml.getExtensions());
        orderSubmit.payments = toPaymentEntries(retrieveOrderXml.getPayments());
        orderSubmit.billingAddress = toAddressInfo(retrieveOrderXml.getBillingAddress());
        orderSubmit.deliveryAddress = toAddressInfo(retrieveOrderXml.getDeliveryAddress());

        for (RetrieveItem retrievedItem : retrieveOrderXml.getItems()) {
            OrderItem orderItem = new OrderItem();

            orderItem.itemId = retrievedItem.getItemId();
            orderItem.itemType = retrievedItem.getItemType();
            // A null itemType makes the enum switch throw NullPointerException. Only ARTICLE and
            // LABOUR are mapped; any other value leaves just itemId and itemType set.
            switch (orderItem.itemType) {
                case ARTICLE:
                    RetrieveArticleData orderData = retrievedItem.getArticleData();
                    orderItem.articleId = orderData.getArticleId();
                    orderItem.manufacturer = orderData.getManufacturer();
                    // The order-level currency is passed to copyItemFields, so every item gets the
                    // same price currency regardless of its own data.
                    orderItem.extensions = toExtensionEntries(orderData.getExtensions());
                    // just copy!
                    copyItemFields(orderItem, orderData.getDescription(), orderData.getUnits(), orderData.getPrice(),
                            orderData.getRetailPrice(), orderData.getDiscount(), orderData.getAdditionalDiscount(),
                            orderData.getTaxRate(), orderData.getCategory(), orderData.getDiscountGroup(), orderData.getVin(),
                            orderData.getCustomerComment(), retrieveOrderXml.getCurrency());
                    break;
                case LABOUR:
                    RetrieveLabourData labourData = retrievedItem.getLabourData();
                    orderItem.operationId = labourData.getOperationId();
                    orderItem.operationType = labourData.getOperationType();
                    orderItem.mechanic = labourData.getMechanic();
                    orderItem.damageCode = labourData.getDamageCode();
                    orderItem.extensions = toExtensionEntries(labourData.getExtensions());
                    // just copy!
                    copyItemFields(orderItem, labourData.getDescription(), labourData.getUnits(), labourData.getPrice(),
                            labourData.getRetailPrice(), labourData.getDiscount(), labourData.getAdditionalDiscount(),
                            labourData.getTaxRate(), labourData.getCategory(), labourData.getDiscountGroup(), labourData.getVin(),
                            labourData.getCustomerComment(), retrieveOrderXml.getCurrency());
                    break;
            }
            // Items are added in retrieve order, keeping the gateway's item sequence.
            orderSubmit.items.add(orderItem);
        }

        // Each totals block is optional; a missing block, or a missing part of one, leaves the
        // matching PriceBase fields untouched.
        applyArticleTotals(orderSubmit, retrieveResponse.getOrder().getTotalArticle());
        applyLabourTotals(orderSubmit, retrieveResponse.getOrder().getTotalLabour());
        applyAllTotals(orderSubmit, retrieveResponse.getOrder().getTotalAll());
        return orderSubmit;
    }

    /**
     * Like createOrderSubmit but builds an OrderRequest that targets an existing order: orderId
     * and dmsOrderCategory come from the arguments, and the item and totals mapping is the same.
     */
    public static OrderRequest createOrderAppend(OrderRetrieveResponseXml retrieveResponse, String appendToOrderId, String appendToDmsOrderCategory) {
        OrderRetrieveResponseXml.Order retrieveOrderXml = retrieveResponse.getOrder();

        OrderRequest orderAppend = new OrderRequest();

        orderAppend.dealerId = retrieveOrderXml.getDealerId();
        orderAppend.countryISO3 = retrieveOrderXml.getCountry();
        // The retrieved order's own id is not used; the content is attached to appendToOrderId.
        orderAppend.orderId = appendToOrderId;
        orderAppend.dmsOrderCategory = appendToDmsOrderCategory;
        orderAppend.customerNumber = retrieveOrderXml.getCustomerNumber();
        orderAppend.customerReference = retrieveOrderXml.getCustomerRef();
        orderAppend.voucherId = retrieveOrderXml.getVoucherId();
        orderAppend.brand = retrieveOrderXml.getBrand();

        if (retrieveOrderXml.getMileage() != null) {
            orderAppend.mileage = retrieveOrderXml.getMileage().getValue();
            orderAppend.mileageUnit = retrieveOrderXml.getMileage().getUnit();
        }
        orderAppend.useRetailPrice = retrieveOrderXml.isUseRetailPrice();
        orderAppend.orderSourceSystem = retrieveOrderXml.getOrderSourceSystem();

        if (retrieveOrderXml.getOrderType() != null) {
            orderAppend.orderType = retrieveOrderXml.getOrderType().getValue();
            orderAppend.customerContract = retrieveOrderXml.getOrderType().getCustomerContract();
        }

        orderAppend.shippingType = retrieveOrderXml.getShippingType();
        orderAppend.desiredShippingOn = retrieveOrderXml.getDesiredShippingOn();
        orderAppend.currency = retrieveOrderXml.getCurrency();
        orderAppend.editor = retrieveOrderXml.getEditor();
        orderAppend.executer = retrieveOrderXml.getExecuter();
        orderAppend.customerComment = retrieveOrderXml.getCustomerComment();
        // comment mirrors customerComment, the same way copyItemFields fills both fields for each
        // item.
        orderAppend.comment = retrieveOrderXml.getCustomerComment();

        orderAppend.extensions = toExtensionEntries(retrieveOrderXml.getExtensions());
        orderAppend.payments = toPaymentEntries(retrieveOrderXml.getPayments());
        orderAppend.billingAddress = toAddressInfo(retrieveOrderXml.getBillingAddress());
        orderAppend.deliveryAddress = toAddressInfo(retrieveOrderXml.getDeliveryAddress());

        for (RetrieveItem retriedItem : retrieveOrderXml.getItems()) {
            OrderItem orderItem = new OrderItem();
            orderItem.itemId = retriedItem.getItemId();
            orderItem.itemType = retriedItem.getItemType();

            // Same item mapping as in createOrderSubmit; a null itemType throws from the switch.
            switch (orderItem.itemType) {
                case ARTICLE:
                    RetrieveArticleData orderData = retriedItem.getArticleData();
                    orderItem.articleId = orderData.getArticleId();
                    orderItem.manufacturer = orderData.getManufacturer();
                    orderItem.extensions = toExtensionEntries(orderData.getExtensions());
                    // just copy!
                    copyItemFields(orderItem, orderData.getDescription(), orderData.getUnits(), orderData.getPrice(),
                            orderData.getRetailPrice(), orderData.getDiscount(), orderData.getAdditionalDiscount(),
                            orderData.getTaxRate(), orderData.getCategory(), orderData.getDiscountGroup(), orderData.getVin(),
                            orderData.getCustomerComment(), retrieveOrderXml.getCurrency());
                    break;
                case LABOUR:
                    RetrieveLabourData labourData = retriedItem.getLabourData();
                    orderItem.operationId = labourData.getOperationId();
                    orderItem.operationType = labourData.getOperationType();
                    orderItem.mechanic = labourData.getMechanic();
                    orderItem.damageCode = labourData.getDamageCode();
                    orderItem.extensions = toExtensionEntries(labourData.getExtensions());
                    // just copy!
                    copyItemFields(orderItem, labourData.getDescription(), labourData.getUnits(), labourData.getPrice(),
                            labourData.getRetailPrice(), labourData.getDiscount(), labourData.getAdditionalDiscount(),
                            labourData.getTaxRate(), labourData.getCategory(), labourData.getDiscountGroup(), labourData.getVin(),
                            labourData.getCustomerComment(), retrieveOrderXml.getCurrency());
                    break;
            }
            orderAppend.items.add(orderItem);
        }

        // Totals are copied with the same optional-block rules as in createOrderSubmit.
        applyArticleTotals(orderAppend, retrieveResponse.getOrder().getTotalArticle());
        applyLabourTotals(orderAppend, retrieveResponse.getOrder().getTotalLabour());
        applyAllTotals(orderAppend, retrieveResponse.getOrder().getTotalAll());
        return orderAppend;
    }

    /**
     * Reports the outcome of an order transfer. orderAccepted selects status OK with an INFO
     * message or status ERROR with an ERROR message; a null message sends no Message element. Only
     * items explicitly rejected are listed in the reply.
     */
    public static OrderGatewayMessageXml createOrderTransferred(Boolean orderAccepted, String message, String dmsOrderId,
            List<ItemResult> orderTransferItems, OrderIdentifier orderRetrieveRequest) {

        String status = null;
        Message statusMessage = null;
        // A null flag is rejected rather than treated as not accepted.
        if (orderAccepted == null) {
            throw new ConnectorException("'order-accepted' cannot be null");
        }

        if (orderAccepted.booleanValue()) {
            status = "OK";
            if (message != null) {
                statusMessage = new Message();
                statusMessage.setLevel(Severity.INFO);
                statusMessage.setValue(message);
            }

        } else {
            status = "ERROR";
            if (message != null) {
                statusMessage = new Message();
                statusMessage.setLevel(Severity.ERROR);
                statusMessage.setValue(message);
            }
        }

        OrderTransferredRequestXml orderTransferred = new OrderTransferredRequestXml();
        orderTransferred.setDealerId(orderRetrieveRequest.dealerId);
        orderTransferred.setCountry(orderRetrieveRequest.countryISO3);
        orderTransferred.setOrderId(orderRetrieveRequest.orderId);
        orderTransferred.setDmsOrderId(dmsOrderId);
        // Unlike the error builder for this reply, the DMS order category from the identifier is
        // included.
        orderTransferred.setDmsOrderCategory(orderRetrieveRequest.dmsOrderCategory);
        orderTransferred.setStatus(status);
        orderTransferred.setMessage(statusMessage);

        // orderTransferItems must not be null. Example: item A accepted, B rejected, C with a null
        // flag gives one listed item, B with accepted false; null entries are skipped.
        for (ItemResult orderTransferItem : orderTransferItems) {
            if (orderTransferItem != null && orderTransferItem.itemAccepted != null && !orderTransferItem.itemAccepted.booleanValue()) {
                OrderTransferredRequestXml.Item xmlTransferedItem = new OrderTransferredRequestXml.Item();
                xmlTransferedItem.setId(orderTransferItem.itemId);
                xmlTransferedItem.setAccepted(orderTransferItem.itemAccepted);
                orderTransferred.getItems().add(xmlTransferedItem);
            }
        }
        return wrapRequest(orderTransferred, orderRetrieveRequest.appId, orderRetrieveRequest.authToken, orderRetrieveRequest.requestId);
    }

    public static OrderGatewayMessageXml convertOrderNotify(OrderReference orderNotifyRequest, boolean status, String message) {
        // With status true no message is sent even when text is given; only a failure with
        // non-null text adds an ERROR-level message.
        String orderNotifyResultStatus = status ? "OK" : "ERROR";
        Message orderNotifyResultMessage = null;
        if (!status && message != null) {
            orderNotifyResultMessage = new Message();
            orderNotifyResultMessage.setLevel(Severity.ERROR);
            orderNotifyResultMessage.setValue(message);
        }

        OrderNotifyResultXml orderNotifyResultXml = new OrderNotifyResultXml();
        orderNotifyResultXml.setDealerId(orderNotifyRequest.dealerId);
        orderNotifyResultXml.setCountry(orderNotifyRequest.countryISO3);
        orderNotifyResultXml.setOrderId(orderNotifyRequest.orderId);
        orderNotifyResultXml.setStatus(orderNotifyResultStatus);
        orderNotifyResultXml.setMessage(orderNotifyResultMessage);
        return wrapRequest(orderNotifyResultXml, orderNotifyRequest.appId, orderNotifyRequest.authToken, orderNotifyRequest.requestId);
    }

    /**
     * Copies article totals into the PriceBase fields. Subtotal, additional discount and total are
     * each optional, and a missing part leaves its target fields as they were, so earlier values
     * survive.
     */
    private static void applyArticleTotals(PriceBase target, Totals source) {
        if (source != null) {
            if (source.getSubtotal() != null) {
                target.articleSubtotalDiscountAmount = source.getSubtotal().getDiscountAmount();
                target.articleSubtotalDiscountPercent = source.getSubtotal().getDiscountPercent();
                target.articleSubtotalPrice = source.getSubtotal().getPrice();
                target.articleSubtotalRetailPrice = source.getSubtotal().getRetailPrice();
            }
            if (source.getAdditionalDiscount() != null) {
                target.articleAdditionalDiscountAmount = source.getAdditionalDiscount().getAmount();
                target.articleAdditionalDiscountPercent = source.getAdditionalDiscount().getPercent();
            }
            if (source.getTotal() != null) {
                target.articleTotalDiscountAmount = source.getTotal().getDiscountAmount();
                target.articleTotalDiscountPercent = source.getTotal().getDiscountPercent();
                target.articleTotalPrice = source.getTotal().getPrice();
                target.articleTotalRetailPrice = source.getTotal().getRetailPrice();
            }
        }
    }

    /**
     * Same rules as applyArticleTotals, writing the labour fields.
     */
    private static void applyLabourTotals(PriceBase target, Totals source) {
        if (source != null) {
            if (source.getSubtotal() != null) {
                target.labourSubtotalDiscountAmount = source.getSubtotal().getDiscountAmount();
                target.labourSubtotalDiscountPercent = source.getSubtotal().getDiscountPercent();
                target.labourSubtotalPrice = source.getSubtotal().getPrice();
                target.labourSubtotalRetailPrice = source.getSubtotal().getRetailPrice();
            }
            if (source.getAdditionalDiscount() != null) {
                target.labourAdditionalDiscountAmount = source.getAdditionalDiscount().getAmount();
                target.labourAdditionalDiscountPercent = source.getAdditionalDiscount().getPercent();
            }
            if (source.getTotal() != null) {
                target.labourTotalDiscountAmount = source.getTotal().getDiscountAmount();
                target.labourTotalDiscountPercent = source.getTotal().getDiscountPercent();
                target.labourTotalPrice = source.getTotal().getPrice();
                target.labourTotalRetailPrice = source.getTotal().getRetailPrice();
            }
        }
    }

    /**
     * Same rules as applyArticleTotals, writing the overall fields that cover articles and labour
     * together.
     */
    private static void applyAllTotals(PriceBase target, Totals source) {
        if (source != null) {
            if (source.getSubtotal() != null) {
                target.allSubtotalDiscountAmount = source.getSubtotal().getDiscountAmount();
                target.allSubtotalDiscountPercent = source.getSubtotal().getDiscountPercent();
                target.allSubtotalPrice = source.getSubtotal().getPrice();
                target.allSubtotalRetailPrice = source.getSubtotal().getRetailPrice();
            }
            if (source.getAdditionalDiscount() != null) {
                target.allAdditionalDiscountAmount = source.getAdditionalDiscount().getAmount();
                target.allAdditionalDiscountPercent = source.getAdditionalDiscount().getPercent();
            }
            if (source.getTotal() != null) {
                target.allTotalDiscountAmount = source.getTotal().getDiscountAmount();
                target.allTotalDiscountPercent = source.getTotal().getDiscountPercent();
                target.allTotalPrice = source.getTotal().getPrice();
                target.allTotalRetailPrice = source.getTotal().getRetailPrice();
            }
        }
    }

    /**
     * The order currency is set as the price currency and, only when a retail price exists, as the
     * retail currency. The primary discount must carry both halves or neither. The amount and
     * percent of the additional discount are copied unchecked. The comment text goes to both customerComment and
     * comment.
     */
    private static void copyItemFields(OrderItem orderItem, Description description, Integer units, Float itemPrice, PriceWithSource retailPrice,
            Discount discount, Discount additionalDiscount, Float taxRate, String category, String discountGroup, String vin, String customerComment,
            String currency) {

        // A missing description leaves both description and language unset.
        if (description != null) {
            orderItem.description = description.getValue();
            orderItem.descriptionLanguage = description.getLang();
        }
        orderItem.units = units;
        orderItem.price = itemPrice;
        orderItem.priceCurrency = currency;
        if (retailPrice != null) {
            orderItem.retailPrice = retailPrice.getValue();
            orderItem.retailPriceSource = retailPrice.getSource();
            orderItem.retailPriceCurrency = currency;
        }

        if (discount != null) {
            // Example: amount 10.0 with percent 5.0 passes, amount 10.0 with percent null throws,
            // and a discount element with both halves null passes and copies two nulls.
            if (discount.getAmount() != null && discount.getPercent() == null || discount.getAmount() == null && discount.getPercent() != null) {
                throw new ConnectorException("Item '" + orderItem.itemId + "' has amount without percent or percent without amount");
            }
            orderItem.discountAmount = discount.getAmount();
            orderItem.discountPercent = discount.getPercent();
        }

        if (additionalDiscount != null) {
            orderItem.additionalDiscountAmount = additionalDiscount.getAmount();
            orderItem.additionalDiscountPercent = additionalDiscount.getPercent();
        }
        orderItem.taxRate = taxRate;
        orderItem.category = category;
        orderItem.discountGroup = discountGroup;
        orderItem.vin = vin;
        orderItem.customerComment = customerComment;
        orderItem.comment = customerComment;
    }

    /**
     * Maps the gateway address field by field into the connector address; gender is stored as its
     * enum constant name, and a null gender stays null.
     */
    private static de.obnefen.combox.connector.api.Address toAddressInfo(Address a) {
        if (a == null)
            return null;
        de.obnefen.combox.connector.api.Address r = new de.obnefen.combox.connector.api.Address();
        r.gender = a.getGender() != null ? a.getGender().name() : null;
        r.title = a.getTitle();
        r.firstName = a.getFirstName();
        r.lastName = a.getLastName();
        r.company = a.getCompany();
        r.department = a.getDepartment();
        r.position = a.getPosition();
        r.address1 = a.getAddress1();
        r.address2 = a.getAddress2();
        r.poBox = a.getPoBox();
        r.postalCode = a.getPostalCode();
        r.city = a.getCity();
        r.province = a.getProvince();
        r.country = a.getCountry();
        r.email = a.getEmail();
        r.phone = a.getPhone();
        r.fax = a.getFax();
        return r;
    }

    /**
     * Sets the identifiers on the passed message itself, then wraps it in a new envelope with
     * version fixed at "1.0". The error builders call it too, so error replies get the same
     * envelope.
     */
    static OrderGatewayMessageXml wrapRequest(RequestXml message, String appId, String authToken, String requestId) {
        message.setAppId(appId);
        message.setAuthToken(authToken);
        message.setRequestId(requestId);
        OrderGatewayMessageXml wrapper = new OrderGatewayMessageXml();
        wrapper.setVersion("1.0");
        wrapper.setMessage(message);
        return wrapper;
    }

    /**
     * Retail price wins: retail 12.5 and price 10.0 give value 12.5 with the given source; price
     * 10.0 alone gives value 10.0 and no source; neither gives null.
     */
    private static PriceWithSource buildPrice(Float retailPrice, OrderSource priceSource, Float price) {
        PriceWithSource result = null;
        if (retailPrice != null) {
            result = new PriceWithSource();
            result.setValue(retailPrice);
            result.setSource(priceSource);

        } else if (price != null) {
            result = new PriceWithSource();
            result.setValue(price);
        }
        return result;
    }

    /**
     * Returns null only when both halves are null; amount 3.0 with percent null still gives a
     * Discount with amount 3.0 and no percent.
     */
    private static Discount buildDiscount(Float amount, Float percent) {
        Discount result = null;
        if (amount != null || percent != null) {
            result = new Discount();
            result.setAmount(amount);
            result.setPercent(percent);
        }
        return result;
    }

    /**
     * Without a mileage value the result is null and the unit is dropped.
     */
    private static Mileage buildMileage(Integer mileage, String mileageUnit) {
        Mileage result = null;
        if (mileage != null) {
            result = new Mileage();
            result.setValue(mileage);
            result.setUnit(mileageUnit);
        }
        return result;
    }

    /**
     * Without an order type the result is null and the customer contract is dropped.
     */
    private static OrderType buildOrderType(String orderType, String customerContract) {
        OrderType result = null;
        if (orderType != null) {
            result = new OrderType();
            result.setValue(orderType);
            result.setCustomerContract(customerContract);
        }
        return result;
    }

    /**
     * Needs both text and level: text "Partial result" with a null level gives null, so no message
     * is sent.
     */
    private static Message buildMessage(String messageStr, Severity messageLevel) {
        Message result = null;
        if (messageStr != null && messageLevel != null) {
            result = new Message();
            result.setValue(messageStr);
            result.setLevel(messageLevel);
        }
        return result;
    }

    /**
     * A language without a value yields null.
     */
    private static Description buildDescription(String value, String lang) {
        if (value != null) {
            Description d = new Description();
            d.setValue(value);
            d.setLang(lang);
            return d;
        }
        return null;
    }

    /**
     * Blank means null, empty or whitespace only: a DMS value "  " falls back to the request
     * value, and "D123" is kept.
     */
    private static String pickDealerId(String value, String rqValue) {
        return StringUtils.isNotBlank(value) ? value : rqValue;
    }

    /**
     * Same blank rule as pickDealerId; convertOrderGet passes "UNKNOWN" as the fallback.
     */
    private static String pickCountry(String value, String rqValue) {
        return StringUtils.isNotBlank(value) ? value : rqValue;
    }

    /**
     * Copies key/value pairs into new XML extensions in list order. The source must not be null;
     * both callers check this first.
     */
    private static List<Extension> toExtensionXmls(List<de.obnefen.combox.connector.message.Extension> s) {
        List<Extension> r = new ArrayList<Extension>();
        for (de.obnefen.combox.connector.message.Extension x : s) {
            Extension e = new Extension();
            e.setKey(x.key);
            e.setValue(x.value);
            r.add(e);
        }
        return r;
    }

    /**
     * Always returns a new list, empty for an empty source; the source must not be null.
     */
    private static List<de.obnefen.combox.connector.message.Extension> toExtensionEntries(List<Extension> s) {
        List<de.obnefen.combox.connector.message.Extension> r = new ArrayList<de.obnefen.combox.connector.message.Extension>();
        if (!s.isEmpty()) {
            for (Extension x : s) {
                de.obnefen.combox.connector.message.Extension e = new de.obnefen.combox.connector.message.Extension();
                e.key = x.getKey();
                e.value = x.getValue();
                r.add(e);
            }
        }
        return r;
    }

    /**
     * Converts payments in list order. The payment method element is built only when a method is
     * set, so a scheme without a method is dropped; the provider element is added when either
     * provider or provider transaction id is present.
     */
    private static List<Payment> toPaymentXmls(List<de.obnefen.combox.connector.message.Payment> source) {
        List<Payment> target = new ArrayList<>();
        for (de.obnefen.combox.connector.message.Payment s : source) {
            Payment p = new Payment();
            p.setAmount(s.amount);
            p.setCurrency(s.currency);
            p.setTransactionId(s.transactionId);
            p.setStatus(s.status);
            if (s.method != null) {
                Payment.PaymentMethod m = new Payment.PaymentMethod();
                m.setType(s.method);
                m.setScheme(s.scheme);
                if (s.provider != null || s.providerTransactionId != null) {
                    Payment.PaymentMethod.Provider pr = new Payment.PaymentMethod.Provider();
                    pr.setValue(s.provider);
                    pr.setTransactionId(s.providerTransactionId);
                    m.setProvider(pr);
                }
                p.setPaymentMethod(m);
            }
            target.add(p);
        }
        return target;
    }

    /**
     * Reverse of toPaymentXmls: method and scheme are read only when a payment method exists, and
     * provider fields only when that method also has a provider element.
     */
    private static List<de.obnefen.combox.connector.message.Payment> toPaymentEntries(List<Payment> source) {
        List<de.obnefen.combox.connector.message.Payment> target = new ArrayList<de.obnefen.combox.connector.message.Payment>();
        if (!source.isEmpty()) {
            for (Payment s : source) {
                de.obnefen.combox.connector.message.Payment t = new de.obnefen.combox.connector.message.Payment();
                t.amount = s.getAmount();
                t.currency = s.getCurrency();
                t.transactionId = s.getTransactionId();
                t.status = s.getStatus();
                if (s.getPaymentMethod() != null) {
                    t.method = s.getPaymentMethod().getType();
                    t.scheme = s.getPaymentMethod().getScheme();
                    if (s.getPaymentMethod().getProvider() != null) {
                        t.provider = s.getPaymentMethod().getProvider().getValue();
                        t.providerTransactionId = s.getPaymentMethod().getProvider().getTransactionId();
                    }
                }
                target.add(t);
            }
        }
        return target;
    }

    /**
     * Each factory binds the request to a new error builder; the builder reads the request's
     * fields only when createErrMessageObject is called.
     */
    public static OrderGatewayMessageConverter$ErrMessageCreator getCommandsAvailableErrMessageCreator(BaseRequest rq) {
        return new OrderGatewayMessageConverter$CommandsAvailableErrMessageCreator(rq);
    }

    public static OrderGatewayMessageConverter$ErrMessageCreator getStockInformationErrMessageCreator(StockRequest rq) {
        return new OrderGatewayMessageConverter$StockInformationErrMessageCreator(rq);
    }

    public static OrderGatewayMessageConverter$ErrMessageCreator getOrderGetErrMessageCreator(OrderDetailRequest rq) {
        return new OrderGatewayMessageConverter$OrderGetErrMessageCreator(rq);
    }

    public static OrderGatewayMessageConverter$ErrMessageCreator getOrderListErrMessageCreator(VehicleRequest rq) {
        return new OrderGatewayMessageConverter$OrderListErrMessageCreator(rq);
    }

    public static OrderGatewayMessageConverter$ErrMessageCreator getOrderTransferredErrMessageCreator(OrderIdentifier rq) {
        return new OrderGatewayMessageConverter$OrderTransferredErrMessageCreator(rq);
    }

    /**
     * Builds a standalone event message that does not go through wrapRequest: ids, timestamps,
     * status and error text are copied directly, and each service article becomes one Article with
     * id and units.
     */
    public static ServiceInterfaceEventXml createServiceInterfaceEventRequest(ServiceInterfaceEvent sierq) {
        ServiceInterfaceEventXml sie = new ServiceInterfaceEventXml();
        sie.setRequestId(sierq.getRequestId());
        sie.setTrackingId(sierq.getTrackingId());
        sie.setAppId(sierq.getAppId());
        sie.setCommand(sierq.getCommand());
        sie.setDealerAccountLogin(sierq.getDealerAccountLogin());
        sie.setCountry(sierq.getCountry());
        // The brand is written through user24Code(), so getBrand() must not return null.
        sie.setBrand(sierq.getBrand().user24Code());
        sie.setRequestTimestamp(sierq.getRequestTimestamp());
        sie.setResponseTimestamp(sierq.getResponseTimestamp());
        sie.setTransactionStatus(sierq.getTransactionStatus());
        sie.setErrorMessage(sierq.getErrorMessage());
        // The article list must be non-null; an empty list gives an event with no articles.
        for (ServiceInterfaceArticle siarr : sierq.getArticles()) {
            ServiceInterfaceEventXml.Article s = new ServiceInterfaceEventXml.Article();
            s.setId(siarr.getId());
            s.setUnits(siarr.getUnits());
            sie.getArticle().add(s);
        }
        return sie;
    }
}
