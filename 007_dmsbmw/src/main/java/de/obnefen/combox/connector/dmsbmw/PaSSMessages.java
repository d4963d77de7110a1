/*
 * Turns a stock query into a part price and availability request, and turns the response back into
 * one stock result per query item. buildPartPriceRequest and VersionRequests both get their header
 * from newRequest, which fills the dealer, user and brand data and uses defaults where values are
 * missing. On the way back, buildItemResult first calls collectPartInfo to merge the price and
 * availability body items into one PartInfo per part number. It then walks the query items, sorted
 * by StockItemComparator, so that repeated articles share the reported stock.
 */
package de.obnefen.combox.connector.dmsbmw;

import de.obnefen.combox.connector.dmsbmw.message.BodyItem;
import de.obnefen.combox.connector.dmsbmw.message.CustomerSpecificPartPriceMdlType;
import de.obnefen.combox.connector.dmsbmw.message.PaSSRequest;
import de.obnefen.combox.connector.dmsbmw.message.PaSSResponse;
import de.obnefen.combox.connector.dmsbmw.message.PartAvailabilityMdlType;
import de.obnefen.combox.connector.dmsbmw.message.PartPriceMdlType;
import de.obnefen.combox.connector.dmsbmw.message.PartQueryMdlType;
import de.obnefen.combox.connector.dmsbmw.message.RequestHeaderType;
import de.obnefen.combox.connector.dmsbmw.message.ResponseHeaderType.DMSExceptionMdl;
import de.obnefen.combox.connector.dms.OrderInfo;
import de.obnefen.combox.connector.message.StockSource;
import de.obnefen.combox.connector.message.StockRequest;
import de.obnefen.combox.connector.message.StockItem;
import de.obnefen.combox.connector.message.StockResponse;
import de.obnefen.combox.connector.message.StockResponseItem;
import de.obnefen.combox.connector.message.StockEntry;
import de.obnefen.combox.connector.crypto.types.Severity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Erzeugt die JAXB-Objektmodelle für die Nachrichten des Connectors.
 * 
 */
public abstract class PaSSMessages {

	private static final Logger	LOGGER		= LoggerFactory.getLogger(PaSSMessages.class);
	/**
	 * Action name written into the request header. newRequest serves other actions with the same
	 * header layout.
	 */
	private static final String	PART_PRICE_ACTION	= "getPartPriceAndAvailability";

	/**
	 * Erzeugt eine neue Request für die Verfügbarkeitsabfrage. Bildet die Paramter
	 * von {@code query} auf eine entsprechende PassRequest ab.
	 */
	public static PaSSRequest buildPartPriceRequest(final StockRequest query, final OrderInfo ctx) {
		// One part number per query item, in query order, so an article listed twice is sent
		// twice.
		final List<String> partNumbers = new ArrayList<>();
		for (final StockItem item : query.stockItems) {
			partNumbers.add(item.articleId);
		}

		// The dealer id of the query is only a fallback, because newRequest prefers the dealer
		// number found in ctx.
		final PaSSRequest req = PaSSMessages.newRequest(PaSSMessages.PART_PRICE_ACTION, query.dealerId, ctx);
		final PartQueryMdlType partQuery = new PartQueryMdlType();
		partQuery.partNumber.addAll(partNumbers);
		// Exactly one customer number is added, even when it is null.
		partQuery.customerNumber.add(query.customerNumber);

		req.body = new PaSSRequest.SingleBodyItem();
		req.body.item = partQuery;
		return req;
	}

