/*
 * Translates between the connector's neutral message objects and the version 3.0 XML request and
 * response types of the dealer system, with a request builder and a response reader for each
 * command: available commands, stock information, order get, order list, order submit and order
 * append. Outgoing conversions copy request fields and the config's protocol version into
 * generated XML objects, sharing helpers for addresses, order types, discounts, totals and order
 * items. Incoming conversions copy XML fields back, skipping optional parts that are absent or
 * incomplete. Stock lookups need a fixed call order: prepareStockItems builds a per-article map,
 * and that same map must be passed to both convertStockInformation overloads so response items can
 * be matched back to request items.
 */
package de.obnefen.combox.connector.dmslexcom.message.v_3_0;

import de.obnefen.combox.support.UtcDates;
import de.obnefen.combox.connector.crypto.types.Gender;
import de.obnefen.combox.connector.crypto.types.ItemCategory;
import de.obnefen.combox.connector.crypto.types.Scope;
import de.obnefen.combox.connector.crypto.types.OrderSource;
import de.obnefen.combox.connector.dmslexcom.message.v_3_0.generated.AdditionalDiscount;
import de.obnefen.combox.connector.dmslexcom.message.v_3_0.generated.Address;
import de.obnefen.combox.connector.dmslexcom.message.v_3_0.generated.ArticleData;
import de.obnefen.combox.connector.dmslexcom.message.v_3_0.generated.CommandsAvailableRequestXml;
import de.obnefen.combox.connector.dmslexcom.message.v_3_0.generated.CommandsAvailableResponseXml;
import de.obnefen.combox.connector.dmslexcom.message.v_3_0.generated.Description;
import de.obnefen.combox.connector.dmslexcom.message.v_3_0.generated.Discount;
import de.obnefen.combox.connector.dmslexcom.message.v_3_0.generated.Item;
import de.obnefen.combox.connector.dmslexcom.message.v_3_0.generated.LabourData;
import de.obnefen.combox.connector.dmslexcom.message.v_3_0.generated.OrderAppendRequestXml;
import de.obnefen.combox.connector.dmslexcom.message.v_3_0.generated.OrderAppendResponseXml;
import de.obnefen.combox.connector.dmslexcom.message.v_3_0.generated.OrderGetRequestXml;
import de.obnefen.combox.connector.dmslexcom.message.v_3_0.generated.OrderGetResponseXml;
import de.obnefen.combox.connector.dmslexcom.message.v_3_0.generated.OrderListRequestXml;
import de.obnefen.combox.connector.dmslexcom.message.v_3_0.generated.OrderListResponseXml;
import de.obnefen.combox.connector.dmslexcom.message.v_3_0.generated.OrderListResponseXml.Order;
import de.obnefen.combox.connector.dmslexcom.message.v_3_0.generated.OrderSubmitRequestXml;
import de.obnefen.combox.connector.dmslexcom.message.v_3_0.generated.OrderSubmitResponseXml;
import de.obnefen.combox.connector.dmslexcom.message.v_3_0.generated.OrderType;
import de.obnefen.combox.connector.dmslexcom.message.v_3_0.generated.RetailPrice;
import de.obnefen.combox.connector.dmslexcom.message.v_3_0.generated.StockInformationRequestXml;
import de.obnefen.combox.connector.dmslexcom.message.v_3_0.generated.StockInformationRequestXml$Item;
import de.obnefen.combox.connector.dmslexcom.message.v_3_0.generated.StockInformationResponseXml;
import de.obnefen.combox.connector.dmslexcom.message.v_3_0.generated.Total;
import de.obnefen.combox.connector.dmslexcom.message.v_3_0.generated.Totals;

import de.obnefen.combox.connector.dms.DmsObnefenConfig;
import de.obnefen.combox.connector.message.OrderRequest;
import de.obnefen.combox.connector.message.OrderResponse;
import de.obnefen.combox.connector.message.OrderDetailRequest;
import de.obnefen.combox.connector.message.OrderDetail;
import de.obnefen.combox.connector.message.OrderItem;
import de.obnefen.combox.connector.message.VehicleRequest;
import de.obnefen.combox.connector.message.OrderListResponse;
import de.obnefen.combox.connector.message.OrderEditRequest;
import de.obnefen.combox.connector.message.OrderUpdateResponse;
import de.obnefen.combox.connector.message.OrderSummary;
import de.obnefen.combox.connector.message.StockRequest;
import de.obnefen.combox.connector.message.StockResponse;
import de.obnefen.combox.connector.message.StockResponseItem;
import de.obnefen.combox.connector.message.StockSource;
import de.obnefen.combox.connector.message.StockItem;
import de.obnefen.combox.connector.message.StockEntry;
import de.obnefen.combox.connector.ConnectorException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Has no fields and keeps no state between calls; the only state shared across methods is the
 * stock map the caller passes in.
 */
