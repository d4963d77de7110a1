/*
 * Converts between the v10.11 service XML beans and the connector's internal message beans through
 * static methods that keep no state. Each parse method turns an incoming XML request into a
 * connector request bean and returns an empty bean for a null request; most of them resolve the
 * brand code according to the request's version. Each build method turns a connector result into
 * an XML response, always stamps the given version, and returns a response holding only that
 * version when the result is null. The version string also decides which address blocks and
 * shipping date formats appear in the output. Append responses are built from both the connector
 * result and the parsed request.
 */
package de.obnefen.combox.connector.serviceinterface.mapping;

import de.obnefen.combox.support.Brand;
import de.obnefen.combox.support.UtcDates;
import de.obnefen.combox.connector.crypto.types.ItemCategory;
import de.obnefen.combox.connector.api.Address;
import de.obnefen.combox.connector.message.OrderEditRequest;
import de.obnefen.combox.connector.message.OrderUpdateResponse;
import de.obnefen.combox.connector.message.OrderRequest;
import de.obnefen.combox.connector.message.OrderResponse;
import de.obnefen.combox.connector.message.ItemResult;
import de.obnefen.combox.connector.message.CustomerLookup;
import de.obnefen.combox.connector.message.OrderResult;
import de.obnefen.combox.connector.message.OrderDetail;
import de.obnefen.combox.connector.message.OrderItem;
import de.obnefen.combox.connector.message.OrderSummary;
import de.obnefen.combox.connector.message.VehicleRequest;
import de.obnefen.combox.connector.message.OrderListResponse;
import de.obnefen.combox.connector.message.StockRequest;
import de.obnefen.combox.connector.message.StockResponse;
import de.obnefen.combox.connector.message.StockItem;
import de.obnefen.combox.connector.message.StockResponseItem;
import de.obnefen.combox.connector.message.StockEntry;
import de.obnefen.combox.connector.dmslexcom.message.v_1_0.BaseDataXml.CustomerAddressXml;
import de.obnefen.combox.connector.serviceinterface.message.v10_11.DescriptionXml;
import de.obnefen.combox.connector.serviceinterface.message.v10_11.MessageXml;
import de.obnefen.combox.connector.serviceinterface.message.v10_11.PriceXml;
import de.obnefen.combox.connector.serviceinterface.message.v10_11.order.OrderAppendRequestXml;
import de.obnefen.combox.connector.serviceinterface.message.v10_11.order.OrderAppendRequestXml.OrderAppendRequestAddressXml;
import de.obnefen.combox.connector.serviceinterface.message.v10_11.order.OrderAppendRequestXml.OrderAppendRequestItemXml;
import de.obnefen.combox.connector.serviceinterface.message.v10_11.order.OrderAppendResponseXml;
import de.obnefen.combox.connector.serviceinterface.message.v10_11.order.OrderAppendResponseXml.OrderAppendResponseItemXml;
import de.obnefen.combox.connector.serviceinterface.message.v10_11.order.OrderCreateRequestXml;
import de.obnefen.combox.connector.serviceinterface.message.v10_11.order.OrderCreateResponseXml;
import de.obnefen.combox.connector.serviceinterface.message.v10_11.order.OrderGetResponseXml;
import de.obnefen.combox.connector.serviceinterface.message.v10_11.order.OrderGetResponseXml.OrderGetItemXml;
import de.obnefen.combox.connector.serviceinterface.message.v10_11.order.OrderListRequestXml;
import de.obnefen.combox.connector.serviceinterface.message.v10_11.order.OrderListResponseXml;
import de.obnefen.combox.connector.serviceinterface.message.v10_11.order.OrderListResponseXml.OrderXml;
import de.obnefen.combox.connector.serviceinterface.message.v10_11.stockinfo.StockInformationRequestXml;
import de.obnefen.combox.connector.serviceinterface.message.v10_11.stockinfo.StockInformationRequestXml$StockRequestItemXml;
import de.obnefen.combox.connector.serviceinterface.message.v10_11.stockinfo.StockInformationResponseXml;
import de.obnefen.combox.connector.serviceinterface.message.v10_11.stockinfo.StockInformationResponseXml$StockResponseItemXml;
import de.obnefen.combox.connector.serviceinterface.message.v10_11.stockinfo.StockInformationResponseXml$StoreXml;

