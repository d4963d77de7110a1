/*
 * Sends a request body as a UTF-8 HTTP POST to the DMS URL from a DmsObnefenConfig and returns the
 * response body as a string. The URL may get a path suffix spliced in ahead of its query string.
 * When the config enables headers, up to five custom values are set as numbered headers before
 * sending. Request, non-200 status and response text are logged only when a flag derived from the
 * request body allows it. IOExceptions become ConnectorExceptions, and releaseRequest is called
 * whether the call succeeds or fails.
 */
package de.obnefen.combox.connector.dmslexcom;

import de.obnefen.combox.connector.ConnectorException;
import de.obnefen.combox.connector.http.ConnectorUtils;
import de.obnefen.combox.connector.crypto.DmsHttpClient;
import de.obnefen.combox.connector.ConnectorContext;
import de.obnefen.combox.connector.dms.DmsObnefenConfig;

import java.io.IOException;
import java.util.Set;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DmsHttpSender extends DmsHttpClient {

    private static final Logger LOG = LoggerFactory.getLogger(DmsHttpSender.class);

    private static final String HEADER_PREFIX = "X_LC_HEADER_";



    public DmsHttpSender(final ConnectorContext context, final Set<String> _allowedHeaders) {
        super(context, _allowedHeaders);
    }

    public String sendRequest(final String _request, final DmsObnefenConfig context, final String _pathSuffix) {
    	String url = context.url;
        if (null != _pathSuffix) {
            // insert the suffix before any query string
            final int s = url.indexOf('?');
            if (s > 0) {
            	url = url.substring(0, s) + _pathSuffix + url.substring(s);
            } else {
            	url = url + _pathSuffix;
            }
        }

        final HttpPost method = createPost(url, context.configId, context.user, context.password);
        if (context.isUseHeader) {
        	addCustomHeaders(method, context);
        }
        // Stays null until the response entity is fetched, so the finally block may release with a
        // null entity when executing or checking the response fails.
        HttpEntity responseEntity = null;
        try {


        	// One flag gates all three log statements below, so request, error status and response
        	// text are either all logged or all skipped for this call.
        	final boolean doLog = isEnabledFor(_request, new String[] { "commands-available" });
        	if(doLog) {
        		LOG.debug("Sending to DMS {}: '{}'", url, _request);
        	}

            final StringEntity myEntity = new StringEntity(_request, "UTF-8");
            method.setEntity(myEntity);

            final HttpResponse response = execute(method, context.configId);

            if (doLog) {
                if (null != response && null != response.getStatusLine() && response.getStatusLine().getStatusCode() != 200) {
                	LOG.error("Received response with http status: HTTP {} '{}'",response.getStatusLine().getStatusCode(), response.getStatusLine().getReasonPhrase());
                }
            }
    			ConnectorUtils.checkResponse(response);
            responseEntity = response.getEntity();
            final String responseText = IOUtils.toString(responseEntity.getContent(), "UTF-8");

            if (doLog) {
            	LOG.debug("Received from DMS: '{}'", responseText);
            }
            // The body has already been read into responseText, so this only drains whatever is
            // left before the entity is released.
            EntityUtils.consumeQuietly(responseEntity);

            return responseText;
        } catch (final IOException e) {
        	// The request body is logged here regardless of doLog, because failures are always
        	// reported.
        	LOG.error("Error '{}' sending DMS request to {}\n{}", e, url, _request);
            throw new ConnectorException("Error sending DMS request ", e); //$NON-NLS-1$
        } finally {
            releaseRequest(responseEntity, context.configId, method);
        }
    }

	private void addCustomHeaders(HttpPost method, DmsObnefenConfig context) {
		addHeader(1, context.configId, context.customHeader1, method);
		addHeader(2, context.configId, context.customHeader2, method);
		addHeader(3, context.configId, context.customHeader3, method);
		addHeader(4, context.configId, context.customHeader4, method);
		addHeader(5, context.configId, context.customHeader5, method);
	}

	/**
	 * Header names are the prefix plus "0" plus the slot number, so slot 3 gives X_LC_HEADER_03. A
	 * null value sets no header, and setHeader replaces any earlier header of the same name.
	 */
	private void addHeader(int i, String dmsId, String header, HttpPost method) {

		if(null != header) {
			String headerName = HEADER_PREFIX + "0" + i;
			method.setHeader(headerName, header);
		}
	}

}
