/*
 * Sends one RelayMessage as an XML POST to the relay URL and unmarshals the XML reply, using the
 * JAXB context and HTTP client held by RelayClientContext. createPost builds each request with
 * timeouts from settings and records it in pendingPosts, and send removes it again in its finally
 * block. execute starts a RequestAborterThread that aborts the post if it outlasts the socket
 * timeout plus an abort margin. abortPendingRequests lets another thread cancel whatever is still
 * in flight. A 413 reply to a log listing is answered by resending the listing with a single error
 * entry in place of the logs.
 */
package de.obnefen.combox.connector.relayclient;

import de.obnefen.combox.support.LogLevel;
import de.obnefen.combox.connector.Setting;
import de.obnefen.combox.connector.relayclient.message.ListLogResultAction;
import de.obnefen.combox.connector.relayclient.message.ListLogResultAction.LogResultEntry;
import de.obnefen.combox.connector.relayclient.message.RelayMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.SocketException;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.xml.bind.Marshaller;
import javax.xml.bind.UnmarshalException;
import javax.xml.bind.Unmarshaller;

import lombok.SneakyThrows;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sender for relay messages. Sends a request to the relay server via HTTP POSTs and retrieves the response. Keeps a
 * set of POST object to abort currently pending requests.
 */
public class RelayHttpClient {

  /**
   * Package-visible so RequestAborterThread can log through it.
   */
  static final Logger LOG = LoggerFactory.getLogger(RelayHttpClient.class);
  private static final String CONTENT_TYPE_HEADER = "Content-type";
  private static final String ACCEPT_HEADER = "Accept";
  private static final String CONNECTION_HEADER = "Connection";
  private static final String XML_CONTENT_TYPE = "text/xml";
  private RelayClientContext clientContext;
  /**
   * Synchronized because send runs on worker threads while abortPendingRequests may be called from
   * another thread.
   */
  private Set<HttpPost> pendingPosts = Collections.synchronizedSet(new HashSet<HttpPost>());

  public RelayHttpClient(RelayClientContext clientContext) {
    RelayMessageUtils.requireNonNull(clientContext, "clientContext");
    this.clientContext = clientContext;
  }

  /**
   * Polls every 10 ms until nothing is pending or the wait is used up, e.g. 1000 ms allows about
   * 100 checks, then aborts what remains.
   */
  public void abortPendingRequests(int timeToWaitMillis) {
    try {
      while ((pendingPosts.size() > 0) && (timeToWaitMillis > 0)) {
        Thread.sleep(10);
        timeToWaitMillis -= 10;
      }
    } catch (InterruptedException ex) {
      // we stop waiting
      Thread.currentThread().interrupt();
    }

    // Iterates over a copy so removing entries does not disturb the loop.
    for (HttpPost post : pendingPosts.toArray(new HttpPost[0])) {
      post.abort();
      pendingPosts.remove(post);
    }
  }

  public RelayMessage send(final RelayMessage relayRequest) throws IOException, URISyntaxException {
    return send(relayRequest, null);
  }

