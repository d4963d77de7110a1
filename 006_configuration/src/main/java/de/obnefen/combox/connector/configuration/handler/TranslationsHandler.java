/*
 * Serves admin-page texts as a JSON object mapping message key to translated text, for the
 * language in the lang query parameter. Only keys starting with adminpage. or brand. that have
 * non-empty values are included, with ${port} filled in with the admin port. A failure is only
 * logged at debug level, and whatever was collected, normally an empty object, is still sent.
 */
package de.obnefen.combox.connector.configuration.handler;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;

import de.obnefen.combox.connector.ConnectorContext;
import de.obnefen.combox.connector.Setting;

import java.io.StringWriter;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import lombok.SneakyThrows;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TranslationsHandler {

    private static final Logger logger = LoggerFactory.getLogger(TranslationsHandler.class);

    private static final String messagePrefixes[] = {"adminpage.", "brand."};

    private ConnectorContext container;

    public TranslationsHandler(ConnectorContext container) {
        this.container = container;
    }

    @SneakyThrows
    public void serveTranslations(HttpExchange httpExchange) {
        ObjectMapper mapper = new ObjectMapper();
        StringWriter sw = new StringWriter();
        Map<String, String> result = new HashMap<String, String>();
        try {
            if (httpExchange.getRequestMethod().equalsIgnoreCase("GET")) {
                Map<String, String> params = parseQuery(httpExchange.getRequestURI().getQuery());
                String lang = params.get("lang");
                Locale loc;
                // The value default selects the connector's configured locale; anything else is
                // read as a BCP 47 language tag such as de-DE.
                if (lang.equals("default")) {
                    loc = container.getSetting(Setting.connectorLocale);
                } else {
                    loc = Locale.forLanguageTag(lang);
                }

                result.putAll(loadMessages(loc));
            }
        } catch (Exception e1) {
            logger.debug("Error parsing settings", e1);
        } finally {
            mapper.writeValue(sw, result);
            ResponseWriter.sendJson(httpExchange, sw.toString());
        }
    }

    private Map<String, String> parseQuery(String query) {
        Map<String, String> result = new HashMap<String, String>();
        // Values are not URL-decoded. A parameter without = maps to an empty string, a=b=c keeps
        // only b, and a repeated name keeps its last value. Example: lang=de&debug gives lang→de
        // and debug→"".
        for (String param : query.split("&")) {
            String pair[] = param.split("=");
            if (pair.length > 1) {
                result.put(pair[0], pair[1]);
            } else {
                result.put(pair[0], "");
            }
        }
        return result;
    }

    private Map<String, String> loadMessages(Locale loc) {
        // ResourceBundle.getKeys also yields keys from parent bundles, so fallback texts are
        // included.
        ResourceBundle bundle = container.getBundle(loc);
        Enumeration<String> keys = bundle.getKeys();
        Map<String, String> messagesById = new HashMap<String, String>();
        while (keys.hasMoreElements()) {
            String key = keys.nextElement();
            String value = bundle.getString(key);
            if (!value.isEmpty() && hasMessagePrefix(key)) {
                messagesById.put(key, replacePortPlaceholder(value));
            }
        }
        return messagesById;
    }

    private boolean hasMessagePrefix(String id) {
        for (String prefix : messagePrefixes) {
            if (id.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces every occurrence; with admin port 9000, "Open port ${port}" becomes "Open port
     * 9000".
     */
    private String replacePortPlaceholder(String msg) {
        String result = msg;
        if (result.contains("${port}")) {
            result = msg.replace("${port}", Integer.toString(container.getSetting(Setting.adminPagePort)));
        }
        return result;
    }
}
