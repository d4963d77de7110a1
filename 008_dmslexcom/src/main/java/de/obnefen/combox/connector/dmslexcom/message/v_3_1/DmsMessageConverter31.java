/*
 * Converts between the connector's message objects and the generated XML types of DMS protocol
 * 3.1, in both directions. Request builders take a connector request plus a DmsObnefenConfig and
 * stamp its protocolVersion; response converters map the XML answer back into connector objects.
 * Stock information must run in order: prepareStockItems first, then the same map goes to both
 * convertStockInformation overloads so response items can be matched back to request itemIds.
 * Order submit and order append share the private helpers for items, addresses, payments,
 * extensions and totals. All methods are static and keep no state between calls.
 */
package de.obnefen.combox.connector.dmslexcom.message.v_3_1;

import de.obnefen.combox.support.UtcDates;
import de.obnefen.combox.support.TextUtils;
import de.obnefen.combox.connector.crypto.types.Gender;
import de.obnefen.combox.connector.crypto.types.ItemCategory;
import de.obnefen.combox.connector.crypto.types.Scope;
import de.obnefen.combox.connector.crypto.types.OrderSource;
import de.obnefen.combox.connector.dmslexcom.message.v_3_1.generated.AdditionalDiscount;
import de.obnefen.combox.connector.dmslexcom.message.v_3_1.generated.Address;
import de.obnefen.combox.connector.dmslexcom.message.v_3_1.generated.ArticleData;
import de.obnefen.combox.connector.dmslexcom.message.v_3_1.generated.CommandsAvailableLc31RequestXml;
import de.obnefen.combox.connector.dmslexcom.message.v_3_1.generated.CommandsAvailableLc31ResponseXml;
import de.obnefen.combox.connector.dmslexcom.message.v_3_1.generated.Description;
import de.obnefen.combox.connector.dmslexcom.message.v_3_1.generated.Discount;
import de.obnefen.combox.connector.dmslexcom.message.v_3_1.generated.Extension;
import de.obnefen.combox.connector.dmslexcom.message.v_3_1.generated.Item;
import de.obnefen.combox.connector.dmslexcom.message.v_3_1.generated.LabourData;
import de.obnefen.combox.connector.dmslexcom.message.v_3_1.generated.Mileage;
import de.obnefen.combox.connector.dmslexcom.message.v_3_1.generated.OrderAppendLc31RequestXml;
import de.obnefen.combox.connector.dmslexcom.message.v_3_1.generated.OrderAppendLc31ResponseXml;
import de.obnefen.combox.connector.dmslexcom.message.v_3_1.generated.OrderGetLc31RequestXml;
import de.obnefen.combox.connector.dmslexcom.message.v_3_1.generated.OrderGetLc31ResponseXml;
import de.obnefen.combox.connector.dmslexcom.message.v_3_1.generated.OrderListLc31RequestXml;
import de.obnefen.combox.connector.dmslexcom.message.v_3_1.generated.OrderListLc31ResponseXml;
import de.obnefen.combox.connector.dmslexcom.message.v_3_1.generated.OrderSubmitLc31RequestXml;
import de.obnefen.combox.connector.dmslexcom.message.v_3_1.generated.OrderSubmitLc31ResponseXml;
import de.obnefen.combox.connector.dmslexcom.message.v_3_1.generated.OrderType;
import de.obnefen.combox.connector.dmslexcom.message.v_3_1.generated.Payments;
import de.obnefen.combox.connector.dmslexcom.message.v_3_1.generated.RetailPrice;
import de.obnefen.combox.connector.dmslexcom.message.v_3_1.generated.StockInformationLc31RequestXml;
import de.obnefen.combox.connector.dmslexcom.message.v_3_1.generated.StockInformationLc31ResponseXml;
import de.obnefen.combox.connector.dmslexcom.message.v_3_1.generated.Total;
import de.obnefen.combox.connector.dmslexcom.message.v_3_1.generated.Totals;
import de.obnefen.combox.connector.dms.DmsObnefenConfig;

import de.obnefen.combox.connector.message.Payment;
import de.obnefen.combox.connector.message.OrderRequest;
import de.obnefen.combox.connector.message.OrderResponse;
import de.obnefen.combox.connector.message.OrderDetailRequest;
import de.obnefen.combox.connector.message.OrderDetail;
import de.obnefen.combox.connector.message.OrderItem;
import de.obnefen.combox.connector.message.VehicleRequest;
import de.obnefen.combox.connector.message.OrderListResponse;
import de.obnefen.combox.connector.message.OrderSummary;
import de.obnefen.combox.connector.message.OrderEditRequest;
import de.obnefen.combox.connector.message.OrderUpdateResponse;
import de.obnefen.combox.connector.message.StockRequest;
import de.obnefen.combox.connector.message.StockResponse;
import de.obnefen.combox.connector.message.StockResponseItem;
import de.obnefen.combox.connector.message.StockSource;
import de.obnefen.combox.connector.message.StockItem;
import de.obnefen.combox.connector.message.StockEntry;

import de.obnefen.combox.connector.ConnectorException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Converters for DMS-Obnefen message version 3.1.
 */
public final class DmsMessageConverter31
{
    // **************************************************************************************************

    /**
     * CommandsAvailable
     */
    public static CommandsAvailableLc31RequestXml createCommandsAvailable()
    {
        final CommandsAvailableLc31RequestXml request = new CommandsAvailableLc31RequestXml();
        // The version is the fixed value "3.0"; this method takes no DmsObnefenConfig.
        request.setVersion("3.0");
        return request;
    }

    /**
     * CommandsAvailable
     */
    public static List<String> convertCommandsAvailable(final CommandsAvailableLc31ResponseXml response)
    {
        // The command list is returned exactly as the response getter yields it; no new list is
        // built here.
        return response.getCommand();
    }

    // **************************************************************************************************

