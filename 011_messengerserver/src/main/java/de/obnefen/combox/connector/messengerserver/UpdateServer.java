package de.obnefen.combox.connector.messengerserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import de.obnefen.combox.connector.Setting;
import de.obnefen.combox.support.ClassPathLocator;
import de.obnefen.combox.support.FileVersionReader;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;

import lombok.SneakyThrows;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * HTTP-Server, welcher die Update-Datei zum Download bereitstellt.
 */
public class UpdateServer {

   /** Logger. */
   private static final Logger logger = LoggerFactory.getLogger(UpdateServer.class);

   /**
    * Dateiname der Setup-Datei im Verzeichnis build.
    */
   private static final String setupFileName = "COMbox-Messenger-Setup.exe";

   /**
    * Pfad der Datei, so wie er vom Client angefragt wird.
    */
   private static final String setupFilePath = "/" + setupFileName;

   /** Maximalgroesse der Warteschlange. */
   private static final int backlog = 10;

   /** Plugin-Status. */
   private MessengerState state;

   /** Pfad zu der Setup-Datei. */
   private File updateFile;
   
   /** Lauscht auf HTTP-Anfragen. */
   private HttpServer httpServer;

   /**
    * Konstruktor.
    * 
    * @param state Plugin-Status
    */
   public UpdateServer(MessengerState state) {
      // Only the version is read here. If reading it fails, the update file is kept and the server
      // still starts, but the state keeps its default address.
      this.state = state;

      // UPDATE-File suchen und damit die Server-Version festlegen
      updateFile = findUpdateFile();
      if (updateFile != null) {
         try {
            String version = FileVersionReader.readFileVersion(updateFile);
            UpdateServer.logger.debug("Update version is " + version);
            state.setAddress(version);
         } catch (Exception e) {
            UpdateServer.logger.error("Error in version compare", e);
            return;
         }
      }
   }

   /**
    * Startet den Update-Server.
    */
   public synchronized void start() {
      // Without an update file nothing is started, and isReady still reports true in that case.
      if (updateFile == null) {
         return;
      }

      int port = state.getContext().getSetting(Setting.messengerUpdatePort);

      try {
         // The backlog limits pending connections to 10. The context "/" accepts every path; the
         // exact path check happens in serveUpdateFile.
         httpServer = HttpServer.create(new InetSocketAddress(port), UpdateServer.backlog);
         httpServer.createContext("/", new UpdateRequestHandler(this));
         httpServer.start();

         UpdateServer.logger.debug("HTTP server for update file '{}' is listening on port {}", updateFile.getName(), port);
      } catch (IOException e) {
         UpdateServer.logger.error("Error creating HTTP server on port " + port + ", download for update files will not be available\n" + e);
         // Leaving httpServer null makes isReady false, which the plugin reports as a warning.
         httpServer = null;
      }
   }

   /**
    * Stoppt den HTTP-Server.
    */
   public synchronized void stop() {
      if (httpServer != null) {
         // A delay of 0 stops the server at once, without waiting for running downloads to finish.
         httpServer.stop(0);
         httpServer = null;
         UpdateServer.logger.debug("HTTP server for update files stopped");
      }
   }

   /**
    * Stoppt den Server und startet in bei Bedarf erneut.
    */
   public synchronized void restart() {
      int port = state.getContext().getSetting(Setting.messengerUpdatePort).intValue();

      // The server is restarted only when it is running on a port other than the configured one. A
      // server that is not running, for example after a failed bind, is not started here.
      if (httpServer != null && httpServer.getAddress().getPort() != port) {
         stop();
         start();
      }
   }

   /**
    * Handler method for configured update request URL.
    * 
    * @param exchange HTTP request and response
    */
   @SneakyThrows
   final void serveUpdateFile(HttpExchange exchange) {
      // @SneakyThrows lets an IOException from writing the response propagate out of the handler
      // without a throws clause.
      try {
         String method = exchange.getRequestMethod();
         String path = exchange.getRequestURI().getPath();
         UpdateServer.logger.debug("Incoming request {} '{}' from '{}'", method, path, exchange.getRemoteAddress());

         if (updateFile == null) {
            UpdateServer.logger.debug("No update file available for download");
            // Early returns send no response headers, and the finally block still closes the
            // exchange.
            return;
         }

         // The method is compared case-insensitively and the path exactly, so only
         // "/COMbox-Messenger-Setup.exe" is served.
         if (!"GET".equalsIgnoreCase(method) || !setupFilePath.equals(path)) {
            UpdateServer.logger.warn("Ignoring invalid request: method {}, path '{}'", method, path);
            return;
         }
         exchange.getResponseHeaders().add("Content-Type", "application/octet-stream");
         // The file length is sent as the content length, so the body written below must match the
         // file size exactly.
         exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, updateFile.length());

         OutputStream out = exchange.getResponseBody();
         InputStream in = new BufferedInputStream(new FileInputStream(updateFile));
         try {
            byte[] buf = new byte[1024];
            int num;
            while ((num = in.read(buf)) >= 0) {
               out.write(buf, 0, num);
            }
         } finally {
            // Only the input is closed here; the response body is closed together with the
            // exchange.
            in.close();
         }
      } finally {
         exchange.close();
      }
   }

   /**
    * Sucht nach einer Update-Server-Setup-Datei.
    * 
    * @return Setup-Datei oder <code>null</code>, wenn keine gefunden wurde
    */
   private File findUpdateFile() {
      // The setup file is looked up in the "build" directory found relative to this class.
      File path = ClassPathLocator.resolveDirectory("build", getClass());
      File file = new File(path, setupFileName);
      if (file.exists()) {
         UpdateServer.logger.debug("Found update file {}", file);
         return file;
      } else {
         UpdateServer.logger.warn("Couldn't find a update file, update server will not be available");
         return null;
      }
   }

   /**
    * Get update URL path.
    * 
    * @return Update path /COMbox-Messenger-Setup.exe 
    */
   public String getUpdatePath() {
      return setupFilePath;
   }

   /**
    * Get information, if a setup/update file is available.
    * 
    * @return true if an update file is available, false otherwise
    */
   public boolean hasUpdateFile() {
      return updateFile != null;
   }
   
   /**
    * Get readiness.
    * 
    * @return true if the update protocol is ready (HTTP server is running, or no update file is available)
    */
   public boolean isReady() {
      // This is also true when there is no update file, so a missing file does not turn into a
      // warning.
      return updateFile == null || httpServer != null;
   }

}
