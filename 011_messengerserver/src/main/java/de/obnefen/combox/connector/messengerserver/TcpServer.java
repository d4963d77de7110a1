package de.obnefen.combox.connector.messengerserver;

import de.obnefen.combox.connector.Setting;
import de.obnefen.combox.log.ConnMessCommLogger;
import de.obnefen.combox.support.UtcDates;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class handles MessengerServer connections to get the proper service up
 * and running.
 */
public class TcpServer
{
    private static final Logger LOG = LoggerFactory.getLogger(TcpServer.class);

    private ServerSocket serverSocket;

    private Thread acceptThread;

    /**
     * The clients set is guarded by its own monitor, not by this object. It holds only clients
     * whose workers have started.
     */
    private Set<MessengerProtocol> clients;

    private MessengerState context;

    private NotificationQueue notificationBuffer;

    public TcpServer(MessengerState context)
    {
        this.context = context;

        clients = new HashSet<MessengerProtocol>();
        notificationBuffer = new NotificationQueue(context.getContext());
    }

    /**
     * Reloads the notification buffer settings. If the server is already
     * running and the port has changed, it is restarted using the new port.
     */
    public synchronized void onSettingsChanged()
    {
        // reload settings of the notificationBuffer
        notificationBuffer.reload();

        final int port = context.getContext().getValue(Setting.messengerPort);

        if (serverSocket != null && serverSocket.getLocalPort() != port)
        {
            LOG.debug("settingsChanged() - reopening socket since port has changed: old {}, new {}",
                    serverSocket.getLocalPort(), port);
            close();
            open();
        }
    }

    /**
     * Creates a ServerSocket unless already open and starts a thread to
     * wait for new connections from MessengerServers to handle.
     */
    public synchronized void open()
    {
        if (serverSocket == null)
        {
            final int port = context.getContext().getValue(Setting.messengerPort);
            try
            {
                LOG.debug("Opening TCP socket on port {} ...", port);
                // If this fails, no accept thread is started and isOpen() stays false.
                serverSocket = new ServerSocket(port);
            }
            catch (IOException e)
            {
                LOG.error("Error opening TCP Socket for port " + port + "\n" + e);
                serverSocket = null;

                return;
            }
        }

        if (acceptThread == null)
        {
            // create a thread to accept new connections
            acceptThread = new TcpAcceptThread(this, "TCP Connection Accepter Thread");
            acceptThread.start();
        }
    }

    /**
     * If the server is currently running (i.e. the ServerSocket and accept
     * thread is open, this method closes the socket, interrupts the accept
     * thread and waits for it to terminate. Also disconnects and frees all
     * connected clients.
     */
    public synchronized void close()
    {
        LOG.debug("Closing socket, stopping clients and terminationg connection accepter thread ...");

        // The accept thread is interrupted and its socket closed before join(), because closing
        // the socket is what unblocks accept().
        if (acceptThread != null)
        {
            acceptThread.interrupt();
        }

        if (serverSocket != null)
        {
            try
            {
                serverSocket.close();
            }
            catch (IOException ioe)
            {
                LOG.error("Error closing TCP socket", ioe);
            }
            serverSocket = null;
        }

        synchronized (clients)
        {
            // Clients are stopped and dropped here, so a reopened server starts with an empty set.
            for (MessengerProtocol client : clients)
            {
                client.stop();
            }
            clients.clear();
        }

        if (acceptThread != null)
        {
            try
            {
                acceptThread.join();
            }
            catch (InterruptedException ie)
            {
                // The interrupt flag is restored, and acceptThread is cleared even if the join was
                // cut short.
                Thread.currentThread().interrupt();
            }
            acceptThread = null;
        }

        LOG.debug("TCP socket closing finished");
    }

