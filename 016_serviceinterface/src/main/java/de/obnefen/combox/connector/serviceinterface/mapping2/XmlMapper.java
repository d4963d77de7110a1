/*
 * Translates between the v12 XML message objects of a service interface and internal connector
 * message objects, in both directions. Each toInternal method returns an empty internal object for
 * null input. Otherwise it checks dealer, country and brand against the Connector, runs
 * request-specific checks and sanitation for most requests, and then copies the fields. Most
 * response builders echo the request version, return a bare response for a null internal result,
 * and take dealer and country from the result or from BrandConfig. Private helpers return null for
 * absent data, so no XML element is produced for it.
 */
package de.obnefen.combox.connector.serviceinterface.mapping2;

import de.obnefen.combox.support.Brand;
import de.obnefen.combox.support.UtcDates;
import de.obnefen.combox.connector.Connector;
import de.obnefen.combox.connector.ServiceException;
import de.obnefen.combox.connector.crypto.types.Severity;
import de.obnefen.combox.connector.crypto.types.OrderSource;
import de.obnefen.combox.connector.crypto.types.Scope;
import de.obnefen.combox.connector.api.Address;
import de.obnefen.combox.connector.message.Extension;
import de.obnefen.combox.connector.message.OrderRequest;
import de.obnefen.combox.connector.message.OrderResponse;
import de.obnefen.combox.connector.message.ItemResult;
import de.obnefen.combox.connector.message.CustomerLookup;
import de.obnefen.combox.connector.message.OrderResult;
import de.obnefen.combox.connector.message.OrderDetailRequest;
import de.obnefen.combox.connector.message.OrderDetail;
import de.obnefen.combox.connector.message.OrderItem;
import de.obnefen.combox.connector.message.OrderSummary;
import de.obnefen.combox.connector.message.VehicleRequest;
import de.obnefen.combox.connector.message.OrderListResponse;
import de.obnefen.combox.connector.message.PriceBase;
import de.obnefen.combox.connector.message.OrderEditRequest;
import de.obnefen.combox.connector.message.OrderUpdateResponse;
import de.obnefen.combox.connector.message.Payment;
import de.obnefen.combox.connector.message.StockRequest;
import de.obnefen.combox.connector.message.StockItem;
import de.obnefen.combox.connector.message.StockResponse;
import de.obnefen.combox.connector.message.StockResponseItem;
import de.obnefen.combox.connector.message.StockEntry;
import de.obnefen.combox.connector.serviceinterface.message.v12.AddressXml;
import de.obnefen.combox.connector.serviceinterface.message.v12.CommandsAvailableRequestXml;
import de.obnefen.combox.connector.serviceinterface.message.v12.CommandsAvailableResponseXml;
import de.obnefen.combox.connector.serviceinterface.message.v12.DescriptionXml;
import de.obnefen.combox.connector.serviceinterface.message.v12.DiscountXml;
import de.obnefen.combox.connector.serviceinterface.message.v12.ExtensionXml;
import de.obnefen.combox.connector.serviceinterface.message.v12.MessageXml;
import de.obnefen.combox.connector.serviceinterface.message.v12.MileageXml;
import de.obnefen.combox.connector.serviceinterface.message.v12.OrderAppendRequestXml;
import de.obnefen.combox.connector.serviceinterface.message.v12.OrderAppendResponseXml;
import de.obnefen.combox.connector.serviceinterface.message.v12.OrderAppendResponseXml$OrderAppendResponseItemXml;
import de.obnefen.combox.connector.serviceinterface.message.v12.OrderCreateRequestXml;
import de.obnefen.combox.connector.serviceinterface.message.v12.OrderCreateResponseXml;
import de.obnefen.combox.connector.serviceinterface.message.v12.OrderGetRequestXml;
import de.obnefen.combox.connector.serviceinterface.message.v12.OrderGetResponseXml;
import de.obnefen.combox.connector.serviceinterface.message.v12.OrderGetResponseXml.ArticleDataXml;
import de.obnefen.combox.connector.serviceinterface.message.v12.OrderGetResponseXml.LabourDataXml;
import de.obnefen.combox.connector.serviceinterface.message.v12.OrderGetResponseXml.OrderGetItemXml;
import de.obnefen.combox.connector.serviceinterface.message.v12.OrderItemArticleDataXml;
import de.obnefen.combox.connector.serviceinterface.message.v12.OrderItemLabourDataXml;
import de.obnefen.combox.connector.serviceinterface.message.v12.OrderItemXml;
import de.obnefen.combox.connector.serviceinterface.message.v12.OrderListRequestXml;
import de.obnefen.combox.connector.serviceinterface.message.v12.OrderListResponseXml;
import de.obnefen.combox.connector.serviceinterface.message.v12.OrderListResponseXml.OrderXml;
import de.obnefen.combox.connector.serviceinterface.message.v12.OrderSubmitRequestXml;
import de.obnefen.combox.connector.serviceinterface.message.v12.OrderSubmitResponseXml;
import de.obnefen.combox.connector.serviceinterface.message.v12.OrderTypeXml;
import de.obnefen.combox.connector.serviceinterface.message.v12.PaymentsXml;
import de.obnefen.combox.connector.serviceinterface.message.v12.PriceXml;
import de.obnefen.combox.connector.serviceinterface.message.v12.StockInformationRequestXml;
import de.obnefen.combox.connector.serviceinterface.message.v12.StockInformationRequestXml.StockRequestItemXml;
import de.obnefen.combox.connector.serviceinterface.message.v12.StockInformationResponseXml;
import de.obnefen.combox.connector.serviceinterface.message.v12.StockInformationResponseXml.StockResponseItemXml;
import de.obnefen.combox.connector.serviceinterface.message.v12.StockInformationResponseXml.StockResponsePriceXml;
import de.obnefen.combox.connector.serviceinterface.message.v12.StockInformationResponseXml.StoreXml;
import de.obnefen.combox.connector.serviceinterface.message.v12.TotalsXml;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * XmlMapper is abstract and holds only static methods and no fields, so calls share no state and
 * can run in any order.
 */
public abstract class XmlMapper {

	/**
	 * Looks up the Brand for the code carried in the request via Brand.getByUser24 and passes it,
	 * with the connector, to RequestValidator.validateBrand before returning it. The caller
	 * therefore gets the brand only after that check has run.
	 */
	public static Brand resolveBrand(CommandsAvailableRequestXml commandsAvailableRequestXml, Connector user24) {
		Brand brand = Brand.getByUser24(commandsAvailableRequestXml.brand);
		RequestValidator.validateBrand(brand, user24);
		return brand;
	}

	/**
	 * Builds the commands-available answer from the caller's command list. The list passed in is
	 * changed in place: "commands-available" is appended when it is not already there, so any
	 * given list advertises this command too. A null list yields a response with no commands.
	 */
	public static CommandsAvailableResponseXml createCommandsAvailableResponse(List<String> commands) {
		CommandsAvailableResponseXml response = new CommandsAvailableResponseXml();
		// Example: ["order-get"] becomes ["order-get", "commands-available"], and an empty list
		// becomes ["commands-available"]. A list that already holds the entry is left as is, so
		// the entry is never duplicated.
		if (commands != null && (commands.isEmpty() || !commands.contains("commands-available"))) {
			commands.add("commands-available");
		}
		if (commands != null) {
			// Copying runs after the append so that the response receives the completed list.
			response.commands.addAll(commands);
		}
		return response;
	}

