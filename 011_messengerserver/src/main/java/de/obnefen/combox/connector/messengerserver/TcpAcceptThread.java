package de.obnefen.combox.connector.messengerserver;

/**
 * Thread running the connection accept loop of a {@link TcpServer}.
 */
class TcpAcceptThread extends Thread
{
    final TcpServer server;

    TcpAcceptThread(TcpServer server, String name)
    {
        super(name);
        this.server = server;
    }

    /** {@inheritDoc} */
    @Override
    public void run()
    {
        // This returns when the server socket is closed or the thread is interrupted.
        server.acceptConnections();
    }
}
