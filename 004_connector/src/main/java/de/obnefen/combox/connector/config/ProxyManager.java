/*
 * Turns the connector's proxy settings into the JVM-wide default ProxySelector. When
 * SettingValues.updateValues reports that the six proxy settings have changed, refresh installs a
 * selector for the chosen proxy type: WPAD discovery, a PAC script, a fixed host and port, or
 * direct access. The create methods only build selectors and are also called from
 * ProxySelectorProvider. The constructor replaces the JVM-wide default Authenticator and the proxy
 * library's log backend with objects bound to this manager, so a later instance takes them over.
 */
package de.obnefen.combox.connector.config;

import com.github.markusbernhardt.proxy.ProxySearch;
import com.github.markusbernhardt.proxy.search.wpad.WpadProxySearchStrategy;
import com.github.markusbernhardt.proxy.selector.direct.NoProxySelector;
import com.github.markusbernhardt.proxy.selector.fixed.FixedProxySelector;
import com.github.markusbernhardt.proxy.selector.misc.BufferedProxySelector;
import com.github.markusbernhardt.proxy.selector.misc.ProtocolDispatchSelector;
import com.github.markusbernhardt.proxy.selector.pac.PacProxySelector;
import com.github.markusbernhardt.proxy.selector.pac.UrlPacScriptSource;
import com.github.markusbernhardt.proxy.util.Logger;
import com.github.markusbernhardt.proxy.util.ProxyException;

import java.io.IOException;
import java.net.Authenticator;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import de.obnefen.combox.support.SettingValues;
import de.obnefen.combox.connector.ConnectorContext;
import de.obnefen.combox.connector.Setting;

class ProxyManager {
	
	/**
	 * Settings compared on each refresh; a change to any of them triggers reconfiguration.
	 */
	private static final Setting<?>[] proxySettingKeys = {
		Setting.proxyType,
		Setting.proxyHost,
		Setting.proxyPort,
		Setting.proxyUser,
		Setting.proxyPassword,
		Setting.proxyPacUrl
	};

	ConnectorContext connector;
	/**
	 * Last seen value of each key in proxySettingKeys, kept current by SettingValues.updateValues.
	 */
	private Map<Setting<?>,Object> settingValues;
	
	public ProxyManager(ConnectorContext connector) {
		this.connector = connector;
		this.settingValues = new HashMap<>();
		
		// Bridge the logging of the proxy library: 
		installLogBackend();
		
		// Install an authenticator for proxy authentication
		installAuthenticator();
	}
	
	private void installLogBackend() {
		Logger.setBackend(new ProxyLogBackEnd(this));
	}

	private void installAuthenticator() {
		Authenticator.setDefault(new ProxyAuthenticator(this));
	}
	
	public synchronized void refresh() {

		// When updateValues reports no change, the installed selector is left as it is.
		if (!SettingValues.updateValues(proxySettingKeys, settingValues, connector)) 
			return;
		  
		// The proxy type must not be null, since switching on a null String throws
		// NullPointerException; any unknown value falls back to direct access.
		switch (connector.getValue(Setting.proxyType)) {
		case "wpad":
			configureWpad();
			break;
		case "pac":
			configurePac();
			break;
		case "manual":
			configureManual();
			break;
		case "direct":
		default:
			useDirectConnection();
			break;
		}   
	}   
	
	private void useDirectConnection() {
		ProxySelector.setDefault(NoProxySelector.getInstance());
		ProxySelectorProvider.LOG.debug("Proxy not used - direct internet access");
	} 
	    
	private void autoDetectProxy() {
		try {
			ProxySearch proxySearch = new ProxySearch();
			proxySearch.addStrategy(ProxySearch.Strategy.JAVA);
			proxySearch.addStrategy(ProxySearch.Strategy.IE);
			proxySearch.addStrategy(ProxySearch.Strategy.FIREFOX);
			proxySearch.addStrategy(ProxySearch.Strategy.OS_DEFAULT);
			proxySearch.setPacCacheSettings(32, 5*60*1000, BufferedProxySelector.CacheScope.CACHE_SCOPE_URL);
			ProxySelector proxySelector = proxySearch.getProxySelector();
	    
			if (proxySelector == null) {
				ProxySelectorProvider.LOG.warn("Proxy: Automatic proxy detection: no proxy settings found");
			} else {
				ProxySelectorProvider.LOG.debug("Proxy: Automatic proxy detection: Using " + proxySelector.getClass().getSimpleName());
				ProxySelector.setDefault(proxySelector);
			}
		} catch(UnsatisfiedLinkError e) {
			ProxySelectorProvider.LOG.error("Proxy: Error in proxy auto detection", e);
		}
	}

	/**
	 * A missing URL, or any failure while building the selector, removes the default selector
	 * instead of keeping the previous one.
	 */
	private void configurePac() {

		String url = connector.getValue(Setting.proxyPacUrl);
		if(url == null) {
			ProxySelectorProvider.LOG.warn("Proxy: No PAC script URL configured in properties");

			// Un-install our last ProxySelector instance.
			ProxySelector.setDefault(null);
			return;
		}
	    
		ProtocolDispatchSelector proxySelector = null;
		try {
			proxySelector = createPacSelector(connector.getValue(Setting.proxyPacUrl));

		} catch(Exception e) {
			ProxySelectorProvider.LOG.error("Proxy: PAC failed", e);
	    	  
			// Un-install our last ProxySelector instance.
			ProxySelector.setDefault (null);
			return;
		}
	    
		// Install our gathered configuration.
		ProxySelector.setDefault(proxySelector);
		ProxySelectorProvider.LOG.debug("Proxy Settings found using PAC script URL: " + url);
	}

