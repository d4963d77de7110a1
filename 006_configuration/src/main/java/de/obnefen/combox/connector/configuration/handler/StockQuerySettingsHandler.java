/*
 * Serves the stock query settings of the admin page as JSON. GET fills a fresh StockQuerySettings
 * from three connector settings. POST reads the object from the request body, stores its three
 * values through one applySettings call and reports success in its message list. Any exception
 * becomes a DANGER message instead. The finally block always serializes the object and sends it
 * with status 200, so errors reach the client only as messages.
 */
package de.obnefen.combox.connector.configuration.handler;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;

import de.obnefen.combox.connector.ConnectorContext;
import de.obnefen.combox.connector.Setting;
import de.obnefen.combox.connector.configuration.message.Message;
import de.obnefen.combox.connector.configuration.message.MessageType;
import de.obnefen.combox.connector.configuration.message.StockQuerySettings;

import java.io.StringWriter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import lombok.SneakyThrows;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import de.obnefen.combox.support.TextUtils;

/**
 * Handles the GET and POST requests for the stock query settings.
 */
public class StockQuerySettingsHandler {

  /**
   * Web handler logger.
   */
  private static final Logger log = LoggerFactory.getLogger(StockQuerySettingsHandler.class);

  /**
   * Connector container.
   */
  private ConnectorContext connector;

  /**
   * Creates a new stock query settings handler.
   *
   * @param connector Connector container.
   */
  public StockQuerySettingsHandler(ConnectorContext connector) {
    this.connector = connector;
  }

  /**
   * Handles GET and POST requests for the stock query settings.
   *
   * @param exchange Request and response wrapper.
   */
  @SneakyThrows
  public void handle(HttpExchange exchange) {
    ObjectMapper mapper = new ObjectMapper();
    StringWriter writer = new StringWriter();
    // Starts from an empty object, so a failed POST parse or a method other than GET or POST still
    // gets serialized and sent.
    StockQuerySettings stockQuerySettings = new StockQuerySettings();
    try {
      if (exchange.getRequestMethod().equalsIgnoreCase("GET")) {
        stockQuerySettings.fake = connector.getSetting(Setting.dmsStockQueryAvailabilityFake);
        stockQuerySettings.stock = connector.getSetting(Setting.dmsStockQueryReportStock);
        stockQuerySettings.price = connector.getSetting(Setting.dmsStockQueryReportPrice);
      } else if (exchange.getRequestMethod().equalsIgnoreCase("POST")) {
        stockQuerySettings = mapper.readValue(exchange.getRequestBody(), StockQuerySettings.class);

        // Update settings
        Map<Setting<?>, Object> properties = new HashMap<>();
        properties.put(Setting.dmsStockQueryAvailabilityFake, stockQuerySettings.fake);
        properties.put(Setting.dmsStockQueryReportStock, stockQuerySettings.stock);
        properties.put(Setting.dmsStockQueryReportPrice, stockQuerySettings.price);
        // All three values go in one map, so they are applied together in a single call.
        connector.applySettings(properties);

        // Runs before the success message is added, so that message is not removed with the ones
        // that arrived in the request body.
        stockQuerySettings.deleteMessages();
        stockQuerySettings.messages.add(new Message(MessageType.SUCCESS, connector.getMessage(connector.getSetting(Setting.connectorLocale), "adminpage.settings.submit.success")));
      }
    } catch (Exception e) {
      log.debug("Error in settings", e);
      // The exception text is HTML-escaped before it is shown as a message.
      stockQuerySettings.messages.add(new Message(MessageType.DANGER, TextUtils.escapeHtml(e.getMessage())));
    } finally {
      // This also runs after an exception, so every request gets exactly one JSON response.
      mapper.writeValue(writer, stockQuerySettings);
      ResponseWriter.sendJson(exchange, writer.toString());
    }
  }

}
