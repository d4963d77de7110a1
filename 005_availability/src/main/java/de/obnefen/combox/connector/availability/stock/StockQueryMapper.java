package de.obnefen.combox.connector.availability.stock;

import de.obnefen.combox.connector.ConnectorContext;
import de.obnefen.combox.connector.message.StockRequest;
import de.obnefen.combox.connector.message.StockResponse;
import de.obnefen.combox.connector.message.StockResponseItem;
import de.obnefen.combox.connector.message.StockSource;
import de.obnefen.combox.connector.message.StockEntry;
import de.obnefen.combox.connector.api.StockQuery;
import de.obnefen.combox.connector.api.OrderRequest;
import de.obnefen.combox.connector.api.ArticleItem;
import de.obnefen.combox.connector.api.StockItem;
import de.obnefen.combox.connector.Setting;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static helpers between orders or stock queries and stock requests and results. Request item ids
 * are list positions, and responses are matched back by position.
 */
public abstract class StockQueryMapper {

	private static final Logger logger = LoggerFactory.getLogger(StockQueryMapper.class);

	/**
	 * Creates a stock request for the given order.
	 * 
	 * @param order
	 *            internal order object
	 * @param countryISO3
	 *            ISO 3166-1 country code of the dealer
	 * @return stock request built from the order lines
	 */
	public static StockRequest buildStockRequest(OrderRequest order, String countryISO3) {
		StockRequest request = new StockRequest();
		request.customerNumber = order.customerNumber;
		request.countryISO3 = countryISO3;
		request.dealerId = order.dealerNumber;
		request.customerContract = order.customerContractNumber;
		request.orderType = order.orderType != null ? order.orderType.getPoiValue() : null;
		request.brand = order.brand;
		int i = 0;
		for (ArticleItem line : order.items) {
			de.obnefen.combox.connector.message.StockItem item = new de.obnefen.combox.connector.message.StockItem();
			// The id is the line's position as a string ("0", "1", ...). isResponseComplete and
			// applyStockResponse look responses up by String.valueOf(index), so order and format
			// must stay the same.
			item.itemId = String.valueOf(i++);
			item.articleId = line.articleId;
			if (line.units != null) {
				item.stockRequested = line.units.intValue();
			}
			else {
				// A line without units asks for one unit.
				item.stockRequested = 1;
			}
			request.stockItems.add(item);
		}

		return request;
	}

