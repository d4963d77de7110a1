package de.obnefen.combox.connector.config;

import de.obnefen.combox.connector.Setting;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

/**
 * Supplies proxy credentials from the connector settings whenever java.net asks for a proxy's
 * authentication.
 */
class ProxyAuthenticator extends Authenticator {

	final ProxyManager component;

	ProxyAuthenticator(ProxyManager component) {
		this.component = component;
	}

	@Override
	protected PasswordAuthentication getPasswordAuthentication() {

		String user = component.connector.getSetting(Setting.proxyUser);
		String pwd = component.connector.getSetting(Setting.proxyPassword);

		// Only a proxy gets them, and both user and password must be set; otherwise returning null
		// tells java.net that no credentials are available.
		if (getRequestorType() == RequestorType.PROXY && user != null && pwd != null) {
			ProxySelectorProvider.LOG.debug("Server authentication requested for type {}: sending user '{}' and password", getRequestorType(), user);
			return new PasswordAuthentication(user, pwd.toCharArray());
		}
		ProxySelectorProvider.LOG.warn("Server authentication requested for type {}, but no user and password available", getRequestorType());
		return null;
	}

}