public final class DmsMessageConverter {

	/**
	 * Unlike the other request builders, the version here is a fixed string rather than the one
	 * from DmsObnefenConfig, so this request needs no config.
	 */
	public static CommandsAvailableRequestXml createCommandsAvailable() {
		CommandsAvailableRequestXml requestXml = new CommandsAvailableRequestXml();
		requestXml.setVersion("2.1");
		return requestXml;
	}

	/**
	 * Returns whatever list the response's getCommand yields, without copying or filtering it.
	 */
	public static List<String> convertCommandsAvailable(final CommandsAvailableResponseXml responseXml) {
		return responseXml.getCommand();

	}

	/**
	 * Groups the requested stock items by article id, summing up the requested quantities.
	 */
	public static Map<String, StockInfoItem> prepareStockItems(final StockRequest request) {
		// Keyed by article id, so request items for the same article collapse into one entry that
		// keeps the itemId of the first such item; findStockItem later relies on that itemId.
		Map<String, StockInfoItem> map = new HashMap<>();
		Iterator<StockItem> itemIt = request.stockItems.iterator();
		while (itemIt.hasNext()) {
			StockItem requestItem = itemIt.next();
			StockInfoItem item = map.get(requestItem.articleId);

			if (item != null) {
				// A later item for an article already in the map only adds its quantity, and a
				// null requested amount counts as zero. Example: items (id 1, article X, 2) and
				// (id 2, article X, 3) leave one entry X with itemId 1 and quantity 5.
				item.quantity += (requestItem.stockRequested != null) ? requestItem.stockRequested.intValue() : 0;
				continue;
			}
			item = new StockInfoItem();
			item.itemId = requestItem.itemId;
			item.articleId = requestItem.articleId;
			item.quantity = (requestItem.stockRequested != null) ? requestItem.stockRequested.intValue() : 0;
			map.put(item.articleId, item);
		}
		return map;
	}

	/**
	 * Builds the request from the grouped map rather than the raw request items, so each article
	 * is sent once, and item order follows the HashMap's iteration order, not the request order.
	 */
	public static StockInformationRequestXml convertStockInformation(final StockRequest request, final Map<String, StockInfoItem> items, final DmsObnefenConfig ctx) {
		final StockInformationRequestXml requestXml = new StockInformationRequestXml();
		requestXml.setVersion(ctx.protocolVersion);
		requestXml.setDealerId(request.dealerId);
		requestXml.setCountry(request.countryISO3);
		requestXml.setCustomerNumber(request.customerNumber);
		// createOrderType returns null when request.orderType is null, so the order type is then
		// left unset even if a customer contract is given.
		requestXml.setOrderType(createOrderType(request.orderType, request.customerContract));
		requestXml.setBrand(request.brand);
		for (StockInfoItem item : items.values()) {
			StockInformationRequestXml$Item requestXmlItem = new StockInformationRequestXml$Item();
			requestXmlItem.setItemId(item.itemId);
			requestXmlItem.setArticleId(item.articleId);
			// A summed quantity of zero or less is sent as no requested stock at all; in the
			// example above, 5 is sent for article X.
			requestXmlItem.setStockRequested((item.quantity > 0) ? new Integer(item.quantity) : null);
			requestXml.getItem().add(requestXmlItem);
		}
		return requestXml;
	}