	/**
	 * Converts a stock information request to the internal StockRequest. A null request returns an
	 * empty StockRequest without any validation call. Otherwise dealer, country and brand are
	 * checked first, then the request-specific checks and the sanitizer run before any field is
	 * read. The values copied below are therefore those left on the request after sanitizing.
	 */
	public static StockRequest toInternalStockRequest(StockInformationRequestXml stockInformationRequestXml,
			Connector user24) {
		StockRequest internal = new StockRequest();
		if (stockInformationRequestXml == null) {
			return internal;
		}
		RequestValidator.validateDealerAndCountry(stockInformationRequestXml.dealerId,
				stockInformationRequestXml.country, stockInformationRequestXml.brand, user24);
		RequestValidator.validateStockInformationRequest(stockInformationRequestXml);
		RequestSanitizer.sanitize(stockInformationRequestXml);
		internal.dealerId = stockInformationRequestXml.dealerId;
		internal.countryISO3 = stockInformationRequestXml.country;
		internal.customerNumber = stockInformationRequestXml.customerNumber;
		// The XML order type carries two values, which go to separate internal fields. When the
		// element is absent, orderType and customerContract keep their defaults.
		if (stockInformationRequestXml.orderType != null) {
			internal.orderType = stockInformationRequestXml.orderType.value;
			internal.customerContract = stockInformationRequestXml.orderType.customerContract;
		}
		internal.brand = stockInformationRequestXml.brand;
		// toExtensionList returns null rather than an empty list when the request has no
		// extensions.
		internal.extensions = toExtensionList(stockInformationRequestXml.extensions);
		// Each requested item becomes one StockItem, in the same order, and keeps its itemId so
		// that response items can be matched back to request items.
		for (StockRequestItemXml item : stockInformationRequestXml.stockItems) {
			StockItem stockRequestItem = new StockItem();
			stockRequestItem.itemId = item.itemId;
			stockRequestItem.articleId = item.articleId;
			stockRequestItem.stockRequested = item.stockRequested;
			internal.stockItems.add(stockRequestItem);
		}
		return internal;
	}

	/**
	 * Builds the stock response from the internal result and the original request. The version is
	 * always echoed from the request, even when the internal result is null and the response is
	 * returned otherwise empty.
	 */
	public static StockInformationResponseXml toStockInformationResponse(StockResponse internal,
			StockInformationRequestXml stockRequestXml, Connector user24) {
		StockInformationResponseXml stockResponseXml = new StockInformationResponseXml();
		stockResponseXml.version = stockRequestXml.version;
		if (internal == null) {
			return stockResponseXml;
		}
		// toMessageXml returns null unless both the text and the severity are set.
		stockResponseXml.message = toMessageXml(internal.message, internal.result);
		// Dealer and country prefer the values reported by the internal result. They fall back to
		// BrandConfig, keyed by the request brand's user24Code and the connector, only when the
		// internal value is null.
		stockResponseXml.dealerId = internal.dealerId != null ? internal.dealerId
				: BrandConfig.getDealerId(stockRequestXml.brand.user24Code(), user24);
		stockResponseXml.country = internal.country != null ? internal.country : BrandConfig.getCountryCode(user24);
		for (StockResponseItem item : internal.items) {
			StockResponseItemXml stockResponseItem = new StockResponseItemXml();
			stockResponseItem.itemId = item.itemId;
			stockResponseItem.description = toDescriptionXml(item.description, item.descriptionLanguage);
			// The price element is created only when a price exists, so a null price produces no
			// element rather than one with an empty value.
			if (item.price != null) {
				stockResponseItem.price = new StockResponsePriceXml();
				stockResponseItem.price.value = item.price;
				stockResponseItem.price.currency = item.priceCurrency;
			}
			stockResponseItem.divisor = item.divisor;
			for (StockEntry store : item.stores) {
				StoreXml storeXml = toStoreXml(store, stockRequestXml.version);
				stockResponseItem.stores.add(storeXml);
			}
			// error is only ever set to true here; a false internal flag leaves the XML field at
			// its default.
			if (item.error) {
				stockResponseItem.error = true;
			}
			// The text joins message and comment. Example: message "Out of stock" and comment
			// "Backorder" give "Out of stock / Backorder". A blank message gives just the comment,
			// and a blank or null comment gives just the message. A blank message with a null
			// comment leaves text null, while the message element still exists.
			if (item.message != null || item.comment != null) {
				stockResponseItem.message = new MessageXml();
				stockResponseItem.message.text = StringUtils.isBlank(item.message) ? item.comment
						: StringUtils.isNotBlank(item.comment) ? item.message + " / " + item.comment : item.message;
				// When the item has no severity, its message is reported at INFO level.
				stockResponseItem.message.level = item.result != null ? item.result.getDisplayName()
						: Severity.INFO.getDisplayName();
			}
			stockResponseXml.stockItems.add(stockResponseItem);
		}
		return stockResponseXml;
	}

	/**
	 * Maps one stock entry to a store element. The location switch has a case only for LOCAL;
	 * every other location value is reported as remote.
	 */
	private static StoreXml toStoreXml(StockEntry store, String version) {
		StoreXml storeXml = new StoreXml();
		storeXml.id = store.id;
		switch (store.location) {
		case LOCAL:
			storeXml.type = Scope.local.name();
			break;
		default:
			storeXml.type = Scope.remote.name();
			break;
		}
		storeXml.stock = store.stock;
		storeXml.storage = store.storage;
		// shippingOnHasTime chooses the format: a date-only value goes through formatUtcDate, and
		// a value with a time through formatUtcDateTime. Without shippingOn the field stays null.
		if (store.shippingOn != null) {
			if (!store.shippingOnHasTime) {
				storeXml.shippingOn = UtcDates.formatUtcDate(store.shippingOn);
			} else {
				storeXml.shippingOn = UtcDates.formatUtcDateTime(store.shippingOn);
			}
		}
		return storeXml;
	}

	/**
	 * Converts an order-get request. Null input returns an empty OrderDetailRequest. Otherwise
	 * dealer, country and brand are checked and the order id is validated before the fields are
	 * copied. The XML orderId becomes dmsOrderId internally.
	 */
	public static OrderDetailRequest toInternalOrderGetRequest(OrderGetRequestXml orderGetRequestXml,
			Connector user24) {
		OrderDetailRequest internal = new OrderDetailRequest();
		if (orderGetRequestXml == null) {
			return internal;
		}
		RequestValidator.validateDealerAndCountry(orderGetRequestXml.dealerId, orderGetRequestXml.country,
				orderGetRequestXml.brand, user24);
		RequestValidator.validateOrderId(orderGetRequestXml.orderId);
		internal.dealerId = orderGetRequestXml.dealerId;
		internal.countryISO3 = orderGetRequestXml.country;
		internal.brand = orderGetRequestXml.brand;
		internal.dmsOrderId = orderGetRequestXml.orderId;
		internal.dmsOrderCategory = orderGetRequestXml.dmsOrderCategory;
		return internal;
	}

