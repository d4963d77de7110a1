/*
 * Converts between the connector's generic order messages and the VW DMS order messages, in both
 * directions. The request builders fill a command with COUNTRY_CODE, DEALER, REGION and BRAND_ID
 * params, then add params or order items for the specific operation. In the list and update
 * builders, dealer and brand fall back to the connection parameters when the request leaves them
 * null. The response converters walk result.response.data into OrderSummary, OrderDetail or
 * OrderResponse, map the response's DTD name to a short category code, and turn DMS error entries
 * into messages and Severity levels. Every date parse on a converter goes through the one shared
 * format instance.
 */
package de.obnefen.combox.connector.dmsvw;

import de.obnefen.combox.connector.ConnectorContext;
import de.obnefen.combox.connector.ConnectorException;
import de.obnefen.combox.connector.crypto.types.ItemCategory;
import de.obnefen.combox.connector.crypto.types.Severity;
import de.obnefen.combox.connector.dms.ConnectCheckInfo;
import de.obnefen.combox.connector.message.ItemResult;
import de.obnefen.combox.connector.message.OrderDetail;
import de.obnefen.combox.connector.message.OrderItem;
import de.obnefen.combox.connector.message.OrderListResponse;
import de.obnefen.combox.connector.message.OrderRequest;
import de.obnefen.combox.connector.message.OrderResponse;
import de.obnefen.combox.connector.message.OrderSummary;
import de.obnefen.combox.connector.message.VehicleRequest;
import de.obnefen.combox.support.Brand;
import de.obnefen.combox.connector.dmsvw.message.DescriptionType;
import de.obnefen.combox.connector.dmsvw.message.ErrorType;
import de.obnefen.combox.connector.dmsvw.message.InvoiceTextType;
import de.obnefen.combox.connector.dmsvw.message.OrderItemType;
import de.obnefen.combox.connector.dmsvw.message.OrderType;
import de.obnefen.combox.connector.dmsvw.message.ParamType;
import de.obnefen.combox.connector.dmsvw.message.PriceType;
import de.obnefen.combox.connector.dmsvw.message.SparepartType;
import de.obnefen.combox.connector.dmsvw.message.StocksType;
import de.obnefen.combox.connector.dmsvw.message.TaxCodeType;
import de.obnefen.combox.connector.dmsvw.message.TopicType;
import de.obnefen.combox.connector.dmsvw.message.VehicleRefType;
import de.obnefen.combox.connector.dmsvw.message.request.getorder.GetOrderRequest;
import de.obnefen.combox.connector.dmsvw.message.request.listorder.ListOrderRequest;
import de.obnefen.combox.connector.dmsvw.message.request.updateorder.UpdateOrderRequest;
import de.obnefen.combox.connector.dmsvw.message.response.getorder.GetOrderResponse;
import de.obnefen.combox.connector.dmsvw.message.response.listorder.ListOrderResponse;
import de.obnefen.combox.connector.dmsvw.message.response.updateorder.UpdateOrderResponse;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.TimeZone;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Konvertiert Auftragsdaten für VW.
 *
 */
public class OrderConverter extends DmsContextBase {

    private static final Logger logger = LoggerFactory.getLogger(OrderConverter.class);