	/**
	 * Walks the original request items, not the response, so output follows request order and
	 * holds one entry per request item even when several shared an article. In the example,
	 * request items 1 and 2 both resolve to response item 1, and each gets its own
	 * StockResponseItem with its own itemId but the same stock data.
	 */
	public static StockResponse convertStockInformation(final StockInformationResponseXml responseXml, final StockRequest request,
			final Map<String, StockInfoItem> itemsMap) {
		final StockResponse result = new StockResponse();
		result.version = responseXml.getVersion();
		result.dealerId = responseXml.getDealerId();
		result.country = responseXml.getCountry();

		Iterator<StockItem> itemIt = request.stockItems.iterator();
		while (itemIt.hasNext()) {
			StockItem requestItem = itemIt.next();
			StockInformationResponseXml.Item responseXmlItem = findStockItem(requestItem.articleId, itemsMap, responseXml.getItems());
			// Request items whose article has no matching response item are left out, so the
			// result can be shorter than the request.
			if (responseXmlItem == null) {
				continue;
			}
			StockResponseItem stockItem = new StockResponseItem();
			stockItem.itemId = requestItem.itemId;
			// Description and language are copied only as a pair; if either is missing, neither is
			// set.
			if (responseXmlItem.getDescription() != null && responseXmlItem.getDescription().getValue() != null && responseXmlItem.getDescription().getLang() != null) {
				stockItem.description = responseXmlItem.getDescription().getValue();
				stockItem.descriptionLanguage = responseXmlItem.getDescription().getLang();
			}
			// The price is copied only when it comes with a currency; a price without currency is
			// dropped.
			if (responseXmlItem.getPrice() != null && responseXmlItem.getPrice().getCurrency() != null) {
				stockItem.price = responseXmlItem.getPrice().getValue();
				stockItem.priceCurrency = responseXmlItem.getPrice().getCurrency();
			}
			stockItem.comment = responseXmlItem.getComment();
			// Each store becomes one StockEntry; its location is LOCAL only when toStockLocation
			// matches, else REMOTE.
			Iterator<StockInformationResponseXml.Item.Store> storeIt = responseXmlItem.getStore().iterator();
			while (storeIt.hasNext()) {
				StockInformationResponseXml.Item.Store store = storeIt.next();
				StockEntry stockStore = new StockEntry();
				stockStore.id = store.getId();
				stockStore.location = toStockLocation(store.getType());
				// A null stock value leaves the entry's stock field unassigned.
				if (store.getStock() != null) {
					stockStore.stock = store.getStock().intValue();
				}
				stockStore.storage = store.getStorage();
				applyShippingOn(store.getShippingOn(), stockStore);
				stockItem.stores.add(stockStore);
			}

			// A missing error flag is read as false.
			stockItem.error = responseXmlItem.isError() != null ? responseXmlItem.isError().booleanValue() : false;
			result.items.add(stockItem);
		}
		return result;
	}

	/**
	 * Resolves an article id in two steps: the grouped map gives the itemId that was sent for that
	 * article, then the first response item carrying that itemId is returned. Returns null when
	 * the article is not in the map or no response item carries the itemId. Each response item is
	 * expected to have an itemId, since equals is called on it.
	 */
	private static StockInformationResponseXml.Item findStockItem(final String articleIdParam, final Map<String, StockInfoItem> itemsMap,
			final List<StockInformationResponseXml.Item> resultItems) {
		StockInfoItem info = itemsMap.get(articleIdParam);
		if (info == null) {
			return null;
		}
		Iterator<StockInformationResponseXml.Item> itemIt = resultItems.iterator();
		while (itemIt.hasNext()) {
			StockInformationResponseXml.Item resultItem = itemIt.next();
			if (resultItem.getItemId().equals(info.itemId)) {
				return resultItem;
			}
		}
		return null;
	}

	/**
	 * locationType must be non-null, because its name() is read.
	 */
	private static StockSource toStockLocation(final Scope locationType) {
		// Matches only when the Scope constant's name equals the lowercase name of
		// StockSource.LOCAL. Every other type maps to REMOTE.
		if (StockSource.LOCAL.name().toLowerCase().equals(locationType.name())) {
			return StockSource.LOCAL;
		}
		return StockSource.REMOTE;
	}

	/**
	 * Sets the time flag and the parsed value from the same string: when UtcDates recognises a
	 * date-time string it is parsed with time, otherwise as a date only. A null string leaves the
	 * entry untouched.
	 */
	private static void applyShippingOn(final String shippingOn, final StockEntry store) {
		if (shippingOn == null) {
			return;
		}
		store.shippingOnHasTime = UtcDates.isDateTimeString(shippingOn);
		if (store.shippingOnHasTime) {
			store.shippingOn = UtcDates.parseUtcDateTime(shippingOn);
		} else {
			store.shippingOn = UtcDates.parseUtcDate(shippingOn);
		}
	}

	/**
	 * The order is identified only by dealer, country and DMS order id; no other request field is
	 * sent.
	 */
	public static OrderGetRequestXml convertOrderGet(final OrderDetailRequest input, final DmsObnefenConfig ctx) {
		OrderGetRequestXml requestXml = new OrderGetRequestXml();
		requestXml.setVersion(ctx.protocolVersion);
		requestXml.setDealerId(input.dealerId);
		requestXml.setCountry(input.countryISO3);
		requestXml.setOrderId(input.dmsOrderId);
		return requestXml;
	}

