/*
 * Wraps one Apache HttpClient that is configured once in the constructor from the order-gateway
 * settings. Configuration covers the base URL, timeouts, optional basic credentials, an optional
 * proxy with its own credentials and optional disabling of connection reuse. Because the
 * configuration is fixed at construction, changed settings need a new instance. OrderGatewayClient
 * builds that new instance and closes the old one. send posts UTF-8 XML to the base URL plus the
 * message type, reads the whole answer, and throws on any status other than 200.
 */
package de.obnefen.combox.connector.ordergateway;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.NoConnectionReuseStrategy;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.ProxyAuthenticationStrategy;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import de.obnefen.combox.connector.ConnectorContext;
import de.obnefen.combox.connector.ConnectorException;
import de.obnefen.combox.connector.Setting;
import de.obnefen.combox.connector.crypto.HttpClientFactory;

/**
 * Posts the XML messages to the Order Gateway: each message goes to the gateway URL followed by its
 * message type, and the answer body is returned. Built once from the order-gateway.* settings.
 */
public class OrderGatewayHttpClient {

	private final Logger logger = LoggerFactory.getLogger(getClass());

	private final String url;

	private final CloseableHttpClient httpClient;

	public OrderGatewayHttpClient(ConnectorContext context) {
		String baseUrl = context.getValue(Setting.orderGatewayUrl);
		if (StringUtils.isBlank(baseUrl)) {
			throw new ConnectorException("No Order Gateway URL configured");
		}
		url = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";

		// Both settings are in seconds. The connect timeout also bounds the wait for a pooled
		// connection. A null setting becomes 0, which Apache HttpClient treats as no timeout.
		Integer connectTimeout = context.getValue(Setting.orderGatewayConnectTimeout);
		Integer readTimeout = context.getValue(Setting.orderGatewayReadTimeout);
		RequestConfig.Builder config = RequestConfig.custom().setConnectTimeout(toMillis(connectTimeout))
				.setConnectionRequestTimeout(toMillis(connectTimeout)).setSocketTimeout(toMillis(readTimeout));

		HttpClientBuilder builder = HttpClientFactory.defaultHttpClientBuilder();
		// A credentials provider is always installed, even when no user or proxy user is
		// configured and it stays empty.
		CredentialsProvider credentials = new BasicCredentialsProvider();
		String user = context.getValue(Setting.orderGatewayUser);
		if (StringUtils.isNotBlank(user)) {
			// Credentials apply to any host and realm. The password is read only when a non-blank
			// user is set and is passed on as it is.
			credentials.setCredentials(AuthScope.ANY, new UsernamePasswordCredentials(user, context.getValue(Setting.orderGatewayPassword)));
		}
		String proxyHost = context.getValue(Setting.orderGatewayProxyHost);
		if (StringUtils.isNotBlank(proxyHost)) {
			Integer proxyPort = context.getValue(Setting.orderGatewayProxyPort);
			// The proxy port falls back to 8080 when it is not set.
			HttpHost proxy = new HttpHost(proxyHost, proxyPort != null ? proxyPort : 8080);
			// Clearing the route planner that the factory's builder may carry is needed, because
			// HttpClientBuilder ignores setProxy while a route planner is set.
			builder.setRoutePlanner(null).setProxy(proxy);
			String proxyUser = context.getValue(Setting.orderGatewayProxyUser);
			if (StringUtils.isNotBlank(proxyUser)) {
				// Scoped to the proxy host and port, so the more specific scope wins over
				// AuthScope.ANY when the proxy asks for authentication.
				credentials.setCredentials(new AuthScope(proxy), new UsernamePasswordCredentials(proxyUser,
						context.getValue(Setting.orderGatewayProxyPassword)));
				builder.setProxyAuthenticationStrategy(new ProxyAuthenticationStrategy());
			}
		}
		// Only an explicit false disables connection reuse; null or true keep the builder's
		// default.
		if (Boolean.FALSE.equals(context.getValue(Setting.orderGatewayKeepAlive))) {
			builder.setConnectionReuseStrategy(NoConnectionReuseStrategy.INSTANCE);
		}
		httpClient = builder.setDefaultCredentialsProvider(credentials).setDefaultRequestConfig(config.build()).build();
	}

	/**
	 * Posts the message and returns the answer body (may be empty).
	 *
	 * @throws IOException when the gateway cannot be reached
	 * @throws ConnectorException when the gateway answers with an HTTP error
	 */
	public String send(String content, String messageType, String requestId) throws IOException {
		// No separator is added here, which relies on the constructor having ensured a trailing
		// slash.
		HttpPost post = new HttpPost(url + messageType);
		post.setEntity(new StringEntity(content, ContentType.create("application/xml", StandardCharsets.UTF_8)));
		logger.debug("Sending {} ({}) to Order Gateway", messageType, requestId);
		// try-with-resources closes the response, which also releases its connection, on both
		// return and exception.
		try (CloseableHttpResponse response = httpClient.execute(post)) {
			int status = response.getStatusLine().getStatusCode();
			// The body is read before the status check, so the entity is fully consumed on errors
			// as well. The result is null when the answer has no entity.
			String body = response.getEntity() != null ? EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8) : null;
			// Only exactly 200 counts as success; a 201 or 204 also throws, and the body is not
			// included in the message.
			if (status != 200) {
				throw new ConnectorException("Order Gateway answered " + messageType + " (" + requestId + ") with HTTP " + status);
			}
			return body;
		}
	}

	/**
	 * A failure while closing is logged at warn level and swallowed, so replacing or shutting down
	 * the client never throws from here.
	 */
	void close() {
		try {
			httpClient.close();
		} catch (IOException e) {
			logger.warn("Closing the Order Gateway HTTP client failed: " + e.getMessage());
		}
	}

	/**
	 * Converts seconds to milliseconds, for example 30 to 30000, with null giving 0. The int
	 * multiplication overflows for values above 2147483 seconds.
	 */
	private static int toMillis(Integer seconds) {
		return seconds != null ? seconds * 1000 : 0;
	}
}
