/*
 * Static translations between the connector's message objects and the JAXB-bound ObneFen 2.0 XML
 * classes, called by the protocol class on both sides of each exchange. Request builders copy
 * fields from an API request and stamp the version held in the config's protocolVersion at call
 * time, which checkAvailability in the protocol class fills in. Response converters walk the XML
 * lists into new API objects, copy description and price pairs only when both halves are present,
 * and turn level strings into Severity. No state is kept between calls; all members are static.
 */
package de.obnefen.combox.connector.dmslexcom.message.v_2_0;

import de.obnefen.combox.support.UtcDates;
import de.obnefen.combox.connector.dmslexcom.message.v_2_0.StockInformationRequestXml.StockRequestItemXml;
import de.obnefen.combox.connector.dmslexcom.message.v_2_0.StockInformationResponseXml.StockResponseItemXml;
import de.obnefen.combox.connector.dmslexcom.message.v_2_0.StockInformationResponseXml.StoreXml;
import de.obnefen.combox.connector.dmslexcom.message.v_2_0.OrderGetResponseXml.OrderGetItemXml;
import de.obnefen.combox.connector.dmslexcom.message.v_2_0.OrderListResponseXml.OrderXml;
import de.obnefen.combox.connector.dmslexcom.message.v_2_0.OrderAppendResponseXml.OrderAppendResponseItemXml;
import de.obnefen.combox.connector.dmslexcom.message.v_2_1.BaseDataXml.DescriptionXml;
import de.obnefen.combox.connector.dmslexcom.message.v_2_1.BaseDataXml.PriceXml;
import de.obnefen.combox.connector.crypto.types.ItemCategory;
import de.obnefen.combox.connector.crypto.types.Severity;
import de.obnefen.combox.connector.api.Address;
import de.obnefen.combox.connector.dms.DmsObnefenConfig;
import de.obnefen.combox.connector.message.ItemResult;
import de.obnefen.combox.connector.message.OrderRequest;
import de.obnefen.combox.connector.message.OrderResponse;
import de.obnefen.combox.connector.message.CustomerLookup;
import de.obnefen.combox.connector.message.OrderResult;
import de.obnefen.combox.connector.message.OrderDetail;
import de.obnefen.combox.connector.message.OrderItem;
import de.obnefen.combox.connector.message.VehicleRequest;
import de.obnefen.combox.connector.message.OrderListResponse;
import de.obnefen.combox.connector.message.OrderSummary;
import de.obnefen.combox.connector.message.StockRequest;
import de.obnefen.combox.connector.message.StockResponse;
import de.obnefen.combox.connector.message.StockResponseItem;
import de.obnefen.combox.connector.message.StockSource;
import de.obnefen.combox.connector.message.StockItem;
import de.obnefen.combox.connector.message.StockEntry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Mapping between message structures of ObneFen-v.2.0 and the
 * unified structures of the combox.connector API.
 */
public abstract class DMSMessageConverter {
    /**
     * Versions accepted on incoming replies: the protocol's exchange rejects any reply whose
     * version attribute is not one of these, including a missing one, because contains(null) finds
     * no entry here.
     */
    static final List<String> SUPPORTED_VERSIONS = Arrays.asList("1.1", "2.0", "2.1");

    /**
     * Only this exact, case-sensitive store type maps to StockSource.LOCAL; see parseLocation.
     */
    private static final String LOCAL_SOURCE = "local";

    /**
     * The version is fixed at "1.1" and the config is not read, so this probe can be sent before
     * checkAvailability has stored any protocol version.
     */
    public static CommandsAvailableRequestXml createCommandsAvailable() {
        CommandsAvailableRequestXml xml = new CommandsAvailableRequestXml();
        xml.version = "1.1";
        return xml;
    }
    
    /**
     * Returns the response's own command list, not a copy; the protocol caches and hands out this
     * same list.
     */
    public static List<String> convertCommandsAvailable(CommandsAvailableResponseXml xml) {
        return xml.commands;
    }
    