	public static OrderDetail convertOrderGet(final OrderGetResponseXml responseXml) {
		OrderDetail result = new OrderDetail();
		result.dealerId = responseXml.getDealerId();
		result.country = responseXml.getCountry();
		result.orderId = responseXml.getOrderId();
		// The creation date is parsed as a date only, with no time part.
		result.orderDate = UtcDates.parseUtcDate(responseXml.getCreationDate());
		result.editable = responseXml.isEditable();
		result.status = responseXml.getStatus();
		result.brand = responseXml.getBrand();
		result.voucherId = responseXml.getVoucherId();
		result.customerNumber = responseXml.getCustomerNumber();
		result.customerReference = responseXml.getCustomerRef();
		result.customerName = responseXml.getCustomerName();
		if (responseXml.getBillingAddress() != null) {
			// Address lines are copied into new lists, so the result does not share the XML
			// object's list; an absent address leaves the field unset.
			result.billingAddress = new ArrayList<>(responseXml.getBillingAddress().getAddressLines());
		}
		if (responseXml.getDeliveryAddress() != null) {
			result.deliveryAddress = new ArrayList<>(responseXml.getDeliveryAddress().getAddressLines());
		}
		result.vin = responseXml.getVin();
		result.licensePlate = responseXml.getLicensePlate();

		// Order type value and customer contract come from the same element, so both stay unset
		// when it is absent.
		if (responseXml.getOrderType() != null) {
			result.orderType = responseXml.getOrderType().getValue();
			result.customerContract = responseXml.getOrderType().getCustomerContract();
		}
		result.shippingType = responseXml.getShippingType();
		result.currency = responseXml.getCurrency();
		result.editor = responseXml.getEditor();
		result.customerComment = responseXml.getCustomerComment();

		// Each XML item becomes one OrderItem. Article data wins when present; labour data is read
		// only otherwise, and an item with neither is still added with just its id and type.
		Iterator<Item> itemIt = responseXml.getItems().iterator();
		while (itemIt.hasNext()) {
			Item item = itemIt.next();
			OrderItem orderItem = new OrderItem();
			orderItem.itemId = item.getItemId();
			orderItem.itemType = item.getItemType();
			if (item.getArticleData() != null) {
				ArticleData articleData = item.getArticleData();
				orderItem.articleId = articleData.getArticleId();
				// The order-level currency is passed so fillOrderItem can attach it to the item's
				// price and retail price.
				fillOrderItem(orderItem, articleData.getDescription(), articleData.getUnits(), articleData.getPrice(), articleData.getRetailPrice(),
						articleData.getDiscount(), articleData.getAdditionalDiscount(), articleData.getTaxRate(), articleData.getCategory(),
						articleData.getDiscountGroup(), articleData.getVin(), articleData.getCustomerComment(), responseXml.getCurrency());
			} else if (item.getLabourData() != null) {
				LabourData labourData = item.getLabourData();
				orderItem.operationId = labourData.getOperationId();
				orderItem.operationType = labourData.getOperationType();
				orderItem.mechanic = labourData.getMechanic();
				orderItem.damageCode = labourData.getDamageCode();
				fillOrderItem(orderItem, labourData.getDescription(), labourData.getUnits(), labourData.getPrice(), labourData.getRetailPrice(),
						labourData.getDiscount(), labourData.getAdditionalDiscount(), labourData.getTaxRate(), labourData.getCategory(), labourData.getDiscountGroup(),
						labourData.getVin(), labourData.getCustomerComment(), responseXml.getCurrency());
			}

			result.items.add(orderItem);
		}
		return result;
	}

	/**
	 * Shared by article and labour items to copy their common fields. Description needs both value
	 * and language, the currency is recorded only beside a price or retail price that is present,
	 * and a null retail price source leaves the item's source unassigned. Discount amount and
	 * percent are copied as given, and the additional discount contributes only its amount.
	 */
	private static void fillOrderItem(final OrderItem orderItem, final Description description, final Integer units, final Float price, final RetailPrice retailPrice,
			final Discount discount, final AdditionalDiscount additionalDiscount, final Float taxRate, final String category, final String discountGroup, final String vin,
			final String customerComment, final String currency) {
		if (description != null && description.getValue() != null && description.getLang() != null) {
			orderItem.description = description.getValue();
			orderItem.descriptionLanguage = description.getLang();
		}
		orderItem.units = units;
		if (price != null) {
			orderItem.price = price;
			orderItem.priceCurrency = currency;
		}
		if (retailPrice != null) {
			orderItem.retailPrice = retailPrice.getValue();
			orderItem.retailPriceCurrency = currency;
			if (retailPrice.getSource() != null) {
				orderItem.retailPriceSource = retailPrice.getSource();
			}
		}
		if (discount != null) {
			orderItem.discountAmount = discount.getDiscountAmount();
			orderItem.discountPercent = discount.getDiscountPercent();
		}
		if (additionalDiscount != null) {
			orderItem.additionalDiscountAmount = additionalDiscount.getDiscountAmount();
		}
		orderItem.taxRate = taxRate;
		orderItem.category = category;
		orderItem.discountGroup = discountGroup;
		orderItem.vin = vin;
		orderItem.customerComment = customerComment;
	}