/**
 * Statische Hilfsklasse fuer die Umwandlung von Service XML Meldungen in
 * Connector Einwegbeans und umgekehrt.
 * 
 * v10.11
 */
public abstract class ServiceMessageMapper
{
	/**
	 * Copies dealer and customer identity, resolves the brand, then converts every XML stock item
	 * into a StockItem.
	 */
	public static StockRequest parseStockInformationRequest(StockInformationRequestXml request)
	{
		// The bean is created before the null check, so a null request still yields a non-null
		// StockRequest with no fields filled.
		StockRequest stockRequest = new StockRequest();

		if (request == null)
		{
			return stockRequest;
		}

		stockRequest.dealerId = request.dealerId;
		stockRequest.customerNumber = request.customerNumber;
		stockRequest.customerContract = request.customerContract;

		// Markenkennung abhaengig von der Version auswerten
		if ("1.0".equals(request.version))
		{
			// Version "1.0" knows only DMS ObneFen codes. Any other version, null included, tries
			// User24 first and falls back to DMS ObneFen, so a code valid in both resolves to the
			// User24 brand. A code unknown to both leaves brand null.
			stockRequest.brand = Brand.getByDmsObneFen(request.brand);
		}
		else
		{
			// versuche Brand User24 zu verstehen
			stockRequest.brand = Brand.getByUser24(request.brand);

			// wenn das nicht klappt, versuche es mit Brand DMS ObneFen
			if (stockRequest.brand == null)
			{
				stockRequest.brand = Brand.getByDmsObneFen(request.brand);
			}
		}

		// Each XML item becomes one StockItem in the same order. Items are not deduplicated or
		// validated, and itemId is copied unchanged.
		for (StockInformationRequestXml$StockRequestItemXml stockItemRequest : request.stockItems)
		{
			StockItem stockItem = new StockItem();
			stockItem.itemId = stockItemRequest.itemId;
			stockItem.articleId = stockItemRequest.articleId;
			stockItem.stockRequested = stockItemRequest.stockRequested;

			stockRequest.stockItems.add(stockItem);
		}

		return stockRequest;
	}

	/**
	 * Builds the stock answer from the connector result. The version is stamped first, so a null
	 * result yields a response that carries only the version.
	 */
	public static StockInformationResponseXml buildStockInformationResponse(StockResponse stockResponse, String version)
	{
		StockInformationResponseXml response = new StockInformationResponseXml();

		response.version = version;

		if (stockResponse == null)
		{
			return response;
		}

		// A message block is written only when both the text and the result level are present. A
		// text without a result, or a result without a text, produces no message at all.
		if (stockResponse.message != null && stockResponse.result != null)
		{
			response.message = new MessageXml();
			response.message.text = stockResponse.message;

			// The level string is the result's display name.
			response.message.level = stockResponse.result.getDisplayName();
		}

		for (StockResponseItem stockItemResponse : stockResponse.items)
		{
			StockInformationResponseXml$StockResponseItemXml item = new StockInformationResponseXml$StockResponseItemXml();
			item.itemId = stockItemResponse.itemId;

			// The description is written whenever its text exists, even if the language is null;
			// buildOrderGetResponse is stricter and needs both.
			if (stockItemResponse.description != null)
			{
				item.description = new DescriptionXml();
				item.description.text = stockItemResponse.description;
				item.description.lang = stockItemResponse.descriptionLanguage;
			}

			// The price is written whenever a value exists; the currency is copied as is and may
			// be null.
			if (stockItemResponse.price != null)
			{
				item.price = new PriceXml();
				item.price.value = stockItemResponse.price;
				item.price.currency = stockItemResponse.priceCurrency;
			}

			// Every store goes through buildStockStore with the same version, so the shipping date
			// format follows the response version.
			for (StockEntry store : stockItemResponse.stores)
			{
				StockInformationResponseXml$StoreXml storeXml = buildStockStore(store, version);

				item.stores.add(storeXml);
			}

			// error is set only to TRUE and is left untouched for items without an error.
			if (stockItemResponse.error)
			{
				item.error = Boolean.TRUE;
			}

			if (stockItemResponse.message != null && stockItemResponse.result != null)
			{
				item.message = new MessageXml();
				item.message.text = stockItemResponse.message;

				item.message.level = stockItemResponse.result.getDisplayName();
			}

			response.stockItems.add(item);
		}

		return response;
	}