    /**
     * Copies dealer, customer and brand data plus one item element per stock item, in input order.
     * request.stockItems is iterated directly, so it must not be null; an empty list yields a
     * request with no items. The brand is sent as the value of dmsObneFenCode, so a null brand
     * throws NullPointerException here.
     */
    public static StockInformationRequestXml convertStockInformation(StockRequest request, DmsObnefenConfig context) {
        StockInformationRequestXml xml = new StockInformationRequestXml();
        xml.version = context.protocolVersion;
        xml.dealerId = request.dealerId;
        xml.customerNumber = request.customerNumber;
        xml.customerContract = request.customerContract;
        xml.brand = request.brand.dmsObneFenCode();
        for (StockItem stockItem : request.stockItems) {
            StockRequestItemXml itemXml = new StockRequestItemXml();
            itemXml.itemId = stockItem.itemId;
            itemXml.articleId = stockItem.articleId;
            itemXml.stockRequested = stockItem.stockRequested;
            xml.stockItems.add(itemXml);
        }
        return xml;
    }

    /**
     * Builds one StockResponseItem per response item, each with one StockEntry per store element.
     * Description and price are copied as value-plus-qualifier pairs only when the element and
     * both parts are non-null; for example a price with value 12.50 but no currency leaves price
     * and priceCurrency both unset. The per-item error is passed through, so a failing item still
     * appears in the result.
     */
    public static StockResponse convertStockInformation(StockInformationResponseXml xml) {
        StockResponse result = new StockResponse();
        result.version = xml.version;
        for (StockResponseItemXml itemXml : xml.items) {
            StockResponseItem item = new StockResponseItem();
            item.itemId = itemXml.itemId;
            if (itemXml.description != null && itemXml.description.value != null && itemXml.description.lang != null) {
                item.description = itemXml.description.value;
                item.descriptionLanguage = itemXml.description.lang;
            }
            if (itemXml.price != null && itemXml.price.value != null && itemXml.price.currency != null) {
                item.price = itemXml.price.value;
                item.priceCurrency = itemXml.price.currency;
            }
            for (StoreXml storeXml : itemXml.stores) {
                StockEntry store = new StockEntry();
                store.id = storeXml.id;
                // Any store type other than exactly "local", including null or "LOCAL", becomes
                // REMOTE.
                store.location = parseLocation(storeXml.type);
                store.stock = storeXml.stock;
                store.storage = storeXml.storage;
                applyShippingInfo(storeXml.shippingOn, store);
                item.stores.add(store);
            }
            item.error = itemXml.error;
            result.items.add(item);
        }
        return result;
    }

    private static StockSource parseLocation(String value) {
        if (LOCAL_SOURCE.equals(value)) {
            return StockSource.LOCAL;
        } else {
            return StockSource.REMOTE;
        }
    }

    /**
     * A null shippingOn leaves both shippingOn and shippingOnHasTime at their defaults. Otherwise
     * the flag records which parser was used, so callers can tell a bare date from a full
     * timestamp.
     */
    private static void applyShippingInfo(String shippingOn, StockEntry store) {
        if (shippingOn == null) {
            return;
        }
        store.shippingOnHasTime = UtcDates.isDateTimeString(shippingOn);
        if (!store.shippingOnHasTime) {
            store.shippingOn = UtcDates.parseUtcDate(shippingOn);
        } else {
            store.shippingOn = UtcDates.parseUtcDateTime(shippingOn);
        }
    }

    /**
     * Only the order id and the configured protocol version are sent.
     */
    public static OrderGetRequestXml convertOrderGet(String orderId, DmsObnefenConfig context) {
        OrderGetRequestXml xml = new OrderGetRequestXml();
        xml.version = context.protocolVersion;
        xml.orderId = orderId;
        return xml;
    }