	/**
	 * Copies each search criterion as given, nulls included, with no check that any one of them is
	 * set.
	 */
	public static OrderListRequestXml convertOrderList(final VehicleRequest request, final DmsObnefenConfig ctx) {
		OrderListRequestXml requestXml = new OrderListRequestXml();
		requestXml.setVersion(ctx.protocolVersion);
		requestXml.setDealerId(request.dealerId);
		requestXml.setCountry(request.countryISO3);
		requestXml.setCustomerNumber(request.customerNumber);
		requestXml.setBrand(request.brand);
		requestXml.setOrderId(request.dmsOrderId);
		requestXml.setCustomerName(request.customerName);
		requestXml.setVin(request.vin);
		requestXml.setLicensePlate(request.licensePlate);

		return requestXml;
	}

	public static OrderListResponse convertOrderList(final OrderListResponseXml responseXml) {
		OrderListResponse result = new OrderListResponse();
		result.dealerId = responseXml.getDealerId();
		result.country = responseXml.getCountry();
		// Always false here; this conversion never marks the list as partial.
		result.partial = false;
		Iterator<Order> orderIt = responseXml.getOrders().iterator();
		while (orderIt.hasNext()) {
			Order order = orderIt.next();
			// orders without a customer name are skipped
			if (StringUtils.isBlank(order.getCustomerName())) {
				continue;
			}
			OrderSummary orderSummary = new OrderSummary();
			orderSummary.orderId = order.getOrderId();
			// As in convertOrderGet, the creation date is parsed as a date only.
			orderSummary.orderDate = UtcDates.parseUtcDate(order.getCreationDate());
			orderSummary.editable = order.isEditable();
			orderSummary.status = order.getStatus();
			orderSummary.brand = order.getBrand();
			orderSummary.customerNumber = order.getCustomerNumber();
			orderSummary.customerReference = order.getCustomerRef();
			orderSummary.customerName = order.getCustomerName();
			// Address lines are copied into fresh lists, and only when the address element exists.
			if (order.getBillingAddress() != null) {
				orderSummary.billingAddress = new ArrayList<>();
				orderSummary.billingAddress.addAll(order.getBillingAddress().getAddressLines());
			}
			if (order.getDeliveryAddress() != null) {
				orderSummary.deliveryAddress = new ArrayList<>();
				orderSummary.deliveryAddress.addAll(order.getDeliveryAddress().getAddressLines());
			}
			orderSummary.vin = order.getVin();
			orderSummary.licensePlate = order.getLicensePlate();

			if (order.getOrderType() != null) {
				orderSummary.orderType = order.getOrderType().getValue();
				orderSummary.customerContract = order.getOrderType().getCustomerContract();
			}
			result.orders.add(orderSummary);
		}
		return result;
	}

	/**
	 * Builds a new order from the edit request. Compared with convertOrderAppend it also sends
	 * customer name, VIN and licence plate, but no order id.
	 */
	public static OrderSubmitRequestXml convertOrderSubmit(final OrderEditRequest request, final DmsObnefenConfig ctx) {
		OrderSubmitRequestXml requestXml = new OrderSubmitRequestXml();
		requestXml.setVersion(ctx.protocolVersion);
		requestXml.setDealerId(request.dealerId);
		requestXml.setCountry(request.countryISO3);
		requestXml.setCustomerNumber(request.customerNumber);
		requestXml.setCustomerName(request.customerName);
		requestXml.setCustomerRef(request.customerReference);
		requestXml.setVoucherId(request.voucherId);
		requestXml.setBrand(request.brand);
		requestXml.setVin(request.vin);
		requestXml.setLicensePlate(request.licensePlate);
		requestXml.setUseRetailPrice(request.useRetailPrice);

		requestXml.setOrderSourceSystem(request.orderSourceSystem);
		requestXml.setOrderType(createOrderType(request.orderType, request.customerContract));
		requestXml.setShippingType(request.shippingType);
		requestXml.setCurrency(request.currency);
		requestXml.setEditor(request.editor);
		requestXml.setCustomerComment(request.customerComment);
		// Each present address goes through toAddress, so a gender value that Gender rejects
		// aborts the whole conversion with ConnectorException.
		if (request.billingAddress != null) {
			requestXml.setBillingAddress(toAddress(request.billingAddress));
		}
		if (request.deliveryAddress != null) {
			requestXml.setDeliveryAddress(toAddress(request.deliveryAddress));
		}
		// Items are added to the list the XML object returns, keeping request order; an item type
		// that is not ARTICLE or LABOUR aborts with IllegalArgumentException.
		addOrderItems(request.items, requestXml.getItems());

		// Each of the three totals blocks (article, labour, all) is built from ten fields;
		// createTotals returns null when all ten are null, and that block is then left unset.
		requestXml.setTotalArticle(createTotals(request.articleSubtotalPrice, request.articleSubtotalRetailPrice, request.articleSubtotalDiscountAmount,
				request.articleSubtotalDiscountPercent, request.articleAdditionalDiscountAmount, request.articleAdditionalDiscountPercent, request.articleTotalPrice,
				request.articleTotalRetailPrice, request.articleTotalDiscountAmount, request.articleTotalDiscountPercent));
		requestXml.setTotalLabour(createTotals(request.labourSubtotalPrice, request.labourSubtotalRetailPrice, request.labourSubtotalDiscountAmount,
				request.labourSubtotalDiscountPercent, request.labourAdditionalDiscountAmount, request.labourAdditionalDiscountPercent, request.labourTotalPrice,
				request.labourTotalRetailPrice, request.labourTotalDiscountAmount, request.labourTotalDiscountPercent));
		requestXml.setTotalAll(createTotals(request.allSubtotalPrice, request.allSubtotalRetailPrice, request.allSubtotalDiscountAmount,
				request.allSubtotalDiscountPercent, request.allAdditionalDiscountAmount, request.allAdditionalDiscountPercent, request.allTotalPrice,
				request.allTotalRetailPrice, request.allTotalDiscountAmount, request.allTotalDiscountPercent));

		return requestXml;
	}

