/*
 * Static mappings between the connector's order model and DMS messages, in both directions. The
 * two-step DMS API uses toOrderCreate, then applyOrderAcceptance, then toOrderAppend, then
 * isOrderAccepted; the accept step stores the DMS order id that the append request carries. The
 * single-step API uses toOrderSubmit and applyAppendResult. toOrderFromSubmit,
 * toOrderAppendRequest and toAppendResult map new-style submit requests and old-style replies
 * between the two shapes. The dmsOrderSubmitVin setting, read on each call, decides whether VINs
 * are copied into the outgoing requests. The class is abstract and has only static methods, so it
 * is never instantiated.
 */
package de.obnefen.combox.connector.availability.stock;

import de.obnefen.combox.connector.Setting;
import de.obnefen.combox.connector.ConnectorContext;
import de.obnefen.combox.connector.api.OrderRequest;
import de.obnefen.combox.connector.api.ArticleItem;
import de.obnefen.combox.connector.message.OrderResponse;
import de.obnefen.combox.connector.message.CustomerLookup;
import de.obnefen.combox.connector.message.OrderResult;
import de.obnefen.combox.connector.message.OrderItem;
import de.obnefen.combox.connector.message.ItemResult;
import de.obnefen.combox.connector.message.OrderEditRequest;
import de.obnefen.combox.connector.message.OrderUpdateResponse;
import de.obnefen.combox.connector.crypto.types.ItemCategory;


import org.apache.commons.lang3.StringUtils;

/**
 * Maps between combox ({@link Order}) and dms representations
 * ({@link SubmitOrderRequest})
 *
 *
 */
public abstract class OrderConverter {


    /**
     * Builds the header-only create request with no items; the connector order id goes into
     * orderNumber.
     */
    public static CustomerLookup toOrderCreate(OrderRequest order, ConnectorContext services) {
        boolean includeVin = (boolean) services.getValue(Setting.dmsOrderSubmitVin);

        CustomerLookup request = new CustomerLookup();
        request.dealerId = order.dealerNumber;
        request.customerNumber = order.customerNumber;
        request.customerContract = order.customerContractNumber;
        request.customerName = order.customerName;
        request.brand = order.brand;
        if (includeVin) {
            request.vin = order.vin;
        }
        request.licensePlate = order.licensePlate;
        // A missing order type stays null instead of being mapped.
        request.orderType = order.orderType != null ? order.orderType.getPoiValue() : null;
        request.orderNumber = order.orderId;
        return request;
    }
	
	public static boolean applyOrderAcceptance(OrderResult result, OrderRequest order) {
		// Both an accepted flag and a non-blank id are required; only then is dmsOrderId written,
		// which toOrderAppend relies on.
		if (!result.orderAccepted || StringUtils.isBlank(result.orderId)) {
			return false;
		} else {
			order.dmsOrderId = result.orderId;
			return true;
		}
	}


