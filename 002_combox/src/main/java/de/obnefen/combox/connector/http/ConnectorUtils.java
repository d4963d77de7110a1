package de.obnefen.combox.connector.http;

import de.obnefen.combox.connector.ConnectorException;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

/**
 * Checks on the HTTP answers of the DMS servers.
 */
public class ConnectorUtils {

	/**
	 * Throws unless the server answered with HTTP 200; no response at all counts as a failure. The
	 * body of a refused answer is consumed, so that its connection goes back to the pool.
	 */
	public static void checkResponse(HttpResponse response) {
		if (response == null || response.getStatusLine() == null) {
			throw new ConnectorException("No response from DMS");
		}
		int status = response.getStatusLine().getStatusCode();
		if (status != 200) {
			EntityUtils.consumeQuietly(response.getEntity());
			throw new ConnectorException("DMS answered with HTTP " + status + " " + response.getStatusLine().getReasonPhrase());
		}
	}
}
