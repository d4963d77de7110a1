package de.obnefen.combox.connector.configuration.handler;

import static de.obnefen.combox.connector.Setting.connectorLocale;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

import de.obnefen.combox.connector.ConnectorContext;
import de.obnefen.combox.connector.configuration.message.BasicMessage;
import de.obnefen.combox.connector.configuration.message.Message;

/**
 * abstract class for settings handler
 *
 */
public abstract class AbstractSettingsHandler {

    /**
     * designates the password mask
     */
    public static final String MASKED_PASSWORD = "###############";

    protected ConnectorContext container;

    public AbstractSettingsHandler(ConnectorContext container) {
        this.container = container;
    }

    /**
     * The current connectorLocale setting is read on every call, so a locale change applies to the next
     * message.
     */
    protected String translate(String message, Object... params) {
        return container.getMessage(container.getSetting(connectorLocale), message, params);
    }

    public abstract void handle(HttpExchange exchange) throws IOException;

    /**
     * Copies each field message into the general list and blanks its text. The map entry and its
     * type stay in place.
     */
    protected void moveFieldMessages(BasicMessage basicMessage) {
        for (String key : basicMessage.fieldMessages.keySet()) {
            Message msg = basicMessage.fieldMessages.get(key);
            basicMessage.messages.add(new Message(msg.type, msg.message));
            msg.message = "";
        }
    }

}
