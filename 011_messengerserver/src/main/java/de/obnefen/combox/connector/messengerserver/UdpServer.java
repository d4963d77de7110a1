package de.obnefen.combox.connector.messengerserver;

import de.obnefen.combox.connector.Setting;
import de.obnefen.combox.log.ConnMessCommLogger;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class handles MessengerServer UDP requests to get the proper service up
 * and running.
 */
public class UdpServer
{
    private static final Logger LOG = LoggerFactory.getLogger(UdpServer.class);

    private DatagramSocket socket;

    private Thread receiverThread;

    private MessengerState context;

    /**
     * The context must provide Setting.messengerPort as an Integer; every open and
     * restart reads the port from it.
     */
    public UdpServer(MessengerState context)
    {
        this.context = context;
    }

    /**
     * Restarts the server socket if the configured port has changed.
     */
    public synchronized void onSettingsChanged()
    {
        // Only restarts a socket that is already open. If the socket is closed, a port change
        // takes effect at the next open().
        final int port = context.getContext().getValue(Setting.messengerPort);

        if (socket != null && socket.getLocalPort() != port)
        {
            close();
            open();
        }
    }

    /**
     * Opens a DatagramSocket unless already open and starts a thread to
     * receive UDP request datagrams on this socket.
     */
    public synchronized void open()
    {
        if (socket == null)
        {
            final int port = context.getContext().getValue(Setting.messengerPort);
            try
            {
                // If opening fails, the method returns before the receiver thread is created, so
                // isOpen() stays false and nothing listens.
                socket = new DatagramSocket(port);
                LOG.debug("Opened UDP socket on port {} successfully", port);
            }
            catch (SocketException e)
            {
                LOG.error("Error opening UDP Socket for port " + port + ", server will not be visible in network\n" + e);
                socket = null;

                return;
            }
        }
        if (receiverThread == null)
        {
            // create a thread to receive requests
            receiverThread = new UdpReceiverThread(this, "UDP Receiver Thread");
            receiverThread.start();
        }
    }

    /**
     * If the server is currently running (i.e. the DatagramSocket and receiver
     * thread is open, this method closes the socket, interrupts the reception
     * thread and waits for it to terminate.
     */
    public synchronized void close()
    {
        // The order matters. The interrupt is set first so the loop exits, and closing the socket
        // unblocks the pending receive(). Only then can join() return.
        if (receiverThread != null)
        {
            receiverThread.interrupt();
        }

        if (socket != null)
        {
            socket.close();
            socket = null;
        }

        if (receiverThread != null)
        {
            try
            {
                receiverThread.join();
            }
            catch (InterruptedException ie)
            {
                // The interrupt flag is restored for the caller. The thread reference is still
                // cleared, so a later open() starts a new receiver.
                Thread.currentThread().interrupt();
            }
            receiverThread = null;
        }

        LOG.debug("Closed UDP socket");
    }

    /**
     * This method waits to receive UDP request datagrams on the DatagramSocket
     * managed by this class and answers each accepted request with an "OK"
     * datagram.
     */
    final void receiveLoop()
    {
        // A local copy is used because close() sets the field to null while this loop may still be
        // inside receive().
        final DatagramSocket datagramSocket = socket;
        final Thread thisThread = Thread.currentThread();
        while (!thisThread.isInterrupted())
        {
            try
            {
                // Datagrams longer than 256 bytes are truncated. Their content is never inspected,
                // since any accepted datagram gets the same reply.
                final byte[] buf = new byte[256];
                final DatagramPacket dp = new DatagramPacket(buf, buf.length);

                datagramSocket.receive(dp);

                final InetAddress clientInetAddress = dp.getAddress();
                final int clientPort = dp.getPort();

                if (isIgnoredRequest(clientInetAddress, clientPort))
                {
                    LOG.warn("Ignored request from {}, port {}", clientInetAddress, clientPort);
                    continue;
                }

                final byte[] responseBuf = "OK".getBytes();
                final DatagramPacket responseDp = new DatagramPacket(responseBuf, responseBuf.length, clientInetAddress,
                        clientPort);

                datagramSocket.send(responseDp);

                ConnMessCommLogger.debugFormatted("Sent UDP response to %1$s, port %2$s",
                        new Object[] { clientInetAddress, clientPort });
            }
            catch (IOException ioe)
            {
                // After close(), receive() fails on the closed socket. That failure is expected
                // and not logged, and the loop then ends on the interrupt flag.
                if (!datagramSocket.isClosed())
                {
                    LOG.warn("Error receiving UDP datagram, ignoring it", ioe);
                }
            }
        }
    }

    /**
     * Without this check, an "OK" sent from this socket to a loopback address on the same port
     * would come back in and be answered again, over and over.
     */
    private boolean isIgnoredRequest(InetAddress clientInetAddress, int clientPort)
    {
        // ignore datagrams coming from a loopback address on this server's own port
        if (clientInetAddress != null && clientInetAddress.isLoopbackAddress())
        {
            final int port = context.getContext().getValue(Setting.messengerPort);
            if (port == clientPort)
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns if the UDP socket is open.
     * 
     * @return True if the socket is currently open.
     */
    public boolean isOpen()
    {
        return (socket != null);
    }
}