    public static OrderDetail convertOrderGet(OrderGetResponseXml xml) {
        OrderDetail result = new OrderDetail();
        result.orderId = xml.orderId;
        // creationDate is always parsed as a full UTC date-time; unlike shippingOn, no date-only
        // parse is tried.
        result.orderDate = UtcDates.parseUtcDateTime(xml.creationDate);
        result.editable = xml.editable;
        result.status = xml.status;
        result.brand = xml.brand;
        result.customerNumber = xml.customerNumber;
        result.customerContract = xml.customerContract;
        result.customerReference = xml.customerReference;
        result.customerName = xml.customerName;
        // Address lines are copied into a fresh list, so the result does not share the XML
        // object's list; an absent address element leaves the field at its default.
        if (xml.billingAddress != null) {
            result.billingAddress = new ArrayList<>(xml.billingAddress.addressLine);
        }
        if (xml.deliveryAddress != null) {
            result.deliveryAddress = new ArrayList<>(xml.deliveryAddress.addressLine);
        }
        result.vin = xml.vin;
        result.licensePlate = xml.licensePlate;
        result.orderType = xml.orderType;
        result.comment = xml.comment;
        for (OrderGetItemXml itemXml : xml.items) {
            OrderItem item = new OrderItem();
            item.itemId = itemXml.itemId;
            // Every item read from an order-get reply is marked ARTICLE, whatever its content;
            // convertOrderAppend sends only ARTICLE items back.
            item.itemType = ItemCategory.ARTICLE;
            item.articleId = itemXml.articleId;
            if (itemXml.description != null && itemXml.description.value != null && itemXml.description.lang != null) {
                item.description = itemXml.description.value;
                item.descriptionLanguage = itemXml.description.lang;
            }
            item.units = itemXml.units;
            if (itemXml.price != null && itemXml.price.value != null && itemXml.price.currency != null) {
                item.price = itemXml.price.value;
                item.priceCurrency = itemXml.price.currency;
            }
            item.taxRate = itemXml.taxRate;
            item.category = itemXml.category;
            item.discountGroup = itemXml.discountGroup;
            item.vin = itemXml.vin;
            item.comment = itemXml.comment;
            result.items.add(item);
        }
        return result;
    }

    public static OrderListRequestXml convertOrderList(VehicleRequest request, DmsObnefenConfig context) {
        OrderListRequestXml xml = new OrderListRequestXml();
        xml.version = context.protocolVersion;
        xml.dealerId = request.dealerId;
        xml.customerNumber = request.customerNumber;
        xml.brand = request.brand.dmsObneFenCode();
        return xml;
    }

    /**
     * Maps each order element to an OrderSummary in document order; no items or comment are read
     * here. An empty orders list gives an empty result.
     */
    public static OrderListResponse convertOrderList(OrderListResponseXml xml) {
        OrderListResponse result = new OrderListResponse();
        for (OrderXml orderXml : xml.orders) {
            OrderSummary order = new OrderSummary();
            order.orderId = orderXml.orderId;
            order.orderDate = UtcDates.parseUtcDateTime(orderXml.creationDate);
            order.editable = orderXml.editable;
            order.status = orderXml.status;
            order.brand = orderXml.brand;
            order.customerNumber = orderXml.customerNumber;
            order.customerContract = orderXml.customerContract;
            order.customerReference = orderXml.customerReference;
            order.customerName = orderXml.customerName;
            if (orderXml.billingAddress != null) {
                order.billingAddress = new ArrayList<>();
                order.billingAddress.addAll(orderXml.billingAddress.addressLine);
            }
            if (orderXml.deliveryAddress != null) {
                order.deliveryAddress = new ArrayList<>();
                order.deliveryAddress.addAll(orderXml.deliveryAddress.addressLine);
            }
            order.vin = orderXml.vin;
            order.licensePlate = orderXml.licensePlate;
            order.orderType = orderXml.orderType;
            result.orders.add(order);
        }
        return result;
    }

    /**
     * Carries only header data: dealer, customer, brand code, vehicle and order type, with no
     * items.
     */
    public static OrderCreateRequestXml convertOrderCreate(CustomerLookup request, DmsObnefenConfig context) {
        OrderCreateRequestXml xml = new OrderCreateRequestXml();
        xml.version = context.protocolVersion;
        xml.dealerId = request.dealerId;
        xml.customerNumber = request.customerNumber;
        xml.customerContract = request.customerContract;
        xml.customerName = request.customerName;
        xml.brand = request.brand.dmsObneFenCode();
        xml.vin = request.vin;
        xml.licensePlate = request.licensePlate;
        xml.orderType = request.orderType;
        return xml;
    }

