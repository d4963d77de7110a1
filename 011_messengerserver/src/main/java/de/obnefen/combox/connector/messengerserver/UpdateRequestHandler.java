package de.obnefen.combox.connector.messengerserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * HTTP handler delegating to the update server.
 */
class UpdateRequestHandler implements HttpHandler {

   /** Update server delegate. */
   final UpdateServer updateServer;

   /**
    * New instance.
    * 
    * @param updateServer Update server delegate
    */
   UpdateRequestHandler(UpdateServer updateServer) {
      this.updateServer = updateServer;
   }

   @Override
   public void handle(HttpExchange httpExchange) {
      // Every request under "/" lands here. Filtering by method and path happens in the update
      // server.
      updateServer.serveUpdateFile(httpExchange);
   }
}