	/**
	 * Maps one stock location. Every location other than LOCAL, whatever its value, is written as
	 * "remote".
	 */
	private static StockInformationResponseXml$StoreXml buildStockStore(StockEntry store, String version)
	{
		StockInformationResponseXml$StoreXml storeXml = new StockInformationResponseXml$StoreXml();

		storeXml.id = store.id;

		switch (store.location)
		{
			case LOCAL:
				storeXml.type = "local";
				break;

			default:
				storeXml.type = "remote";
				break;
		}

		storeXml.stock = store.stock;
		storeXml.storage = store.storage;

		if (store.shippingOn != null)
		{
			// Example: with version "1.0" and shippingOnHasTime true, the date still goes through
			// formatUtcDate. With version "1.1" the result is formatUtcDateTime when the flag is
			// true and formatUtcDate when it is false. A null shippingOn leaves the field unset in
			// every case.
			if ("1.0".equals(version) || !store.shippingOnHasTime)
			{
				// Format abhaengig von Version und Store-Angabe
				storeXml.shippingOn = UtcDates.formatUtcDate(store.shippingOn);
			}
			else
			{
				storeXml.shippingOn = UtcDates.formatUtcDateTime(store.shippingOn);
			}
		}

		return storeXml;
	}

	/**
	 * Builds the detail view of a single order, including its items.
	 */
	public static OrderGetResponseXml buildOrderGetResponse(OrderDetail orderResponse, String version)
	{
		OrderGetResponseXml response = new OrderGetResponseXml();

		response.version = version;

		if (orderResponse == null)
		{
			return response;
		}

		response.orderId = orderResponse.orderId;

		// creationDate stays null when the order has no date, and only the date part is formatted.
		if (orderResponse.orderDate != null)
		{
			response.creationDate = UtcDates.formatUtcDate(orderResponse.orderDate);
		}

		// Status, brand and the customer fields are copied unchanged, with no mapping.
		response.editable = orderResponse.editable;

		response.status = orderResponse.status;

		response.brand = orderResponse.brand;
		response.customerNumber = orderResponse.customerNumber;
		response.customerContract = orderResponse.customerContract;
		response.customerReference = orderResponse.customerReference;
		response.customerName = orderResponse.customerName;

		// Adressen abhaengig von der Version uebernehmen
		if ("1.0".equals(version))
		{
			// nur version 1.0
			if (orderResponse.address != null)
			{
				// Only these six lines of the connector address are copied into the 1.0 customer
				// address block.
				response.customerAddress = new CustomerAddressXml();

				response.customerAddress.address1 = orderResponse.address.address1;
				response.customerAddress.address2 = orderResponse.address.address2;
				response.customerAddress.postalCode = orderResponse.address.postalCode;
				response.customerAddress.city = orderResponse.address.city;
				response.customerAddress.province = orderResponse.address.province;
				response.customerAddress.country = orderResponse.address.country;
			}
		}
		else
		{
			// erst ab version 1.1 erlaubt
			if (orderResponse.billingAddress != null)
			{
				// Every version other than exactly "1.0", null included, takes this branch. The
				// address objects are assigned by reference, not copied.
				response.billingAddress = orderResponse.billingAddress;
			}

			if (orderResponse.deliveryAddress != null)
			{
				response.deliveryAddress = orderResponse.deliveryAddress;
			}
		}

		response.vin = orderResponse.vin;
		response.licensePlate = orderResponse.licensePlate;
		response.orderType = orderResponse.orderType;
		response.comment = orderResponse.customerComment;

		if (orderResponse.message != null && orderResponse.result != null)
		{
			response.message = new MessageXml();
			response.message.text = orderResponse.message;

			response.message.level = orderResponse.result.getDisplayName();
		}

		// One item per connector item, in the same order.
		for (OrderItem orderItemResponse : orderResponse.items)
		{
			OrderGetItemXml item = new OrderGetItemXml();

			item.itemId = orderItemResponse.itemId;

			item.articleId = orderItemResponse.articleId;

			// Here the description needs both text and language, so a description that has no
			// language is dropped.
			if (orderItemResponse.description != null && orderItemResponse.descriptionLanguage != null)
			{
				item.description = new DescriptionXml();
				item.description.text = orderItemResponse.description;
				item.description.lang = orderItemResponse.descriptionLanguage;
			}

			item.units = orderItemResponse.units;

			// The retail price takes precedence when both its value and its currency are set.
			// Otherwise the plain price is used, and if neither pair is complete the item gets no
			// price. Example: retail 10 with a null currency and price 8 EUR gives 8 EUR.
			if (orderItemResponse.retailPrice != null && orderItemResponse.retailPriceCurrency != null)
			{
				item.price = new PriceXml();
				item.price.value = orderItemResponse.retailPrice;
				item.price.currency = orderItemResponse.retailPriceCurrency;
			}
			else if (orderItemResponse.price != null && orderItemResponse.priceCurrency != null)
			{
				item.price = new PriceXml();
				item.price.value = orderItemResponse.price;
				item.price.currency = orderItemResponse.priceCurrency;
			}

			item.taxRate = orderItemResponse.taxRate;

			item.category = orderItemResponse.category;

			item.discountGroup = orderItemResponse.discountGroup;

			item.vin = orderItemResponse.vin;

			item.comment = orderItemResponse.customerComment;

			response.items.add(item);
		}

		return response;
	}

