/*
 * Serves the orders location as JSON. GET returns the stored location, and POST accepts a new
 * location only if isLocalPath judges it local, storing it only then. The OrdersLocation object is
 * held in a field and carries over between requests: a POST replaces it with the parsed body, and
 * a later GET reuses that object, clearing only its messages before filling in the stored
 * location. The finally block always serializes the current object and sends it.
 */
package de.obnefen.combox.connector.configuration.handler;

import static de.obnefen.combox.connector.Setting.connectorLocale;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;

import de.obnefen.combox.connector.ConnectorContext;
import de.obnefen.combox.connector.Setting;
import de.obnefen.combox.connector.configuration.message.Message;
import de.obnefen.combox.connector.configuration.message.MessageType;
import de.obnefen.combox.connector.configuration.message.OrdersLocation;
import de.obnefen.combox.support.TextUtils;

import java.io.StringWriter;
import java.net.InetAddress;
import java.net.URL;
import java.nio.file.Paths;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads and stores the orders location; only local paths are accepted.
 */
public class OrdersLocationHandler {

    private static final Logger LOG = LoggerFactory.getLogger(OrdersLocationHandler.class);

    private ConnectorContext container;
    private OrdersLocation ordersLocation;

    public OrdersLocationHandler(ConnectorContext container) {
        this.container = container;
        this.ordersLocation = new OrdersLocation();
    }

    public void handle(HttpExchange exchange) {

        Locale locale = container.getSetting(connectorLocale);

        ObjectMapper mapper = new ObjectMapper();
        StringWriter sw = new StringWriter();
        try {
            if (exchange.getRequestMethod().equalsIgnoreCase("GET")) {
                ordersLocation.messages.clear();
                ordersLocation.location = container.getSetting(Setting.ordersLocation);
            } else if (exchange.getRequestMethod().equalsIgnoreCase("POST")) {
                ordersLocation = mapper.readValue(exchange.getRequestBody(), OrdersLocation.class);
                // Both message collections from the client are cleared so the reply holds only
                // what this request decides.
                ordersLocation.fieldMessages.clear();
                ordersLocation.messages.clear();

                String location = ordersLocation.location;
                ordersLocation.location = location;
                if (isLocalPath(location)) {
                    String msg = container.getMessage(locale, "adminpage.settings.submit.success");
                    ordersLocation.messages.add(new Message(MessageType.SUCCESS, msg));
                    ordersLocation.fieldMessages.clear();
                    // Only a local path is stored; a rejected one is still echoed back with the
                    // failure message.
                    container.setSetting(Setting.ordersLocation, ordersLocation.location);
                } else {
                    String msg = container.getMessage(locale, "adminpage.settings.orders.location.fail");
                    ordersLocation.messages.add(new Message(MessageType.DANGER, msg));
                }
            }
        } catch (Exception ex) {
            LOG.debug("Error parsing settings", ex);
            ordersLocation.messages.add(new Message(MessageType.DANGER, TextUtils.escapeHtml(ex.getMessage())));
        } finally {
            try {
                mapper.writeValue(sw, ordersLocation);
            } catch (Exception ex) {
                LOG.debug("Error", ex);
            }
            ResponseWriter.sendJson(exchange, sw.toString());
        }
    }

    private boolean isLocalPath(String path) {
        if (StringUtils.isBlank(path)) {
            LOG.warn("empty path for orders!?");
            return false;
        }
        try {
            URL locationUrl = Paths.get(path).toUri().toURL();
            String host = InetAddress.getByName(locationUrl.getHost()).getHostAddress();
            LOG.debug("OrdersLocation host is '{}'", host);
            return host.equals("127.0.0.1") || host.equals("::1");
        } catch (Exception ex) {
            // Logs the underlying cause when there is one, else the exception's own message.
            LOG.error("error while checking location (not local?):\n" + (ex.getCause() == null ? ex.getMessage() : ex.getCause()));
        }
        return false;
    }
}
