/*
 * Provides proxy selectors unless an environment name is set. In that case no ProxyManager is
 * created, refresh and clear do nothing, and getProxySelector returns null. Otherwise refresh and
 * clear act on the JVM-wide defaults through the manager, while getProxySelector builds a selector
 * for the given values without installing it.
 */
package de.obnefen.combox.connector.config;

import com.github.markusbernhardt.proxy.selector.direct.NoProxySelector;

import java.net.ProxySelector;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import de.obnefen.combox.connector.ConnectorContext;
import de.obnefen.combox.connector.ProxyProvider;

public class ProxySelectorProvider implements ProxyProvider {
	/**
	 * Package-visible so that ProxyManager logs through it too.
	 */
	final static Logger LOG = LoggerFactory.getLogger(ProxySelectorProvider.class);

	/**
	 * The cached installation of an optional up-stream proxy server.
	 */
	private ProxyManager proxySettings;

	ProxySelectorProvider(ConnectorContext connector) {
		if(Environment.isEnvironmentSet()){
			return;
		}
		this.proxySettings = new ProxyManager(connector);
	}
	
	void refresh() {
		if (proxySettings != null) {
			proxySettings.refresh();
		}
	}
	
	void clear() {
		if (proxySettings != null) {
			proxySettings.clearProxy();
		}
	}

	public ProxySelector getProxySelector(String proxyPolicy, String proxyHost, String proxyPort, String proxyPacUrl) {
		if (proxySettings == null) 
			return null; // proxy handling is disabled when an environment is set
		ProxySelector result;
		try {
			switch (proxyPolicy) {
			case "wpad":
				result = proxySettings.createWpadSelector();
				break;
			case "pac":
				result = proxySettings.createPacSelector(proxyPacUrl);
				break;
			case "manual":
				Integer proxyPortInt;
				// Same parsing as ProxyManager.configureManual: a non-numeric port becomes null,
				// and createManualSelector then returns null.
				if(proxyPort != null && StringUtils.isNumeric(proxyPort))
					proxyPortInt = new Integer(proxyPort);
				else
					proxyPortInt = null;
				result = proxySettings.createManualSelector(proxyHost, proxyPortInt);
				break;
			case "direct":
			default:
				result = NoProxySelector.getInstance();
				break;
			}
		} catch (Exception e) {
			result = null;
			LOG.error("ProxySelector could not be determined", e);
		}
		return result;
	}
}
