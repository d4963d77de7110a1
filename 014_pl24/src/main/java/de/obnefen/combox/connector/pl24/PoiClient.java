/*
 * Posts a request DOM document to the configured POI URL and unmarshals the XML reply into the
 * requested JAXB type. send opens a configured connection, writes the document as UTF-8 and reads
 * the whole reply into a string. It then unmarshals the string with DTDs and external entities
 * disabled and, for retrieve-order replies, keeps the raw XML on the result. Connections in flight
 * are tracked in a synchronized set so that disconnectAll can cut them off from another thread.
 * Once a connection is opened, send removes and disconnects it in finally.
 */
package de.obnefen.combox.connector.pl24;

import de.obnefen.combox.support.Validate;
import de.obnefen.combox.connector.ConnectorContext;
import de.obnefen.combox.connector.Setting;
import de.obnefen.combox.connector.ConnectorException;
import de.obnefen.combox.connector.pl24.message.RetrieveOrderResultMessage;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLConnection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;

public class PoiClient {
    Logger logger = LoggerFactory.getLogger(getClass());
    private static final String CONTENT_TYPE_HEADER = "Content-type";
    private static final String HTTP_METHOD_POST = "POST";
    private static final String CONTENT_TYPE_XML = "text/xml";
    /**
     * Package-visible and used both for writing the request and for decoding the reply.
     */
    static final String ENCODING = "UTF-8";

    private JAXBContext jaxbContext;
    /**
     * A synchronized wrapper, so concurrent send calls and disconnectAll can add and remove safely
     * per call. Iteration still needs the explicit lock that disconnectAll takes.
     */
    private Set<HttpURLConnection> activeConnections = Collections.synchronizedSet(new HashSet<HttpURLConnection>());
    /**
     * One factory per client. A new Transformer is created on every send because Transformer
     * instances are not thread-safe.
     */
    private TransformerFactory transformerFactory;

    private ConnectorContext containerApi;

    PoiClient(JAXBContext jaxbContext, ConnectorContext containerApi) {

        Validate.requireNotNull(jaxbContext, "JaxbContext");
        Validate.requireNotNull(containerApi, "ConnectorContext");

        this.jaxbContext = jaxbContext;
        this.containerApi = containerApi;
        this.transformerFactory = TransformerFactory.newInstance();
    }

    /**
     * The unchecked cast of the unmarshalled value to T is what the suppression covers.
     */
    @SuppressWarnings("unchecked")
    public <T> T send(Document doocument, Class<T> clazz) {

        Validate.requireNotNull(doocument, "Document");
        Validate.requireNotNull(clazz, "Class");

        HttpURLConnection connection = null;

        try {
            T responseObject;

            connection = openConnection();

            // The connection is tracked before connect is called, so disconnectAll can also abort
            // the connect phase. Adding it to the set a second time has no effect.
            activeConnections.add(connection);

            connection.connect();
            InputStreamReader isr = null;

            try {
                // Write out the document with UTF-8 output encoding
                Source source = new DOMSource(doocument);
                // The body is written to the output stream first, and the reply is read
                // afterwards. For an HTTP error status, getInputStream throws an IOException,
                // which the outer catch wraps.
                Result result = new StreamResult(connection.getOutputStream());
                Transformer transformer = this.transformerFactory.newTransformer();
                transformer.setOutputProperty("encoding", ENCODING);
                transformer.transform(source, result);

                if (logger.isTraceEnabled()) {
                    // Trace output re-serializes the request through OrderMapper.nodeToString,
                    // which masks the password. This runs only when trace logging is enabled.
                    logger.trace("XML send to the POI. Path: '{}'. \n{}", connection.toString(), OrderMapper.nodeToString(doocument, transformer));
                }

                // the response is always read as UTF-8
                isr = new InputStreamReader(connection.getInputStream(), ENCODING);

                // The reply is read 1024 characters at a time until read returns -1, so the whole
                // body is buffered. The string is needed for trace logging, for parsing and for
                // poiOrder.
                StringBuilder builder = new StringBuilder();
                int charactersRead;
                char[] buffer = new char[1024];

                while ((charactersRead = isr.read(buffer)) != -1) {
                    builder.append(buffer, 0, charactersRead);
                }

                String xmlMessage = builder.toString();

                if (logger.isTraceEnabled()) {
                    logger.trace("XML received from POI. \n{}", xmlMessage);
                }

                // A new Unmarshaller is created per call: the shared JAXBContext is thread-safe,
                // but Unmarshallers are not.
                Unmarshaller unmarshaller = this.jaxbContext.createUnmarshaller();

                // parse the response without DTDs and external entities
                XMLInputFactory inputFactory = XMLInputFactory.newFactory();
                inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
                inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
                XMLStreamReader xmlReader = inputFactory.createXMLStreamReader(new StringReader(xmlMessage));

                // Unmarshalling with a declared type binds the root element to clazz whatever its
                // name is.
                JAXBElement<T> resultElement = unmarshaller.unmarshal(xmlReader, clazz);
                responseObject = (T) resultElement.getValue();

                // The raw response XML travels on, and OrderMapper copies it into
                // OrderRequest.poiOrder.
                if (responseObject instanceof RetrieveOrderResultMessage) {
                    ((RetrieveOrderResultMessage) responseObject).poiOrder = xmlMessage;
                }
            } catch (TransformerException exc) {
                // A failure while writing the request logs the cause if present, otherwise the
                // message, together with the target URL, and is wrapped with the exception's
                // message.
                logger.error("{} occured while sending to {}",
                        exc.getCause() == null ? exc.getMessage() : exc.getCause(), connection.getURL());
                throw new ConnectorException(exc.getMessage(), exc);
            } finally {
                // Closing the reader can itself throw an IOException, which reaches the outer
                // catch and is wrapped like the other failures.
                if (isr != null) {
                    isr.close();
                }
            }
            return responseObject;
        } catch (IOException | URISyntaxException | JAXBException | XMLStreamException exc) {
            logger.error("Error sending a request to partslink24", exc);
            throw new ConnectorException("Error sending a request to partslink24", exc);
        } finally {

            // Runs after success and after failure alike. The connection leaves the tracked set
            // before it is disconnected.
            if (connection != null) {
                activeConnections.remove(connection);
                connection.disconnect();

                logger.debug("Connection to POI closed (clazz: {})", clazz.getSimpleName());
            }
        }
    }

