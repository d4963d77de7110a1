/*
 * Runs one client connection over a socket with two threads. A reader thread splits the input
 * stream at a terminator character, unmarshals each chunk as XML into a MessengerMessage and
 * dispatches it by action type. A writer thread drains a queue and marshals each message back,
 * followed by the same terminator. Handlers and public senders never touch the socket; send()
 * wraps an action with a request id and queues it, and drops it while no client has registered.
 * Notifications that arrive before registration are buffered and flushed when registration
 * completes. startWorkers() begins traffic, and stop() interrupts both threads, closes the socket
 * and joins them.
 */
package de.obnefen.combox.connector.messengerserver;

import de.obnefen.combox.support.Brand;
import de.obnefen.combox.support.TextUtils;
import de.obnefen.combox.support.VersionComparator;
import de.obnefen.combox.connector.BrandRegistry;
import de.obnefen.combox.connector.ComponentInfo;
import de.obnefen.combox.connector.ConnectorContext;
import de.obnefen.combox.connector.ConnectorException;
import de.obnefen.combox.connector.Result2;
import de.obnefen.combox.connector.Setting;
import de.obnefen.combox.connector.api.OrderType;
import de.obnefen.combox.connector.api.TemplateConsumer;
import de.obnefen.combox.connector.service.OrderInfo;
import de.obnefen.combox.connector.template.MessengerTemplate;
import de.obnefen.combox.connector.template.TemplateFactory;
import de.obnefen.combox.connector.messengerserver.message.AbstractAction;
import de.obnefen.combox.connector.messengerserver.message.AliveCheckAction;
import de.obnefen.combox.connector.messengerserver.message.AvailableMessageFilterAction;
import de.obnefen.combox.connector.messengerserver.message.CloseConnectionAction;
import de.obnefen.combox.connector.messengerserver.message.ListMessageFilterAction;
import de.obnefen.combox.connector.messengerserver.message.MessageFilterBrand;
import de.obnefen.combox.connector.messengerserver.message.MessengerMessage;
import de.obnefen.combox.connector.messengerserver.message.NotificationAction;
import de.obnefen.combox.connector.messengerserver.message.NotificationOrderFinishedAction;
import de.obnefen.combox.connector.messengerserver.message.RegisterClientAction;
import de.obnefen.combox.connector.messengerserver.message.ResponseAction;
import de.obnefen.combox.connector.messengerserver.message.ServerStatusAction;
import de.obnefen.combox.connector.messengerserver.message.SoftwareUpdateAction;
import de.obnefen.combox.log.ConnMessCommLogger;
import de.obnefen.combox.log.ConnMessKeepAliveLogger;
import de.obnefen.combox.log.StatusChangeLogger;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

