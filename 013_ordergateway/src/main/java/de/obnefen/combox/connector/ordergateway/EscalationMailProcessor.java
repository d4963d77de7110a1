package de.obnefen.combox.connector.ordergateway;

import de.obnefen.combox.connector.ConnectorException;
import de.obnefen.combox.connector.ConnectorContext;
import de.obnefen.combox.connector.Address;
import de.obnefen.combox.connector.Setting;
import de.obnefen.combox.connector.template.OpenOrderEscalationTemplate;
import de.obnefen.combox.connector.template.TemplateFactory;
import de.obnefen.combox.connector.api.TemplateConsumer;
import de.obnefen.combox.connector.service.OrderInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Processor to watch and process orders for escalations via e-mail.
 */
public class EscalationMailProcessor {

	/** Logger for this class */
	private static final Logger logger = LoggerFactory.getLogger(EscalationMailProcessor.class);

	/** The container callback interface */
	private ConnectorContext serviceLocator;

	/** Mail service */
	private TemplateConsumer mailService;

	/** Pending orders */
	private Map<OrderInfo, Long> pendingOrders;

	/** Escalation mail recipients */
	private String[] recipients;

	/** Locale */
	private Locale locale;

	/** Escalation timeout in minutes */
	private int escalationTimeout;

	/**
	 * Initialize serviceLocator, and create list for orders to watch.
	 * 
	 * @param serviceLocator
	 *            the function callback interface
	 */
	public EscalationMailProcessor(ConnectorContext serviceLocator) {
		this.serviceLocator = serviceLocator;
		this.mailService = serviceLocator.getService(TemplateConsumer.class);
		// The map is synchronized because orders are added and removed from plugin callbacks while
		// the checker thread reads it. Values are the times the orders were added, in
		// milliseconds.
		pendingOrders = Collections.synchronizedMap(new HashMap<OrderInfo, Long>());
	}

	/**
	 * Update changed settings.
	 */
	public void applySettings() {
		this.recipients = serviceLocator.getSetting(Setting.escalationEmails);
		this.locale = serviceLocator.getSetting(Setting.connectorLocale);
		this.escalationTimeout = serviceLocator.getSetting(Setting.escalationTimeout);
	}

	/**
	 * Add order for escalations.
	 * 
	 * @param order
	 *            order to watch for escalations
	 */
	public void addOrder(OrderInfo order) {
		// Adding an order equal to one already watched replaces its start time, which restarts its
		// timeout.
		pendingOrders.put(order, System.currentTimeMillis());
		if (logger.isDebugEnabled()) {
			logger.debug("EscalationMailProcessor - order added: " + order.orderId);
		}
	}

	/**
	 * Remove order from the escalation watch list.
	 * 
	 * @param orderId
	 *            of order to remove
	 */
	public void removeOrder(String orderId) {
		// Only the first entry whose orderId matches is removed. Stored orders must have a
		// non-null orderId.
		synchronized (pendingOrders) {
			for (OrderInfo key : pendingOrders.keySet()) {
				if (key.orderId.equals(orderId)) {
					pendingOrders.remove(key);
					if (logger.isDebugEnabled()) {
						logger.debug("EscalationMailProcessor - order removed: " + orderId);
					}
					return;
				}
			}
		}
	}

	/**
	 * Sends an escalation mail for each order pending longer than the escalation
	 * timeout and removes the order from the watch list.
	 */
	public void sendDueEscalations() {

		// Orders stay on the list while no mail can be sent, so they escalate once a mail service
		// and recipients are available.
		if (mailService == null || recipients == null || recipients.length == 0) {
			// no mail service or no recipients configured => cannot send
			return;
		}

		// The loop runs over a copy of the keys, so removing entries inside it does not disturb
		// the iteration.
		HashSet<OrderInfo> orders;
		synchronized (pendingOrders) {
			orders = new HashSet<>(pendingOrders.keySet());
		}
		for (OrderInfo order : orders) {
			// The timeout is converted from minutes to milliseconds. For example, 30 gives
			// 1,800,000 ms, and the order escalates once it was added more than that long ago.
			Long added = pendingOrders.get(order);
			if (added != null && added + (escalationTimeout * 60 * 1000) < System.currentTimeMillis()) {
				sendEscalationMail(order);

				// The order is removed even if creating or sending the mail failed, so each order
				// triggers at most one escalation attempt.
				pendingOrders.remove(order);
				if (logger.isDebugEnabled()) {
					logger.debug("EscalationMailProcessor - mail sent and order removed: " + order.orderId);
				}
			}
		}
	}

	/**
	 * Send escalation e-mail for an order.
	 * 
	 * @param order
	 *            to send e-mail for.
	 */
	private void sendEscalationMail(OrderInfo order) {

		OpenOrderEscalationTemplate mailData = null;
		try {
			// If the template cannot be created, no mail is sent. The caller still drops the
			// order.
			mailData = (OpenOrderEscalationTemplate) TemplateFactory.create(7);
		} catch (Exception e) {
			logger.error("Could not send email. No instance created for templateId '7'", e);
			return;
		}
		mailData.setOrderId(order.orderId);
		mailData.setBrand(serviceLocator.getMessage(locale, "brand." + order.brand.user24Code()));
		mailData.setDescription(order.description);
		mailData.setAddress(buildDealerAddress());

		// setting locale for sending mail
		mailData.setLocale(locale);

		// setting recipients
		mailData.addValues(serviceLocator.getSetting(Setting.escalationEmails));
		try {
			mailService.accept(mailData);
		} catch (ConnectorException e) {
			logger.warn("Error sending escalation email to '{}' for orderId '{}'", mailData.getValues(), order.orderId);
		}
	}

	/**
	 * Builds address string for display in email.
	 *
	 * @return Pretty-formatted address string
	 */
	private String buildDealerAddress() {
		// Non-blank parts are joined with CRLF. The postal code appears only together with a city.
		// For example, company "A", postal code "1" and city "B" give "A\r\n1 B".
		Address dealer = serviceLocator.getDealerConfiguration().getAddress();
		StringBuilder address = new StringBuilder();

		if (StringUtils.isNotBlank(dealer.company)) {
			address.append(dealer.company);
		}
		if (StringUtils.isNotBlank(dealer.street)) {
			if (address.length() > 0) {
				address.append("\r\n");
			}
			address.append(dealer.street);
		}
		if (StringUtils.isNotBlank(dealer.city)) {
			if (address.length() > 0) {
				address.append("\r\n");
			}
			if (StringUtils.isNotBlank(dealer.postalCode)) {
				address.append(dealer.postalCode).append(" ");
			}
			address.append(dealer.city);
		}
		return address.toString();
	}

}
