/*
 * Sends PaSS requests to the DMS as XML over HTTP POST and returns the parsed reply. The
 * constructor builds one JAXB context for the request and response classes. Each sendRequest call
 * marshals the request to UTF-8 and posts it through the inherited createPost and execute. It then
 * reads the whole body as a string, unmarshals it and throws when the reply header reports error
 * level. The inherited releaseRequest runs in every case, and request/response logging is skipped
 * for isDMSAvailable requests.
 */
package de.obnefen.combox.connector.dmsbmw;

import de.obnefen.combox.connector.dmsbmw.message.PaSSRequest;
import de.obnefen.combox.connector.dmsbmw.message.PaSSResponse;
import de.obnefen.combox.connector.dmsbmw.message.ResponseHeaderType;
import de.obnefen.combox.connector.dms.OrderInfo;
import de.obnefen.combox.connector.ConnectorContext;
import de.obnefen.combox.connector.ConnectorException;
import de.obnefen.combox.connector.crypto.DmsHttpClient;
import de.obnefen.combox.connector.crypto.DmsConfigManager;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Set;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PassHttpClient extends DmsHttpClient {

    private static final Logger logger = LoggerFactory.getLogger(PassHttpClient.class);

    /**
     * Built once and shared by all calls; a new marshaller and unmarshaller are created per
     * request.
     */
    private JAXBContext jaxbContext;

    public PassHttpClient(ConnectorContext connectorContext, Set<String> keystorePasswords) {
        super(connectorContext, keystorePasswords);

        try {
            jaxbContext = JAXBContext.newInstance(PaSSRequest.class, PaSSResponse.class);
        } catch (JAXBException e) {
            logger.error("Error creating JAXB context", e);
            // Failure here makes construction throw, which DmsBmwPlugin.init catches to skip
            // registration.
            throw new ConnectorException("Error creating JAXB context", e);
        }
    }

    public PaSSResponse sendRequest(PaSSRequest request, OrderInfo connectionContext) {

        // The endpoint is derived from the context's base URL and the header's action, so the
        // request header must be filled before sending.
        String url = buildUrl(connectionContext.url, request.header.action);
        HttpPost httpPost = createPost(url, connectionContext.configId, null, null);

        HttpEntity entity = null;
        try {
            Marshaller marshaller = jaxbContext.createMarshaller();
            marshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");

            StringWriter writer = new StringWriter();
            marshaller.marshal(request, writer);
            String requestXmlString = writer.toString();
            
            // Don't log isDMSAvailable requests
            boolean shouldLog = isEnabledFor(requestXmlString, new String[] {"isDMSAvailable"});

            if (shouldLog)
            	logger.debug("Sending to DMS {}: {}", url, requestXmlString);

            httpPost.setEntity(new StringEntity(requestXmlString, "UTF-8"));

            HttpResponse response = execute(httpPost, connectionContext.configId);

            if (shouldLog)
            	DmsConfigManager.logResponseHeaders(response);

            entity = response.getEntity();

            // The body is read completely into a string and consumed before parsing, so the
            // connection can be released independently of the XML handling.
            String responseXmlString = IOUtils.toString(entity.getContent(), "UTF-8");
            if (shouldLog)
            	logger.debug("Received from DMS: {}", responseXmlString);
            EntityUtils.consumeQuietly(entity);

            Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
            PaSSResponse paSSResponse = (PaSSResponse) unmarshaller.unmarshal(new StringReader(responseXmlString));

            // check error level in response and throw exception accordingly

            ResponseHeaderType.DMSExceptionMdl dmsExceptionMdl = paSSResponse.header.dmsExceptionMdl;

            // Only error level becomes an exception; warning and informational levels are returned
            // for callers such as OrderMapper to report.
            if (dmsExceptionMdl.level == ResponseHeaderType.DMSExceptionMdl.Level.error) {
                String message = String.format("%s", dmsExceptionMdl.message);
                throw new ConnectorException(message);
            }

            return paSSResponse;
        } catch (JAXBException e) {
            throw new ConnectorException("JAXB problem", e);
        } catch (IOException e) {
            throw new ConnectorException("Communication problem", e);
        } finally {
            // Runs after success or any exception; entity is still null if the failure happened
            // before a response was received.
            releaseRequest(entity, connectionContext.configId, httpPost);
        }
    }
}
