/*
 * Serves the admin page's GUI settings as JSON. A GET fills a GuiSettings object from the
 * container's protection flag, current locale and available locales. A POST parses a GuiSettings
 * body, stores its protection flag and locale, and returns it with a success message. Every
 * request ends in the finally block, which serializes whatever object exists at that point, so
 * errors reach the client inside the JSON; methods other than GET and POST get an empty
 * GuiSettings back.
 */
package de.obnefen.combox.connector.configuration.handler;

import static de.obnefen.combox.connector.Setting.connectorLocale;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;

import de.obnefen.combox.connector.ConnectorContext;
import de.obnefen.combox.connector.Setting;
import de.obnefen.combox.connector.configuration.message.GuiSettings;
import de.obnefen.combox.connector.configuration.message.Language;
import de.obnefen.combox.connector.configuration.message.Message;
import de.obnefen.combox.connector.configuration.message.MessageType;
import de.obnefen.combox.support.TextUtils;

import java.io.StringWriter;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads and stores the GUI settings (protection and locale) as JSON.
 */
public class GuiSettingsHandler {

    private static final Logger LOG = LoggerFactory.getLogger(GuiSettingsHandler.class);

    private ConnectorContext container;

    public GuiSettingsHandler(ConnectorContext container) {
        this.container = container;
    }

    public void handle(HttpExchange exchange) {
        ObjectMapper mapper = new ObjectMapper();
        StringWriter sw = new StringWriter();
        GuiSettings guiSettings = new GuiSettings();
        try {
            if (exchange.getRequestMethod().equalsIgnoreCase("GET")) {
                // The stored flag is the JSON field "protected" itself.
                guiSettings.protect = container.getSetting(Setting.adminPageProtected);
                guiSettings.locale = container.getSetting(Setting.connectorLocale);
                Locale[] locales = container.getSetting(Setting.availableLocales);
                for (int i = 0; i < locales.length; i++) {
                    Locale locale = locales[i];
                    // The label key is "locale." plus the locale's string form, looked up in that
                    // same locale, so Locale.GERMAN gives "locale.de" in German and each language
                    // is named in its own tongue.
                    String localeName = container.getMessage(locale, "locale." + locale);
                    guiSettings.locales.add(new Language(locale, localeName));
                }
            } else if (exchange.getRequestMethod().equalsIgnoreCase("POST")) {
                // The parsed body replaces the fresh object, so the reply echoes what the client
                // sent, including its locales list, which is not rebuilt on this path.
                guiSettings = mapper.readValue(exchange.getRequestBody(), GuiSettings.class);
                container.setSetting(Setting.adminPageProtected, guiSettings.protect);
                container.setSetting(Setting.connectorLocale, guiSettings.locale);

                guiSettings.messages.clear();
                // The locale is read after it was stored above, so the success message already
                // comes in the newly chosen language.
                String successMessage = container.getMessage(container.getSetting(connectorLocale), "adminpage.settings.submit.success");
                guiSettings.messages.add(new Message(MessageType.SUCCESS, successMessage));
            }
        } catch (Exception ex) {
            LOG.debug("Error in settings", ex);
            // The exception text is HTML-escaped because the page shows it as message text.
            guiSettings.messages.add(new Message(MessageType.DANGER, TextUtils.escapeHtml(ex.getMessage())));
        } finally {
            try {
                mapper.writeValue(sw, guiSettings);
            } catch (Exception ex) {
                LOG.debug("Error", ex);
            }
            ResponseWriter.sendJson(exchange, sw.toString());
        }
    }
}
