/*
 * Builds a notification mail from template 5 or 6 and hands it to the TemplateConsumer service
 * registered in the context, addressed to the adminEmails setting. Both entry points share
 * sendEmail, which fills in account, user, local host name and locale before delivery. A template
 * that cannot be created, a missing service or missing addresses, and a ConnectorException from
 * delivery are logged and not thrown.
 */
package de.obnefen.combox.connector.update;

import de.obnefen.combox.connector.Setting;
import de.obnefen.combox.connector.ConnectorException;
import de.obnefen.combox.connector.ConnectorContext;
import de.obnefen.combox.connector.template.CommonTemplate;
import de.obnefen.combox.connector.template.TemplateFactory;
import de.obnefen.combox.connector.api.TemplateConsumer;
import de.obnefen.combox.support.Validate;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sends notification mails about software updates to the administrators.
 */
public class UpdateCleanup {
	/* Logging */
	private Logger logger = LoggerFactory.getLogger(getClass());

	/* Reference to the container API */
	private ConnectorContext containerApi;

	/**
	 * Konstruktor
	 * 
	 * @param containerApi
	 *            the containerApi
	 * 
	 */
	UpdateCleanup(ConnectorContext containerApi) {
		// Rejecting null here lets sendEmail use containerApi without further checks.
		Validate.requireNotNull(containerApi, "ContainerApi");
		this.containerApi = containerApi;
	}

	/**
	 * Sends the notification email of template 5.
	 */
	void sendTemplate5Mail() {
		CommonTemplate emailMessage;
		try {
			// A failed cast lands in the same catch as a failed creation, so a template of the
			// wrong type is logged and no mail is sent.
			emailMessage = (CommonTemplate) TemplateFactory.create(5);
		} catch (Exception e) {
			logger.error("Could not send email. No instance created for templateId '5'", e);
			return;
		}
		sendEmail(emailMessage);
	}

	/**
	 * Sends the notification email of template 6.
	 */
	void sendTemplate6Mail() {
		CommonTemplate emailMessage;
		try {
			emailMessage = (CommonTemplate) TemplateFactory.create(6);
		} catch (Exception e) {
			logger.error("Could not send email. No instance created for templateId '6'", e);
			return;
		}
		sendEmail(emailMessage);
	}

	private void sendEmail(CommonTemplate emailMessage) {
		// The service is looked up on every send, so a mail service registered after construction
		// is still used.
		TemplateConsumer mailService = containerApi.getService(TemplateConsumer.class);
		if (mailService == null) {
			logger.warn("Could not send '{}' email. Mail service is not available.",
					emailMessage.getClass().getSimpleName());
			return;
		}

		String[] adminEmails = containerApi.getValue(Setting.adminEmails);
		if (adminEmails == null || adminEmails.length == 0) {
			logger.warn("Could not send '{}' email. Missing admin email address.",
					emailMessage.getClass().getSimpleName());
			return;
		}
		emailMessage.addValues(adminEmails);

		String vendor = containerApi.getValue(Setting.accountLogin);
		emailMessage.setAccountLogin(vendor);
		String account = containerApi.getValue(Setting.userLogin);
		emailMessage.setUserLogin(account);
		try {
			// An unresolvable local host leaves the host unset, and the mail is still sent.
			emailMessage.setHost(InetAddress.getLocalHost().getHostName());
		} catch (UnknownHostException e) {
			// ignore
		}
		emailMessage.setLocale(containerApi.getValue(Setting.connectorLocale));

		try {
			// Only ConnectorException is caught and logged with the address list; other runtime
			// exceptions reach the caller.
			mailService.accept(emailMessage);
		} catch (ConnectorException e1) {
			logger.warn("Error while sending '" + emailMessage.getClass().getSimpleName() + "' email to the '"
					+ Arrays.toString(adminEmails) + "'.", e1);
		}
	}
}