	/**
	 * Builds the order-get response. Unlike the other response builders, a null internal result is
	 * an error here: it throws ServiceException instead of returning an empty response.
	 */
	public static OrderGetResponseXml toOrderGetResponse(OrderDetail internal,
			OrderGetRequestXml orderGetRequestXml, Connector user24) {

		if (internal == null) {
			throw new ServiceException("No response received");
		}
		OrderGetResponseXml orderGetResponseXml = new OrderGetResponseXml();
		orderGetResponseXml.version = orderGetRequestXml.version;
		// An internal result without an orderId counts as not found. The internal message is
		// preferred as the error text; otherwise the text names the requested id, e.g. "OrderId
		// '4711' not found".
		if (internal.orderId == null) {
			// Fehler: Order nicht gefunden
			if (internal.message != null) {
				throw new ServiceException(internal.message);
			} else {
				throw new ServiceException("OrderId '" + orderGetRequestXml.orderId + "' not found");
			}
		}

		// Here dealer and country fall back to the literal "UNKNOWN", not to BrandConfig as the
		// other response builders do.
		orderGetResponseXml.dealerId = internal.dealerId != null ? internal.dealerId : "UNKNOWN";
		orderGetResponseXml.country = internal.country != null ? internal.country : "UNKNOWN";
		orderGetResponseXml.orderId = internal.orderId;
		orderGetResponseXml.dmsOrderCategory = internal.dmsOrderCategory;
		// creationDate stays null when the order has no date, because formatting is skipped.
		if (internal.orderDate != null) {
			orderGetResponseXml.creationDate = UtcDates.formatUtcDateTime(internal.orderDate);
		}
		orderGetResponseXml.editable = internal.editable;

		orderGetResponseXml.status = internal.status;
		orderGetResponseXml.brand = internal.brand;
		orderGetResponseXml.voucherId = internal.voucherId;
		orderGetResponseXml.customerNumber = internal.customerNumber;
		orderGetResponseXml.customerReference = internal.customerReference;
		orderGetResponseXml.customerName = internal.customerName;
		orderGetResponseXml.billingAddress = internal.billingAddress;
		orderGetResponseXml.deliveryAddress = internal.deliveryAddress;
		orderGetResponseXml.vin = internal.vin;
		orderGetResponseXml.licensePlate = internal.licensePlate;
		orderGetResponseXml.vehicleRegistration = internal.vehicleRegistration;
		orderGetResponseXml.mileage = toMileageXml(internal.mileage, internal.mileageUnit);
		orderGetResponseXml.orderType = toOrderTypeXml(internal.orderType, internal.customerContract);
		orderGetResponseXml.shippingType = internal.shippingType;
		orderGetResponseXml.desiredShippingOn = internal.desiredShippingOn;
		orderGetResponseXml.currency = internal.currency;
		orderGetResponseXml.editor = internal.editor;
		orderGetResponseXml.executer = internal.executer;
		// The customer comment falls back to the general comment when no customer comment is set;
		// each item below follows the same rule.
		orderGetResponseXml.customerComment = internal.customerComment != null ? internal.customerComment
				: internal.comment;
		orderGetResponseXml.message = toMessageXml(internal.message, internal.result);

		orderGetResponseXml.extensions = toExtensionXmlList(internal.extensions);
		orderGetResponseXml.payments = toPaymentsXml(internal.payments);

		// An item with an articleId is mapped as article data. Only items without one are checked
		// for an operationId and mapped as labour data. An item with neither is still added,
		// carrying only itemId and itemType.
		for (OrderItem item : internal.items) {
			OrderGetItemXml orderGetItemXml = new OrderGetItemXml();
			orderGetItemXml.itemId = item.itemId;
			orderGetItemXml.itemType = item.itemType;
			if (item.articleId != null) {
				orderGetItemXml.articleData = new ArticleDataXml();
				orderGetItemXml.articleData.articleId = item.articleId;
				orderGetItemXml.articleData.description = toDescriptionXml(item.description,
						item.descriptionLanguage);
				orderGetItemXml.articleData.manufacturer = item.manufacturer;
				orderGetItemXml.articleData.units = item.units;
				// toPriceXml prefers the retail price with its source and uses the plain price
				// only when there is no retail price.
				orderGetItemXml.articleData.price = toPriceXml(item.retailPrice, item.retailPriceSource, item.price);
				orderGetItemXml.articleData.discount = toDiscountXml(item.discountAmount, item.discountPercent);
				orderGetItemXml.articleData.additionalDiscount = toDiscountXml(item.additionalDiscountAmount,
						item.additionalDiscountPercent);
				orderGetItemXml.articleData.taxRate = item.taxRate;
				orderGetItemXml.articleData.category = item.category;
				orderGetItemXml.articleData.discountGroup = item.discountGroup;
				orderGetItemXml.articleData.vin = item.vin;
				orderGetItemXml.articleData.customerComment = item.customerComment != null ? item.customerComment
						: item.comment;
				orderGetItemXml.articleData.extensions = toExtensionXmlList(item.extensions);
				// When the order has no currency, the first article item that supplies one sets
				// it, trying priceCurrency and then retailPriceCurrency. Example: the order
				// currency is null, item 1 has priceCurrency null and retailPriceCurrency "EUR",
				// and item 2 has priceCurrency "CHF". The result is "EUR", because once the
				// currency is set these checks no longer change it. Labour items never supply a
				// currency.
				if (orderGetResponseXml.currency == null) {
					orderGetResponseXml.currency = item.priceCurrency;
				}
				if (orderGetResponseXml.currency == null) {
					orderGetResponseXml.currency = item.retailPriceCurrency;
				}
			} else if (item.operationId != null) {
				orderGetItemXml.labourData = new LabourDataXml();
				orderGetItemXml.labourData.operationId = item.operationId;
				orderGetItemXml.labourData.description = toDescriptionXml(item.description,
						item.descriptionLanguage);
				orderGetItemXml.labourData.operationType = item.operationType;
				orderGetItemXml.labourData.mechanic = item.mechanic;
				orderGetItemXml.labourData.damageCode = item.damageCode;
				orderGetItemXml.labourData.units = item.units;
				orderGetItemXml.labourData.price = toPriceXml(item.retailPrice, item.retailPriceSource, item.price);
				orderGetItemXml.labourData.discount = toDiscountXml(item.discountAmount, item.discountPercent);
				orderGetItemXml.labourData.additionalDiscount = toDiscountXml(item.additionalDiscountAmount,
						item.additionalDiscountPercent);
				orderGetItemXml.labourData.taxRate = item.taxRate;
				orderGetItemXml.labourData.category = item.category;
				orderGetItemXml.labourData.discountGroup = item.discountGroup;
				orderGetItemXml.labourData.vin = item.vin;
				orderGetItemXml.labourData.customerComment = item.customerComment != null ? item.customerComment
						: item.comment;
				orderGetItemXml.labourData.extensions = toExtensionXmlList(item.extensions);
			}
			orderGetResponseXml.items.add(orderGetItemXml);
		}

		return orderGetResponseXml;
	}