import org.apache.commons.lang3.LocaleUtils;
import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MessengerProtocol {
  private static final Logger logger = LoggerFactory.getLogger(MessengerProtocol.class);
  /**
   * Ends every message in both directions: readMessage splits input on it and writeMessage appends
   * it after each marshalled message.
   */
  private static final int MESSAGE_TERMINATOR = 26;
  /**
   * Supplies the JAXB context, connection status, update availability and component info.
   */
  private MessengerState server;
  /**
   * Used for localized text lookup, settings and service lookup. It is taken from the server once,
   * at construction.
   */
  private ConnectorContext registry;
  /**
   * The writer thread alone uses the marshaller and the reader thread alone uses the unmarshaller.
   * This matters because JAXB marshallers are not thread-safe.
   */
  private Marshaller marshaller;
  private Unmarshaller unmarshaller;
  private Socket socket;
  /**
   * Settings from the latest registration. While it is null, send() and the public senders do
   * nothing.
   */
  private ServerSettings client;
  /**
   * Unbounded hand-off from any calling thread to the writer thread, so queuing never blocks the
   * caller.
   */
  private BlockingQueue<MessengerMessage> outgoingQueue;
  private Thread incomingThread;
  private Thread outgoingThread;
  /**
   * Notifications received before registration. Adds and the flush both synchronize on the list
   * itself.
   */
  private List<Notification> pendingNotifications;

  /**
   * Creates a marshaller and unmarshaller per connection from the server's shared JAXB context. On
   * failure it logs and throws MessengerException, so no half-built instance is returned. No
   * threads are started here.
   */
  public MessengerProtocol(final Socket socket, final MessengerState server) throws MessengerException {
    super();
    this.server = server;
    this.registry = server.getContext();
    try {
      this.marshaller = server.getJaxbContext().createMarshaller();
      this.unmarshaller = server.getJaxbContext().createUnmarshaller();
    } catch (final JAXBException e) {
      final String errorMessage = "Error generating JAXB marshaller and unmarshaller";
      MessengerProtocol.logger.error(errorMessage, e);
      throw new MessengerException(errorMessage, e);
    }
    this.socket = socket;
    this.outgoingQueue = new LinkedBlockingQueue<MessengerMessage>();
    this.pendingNotifications = Collections.synchronizedList(new ArrayList<Notification>());
  }

  /**
   * Returns null when there is no socket or the socket is not connected, because getInetAddress()
   * then returns null.
   */
  public String getRemoteAddress() {
    if ((this.socket != null) && (this.socket.getInetAddress() != null)) {
      return this.socket.getInetAddress().getHostAddress();
    }
    return null;
  }

  /**
   * Reports only whether the socket was closed locally. A peer that has disconnected but whose
   * socket is not yet closed still counts as connected.
   */
  public boolean isConnected() {
    return !this.socket.isClosed();
  }

  /**
   * Each worker is created only when its field is null, so repeated calls start at most one reader
   * and one writer until stop() clears the fields.
   */
  public void startWorkers() {
    if (this.incomingThread == null) {
      this.incomingThread = new IncomingWorker(this);
      this.incomingThread.start();
      MessengerProtocol.logger.info("Started worker thread for incoming data from client {}", this.socket.getInetAddress());
    }
    if (this.outgoingThread == null) {
      this.outgoingThread = new OutgoingWorker(this);
      this.outgoingThread.start();
      MessengerProtocol.logger.info("Started worker thread for outgoing data to client {}", this.socket.getInetAddress());
    }
  }

  /**
   * Called from outside, from handleCloseConnection on the reader thread, or from either worker
   * loop when it ends by itself. Interrupting wakes the writer blocked in take(). Closing the
   * socket is what unblocks the reader, whose blocking socket read does not react to an interrupt.
   */
  public void stop() {
    if (this.incomingThread != null) {
      this.incomingThread.interrupt();
    }
    if (this.outgoingThread != null) {
      this.outgoingThread.interrupt();
    }
    try {
      if (!this.socket.isClosed()) {
        this.socket.close();
      }
    } catch (final IOException e) {
      MessengerProtocol.logger.warn("Error closing connection to client", e);
    }
    // When stop() runs on a worker thread, that thread has just interrupted itself, so the first
    // join throws InterruptedException at once instead of waiting. The catch restores the flag so
    // the calling loop sees it.
    try {
      if (this.incomingThread != null) {
        this.incomingThread.join();
      }
      if (this.outgoingThread != null) {
        this.outgoingThread.join();
      }
    } catch (final InterruptedException e) {
      Thread.currentThread().interrupt();
    }
    // Clearing both fields lets a later startWorkers() create fresh threads.
    this.incomingThread = null;
    this.outgoingThread = null;
  }

  // Incoming worker thread
  final void runIncomingLoop() {
    // Handlers run on this same thread, so a slow handler delays reading the next message. Any
    // Throwable is logged and ends the thread.
    try {
      Reader reader;
      try {
        // One reader is kept for the whole connection, so characters already buffered past one
        // terminator are not lost for the next message.
        reader = new InputStreamReader(this.socket.getInputStream(), "UTF-8");
      } catch (final IOException e) {
        MessengerProtocol.logger.warn("Error opening the connection's InputStream, stopping worker thread", e);
        return;
      }
      while (!Thread.currentThread().isInterrupted()) {
        final MessengerMessage message = readMessage(reader);
        // Null covers end of stream, read errors, unparseable XML and a wrong root type. Each of
        // these ends the loop.
        if (message == null) {
          break;
        }
        handleMessage(message);
      }
      // If the flag is clear, the loop ended by itself (peer closed or bad data), so this thread
      // shuts the connection down. If stop() already ran, the flag is set and this is skipped.
      if (!Thread.currentThread().isInterrupted()) {
        MessengerProtocol.logger.debug("Calling stop() since thread for incoming messages is not interrupted: " + toString());
        stop();
      }
    } catch (final Throwable e) {
      MessengerProtocol.logger.error("Messenger: got exception!", e);
    } finally {
      MessengerProtocol.logger.info("Stopped worker thread for incoming data");
    }
  }

  /**
   * Blocks until a terminator or end of stream. For example, "<m/>" followed by the terminator
   * yields the text "<m/>". If the stream ends before a terminator, the partial data is discarded
   * and null is returned.
   */
  private MessengerMessage readMessage(final Reader reader) {
    final StringBuilder data = new StringBuilder();
    try {
      // Read characters until message terminator, 'ctrl-z' = 26
      int charcode;
      do {
        charcode = reader.read();
        // read() returns -1 at end of stream, and the terminator itself is never appended.
        if ((charcode != MESSAGE_TERMINATOR) && (charcode >= 0)) {
          data.append((char) charcode);
        }
      } while ((charcode != MESSAGE_TERMINATOR) && (charcode >= 0));
      if (charcode < 0) {
        MessengerProtocol.logger.info("Socket InputStream was closed by client, closing socket");
        return null;
      }
    } catch (final IOException e) {
      // When stop() closes the socket, the blocked read throws here. The interrupt flag that
      // stop() set first keeps that expected case out of the warning log.
      if (!Thread.currentThread().isInterrupted()) {
        MessengerProtocol.logger.warn("Error reading data from client ({}: {}), closing socket", e.getClass().getSimpleName(), e.getMessage());
      }
      return null;
    }

    final Reader dataReader = new StringReader(data.toString());
    Object message;
    try {
      // An empty chunk, such as two terminators in a row, fails to parse here and closes the
      // connection like any other bad XML.
      message = this.unmarshaller.unmarshal(dataReader);
    } catch (final JAXBException e) {
      MessengerProtocol.logger.warn("Error parsing XML message, closing socket. Data received: {}", data.toString(), e);
      return null;
    }
    // A different root element bound in the JAXB context is rejected and ends the connection as
    // well.
    if (!(message instanceof MessengerMessage)) {
      MessengerProtocol.logger.warn("Received an invalid XML message of type '{}' instead of MessengerMessage, closing socket", message.getClass().getName());
      return null;
    }
    final AbstractAction action = ((MessengerMessage) message).action;
    final String className = (action != null) ? action.getClass().getSimpleName() : "null";
    final String aMessage = "MessengerProtocol.readMessage() - Received '%s': %s";
    // Alive checks go to the keep-alive logger, which keeps periodic pings out of the
    // communication log.
    if (action instanceof AliveCheckAction)
      ConnMessKeepAliveLogger.debugFormatted(aMessage, new Object[] { className, data.toString() });
    else
      ConnMessCommLogger.debugFormatted(aMessage, new Object[] { className, data.toString() });
    return (MessengerMessage) message;
  }

  /**
   * Dispatches on the concrete action class. Only register, close, alive-check, list-filter and
   * response actions are handled; any other type is logged and skipped, with no reply and the
   * connection left open.
   */
  private void handleMessage(final MessengerMessage message) {
    final AbstractAction action = message.action;
    if (action != null) {
      final String className = action.getClass().getSimpleName();
      final String aMessage = "MessengerProtocol.handleMessage() - Got from Messenger '%s'";
      if (action instanceof AliveCheckAction)
        ConnMessKeepAliveLogger.debugFormatted(aMessage, new Object[] { className });
      else
        ConnMessCommLogger.debugFormatted(aMessage, new Object[] { className });
      
      if (action instanceof RegisterClientAction) {
        handleRegisterClient((RegisterClientAction) action, message.requestId);
      } else if (action instanceof CloseConnectionAction) {
        handleCloseConnection((CloseConnectionAction) action, message.requestId);
      } else if (action instanceof AliveCheckAction) {
        handleAliveCheck((AliveCheckAction) action, message.requestId);
      } else if (action instanceof ListMessageFilterAction) {
        handleListMessageFilter((ListMessageFilterAction) action, message.requestId);
      } else if (action instanceof ResponseAction) {
        handleResponse((ResponseAction) action);
      } else if (action != null) {
        MessengerProtocol.logger.warn("Received message with unexpected action type {}, ignoring message",
            action.getClass().getSimpleName());
      }
    } else {
      MessengerProtocol.logger.warn("Received message with missing action, ignoring it");
    }
  }

  /**
   * Builds a completely new ServerSettings and replaces any earlier one, so a second registration
   * resets all preferences instead of merging them.
   */
  private void handleRegisterClient(final RegisterClientAction action, final String requestId) {
    final ServerSettings newClient = new ServerSettings();
    if (action.version != null) {
      newClient.setVersion(TextUtils.trimToNull(action.version.version));
      newClient.setUpdateLevel(action.version.updateLevel);
    }
    newClient.setHostname(TextUtils.trimToNull(action.hostname));
    newClient.setDomain(TextUtils.trimToNull(action.hostuser));
    MessengerProtocol.logger.info("Register client [hostname='{}', hostuser='{}']", newClient.getHostname(), newClient.getDomain());
    try {
      // A locale string LocaleUtils cannot parse is logged, and this call leaves the locale unset.
      if (action.locale != null) {
        newClient.setLocale(LocaleUtils.toLocale(action.locale));
      }
    } catch (final IllegalArgumentException e) {
      MessengerProtocol.logger.warn("Error parsing locale string '" + action.locale + "'", e);
    }
    newClient.setNotificationEmails(action.notificationEmails);
    // includeAll set to true enables notifications for every brand. A missing filter, or
    // includeAll null or false, leads to the brand-list branch; with no filter at all the set
    // stays empty.
    newClient.setNotificationsEnabled((action.messageFilter != null) && Boolean.TRUE.equals(action.messageFilter.includeAll));
    if (!newClient.isNotificationsEnabled()) {
      final Set<Brand> subscribed = new HashSet<Brand>();
      if (action.messageFilter != null) {
        // Assumes brandSet is non-null whenever messageFilter is present.
        for (final MessageFilterBrand brand : action.messageFilter.brandSet) {
          // Unknown codes are skipped with a warning, so a list holding only unknown codes leaves
          // an empty set and only brandless notifications pass.
          final Brand obj = Brand.getByUser24(brand.code);
          if (obj != null) {
            subscribed.add(obj);
          } else {
            MessengerProtocol.logger.warn("Messenger registration contains unknown brand filter for {}", brand.code);
          }
        }
      }
      newClient.setRecipients(subscribed);
    }
    // Captured before the assignment because the update offer goes only with the first
    // registration on this connection.
    final boolean isNewClient = this.client == null;
    this.client = newClient;

    // client is set above, so send() no longer drops messages. The queue order is: OK reply with
    // the client's request id, then server status, then an optional update offer, then buffered
    // notifications.
    sendOkResponse(requestId);
    sendServerStatus();
    if (isNewClient) {
      sendUpdateMessage();
    }

    // Each buffered notification passes through the same brand filter as live ones, using the
    // settings just stored. The list is cleared under the lock that sendNotification uses to add
    // to it.
    synchronized (this.pendingNotifications) {
      for (final Notification notification : this.pendingNotifications) {
        sendNotificationInternal(notification);
      }
      this.pendingNotifications.clear();
    }
  }

  /**
   * Queues no reply. stop() interrupts this reader thread, so its loop exits once this returns.
   */
  private void handleCloseConnection(final CloseConnectionAction action, final String requestId) {
    MessengerProtocol.logger.debug("handleCloseConnectionAction() - Calling stop() for " + toString());
    stop();
  }

  /**
   * The reply echoes the client's request id so the client can match it. Before registration
   * send() drops it.
   */
  private void handleAliveCheck(final AliveCheckAction action, final String requestId) {
    sendOkResponse(requestId);
  }

  /**
   * Does nothing before registration, since the brand names are localized with the client's
   * locale.
   */
  private void handleListMessageFilter(final ListMessageFilterAction action, final String requestId) {
    if (this.client == null) {
      return;
    }
    final Set<Brand> brands = BrandRegistry.getAvailableBrands(this.registry);
    final AvailableMessageFilterAction aMessage = new AvailableMessageFilterAction();
    for (final Brand brand : brands) {
      // Names are looked up under "brand." plus the brand code, the same keys used for
      // notification titles.
      final String bname = this.registry.getMessage(this.client.getLocale(), "brand." + brand.user24Code(), new Object[0]);
      aMessage.brandSet.add(new MessageFilterBrand(brand.user24Code(), bname));
    }
    send(aMessage, requestId);
  }

  private void handleResponse(final ResponseAction action) {
    // Responses from the client are not processed
  }

  // Outgoing worker thread
  final void runOutgoingLoop() {
    // Writes messages strictly in queue order. An interrupt during take() sets the flag again and
    // the loop condition then exits; messages still queued are dropped.
    try {
      Writer writer;
      try {
        writer = new OutputStreamWriter(this.socket.getOutputStream(), "UTF-8");
      } catch (final IOException e) {
        MessengerProtocol.logger.warn("Error opening the connection's OutputStream, stopping worker thread", e);
        return;
      }
      while (!Thread.currentThread().isInterrupted()) {
        MessengerMessage message;
        try {
          message = this.outgoingQueue.take();
        } catch (final InterruptedException e) {
          Thread.currentThread().interrupt();
          continue;
        }
        // A marshalling or write failure ends the loop, which then stops the whole connection.
        if (!writeMessage(writer, message)) {
          break;
        }
      }
      if (!Thread.currentThread().isInterrupted()) {
        MessengerProtocol.logger.debug("Calling stop() since thread for outgoing messages is not interrupted: " + toString());
        stop();
      }
    } catch (final Throwable e) {
      MessengerProtocol.logger.error("Messenger: got exception!", e);
    } finally {
      MessengerProtocol.logger.info("Stopped worker thread for outgoing data");
    }
  }

  /**
   * Marshals into a string first, so a JAXB failure writes nothing to the socket. The terminator
   * follows the XML, and flush pushes both out at once because OutputStreamWriter buffers. Returns
   * false on either failure.
   */
  private boolean writeMessage(final Writer writer, final MessengerMessage message) {
    final StringWriter aStringWriter = new StringWriter();
    try {
      this.marshaller.marshal(message, aStringWriter);
    } catch (final JAXBException e) {
      MessengerProtocol.logger.warn("Error generating XML message, closing socket", e);
      return false;
    }

    try {
      // Responses are logged after sending to the keep-alive logger; all other actions are logged
      // before sending to the communication log.
      if (!(message.action instanceof ResponseAction))
        ConnMessCommLogger.debug("MessengerProtocol.writeMessage() - Sending XML message to Messenger: \n" +
            aStringWriter.toString());
      writer.write(aStringWriter.toString());
      writer.write(MESSAGE_TERMINATOR);
      writer.flush();
    } catch (final IOException e) {
      MessengerProtocol.logger.warn("Error sending XML separator character, closing socket", e);
      return false;
    }
  
    if (message.action instanceof ResponseAction)
      ConnMessKeepAliveLogger.debugFormatted("MessengerProtocol.writeMessage() - " +
          "Sent response message OK: %s", new Object[] { aStringWriter.toString() });
    
    return true;
  }

  /**
   * Silently drops the action when no client has registered or the socket is closed, so callers
   * need no checks. A null request id gets a fresh random one, while replies pass the client's id
   * through.
   */
  private void send(final AbstractAction action, String requestId) {
    if (this.client == null) {
      return;
    }
    if (this.socket.isClosed()) {
      return;
    }

    if (requestId == null) {
      requestId = generateRequestId();
    }
    final MessengerMessage message = new MessengerMessage();
    message.version = "2.0";
    message.requestId = requestId;
    message.action = action;
    this.outgoingQueue.offer(message);
  }

  /**
   * Ten random alphanumeric characters; uniqueness is not checked.
   */
  private String generateRequestId() {
    return RandomStringUtils.randomAlphanumeric(10);
  }

  private void sendOkResponse(final String requestId) {
    final ResponseAction aResponse = new ResponseAction();
    aResponse.code = "OK";
    send(aResponse, requestId);
  }

  /**
   * Only queues, so it returns before anything is written, and the message is dropped before
   * registration.
   */
  public void sendOrderFinished(final String trackingId) {
    ConnMessCommLogger.debug("MessenegerProtocol.sendOrderFinished() - TrackingId: " + trackingId);
    final NotificationOrderFinishedAction aMessage = new NotificationOrderFinishedAction();
    aMessage.trackingId = trackingId;
    send(aMessage, null);
  }

  /**
   * The first switch picks the code and the second picks the text. For example,
   * RELAY_NO_CREDENTIALS gives S02 with the status's own message, and OK gives S00 with the
   * localized "connector.ready" text. RELAY_CONNECTING returns from the first switch, so nothing
   * is sent.
   */
  public void sendServerStatus() {
    if (this.client == null) {
      return;
    }

    final ServerStatusAction status = new ServerStatusAction();
    final Result2 connStatus = this.server.getStatus();
    switch (connStatus.getStatus()) {
    case OK:
      status.code = "S00";
      break;
    case ERROR:
    case RELAY_AUTHENTICATION_ERROR:
    case RELAY_CORRUPT_PASSWORD:
    case RELAY_NO_CREDENTIALS:
    case RELAY_NO_FREE_LICENSE:
    case RELAY_DUPLICATE_SESSION:
    case RELAY_NO_ROUTE_TO_HOST:
    case RELAY_TEMPORARY_IO_PROBLEM:
    case ORDER_CLIENT_NOT_FOUND:
    case PARTSLINK24_NOT_CONNECTED:
      status.code = "S02";
      break;
    case ORDER_LOCATION_ERROR:
      status.code = "S03";
      break;
    case RELAY_CONNECTING:
      return;
    case WARNING:
    // WARNING and any status not listed above get S01.
    default:
      status.code = "S01";
      break;
    }
    // ERROR and WARNING use the status message when it is not blank; otherwise they use the
    // localized generic description.
    switch (connStatus.getStatus()) {
    case OK:
      status.message = this.registry.getMessage(this.client.getLocale(),
          "connector.ready", new Object[0]);
      break;
    case ERROR:
    case WARNING:
      if (StringUtils.isNotBlank(connStatus.getMessage())) {
        status.message = connStatus.getMessage();
      } else {
        status.message = this.registry.getMessage(this.client.getLocale(),
            "messenger.status.ERROR.description", new Object[0]);
      }
      break;
    case RELAY_AUTHENTICATION_ERROR:
    case RELAY_CORRUPT_PASSWORD:
    case RELAY_NO_CREDENTIALS:
    case RELAY_NO_FREE_LICENSE:
    case RELAY_DUPLICATE_SESSION:
    case RELAY_NO_ROUTE_TO_HOST:
    case RELAY_TEMPORARY_IO_PROBLEM:
    case ORDER_CLIENT_NOT_FOUND:
    case ORDER_LOCATION_ERROR:
    case PARTSLINK24_NOT_CONNECTED:
      // Passed through as is and may be null.
      status.message = connStatus.getMessage();
      break;
    case RELAY_CONNECTING:
      return;
    // Statuses not listed, such as a newly added enum value, get the localized generic
    // description.
    default:
      status.message = this.registry.getMessage(this.client.getLocale(),
          "messenger.status.ERROR.description", new Object[0]);
      break;
    }

    StatusChangeLogger.debug("Current status code: " + connStatus.getStatus() + " --> Sending: " + status.code + " - " + status.message);
    send(status, null);
  }

  /**
   * Offers an update only when three things hold: the server has an update file, the component
   * update level is known, and the client version is missing or compares below the server value.
   */
  private void sendUpdateMessage() {
    if (this.client == null)
      return;
    
    if (!this.server.isUpdateAvailable()) {
      MessengerProtocol.logger.info("No update message sent, because there is no update file");
      return;
    }

    final ComponentInfo info = this.server.getCommHandler();
    if ((info == null) || (info.updateLevel == null)) {
      MessengerProtocol.logger.warn("No update message sent, because no component update level available");
      return;
    }

    // The client version is compared with the string from getAddress(). A null client version
    // always counts as outdated.
    final String serverVer = this.server.getAddress();
    final String clientVer = this.client.getVersion();
    if ((clientVer != null) && (VersionComparator.compareVersions(clientVer, serverVer) >= 0)) {
      MessengerProtocol.logger.info(
          "No update message sent to '{}', because client version {} is up-to-date (server version {})",
          new Object[] { this.client.getHostname(), clientVer, serverVer });
      return;
    }

    try {
      final SoftwareUpdateAction update = new SoftwareUpdateAction();
      update.updateLevel = info.updateLevel;
      // The download host is this machine's canonical name, the port comes from a setting and the
      // path is fixed. If the local host cannot be resolved, this is logged and no update is
      // queued.
      update.httpHost = InetAddress.getLocalHost().getCanonicalHostName();
      update.httpPort = Integer.toString(this.registry.getSetting(Setting.messengerUpdatePort));
      update.httpPath = "/" + "COMbox-Messenger-Setup.exe";
      send(update, null);
      MessengerProtocol.logger.info("Client on '{}' has update level {}, sent update request for level {}",
          new Object[] { this.client.getHostname(), clientVer, serverVer });
    } catch (final UnknownHostException e) {
      MessengerProtocol.logger.error("Could not determine local host name", e);
    }
  }

  /**
   * Checks client and buffers under the list's lock, the same lock handleRegisterClient holds
   * while flushing. Before registration it buffers, afterwards it sends directly.
   */
  public void sendNotification(final Notification notification) {
    synchronized (this.pendingNotifications) {
      if (this.client == null) {
        this.pendingNotifications.add(notification);
        ConnMessCommLogger.debug("MessenegerProtocol.sendNotification() - Notification added to buffer: " + notification.trackingId);
      } else {
        sendNotificationInternal(notification);
      }
    }
  }

  /**
   * Passes each entry to sendNotification in list order; a null list throws NullPointerException.
   */
  public void sendNotifications(final List<Notification> noteList) {
    for (final Notification note : noteList) {
      sendNotification(note);
    }
  }

  /**
   * Skips notifications for unsubscribed brands. Otherwise it queues the notification and e-mails
   * the same title and body. notification.order must be non-null.
   */
  private void sendNotificationInternal(final Notification notification) {
    if (this.client == null) {
      return;
    }
    if (!isBrandSubscribed(notification.order.brand)) {
      return;
    }

    final NotificationAction message = new NotificationAction();
    message.timestamp = notification.created;
    message.brand = (notification.order.brand != null) ? notification.order.brand.user24Code() : null;
    message.trackingId = notification.trackingId;
    message.title = buildNotificationTitle(notification.order);
    message.body = buildNotificationBody(notification.order);
    send(message, null);
    ConnMessCommLogger.debug("MessenegerProtocol.sendNotificationInternal() - Notification sent: ID = " + notification.trackingId);
    sendNotificationEmail(notification, message.title, message.body);
  }

  /**
   * A null brand always passes, as does includeAll. Otherwise the brand must be in the registered
   * set. For example, with set {A} and includeAll false, brand B is filtered out while brand A and
   * a null brand pass.
   */
  private boolean isBrandSubscribed(final Brand brand) {
    return (this.client != null)
        && ((brand == null) || this.client.isNotificationsEnabled()
            || this.client.getRecipients().contains(brand));
  }

  /**
   * Any order type other than ORDER uses the offer title key. The brand's localized name, or ""
   * without a brand, fills the first argument. client must be non-null, which the caller ensures.
   */
  private String buildNotificationTitle(final OrderInfo note) {
    String titleKey;
    if (note.orderType == OrderType.ORDER) {
      titleKey = "messenger.notification.order.title";
    } else {
      titleKey = "messenger.notification.offer.title";
    }
    String brandName = (note.brand != null)
        ? this.registry.getMessage(this.client.getLocale(), "brand." + note.brand.user24Code(), new Object[0]) : "";
    return this.registry.getMessage(this.client.getLocale(), titleKey, new Object[] { brandName });
  }

  /**
   * Fills the description (empty when null) and the order id as the message arguments.
   */
  private String buildNotificationBody(final OrderInfo note) {
    return this.registry.getMessage(this.client.getLocale(), "messenger.notification.body", new Object[] {
        Optional.ofNullable(note.description).orElse(""), note.orderId });
  }

  /**
   * E-mails each configured address at most once per Notification object. Addresses are recorded
   * in emailsSent before sending, so a later call with the same object skips them, even if the
   * send below failed.
   */
  private void sendNotificationEmail(final Notification notification, final String title,
      final String body) {
    if (this.client == null) {
      return;
    }

    final TemplateConsumer sender = this.server.getContext()
        .getService(TemplateConsumer.class);
    // When no template service is registered, no e-mail is sent and nothing is logged.
    if (sender == null) {
      return;
    }

    final Set<String> recipients = this.client.getNotificationEmails();

    MessengerTemplate template;
    try {
      // Any creation failure, including a failed cast, is logged and aborts the e-mail.
      template = (MessengerTemplate) TemplateFactory.create(3);
    } catch (final Exception ex) {
      MessengerProtocol.logger.error("Could not send email. No instance created for templateId '3'", ex);
      return;
    }
    for (final String aReceiver : recipients) {
      if (!notification.emailsSent.contains(aReceiver)) {
        notification.emailsSent.add(aReceiver);
        template.addValue(aReceiver);
      }
    }

    // Nothing remains when no addresses are configured or every one was already recorded.
    if (template.getValues().isEmpty()) {
      return;
    }

    template.setNotificationTitle(title);
    template.setNotificationBody(body);
    template.setUserLogin(this.client.getDomain());
    template.setHost(this.client.getHostname());
    template.setLocale(this.client.getLocale());
    try {
      sender.accept(template);
      ConnMessCommLogger.debug("Email notification sent: ID = " + notification.trackingId);
    } catch (final ConnectorException e) {
      MessengerProtocol.logger.error("Error sending email to '" + template.getValues() + "'", e);
    }
  }

  /**
   * Used in debug logs; before registration it shows "null" for both fields.
   */
  @Override
  public String toString() {
    final String client = (this.client == null) ? "null" : this.client.getHostname();
    final String domain = (this.client == null) ? "null" : this.client.getDomain();
    return "MessengerProtocol [hostname='" + client + "', hostuser='" + domain + "']";
  }
}