	/**
	 * Produces a VehicleRequest that holds only the dealer, the customer number and the resolved
	 * brand; no other request field is read.
	 */
	public static VehicleRequest parseOrderListRequest(OrderListRequestXml request)
	{
		VehicleRequest orderListRequest = new VehicleRequest();

		if (request == null)
		{
			return orderListRequest;
		}

		orderListRequest.dealerId = request.dealerId;
		orderListRequest.customerNumber = request.customerNumber;

		// Markenkennung abhaengig von der Version auswerten
		if ("1.0".equals(request.version))
		{
			// Brand resolution is the same as for stock requests: 1.0 uses DMS ObneFen only, other
			// versions try User24 first.
			orderListRequest.brand = Brand.getByDmsObneFen(request.brand);
		}
		else
		{
			// versuche Brand User24 zu verstehen
			orderListRequest.brand = Brand.getByUser24(request.brand);

			// wenn das nicht klappt, versuche es mit Brand DMS ObneFen
			if (orderListRequest.brand == null)
			{
				orderListRequest.brand = Brand.getByDmsObneFen(request.brand);
			}
		}

		return orderListRequest;
	}

	/**
	 * Builds one OrderXml per order summary, in list order, with a list-level message under the
	 * same text-plus-result rule.
	 */
	public static OrderListResponseXml buildOrderListResponse(OrderListResponse orderListResponse, String version)
	{
		OrderListResponseXml response = new OrderListResponseXml();

		response.version = version;

		if (orderListResponse == null)
		{
			return response;
		}

		if (orderListResponse.message != null && orderListResponse.result != null)
		{
			response.message = new MessageXml();
			response.message.text = orderListResponse.message;

			response.message.level = orderListResponse.result.getDisplayName();
		}

		for (OrderSummary orderResponse : orderListResponse.orders)
		{
			OrderXml orderXml = new OrderXml();
			orderXml.orderId = orderResponse.orderId;
			// creationDate holds the date only, without a time.
			orderXml.creationDate = UtcDates.formatUtcDate(orderResponse.orderDate);
			orderXml.editable = orderResponse.editable;
			orderXml.status = orderResponse.status;
			orderXml.brand = orderResponse.brand;
			orderXml.customerNumber = orderResponse.customerNumber;
			orderXml.customerContract = orderResponse.customerContract;
			orderXml.customerReference = orderResponse.customerReference;
			orderXml.customerName = orderResponse.customerName;

			// The flat address is written only for exactly "1.0", and billing and delivery
			// addresses only for any other version, null included. A single summary therefore
			// never carries both kinds.
			if (orderResponse.address != null && "1.0".equals(version))
			{
				// nur version 1.0
				orderXml.customerAddress = new CustomerAddressXml();
				orderXml.customerAddress.address1 = orderResponse.address.address1;
				orderXml.customerAddress.address2 = orderResponse.address.address2;
				orderXml.customerAddress.postalCode = orderResponse.address.postalCode;
				orderXml.customerAddress.city = orderResponse.address.city;
				orderXml.customerAddress.province = orderResponse.address.province;
				orderXml.customerAddress.country = orderResponse.address.country;
			}

			if (orderResponse.billingAddress != null && !"1.0".equals(version))
			{
				// erst ab version 1.1 erlaubt
				orderXml.billingAddress = orderResponse.billingAddress;
			}

			if (orderResponse.deliveryAddress != null && !"1.0".equals(version))
			{
				// erst ab version 1.1 erlaubt
				orderXml.deliveryAddress = orderResponse.deliveryAddress;
			}

			orderXml.vin = orderResponse.vin;
			orderXml.licensePlate = orderResponse.licensePlate;
			orderXml.orderType = orderResponse.orderType;

			response.orders.add(orderXml);
		}

		return response;
	}