	/**
	 * Converts an order-list request into a VehicleRequest search. Null input returns an empty
	 * request. Otherwise dealer, country and brand are checked and the request is sanitized, then
	 * its search fields are copied one to one, with orderId becoming dmsOrderId.
	 */
	public static VehicleRequest toInternalOrderListRequest(OrderListRequestXml orderListRequestXml,
			Connector user24) {
		VehicleRequest internal = new VehicleRequest();
		if (orderListRequestXml == null) {
			return internal;
		}
		RequestValidator.validateDealerAndCountry(orderListRequestXml.dealerId, orderListRequestXml.country,
				orderListRequestXml.brand, user24);
		RequestSanitizer.sanitize(orderListRequestXml);
		internal.dealerId = orderListRequestXml.dealerId;
		internal.countryISO3 = orderListRequestXml.country;
		internal.customerNumber = orderListRequestXml.customerNumber;
		internal.brand = orderListRequestXml.brand;
		internal.dmsOrderId = orderListRequestXml.orderId;
		internal.customerName = orderListRequestXml.customerName;
		internal.vin = orderListRequestXml.vin;
		internal.licensePlate = orderListRequestXml.licensePlate;
		internal.creationDate = orderListRequestXml.creationDate;
		internal.vehicleRegistration = orderListRequestXml.vehicleRegistration;
		return internal;
	}

	/**
	 * Builds the order-list response, echoing the request version and returning early for a null
	 * internal result. Dealer and country prefer the internal values and fall back to BrandConfig,
	 * using the request brand's user24Code and the connector.
	 */
	public static OrderListResponseXml toOrderListResponse(OrderListResponse internal,
			OrderListRequestXml orderListRequestXml, Connector configuration) {
		OrderListResponseXml orderListResponseXml = new OrderListResponseXml();
		orderListResponseXml.version = orderListRequestXml.version;
		if (internal == null) {
			return orderListResponseXml;
		}
		orderListResponseXml.dealerId = internal.dealerId != null ? internal.dealerId
				: BrandConfig.getDealerId(orderListRequestXml.brand.user24Code(), configuration);
		orderListResponseXml.country = internal.country != null ? internal.country
				: BrandConfig.getCountryCode(configuration);
		orderListResponseXml.message = toMessageXml(internal.message, internal.result);
		// Each order summary becomes one order element, in the internal order. Mileage and order
		// type elements are omitted when their values are null.
		for (OrderSummary item : internal.orders) {
			OrderXml orderXml = new OrderXml();
			orderXml.orderId = item.orderId;
			orderXml.dmsOrderCategory = item.dmsOrderCategory;
			orderXml.creationDate = UtcDates.formatUtcDateTime(item.orderDate);
			orderXml.editable = item.editable;
			orderXml.status = item.status;
			orderXml.brand = item.brand;
			orderXml.customerNumber = item.customerNumber;
			orderXml.customerReference = item.customerReference;
			orderXml.customerName = item.customerName;
			orderXml.billingAddress = item.billingAddress;
			orderXml.deliveryAddress = item.deliveryAddress;
			orderXml.vin = item.vin;
			orderXml.licensePlate = item.licensePlate;
			orderXml.vehicleRegistration = item.vehicleRegistration;
			orderXml.mileage = toMileageXml(item.mileage, item.mileageUnit);
			orderXml.orderType = toOrderTypeXml(item.orderType, item.customerContract);
			orderListResponseXml.orders.add(orderXml);
		}
		return orderListResponseXml;
	}

	/**
	 * Converts an order-create request into a CustomerLookup. Null input returns an empty lookup
	 * without validation. Otherwise the dealer and country checks, the create-specific checks and
	 * the sanitizer run before the customer, vehicle and order-type fields are copied.
	 */
	public static CustomerLookup toInternalOrderCreateRequest(OrderCreateRequestXml orderCreateRequestXml,
			Connector user24) {
		CustomerLookup internal = new CustomerLookup();
		if (orderCreateRequestXml == null) {
			return internal;
		}
		RequestValidator.validateDealerAndCountry(orderCreateRequestXml.dealerId, orderCreateRequestXml.country,
				orderCreateRequestXml.brand, user24);
		RequestValidator.validateOrderCreateRequest(orderCreateRequestXml);
		RequestSanitizer.sanitize(orderCreateRequestXml);
		internal.dealerId = orderCreateRequestXml.dealerId;
		internal.customerNumber = orderCreateRequestXml.customerNumber;
		internal.customerName = orderCreateRequestXml.customerName;
		internal.brand = orderCreateRequestXml.brand;
		internal.vin = orderCreateRequestXml.vin;
		internal.licensePlate = orderCreateRequestXml.licensePlate;
		if (orderCreateRequestXml.orderType != null) {
			internal.orderType = orderCreateRequestXml.orderType.value;
			internal.customerContract = orderCreateRequestXml.orderType.customerContract;
		}
		return internal;
	}

	/**
	 * Builds the order-create response from an OrderResult. Version and dealer id come from the
	 * parameters rather than from a request object. The dealer id always passes through
	 * BrandConfig.getDealerId with the connector, and the country always comes from BrandConfig.
	 */
	public static OrderCreateResponseXml toOrderCreateResponse(OrderResult internal, String version,
			String dealerId, Connector user24) {
		OrderCreateResponseXml orderCreateResponseXml = new OrderCreateResponseXml();
		orderCreateResponseXml.version = version;
		if (internal == null) {
			return orderCreateResponseXml;
		}
		// An accepted order must carry a non-blank order id. Otherwise a ServiceException is
		// thrown that names the resolved dealer id, and no acceptance is sent without an id.
		if (internal.orderAccepted && StringUtils.isBlank(internal.orderId)) {
			throw new ServiceException(
					"SS 1.2: Accepted order without orderId (dealerId: '" + BrandConfig.getDealerId(dealerId, user24) + "')");
		}
		orderCreateResponseXml.dealerId = BrandConfig.getDealerId(dealerId, user24);
		orderCreateResponseXml.country = BrandConfig.getCountryCode(user24);
		orderCreateResponseXml.orderAccepted = internal.orderAccepted;
		orderCreateResponseXml.orderId = internal.orderId;
		// The message level uses the internal severity when there is one; otherwise acceptance
		// decides, INFO when accepted and ERROR when rejected. Example: orderAccepted false,
		// result null and message "Customer unknown" give level ERROR.
		if (internal.message != null) {
			orderCreateResponseXml.message = new MessageXml();
			orderCreateResponseXml.message.text = internal.message;
			orderCreateResponseXml.message.level = internal.result != null
					? internal.result.getDisplayName()
					: internal.orderAccepted ? Severity.INFO.getDisplayName()
							: Severity.ERROR.getDisplayName();
		}
		return orderCreateResponseXml;
	}