    /**
     * Must run after applyOrderAcceptance, because the request is addressed by the DMS order id,
     * not the connector id; no dealer id is set here.
     */
    public static de.obnefen.combox.connector.message.OrderRequest toOrderAppend(OrderRequest order, ConnectorContext services) {
        boolean includeVin = (boolean) services.getValue(Setting.dmsOrderSubmitVin);
        de.obnefen.combox.connector.message.OrderRequest request = new de.obnefen.combox.connector.message.OrderRequest();
        request.orderId = order.dmsOrderId;
        request.brand = order.brand;
        request.customerReference = order.externalReference;
        request.customerComment = order.comment;
        // The order comment fills both comment fields of the append request.
        request.comment = order.comment;
        request.discountAmount = order.discountAmount;
        request.shippingType = order.dispatchType;
        request.deliveryDate = order.deliveryDate;
        request.orderDate = order.orderDate;
        request.deliveryAddress = order.deliveryAddress;
        request.billingAddress = order.invoiceAddress;
        request.customerAddress = order.contactAddress;
        // An index loop is used so that the position can serve as a fallback item id.
        for (int i = 0; i < order.items.size(); i++) {
            ArticleItem orderLine = order.items.get(i);
            OrderItem item = new OrderItem();
            item.itemId = orderLine.externalReference;
            // A null, empty or literal "null" reference is replaced by the zero-based position, so
            // a third line without a reference gets "2".
            if(item.itemId == null || StringUtils.isEmpty(item.itemId) || "null".equals(item.itemId)){
                item.itemId = String.valueOf(i);
            }
            item.itemType = ItemCategory.ARTICLE;
            item.articleId = orderLine.articleId;
            // Description and long description are set only when a name exists; with no name, an
            // article description is dropped.
            if (orderLine.articleName != null) {
                item.description = orderLine.articleName; // in APPEND description is the name!
                item.longDescription = orderLine.articleDescription; // ...and the long description is the article description
            }
            item.units = orderLine.units;
            // A price is sent only with a currency of exactly three characters such as "EUR";
            // otherwise both price and currency stay unset, and the same line currency serves both
            // prices.
            if (orderLine.netPrice != null && orderLine.currency != null && orderLine.currency.length() == 3) {
                item.price = orderLine.netPrice;
                item.priceCurrency = orderLine.currency;
            }
            if (orderLine.retailPrice != null && orderLine.currency != null && orderLine.currency.length() == 3) {
                item.retailPrice = orderLine.retailPrice;
                item.retailPriceCurrency = orderLine.currency;
            }
            item.taxRate = orderLine.taxRate;
            item.category = orderLine.category;
            item.discountGroup = orderLine.discount;
            if (includeVin) {
                item.vin = orderLine.vin;
            }
            item.comment = orderLine.comment;
            item.customerComment = orderLine.comment;
            request.items.add(item);
        }

        return request;
    }
	
	public static boolean isOrderAccepted(OrderResponse result) {
		// Only the accepted flag counts; any id in the reply is ignored.
		return result.orderAccepted;
	}	
	
	/**
	 * Converts the given {@link Order} instance to a DMS order.
	 */
	public static OrderEditRequest toOrderSubmit(OrderRequest order, ConnectorContext services) {

        boolean includeVin = (boolean) services.getValue(Setting.dmsOrderSubmitVin);

		OrderEditRequest request = new OrderEditRequest();
		request.dealerId = order.dealerNumber;
		request.customerReference = order.externalReference;
		request.customerNumber = order.customerNumber;
		request.customerName = order.customerName;
		request.customerContract = order.customerContractNumber;
		request.customerComment = order.comment;
		request.brand = order.brand;
		request.discountAmount = order.discountAmount;
		// Unlike the append request, the submit request carries the order-level currency.
		request.currency = order.currency;
		request.deliveryDate = order.deliveryDate;
		request.orderDate = order.orderDate;
		request.orderType = order.orderType != null ? order.orderType.getPoiValue() : null;
		request.shippingType = order.dispatchType;
        if (includeVin) {
            request.vin = order.vin;
        }
		request.licensePlate = order.licensePlate;
		request.deliveryAddress = order.deliveryAddress;
		request.billingAddress = order.invoiceAddress;
		request.customerAddress = order.contactAddress;
		// The submit request is keyed by the connector order id, while the append request uses the
		// DMS id.
		request.orderId = order.orderId; // ID in pl24

		for (int i = 0; i < order.items.size(); i++) {
            ArticleItem orderLine = order.items.get(i);
			OrderItem item = new OrderItem();
			item.itemId = orderLine.externalReference;
            if(item.itemId == null || StringUtils.isEmpty(item.itemId) || "null".equals(item.itemId)){
                item.itemId = String.valueOf(i);
            }
			item.itemType = ItemCategory.ARTICLE;
			item.articleId = orderLine.articleId;
            if (orderLine.articleName != null) {
				item.description = orderLine.articleName; // description is the name!
				item.longDescription = orderLine.articleDescription; // ...and the long description is the article description
			}
			item.units = orderLine.units;
            if (orderLine.netPrice != null && orderLine.currency != null && orderLine.currency.length() == 3) {
                item.price = orderLine.netPrice;
                item.priceCurrency = orderLine.currency;
            }
            if (orderLine.retailPrice != null && orderLine.currency != null && orderLine.currency.length() == 3) {
                item.retailPrice = orderLine.retailPrice;
                item.retailPriceCurrency = orderLine.currency;
            }
            item.taxRate = orderLine.taxRate;
            item.category = orderLine.category;
            item.discountGroup = orderLine.discount;
            if (includeVin) {
                item.vin = orderLine.vin;
            }
            // Only customerComment is set per item here, while the append mapping fills both
            // comment fields.
            item.customerComment = orderLine.comment;

			request.items.add(item);
		}
		
		return request;
    }
	