    /**
     * The message is taken only when both text and level are present. valueOf throws
     * IllegalArgumentException if the upper-cased level names no Severity constant.
     */
    public static OrderResult convertOrderCreate(OrderCreateResponseXml xml) {
        OrderResult result = new OrderResult();
        result.orderAccepted = xml.orderAccepted;
        result.orderId = xml.orderId;
        if (xml.message != null && xml.message.message != null && xml.message.level != null) {
            result.message = xml.message.message;
            result.result = Severity.valueOf(xml.message.level.toUpperCase());
        }
        return result;
    }

    /**
     * Builds the order-append request from header fields, optional addresses and one item element
     * per ARTICLE item. Items of any other category are skipped, so a request holding only such
     * items sends an empty item list. A description is written even when its language is null,
     * while a price is written only when both value and currency are set.
     */
    public static OrderAppendRequestXml convertOrderAppend(OrderRequest request, DmsObnefenConfig context) {
        OrderAppendRequestXml xml = new OrderAppendRequestXml();
        xml.version = context.protocolVersion;
        xml.orderId = request.orderId;
        xml.customerReference = request.customerReference;
        xml.comment = request.comment;
        if (request.billingAddress != null) {
            xml.billingAddress = convertAddress(request.billingAddress);
        }
        if (request.deliveryAddress != null) {
            xml.deliveryAddress = convertAddress(request.deliveryAddress);
        }
        for (OrderItem item : request.items) {
            if (item.itemType != ItemCategory.ARTICLE) {
                continue;
            }
            OrderAppendRequestItemXml itemXml = new OrderAppendRequestItemXml();
            itemXml.itemId = item.itemId;
            itemXml.articleId = item.articleId;
            if (item.description != null) {
                itemXml.description = new DescriptionXml();
                itemXml.description.value = item.description;
                itemXml.description.lang = item.descriptionLanguage;
            }
            itemXml.units = item.units;
            if (item.price != null && item.priceCurrency != null) {
                itemXml.price = new PriceXml();
                itemXml.price.value = item.price;
                itemXml.price.currency = item.priceCurrency;
            }
            itemXml.taxRate = item.taxRate;
            itemXml.category = item.category;
            itemXml.discountGroup = item.discountGroup;
            itemXml.vin = item.vin;
            itemXml.comment = item.comment;
            xml.items.add(itemXml);
        }
        return xml;
    }

    /**
     * Field-by-field copy of the API address; null fields pass through and produce no element when
     * marshalled.
     */
    private static OrderAppendRequestAddressXml convertAddress(Address address) {
        OrderAppendRequestAddressXml xml = new OrderAppendRequestAddressXml();
        xml.gender = address.gender;
        xml.title = address.title;
        xml.firstName = address.firstName;
        xml.lastName = address.lastName;
        xml.company = address.company;
        xml.department = address.department;
        xml.position = address.position;
        xml.address1 = address.address1;
        xml.address2 = address.address2;
        xml.poBox = address.poBox;
        xml.postalCode = address.postalCode;
        xml.city = address.city;
        xml.province = address.province;
        xml.country = address.country;
        xml.email = address.email;
        xml.phone = address.phone;
        xml.fax = address.fax;
        return xml;
    }

    /**
     * Builds one ItemResult per response item. Unlike convertOrderCreate, a level without message
     * text is accepted and leaves item.message null. A level naming no Severity constant makes
     * valueOf throw IllegalArgumentException, which fails the whole conversion.
     */
    public static OrderResponse convertOrderAppend(OrderAppendResponseXml xml) {
        OrderResponse result = new OrderResponse();
        result.orderAccepted = xml.orderAccepted;
        for (OrderAppendResponseItemXml itemXml : xml.items) {
            ItemResult item = new ItemResult();
            item.itemId = itemXml.itemId;
            if (itemXml.message != null && itemXml.message.level != null) {
                item.message = itemXml.message.message;
                item.result = Severity.valueOf(itemXml.message.level.toUpperCase());
            }
            result.items.add(item);
        }
        return result;
    }
}