	/**
	 * Copies the article totals block into the article fields of PriceBase. Subtotal, additional
	 * discount and total are copied separately, and an absent part leaves its fields untouched
	 * instead of clearing them. The additional discount carries only amount and percent, no
	 * prices.
	 */
	private static void applyTotalsOne(PriceBase internal, TotalsXml totalsXml) {

		if (totalsXml != null) {
			if (totalsXml.subtotal != null) {
				internal.articleSubtotalDiscountAmount = totalsXml.subtotal.discountAmount;
				internal.articleSubtotalDiscountPercent = totalsXml.subtotal.discountPercent;
				internal.articleSubtotalPrice = totalsXml.subtotal.price;
				internal.articleSubtotalRetailPrice = totalsXml.subtotal.retailPrice;
			}
			if (totalsXml.additionalDiscount != null) {
				internal.articleAdditionalDiscountAmount = totalsXml.additionalDiscount.discountAmount;
				internal.articleAdditionalDiscountPercent = totalsXml.additionalDiscount.discountPercent;
			}
			if (totalsXml.total != null) {
				internal.articleTotalDiscountAmount = totalsXml.total.discountAmount;
				internal.articleTotalDiscountPercent = totalsXml.total.discountPercent;
				internal.articleTotalPrice = totalsXml.total.price;
				internal.articleTotalRetailPrice = totalsXml.total.retailPrice;
			}
		}
	}

	/**
	 * Follows the same scheme as applyTotalsOne but writes into the labour fields.
	 */
	private static void applyTotalsTwo(PriceBase internal, TotalsXml totalsXml) {

		if (totalsXml != null) {
			if (totalsXml.subtotal != null) {
				internal.labourSubtotalDiscountAmount = totalsXml.subtotal.discountAmount;
				internal.labourSubtotalDiscountPercent = totalsXml.subtotal.discountPercent;
				internal.labourSubtotalPrice = totalsXml.subtotal.price;
				internal.labourSubtotalRetailPrice = totalsXml.subtotal.retailPrice;
			}
			if (totalsXml.additionalDiscount != null) {
				internal.labourAdditionalDiscountAmount = totalsXml.additionalDiscount.discountAmount;
				internal.labourAdditionalDiscountPercent = totalsXml.additionalDiscount.discountPercent;
			}
			if (totalsXml.total != null) {
				internal.labourTotalDiscountAmount = totalsXml.total.discountAmount;
				internal.labourTotalDiscountPercent = totalsXml.total.discountPercent;
				internal.labourTotalPrice = totalsXml.total.price;
				internal.labourTotalRetailPrice = totalsXml.total.retailPrice;
			}
		}
	}

	/**
	 * Follows the same scheme as applyTotalsOne but writes into the all fields, which are filled
	 * from the request's totalAll block.
	 */
	private static void applyTotalsThree(PriceBase internal, TotalsXml totalsXml) {

		if (totalsXml != null) {
			if (totalsXml.subtotal != null) {
				internal.allSubtotalDiscountAmount = totalsXml.subtotal.discountAmount;
				internal.allSubtotalDiscountPercent = totalsXml.subtotal.discountPercent;
				internal.allSubtotalPrice = totalsXml.subtotal.price;
				internal.allSubtotalRetailPrice = totalsXml.subtotal.retailPrice;
			}
			if (totalsXml.additionalDiscount != null) {
				internal.allAdditionalDiscountAmount = totalsXml.additionalDiscount.discountAmount;
				internal.allAdditionalDiscountPercent = totalsXml.additionalDiscount.discountPercent;
			}
			if (totalsXml.total != null) {
				internal.allTotalDiscountAmount = totalsXml.total.discountAmount;
				internal.allTotalDiscountPercent = totalsXml.total.discountPercent;
				internal.allTotalPrice = totalsXml.total.price;
				internal.allTotalRetailPrice = totalsXml.total.retailPrice;
			}
		}
	}

	/**
	 * Converts an order-submit request into an OrderEditRequest. Null input returns an empty
	 * request without validation. Otherwise the common dealer and country checks, the
	 * submit-specific checks and the sanitizer run in that order before any field is copied.
	 */
	public static OrderEditRequest toInternalOrderSubmitRequest(OrderSubmitRequestXml orderSubmitRequestXml,
			String ignoredVersionFromHeader, Connector user24) {
		OrderEditRequest internal = new OrderEditRequest();
		if (orderSubmitRequestXml == null) {
			return internal;
		}
		RequestValidator.validateDealerAndCountry(orderSubmitRequestXml.dealerId, orderSubmitRequestXml.country,
				orderSubmitRequestXml.brand, user24);
		RequestValidator.validateOrderSubmitRequest(orderSubmitRequestXml);
		RequestSanitizer.sanitize(orderSubmitRequestXml);
		internal.dealerId = orderSubmitRequestXml.dealerId;
		internal.countryISO3 = orderSubmitRequestXml.country;
		internal.customerNumber = orderSubmitRequestXml.customerNumber;
		internal.customerName = orderSubmitRequestXml.customerName;
		internal.customerReference = orderSubmitRequestXml.customerRef;
		internal.voucherId = orderSubmitRequestXml.voucherId;
		internal.brand = orderSubmitRequestXml.brand;
		internal.vin = orderSubmitRequestXml.vin;
		internal.licensePlate = orderSubmitRequestXml.licensePlate;
		// Mileage is copied whenever the element exists, including a value of zero.
		if (orderSubmitRequestXml.mileage != null) {
			internal.mileage = orderSubmitRequestXml.mileage.value;
			internal.mileageUnit = orderSubmitRequestXml.mileage.unit;
		}
		internal.useRetailPrice = orderSubmitRequestXml.useRetailPrice;
		internal.orderSourceSystem = orderSubmitRequestXml.orderSourceSystem;
		if (orderSubmitRequestXml.orderType != null) {
			internal.orderType = orderSubmitRequestXml.orderType.value;
			internal.customerContract = orderSubmitRequestXml.orderType.customerContract;
		}
		internal.shippingType = orderSubmitRequestXml.shippingType;
		internal.desiredShippingOn = orderSubmitRequestXml.desiredShippingOn;
		internal.currency = orderSubmitRequestXml.currency;
		internal.editor = orderSubmitRequestXml.editor;
		internal.executer = orderSubmitRequestXml.executer;
		internal.customerComment = orderSubmitRequestXml.customerComment;
		// Extensions and payments become null rather than empty when absent, and toAddress returns
		// null for an absent address.
		internal.extensions = toExtensionList(orderSubmitRequestXml.extensions);
		internal.payments = toPaymentList(orderSubmitRequestXml.payments);
		internal.billingAddress = toAddress(orderSubmitRequestXml.billingAddress);
		internal.deliveryAddress = toAddress(orderSubmitRequestXml.deliveryAddress);
		for (OrderItemXml itemXml : orderSubmitRequestXml.items) {
			OrderItem newItem = new OrderItem();
			newItem.itemId = itemXml.itemId;
			newItem.itemType = itemXml.itemType;
			// The item type decides which data block is read: ARTICLE reads articleData and LABOUR
			// reads labourData. For any other type no data block is read, and the item is added
			// with only its id and type.
			switch (newItem.itemType) {
			case ARTICLE:
				OrderItemArticleDataXml articleDataXml = itemXml.articleData;
				newItem.articleId = articleDataXml.articleId;
				newItem.manufacturer = articleDataXml.manufacturer;
				newItem.extensions = toExtensionList(articleDataXml.extensions);
				// The order-level currency is passed in, so each article or labour item gets the
				// request's header currency as its price currency.
				fillOrderItem(newItem, articleDataXml.description, articleDataXml.units, articleDataXml.price,
						articleDataXml.retailPrice, articleDataXml.discount, articleDataXml.additionalDiscount,
						articleDataXml.taxRate, articleDataXml.category, articleDataXml.discountGroup,
						articleDataXml.vin, articleDataXml.customerComment, orderSubmitRequestXml.currency);
				break;
			case LABOUR:
				OrderItemLabourDataXml labourDataXml = itemXml.labourData;
				newItem.operationId = labourDataXml.operationId;
				newItem.operationType = labourDataXml.operationType;
				newItem.mechanic = labourDataXml.mechanic;
				newItem.damageCode = labourDataXml.damageCode;
				newItem.extensions = toExtensionList(labourDataXml.extensions);
				fillOrderItem(newItem, labourDataXml.description, labourDataXml.units, labourDataXml.price,
						labourDataXml.retailPrice, labourDataXml.discount, labourDataXml.additionalDiscount,
						labourDataXml.taxRate, labourDataXml.category, labourDataXml.discountGroup, labourDataXml.vin,
						labourDataXml.customerComment, orderSubmitRequestXml.currency);
				break;
			}
			internal.items.add(newItem);
		}

		// Totals
		applyTotalsOne(internal, orderSubmitRequestXml.totalArticle);
		// Each totals method writes its own field group (article, labour, all), so these three
		// calls never overwrite one another's values.
		applyTotalsTwo(internal, orderSubmitRequestXml.totalLabour);
		applyTotalsThree(internal, orderSubmitRequestXml.totalAll);

		return internal;
	}