    /**
     * Disconnects and closes all active HTTP connections.
     */
    void disconnectAll() {
        // The set is copied under its lock, and disconnects happen outside the lock so that
        // concurrent send calls can still add and remove entries meanwhile.
        if (this.activeConnections != null) {
            Set<HttpURLConnection> activeConnectionCopy;
            synchronized (this.activeConnections) {
                activeConnectionCopy = new HashSet<HttpURLConnection>(this.activeConnections);
            }

            for (HttpURLConnection connection : activeConnectionCopy) {
                connection.disconnect();
            }
        }
    }

    /**
     * Opens a new connection instance and configures it.
     *
     * @return New but not connected HTTP connection instance
     */
    private HttpURLConnection openConnection() throws IOException, URISyntaxException {
        // The URL is read from the settings on every call. A malformed URL raises
        // URISyntaxException, and a non-HTTP scheme raises the IOException below.
        String poiURL = containerApi.getValue(Setting.partslink24Url);
        URLConnection urlConnection = new URI(poiURL).toURL().openConnection();
        // only HTTP connections are supported
        if (urlConnection instanceof HttpURLConnection) {
            Integer readTimeoutSeconds = containerApi.getValue(Setting.partslink24ReadTimeout);
            Integer connectTimeoutSeconds = containerApi.getValue(Setting.partslink24ConnectTimeout);
            Integer executionTimeoutSeconds = containerApi.getValue(Setting.partslink24NetworkLatency);

            // Network latency is added to both timeouts, so all three settings must be non-null.
            // For example, read 30, connect 10 and latency 5 give a read timeout of 35 s (35000
            // ms) and a connect timeout of 15 s (15000 ms).
            Integer SocketTimeout = readTimeoutSeconds + executionTimeoutSeconds;
            Integer connectTimeout = connectTimeoutSeconds + executionTimeoutSeconds;


            HttpURLConnection connection = (HttpURLConnection) urlConnection;
            this.activeConnections.add(connection);
            // POST to the partslink24 POI
            connection.setRequestMethod(HTTP_METHOD_POST);
            // A connect or read timeout of 0 is passed through by toMillis, and HttpURLConnection
            // treats 0 as no timeout.
            connection.setConnectTimeout(toMillis(connectTimeout));
            connection.setReadTimeout(toMillis(SocketTimeout));

            // to allow sending a request and read reply stream
            connection.setDoOutput(Boolean.TRUE);
            connection.setRequestProperty(CONTENT_TYPE_HEADER, CONTENT_TYPE_XML);
            return connection;
        } else {
            throw new IOException("Connection is not an instance of HttpUrlConnection.");
        }
    }

    /**
     * Convert the value in seconds into milliseconds
     *
     * @param seconds Responsetimeout in seconds
     * @return Responsetimeout in milliseconds
     */
    private static Integer toMillis(Integer seconds) {
        // Null and zero are returned unchanged; any other value is multiplied by 1000, so 35
        // becomes 35000.
        if (seconds == null || seconds == 0) {
            return seconds;
        } else {
            return seconds * 1000;
        }
    }
}
