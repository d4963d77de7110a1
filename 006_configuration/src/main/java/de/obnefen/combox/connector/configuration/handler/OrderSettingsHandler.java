/*
 * Serves the order escalation settings as JSON. GET returns the stored timeout and the joined
 * escalation address list. POST parses an OrderSetting, stores the timeout, validates the
 * addresses and stores them only when they pass. A body whose timeout is not an integer is
 * answered with a field message for escalationTimeout. Every path ends in the finally block, which
 * serializes the OrderSetting and sends it.
 */
package de.obnefen.combox.connector.configuration.handler;

import static de.obnefen.combox.connector.Setting.escalationEmails;
import static de.obnefen.combox.connector.Setting.escalationTimeout;
import static de.obnefen.combox.connector.Setting.connectorLocale;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.exc.InvalidFormatException;
import com.sun.net.httpserver.HttpExchange;

import de.obnefen.combox.connector.ConnectorContext;
import de.obnefen.combox.connector.Setting;
import de.obnefen.combox.connector.configuration.EmailValidator;
import de.obnefen.combox.connector.configuration.message.Message;
import de.obnefen.combox.connector.configuration.message.MessageType;
import de.obnefen.combox.connector.configuration.message.OrderSetting;
import de.obnefen.combox.support.TextUtils;

import java.io.StringWriter;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads and stores the order escalation timeout and e-mail addresses.
 */
public class OrderSettingsHandler {

    private static final Logger LOG = LoggerFactory.getLogger(OrderSettingsHandler.class);

    private ConnectorContext container;

    public OrderSettingsHandler(ConnectorContext container) {
        this.container = container;
    }

    public void handle(HttpExchange exchange) {

        // The locale is read once per request, so all messages in this response use the locale
        // active when the request arrived.
        Locale locale = container.getSetting(connectorLocale);

        ObjectMapper mapper = new ObjectMapper();
        StringWriter sw = new StringWriter();
        OrderSetting customerSettings = new OrderSetting();
        try {
            if (exchange.getRequestMethod().equalsIgnoreCase("GET")) {
                customerSettings.escalationTimeout = container.getSetting(escalationTimeout);
                customerSettings.escalationEmails = TextUtils.joinEscaped(container.getSetting(Setting.escalationEmails));
            } else if (exchange.getRequestMethod().equalsIgnoreCase("POST")) {
                customerSettings = mapper.readValue(exchange.getRequestBody(), OrderSetting.class);
                customerSettings.deleteMessages();
                // The timeout is stored before the addresses are checked, so it is saved even when
                // the address list is rejected.
                container.setSetting(escalationTimeout, customerSettings.escalationTimeout);
                // Blank input becomes null here, and null is what gets echoed back when no address
                // was given.
                customerSettings.escalationEmails = StringUtils.trimToNull(customerSettings.escalationEmails);

                String emailError = EmailValidator.validate(customerSettings.escalationEmails);
                customerSettings.messages.clear();

                // A non-null error means failure; the error text is passed as a parameter into the
                // localized failure message.
                if (emailError != null) {
                    String msg = container.getMessage(locale, "adminpage.settings.email.format.fail", emailError);
                    customerSettings.messages.add(new Message(MessageType.DANGER, msg));
                } else {
                    container.setSetting(escalationEmails, TextUtils.splitList(customerSettings.escalationEmails));
                    String msg = container.getMessage(locale, "adminpage.settings.submit.success");
                    customerSettings.messages.add(new Message(MessageType.SUCCESS, msg));

                }
                // A match with the joined stored value returns that stored form, while a mismatch,
                // such as after a rejected list, echoes the user's trimmed input.
                String email = TextUtils.joinEscaped(container.getSetting(escalationEmails));
                if (StringUtils.isBlank(email) || !email.equals(customerSettings.escalationEmails)) {
                    customerSettings.escalationEmails = customerSettings.escalationEmails != null ? customerSettings.escalationEmails.trim() : null;
                } else {
                    customerSettings.escalationEmails = email;
                }
            }
        } catch (InvalidFormatException ife) {
            // Reached when readValue fails on a body such as {"escalationTimeout": "abc"};
            // customerSettings is then still the empty object, so the reply carries only this
            // fixed, untranslated field message.
            customerSettings.deleteMessages();
            customerSettings.fieldMessages.put("escalationTimeout", new Message(MessageType.DANGER, "not a valid Integer"));
        } catch (Exception ex) {
            LOG.debug("Error parsing settings", ex);
            // Any other failure keeps whatever object was built so far and adds the escaped
            // exception text.
            customerSettings.messages.add(new Message(MessageType.DANGER, TextUtils.escapeHtml(ex.getMessage())));
        } finally {
            try {
                mapper.writeValue(sw, customerSettings);
            } catch (Exception ex) {
                LOG.debug("Error", ex);
            }
            ResponseWriter.sendJson(exchange, sw.toString());
        }
    }

}
