/*
 * Runs a stock availability test for one configured connector over HTTP. handle reads a JSON stock
 * query from a POST body and takes the connector id from the request path. runStockQuery loads
 * that connector's configuration and builds an API StockQuery with up to two positions. It
 * switches three settings for the duration of the call and hands the request to a registered
 * StockRequestHandler service. It then copies the per-item answers, sorted by position, into the
 * message's results. From the finally block, the message is written back as JSON, carrying either
 * results or a localized error message.
 */
package de.obnefen.combox.connector.configuration.handler;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;

import de.obnefen.combox.support.Brand;
import de.obnefen.combox.support.Market;
import de.obnefen.combox.connector.ConnectorContext;
import de.obnefen.combox.connector.Setting;
import de.obnefen.combox.connector.configuration.ConnectorConfigLoader;
import de.obnefen.combox.connector.configuration.message.Connector;
import de.obnefen.combox.connector.configuration.message.Message;
import de.obnefen.combox.connector.configuration.message.MessageType;
import de.obnefen.combox.connector.configuration.message.StockQueryResult;
import de.obnefen.combox.connector.api.StockItem;
import de.obnefen.combox.connector.api.StockQuery;
import de.obnefen.combox.connector.api.StockRequestHandler;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * verbindet den Verfügbarkeits-Test eines konfigurierten Anschlusses
 * mit der Geschäftslogik zur Abfrage der Verfügbarkeit einzelner Teile.
 */
public class StockQueryHandler extends AbstractSettingsHandler {
    private static final Logger logger = LoggerFactory.getLogger(StockQueryHandler.class);

    public StockQueryHandler(ConnectorContext container) {
        super(container);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        ObjectMapper mapper = new ObjectMapper();
        StringWriter writer = new StringWriter();
        // Starts from an empty message, so the finally block has something to serialize even when
        // the body cannot be parsed.
        de.obnefen.combox.connector.configuration.message.StockQuery message = new de.obnefen.combox.connector.configuration.message.StockQuery();
        try {
            // Other methods skip parsing and querying, so they get the empty default message back.
            if (exchange.getRequestMethod().equalsIgnoreCase("POST")) {
                // Everything after "connector-test/" becomes the id, e.g. "/x/connector-test/2"
                // gives "2". A path ending in the marker or lacking it leaves a one-element array,
                // so index 1 throws and the catch reports an error.
                String connectorId = exchange.getRequestURI().getPath().split("connector-test/")[1];
                message = mapper.readValue(exchange.getRequestBody(), de.obnefen.combox.connector.configuration.message.StockQuery.class);
                // Drops any messages the client sent along, so only messages from this run are
                // returned.
                message.deleteMessages();
                runStockQuery(message, connectorId);
            }
        } catch (Exception e) {
            // Any failure from parsing or runStockQuery ends up here and is turned into one DANGER
            // message, text looked up in the connector locale.
            logger.debug("Error in stock query test", e);
            Locale locale = container.getSetting(Setting.connectorLocale);
            String errorText = container.getMessage(locale, "adminpage.stockquerypage.error");
            message.messages.add(new Message(MessageType.DANGER, errorText));
        } finally {
            mapper.writeValue(writer, message);
            ResponseWriter.sendJson(exchange, writer.toString());
        }
    }