	/**
	 * Converts an order-append request into an OrderRequest. It follows the same steps as the
	 * submit conversion, with the append-specific checks, and also copies the order id and DMS
	 * order category that identify the existing order.
	 */
	public static OrderRequest toInternalOrderAppendRequest(OrderAppendRequestXml orderAppendRequestXml,
			String ignoredVersionFromHeader, Connector user24) {
		OrderRequest internal = new OrderRequest();
		if (orderAppendRequestXml == null) {
			return internal;
		}
		RequestValidator.validateDealerAndCountry(orderAppendRequestXml.dealerId, orderAppendRequestXml.country,
				orderAppendRequestXml.brand, user24);
		RequestValidator.validateOrderAppendRequest(orderAppendRequestXml);
		RequestSanitizer.sanitize(orderAppendRequestXml);

		internal.dealerId = orderAppendRequestXml.dealerId;
		internal.countryISO3 = orderAppendRequestXml.country;
		internal.orderId = orderAppendRequestXml.orderId;
		internal.dmsOrderCategory = orderAppendRequestXml.dmsOrderCategory;
		internal.customerNumber = orderAppendRequestXml.customerNumber;
		internal.customerReference = orderAppendRequestXml.customerRef;
		internal.voucherId = orderAppendRequestXml.voucherId;
		internal.brand = orderAppendRequestXml.brand;
		// Unlike the submit conversion, mileage is taken only when it is greater than zero; a
		// value of 0 leaves mileage and its unit unset.
		if (orderAppendRequestXml.mileage != null && orderAppendRequestXml.mileage.value > 0) {
			internal.mileage = orderAppendRequestXml.mileage.value;
			internal.mileageUnit = orderAppendRequestXml.mileage.unit;
		}

		internal.useRetailPrice = orderAppendRequestXml.useRetailPrice;
		internal.orderSourceSystem = orderAppendRequestXml.orderSourceSystem;
		if (orderAppendRequestXml.orderType != null) {
			internal.orderType = orderAppendRequestXml.orderType.value;
			internal.customerContract = orderAppendRequestXml.orderType.customerContract;
		}
		internal.shippingType = orderAppendRequestXml.shippingType;
		internal.desiredShippingOn = orderAppendRequestXml.desiredShippingOn;
		internal.currency = orderAppendRequestXml.currency;
		internal.editor = orderAppendRequestXml.editor;
		internal.executer = orderAppendRequestXml.executer;
		internal.customerComment = orderAppendRequestXml.customerComment;
		// The customer comment is stored twice, as customerComment and as comment; fillOrderItem
		// does the same for each item.
		internal.comment = orderAppendRequestXml.customerComment;
		internal.extensions = toExtensionList(orderAppendRequestXml.extensions);
		internal.payments = toPaymentList(orderAppendRequestXml.payments);
		internal.billingAddress = toAddress(orderAppendRequestXml.billingAddress);
		internal.deliveryAddress = toAddress(orderAppendRequestXml.deliveryAddress);
		for (OrderItemXml itemXml : orderAppendRequestXml.items) {
			OrderItem newItem = new OrderItem();
			newItem.itemId = itemXml.itemId;
			newItem.itemType = itemXml.itemType;
			// Uses the same type dispatch as the submit conversion; item types other than ARTICLE
			// and LABOUR are added without data.
			switch (newItem.itemType) {
			case ARTICLE:
				OrderItemArticleDataXml articleDataXml = itemXml.articleData;
				newItem.articleId = articleDataXml.articleId;
				newItem.manufacturer = articleDataXml.manufacturer;
				newItem.extensions = toExtensionList(articleDataXml.extensions);
				fillOrderItem(newItem, articleDataXml.description, articleDataXml.units, articleDataXml.price,
						articleDataXml.retailPrice, articleDataXml.discount, articleDataXml.additionalDiscount,
						articleDataXml.taxRate, articleDataXml.category, articleDataXml.discountGroup,
						articleDataXml.vin, articleDataXml.customerComment, orderAppendRequestXml.currency);
				break;
			case LABOUR:
				OrderItemLabourDataXml labourDataXml = itemXml.labourData;
				newItem.operationId = labourDataXml.operationId;
				newItem.operationType = labourDataXml.operationType;
				newItem.mechanic = labourDataXml.mechanic;
				newItem.damageCode = labourDataXml.damageCode;
				newItem.extensions = toExtensionList(labourDataXml.extensions);
				fillOrderItem(newItem, labourDataXml.description, labourDataXml.units, labourDataXml.price,
						labourDataXml.retailPrice, labourDataXml.discount, labourDataXml.additionalDiscount,
						labourDataXml.taxRate, labourDataXml.category, labourDataXml.discountGroup, labourDataXml.vin,
						labourDataXml.customerComment, orderAppendRequestXml.currency);
				break;
			}
			internal.items.add(newItem);
		}

		// Totals
		applyTotalsOne(internal, orderAppendRequestXml.totalArticle);
		// Totals go into the same PriceBase field groups as in the submit conversion, each block
		// mapped by its own method.
		applyTotalsTwo(internal, orderAppendRequestXml.totalLabour);
		applyTotalsThree(internal, orderAppendRequestXml.totalAll);

		return internal;
	}

