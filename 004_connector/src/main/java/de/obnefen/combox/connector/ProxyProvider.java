package de.obnefen.combox.connector;

import java.net.ProxySelector;

public interface ProxyProvider {
	ProxySelector getProxySelector(String proxyPolicy, String proxyHost, String proxyPort, String proxyPacUrl);

	/** No licence here lifts the connector's restrictions. */
	default boolean isUnrestricted() {
		return false;
	}
}