    /**
     * Holt die Konfiguration des angegebenen Dealer-Anschlusses und fragt für die aktuell konfigurierten Teile die Verfügbarkeit ab.
     *
     * @param stockQuery Angeforderte Artikel mit Anzahl. Hier werden auch die Anfrageergebnisse als Teil der zurückgegebenen
     *                   Konfiguration eingetragen
     * @param connectorId ID/nummer des konfigurierten Dealer-Anschlusses
     */
    private void runStockQuery(de.obnefen.combox.connector.configuration.message.StockQuery stockQuery, String connectorId) {
        // When both positions are entirely null, no connector is loaded and results stay as the
        // client sent them. A part number with a null quantity still passes this check.
        if (stockQuery.partnumber0 == null && stockQuery.quantity0 == null
                && stockQuery.partnumber1 == null && stockQuery.quantity1 == null) {
            return;
        }

        // The connector's brand and type decide the request's brand and the dealer number below.
        Connector connector = new ConnectorConfigLoader(container).loadConnector(connectorId);
        StockQuery request = new StockQuery();
        request.dealerAccountLogin =  container.getSetting(Setting.accountLogin);
        request.brand = Brand.getByUser24(connector.brand);
        request.orderType = stockQuery.orderType;
        request.customerContract = stockQuery.customerContract;
        request.customerNumber = stockQuery.customerNumber;
        // Empty default. The switch replaces it with the dealer from the block that matches the
        // connector type, and any other type reads the obnefen block.
        request.dealerNumber = "";
        // Market is set to GERMANY whatever the connector configuration holds.
        request.market = Market.GERMANY;
        // If the block for the connector's type is null, reading its dealer throws and handle
        // reports the error message.
        switch (connector.type) {
            case DMSBB:
                request.dealerNumber = connector.dmsbb.dealer;
                break;
            case PASS20:
                request.dealerNumber = connector.pass20.dealer;
                break;
            case PASS22:
                request.dealerNumber = connector.pass22.dealer;
                break;
            default:
                request.dealerNumber = connector.obnefen.dealer;
                break;
        }
        // A position is sent only when its part number is not blank and its quantity is not null.
        // For example, partnumber0 "  " with quantity0 3 is dropped. The itemId labels become the
        // result positions and the sort key.
        if (StringUtils.isNotBlank(stockQuery.partnumber0) && stockQuery.quantity0 != null) {
            StockItem item = new StockItem();
            item.itemId = "Pos. 1";
            item.articleId = stockQuery.partnumber0;
            item.unitsRequested = stockQuery.quantity0;
            request.stockItems.add(item);
        }
        if (StringUtils.isNotBlank(stockQuery.partnumber1) && stockQuery.quantity1 != null) {
            StockItem item = new StockItem();
            item.itemId = "Pos. 2";
            item.articleId = stockQuery.partnumber1;
            item.unitsRequested = stockQuery.quantity1;
            request.stockItems.add(item);
        }

        // Einstellungen für den Test vorübergehend überschreiben und danach wiederherstellen
        boolean vorherCache = container.getSetting(Setting.dmsStockQueryCacheEnabled);
        boolean vorherLogging = container.getSetting(Setting.dmsVerboseLogging);
        boolean vorherProxy = container.getSetting(Setting.dmsConnectionUseProxy);
        // The previous values are read before this try, so the finally block restores them even
        // when the service call throws.
        try {
            // For the test, caching is off so the query is really sent, and verbose logging and
            // proxy use are switched on.
            Map<Setting<?>, Object> temporaereSettings = new HashMap<>();
            temporaereSettings.put(Setting.dmsStockQueryCacheEnabled, false);
            temporaereSettings.put(Setting.dmsVerboseLogging, true);
            temporaereSettings.put(Setting.dmsConnectionUseProxy, true);
            container.applySettings(temporaereSettings);
            // Without a registered stock query service the settings are still switched and restored,
            // but the results are left unchanged.
            StockRequestHandler stockService = container.getService(StockRequestHandler.class);
            if (stockService != null) {
                // Results are read back afterwards from the same StockItem objects held in
                // request.stockItems.
                stockService.handleStockRequest(request);
                // Sorts a copy, so request.stockItems keeps its order. Sorting by itemId puts
                // "Pos. 1" before "Pos. 2".
                List<StockItem> stockRequestItems = new ArrayList<>(request.stockItems);
                Collections.sort(stockRequestItems, new StockItemComparator(this));
                // Replaces any results the client sent, so only this run's answers are returned.
                stockQuery.results.clear();
                for (StockItem stockRequestItem : stockRequestItems) {
                    try {
                        StockQueryResult stockQueryResult = new StockQueryResult();
                        stockQueryResult.position = stockRequestItem.itemId;
                        stockQueryResult.partnumber = stockRequestItem.articleId;
                        // An item without units is reported with only position and part number.
                        // Units, price and availability stay unset.
                        if (stockRequestItem.units == null) {
                            stockQuery.results.add(stockQueryResult);
                            continue;
                        }
                        stockQueryResult.units = Integer.toString(stockRequestItem.units);
                        // Price and currency are filled only when a net unit price is present.
                        if (stockRequestItem.pricePerUnitNet != null) {
                            stockQueryResult.price = stockRequestItem.pricePerUnitNet.toString();
                            stockQueryResult.currency = stockRequestItem.currency;
                        }
                        // Availability becomes a localized yes or no. For available items, the
                        // immediately key ends with the string form of immediately. Unavailable
                        // items show the localized no.
                        stockQueryResult.available = container.getMessage(container.getSetting(Setting.connectorLocale), stockRequestItem.available ? "yesno.true" : "yesno.false");
                        stockQueryResult.immediately = container.getMessage(container.getSetting(Setting.connectorLocale),
                                stockRequestItem.available ? "adminpage.stockquerypage.result.immediately." + stockRequestItem.immediately : "yesno.false");
                        stockQuery.results.add(stockQueryResult);
                    } catch (NullPointerException e) {
                        logger.warn("value is not set!? ", e);
                    }
                }
            }
        } catch (Exception e) {
            throw e;
        } finally {
            // Puts back the three values captured before the test.
            Map<Setting<?>, Object> temporaereSettings = new HashMap<>();
            temporaereSettings.put(Setting.dmsStockQueryCacheEnabled, vorherCache);
            temporaereSettings.put(Setting.dmsVerboseLogging, vorherLogging);
            temporaereSettings.put(Setting.dmsConnectionUseProxy, vorherProxy);
            container.applySettings(temporaereSettings);
        }
    }

}