  /**
   * A null inSocketTimeout falls back to the relayReadTimeout setting. SneakyThrows lets checked
   * exceptions not listed in throws pass; the catch blocks below rethrow or wrap them.
   */
  @SneakyThrows
  public RelayMessage send(final RelayMessage relayRequest, final Integer inSocketTimeout) throws IOException, URISyntaxException {
    RelayMessageUtils.requireNonNull(relayRequest, "message");
    RelayMessageUtils.requireNonNull(relayRequest.action, "message.action");

    CloseableHttpResponse response = null;
    String xmlResponse = "";
    HttpPost post = null;
    try {
      post = createPost(inSocketTimeout);

      Marshaller marshaller = RelayMessageUtils.createMarshaller(clientContext.jaxbContext);

      String marshalledMsg = RelayMessageUtils.marshalMessageWith(relayRequest, marshaller);
      // Messages of 10000 characters or more are logged only by type and length. Shorter ones are
      // marshalled a second time and logged in full.
      if ((marshalledMsg != null) && (marshalledMsg.length() >= 10000)) {
        LOG.debug("Sending message of type '{}' with length = '{}' to URL '{}'", new Object[] {relayRequest.action != null ? relayRequest.action.getClass()
            .getSimpleName() : null, Integer.valueOf(marshalledMsg.length()), clientContext.getSetting(Setting.relayUrl)});
      } else {
        LOG.debug("Sending to URL '{}', message: '{}'", clientContext.getSetting(Setting.relayUrl), RelayMessageUtils.marshalMessageWith(relayRequest, marshaller));
      }

      // The body is marshalled again straight to bytes and sent with its exact length.
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      marshaller.marshal(relayRequest, baos);
      ByteArrayInputStream in = new ByteArrayInputStream(baos.toByteArray());
      InputStreamEntity requestEntity = new InputStreamEntity(in, baos.size());
      post.setEntity(requestEntity);

      response = execute(post);

      int statusCode = response.getStatusLine().getStatusCode();
      // Only 200 and 413 are processed further; any other status becomes an IOException.
      if ((statusCode != 200) && (statusCode != 413)) {
        throw new IOException("*** Unexpected reponse " + statusCode + ": " + response.getStatusLine().getReasonPhrase());
      }

      // A 413 for any other action falls through, and its body is read like a normal reply.
      if ((statusCode == 413) && (relayRequest.action instanceof ListLogResultAction)) {
        // Releases this response and its pending entry before the recursive send creates a new
        // post.
        try {
          if (response != null) {
            EntityUtils.consume(response.getEntity());
          }
        } finally {
          if (response != null) {
            response.close();
          }
          pendingPosts.remove(post);
        }

        RelayMessage newRelayRequest = new RelayMessage();
        newRelayRequest.version = "2.2";
        newRelayRequest.requestId = relayRequest.requestId;
        ListLogResultAction logResult = (ListLogResultAction)relayRequest.action;
        // Clears the caller's own action object in place, so the original request also loses its
        // log entries.
        logResult.logs.clear();

        LogResultEntry entry = new LogResultEntry();
        entry.level = LogLevel.ERROR;
        entry.timestamp = new Date();
        entry.component = "COMbox error message";
        entry.message = "Too many log entries. Please adjust filter.";
        logResult.logs.add(entry);
        newRelayRequest.action = logResult;

        LOG.error("Status 413: Payload too large");
        // The replacement goes out with the same timeout.
        return send(newRelayRequest, inSocketTimeout);
      }

      HttpEntity entity = response.getEntity();
      if (entity == null) {
        LOG.warn("HTTP entity is null. Returning empty RelayMessage");
        return new RelayMessage();
      }

      // Read the XML message
      ContentType contentType = ContentType.get(entity);
      // Decodes with the charset from the Content-Type header, or UTF-8 if the header has none.
      Charset charset = ((contentType != null) && (contentType.getCharset() != null)) ? contentType.getCharset() : StandardCharsets.UTF_8;
      byte[] body = EntityUtils.toByteArray(entity);
      xmlResponse = (body != null) ? new String(body, charset) : null;

      if (LOG.isTraceEnabled()) {
        LOG.trace("Received from server: '{}'", xmlResponse);
      }

      if (StringUtils.isBlank(xmlResponse)) {
        LOG.error("Xml body is empty. Returning empty RelayMessage");
        return new RelayMessage();
      }

      // Return the unmarshalled relay message
      Unmarshaller unmarshaller = clientContext.jaxbContext.createUnmarshaller();
      // The decoded text is turned back into UTF-8 bytes for the unmarshaller.
      RelayMessage relayResponse = (RelayMessage)unmarshaller.unmarshal(IOUtils.toInputStream(xmlResponse, "UTF-8"));
      // A reply without a recognised action is still returned, so callers must handle a null
      // action.
      if (relayResponse.action == null) {
        LOG.warn("Unknown message type: action = null");
      }

      response.close();
      return relayResponse;

    } catch (URISyntaxException | IOException | IllegalArgumentException ex) {
      // Socket errors, such as those caused by an abort, are rethrown without logging.
      if (!(ex instanceof SocketException)) {
        LOG.error(ex.getClass().getSimpleName() + ": " + ex.getMessage());
      }
      throw ex;
    } catch (UnmarshalException ex) {
      // keep this one separate as the following Exception would process it anyway
      LOG.error("!!! got " + ex.getMessage() + ": " + xmlResponse);
      throw new IOException("Communication problem: " + ex.getMessage(), ex);
    } catch (Exception ex) {
      LOG.error("Communication problem", ex);
      throw new IOException("Communication problem: " + ex.getMessage(), ex);
    } finally {
      // The entity is consumed before close, and the nested finally makes close run even if
      // consume throws.
      try {
        if (response != null) {
          EntityUtils.consume(response.getEntity());
        }
      } finally {
        if (response != null) {
          response.close();
        }
      }

      pendingPosts.remove(post);
    }
  }

  /**
   * Settings are in seconds. Example: relayReadTimeout 30, relayNetworkLatencyPeriod 5 and
   * relayConnectTimeout 10 give a 35000 ms socket timeout and 15000 ms connect and
   * connection-request timeouts.
   */
  private HttpPost createPost(final Integer inSocketTimeout) {
    // Create POST request with configuration
    final String relayUrl = clientContext.getSetting(Setting.relayUrl);
    final HttpPost post = new HttpPost(relayUrl);

    Integer socketTimeOut = inSocketTimeout;
    if (socketTimeOut == null) {
      socketTimeOut = clientContext.getSetting(Setting.relayReadTimeout);
    }
    final int timeOutOffset = clientContext.getSetting(Setting.relayNetworkLatencyPeriod);
    final int connectTimeout = clientContext.getSetting(Setting.relayConnectTimeout);

    // Time-out in milliseconds
    int socketTimeout = socketTimeOut + timeOutOffset;
    socketTimeout = socketTimeout * 1000;

    final RequestConfig config = RequestConfig.custom().setSocketTimeout(socketTimeout)
      .setConnectTimeout((connectTimeout + timeOutOffset) * 1000).setConnectionRequestTimeout((connectTimeout + timeOutOffset) * 1000)
      .build();
    post.setConfig(config);

    post.setHeader(CONTENT_TYPE_HEADER, XML_CONTENT_TYPE);
    post.setHeader(ACCEPT_HEADER, XML_CONTENT_TYPE);
    // Asks the server for a fresh connection per request.
    post.setHeader(CONNECTION_HEADER, "close");
    // Registered here, so abortPendingRequests can reach the post as soon as send begins using it.
    pendingPosts.add(post);
    return post;
  }

  /**
   * The aborter waits the socket timeout plus relayAbortTimeout seconds, e.g. 35000 ms plus 10 s
   * gives 45000 ms, before aborting the post. The finally interrupts it once execute returns or
   * throws.
   */
  private CloseableHttpResponse execute(final HttpPost post) throws IOException {
    final RequestConfig config = post.getConfig();
    final int abortMargin = clientContext.getSetting(Setting.relayAbortTimeout);
    final int timeoutMillis = config.getSocketTimeout() + abortMargin * 1000;
    final Thread aborterThread = new RequestAborterThread(this, "Request aborter thread", timeoutMillis, post);
    aborterThread.start();
    try {
      // RelayClientContext is passed as the HttpContext of this call.
      return clientContext.getHttpClient().execute(post, clientContext);
    } finally {
      aborterThread.interrupt();
    }
  }
}