	/**
	 * Maps a create request to a CustomerLookup that carries customer identity, brand, vehicle
	 * data and order type. No items or addresses are read.
	 */
	public static CustomerLookup parseOrderCreateRequest(OrderCreateRequestXml request)
	{
		CustomerLookup orderRequest = new CustomerLookup();

		if (request == null)
		{
			return orderRequest;
		}

		orderRequest.dealerId = request.dealerId;
		orderRequest.customerNumber = request.customerNumber;
		orderRequest.customerContract = request.customerContract;
		orderRequest.customerName = request.customerName;

		// Markenkennung abhaengig von der Version auswerten
		if ("1.0".equals(request.version))
		{
			orderRequest.brand = Brand.getByDmsObneFen(request.brand);
		}
		else
		{
			// versuche Brand User24 zu verstehen
			orderRequest.brand = Brand.getByUser24(request.brand);

			// wenn das nicht klappt, versuche es mit Brand DMS ObneFen
			if (orderRequest.brand == null)
			{
				orderRequest.brand = Brand.getByDmsObneFen(request.brand);
			}
		}

		orderRequest.vin = request.vin;
		orderRequest.licensePlate = request.licensePlate;
		orderRequest.orderType = request.orderType;

		return orderRequest;
	}

	/**
	 * Reports whether the order was accepted and which order id it received, plus an optional
	 * message. No items are written.
	 */
	public static OrderCreateResponseXml buildOrderCreateResponse(OrderResult orderResponse, String version)
	{
		OrderCreateResponseXml response = new OrderCreateResponseXml();

		response.version = version;

		if (orderResponse == null)
		{
			return response;
		}

		response.orderAccepted = orderResponse.orderAccepted;

		response.orderId = orderResponse.orderId;

		if (orderResponse.message != null && orderResponse.result != null)
		{
			response.message = new MessageXml();
			response.message.text = orderResponse.message;

			response.message.level = orderResponse.result.getDisplayName();
		}

		return response;
	}