    /**
     * This method waits to accept incoming TCP connections on the ServerSocket
     * managed by this class and allocates the proper resources to handle
     * requests and notifications for the MessengerServer.
     * 
     * Exceptions are handled by closing the client socket connection (not the
     * server socket).
     */
    final void acceptConnections()
    {
        // A local copy is used because close() sets the field to null while accept() may still be
        // blocking.
        final ServerSocket serverSocket = this.serverSocket;
        final Thread thisThread = Thread.currentThread();
        while (!thisThread.isInterrupted() && !serverSocket.isClosed())
        {
            // allocate socket connection and handlers
            Socket socket = null;
            try
            {
                socket = serverSocket.accept();
            }
            catch (IOException ioe)
            {
                if (serverSocket.isClosed())
                {
                    ConnMessCommLogger.debug("Socket connection failed, because socket is closed");
                    // Continuing here returns to the loop condition, which then exits because the
                    // socket is closed.
                    continue;
                }
                LOG.warn("Error accepting TCP connection, ignoring it", ioe);
            }

            if (socket != null)
            {
                LOG.debug("Incoming SocketConnection from '{}'", socket.getInetAddress().toString());

                // remove clients that are no longer connected
                cleanupClients();

                // if the maximum number of connections has already been established,
                // no new connection will be accepted ...
                final int connectionPoolSize = context.getContext().getValue(Setting.messengerPoolSize);
                ConnMessCommLogger.debugFormatted("Currently connected clients: %d, connectionPoolSize: %d",
                        new Object[] { clients.size(), connectionPoolSize });
                // With a pool size of 5 and 5 live clients, the sixth connection is closed right
                // after it is accepted.
                if (clients.size() >= connectionPoolSize)
                {
                    LOG.warn("Had to refuse an incoming connection from '{}' as the maximum of {} was already hit",
                            socket.getInetAddress().toString(), connectionPoolSize);
                    try
                    {
                        socket.close();
                        ConnMessCommLogger.debug("connection closed, because clients.size() >= connectionPoolSize");
                    }
                    catch (IOException ioe)
                    {
                        LOG.info("Error closing refused connection", ioe);
                    }
                    continue;
                }

                try
                {
                    ConnMessCommLogger.debug("Creating new MessengerProtocol-Client");
                    MessengerProtocol client = new MessengerProtocol(socket, context);
                    ConnMessCommLogger.debug("Starting new client ...");
                    // Workers are started and the buffered notifications sent before registration,
                    // so a new client receives the backlog. A MessengerException in any of these
                    // steps leaves the client unregistered and closes its socket.
                    client.startWorkers();
                    ConnMessCommLogger.debug("Trying to send notifications ...");
                    client.sendNotifications(notificationBuffer.getAll());
                    synchronized (clients)
                    {
                        ConnMessCommLogger.debug("Adding new client to client set ...");
                        clients.add(client);
                        LOG.debug("Messenger client registered. Active clients: " + clients.size());

                        // The time is written and then read back only for logging, so the log
                        // shows what the context actually stored.
                        context.getContext().setValue(Setting.lastRegistrationTime,
                                System.currentTimeMillis());
                        final Long timeStamp =
                                context.getContext().getValue(Setting.lastRegistrationTime);

                        if (timeStamp != null)
                        {
                            ConnMessCommLogger.debug("New messengerLastRegistrationTime: "
                                    + UtcDates.formatUtcDateTimeMillis(timeStamp));
                        }
                        LOG.debug("Active clients including '{}': {}", socket.getInetAddress().toString(),
                                clients.size());
                    }
                }
                catch (MessengerException me)
                {
                    try
                    {
                        LOG.warn("Closing connection after MessengerException ...");
                        socket.close();
                    }
                    catch (IOException ioe)
                    {
                        LOG.error("Error closing connection", ioe);
                    }
                }
            }
        }
    }

    /**
     * Removes connections which have been closed while not being used.
     */
    private void cleanupClients()
    {
        ConnMessCommLogger.debug("cleanupClients() - Registered clients: " + clients.size());

        synchronized (clients)
        {
            for (final Iterator<MessengerProtocol> it = clients.iterator(); it.hasNext();)
            {
                final MessengerProtocol client = it.next();

                if (!client.isConnected())
                {
                    LOG.debug("cleanupClients() - Removing not connected client: " + client.toString());
                    client.stop();
                    it.remove();

                    LOG.debug("cleanupClients() - Registered clients after removal: " + clients.size());
                }
            }
        }
    }

    /**
     * Notifications without a tracking id are not buffered. They reach only the clients connected
     * right now and are never resent.
     */
    public void sendNotification(Notification notification)
    {
        if (notification.trackingId != null)
        {
            // notifications with a tracking id are buffered so they can be sent again
            notificationBuffer.add(notification);
            ConnMessCommLogger.debug("CommunicationHandler.sendNotification() - Notification added to notificationBuffer: ID = "
                    + notification.trackingId);
        }

        // send to all active clients
        synchronized (clients)
        {
            // here cleanup clients (note this can also be done in other places)
            cleanupClients();

            // send notification to all clients
            for (final MessengerProtocol client : clients)
            {
                client.sendNotification(notification);
                ConnMessCommLogger.debug("CommunicationHandler.sendNotification() - Notification sent: ID = "
                        + notification.trackingId);
            }
        }
    }

    public void triggerRepetitiveNotifications()
    {
        // The due list is sent to every client, even when it is empty.
        final List<Notification> queue = notificationBuffer.getDueForResend();
        ConnMessCommLogger.debug("CommunicationHandler.triggerRepetitiveNotifications(): " + queue.size());
        

        // send to all active clients
        synchronized (clients)
        {
            // here cleanup clients (note this can also be done in other places)
            cleanupClients();

            // send notification to all clients
            for (final MessengerProtocol client : clients)
            {
                client.sendNotifications(queue);
            }
        }
    }

    public void removeNotification(String trackingId)
    {
        ConnMessCommLogger.debug("CommunicationHandler.removeNotification() - trackingId: " + trackingId);

        // remove from buffer
        notificationBuffer.removeByTrackingId(trackingId);

        // removing notification in MessengerServer
        synchronized (clients)
        {
            for (final MessengerProtocol client : clients)
            {
                client.sendOrderFinished(trackingId);
            }
        }
    }

    /**
     * Only the buffer is emptied. Connected clients are not told.
     */
    public void clearNotifications()
    {
        ConnMessCommLogger.debug("CommunicationHandler.clearNotifications()");

        notificationBuffer.clear();
    }

    /**
     * Each remaining connected client is sent the current server status.
     */
    public void resetClients()
    {
        synchronized (clients)
        {
            // here cleanup clients (note this can also be done in other places)
            cleanupClients();

            // send server status to all clients
            for (final MessengerProtocol client : clients)
            {
                client.sendServerStatus();
            }
        }
    }

    /**
     * Returns if the TCP socket is open and accepting client connections.
     * 
     * @return True if connections are currently being accepted.
     */
    public boolean isOpen()
    {
        return (serverSocket != null);
    }

    /**
     * Returns the number of currently registered clients.
     * 
     * @return Number of clients.
     */
    public int getClientCount()
    {
        return clients.size();
    }
}