    public static class StockInfoItem
    {
        /**
         * The itemId of the first request item seen for this articleId. Only this id is sent to
         * the DMS, so response items are matched against it.
         */
        String itemId;
        String articleId;
        /**
         * Sum of stockRequested over all request items sharing the articleId, with null counted as
         * 0.
         */
        int quantity;
    }

    /**
     * StockInformation
     * StockInformation needs a preparation step, to combine stock items with identical articleId!
     */
    public static Map<String, StockInfoItem> prepareStockItems(final StockRequest request)
    {
        // Keyed by articleId, so request items for the same article collapse into one entry.
        // Example: (A1, X, 2), (A2, X, null), (A3, Y, 5) gives X → itemId A1, quantity 2 and Y →
        // itemId A3, quantity 5.
        Map<String, StockInfoItem> infoItems = new HashMap<>();
        for (StockItem requestItem : request.stockItems)
        {
            // A HashMap accepts a null key, so request items without an articleId are grouped
            // together under null.
            StockInfoItem resultItem = infoItems.get(requestItem.articleId);
            if (resultItem != null)
            {
                // A duplicate adds its quantity and is not stored, so its own itemId never reaches
                // the outgoing request.
                resultItem.quantity += requestItem.stockRequested != null ? requestItem.stockRequested : 0;
                continue;
            }
            resultItem = new StockInfoItem();
            resultItem.itemId = requestItem.itemId;
            resultItem.articleId = requestItem.articleId;
            resultItem.quantity = requestItem.stockRequested != null ? requestItem.stockRequested : 0;
            infoItems.put(resultItem.articleId, resultItem);
        }
        // HashMap iteration order is not request order, so the items built from this map reach the
        // DMS in no defined order.
        return infoItems;
    }

    /**
     * StockInformation
     * StockInformation needs a preparation step, to combine stock items with identical articleId!
     */
    public static StockInformationLc31RequestXml convertStockInformation(
            final StockRequest request, final Map<String, StockInfoItem> infoItems,
            final DmsObnefenConfig context)
    {
        final StockInformationLc31RequestXml result = new StockInformationLc31RequestXml();
        // Unlike createCommandsAvailable, the version comes from the configuration.
        result.setVersion(context.protocolVersion);
        result.setDealerId(request.dealerId);
        result.setCountry(request.countryISO3);
        result.setCustomerNumber(TextUtils.trimToNull(request.customerNumber));
        // toOrderType returns null when orderType is null, so a customerContract given without an
        // order type is not sent.
        result.setOrderType(toOrderType(request.orderType, request.customerContract));
        result.setBrand(request.brand);
        result.getExtensions().addAll(toExtensions(request.extensions));

        // Emits one XML item per distinct articleId, not one per request item.
        for (StockInfoItem infoItem : infoItems.values())
        {
            StockInformationLc31RequestXml.Item resultItem = new StockInformationLc31RequestXml.Item();
            resultItem.setItemId(infoItem.itemId);
            resultItem.setArticleId(infoItem.articleId);
            // A summed quantity of 0 or less is sent as null, omitting stockRequested. Example:
            // two request items for one article, both with null stockRequested, sum to 0 and send
            // no quantity.
            resultItem.setStockRequested(infoItem.quantity > 0 ? new Integer(infoItem.quantity) : null);
            result.getItems().add(resultItem);
        }
        return result;
    }

    /**
     * StockInformation: response.
     */
    public static StockResponse convertStockInformation(
            final StockInformationLc31ResponseXml response, final StockRequest request,
            final Map<String, StockInfoItem> infoItems)
    {
        final StockResponse result = new StockResponse();
        result.version = response.getVersion();
        result.dealerId = response.getDealerId();
        result.country = response.getCountry();

        // Iterates the original request items, not the response items, so every request item
        // sharing an articleId gets its own result entry with its own itemId but the same response
        // data. Response items whose itemId no request item maps to are never read.
        for (StockItem requestItem : request.stockItems)
        {
            StockInformationLc31ResponseXml.Item responseItem =
                    findStockItem(requestItem.articleId, infoItems, response.getItems());
            // Request items with no matching response item are left out, so the result may hold
            // fewer items than the request.
            if (responseItem == null)
            {
                continue;
            }

            StockResponseItem resultItem = new StockResponseItem();
            resultItem.itemId = requestItem.itemId;
            // Description and language are copied only as a pair; if either is missing, both stay
            // unset.
            if (responseItem.getDescription() != null && responseItem.getDescription().getValue() != null && responseItem.getDescription().getLang() != null)
            {
                resultItem.description = responseItem.getDescription().getValue();
                resultItem.descriptionLanguage = responseItem.getDescription().getLang();
            }
            // A price without a currency is dropped entirely, so price and priceCurrency are set
            // together or not at all.
            if (responseItem.getPrice() != null && responseItem.getPrice().getCurrency() != null)
            {
                resultItem.price = responseItem.getPrice().getValue();
                resultItem.priceCurrency = responseItem.getPrice().getCurrency();
            }
            resultItem.divisor = responseItem.getDivisor();
            resultItem.comment = responseItem.getComment();

            for (StockInformationLc31ResponseXml.Item.Store respStore : responseItem.getStore())
            {
                StockEntry stockStore = new StockEntry();
                stockStore.id = respStore.getId();
                stockStore.location = toStockLocation(respStore.getType());
                // A missing stock value leaves stockStore.stock at its default instead of failing
                // in the int conversion.
                if (respStore.getStock() != null)
                {
                    stockStore.stock = respStore.getStock().intValue();
                }
                stockStore.storage = respStore.getStorage();
                // Does nothing for a missing shippingOn, leaving both shippingOn fields at their
                // defaults.
                applyShippingOn(respStore.getShippingOn(), stockStore);
                resultItem.stores.add(stockStore);
            }
            // A missing error flag is reported as false.
            resultItem.error = responseItem.isError() != null ? responseItem.isError() : false;
            result.items.add(resultItem);
        }
        return result;
    }