	/**
	 * Returns null for a null URL; http, https, ftp and sftp each get a separate PacProxySelector
	 * with its own script source.
	 */
	final ProtocolDispatchSelector createPacSelector(String scriptUrl) throws IOException {
		if(scriptUrl == null) {
			ProxySelectorProvider.LOG.warn("Proxy: No PAC script URL configured");
			return null;
		}

		// Construct a new PAC proxy selector.
		ProtocolDispatchSelector bestSelector = new ProtocolDispatchSelector();

		// Load the script once to fail early on an unreachable URL.
		new UrlPacScriptSource(scriptUrl).getScriptContent();
		bestSelector.setSelector("http", new PacProxySelector(new UrlPacScriptSource(scriptUrl)));
		bestSelector.setSelector("https", new PacProxySelector(new UrlPacScriptSource(scriptUrl)));
		bestSelector.setSelector("ftp", new PacProxySelector(new UrlPacScriptSource(scriptUrl)));
		bestSelector.setSelector("sftp", new PacProxySelector(new UrlPacScriptSource(scriptUrl)));
		
		return bestSelector;
	}

	private void configureWpad() {
	
		ProtocolDispatchSelector proxySelector = null;
		try {
			proxySelector = createWpadSelector();

		} catch(ProxyException e) {
			ProxySelectorProvider.LOG.error("Proxy: WPAD failed", e);
	    	  
			// Un-install our last ProxySelector instance.
			ProxySelector.setDefault (null);
			return;
		}
	    
		// Install our gathered configuration.
		ProxySelector.setDefault(proxySelector);
		ProxySelectorProvider.LOG.debug("Proxy Settings found using WPAD strategy.");
	}

	/**
	 * Uses one WPAD-discovered selector for http, https, ftp and sftp. Throws ProxyException when
	 * discovery finds none, and configureWpad answers that by removing the default selector.
	 */
	final ProtocolDispatchSelector createWpadSelector() throws ProxyException {
		// Run it.
		ProtocolDispatchSelector bestSelector = new ProtocolDispatchSelector();
		ProxySelector wpaddedSelector = new WpadProxySearchStrategy().getProxySelector();

		if (wpaddedSelector != null) {
			// Configure our best selector.
			bestSelector.setSelector("http", wpaddedSelector);
			bestSelector.setSelector("https", wpaddedSelector);
			bestSelector.setSelector("ftp", wpaddedSelector);
			bestSelector.setSelector("sftp", wpaddedSelector);
		} else 
			throw new ProxyException("Proxy: WPAD not found");
	    
		return bestSelector;
	}

	private void configureManual() {
        
		String host = connector.getValue(Setting.proxyHost);
		String portStr = connector.getValue(Setting.proxyPort);
		// "8080" becomes 8080. A port that is not all digits, such as "80a", becomes null, so
		// createManualSelector returns null and setDefault(null) removes the default selector.
		Integer port;
		if(portStr != null && StringUtils.isNumeric(portStr))
			port = new Integer(portStr);
		else
			port = null;
      	
		// Install our gathered configuration.
		ProxySelector proxySelector = createManualSelector(host, port);
		ProxySelector.setDefault(proxySelector);
		ProxySelectorProvider.LOG.debug("Proxy Settings manually configured proxy host '{}', port {}", host, port);
	}

	final ProtocolDispatchSelector createManualSelector(String host, Integer port) {
		if(host == null) {
			ProxySelectorProvider.LOG.warn("Proxy: No proxy host configured");
			return null;
		}
      	
		// Accepts ports 1 to 65535; a port of 0 or 70000 gives null.
		if(port == null || port <= 0 || port > 0xFFFF) {
			ProxySelectorProvider.LOG.warn("Proxy: Invalid proxy port '{}' configured", port);
			return null;
		}
      	
		// Construct a new manual proxy selector.
		ProtocolDispatchSelector manualSelector = new ProtocolDispatchSelector();
      	
		// createUnresolved does no name lookup here; every protocol goes through the same address
		// as an HTTP proxy.
		InetSocketAddress proxyAddress = InetSocketAddress.createUnresolved(host, port);
		manualSelector.setSelector("http", new FixedProxySelector(new Proxy(Proxy.Type.HTTP, proxyAddress)));
		manualSelector.setSelector("https", new FixedProxySelector(new Proxy(Proxy.Type.HTTP, proxyAddress)));
		manualSelector.setSelector("ftp", new FixedProxySelector(new Proxy(Proxy.Type.HTTP, proxyAddress)));
		manualSelector.setSelector("sftp", new FixedProxySelector(new Proxy(Proxy.Type.HTTP, proxyAddress)));
      	
		return manualSelector;
	}
	
	/**
	 * Removes both JVM-wide defaults set by this manager. refresh installs a new selector but does
	 * not restore the Authenticator.
	 */
	public synchronized void clearProxy() {
		ProxySelector.setDefault(null);
		Authenticator.setDefault(null);
	}
}