	/**
	 * Erzeugt eine neue Antwort auf eine Verfügbarkeitsabfrage. Bildet die Daten
	 * aus {@code resp} auf eine entsprechende StockResult ab.
	 */
	public static StockResponse buildItemResult(final PaSSResponse resp, final StockRequest query) {

		// Part data keyed by part number. The customer number selects which customer-specific
		// price applies.
		final Map<String, PartInfo> price = PaSSMessages.collectPartInfo(resp, query.customerNumber);

		// Sorts a copy so the caller's list keeps its order. Equal articles end up next to each
		// other, with the smallest requested quantity first.
		final List<StockItem> items = new ArrayList<>(query.stockItems);
		Collections.sort(items, new StockItemComparator());

		// Counts how often each article occurs. The counter is decremented below to tell the last
		// occurrence of an article from the earlier ones.
		final Map<String, Integer> numberOfArticlesById = new HashMap<>();
		for (final StockItem item : items) {
			Integer count = numberOfArticlesById.get(item.articleId);
			if (count == null) {
				count = 0;
			}
			count++;
			numberOfArticlesById.put(item.articleId, count);
		}

		final StockResponse result = new StockResponse();
		final DMSExceptionMdl exceptionMdl = resp.header.dmsExceptionMdl;
		// Only levels strictly between ok and error pass their message on, that is info (1) and
		// warning (2). At ok or error, no message or severity is set here.
		if (exceptionMdl.level > DMSExceptionMdl.Level.ok && exceptionMdl.level < DMSExceptionMdl.Level.error) {
			result.message = String.format("%s", exceptionMdl.message);
			if (exceptionMdl.level == DMSExceptionMdl.Level.warning) {
				result.result = Severity.WARNING;
			}
			else {
				result.result = Severity.INFO;
			}
		}

		// Items whose article got no entry in the response are skipped, so the result can hold
		// fewer items than the query.
		for (final StockItem item : items) {
			final PartInfo info = price.get( item.articleId );
			if ( info == null ) {
				// kein Ergebnis für diesen Artikel
				continue;
			}

			final StockResponseItem itemResult = new StockResponseItem();
			itemResult.itemId = item.itemId;

			// The message carries the status code as text: "3" for unknown, "2" for inactive. An
			// unknown part gets neither price nor store entry.
			if ( info.status == PartAvailabilityMdlType.Status.unknown ) {
				itemResult.message = "3";
				itemResult.result = Severity.ERROR;
			}
			else {
				if ( info.status == PartAvailabilityMdlType.Status.inactive ) {
					itemResult.message = "2";
					itemResult.result = Severity.WARNING;
				}

				// A price is set only when both amount and currency are known, so a result never
				// has an amount without a currency.
				if ( info.pricePerUnitNet != null && info.currency != null ) {
					itemResult.price = info.pricePerUnitNet;
					itemResult.priceCurrency = info.currency;
				}
				else	// keine Preisangabe
					PaSSMessages.LOGGER.warn("** No price or currency !?");

				// Without units, no store entry is added and the occurrence counter is not
				// decremented.
				if ( info.units != null ) {
					int remainingNumberOfRequestedArticlesOfCurrentType;
					// Reads the count before decrementing, so a value of 1 marks the last
					// occurrence of this article.
					remainingNumberOfRequestedArticlesOfCurrentType = numberOfArticlesById.get(item.articleId);
					numberOfArticlesById.put(item.articleId, remainingNumberOfRequestedArticlesOfCurrentType - 1);

					final StockEntry store = new StockEntry();
					store.id = "localStore";
					store.location = StockSource.LOCAL;

					// Earlier occurrences of a repeated article take their requested quantity from
					// the shared units. The last occurrence, or one asking for more than is left,
					// gets whatever remains. Example with requests of 2 and 5 and 10 units: the
					// first gets 2, units drop to 8, and the second gets 8.
					if ( remainingNumberOfRequestedArticlesOfCurrentType > 1
					&& info.units != null
					&& item.stockRequested <= info.units ) {
						store.stock = item.stockRequested;
						// Changes the PartInfo held in the map, so later occurrences of the same
						// article see the reduced units.
						info.units -= item.stockRequested;
					}
					else
						store.stock = info.units;
					itemResult.stores.add(store);
				}
			}

			result.items.add(itemResult);
		}

		return result;
	}

