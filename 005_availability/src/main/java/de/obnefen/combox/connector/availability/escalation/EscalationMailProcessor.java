/*
 * Tracks order headers together with the time they were added and mails the configured recipients
 * about any header still tracked once the escalation timeout has passed. addPendingOrder starts
 * the countdown, removePendingOrder ends it when the order is reported finished, and
 * sendDueEscalations, called once per check round, mails and drops the due orders. Until
 * initialize has loaded the recipients, sendDueEscalations returns without sending and the orders
 * stay tracked. Several threads share the map, so it is a synchronized map, and every iteration
 * over it locks it explicitly.
 */
package de.obnefen.combox.connector.availability.escalation;

import de.obnefen.combox.connector.Setting;
import de.obnefen.combox.connector.ConnectorContext;
import de.obnefen.combox.connector.ConnectorException;
import de.obnefen.combox.connector.Address;
import de.obnefen.combox.connector.api.TemplateConsumer;
import de.obnefen.combox.connector.api.OrderHeader;
import de.obnefen.combox.connector.template.TemplateFactory;
import de.obnefen.combox.connector.template.OrderClientEscalationTemplate;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EscalationMailProcessor {

    private static final Logger logger = LoggerFactory.getLogger(EscalationMailProcessor.class);
    private ConnectorContext services;
    private TemplateConsumer emailService;
    /**
     * Maps each tracked header to the epoch milliseconds when it was added; an equal header added
     * again replaces the time and restarts its countdown.
     */
    private Map<OrderHeader, Long> pendingOrders;
    private String[] recipients;
    private Locale locale;
    /**
     * Minutes an order may stay tracked before it is escalated.
     */
    private int escalationTimeout;


    public EscalationMailProcessor(ConnectorContext services) {
        this.services = services;
        this.emailService = services.getService(TemplateConsumer.class);

        // A synchronized map locks only single calls, so code that iterates over it must hold its
        // monitor, as removePendingOrder and sendDueEscalations do.
        this.pendingOrders = Collections.synchronizedMap(new HashMap<OrderHeader, Long>());
    }

    public void initialize() {
        // Load relevant settings
        this.recipients = services.getValue(Setting.escalationEmails);
        this.locale = services.getValue(Setting.connectorLocale);
        this.escalationTimeout = (int) services.getValue(Setting.escalationTimeout);
    }

    public void addPendingOrder(OrderHeader message) {
        pendingOrders.put(message, System.currentTimeMillis());
        logger.debug("EscalationMailProcessor - order added: " + message.orderId);
    }

    public void removePendingOrder(String orderId) {
        // Holding the map's monitor keeps the key-set iteration consistent; removing inside the
        // loop is safe only because the loop breaks right after, and it removes at most the first
        // header with a matching id.
        synchronized (pendingOrders) {
            for (OrderHeader message : pendingOrders.keySet()) {
                if (message.orderId.equals(orderId)) {
                    pendingOrders.remove(message);
                    logger.debug("EscalationMailProcessor - order removed: " + orderId);
                    break;
                }
            }
        }
    }

    public void sendDueEscalations() {
        // Returning early leaves all orders tracked, so nothing is lost while mail cannot be sent.
        if (emailService == null || recipients == null || recipients.length == 0) {
            // No email service is configured or no recipients
            return;
        }

        // If there are any orders that are due for an escalation
        // mail, send a mail for each of them and remove them
        // from the list
        HashSet<OrderHeader> orders;
        synchronized (pendingOrders) {
            // The snapshot lets the mails go out without holding the lock, so adds and removes
            // from other threads do not block on slow sends.
            orders = new HashSet<>(pendingOrders.keySet());
        }
        for (OrderHeader message : orders) {
            Long enteredTime = pendingOrders.get(message);
            // An order is due only when strictly more than the timeout has passed; with a timeout
            // of 30, an order added at time T is due once now > T + 1,800,000 ms.
            if (enteredTime + escalationTimeout * 60 * 1000 < System.currentTimeMillis()) {
                // send escalation mail, remove order
                sendEscalationMail(message);
                // The order is removed even when sendEscalationMail returned early or the send
                // failed, so each order gets a single escalation attempt.
                pendingOrders.remove(message);
                logger.debug("EscalationMailProcessor - mail sent and order removed: " + message.orderId);
            }
        }
    }

    /**
     * Sends an escalation mail
     *
     * @param message order that is due for escalation
     */
    private void sendEscalationMail(OrderHeader message) {
        Object none = null;

        // Try to create a mail based on template id 4.
        OrderClientEscalationTemplate mail;
        try {
            // Any exception from creating the template, including a failed cast, is logged, and
            // the method returns without sending.
            mail = (OrderClientEscalationTemplate) TemplateFactory.create(4); //$NON-NLS-1$
        } catch (Exception e) {
            logger.error("Could not send email. No instance created for templateId '4'", e); //$NON-NLS-1$
            return;
        }

        // Add to mail message
        mail.setOrderId(message.orderId);
        // The brand label is a localized message whose key is "brand." followed by the brand's
        // code, with no arguments.
        mail.setBrand(this.services.getMessage(locale, "brand." + message.brand.user24Code(), new Object[0]));
        mail.setDescription(message.description);
        mail.setAddress(buildDealerAddress());
        mail.setLocale(locale);
        if (message.destinationSystem != null) {
            // The name is set only when a destination system was recorded on the header; otherwise
            // the template keeps its default.
            mail.setName(services.getMessage(locale, message.destinationSystem.getDisplayNameKey(), new Object[0]));
        }

        // Recipients are read again from the settings here, not taken from the recipients field.
        mail.addValues(services.getValue(Setting.escalationEmails));

        // Send mail message
        try {
            emailService.accept(mail);
        } catch (ConnectorException e) {
            // A failed send is only logged, so the caller goes on as if the mail was sent.
            logger.warn("Error sending escalation email to '{}' for orderId '{}'", mail.getValues(), message.orderId); //$NON-NLS-1$
        }
    }

    /**
     * Joins company, street and "postal code city" with CRLF, skipping blank parts; a postal code
     * appears only when a city is present, so company "A", blank street, postal code "123" and
     * city "B" give "A\r\n123 B", and all-blank parts give "".
     */
    private String buildDealerAddress() {
        Address dealer = services.getDealerConfiguration().getAddress();
        StringBuilder sb = new StringBuilder();
        if (StringUtils.isNotBlank(dealer.company)) {
            sb.append(dealer.company);
        }
        if (StringUtils.isNotBlank(dealer.street)) {
            if (sb.length() > 0) sb.append("\r\n");
            sb.append(dealer.street);
        }
        if (StringUtils.isNotBlank(dealer.city)) {
            if (sb.length() > 0) sb.append("\r\n");
            if (StringUtils.isNotBlank(dealer.postalCode)) {
                sb.append(dealer.postalCode).append(" ");
            }
            sb.append(dealer.city);
        }
        return sb.toString();
    }
}