    /**
     * Shared by toOrder and toOrderDetail to read day-only order dates. It is a stateful formatter
     * that keeps the zone set in the constructor.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public OrderConverter(ConnectorContext parent) {
        super(parent);
        // Day-only dates are read as midnight UTC instead of midnight in the JVM's default zone.
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Builds the order list request. A filter on customer name or license plate is allowed only
     * when the query has no appId, authToken and requestId; otherwise a ConnectorException is thrown
     * before anything is built. Dealer and brand from the query take precedence over the connector
     * parameters.
     */
    public ListOrderRequest buildListOrderRequest(VehicleRequest statusQuery, ConnectCheckInfo connParams) {

        // True only when appId, authToken and requestId are all null. Any one of them being set
        // puts the query outside a dealer context.
        boolean withinDealer = statusQuery.appId == null && statusQuery.authToken == null && statusQuery.requestId == null;
        boolean fuzzyQuery = statusQuery.customerName != null || statusQuery.licensePlate != null;

        // Example: licensePlate together with an appId fails here. licensePlate alone, or appId
        // alone, passes.
        if (fuzzyQuery && !withinDealer) {
           throw new ConnectorException("Filter not supported");
        }

        ListOrderRequest req = new ListOrderRequest();
        // The current time in milliseconds serves as the request id.
        req.command.request.id = String.valueOf(System.currentTimeMillis());
        req.command.request.param.add(new ParamType("COUNTRY_CODE", getCountryCode()));

        String dealerNumber = statusQuery.dealerId;
        if (dealerNumber == null) {
            dealerNumber = connParams.dealerNumber;
        }
        req.command.request.param.add(new ParamType("DEALER", dealerNumber));

        req.command.request.param.add(new ParamType("REGION", connParams.clientCode));

        Brand brand = statusQuery.brand;
        if (brand == null) {
            brand = connParams.brand;
        }
        String brandId = BrandCodes.getCode(brand);
        req.command.request.param.add(new ParamType("BRAND_ID", brandId));

        return req;
    }

    public void addOrders(ListOrderResponse orderList, OrderListResponse result, VehicleRequest query) {

        // A response without data adds no orders and leaves result unchanged.
        if (orderList.result.response.data != null) {

            for (OrderType orderType : orderList.result.response.data.order) {
                // query.brand must be set, because its code is read even when every order carries
                // a brandid. The response dtd gives every order in this list the same category.
                result.orders.add(toOrder(orderType, query.brand.user24Code(), orderList.result.response.dtd));
            }

        }

    }

    public void addOrder(GetOrderResponse source, OrderListResponse target, VehicleRequest query) {

        // Both data and its order must be present. Otherwise target stays unchanged, so a missing
        // order adds nothing instead of failing.
        if (source.result.response.data != null && source.result.response.data.order != null) {
            target.orders.add(toOrder(source.result.response.data.order, query.brand.user24Code(), source.result.response.dtd));
        }
    }

    /**
     * A brandid on the order wins. If BrandCodes knows no brand for it, the brand becomes null.
     * srcBrand is used only when brandid is absent. An unparsable date is logged and leaves
     * orderDate unset, so one bad order does not fail the whole list.
     */
    private OrderSummary toOrder(OrderType src, String srcBrand, String dtd) {
        OrderSummary dst = new OrderSummary();
        Brand brand = BrandCodes.getBrand(src.brandid);
        dst.brand = src.brandid != null ? (brand != null ? brand.user24Code() : null) : srcBrand;
        try {
            dst.orderDate = dateFormat.parse(src.date);
        } catch (ParseException e) {
            logger.error("creationDate parse error!?" + e);
        }
        // This mapping delivers no customer name, so the name is set to empty. Customer number and
        // customer reference both take the same customerref value.
        dst.customerName = "";
        dst.customerNumber = src.customerref.value;
        dst.customerReference = src.customerref.value;
        if (src.vehicleref != null && StringUtils.isNotBlank(src.vehicleref.value)) {
            dst.vin = src.vehicleref.value;
        }
        dst.editable = true; // constant
        dst.orderId = src.orderno;
        // The category comes from the response's dtd, not from the order: "SparepartOrder" gives
        // "SPO", and everything else gives "WSO".
        dst.dmsOrderCategory = toShortCategory(dtd);
        dst.orderType = src.ordertype.value;
        dst.status = src.getStatus();
        return dst;
    }

    /**
     * The dealer id is copied as the query gave it, even when null. The country comes from the
     * base context.
     */
    public void applyDealerInfo(OrderListResponse target, VehicleRequest source) {
        target.dealerId = source.dealerId;
        target.country = getCountryCode();
    }

    /**
     * Unlike the list and update builders, dealer and brand come only from the connection
     * parameters. ORDER_NO follows the four common params.
     */
    public GetOrderRequest buildGetOrderRequest(String orderNumber, ConnectCheckInfo connParams) {

        GetOrderRequest req = new GetOrderRequest();
        req.command.request.id = String.valueOf(System.currentTimeMillis());
        req.command.request.param.add(new ParamType("COUNTRY_CODE", getCountryCode()));
        req.command.request.param.add(new ParamType("DEALER", connParams.dealerNumber));
        req.command.request.param.add(new ParamType("REGION", connParams.clientCode));
        req.command.request.param.add(new ParamType("BRAND_ID", BrandCodes.getCode(connParams.brand)));

        req.command.request.param.add(new ParamType("ORDER_NO", orderNumber));

        return req;
    }