	/**
	 * Builds the order-append response, echoing the request version and returning a bare response
	 * for a null internal result. The order-level message always goes through toInfoMessageXml and
	 * is reported at INFO level, whatever severity the internal result holds.
	 */
	public static OrderAppendResponseXml toOrderAppendResponse(OrderResponse internal,
			OrderAppendRequestXml orderAppendRequestXml, Connector user24) {
		OrderAppendResponseXml orderAppendResponseXml = new OrderAppendResponseXml();
		orderAppendResponseXml.version = orderAppendRequestXml.version;
		if (internal == null) {
			return orderAppendResponseXml;
		}
		orderAppendResponseXml.dealerId = internal.dealerId != null ? internal.dealerId
				: BrandConfig.getDealerId(orderAppendRequestXml.brand.user24Code(), user24);
		orderAppendResponseXml.country = internal.country != null ? internal.country
				: BrandConfig.getCountryCode(user24);
		orderAppendResponseXml.orderAccepted = internal.orderAccepted;
		orderAppendResponseXml.orderId = internal.orderId;
		orderAppendResponseXml.customerReference = internal.customerReference;
		orderAppendResponseXml.message = toInfoMessageXml(internal.message);
		for (ItemResult item : internal.items) {
			OrderAppendResponseXml$OrderAppendResponseItemXml itemXml = new OrderAppendResponseXml$OrderAppendResponseItemXml();
			itemXml.itemId = item.itemId;
			// An item without its own acceptance flag takes the order's flag. Example: the order
			// is accepted and the item flag is null, so itemAccepted is true. An explicit false on
			// the item is kept.
			itemXml.itemAccepted = item.itemAccepted != null ? item.itemAccepted : internal.orderAccepted;
			if (item.message != null) {
				itemXml.message = new MessageXml();
				itemXml.message.text = item.message;
				// Item messages use the item's severity and fall back to INFO.
				itemXml.message.level = item.result != null ? item.result.getDisplayName()
						: Severity.INFO.getDisplayName();
			}
			orderAppendResponseXml.items.add(itemXml);
		}
		return orderAppendResponseXml;
	}

	/**
	 * Builds the order-submit response. orderAccepted is a nullable Boolean here and the check
	 * treats null as not accepted, so only an explicit true with a blank order id throws.
	 */
	public static OrderSubmitResponseXml toOrderSubmitResponse(OrderUpdateResponse internal,
			OrderSubmitRequestXml orderSubmitRequestXml, Connector user24) {
		OrderSubmitResponseXml orderSubmitResponseXml = new OrderSubmitResponseXml();
		orderSubmitResponseXml.version = orderSubmitRequestXml.version;
		if (internal == null) {
			return orderSubmitResponseXml;
		}
		if (internal.orderAccepted != null && internal.orderAccepted && StringUtils.isBlank(internal.orderId)) {
			throw new ServiceException("SS 1.2: Accepted order without orderId (dealerId: '" + BrandConfig.getDealerId(orderSubmitRequestXml.brand.user24Code(), user24) + "')");
		}
		// Dealer and country follow the same fallback as the other response builders: the internal
		// values first, then BrandConfig.
		orderSubmitResponseXml.dealerId = internal.dealerId != null ? internal.dealerId
				: BrandConfig.getDealerId(orderSubmitRequestXml.brand.user24Code(), user24);
		orderSubmitResponseXml.country = internal.country != null ? internal.country :  BrandConfig.getCountryCode(user24);
		orderSubmitResponseXml.orderAccepted = internal.orderAccepted;
		orderSubmitResponseXml.orderId = internal.orderId;
		orderSubmitResponseXml.customerReference = internal.customerReference;
		// As in the append response, the message is always reported at INFO level.
		orderSubmitResponseXml.message = toInfoMessageXml(internal.message);
		return orderSubmitResponseXml;
	}

	// Helper-Methoden
	// ---------------------

	private static List<ExtensionXml> toExtensionXmlList(List<Extension> orderGetExtensions) {
		// Returns an empty list, never null, when the internal list is null or empty, so response
		// extension fields are always set. The inbound counterpart toExtensionList returns null in
		// that case.
		List<ExtensionXml> extensions = new ArrayList<>();
		if (orderGetExtensions != null && !orderGetExtensions.isEmpty()) {
			for (Extension orderGetExtension : orderGetExtensions) {
				ExtensionXml extension = new ExtensionXml();
				extension.key = orderGetExtension.key;
				extension.value = orderGetExtension.value;
				extensions.add(extension);
			}
		}
		return extensions;
	}

	/**
	 * Null or empty input returns null, so internal objects carry no extension list rather than an
	 * empty one. Each entry is copied as a key/value pair in order, duplicates included.
	 */
	private static List<Extension> toExtensionList(List<ExtensionXml> orderSubmitExtensions) {
		if (orderSubmitExtensions == null || orderSubmitExtensions.isEmpty()) {
			return null;
		}
		List<Extension> extensions = new ArrayList<>();
		for (ExtensionXml orderSubmitExtension : orderSubmitExtensions) {
			Extension extension = new Extension();
			extension.key = orderSubmitExtension.key;
			extension.value = orderSubmitExtension.value;
			extensions.add(extension);
		}
		return extensions;
	}

	/**
	 * Returns null when there are no payments, so the payments element is omitted. Each payment
	 * keeps amount, currency, transaction id and status. A payment-method element is created only
	 * when method is set, so a scheme without a method is not written.
	 */
	private static PaymentsXml toPaymentsXml(List<Payment> orderGetPayments) {
		PaymentsXml paymentsXml = null;
		if (orderGetPayments != null && !orderGetPayments.isEmpty()) {
			List<PaymentsXml.Payment> paymentXmlList = new ArrayList<>();
			paymentsXml = new PaymentsXml();
			paymentsXml.payments = paymentXmlList;
			for (Payment orderGetPayment : orderGetPayments) {
				PaymentsXml.Payment paymentXml = new PaymentsXml.Payment();
				paymentXml.amount = orderGetPayment.amount;
				paymentXml.currency = orderGetPayment.currency;
				paymentXml.transactionId = orderGetPayment.transactionId;
				paymentXml.status = orderGetPayment.status;
				if (orderGetPayment.method != null) {
					PaymentsXml.Payment.PaymentMethod paymentMethodXml = new PaymentsXml.Payment.PaymentMethod();
					paymentMethodXml.type = orderGetPayment.method;
					paymentMethodXml.scheme = orderGetPayment.scheme;
					// The provider element appears when either the provider name or the provider
					// transaction id is present; the other may then be null.
					if (orderGetPayment.provider != null || orderGetPayment.providerTransactionId != null) {
						PaymentsXml.Payment.PaymentMethod.Provider paymentMethodProviderXml = new PaymentsXml.Payment.PaymentMethod.Provider();
						paymentMethodProviderXml.value = orderGetPayment.provider;
						paymentMethodProviderXml.transactionId = orderGetPayment.providerTransactionId;
						paymentMethodXml.provider = paymentMethodProviderXml;
					}
					paymentXml.paymentMethod = paymentMethodXml;
				}
				paymentXmlList.add(paymentXml);
			}
		}
		return paymentsXml;
	}