	/**
	 * Merges price and availability body items into one PartInfo per part number, whatever order
	 * they arrive in. Either kind creates the entry the first time its part number appears.
	 */
	public static Map<String, PartInfo> collectPartInfo(final PaSSResponse resp, final String customerNumber) {
		final Map<String, PartInfo> price = new HashMap<>();
STOCKIT:
		for (final BodyItem item : resp.body) {
			if (item instanceof PartPriceMdlType) {
				final PartPriceMdlType ppi = (PartPriceMdlType)item;
				PartInfo pi = price.get(ppi.partNumber);
				if ( pi == null ) {
					pi = new PartInfo();
					price.put(ppi.partNumber, pi);
				}
				// A price item with unknown or inactive status still leaves its entry in the map,
				// but it contributes no price or currency.
				if ( ppi.status == PartPriceMdlType.Status.unknown
				|| ppi.status == PartPriceMdlType.Status.inactive ) {
					PaSSMessages.LOGGER.info(
						"** Part {} was dropped for status is " +
						( ppi.status == PartPriceMdlType.Status.unknown ? "unknown" : "inactive" ),
						ppi.partNumber);
					continue STOCKIT;
				}

				// If several entries match the customer number, the last one wins.
				for ( final CustomerSpecificPartPriceMdlType custSpecificInfo : ppi.customerSpecificPartPriceMdl ) {
					if ( custSpecificInfo.customerNumber.equals(customerNumber) )
						pi.pricePerUnitNet = custSpecificInfo.customerSpecificPartPrice;
				}

				// Falls back to the recommended retail price only when no customer-specific price
				// matched.
				if ( pi.pricePerUnitNet == null
				&& ppi.recommendedRetailPrice != null )
					pi.pricePerUnitNet = ppi.recommendedRetailPrice;

				pi.currency = PaSSMessages.normalizeCurrency(ppi.currencyISOCode);
			}
			else if ( item instanceof PartAvailabilityMdlType ) {
				final PartAvailabilityMdlType pa = (PartAvailabilityMdlType)item;
				PartInfo pi = price.get(pa.partNumber);
				if ( pi == null ) {
					pi = new PartInfo();
					price.put(pa.partNumber, pi);
				}
				pi.status = pa.status;
				// For an unknown availability only the status is stored, and units and reference
				// unit keep their earlier values.
				if ( pa.status != PartAvailabilityMdlType.Status.unknown ) {
					// The float inventory is truncated, so 2.7 becomes 2. A blank reference unit
					// becomes null.
					pi.units = pa.availabilityInventory.intValue();
					pi.referenceUnit = StringUtils.trimToNull(pa.referenceUnit);
				}
			}
		}
		return price;
	}

	/**
	 * Erzeugt eine neue Request mit Authentifizierungsinformationen.
	 */
	public static PaSSRequest newRequest(final String action, final String localDealerNumber, final OrderInfo ctx) {
		// Builds the header shared by all requests. ctx is dereferenced directly, so it must not
		// be null.
		final PaSSRequest req = new PaSSRequest();
		req.header = new RequestHeaderType();
		req.header.action = action;
		req.header.authenticationMdl = new RequestHeaderType.AuthenticationMdl();
		req.header.authenticationMdl.dealer = new RequestHeaderType.AuthenticationMdl.Dealer();
		// Dealer number priority: ctx first, then the parameter, then an empty string.
		req.header.authenticationMdl.dealer.localDealerNumber = ctx.dealerNumber;

		if (req.header.authenticationMdl.dealer.localDealerNumber == null) {
			req.header.authenticationMdl.dealer.localDealerNumber = localDealerNumber;
		}
		if (req.header.authenticationMdl.dealer.localDealerNumber == null) {
			req.header.authenticationMdl.dealer.localDealerNumber = "";
		}

		req.header.authenticationMdl.dealer.vgCode = ctx.vgCode;
		if (req.header.authenticationMdl.dealer.vgCode == null) {
			req.header.authenticationMdl.dealer.vgCode = "";
		}
		req.header.authenticationMdl.user = new RequestHeaderType.AuthenticationMdl.User();
		req.header.authenticationMdl.user.language = ctx.language;
		if (req.header.authenticationMdl.user.language == null) {
			// Language defaults to "en"; vgCode and userId default to empty strings.
			req.header.authenticationMdl.user.language = "en";
		}
		req.header.authenticationMdl.user.userId = ctx.userId;
		if (req.header.authenticationMdl.user.userId == null) {
			req.header.authenticationMdl.user.userId = "";
		}
		// Brand is fixed to "BM" for every request.
		req.header.authenticationMdl.brand = "BM";
		return req;
	}

	/**
	 * Maps the code UKL to GBP. Every other code, including null, passes through unchanged.
	 */
	private static String normalizeCurrency( final String currencyCode ) {
		if ( "UKL".equals(currencyCode) )
			return "GBP";
		return currencyCode;
	}

}