    /**
     * Two-step lookup: articleId → aggregated StockInfoItem → the response item whose itemId
     * equals the aggregated itemId. The scan is linear and the first match wins; an articleId not
     * in the map gives null.
     */
    private static StockInformationLc31ResponseXml.Item findStockItem(
            final String articleId, final Map<String, StockInfoItem> infoItems, final List<StockInformationLc31ResponseXml.Item> responseItems)
    {
        StockInfoItem infoItem = infoItems.get(articleId);
        if (infoItem != null)
        {
            for (StockInformationLc31ResponseXml.Item item : responseItems)
            {
                // Compares with the aggregated itemId, the one actually sent, not with the
                // caller's own itemId, which may belong to a merged duplicate.
                if (item.getItemId().equals(infoItem.itemId))
                {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Maps the scope of one response store to the connector's stock source for
     * StockEntry.location.
     */
    private static StockSource toStockLocation(final Scope lcValue)
    {
        // Compares the lower-cased name of LOCAL with the unchanged constant name of the
        // Scope. Only a constant named exactly "local" maps to LOCAL; every other value
        // maps to REMOTE.
        if (StockSource.LOCAL.name().toLowerCase().equals(lcValue.name()))
        {
            return StockSource.LOCAL;
        }
        return StockSource.REMOTE;
    }

    /**
     * The string may carry a date alone or a date with time. shippingOnHasTime records which
     * parser was used, so readers of StockEntry know whether the time part of shippingOn is
     * meaningful.
     */
    private static void applyShippingOn(final String lcValue, final StockEntry stockStore)
    {
        if (lcValue == null)
        {
            return;
        }
        stockStore.shippingOnHasTime = UtcDates.isDateTimeString(lcValue);
        if (stockStore.shippingOnHasTime)
        {
            stockStore.shippingOn = UtcDates.parseUtcDateTime(lcValue);
        }
        else
        {
            stockStore.shippingOn = UtcDates.parseUtcDate(lcValue);
        }
    }

    // **************************************************************************************************

    /**
     * OrderDetailRequest
     */
    public static OrderGetLc31RequestXml convertOrderGet(final OrderDetailRequest input, final DmsObnefenConfig context)
    {
        // Builds the smallest order query: version, dealer, country and the DMS order id.
        final OrderGetLc31RequestXml result = new OrderGetLc31RequestXml();
        result.setVersion(context.protocolVersion);
        result.setDealerId(input.dealerId);
        result.setCountry(input.countryISO3);
        result.setOrderId(input.dmsOrderId);
        return result;
    }

    /**
     * OrderDetail
     */
    public static OrderDetail convertOrderGet(final OrderGetLc31ResponseXml response)
    {
        final OrderDetail result = new OrderDetail();
        result.dealerId = response.getDealerId();
        result.country = response.getCountry();
        result.orderId = response.getOrderId();
        // The creation date is parsed as a date only; any time of day is not expected here.
        result.orderDate = UtcDates.parseUtcDate(response.getCreationDate());
        result.editable = response.isEditable();
        result.status = response.getStatus();
        result.brand = response.getBrand();
        result.voucherId = response.getVoucherId();
        result.customerNumber = response.getCustomerNumber();
        result.customerReference = response.getCustomerRef();
        result.customerName = response.getCustomerName();
        if (response.getBillingAddress() != null)
        {
            // Address lines go into a fresh ArrayList, so the result does not hold the XML
            // object's own list. Without an address element the field keeps its default.
            result.billingAddress = new ArrayList<>(response.getBillingAddress().getAddressLines());
        }
        if (response.getDeliveryAddress() != null)
        {
            result.deliveryAddress = new ArrayList<>(response.getDeliveryAddress().getAddressLines());
        }
        result.vin = response.getVin();
        result.licensePlate = response.getLicensePlate();
        result.vehicleRegistration = response.getVehicleRegistration();
        // Mileage value and unit are taken together only when the mileage element exists.
        if (response.getMileage() != null)
        {
            result.mileage = response.getMileage().getValue();
            result.mileageUnit = response.getMileage().getUnit();
        }
        // Order type and customer contract come from one nested element and are both skipped when
        // it is absent.
        if (response.getOrderType() != null)
        {
            result.orderType = response.getOrderType().getValue();
            result.customerContract = response.getOrderType().getCustomerContract();
        }
        result.shippingType = response.getShippingType();
        result.desiredShippingOn = response.getDesiredShippingOn();
        result.currency = response.getCurrency();
        result.editor = response.getEditor();
        result.executer = response.getExecuter();
        result.customerComment = response.getCustomerComment();
        result.extensions.addAll(toConnectorExtensions(response.getExtensions()));
        // toPaymentList yields an empty list for a missing payments element, so addAll needs no
        // null check.
        result.payments.addAll(toPaymentList(response.getPayments()));

        // Article data takes precedence: if an item carries both article and labour data, only the
        // article branch runs.
        for (Item item : response.getItems())
        {
            final OrderItem orderItem = new OrderItem();
            orderItem.itemId = item.getItemId();
            orderItem.itemType = item.getItemType();
            if (item.getArticleData() != null)
            {
                final ArticleData articleData = item.getArticleData();
                orderItem.articleId = articleData.getArticleId();
                orderItem.manufacturer = articleData.getManufacturer();
                orderItem.extensions.addAll(toConnectorExtensions(articleData.getExtensions()));
                // Passes the order-level currency, because the XML item holds prices without their
                // own currency.
                fillArticleFields(
                        orderItem,
                        articleData.getDescription(),
                        articleData.getUnits(),
                        articleData.getPrice(),
                        articleData.getRetailPrice(),
                        articleData.getDiscount(),
                        articleData.getAdditionalDiscount(),
                        articleData.getTaxRate(),
                        articleData.getCategory(),
                        articleData.getDiscountGroup(),
                        articleData.getVin(),
                        articleData.getCustomerComment(),
                        response.getCurrency());
            }
            else if (item.getLabourData() != null)
            {
                LabourData labourData = item.getLabourData();
                orderItem.operationId = labourData.getOperationId();
                orderItem.operationType = labourData.getOperationType();
                orderItem.mechanic = labourData.getMechanic();
                orderItem.damageCode = labourData.getDamageCode();
                orderItem.extensions.addAll(toConnectorExtensions(labourData.getExtensions()));
                // Same shared copy as for articles, so labour items get the same description,
                // price, discount and tax handling.
                fillArticleFields(
                        orderItem,
                        labourData.getDescription(),
                        labourData.getUnits(),
                        labourData.getPrice(),
                        labourData.getRetailPrice(),
                        labourData.getDiscount(),
                        labourData.getAdditionalDiscount(),
                        labourData.getTaxRate(),
                        labourData.getCategory(),
                        labourData.getDiscountGroup(),
                        labourData.getVin(),
                        labourData.getCustomerComment(),
                        response.getCurrency());
            }
            // Items with neither article nor labour data are still added, carrying only itemId and
            // itemType.
            result.items.add(orderItem);
        }

        return result;
    }

    /**
     * Copies the priced fields that ArticleData and LabourData have in common onto the connector
     * item. Every price gets globalCurrency as its currency, since the XML values carry none.
     */
    private static void fillArticleFields(final OrderItem orderItem,
                                          final Description description,
                                          final Integer units,
                                          final Float price,
                                          final RetailPrice retailPrice,
                                          final Discount discount,
                                          final AdditionalDiscount additionalDiscount,
                                          final Float taxRate,
                                          final String category,
                                          final String discountGroup,
                                          final String vin,
                                          final String customerComment,
                                          final String globalCurrency)
    {
        // Same rule as for stock items: description and language are copied only when both are
        // present.
        if (description != null && description.getValue() != null && description.getLang() != null)
        {
            orderItem.description = description.getValue();
            orderItem.descriptionLanguage = description.getLang();
        }
        orderItem.units = units;
        // With no price, priceCurrency also stays unset, so a currency never appears without a
        // value.
        if (price != null)
        {
            orderItem.price = price;
            orderItem.priceCurrency = globalCurrency;
        }
        if (retailPrice != null)
        {
            orderItem.retailPrice = retailPrice.getValue();
            orderItem.retailPriceCurrency = globalCurrency;
            // The source is assigned only when present, so the OrderItem default stays in place
            // otherwise.
            if (retailPrice.getSource() != null)
            {
                orderItem.retailPriceSource = retailPrice.getSource();
            }
        }
        if (discount != null)
        {
            orderItem.discountAmount = discount.getDiscountAmount();
            orderItem.discountPercent = discount.getDiscountPercent();
        }
        // Only the amount of the additional discount is read; the XML type here offers no percent.
        if (additionalDiscount != null)
        {
            orderItem.additionalDiscountAmount = additionalDiscount.getDiscountAmount();
        }
        orderItem.taxRate = taxRate;
        orderItem.category = category;
        orderItem.discountGroup = discountGroup;
        orderItem.vin = vin;
        orderItem.customerComment = customerComment;
    }

    // **************************************************************************************************

    /**
     * VehicleRequest
     */
    public static OrderListLc31RequestXml convertOrderList(final VehicleRequest request, final DmsObnefenConfig context)
    {
        // Passes every search criterion unchanged; unlike the submit and stock paths,
        // customerNumber is not trimmed here.
        final OrderListLc31RequestXml result = new OrderListLc31RequestXml();
        result.setVersion(context.protocolVersion);
        result.setDealerId(request.dealerId);
        result.setCountry(request.countryISO3);
        result.setCustomerNumber(request.customerNumber);
        result.setBrand(request.brand);
        result.setOrderId(request.dmsOrderId);
        result.setCustomerName(request.customerName);
        result.setVin(request.vin);
        result.setLicensePlate(request.licensePlate);
        result.setCreationDate(request.creationDate);
        result.setVehicleRegistration(request.vehicleRegistration);
        return result;
    }

    /**
     * OrderListResponse
     */
    public static OrderListResponse convertOrderList(final OrderListLc31ResponseXml response)
    {
        OrderListResponse result = new OrderListResponse();
        result.dealerId = response.getDealerId();
        result.country = response.getCountry();
        // This converter never reports a partial list.
        result.partial = false;

        for (OrderListLc31ResponseXml.Order orderItem : response.getOrders())
        {
            if (StringUtils.isBlank(orderItem.getCustomerName()))
            {
                // Orders without a customer name are skipped.
                continue;
            }
            OrderSummary order = new OrderSummary();
            order.orderId = orderItem.getOrderId();
            // Each order's creation date is parsed as a date only.
            order.orderDate = UtcDates.parseUtcDate(orderItem.getCreationDate());
            order.editable = orderItem.isEditable();
            order.status = orderItem.getStatus();
            order.brand = orderItem.getBrand();
            order.customerNumber = orderItem.getCustomerNumber();
            order.customerReference = orderItem.getCustomerRef();
            order.customerName = orderItem.getCustomerName();
            if (orderItem.getBillingAddress() != null)
            {
                // A fresh list is built per order, filled from the XML address lines.
                order.billingAddress = new ArrayList<>();
                order.billingAddress.addAll(orderItem.getBillingAddress().getAddressLines());
            }
            if (orderItem.getDeliveryAddress() != null)
            {
                order.deliveryAddress = new ArrayList<>();
                order.deliveryAddress.addAll(orderItem.getDeliveryAddress().getAddressLines());
            }
            order.vin = orderItem.getVin();
            order.licensePlate = orderItem.getLicensePlate();
            order.vehicleRegistration = orderItem.getVehicleRegistration();
            if (orderItem.getMileage() != null)
            {
                order.mileage = orderItem.getMileage().getValue();
                order.mileageUnit = orderItem.getMileage().getUnit();
            }
            if (orderItem.getOrderType() != null)
            {
                order.orderType = orderItem.getOrderType().getValue();
                order.customerContract = orderItem.getOrderType().getCustomerContract();
            }
            result.orders.add(order);
        }
        return result;
    }

    // **************************************************************************************************

    /**
     * OrderSubmit
     */
    public static OrderSubmitLc31RequestXml convertOrderSubmit(final OrderEditRequest request, final DmsObnefenConfig context)
    {
        final OrderSubmitLc31RequestXml result = new OrderSubmitLc31RequestXml();
        // The order's header fields are copied one to one from the connector request; the nested
        // values are built by the helpers below.
        result.setVersion(context.protocolVersion);
        result.setDealerId(request.dealerId);
        result.setCountry(request.countryISO3);
        // Customer number and name go through trimToNull; the other strings are passed as they
        // are.
        result.setCustomerNumber(TextUtils.trimToNull(request.customerNumber));
        result.setCustomerName(TextUtils.trimToNull(request.customerName));
        result.setCustomerRef(request.customerReference);
        result.setVoucherId(request.voucherId);
        result.setBrand(request.brand);
        result.setVin(request.vin);
        result.setLicensePlate(request.licensePlate);
        // toMileage returns null when no mileage value is given, so a unit alone is not sent.
        result.setMileage(toMileage(request.mileage, request.mileageUnit));
        result.setUseRetailPrice(request.useRetailPrice);
        result.setOrderSourceSystem(request.orderSourceSystem);
        result.setOrderType(toOrderType(request.orderType, request.customerContract));
        result.setShippingType(request.shippingType);
        result.setDesiredShippingOn(request.desiredShippingOn);
        result.setCurrency(request.currency);
        result.setEditor(request.editor);
        result.setExecuter(request.executer);
        result.setCustomerComment(request.customerComment);
        result.getExtensions().addAll(toExtensions(request.extensions));
        // toPayments returns null for a null or empty list, so no payments element is written.
        result.setPayments(toPayments(request.payments));
        // Addresses are converted only when given; toAddress throws ConnectorException for a
        // gender value Gender.fromString rejects.
        if (request.billingAddress != null)
        {
            result.setBillingAddress(toAddress(request.billingAddress));
        }
        if (request.deliveryAddress != null)
        {
            result.setDeliveryAddress(toAddress(request.deliveryAddress));
        }

        // Appends to the list the result object returns; addItems can throw
        // IllegalArgumentException for an item type it does not map.
        addItems(request.items, result.getItems());

        // Each of the three totals blocks is null when all ten of its values are null, so that
        // block is left out of the request.
        result.setTotalArticle(toTotals(
                request.articleSubtotalPrice,
                request.articleSubtotalRetailPrice,
                request.articleSubtotalDiscountAmount,
                request.articleSubtotalDiscountPercent,
                request.articleAdditionalDiscountAmount,
                request.articleAdditionalDiscountPercent,
                request.articleTotalPrice,
                request.articleTotalRetailPrice,
                request.articleTotalDiscountAmount,
                request.articleTotalDiscountPercent
        ));
        result.setTotalLabour(toTotals(
                request.labourSubtotalPrice,
                request.labourSubtotalRetailPrice,
                request.labourSubtotalDiscountAmount,
                request.labourSubtotalDiscountPercent,
                request.labourAdditionalDiscountAmount,
                request.labourAdditionalDiscountPercent,
                request.labourTotalPrice,
                request.labourTotalRetailPrice,
                request.labourTotalDiscountAmount,
                request.labourTotalDiscountPercent
        ));
        result.setTotalAll(toTotals(
                request.allSubtotalPrice,
                request.allSubtotalRetailPrice,
                request.allSubtotalDiscountAmount,
                request.allSubtotalDiscountPercent,
                request.allAdditionalDiscountAmount,
                request.allAdditionalDiscountPercent,
                request.allTotalPrice,
                request.allTotalRetailPrice,
                request.allTotalDiscountAmount,
                request.allTotalDiscountPercent
        ));

        return result;
    }

    /**
     * OrderUpdateResponse
     */
    public static OrderUpdateResponse convertOrderSubmit(final OrderSubmitLc31ResponseXml response)
    {
        // Check orderId
        if (response.isOrderAccepted() && StringUtils.isBlank(response.getOrderId()))
        {
            // An accepted order must carry an id, so acceptance without one becomes a
            // ConnectorException. A rejected order may come back without an id and passes through.
            throw new ConnectorException("LC 3.0: Accepted order without orderId (dealerId: '" + response.getDealerId() + "')");
        }

        // Copies the acceptance flag, id, reference and message as they are.
        final OrderUpdateResponse result = new OrderUpdateResponse();
        result.dealerId = response.getDealerId();
        result.country = response.getCountry();
        result.orderAccepted = response.isOrderAccepted();
        result.orderId = response.getOrderId();
        result.customerReference = response.getCustomerRef();
        result.message = response.getMessage();
        return result;
    }

    // **************************************************************************************************

    /**
     * OrderAppend
     */
    public static OrderAppendLc31RequestXml convertOrderAppend(final OrderRequest input, final DmsObnefenConfig context)
    {
        // Mirrors convertOrderSubmit but targets an existing order: it sets orderId and does not
        // send customerName, vin or licensePlate.
        final OrderAppendLc31RequestXml result = new OrderAppendLc31RequestXml();
        result.setVersion(context.protocolVersion);
        result.setDealerId(input.dealerId);
        result.setCountry(input.countryISO3);
        result.setOrderId(input.orderId);
        result.setVoucherId(input.voucherId);
        result.setBrand(input.brand);
        // Only the customer number is trimmed on this path.
        result.setCustomerNumber(TextUtils.trimToNull(input.customerNumber));
        result.setCustomerRef(input.customerReference);
        result.setMileage(toMileage(input.mileage, input.mileageUnit));
        result.setUseRetailPrice(input.useRetailPrice);
        result.setOrderSourceSystem(input.orderSourceSystem);
        result.setOrderType(toOrderType(input.orderType, input.customerContract));
        result.setShippingType(input.shippingType);
        result.setDesiredShippingOn(input.desiredShippingOn);
        result.setCurrency(input.currency);
        result.setEditor(input.editor);
        result.setExecuter(input.executer);
        result.setCustomerComment(input.customerComment);
        result.getExtensions().addAll(toExtensions(input.extensions));
        result.setPayments(toPayments(input.payments));
        if (input.billingAddress != null)
        {
            result.setBillingAddress(toAddress(input.billingAddress));
        }
        if (input.deliveryAddress != null)
        {
            result.setDeliveryAddress(toAddress(input.deliveryAddress));
        }

        addItems(input.items, result.getItems());

        result.setTotalArticle(toTotals(
                input.articleSubtotalPrice,
                input.articleSubtotalRetailPrice,
                input.articleSubtotalDiscountAmount,
                input.articleSubtotalDiscountPercent,
                input.articleAdditionalDiscountAmount,
                input.articleAdditionalDiscountPercent,
                input.articleTotalPrice,
                input.articleTotalRetailPrice,
                input.articleTotalDiscountAmount,
                input.articleTotalDiscountPercent
        ));
        result.setTotalLabour(toTotals(
                input.labourSubtotalPrice,
                input.labourSubtotalRetailPrice,
                input.labourSubtotalDiscountAmount,
                input.labourSubtotalDiscountPercent,
                input.labourAdditionalDiscountAmount,
                input.labourAdditionalDiscountPercent,
                input.labourTotalPrice,
                input.labourTotalRetailPrice,
                input.labourTotalDiscountAmount,
                input.labourTotalDiscountPercent
        ));
        result.setTotalAll(toTotals(
                input.allSubtotalPrice,
                input.allSubtotalRetailPrice,
                input.allSubtotalDiscountAmount,
                input.allSubtotalDiscountPercent,
                input.allAdditionalDiscountAmount,
                input.allAdditionalDiscountPercent,
                input.allTotalPrice,
                input.allTotalRetailPrice,
                input.allTotalDiscountAmount,
                input.allTotalDiscountPercent
        ));

        return result;
    }

    /**
     * OrderAppend
     */
    public static OrderResponse convertOrderAppend(final OrderAppendLc31ResponseXml response)
    {
        // Unlike convertOrderSubmit, an accepted response without an orderId is not rejected here.
        final OrderResponse result = new OrderResponse();
        result.dealerId = response.getDealerId();
        result.country = response.getCountry();
        result.orderAccepted = response.isOrderAccepted();
        result.orderId = response.getOrderId();
        result.customerReference = response.getCustomerRef();
        result.message = response.getMessage();
        return result;
    }

    // **************************************************************************************************

    public static class OrderItemData
    {
        /**
         * Holds the XML-typed values that ArticleData and LabourData share. toOrderItemData fills
         * it once per item and addItems copies the fields onto whichever data element the item
         * type selects.
         */
        protected Description description;
        protected Integer units;
        protected Float price;
        protected RetailPrice retailPrice;
        protected Discount discount;
        protected AdditionalDiscount additionalDiscount;
        protected Float taxRate;
        protected String category;
        protected String discountGroup;
        protected String vin;
        protected String customerComment;
    }

    /**
     * Turns the connector item's flat price, discount and description fields into the nested XML
     * value types. Each nested object is built only when its main value is present.
     */
    private static OrderItemData toOrderItemData(final OrderItem source)
    {
        OrderItemData orderItemData = new OrderItemData();
        // A Description is built whenever the text is present, even without a language; on
        // reading, a description needs both.
        if (source.description != null)
        {
            Description description = new Description();
            description.setValue(source.description);
            description.setLang(source.descriptionLanguage);
            orderItemData.description = description;
        }
        if (source.units != null)
        {
            orderItemData.units = source.units;
        }
        if (source.price != null)
        {
            orderItemData.price = source.price;
        }
        // RetailPrice is built only from a retail price value; a source alone does not create it.
        if (source.retailPrice != null)
        {
            RetailPrice retailPrice = new RetailPrice();
            retailPrice.setValue(source.retailPrice);
            if (source.retailPriceSource != null)
            {
                // Maps by constant name, so every connector price source needs a OrderSource
                // constant of the same name, or valueOf throws IllegalArgumentException.
                retailPrice.setSource(OrderSource.valueOf(source.retailPriceSource.name()));
            }
            orderItemData.retailPrice = retailPrice;
        }
        // toDiscount returns null only when both amount and percent are null.
        orderItemData.discount = toDiscount(source.discountAmount, source.discountPercent);
        // At item level only the amount of the additional discount is sent.
        if (source.additionalDiscountAmount != null)
        {
            orderItemData.additionalDiscount = new AdditionalDiscount();
            orderItemData.additionalDiscount.setDiscountAmount(source.additionalDiscountAmount);
        }
        if (source.taxRate != null)
        {
            orderItemData.taxRate = source.taxRate;
        }
        orderItemData.category = source.category;
        orderItemData.discountGroup = source.discountGroup;
        orderItemData.vin = source.vin;
        orderItemData.customerComment = source.customerComment;
        return orderItemData;
    }

    /**
     * Converts connector items into XML items in their original order. The item type selects
     * whether article or labour data is built; both paths fill the shared priced fields from
     * toOrderItemData.
     */
    private static void addItems(
            final List<OrderItem> sourceItems,
            final List<Item> resultItems)
    {
        for (OrderItem source : sourceItems)
        {
            Item item = new Item();
            item.setItemId(source.itemId);
            // Same name-based mapping: the connector item type must exist in ItemCategory by name,
            // else valueOf throws IllegalArgumentException.
            item.setItemType(ItemCategory.valueOf(source.itemType.name()));
            // The switch runs on the connector item type, while the XML type was already set by
            // name mapping above.
            switch (source.itemType)
            {
                case ARTICLE:
                    ArticleData articleData = new ArticleData();
                    articleData.setArticleId(source.articleId);
                    articleData.setManufacturer(source.manufacturer);
                    articleData.getExtensions().addAll(toExtensions(source.extensions));
                    // orderItemData is declared in this case; switch cases share one scope, so the
                    // LABOUR case assigns the same variable without declaring it again.
                    OrderItemData orderItemData = toOrderItemData(source);
                    articleData.setDescription(orderItemData.description);
                    articleData.setUnits(orderItemData.units);
                    articleData.setPrice(orderItemData.price);
                    articleData.setRetailPrice(orderItemData.retailPrice);
                    articleData.setDiscount(orderItemData.discount);
                    articleData.setAdditionalDiscount(orderItemData.additionalDiscount);
                    articleData.setTaxRate(orderItemData.taxRate);
                    articleData.setCategory(orderItemData.category);
                    articleData.setDiscountGroup(orderItemData.discountGroup);
                    articleData.setVin(orderItemData.vin);
                    articleData.setCustomerComment(orderItemData.customerComment);
                    item.setArticleData(articleData);
                    break;
                case LABOUR:
                    // Labour items send operation, mechanic and damage code instead of article id
                    // and manufacturer.
                    LabourData labourData = new LabourData();
                    labourData.setOperationId(source.operationId);
                    labourData.setOperationType(source.operationType);
                    labourData.setMechanic(source.mechanic);
                    labourData.setDamageCode(source.damageCode);
                    labourData.getExtensions().addAll(toExtensions(source.extensions));
                    orderItemData = toOrderItemData(source);
                    labourData.setDescription(orderItemData.description);
                    labourData.setUnits(orderItemData.units);
                    labourData.setPrice(orderItemData.price);
                    labourData.setRetailPrice(orderItemData.retailPrice);
                    labourData.setDiscount(orderItemData.discount);
                    labourData.setAdditionalDiscount(orderItemData.additionalDiscount);
                    labourData.setTaxRate(orderItemData.taxRate);
                    labourData.setCategory(orderItemData.category);
                    labourData.setDiscountGroup(orderItemData.discountGroup);
                    labourData.setVin(orderItemData.vin);
                    labourData.setCustomerComment(orderItemData.customerComment);
                    item.setLabourData(labourData);
                    break;
                // Reached by any item type that exists in ItemCategory but is neither ARTICLE nor
                // LABOUR; the message shows the mapped XML type.
                default:
                    throw new IllegalArgumentException("Unknown item type: " + item.getItemType());
            }
            resultItems.add(item);
        }
    }

    /**
     * Builds an XML address from the connector address. Only the gender is converted; every other
     * field is copied unchanged.
     */
    private static Address toAddress(final de.obnefen.combox.connector.api.Address source)
    {
        Address address = new Address();
        try
        {
            Gender g = Gender.fromString(source.gender);
            address.setGender(g);
        }
        catch (IllegalArgumentException ex)
        {
            // Wraps the parse failure in ConnectorException and includes the offending gender
            // value, so the caller sees which input was refused.
            throw new ConnectorException("IllegalArgumentException (value: '" + source.gender + "'): " + ex.getMessage());
        }
        address.setTitle(source.title);
        address.setFirstName(source.firstName);
        address.setLastName(source.lastName);
        address.setCompany(source.company);
        address.setDepartment(source.department);
        address.setPosition(source.position);
        address.setAddress1(source.address1);
        address.setAddress2(source.address2);
        address.setPoBox(source.poBox);
        address.setPostalCode(source.postalCode);
        address.setCity(source.city);
        address.setProvince(source.province);
        address.setCountry(source.country);
        address.setEmail(source.email);
        address.setPhone(source.phone);
        address.setFax(source.fax);
        return address;
    }

    /**
     * Returns null when value is null, so the unit is dropped with it. Example: value null, unit
     * km gives null; value 1200, unit km gives a Mileage with both.
     */
    private static Mileage toMileage(final Integer value, final String unit)
    {
        Mileage result = null;
        if (value != null)
        {
            result = new Mileage();
            result.setValue(value);
            result.setUnit(unit);
        }
        return result;
    }

    /**
     * Returns null when value is null; a customer contract alone does not create an OrderType.
     */
    private static OrderType toOrderType(final String value, final String customerContract)
    {
        OrderType result = null;
        if (value != null)
        {
            result = new OrderType();
            result.setValue(value);
            result.setCustomerContract(customerContract);
        }
        return result;
    }

    /**
     * Returns null when both values are missing; if one is given, the other stays null inside the
     * Discount.
     */
    private static Discount toDiscount(final Float amount, final Float percent)
    {
        if (amount == null && percent == null)
        {
            return null;
        }
        Discount result = new Discount();
        result.setDiscountAmount(amount);
        result.setDiscountPercent(percent);
        return result;
    }

    /**
     * A null or empty source gives a new empty list, so callers can always addAll the result.
     */
    private static List<Extension> toExtensions(final List<de.obnefen.combox.connector.message.Extension> source)
    {
        List<Extension> result = new ArrayList<>();
        if (source == null || source.isEmpty())
        {
            return result;
        }

        for (de.obnefen.combox.connector.message.Extension sourceExtension : source)
        {
            Extension extension = new Extension();
            extension.setKey(sourceExtension.key);
            extension.setValue(sourceExtension.value);
            result.add(extension);
        }

        return result;
    }

    /**
     * Reverse of toExtensions, used on the response side; unlike toExtensions it calls isEmpty on
     * the source without a null check.
     */
    private static List<de.obnefen.combox.connector.message.Extension> toConnectorExtensions(final List<Extension> source)
    {
        List<de.obnefen.combox.connector.message.Extension> result = new ArrayList<>();
        if (source.isEmpty())
        {
            return result;
        }

        for (Extension sourceExtension : source)
        {
            de.obnefen.combox.connector.message.Extension extension = new de.obnefen.combox.connector.message.Extension();
            extension.key = sourceExtension.getKey();
            extension.value = sourceExtension.getValue();
            result.add(extension);
        }

        return result;
    }

    /**
     * Returns null for a null or empty list, which leaves the payments element out of the request.
     */
    private static Payments toPayments(final List<Payment> connectorPayments)
    {
        Payments result = null;

        List<Payments.Payment> payments = null;
        if (connectorPayments != null && !connectorPayments.isEmpty())
        {
            payments = new ArrayList<>();
            for (Payment connectorPayment : connectorPayments)
            {
                Payments.Payment payment = new Payments.Payment();
                payment.setAmount(connectorPayment.amount);
                payment.setCurrency(connectorPayment.currency);
                payment.setTransactionId(connectorPayment.transactionId);
                payment.setStatus(connectorPayment.status);
                // A PaymentMethod is built only when a method type is set, so a scheme or provider
                // without a method is not sent.
                if (connectorPayment.method != null)
                {
                    Payments.Payment.PaymentMethod paymentMethod = new Payments.Payment.PaymentMethod();
                    paymentMethod.setType(connectorPayment.method);
                    paymentMethod.setScheme(connectorPayment.scheme);
                    // The Provider element is added when either the provider name or its
                    // transaction id is present; the other may be null.
                    if (connectorPayment.provider != null || connectorPayment.providerTransactionId != null)
                    {
                        Payments.Payment.PaymentMethod.Provider provider = new Payments.Payment.PaymentMethod.Provider();
                        provider.setValue(connectorPayment.provider);
                        provider.setTransactionId(connectorPayment.providerTransactionId);
                        paymentMethod.setProvider(provider);
                    }
                    payment.setPaymentMethod(paymentMethod);
                }
                payments.add(payment);
            }
        }

        // payments stays null unless at least one connector payment was converted.
        if (payments != null)
        {
            result = new Payments();
            result.getPayments().addAll(payments);
        }
        return result;
    }

    /**
     * Reverse of toPayments; always returns a list, empty when the source or its payment list is
     * empty.
     */
    private static List<Payment> toPaymentList(final Payments source)
    {
        List<Payment> result = new ArrayList<>();
        if (source != null && !source.getPayments().isEmpty())
        {
            for (Payments.Payment sourcePayment : source.getPayments())
            {
                Payment payment = new Payment();
                payment.amount = sourcePayment.getAmount();
                payment.currency = sourcePayment.getCurrency();
                payment.transactionId = sourcePayment.getTransactionId();
                payment.status = sourcePayment.getStatus();
                // Method, scheme and provider are read only when their enclosing elements exist,
                // so missing levels leave the fields at their defaults.
                if (sourcePayment.getPaymentMethod() != null)
                {
                    payment.method = sourcePayment.getPaymentMethod().getType();
                    payment.scheme = sourcePayment.getPaymentMethod().getScheme();
                    if (sourcePayment.getPaymentMethod().getProvider() != null)
                    {
                        payment.provider = sourcePayment.getPaymentMethod().getProvider().getValue();
                        payment.providerTransactionId = sourcePayment.getPaymentMethod().getProvider().getTransactionId();
                    }
                }
                result.add(payment);
            }
        }
        return result;
    }

    /**
     * Builds the Totals object lazily, creating it only when the subtotal, the additional discount
     * or the total is present. Example: only totalPrice 100 gives a Totals holding just a total
     * with price 100; all ten values null gives null.
     */
    private static Totals toTotals(
            final Float price,
            final Float retailPrice,
            final Float discountAmount,
            final Float discountPercent,
            final Float additionalDiscountAmount,
            final Float additionalDiscountPercent,
            final Float totalPrice,
            final Float totalRetailPrice,
            final Float totalDiscountAmount,
            final Float totalDiscountPercent)
    {
        Totals totals = null;
        Total subtotal = toTotal(price, retailPrice, discountAmount, discountPercent);
        if (subtotal != null)
        {
            totals = new Totals();
            totals.setSubtotal(subtotal);
        }
        Discount additionalDiscount = toDiscount(additionalDiscountAmount, additionalDiscountPercent);
        if (additionalDiscount != null)
        {
            if (totals == null)
            {
                totals = new Totals();
            }
            totals.setAdditionalDiscount(additionalDiscount);
        }
        Total total = toTotal(totalPrice, totalRetailPrice, totalDiscountAmount, totalDiscountPercent);
        if (total != null)
        {
            if (totals == null)
            {
                totals = new Totals();
            }
            totals.setTotal(total);
        }
        return totals;
    }

    /**
     * Returns null only when all four values are null; otherwise every value is copied, nulls
     * included.
     */
    private static Total toTotal(
            final Float price,
            final Float retailPrice,
            final Float discountAmount,
            final Float discountPercent)
    {
        if (price == null && retailPrice == null && discountAmount == null && discountPercent == null)
        {
            return null;
        }
        Total total = new Total();
        total.setPrice(price);
        total.setRetailPrice(retailPrice);
        total.setDiscountAmount(discountAmount);
        total.setDiscountPercent(discountPercent);
        return total;
    }
}