	/**
	 * An accepted order must come back with a non-blank order id, otherwise ConnectorException is
	 * thrown before any result is built; a rejected order may come back without an id.
	 */
	public static OrderUpdateResponse convertOrderSubmit(final OrderSubmitResponseXml responseXml) {
		if (responseXml.isOrderAccepted() && StringUtils.isBlank(responseXml.getOrderId())) {
			throw new ConnectorException("LC 3.0: Accepted order without orderId (dealerId: '" + responseXml.getDealerId() + "')");
		}

		OrderUpdateResponse result = new OrderUpdateResponse();
		result.dealerId = responseXml.getDealerId();
		result.country = responseXml.getCountry();
		result.orderAccepted = responseXml.isOrderAccepted();
		result.orderId = responseXml.getOrderId();
		result.customerReference = responseXml.getCustomerRef();
		result.message = responseXml.getMessage();
		return result;
	}

	/**
	 * Targets an existing order by orderId and otherwise mirrors convertOrderSubmit, without
	 * customer name, VIN and licence plate; addresses, items and totals go through the same
	 * helpers.
	 */
	public static OrderAppendRequestXml convertOrderAppend(final OrderRequest request, final DmsObnefenConfig ctx) {
		OrderAppendRequestXml requestXml = new OrderAppendRequestXml();
		requestXml.setVersion(ctx.protocolVersion);
		requestXml.setDealerId(request.dealerId);
		requestXml.setCountry(request.countryISO3);
		requestXml.setOrderId(request.orderId);
		requestXml.setVoucherId(request.voucherId);
		requestXml.setBrand(request.brand);
		requestXml.setCustomerNumber(request.customerNumber);
		requestXml.setCustomerRef(request.customerReference);
		requestXml.setUseRetailPrice(request.useRetailPrice);

		requestXml.setOrderSourceSystem(request.orderSourceSystem);
		requestXml.setOrderType(createOrderType(request.orderType, request.customerContract));
		requestXml.setShippingType(request.shippingType);
		requestXml.setCurrency(request.currency);
		requestXml.setEditor(request.editor);
		requestXml.setCustomerComment(request.customerComment);
		if (request.billingAddress != null) {
			requestXml.setBillingAddress(toAddress(request.billingAddress));
		}
		if (request.deliveryAddress != null) {
			requestXml.setDeliveryAddress(toAddress(request.deliveryAddress));
		}
		addOrderItems(request.items, requestXml.getItems());

		requestXml.setTotalArticle(createTotals(request.articleSubtotalPrice, request.articleSubtotalRetailPrice, request.articleSubtotalDiscountAmount,
				request.articleSubtotalDiscountPercent, request.articleAdditionalDiscountAmount, request.articleAdditionalDiscountPercent, request.articleTotalPrice,
				request.articleTotalRetailPrice, request.articleTotalDiscountAmount, request.articleTotalDiscountPercent));
		requestXml.setTotalLabour(createTotals(request.labourSubtotalPrice, request.labourSubtotalRetailPrice, request.labourSubtotalDiscountAmount,
				request.labourSubtotalDiscountPercent, request.labourAdditionalDiscountAmount, request.labourAdditionalDiscountPercent, request.labourTotalPrice,
				request.labourTotalRetailPrice, request.labourTotalDiscountAmount, request.labourTotalDiscountPercent));
		requestXml.setTotalAll(createTotals(request.allSubtotalPrice, request.allSubtotalRetailPrice, request.allSubtotalDiscountAmount,
				request.allSubtotalDiscountPercent, request.allAdditionalDiscountAmount, request.allAdditionalDiscountPercent, request.allTotalPrice,
				request.allTotalRetailPrice, request.allTotalDiscountAmount, request.allTotalDiscountPercent));

		return requestXml;
	}