	/**
	 * Two version values meet here. The brand follows request.version, while address parsing
	 * follows the version argument, so they can disagree. Example: request.version "1.0" with
	 * version "1.1" gives a brand resolved by DMS code only, yet the addresses are still parsed.
	 */
	public static OrderRequest parseOrderAppendRequest(OrderAppendRequestXml request, String version)
	{
		OrderRequest orderRequest = new OrderRequest();

		if (request == null)
		{
			return orderRequest;
		}

		orderRequest.orderId = request.orderId;

		// Markenkennung abhaengig von der Version auswerten
		if ("1.0".equals(request.version))
		{
			// Same brand resolution: DMS ObneFen for 1.0, otherwise User24 with DMS ObneFen as
			// fallback.
			orderRequest.brand = Brand.getByDmsObneFen(request.brand);
		}
		else
		{
			// versuche Brand User24 zu verstehen
			orderRequest.brand = Brand.getByUser24(request.brand);

			// wenn das nicht klappt, versuche es mit Brand DMS ObneFen
			if (orderRequest.brand == null)
			{
				orderRequest.brand = Brand.getByDmsObneFen(request.brand);
			}
		}

		orderRequest.dealerId = request.dealerId;
		orderRequest.customerReference = request.customerReference;
		orderRequest.customerComment = request.comment;
		orderRequest.customerComment = request.comment;
		orderRequest.discountAmount = request.discountAmount;

		// The version argument must not be null, since equals is called on it. For "1.0" both
		// addresses stay unset; otherwise each is parsed and stays null if absent from the XML.
		if (!version.equals("1.0"))
		{
			orderRequest.billingAddress = parseOrderAppendAddress(request.billingAddress);
			orderRequest.deliveryAddress = parseOrderAppendAddress(request.deliveryAddress);
		}

		// The order currency is the first non-null currency met in item order, with price checked
		// before retail price within each item. Example: item 1 has a price without a value and a
		// retail price of 12 USD, and item 2 has a price of 5 EUR; the result is USD. A null
		// currency on an earlier item does not block a later one.
		String currency = null;
		for (OrderAppendRequestItemXml itemXml : request.items)
		{
			OrderItem orderItemRequest = new OrderItem();
			orderItemRequest.itemId = itemXml.itemId;
			// Every line parsed here is typed as ARTICLE regardless of its content.
			orderItemRequest.itemType = ItemCategory.ARTICLE;
			orderItemRequest.articleId = itemXml.articleId;

			// Only the text is required; the language may be null.
			if (itemXml.description != null && itemXml.description.text != null)
			{
				orderItemRequest.description = itemXml.description.text;
				orderItemRequest.descriptionLanguage = itemXml.description.lang;
			}

			orderItemRequest.units = itemXml.units;

			// A price without a value is skipped entirely, currency included.
			if (itemXml.price != null && itemXml.price.value != null)
			{
				orderItemRequest.price = itemXml.price.value;
				orderItemRequest.priceCurrency = itemXml.price.currency;
				if (currency == null)
				{
					currency = itemXml.price.currency;
				}
			}

			if (itemXml.retailPrice != null && itemXml.retailPrice.value != null)
			{
				orderItemRequest.retailPrice = itemXml.retailPrice.value;
				orderItemRequest.retailPriceCurrency = itemXml.retailPrice.currency;
				if (currency == null)
				{
					currency = itemXml.retailPrice.currency;
				}
			}

			orderItemRequest.taxRate = itemXml.taxRate;

			orderItemRequest.category = itemXml.category;

			orderItemRequest.discountGroup = itemXml.discountGroup;

			orderItemRequest.vin = itemXml.vin;

			orderItemRequest.customerComment = itemXml.comment;
			orderItemRequest.customerComment = itemXml.comment;

			orderRequest.items.add(orderItemRequest);
		}

		// Stays null when no item supplies a currency, including when there are no items.
		orderRequest.currency = currency;

		return orderRequest;
	}