	/**
	 * Checks if a complete stock response has been received.
	 * 
	 * @param response
	 *            stock response to check
	 * @param order
	 *            internal order for checking
	 * @return {@code true} if the response is complete for this order otherwise {@code false}
	 */
	public static boolean isResponseComplete(StockResponse response, OrderRequest order) {
		// Only counts are equal here; the loop still checks that every position is present.
		if (response.items.size() != order.items.size()) {
			return false;
		}

		// A repeated itemId overwrites the earlier entry, so a position can go missing even when
		// the counts match.
		Map<String, StockResponseItem> responseItems = new HashMap<String, StockResponseItem>(response.items.size());
		for (StockResponseItem item : response.items) {
			responseItems.put(item.itemId, item);
		}

		for (int i = 0; i < order.items.size(); i++) {
			StockResponseItem item = responseItems.get(String.valueOf(i));
			// An item that reports an error makes the whole response incomplete.
			if ((item == null) || item.error) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Copies the stock query to a stock request.
	 * 
	 * @param query
	 *            stock query to copy
	 * @param countryISO3
	 *            ISO 3166-1 country code of the dealer
	 * @return stock request built from the query items
	 */
	public static StockRequest copyStockQuery(StockQuery query, String countryISO3) {
		StockRequest request = new StockRequest();
		request.customerNumber = query.customerNumber;
		request.countryISO3 = countryISO3;
		request.dealerId = query.dealerNumber;
		request.orderType = query.orderType;
		request.customerContract = query.customerContract;
		request.brand = query.brand;
		int i = 0;
		for (StockItem item : query.stockItems) {
			de.obnefen.combox.connector.message.StockItem stockItem = new de.obnefen.combox.connector.message.StockItem();
			// Same position-based id scheme as buildStockRequest.
			stockItem.itemId = String.valueOf(i++);
			stockItem.articleId = item.articleId;
			if (item.unitsRequested != null) {
				stockItem.stockRequested = item.unitsRequested.intValue();
			}
			else {
				stockItem.stockRequested = 1;
			}
			request.stockItems.add(stockItem);
		}

		return request;
	}

	/**
	 * Applies available stock response data to a stock query.
	 * 
	 * @param query
	 *            query to apply the stock response to
	 * @param response
	 *            response data
	 * @param settings
	 *            connector settings
	 */
	public static void applyStockResponse(StockQuery query, StockResponse response, ConnectorContext settings) {
		// An empty response returns before any reset, so existing availability stays even in
		// stock-query mode.
		if (response.items.isEmpty()) {
			return;
		}

		Map<String, StockResponseItem> responseItems = new HashMap<String, StockResponseItem>(response.items.size());
		for (StockResponseItem item : response.items) {
			responseItems.put(item.itemId, item);
		}

		boolean stockQuery = settings.getValue(Setting.dmsStockQueryAvailabilityFake);
		boolean availability = settings.getValue(Setting.dmsStockQueryReportStock);
		boolean price = settings.getValue(Setting.dmsStockQueryReportPrice);

		// Walks query items by index. Items with no matching response keep their current values,
		// or the reset defaults in stock-query mode.
		for (int i = 0; i < query.stockItems.size(); i++) {
			StockItem item = query.stockItems.get(i);
			if (stockQuery) {
				// bei einem Stockquery werden vorhande Availabilities ersetzt
				resetAvailability(item);
			}

			StockResponseItem responseData = responseItems.get(String.valueOf(i));
			if (responseData != null) {
				// The comment is copied even when the item reports an error.
				item.comment = responseData.comment;

				if (responseData.error) {
					logger.info("Stock query for articleId '{}' returned an error.", responseData.itemId);
				}
				else {
					// In stock-query mode availability is never taken from the response; only
					// price may be applied.
					if (!stockQuery) {
						applyAvailability(item, responseData, availability);
					}
					if (price) {
						applyPrice(item, responseData);
					}
				}
			}
		}
	}

	/**
	 * Removes all availability information from a stock query item.
	 * 
	 * @param item
	 *            item to reset
	 */
	private static void resetAvailability(StockItem item) {
		// The defaults are available and immediate, with no units and no date.
		item.available = Boolean.TRUE;
		item.immediately = Boolean.TRUE;
		item.units = null;
		item.shippingOn = null;
		item.shippingOnIncludesTime = Boolean.FALSE;
	}

	/**
	 * Applies the availability information to an item. If adjusting is disabled, marks the item as not available,
	 * otherwise derives the flags from the local and remote store stocks.
	 * 
	 * @param item
	 *            item to be applied to
	 * @param responseItem
	 *            response data for the item
	 * @param adjustAvailable
	 *            whether the availability is derived from the store stocks
	 */
	private static void applyAvailability(StockItem item, StockResponseItem responseItem, boolean adjustAvailable) {
		// Only the two flags change here; units and dates keep their previous values.
		if (!adjustAvailable) {
			item.available = Boolean.FALSE;
			item.immediately = Boolean.FALSE;
			return;
		}
		StockSummary summary = summarizeStores(responseItem);
		// With no requested amount, any local stock counts as available.
		if (item.unitsRequested == null) {
			item.available = summary.localStock > 0;
			item.immediately = Boolean.TRUE;
		}
		else if ((summary.localStock > 0) && (item.unitsRequested <= summary.localStock)) {
			item.available = Boolean.TRUE;
			item.immediately = Boolean.TRUE;
			item.shippingOn = summary.localDate;
			item.shippingOnIncludesTime = summary.localEstimated;
		}
		else if ((summary.remoteStock > 0) && (item.unitsRequested <= summary.localStock + summary.remoteStock)) {
			item.available = Boolean.TRUE;
			item.immediately = Boolean.FALSE;
			item.shippingOn = summary.remoteDate;
			item.shippingOnIncludesTime = summary.remoteEstimated;
		}
		else {
			item.available = Boolean.FALSE;
			item.immediately = Boolean.FALSE;
		}
		// Units always report local stock only, whichever branch ran.
		item.units = Integer.valueOf(summary.localStock);
	}

	private static StockSummary summarizeStores(StockResponseItem response) {
		StockSummary result = new StockSummary();

		boolean localDateSet = Boolean.FALSE;
		boolean remoteDateSet = Boolean.FALSE;

		for (StockEntry entry : response.stores) {
			// Entries with null or zero stock are skipped completely, dates included. Sources
			// other than LOCAL and REMOTE are ignored.
			if ((entry.stock != null) && (entry.stock.intValue() >= 1)) {
				if (entry.location == StockSource.LOCAL) {
					result.localStock += entry.stock.intValue();
					if (!localDateSet) {
						if (entry.shippingOn != null) {
							if (result.localDate == null) {
								result.localDate = entry.shippingOn;
								result.localEstimated = entry.shippingOnHasTime;
							}
							else {
								// The latest date wins. For example, dates on the 3rd and the 7th
								// give the 7th.
								if ((entry.shippingOn != null) && entry.shippingOn.after(result.localDate)) {
									result.localDate = entry.shippingOn;
									result.localEstimated = entry.shippingOnHasTime;
								}
							}
						}
						else {
							// Once a stocked store without a date is seen, later dates are no
							// longer collected.
							localDateSet = true;
						}
					}
				}
				else if (entry.location == StockSource.REMOTE) {
					result.remoteStock += entry.stock.intValue();
					if (!remoteDateSet) {
						if (entry.shippingOn != null) {
							if (result.remoteDate == null) {
								result.remoteDate = entry.shippingOn;
								result.remoteEstimated = entry.shippingOnHasTime;
							}
							else {
								if ((entry.shippingOn != null) && entry.shippingOn.after(result.remoteDate)) {
									result.remoteDate = entry.shippingOn;
									result.remoteEstimated = entry.shippingOnHasTime;
								}
							}
						}
						else {
							remoteDateSet = true;
						}
					}
				}
			}
		}
		// a store without a date makes the overall date unknown
		if (localDateSet) {
			result.localDate = null;
		}
		if (remoteDateSet) {
			result.remoteDate = null;
		}

		return result;
	}

	private static void applyPrice(StockItem item, StockResponseItem response) {
		// A price is taken only if it is non-negative and the currency is exactly three letters.
		// Otherwise the item keeps its previous price and currency.
		if ((response.price == null) || (response.price.floatValue() < 0.0f) || (response.priceCurrency == null) || !(response.priceCurrency.length() == 3)
				|| !StringUtils.isAlpha(response.priceCurrency)) {
			// Collects every reason for the rejection so the warning names them all.
			StringBuffer buffer = new StringBuffer();
			if (response.price == null) {
				buffer.append("'no price' ");
			}
			else if (response.price.floatValue() < 0.0f) {
				buffer.append("'negative price' ");
			}

			if (response.priceCurrency == null) {
				buffer.append("'no currency' ");
			}
			else if (!StringUtils.isAlpha(response.priceCurrency) || !(response.priceCurrency.length() == 3)) {
				buffer.append("'no ISO 4217 Code >").append(response.priceCurrency + "<' ");
			}

			logger.warn("** No price transfered for {} due to {}", item.articleId, buffer.toString());
		}
		else {
			item.pricePerUnitNet = response.price;
			item.currency = response.priceCurrency;
		}
	}
}