	/**
	 * Unlike convertOrderSubmit, an accepted response without an order id is passed through
	 * without any check.
	 */
	public static OrderResponse convertOrderAppend(final OrderAppendResponseXml responseXml) {
		OrderResponse result = new OrderResponse();
		result.dealerId = responseXml.getDealerId();
		result.country = responseXml.getCountry();
		result.orderAccepted = responseXml.isOrderAccepted();
		result.orderId = responseXml.getOrderId();
		result.customerReference = responseXml.getCustomerRef();
		result.message = responseXml.getMessage();
		return result;
	}

	/**
	 * Converts the fields common to both item kinds into their XML forms, leaving each null when
	 * its source is null. Unlike the read side in fillOrderItem, a description is built even when
	 * its language is null.
	 */
	private static OrderItemData toOrderItemData(final OrderItem item) {
		OrderItemData itemData = new OrderItemData();
		if (item.description != null) {
			Description d = new Description();
			d.setValue(item.description);
			d.setLang(item.descriptionLanguage);
			itemData.description = d;
		}
		if (item.units != null) {
			itemData.units = item.units;
		}
		if (item.price != null) {
			itemData.price = item.price;
		}
		if (item.retailPrice != null) {
			RetailPrice priceRetail = new RetailPrice();
			priceRetail.setValue(item.retailPrice);
			if (item.retailPriceSource != null) {
				// The source is mapped by constant name; a name with no OrderSource match throws
				// IllegalArgumentException.
				priceRetail.setSource(OrderSource.valueOf(item.retailPriceSource.name()));
			}
			itemData.retailPrice = priceRetail;
		}
		// createDiscount yields null unless amount or percent is set, so a discount element exists
		// only when one of them is given.
		itemData.discount = createDiscount(item.discountAmount, item.discountPercent);
		if (item.additionalDiscountAmount != null) {
			itemData.additionalDiscount = new AdditionalDiscount();
			itemData.additionalDiscount.setDiscountAmount(item.additionalDiscountAmount);
		}
		if (item.taxRate != null) {
			itemData.taxRate = item.taxRate;
		}
		itemData.category = item.category;
		itemData.discountGroup = item.discountGroup;
		itemData.vin = item.vin;
		itemData.customerComment = item.customerComment;
		return itemData;
	}

	/**
	 * Builds one XML Item per OrderItem, in list order, and adds it to requestItems. itemType must
	 * be non-null, since its name() is read and it is switched on; both branches take the common
	 * fields from toOrderItemData and differ only in the id fields they set first.
	 */
	private static void addOrderItems(final List<OrderItem> orderItemsParam, final List<Item> requestItems) {
		Iterator<OrderItem> itemIt = orderItemsParam.iterator();
		while (itemIt.hasNext()) {
			OrderItem orderItem = itemIt.next();
			Item item = new Item();
			item.setItemId(orderItem.itemId);
			// The type is mapped by constant name. A name with no match in ItemCategory fails here
			// with IllegalArgumentException, before the switch is reached.
			item.setItemType(ItemCategory.valueOf(orderItem.itemType.name()));
			OrderItemData orderItemData;
			switch (orderItem.itemType) {
				case ARTICLE: {
					ArticleData articleData = new ArticleData();
					articleData.setArticleId(orderItem.articleId);
					orderItemData = toOrderItemData(orderItem);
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
				}
					break;
				case LABOUR: {
					LabourData labourData = new LabourData();
					labourData.setOperationId(orderItem.operationId);
					labourData.setOperationType(orderItem.operationType);
					labourData.setMechanic(orderItem.mechanic);
					labourData.setDamageCode(orderItem.damageCode);
					orderItemData = toOrderItemData(orderItem);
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
				}
					break;
				default:
					// Reached only for an itemType that has a match in ItemCategory but is neither
					// ARTICLE nor LABOUR.
					throw new IllegalArgumentException("Unknown item type: " + item.getItemType());
			}
			requestItems.add(item);
		}
	}