    /**
     * If result is null, only the error part below can fill the returned detail. A result without
     * data throws a not-found ConnectorException. The brand argument sets the brand, not the
     * order's brandid.
     */
    public OrderDetail toOrderDetail(GetOrderResponse source, Brand brand, String orderNumber) {

        OrderDetail result = new OrderDetail();

        if (source.result != null) {

            if (source.result.response.data == null) {
                throw new ConnectorException("Order '" + orderNumber + "' not found");
            }

            try {
                // A parse failure is only logged. orderDate stays null while the rest of the
                // detail is still filled.
                result.orderDate = dateFormat.parse(source.result.response.data.order.date);
            } catch (ParseException e) {
                logger.error("creationDate parse error " + e);
            }
            result.dealerId = source.result.response.data.order.dealer;
            result.country = source.result.response.data.order.countrycode;
            result.brand = brand.user24Code();
            result.customerName = "";
            result.customerNumber = source.result.response.data.order.customerref.value;
            result.customerReference = source.result.response.data.order.customerref.value;
            result.editable = true;
            result.orderId = source.result.response.data.order.orderno;
            result.dmsOrderCategory = toShortCategory(source.result.response.dtd);
            result.orderType = source.result.response.data.order.ordertype.value;
            result.status = source.result.response.data.order.getStatus();
            if (source.result.response.data.order.vehicleref != null) {
                if (StringUtils.isNotBlank(source.result.response.data.order.vehicleref.value)) {
                    result.vin = source.result.response.data.order.vehicleref.value;
                }
            }

            if (source.result.response.data.orderitem != null) {

                for (OrderItemType src : source.result.response.data.orderitem) {

                    if (src.sparepart == null) {
                        // ignore non article items
                        continue;
                    }

                    OrderItem dst = new OrderItem();
                    dst.itemType = ItemCategory.ARTICLE;
                    dst.articleId = src.sparepart.sparepartno;
                    dst.category = src.sparepart.sparepartcategory;
                    dst.itemId = src.orderitemid;
                    if (src.sparepart.price != null) {
                        if (src.sparepart.price.value != null) {
                            // A decimal comma is accepted: "12,50" becomes 12.5. The currency is
                            // set only together with a price value.
                            dst.price = parsePrice(src.sparepart.price.value);
                            dst.priceCurrency = src.sparepart.price.currency;
                        }
                    }

                    // Only VAT entries count. With several VAT entries the last one wins, and a
                    // VAT entry without a rate sets the rate back to null.
                    for (TaxCodeType taxCode : src.sparepart.taxcode) {
                        switch (taxCode.value) {
                            case "VAT":
                                // The DMS sends a percent, which is stored as a fraction: "19"
                                // becomes 19 / 100 = 0.19.
                                dst.taxRate = (taxCode.rate != null) ? (Float.valueOf(taxCode.rate) / 100) : null;
                                break;
                            default:
                                // ignore
                                break;
                        }
                    }

                    // Units come from the first stocks entry only, whatever its type. parseUnits
                    // drops the decimals and maps bad input to 0.
                    dst.units = parseUnits(src.sparepart.stocks.get(0).value);

                    result.items.add(dst);
                }

            }

        }

        // This runs even when result is null, so a pure error response still yields a message. An
        // error without text leaves message and result unset.
        if (source.exception != null && source.exception.error != null) {
            // just use the first
            Iterator<ErrorType> errors = source.exception.error.iterator();
            if (errors.hasNext()) {
                ErrorType e = errors.next();
                if (e.text != null) {
                    result.message = e.text.value;
                    result.result = toMessageLevel(e.level);
                }
            }
        }

        return result;
    }

