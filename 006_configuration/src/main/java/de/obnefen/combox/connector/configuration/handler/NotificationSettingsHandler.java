/*
 * Serves the admin notification e-mail addresses as JSON. GET joins the stored address list into
 * one string and flags a missing list. POST validates the submitted string, stores it split into a
 * list when valid, and returns the field in a form the user can keep editing. The messages added
 * here carry message keys, not translated text. The finally block always serializes the
 * Notification and sends it, also after a parse error.
 */
package de.obnefen.combox.connector.configuration.handler;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;

import de.obnefen.combox.connector.ConnectorContext;
import de.obnefen.combox.connector.Setting;
import de.obnefen.combox.connector.configuration.EmailValidator;
import de.obnefen.combox.connector.configuration.message.Message;
import de.obnefen.combox.connector.configuration.message.MessageType;
import de.obnefen.combox.connector.configuration.message.Notification;
import de.obnefen.combox.support.TextUtils;

import java.io.StringWriter;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads and stores the admin notification e-mail addresses.
 */
public class NotificationSettingsHandler {

    private static final Logger LOG = LoggerFactory.getLogger(NotificationSettingsHandler.class);

    private ConnectorContext container;

    public NotificationSettingsHandler(ConnectorContext container) {
        this.container = container;
    }

    public void handle(HttpExchange exchange) {
        ObjectMapper mapper = new ObjectMapper();
        StringWriter sw = new StringWriter();
        Notification notification = new Notification();
        try {
            if (exchange.getRequestMethod().equalsIgnoreCase("GET")) {
                String email = TextUtils.joinEscaped(container.getSetting(Setting.adminEmails));
                if (StringUtils.isBlank(email)) {
                    // A blank result, such as from an empty stored list, adds a DANGER message but
                    // still returns the blank value.
                    notification.messages.add(new Message(MessageType.DANGER, "adminpage.settings.adminEmail.missing"));
                }
                notification.email = email;
            } else if (exchange.getRequestMethod().equalsIgnoreCase("POST")) {
                notification = mapper.readValue(exchange.getRequestBody(), Notification.class);
                notification.deleteMessages();
                // validate returns an error text; only when that is null or empty is the stored
                // list replaced.
                String emailError = EmailValidator.validate(notification.email);
                if (StringUtils.isEmpty(emailError)) {
                    container.setSetting(Setting.adminEmails, TextUtils.splitList(notification.email));
                    notification.messages.add(new Message(MessageType.SUCCESS, "adminpage.settings.submit.success"));
                } else {
                    notification.messages.add(new Message(MessageType.DANGER, "adminpage.settings.email.format.fail"));
                }

                // The stored list is read back and joined. When it matches the submitted text,
                // that stored form is returned. Otherwise, as after a failed validation that left
                // the old list in place, the user's own input is echoed back trimmed so it can be
                // corrected.
                String email = TextUtils.joinEscaped(container.getSetting(Setting.adminEmails));
                if (StringUtils.isBlank(email) || !email.equals(notification.email)) {
                    notification.email = notification.email != null ? notification.email.trim() : null;
                } else {
                    notification.email = email;
                }
            }
        } catch (Exception ex) {
            LOG.debug("Error parsing settings", ex);
            notification.messages.add(new Message(MessageType.DANGER, TextUtils.escapeHtml(ex.getMessage())));
        } finally {
            try {
                mapper.writeValue(sw, notification);
            } catch (Exception ex) {
                LOG.debug("Error", ex);
            }
            ResponseWriter.sendJson(exchange, sw.toString());
        }
    }

}