	/**
	 * Returns null for an absent address, so the target field stays null. Otherwise every field is
	 * copied one to one without validation.
	 */
	private static Address parseOrderAppendAddress(OrderAppendRequestAddressXml addressXml)
	{
		if (addressXml == null)
		{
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
	 * Per-item results come from the connector response when it lists any. Otherwise every
	 * requested item is echoed back, so orderRequest is read only in that fallback.
	 */
	public static OrderAppendResponseXml buildOrderAppendResponse(OrderResponse orderResponse, OrderRequest orderRequest, String version)
	{
		OrderAppendResponseXml response = new OrderAppendResponseXml();

		response.version = version;

		if (orderResponse == null)
		{
			return response;
		}

		if (orderResponse.message != null && orderResponse.result != null)
		{
			response.message = new MessageXml();
			response.message.text = orderResponse.message;

			response.message.level = orderResponse.result.getDisplayName();
		}

		// The order-level acceptance flag is copied before the items because the fallback branch
		// reuses it for each item.
		response.orderAccepted = orderResponse.orderAccepted;
		response.orderId = orderResponse.orderId;

		if (orderResponse.items.isEmpty())
		{
			// wenn die Items leer sind, alle Positionen der Auftragsanfrage
			// mit dem Status des Auftrags uebernehmen
			for (OrderItem orderRequestItem : orderRequest.items)
			{
				OrderAppendResponseItemXml item = new OrderAppendResponseItemXml();

				item.itemId = orderRequestItem.itemId;
				// Example: a rejected order with three requested items yields three entries, all
				// with itemAccepted false and no item messages.
				item.itemAccepted = orderResponse.orderAccepted;

				response.items.add(item);
			}
		}
		else
		{
			// Items sind bestimmt worden
			for (ItemResult orderResponseItem : orderResponse.items)
			{
				OrderAppendResponseItemXml item = new OrderAppendResponseItemXml();

				item.itemId = orderResponseItem.itemId;
				// A null itemAccepted counts as accepted, so an item without an explicit flag
				// reads true even when the order as a whole was rejected.
				if (null != orderResponseItem.itemAccepted)
				{
					item.itemAccepted = orderResponseItem.itemAccepted;
				}
				else
				{
					item.itemAccepted = true;
				}

				if (orderResponseItem.message != null && orderResponseItem.result != null)
				{
					item.message = new MessageXml();
					item.message.text = orderResponseItem.message;

					item.message.level = orderResponseItem.result.getDisplayName();
				}

				response.items.add(item);
			}
		}

		return response;
	}

	/**
	 * Unlike parseOrderAppendRequest, the brand is resolved through User24 only, with no DMS
	 * ObneFen fallback and no version check. Billing and delivery addresses are always parsed.
	 */
	public static OrderEditRequest parseOrderAppendRequestWithCountry(OrderAppendRequestXml request, String countryISO3)
	{
		OrderEditRequest orderRequest = new OrderEditRequest();

		if (request == null)
		{
			return orderRequest;
		}

		orderRequest.dealerId = request.dealerId;
		// The country comes from the caller, not from the XML.
		orderRequest.countryISO3 = countryISO3;
		orderRequest.customerNumber = request.customerNumber;
		orderRequest.brand = Brand.getByUser24(request.brand);
		orderRequest.customerComment = request.comment;
		orderRequest.billingAddress = parseOrderAppendAddress(request.billingAddress);
		orderRequest.deliveryAddress = parseOrderAppendAddress(request.deliveryAddress);

		for (OrderAppendRequestItemXml itemXml : request.items)
		{
			OrderItem orderItemRequest = new OrderItem();
			orderItemRequest.itemId = itemXml.itemId;
			orderItemRequest.itemType = ItemCategory.ARTICLE;
			orderItemRequest.articleId = itemXml.articleId;
			// The description needs text and language here, which is stricter than in
			// parseOrderAppendRequest.
			if (itemXml.description != null && itemXml.description.text != null && itemXml.description.lang != null)
			{
				orderItemRequest.description = itemXml.description.text;
				orderItemRequest.descriptionLanguage = itemXml.description.lang;
			}
			orderItemRequest.units = itemXml.units;
			// A price element is used even when its value is null, so a price with no amount can
			// still set the order currency. No per-item currency is stored.
			if (itemXml.price != null)
			{
				orderItemRequest.price = itemXml.price.value;
				if (orderRequest.currency == null)
				{
					orderRequest.currency = itemXml.price.currency;
				}
			}
			if (itemXml.retailPrice != null)
			{
				orderItemRequest.retailPrice = itemXml.retailPrice.value;
				if (orderRequest.currency == null)
				{
					orderRequest.currency = itemXml.retailPrice.currency;
				}
			}

			orderItemRequest.taxRate = itemXml.taxRate;
			orderItemRequest.category = itemXml.category;
			orderItemRequest.discountGroup = itemXml.discountGroup;
			orderItemRequest.vin = itemXml.vin;
			orderItemRequest.customerComment = itemXml.comment;

			orderRequest.items.add(orderItemRequest);
		}

		return orderRequest;
	}

	/**
	 * Item entries come only from the edit request. Each requested item is echoed with the
	 * order-level acceptance flag and no item message, so orderRequest must not be null whenever
	 * orderResponse is not.
	 */
	public static OrderAppendResponseXml buildOrderAppendResponseWithItems(OrderUpdateResponse orderResponse, OrderEditRequest orderRequest, String version)
	{
		OrderAppendResponseXml response = new OrderAppendResponseXml();

		response.version = version;

		if (orderResponse == null)
		{
			return response;
		}

		if (orderResponse.message != null && orderResponse.result != null)
		{
			response.message = new MessageXml();
			response.message.text = orderResponse.message;

			response.message.level = orderResponse.result.getDisplayName();
		}

		response.orderAccepted = orderResponse.orderAccepted;
		response.orderId = orderResponse.orderId;

		// Example: an accepted update with two requested items yields two entries, both with
		// itemAccepted true.
		for (OrderItem orderRequestItem : orderRequest.items)
		{
			OrderAppendResponseItemXml item = new OrderAppendResponseItemXml();

			item.itemId = orderRequestItem.itemId;
			item.itemAccepted = orderResponse.orderAccepted;

			response.items.add(item);
		}

		return response;
	}
}