    /**
     * Only ARTICLE items become order items, and the request carries OPTION "New". Dealer and
     * brand prefer the request's values over the connection parameters.
     */
    public UpdateOrderRequest buildUpdateOrderRequest(OrderRequest source, ConnectCheckInfo connParams) {

        UpdateOrderRequest req = new UpdateOrderRequest();
        req.command.request.id = String.valueOf(System.currentTimeMillis());
        req.command.request.param.add(new ParamType("COUNTRY_CODE", getCountryCode()));

        String dealerNumber = source.dealerId;
        if (dealerNumber == null) {
            dealerNumber = connParams.dealerNumber;
        }
        req.command.request.param.add(new ParamType("DEALER", dealerNumber));

        req.command.request.param.add(new ParamType("REGION", connParams.clientCode));

        Brand brand = source.brand;
        if (brand == null) {
            brand = connParams.brand;
        }
        String brandId = BrandCodes.getCode(brand);
        req.command.request.param.add(new ParamType("BRAND_ID", brandId));

        req.command.request.param.add(new ParamType("ORDER_NO", source.orderId));

        req.command.request.param.add(new ParamType("OPTION", "New"));

        for (OrderItem itemIn : source.items) {
            if (itemIn.itemType != ItemCategory.ARTICLE ) {
                // ignore non-articles
                continue;
            }
            OrderItemType itemOut = new OrderItemType();
            itemOut.oiid = itemIn.itemId;
            itemOut.sparepart = new SparepartType();
            // The article id fills both sid and sparepartno, and origin is fixed to OWN. The item
            // description is sent twice, as description and as invoice text, both tagged with the
            // base context's language.
            itemOut.sparepart.sid = itemIn.articleId;
            itemOut.sparepart.origin = "OWN";
            itemOut.sparepart.sparepartno = itemIn.articleId;
            itemOut.sparepart.description = new DescriptionType();
            itemOut.sparepart.description.lang = getLanguage();
            itemOut.sparepart.description.value = itemIn.description;
            itemOut.sparepart.invoicetext = new InvoiceTextType();
            itemOut.sparepart.invoicetext.lang = getLanguage();
            itemOut.sparepart.invoicetext.value = itemIn.description;
            itemOut.sparepart.sparepartcategory = itemIn.category;
            itemOut.sparepart.sparepartgroup = itemIn.discountGroup;
            // The vehicle reference uses the brand code of source.brand as given, not the fallback
            // brand used for BRAND_ID above.
            itemOut.vehicleref = new VehicleRefType(BrandCodes.getCode(source.brand));
            itemOut.vehicleref.value = itemIn.vin;

            StocksType stocks = new StocksType();
            stocks.type = "ORDER";
            // Requested units go out as an ORDER stock entry. Null units still produce the entry,
            // with a null value.
            stocks.value = (itemIn.units != null) ? itemIn.units.toString() : null;
            itemOut.sparepart.stocks.add(stocks);

            if (itemIn.price != null) {
                itemOut.sparepart.price = new PriceType();
                itemOut.sparepart.price.value = itemIn.price.toString();
                itemOut.sparepart.price.currency = itemIn.priceCurrency;
                // The price is sent as NET, in Float.toString form: 12.5f gives "12.5".
                itemOut.sparepart.price.type = "NET";
            }

            if (itemIn.taxRate != null) {
                TaxCodeType tax = new TaxCodeType();
                // The fraction becomes a percent with two decimals. taxRate 0.19f gives "0.19",
                // times 100 is 19.00, so "19.00" is sent. Going through String.valueOf avoids the
                // long binary expansion that new BigDecimal(float) would carry.
                tax.rate = new BigDecimal(String.valueOf(itemIn.taxRate)).multiply(new BigDecimal("100")).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
                tax.value = "VAT";
                itemOut.sparepart.taxcode.add(tax);
            }

            req.command.request.data.orderitem.add(itemOut);
        }

        // With no article items, the data part is dropped, so the request carries only its params.
        if (req.command.request.data.orderitem.isEmpty()) {
            req.command.request.data = null;
        }

        return req;
    }

