package de.obnefen.combox.connector.crypto;

import java.net.ProxySelector;

import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.SystemDefaultRoutePlanner;

/**
 * HTTP client builders that go through the proxy the container set up.
 */
public final class HttpClientFactory {

	private HttpClientFactory() {
	}

	/**
	 * A builder routed through the JVM's default proxy selector; setRoutePlanner(null) goes direct.
	 */
	public static HttpClientBuilder defaultHttpClientBuilder() {
		return HttpClients.custom().setRoutePlanner(new SystemDefaultRoutePlanner(ProxySelector.getDefault()));
	}

	public static CredentialsProvider credentialsProvider(String user, String password) {
		CredentialsProvider provider = new BasicCredentialsProvider();
		provider.setCredentials(AuthScope.ANY, new UsernamePasswordCredentials(user, password));
		return provider;
	}
}
