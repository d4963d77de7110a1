/*
 * Posts an XML DOM document over HTTP to a URL taken from the container settings, reads the UTF-8
 * reply and unmarshals it with JAXB into the class the caller asks for. send gets its connection
 * from openConnection, which applies the configured timeouts and registers the connection in a
 * shared synchronized set. send removes the connection from that set again in its outer finally
 * block. disconnectAll disconnects whatever is in the set at that moment, which aborts sends still
 * in progress. I/O, URI, transformation and unmarshalling failures are logged and rethrown as
 * ConnectorException.
 */
package de.obnefen.combox.connector.pl24;

import de.obnefen.combox.util.Preconditions;
import de.obnefen.combox.connector.ConnectorException;
import de.obnefen.combox.connector.ConnectorSettings;
import de.obnefen.combox.connector.ContainerApi;
import de.obnefen.combox.connector.pl24.message.RetrieveOrderResultMessage;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;

/**
 * Connector class to send request to the PartsLink24 container
 */
public class PoiConnector {

  /**
   * Logger
   */
  Logger logger = LoggerFactory.getLogger(this.getClass());
  private static final String contentTypeHeader = "Content-type";
  private static final String postMethod = "POST";
  private static final String textXmlType = "text/xml";
  static final String utf8Encoding = "UTF-8";

  private ContainerApi containerApi;
  private JAXBContext jaxbContext;
  /**
   * Holds every connection from openConnection until its send finishes, so disconnectAll can reach
   * it; the set is synchronized because several sends and disconnectAll may touch it at once.
   */
  private Set<HttpURLConnection> connections = Collections.synchronizedSet(new HashSet<HttpURLConnection>());
  private TransformerFactory transformerFactory;

  /**
   * Creates a new instance.
   *
   * @param containerApi    Interface to the container
   * @param jaxbContext     Jax context used for (un)marshalling
   */
  PoiConnector(JAXBContext jaxbContext, ContainerApi containerApi) {
    Preconditions.checkNotNull(jaxbContext, "JaxbContext");
    Preconditions.checkNotNull(containerApi, "ContainerApi");

    this.jaxbContext = jaxbContext;
    this.containerApi = containerApi;

    // Only the factory is kept; send builds a fresh Transformer per call, since Transformer
    // instances are not thread-safe.
    this.transformerFactory = TransformerFactory.newInstance();
  }

  /**
   * Sends the XML document representing a request to the container.
   * The generic response object will be returned.
   *
   * @param doc             XML request
   * @param responseClass   Class of the response object
   * @param <T>             Response DTO class
   * @return                The response of the container
   * @throws ConnectorException if the request could not be sent or the response could not be read
   */
  public <T> T send(Document doc, Class<T> responseClass) {
    Preconditions.checkNotNull(doc, "Document");
    Preconditions.checkNotNull(responseClass, "Class");

    HttpURLConnection connection = null;
    try {
      // openConnection has already registered the connection, and adding it to a set again leaves
      // the set unchanged.
      connection = openConnection();
      connections.add(connection);

      // Open connection
      connection.connect();

      // write request to the stream
      InputStreamReader inputStreamReader = null;
      try {

        DOMSource source = new DOMSource(doc);
        // The DOM is serialized straight into the request body, in UTF-8 to match the encoding the
        // response is read with.
        StreamResult result = new StreamResult(connection.getOutputStream());

        Transformer transformer = this.transformerFactory.newTransformer();
        transformer.setOutputProperty(OutputKeys.ENCODING, utf8Encoding);

        transformer.transform(source, result);

        // trace
        if (logger.isTraceEnabled()) {
          // Serializes the document a second time, purely for the trace log, so it only happens
          // when tracing is on.
          String sendXml = XmlFormatter.format(doc, transformer);
          logger.trace("XML send to the POI. Path: '{}'. \n{}", connection.toString(), sendXml);
        }

        // Read response from stream
        inputStreamReader = new InputStreamReader(connection.getInputStream(), utf8Encoding);

        // The whole reply is buffered into a String, 1024 chars at a time, because it is both
        // unmarshalled and, for order results, kept verbatim.
        int read;
        char[] buffer = new char[1024];
        StringBuilder builder = new StringBuilder();
        while ((read = inputStreamReader.read(buffer)) != -1) {
          builder.append(buffer, 0, read);
        }
        String receivedXml = builder.toString();
        // trace
        if (logger.isTraceEnabled()) {
          logger.trace("XML received from POI. \n{}", receivedXml);
        }

        // Parse the response
        Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
        StringReader reader = new StringReader(receivedXml);
        StreamSource streamSource = new StreamSource(reader);
        // Unmarshalling with an explicit declared type maps the root element onto responseClass
        // whatever its name, so the class need not be a root element.
        JAXBElement<T> jaxbElement = unmarshaller.unmarshal(streamSource, responseClass);
        T content = jaxbElement.getValue();

        // retrieve order result stores the raw POI XML
        if(content instanceof RetrieveOrderResultMessage) {
          // Order results also carry the exact XML received, alongside the parsed fields.
          RetrieveOrderResultMessage orderResultMessage = (RetrieveOrderResultMessage) content;
          orderResultMessage.poiOrder = receivedXml;
        }

        return content;

      } catch (TransformerException e) {
        // Logs the cause when there is one, otherwise the message, together with the target URL;
        // IOExceptions from the streams skip this catch and reach the outer one.
        logger.error("{} occured while sending to {}",
            e.getCause() != null ? e.getCause() : e.getMessage(), connection.getURL());
        throw new ConnectorException(e.getMessage(), e);
      } finally {
        // Closing the reader also closes the connection's input stream; an IOException from close
        // is handled by the outer catch.
        if (inputStreamReader != null)
          inputStreamReader.close();
      }

    } catch (IOException | URISyntaxException | JAXBException e) {
      logger.error("Error sending a request to partslink24", e);
      throw new ConnectorException("Error sending a request to partslink24", e);
    } finally {
      // Removed in finally so the set only ever holds connections still in use, even after a
      // failed send.
      if (connection != null)
        connections.remove(connection);
    }
  }