    /**
     * Each returned item starts as accepted. Only a non-Info error whose OIID topic names its oiid
     * rejects it. When no item came back, any exception marks the whole order as not accepted.
     */
    public OrderResponse toUpdateResult(UpdateOrderResponse source) {

        OrderResponse result = new OrderResponse();

        if (source.result != null) {
            result.orderId = source.result.response.id;
            result.dmsOrderCategory = toShortCategory(source.result.response.dtd);
            if (source.result.response.data != null) {
                for (OrderItemType itemIn : source.result.response.data.orderitem) {
                    ItemResult updateItem = new ItemResult();
                    updateItem.itemId = itemIn.oiid;
                    updateItem.itemAccepted = true;
                    if (source.exception != null) {
                        for (ErrorType e : source.exception.error) {
                            for (TopicType t : e.topic) {
                                // Matching errors are applied in order, so the message and level
                                // of the last matching error with text win. Example: a Warning
                                // followed by an Info on the same oiid gives itemAccepted false
                                // with the Info message.
                                if (t.ref.equals("OIID")) {
                                    if (t.value.equals(itemIn.oiid)) {
                                        // Both "Info" and "Information" pass this check and keep
                                        // the item accepted.
                                        if (!e.level.startsWith("Info")) {
                                            updateItem.itemAccepted = false;
                                        }
                                        if (e.text != null) {
                                            updateItem.message = e.text.value;
                                            updateItem.result = toMessageLevel(e.level);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    result.items.add(updateItem);
                }
            }
        }

        // Item-level errors never reject the whole order; only the empty-items case below does.
        result.orderAccepted = true;
        if (result.items.isEmpty()) {
            // some error on request level
            if (source.exception != null) {
                result.orderAccepted = false;
                String msg = "";
                // Request-level failures are reported as WARNING, whatever the level of each
                // error.
                result.result = Severity.WARNING;
                for (ErrorType e : source.exception.error) {
                    if (e.text != null) {
                        // Each error with text adds "level:text, ", so two errors give "Error:A,
                        // Warning:B, " with a trailing separator. Errors without text add nothing.
                        msg += e.level + ":" + e.text.value + ", ";
                    }
                }
                result.message = msg;
            }
        }

        return result;
    }

    /**
     * Maps a short code back to the DTD name. null, and any code other than SPO, give
     * WorkshopOrder.
     */
    String toOrderCategory(String shortCode) {

        if (shortCode == null) {
            return "WorkshopOrder";
        }

        switch (shortCode) {
            case "SPO":
                return "SparepartOrder";
            case "WSO":
            default:
                return "WorkshopOrder";
        }
    }

    /**
     * Inverse of toOrderCategory: SparepartOrder gives SPO, and every other name gives WSO, so an
     * unknown category counts as a workshop order.
     */
    String toShortCategory(String orderCategory) {

        switch (orderCategory) {
            case "WorkshopOrder":
                return "WSO";
            case "SparepartOrder":
                return "SPO";
            default:
                return "WSO";
        }
    }

    /**
     * Splitting on either separator keeps only the integer part, so ".5" leaves an empty part and
     * gives 0. Blank, negative or non-numeric input is logged and yields 0, never null.
     */
    private Integer parseUnits(String value) {

        // Values as "4.00" or "2,05" must be accepted
        String number = value.split("\\.|,")[0].trim();

        if (StringUtils.isBlank(number)) {
            logger.error("Value '{}' seems to be empty?", number);
            return 0;
        }

        try {
            Integer ret = Integer.valueOf(number);
            if (ret >= 0) {
                 return ret;
            } else {
                logger.error("Negative value '{}' not possible.", ret);
            }
        } catch(NumberFormatException e) {
            logger.error("Could not parse the number value '{}'.", number);
        }
        return 0;
    }

    /**
     * A decimal comma is swapped for a dot. Text that is still not a number makes Float.valueOf
     * throw NumberFormatException, which toOrderDetail does not catch.
     */
    private Float parsePrice(String value) {
       return Float.valueOf(value.replace(',', '.'));
    }

    /**
     * Unknown level strings fall through to INFO, so only exactly "Error" or "Warning" raises the
     * severity.
     */
    private Severity toMessageLevel(String level) {
        switch (level) {
            case "Error":
                return Severity.ERROR;
            case "Warning":
                return Severity.WARNING;
            case "Info":
            case "Information":
            default:
                return Severity.INFO;
        }
    }
}
