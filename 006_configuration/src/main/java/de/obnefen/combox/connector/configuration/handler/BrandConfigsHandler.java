/*
 * Serves the brand configuration endpoint, and each request gets a JSON BrandsConfig reply built
 * from the connector context. A DELETE whose path ends in brand-configs/<code> clears that brand's
 * stored settings. It also removes the code from the four brand lists before the reply is built. A
 * POST only looks up the brand named in the body's "brand" field, and a GET changes nothing.
 * Failures become a DANGER message inside the same JSON reply.
 */
package de.obnefen.combox.connector.configuration.handler;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;

import de.obnefen.combox.support.Brand;
import de.obnefen.combox.support.TextUtils;
import de.obnefen.combox.connector.BrandRegistry;
import de.obnefen.combox.connector.ConnectorContext;
import de.obnefen.combox.connector.Setting;
import de.obnefen.combox.connector.configuration.ConnectorConfigLoader;
import de.obnefen.combox.connector.configuration.message.BrandsConfig;
import de.obnefen.combox.connector.configuration.message.Message;
import de.obnefen.combox.connector.configuration.message.MessageType;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BrandConfigsHandler extends AbstractSettingsHandler {
    private static final Logger LOG = LoggerFactory.getLogger(BrandConfigsHandler.class);

    /**
     * Instantiates a new brand config handler.
     * 
     * @param container a settings container instance
     */
    public BrandConfigsHandler(final ConnectorContext container) {
        super(container);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        final ObjectMapper m = new ObjectMapper();
        final StringWriter w = new StringWriter();
        // Built before the try so the catch block has a config to attach the error message to;
        // this one shows the state before any change.
        BrandsConfig config = new BrandsConfig(container);

        try {
            if (!exchange.getRequestMethod().equalsIgnoreCase("GET")) {
                if (exchange.getRequestMethod().equalsIgnoreCase("POST")) {
                    // path() gives a missing node rather than null when the body has no "brand"
                    // field, and textValue() on it returns null.
                    JsonNode node = m.readTree(exchange.getRequestBody()).path("brand");
                    // The looked-up brand is not kept; this branch writes no setting, so the reply
                    // is just the rebuilt config.
                    Brand.getByUser24(node.textValue());

                } else if (exchange.getRequestMethod().equalsIgnoreCase("DELETE")) {
                    // The brand code is the text after "brand-configs/": a path ending in
                    // brand-configs/xy gives "xy"; a path without that marker throws, and the
                    // catch reports it.
                    Brand brand = Brand.getByUser24(exchange.getRequestURI().getPath().split("brand-configs/")[1]);
                    new ConnectorConfigLoader(this.container).clearBrandSettings(brand);

                    // update brand lists
                    Map<Setting<?>, Object> settings = new HashMap<>();
                    List<Setting<String[]>> baseKeys = new ArrayList<Setting<String[]>>();
                    baseKeys.add(Setting.allBrands);
                    baseKeys.add(Setting.dmsBrands);
                    baseKeys.add(Setting.dmsOrderBrands);
                    baseKeys.add(Setting.customBrands);

                    for (Setting<String[]> baseKey : baseKeys) {
                        // Copied into an ArrayList because the list from Arrays.asList has a fixed
                        // size and rejects remove.
                        List<String> currentBrands = new ArrayList<>(Arrays.asList(BrandRegistry.getBrands(this.container, baseKey)));
                        // Removes only the first matching code; a list that lacks the code stays
                        // as it was.
                        currentBrands.remove(brand.user24Code());
                        Collections.sort(currentBrands);
                        settings.put(baseKey, currentBrands.toArray(new String[currentBrands.size()]));
                    }

                    // All four lists are written in one call, after the brand's own settings were
                    // cleared.
                    this.container.applySettings(settings);
                }
            }
            // Rebuilt after any change so the reply shows the updated lists.
            config = new BrandsConfig(container);

        } catch (Exception e) {
            LOG.debug("Error in settings", e);
            // The exception text is HTML-escaped before it goes into the message list.
            config.messages.add(new Message(MessageType.DANGER, TextUtils.escapeHtml(e.getMessage())));
        } finally {
            m.writeValue(w, config);
            ResponseWriter.sendJson(exchange, w.toString());
        }
    }
}