	/**
	 * Gender is parsed first. A value that Gender rejects is reported as a
	 * ConnectorException that includes the offending value.
	 */
	private static Address toAddress(final de.obnefen.combox.connector.api.Address address2) {
		final Address result = new Address();
		try {
			result.setGender(Gender.fromString(address2.gender));
		} catch (IllegalArgumentException e) {
			throw new ConnectorException("IllegalArgumentException (value: '" + address2.gender + "'): " + e.getMessage());
		}
		// Every field after gender is copied one to one, without checks.
		result.setTitle(address2.title);
		result.setFirstName(address2.firstName);
		result.setLastName(address2.lastName);
		result.setCompany(address2.company);
		result.setDepartment(address2.department);
		result.setPosition(address2.position);
		result.setAddress1(address2.address1);
		result.setAddress2(address2.address2);
		result.setPoBox(address2.poBox);
		result.setPostalCode(address2.postalCode);
		result.setCity(address2.city);
		result.setProvince(address2.province);
		result.setCountry(address2.country);
		result.setEmail(address2.email);
		result.setPhone(address2.phone);
		result.setFax(address2.fax);
		return result;
	}

	/**
	 * Returns null when value is null, so a customer contract without an order type is dropped.
	 * Example: (null, "C1") gives null, while ("W", null) gives an OrderType with value W and no
	 * contract.
	 */
	private static OrderType createOrderType(String value, final String customerContract) {
		OrderType result = null;
		if (value != null) {
			result = new OrderType();
			result.setValue(value);
			result.setCustomerContract(customerContract);
		}
		return result;
	}

	/**
	 * Returns null only when both are null; otherwise both are set, one possibly null. Example:
	 * (10.0, null) gives a Discount with amount 10.0 and no percent.
	 */
	private static Discount createDiscount(final Float discountAmount, final Float discountPercent) {
		if (discountAmount == null && discountPercent == null) {
			return null;
		}
		Discount result = new Discount();
		result.setDiscountAmount(discountAmount);
		result.setDiscountPercent(discountPercent);
		return result;
	}

	/**
	 * Creates the Totals object lazily, only once one of its three parts turns out non-null, so
	 * each part is set only if present and the result is null when all ten values are null.
	 * Example: with only totalPrice 100.0 given, the result holds just a total whose price is
	 * 100.0 and whose other three values are null.
	 */
	private static Totals createTotals(final Float subtotalPrice, final Float subtotalRetailPrice, final Float subtotalDiscountAmount, final Float subtotalDiscountPercent,
			final Float additionalDiscountAmount, final Float additionalDiscountPercent, final Float totalPrice, final Float totalRetailPrice, final Float totalDiscountAmount,
			final Float totalDiscountPercent) {
		Totals result = null;
		Total subTotal = createTotal(subtotalPrice, subtotalRetailPrice, subtotalDiscountAmount, subtotalDiscountPercent);
		if (subTotal != null) {
			result = new Totals();
			result.setSubtotal(subTotal);
		}
		Discount discount = createDiscount(additionalDiscountAmount, additionalDiscountPercent);
		if (discount != null) {
			if (result == null) {
				result = new Totals();
			}
			result.setAdditionalDiscount(discount);
		}
		Total total = createTotal(totalPrice, totalRetailPrice, totalDiscountAmount, totalDiscountPercent);
		if (total != null) {
			if (result == null) {
				result = new Totals();
			}
			result.setTotal(total);
		}
		return result;
	}

	/**
	 * Returns null only when all four values are null; otherwise all four are set, nulls included.
	 */
	private static Total createTotal(final Float priceParam, final Float retailPriceParam, final Float discountAmount, final Float discountPercent) {
		if (priceParam == null && retailPriceParam == null && discountAmount == null && discountPercent == null) {
			return null;
		}
		Total result = new Total();
		result.setPrice(priceParam);
		result.setRetailPrice(retailPriceParam);
		result.setDiscountAmount(discountAmount);
		result.setDiscountPercent(discountPercent);
		return result;
	}

	/**
	 * Internal help object.
	 */
	public static class OrderItemData {

		/**
		 * Filled by toOrderItemData and copied field by field into ArticleData or LabourData by
		 * addOrderItems; a null field here is passed on as null to the matching setter.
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
	 * Per-article entry built by prepareStockItems and read by both convertStockInformation
	 * overloads through findStockItem; the map key equals articleId.
	 */
	public static class StockInfoItem {

		/**
		 * itemId of the first request item with this article; sent as the XML item id and used by
		 * findStockItem to match the response.
		 */
		String itemId;
		String articleId;
		/**
		 * Sum of the requested quantities for the article, with null requests counted as zero;
		 * only values above zero are sent.
		 */
		int quantity;

	}
}