	/**
	 * Applies results to the original {@link Order} instance. Returns {@code false}
	 * if the order was not accepted or no DMS order id was returned.
	 *
	 * @return {@code false} if process was not successful, {@code true} otherwise
	 */
	public static boolean applyAppendResult(OrderUpdateResponse result, OrderRequest order) {
		// Same rule as applyOrderAcceptance for the single-step reply: an accepted flag and a
		// non-blank id, else the order stays unchanged.
		if (!result.orderAccepted || StringUtils.isBlank(result.orderId)) {
			return false;
		}
		order.dmsOrderId = result.orderId;
		return true;
	}

    /**
     * Copies the header fields, including the VIN, without checking dmsOrderSubmitVin; no order
     * number and no items are set.
     */
    public static CustomerLookup toOrderFromSubmit(OrderEditRequest order) {
        CustomerLookup request = new CustomerLookup();
        request.dealerId = order.dealerId;
        request.customerNumber = order.customerNumber;
        request.customerContract = order.customerContract;
        request.customerName = order.customerName;
        request.brand = order.brand;
        request.vin = order.vin;
        request.licensePlate = order.licensePlate;
        request.orderType = order.orderType;
        // no order position list in this request

        return request;
    }

    /**
     * The DMS order id is passed separately because the submit request holds the connector id; the
     * item list is assigned, so both requests share one list.
     */
    public static de.obnefen.combox.connector.message.OrderRequest toOrderAppendRequest(OrderEditRequest order, String orderId) {
        de.obnefen.combox.connector.message.OrderRequest request = new de.obnefen.combox.connector.message.OrderRequest();
        request.dealerId = order.dealerId;
        request.countryISO3 = order.countryISO3;
        request.orderId = orderId;
        request.voucherId = order.voucherId;
        request.brand = order.brand;
        request.customerNumber = order.customerNumber;
        request.customerReference = order.customerReference;
        request.useRetailPrice = order.useRetailPrice;
        request.orderSourceSystem = order.orderSourceSystem;
        request.orderType = order.orderType;
        request.customerContract = order.customerContract;
        request.shippingType = order.shippingType;
        request.currency = order.currency;
        request.editor = order.editor;
        request.customerComment = order.customerComment;
        // The single customer comment fills both comment fields, as in toOrderAppend.
        request.comment = order.customerComment;
        request.discountAmount = order.discountAmount;
        request.deliveryDate = order.deliveryDate;
        request.orderDate = order.orderDate;
        request.items = order.items;
        request.deliveryAddress = order.deliveryAddress;
        request.billingAddress = order.billingAddress;
        request.customerAddress = order.customerAddress;
        return request;
    }

    /**
     * A null reply maps to null; otherwise the fields are carried into the OrderUpdateResponse
     * shape that applyAppendResult reads.
     */
    public static OrderUpdateResponse toAppendResult(OrderResponse order) {
        if (order == null) {
            return null;
        }
        OrderUpdateResponse request = new OrderUpdateResponse();
        request.dealerId = order.dealerId;
        request.country = order.country;
        request.customerReference = order.customerReference;
        request.orderId = order.orderId;
        request.orderAccepted = order.orderAccepted;
        request.message = order.message;
        // The element objects are shared, not copied.
        for (ItemResult item : order.items) {
            request.items.add(item);
        }

        return request;
    }
	
}
