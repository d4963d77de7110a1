package de.obnefen.combox.connector.configuration.handler;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;

import de.obnefen.combox.connector.ConnectorContext;
import de.obnefen.combox.connector.Setting;
import de.obnefen.combox.connector.configuration.message.Message;
import de.obnefen.combox.connector.configuration.message.MessageType;
import de.obnefen.combox.connector.configuration.message.SoftwareUpdateSettings;

import java.io.StringWriter;
import java.util.Locale;

import lombok.SneakyThrows;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import de.obnefen.combox.support.TextUtils;

/**
 * Handles the GET and POST requests for the software update settings.
 */
public class SoftwareUpdateSettingsHandler {

  /**
   * Web handler logger.
   */
  private static final Logger log = LoggerFactory.getLogger(SoftwareUpdateSettingsHandler.class);

  /**
   * Connector container.
   */
  private ConnectorContext connector;

  /**
   * Creates a new software update settings handler.
   *
   * @param connector Connector container.
   */
  public SoftwareUpdateSettingsHandler(ConnectorContext connector) {
    this.connector = connector;
  }

  /**
   * Handles GET and POST requests for the software update settings.
   *
   * @param exchange Request and response wrapper.
   */
  @SneakyThrows
  public void handle(HttpExchange exchange) {
    // The same pattern as the other settings handlers applies: the finally block always answers
    // with JSON and status 200, and any other method gets the default object.
    ObjectMapper mapper = new ObjectMapper();
    StringWriter writer = new StringWriter();
    SoftwareUpdateSettings softwareUpdateSettings = new SoftwareUpdateSettings();
    try {
      if (exchange.getRequestMethod().equalsIgnoreCase("GET")) {
        // The stored value is cast to Boolean and may be null if nothing is stored.
        softwareUpdateSettings.automatically = connector.getSetting(Setting.updateAutoinstall);
      } else if (exchange.getRequestMethod().equalsIgnoreCase("POST")) {
        softwareUpdateSettings = mapper.readValue(exchange.getRequestBody(), SoftwareUpdateSettings.class);
        // Update settings
        connector.setSetting(Setting.updateAutoinstall, softwareUpdateSettings.automatically);
        // The value is read back after saving, so the reply shows what the settings now hold
        // rather than the raw input.
        softwareUpdateSettings.automatically = connector.getSetting(Setting.updateAutoinstall);
        // Messages are cleared so none that arrived in the request body are sent back.
        softwareUpdateSettings.messages.clear();
        softwareUpdateSettings.messages.add(new Message(MessageType.SUCCESS, connector.getMessage(connector.getSetting(Setting.connectorLocale), "adminpage.settings.submit.success")));

        // Show a hint if automatic updates are off and the dependency setting is not set
        boolean hintMissingDependencies = (connector.getSetting(Setting.updateLicenseServerAvailable) == null);
        // If the value read back is null, unboxing throws NullPointerException. The catch block
        // then appends a DANGER message after the SUCCESS message.
        if (!softwareUpdateSettings.automatically && hintMissingDependencies) {
          softwareUpdateSettings.messages.add(new Message(MessageType.WARN, connector.getMessage(connector.getSetting(Setting.connectorLocale), "adminpage.settings.software_update.hint")));
        }
      }
    } catch (Exception e) {
      log.debug("Error in settings", e);
      // The exception text is sanitized before it is shown on the admin page.
      softwareUpdateSettings.messages.add(new Message(MessageType.DANGER, TextUtils.escapeHtml(e.getMessage())));
    } finally {
      mapper.writeValue(writer, softwareUpdateSettings);
      ResponseWriter.sendJson(exchange, writer.toString());
    }
  }

}