	/**
	 * Inbound counterpart of toPaymentsXml, returning null when the wrapper is null or its list is
	 * empty. Method, scheme and provider data are read only from the nested elements that exist.
	 */
	private static List<Payment> toPaymentList(PaymentsXml orderSubmitPayments) {
		List<Payment> paymentList = null;
		if (orderSubmitPayments != null && !orderSubmitPayments.payments.isEmpty()) {
			paymentList = new ArrayList<>();
			for (PaymentsXml.Payment orderSubmitPaymentXml : orderSubmitPayments.payments) {
				Payment payment = new Payment();
				payment.amount = orderSubmitPaymentXml.amount;
				payment.currency = orderSubmitPaymentXml.currency;
				payment.transactionId = orderSubmitPaymentXml.transactionId;
				payment.status = orderSubmitPaymentXml.status;
				if (orderSubmitPaymentXml.paymentMethod != null) {
					payment.method = orderSubmitPaymentXml.paymentMethod.type;
					payment.scheme = orderSubmitPaymentXml.paymentMethod.scheme;
					if (orderSubmitPaymentXml.paymentMethod.provider != null) {
						payment.provider = orderSubmitPaymentXml.paymentMethod.provider.value;
						payment.providerTransactionId = orderSubmitPaymentXml.paymentMethod.provider.transactionId;
					}
				}
				paymentList.add(payment);
			}
		}
		return paymentList;
	}

	/**
	 * Chooses which price is shown. Example: retail 120.0 with a source and price 100.0 give value
	 * 120.0 with that source. Retail null and price 100.0 give value 100.0 without a source. Both
	 * null give no element.
	 */
	private static PriceXml toPriceXml(Float retailPrice, OrderSource priceSource, Float price) {
		PriceXml priceXml = null;
		if (retailPrice != null) {
			priceXml = new PriceXml();
			priceXml.value = retailPrice;
			priceXml.source = priceSource;
		} else {
			if (price != null) {
				priceXml = new PriceXml();
				priceXml.value = price;
			}
		}
		return priceXml;
	}

	/**
	 * Creates a discount element when at least one of amount or percent is set; the other stays
	 * null.
	 */
	private static DiscountXml toDiscountXml(Float discountAmount, Float discountPercent) {
		DiscountXml discountXml = null;
		if (discountAmount != null || discountPercent != null) {
			discountXml = new DiscountXml();
			discountXml.discountAmount = discountAmount;
			discountXml.discountPercent = discountPercent;
		}
		return discountXml;
	}

	/**
	 * No description text gives no element; a text without a language is still written, with lang
	 * null.
	 */
	private static DescriptionXml toDescriptionXml(String description, String language) {
		DescriptionXml descriptionXml = null;
		if (description != null) {
			descriptionXml = new DescriptionXml();
			descriptionXml.text = description;
			descriptionXml.lang = language;
		}
		return descriptionXml;
	}

	/**
	 * A mileage element exists only for a non-null value; the unit is copied even when it is null.
	 */
	private static MileageXml toMileageXml(Integer mileage, String mileageUnit) {
		MileageXml mileageXml = null;
		if (mileage != null) {
			mileageXml = new MileageXml();
			mileageXml.value = mileage;
			mileageXml.unit = mileageUnit;
		}
		return mileageXml;
	}

	/**
	 * An order type element needs a value; a customerContract alone does not produce one.
	 */
	private static OrderTypeXml toOrderTypeXml(String orderType, String customerContract) {
		OrderTypeXml orderTypeXml = null;
		if (orderType != null) {
			orderTypeXml = new OrderTypeXml();
			orderTypeXml.value = orderType;
			orderTypeXml.customerContract = customerContract;
		}
		return orderTypeXml;
	}

	/**
	 * Used where the internal result carries no severity for the message, so any non-null text is
	 * reported at INFO.
	 */
	private static MessageXml toInfoMessageXml(String message) {
		MessageXml messageXml = null;
		if (message != null) {
			messageXml = new MessageXml();
			messageXml.text = message;
			messageXml.level = Severity.INFO.getDisplayName();
		}
		return messageXml;
	}

	/**
	 * Needs both text and severity. A message without a severity, or a severity without text,
	 * yields null, and the element is omitted.
	 */
	private static MessageXml toMessageXml(String message, Severity level) {
		MessageXml messageXml = null;
		if (message != null && level != null) {
			messageXml = new MessageXml();
			messageXml.text = message;
			messageXml.level = level.getDisplayName();
		}
		return messageXml;
	}

	/**
	 * Copies the XML address to the internal Address field by field; an absent address stays null.
	 */
	private static Address toAddress(AddressXml addressXml) {
		if (addressXml == null) {
			return null;
		}
		Address address = new Address();
		address.gender = addressXml.gender;
		address.title = addressXml.title;
		address.firstName = addressXml.firstName;
		address.lastName = addressXml.lastName;
		address.company = addressXml.company;
		address.department = addressXml.department;
		address.position = addressXml.position;
		address.address1 = addressXml.address1;
		address.address2 = addressXml.address2;
		address.poBox = addressXml.poBox;
		address.postalCode = addressXml.postalCode;
		address.city = addressXml.city;
		address.province = addressXml.province;
		address.country = addressXml.country;
		address.email = addressXml.email;
		address.phone = addressXml.phone;
		address.fax = addressXml.fax;
		return address;
	}

	/**
	 * Fills the price, discount and descriptive fields shared by article and labour items. The
	 * currency argument is the order header currency. It always becomes priceCurrency, and becomes
	 * retailPriceCurrency only when a retail price is given.
	 */
	private static void fillOrderItem(OrderItem orderItem, DescriptionXml description,
			java.lang.Integer units, java.lang.Float price, PriceXml retailPrice,
			DiscountXml discount, DiscountXml additionalDiscount, java.lang.Float taxRate,
			java.lang.String category, java.lang.String discountGroup, java.lang.String vin,
			java.lang.String customerComment, java.lang.String currency) {

		// The description is taken only when text and language are both present. A text without a
		// language is not copied, so the description fields stay unset.
		if (description != null && description.text != null && description.lang != null) {
			orderItem.description = description.text;
			orderItem.descriptionLanguage = description.lang;
		}
		orderItem.units = units;
		orderItem.price = price;
		orderItem.priceCurrency = currency;
		if (retailPrice != null) {
			orderItem.retailPrice = retailPrice.value;
			orderItem.retailPriceSource = retailPrice.source;
			orderItem.retailPriceCurrency = currency;
		}
		// Discount parts are copied only when their element exists, so absent discounts leave the
		// fields null.
		if (discount != null) {
			orderItem.discountAmount = discount.discountAmount;
			orderItem.discountPercent = discount.discountPercent;
		}
		if (additionalDiscount != null) {
			orderItem.additionalDiscountAmount = additionalDiscount.discountAmount;
			orderItem.additionalDiscountPercent = additionalDiscount.discountPercent;
		}
		orderItem.taxRate = taxRate;
		orderItem.category = category;
		orderItem.discountGroup = discountGroup;
		orderItem.vin = vin;
		// The item comment goes to both customerComment and comment, matching the order-level
		// handling in the append conversion.
		orderItem.customerComment = customerComment;
		orderItem.comment = customerComment;
	}

}
