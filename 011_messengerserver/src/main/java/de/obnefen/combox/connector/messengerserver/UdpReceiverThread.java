package de.obnefen.combox.connector.messengerserver;

/**
 * Thread running the receive loop of a {@link UdpServer}.
 */
class UdpReceiverThread extends Thread
{
    final UdpServer server;

    UdpReceiverThread(UdpServer server, String name)
    {
        super(name);
        this.server = server;
    }

    /** {@inheritDoc} */
    @Override
    public void run()
    {
        // This returns only after the server's close() interrupts the thread and closes the
        // socket.
        server.receiveLoop();
    }
}