  void disconnectAll() {
    if (this.connections != null) {
      Set<HttpURLConnection> copy;
      // A synchronized set must be locked by hand while iterating, so it is copied under the lock
      // and disconnected outside it, leaving send free to add and remove meanwhile.
      synchronized (this.connections) {
        copy = new HashSet<>(this.connections);
      }
      for (HttpURLConnection connection : copy) {
        connection.disconnect();
      }
    }
  }

  private HttpURLConnection openConnection() throws IOException, URISyntaxException {

    // Get settings
    String poiUrl = (String) this.containerApi.getSetting(ConnectorSettings.POI_URL);

    URL destination = new URI(poiUrl).toURL();

    URLConnection connection = destination.openConnection();
    if (!(connection instanceof HttpURLConnection))
      throw new IOException("Connection is not an instance of HttpUrlConnection.");

    // All three settings are Integers in seconds and must be present, since the sums below unbox
    // them.
    Integer connectionTimeout = (Integer) this.containerApi.getSetting(ConnectorSettings.CONNECTION_TIMEOUT);
    Integer requestTimeout = (Integer) this.containerApi.getSetting(ConnectorSettings.REQUEST_TIMEOUT);
    Integer intermediateTimeout = (Integer) this.containerApi.getSetting(ConnectorSettings.INTERMEDIATE_TIMEOUT);

    // Add the intermediate timeout to the timeout values
    Integer connectTimeout = connectionTimeout + intermediateTimeout;
    // Example: request timeout 30 and intermediate timeout 5 give a read timeout of 35 s, which
    // becomes 35000 ms.
    Integer readTimeout = requestTimeout + intermediateTimeout;

    HttpURLConnection httpUrlConnection = (HttpURLConnection) connection;
    connections.add(httpUrlConnection);

    httpUrlConnection.setRequestMethod(postMethod);
    httpUrlConnection.setConnectTimeout(toTimeoutMillis(connectTimeout));
    httpUrlConnection.setReadTimeout(toTimeoutMillis(readTimeout));
    // Needed before getOutputStream can be used to write the request body.
    httpUrlConnection.setDoOutput(Boolean.TRUE);
    httpUrlConnection.setRequestProperty(contentTypeHeader, textXmlType);
    return httpUrlConnection;
  }

  private static Integer toTimeoutMillis(Integer timeoutSeconds) {
    // Converts seconds to milliseconds, e.g. 15 becomes 15000; 0 is returned unchanged, which
    // HttpURLConnection treats as no timeout.
    if (timeoutSeconds != null && timeoutSeconds != 0) {
      return timeoutSeconds * 1000;
    }
    return timeoutSeconds;
  }

}
