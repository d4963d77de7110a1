/*
 * Adapts the JDK HttpServer callback to AdminServer: each exchange on its context goes straight to
 * AdminServer.route, which also closes it.
 */
package de.obnefen.combox.connector.configuration.handler;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * Calls
 * {@link AdminServer#route(com.sun.net.httpserver.HttpExchange)}
 */
class AdminServerHandler implements HttpHandler {

    final AdminServer adminServer;

    AdminServerHandler(AdminServer httpServer) {
        this.adminServer = httpServer;
    }

    @Override
    public void handle(HttpExchange httpExchange) {
        this.adminServer.route(httpExchange);
    }
}
