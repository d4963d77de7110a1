/*
 * Serves the HTTPS setting of the DMS connection as JSON, through the handle contract of
 * AbstractSettingsHandler and its container field. GET reports whether HTTPS is used, and POST
 * stores the submitted flag. DELETE asks the reporter component to delete its trust store and
 * reports whether that worked. In every case the finally block serializes the HttpsSettings object
 * and sends it, so failures reach the client as DANGER messages in the JSON.
 */
package de.obnefen.combox.connector.configuration.handler;

import static de.obnefen.combox.connector.Setting.dmsConnectionUseHttps;
import static de.obnefen.combox.connector.Setting.connectorLocale;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;

import de.obnefen.combox.connector.ConnectorContext;
import de.obnefen.combox.connector.configuration.message.HttpsSettings;
import de.obnefen.combox.connector.configuration.message.Message;
import de.obnefen.combox.connector.configuration.message.MessageType;
import de.obnefen.combox.support.TextUtils;

import java.io.StringWriter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads, stores and deletes the HTTPS settings for the DMS connection.
 */
public class HttpsSettingsHandler extends AbstractSettingsHandler {

    private static final Logger LOG = LoggerFactory.getLogger(HttpsSettingsHandler.class);

    public HttpsSettingsHandler(ConnectorContext container) {
        super(container);
    }

    @Override
    public void handle(HttpExchange exchange) {
        ObjectMapper mapper = new ObjectMapper();
        StringWriter sw = new StringWriter();
        HttpsSettings httpsSettings = new HttpsSettings();

        try {
            if (exchange.getRequestMethod().equalsIgnoreCase("GET")) {
                httpsSettings.dmsUseHttps = container.getSetting(dmsConnectionUseHttps);
            } else if (exchange.getRequestMethod().equalsIgnoreCase("POST")) {
                // The parsed body replaces the empty object, so any messages the client sent along
                // stay in it until they are cleared below.
                httpsSettings = mapper.readValue(exchange.getRequestBody(), HttpsSettings.class);
                container.setSetting(dmsConnectionUseHttps, httpsSettings.dmsUseHttps);
                // Reading the flag back after storing it makes the reply show the value the
                // container actually holds rather than just the submitted one.
                httpsSettings.dmsUseHttps = container.getSetting(dmsConnectionUseHttps);

                httpsSettings.messages.clear();
                String successMsg = container.getMessage(container.getSetting(connectorLocale), "adminpage.settings.submit.success");
                httpsSettings.messages.add(new Message(MessageType.SUCCESS, successMsg));

            } else if (exchange.getRequestMethod().equalsIgnoreCase("DELETE")) {

                // deleteTrustStore reports its outcome as a boolean, which only picks the
                // localized message returned; the current HTTPS flag is sent alongside it either
                // way.
                boolean success = container.getComponents().getReporter().deleteTrustStore();

                httpsSettings.messages.clear();
                httpsSettings.dmsUseHttps = container.getSetting(dmsConnectionUseHttps);

                if (success) {
                    String successMsg = container.getMessage(container.getSetting(connectorLocale), "adminpage.settings.dmsHttpsSingleDelete.okMessage");
                    httpsSettings.messages.add(new Message(MessageType.SUCCESS, successMsg));
                } else {
                    String nokMsg = container.getMessage(container.getSetting(connectorLocale), "adminpage.settings.dmsHttpsSingleDelete.nokMessage");
                    httpsSettings.messages.add(new Message(MessageType.DANGER, nokMsg));
                }
            }
        } catch (Exception ex) {
            LOG.debug("Error in settings", ex);
            // HTML-escaped so the exception text can be shown as plain message text on the page.
            httpsSettings.messages.add(new Message(MessageType.DANGER, TextUtils.escapeHtml(ex.getMessage())));
        } finally {
            try {
                mapper.writeValue(sw, httpsSettings);
            } catch (Exception ex) {
                LOG.debug("Error", ex);
            }
            ResponseWriter.sendJson(exchange, sw.toString());
        }
    }
}
