/*
 * Serves the connector version as a JAXB-marshalled ConnectorDataResponseXml, and applies CORS
 * rules based on the inherited allowedOrigins list. An OPTIONS preflight is answered with headers
 * only: 200 with allow headers for a listed origin, 403 otherwise. For any other method, a listed
 * Origin gets CORS headers, an unlisted one gets 403, and a request without Origin passes
 * unchecked. Then checkRequest must accept the exchange as "GET". The version comes from the
 * connectorVersion setting, or from a manifest file in the "rad" environment.
 */
package de.obnefen.combox.connector.serviceinterface.connectordata;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import de.obnefen.combox.connector.Connector;
import de.obnefen.combox.connector.Setting;
import de.obnefen.combox.connector.ServiceException;
import de.obnefen.combox.connector.serviceinterface.AbstractServiceHandler;
import de.obnefen.combox.connector.serviceinterface.ExchangeContext;
import de.obnefen.combox.connector.serviceinterface.message.connector.ConnectorDataResponseXml;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.Scanner;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ConnectorDataHandler extends AbstractServiceHandler {

  private static final Logger log = LoggerFactory.getLogger(ConnectorDataHandler.class);

  /**
   * Built once per handler instance; JAXBContext.newInstance can throw JAXBException, which is why
   * the constructor declares it.
   */
  private JAXBContext jaxbContext = JAXBContext.newInstance(ConnectorDataResponseXml.class);


  protected ConnectorDataHandler(Connector connector) throws JAXBException {
    super(connector);
  }

  // handle HTTP OPTIONS requests and CORS
  // handle HTTP GET request to service/connector-data. Return the connector version
  @Override
  protected void handleRequest(HttpExchange exchange) {
    try {

      // handle CORS Preflight Request

      if (exchange.getRequestMethod().equals("OPTIONS")) {
        Headers responseHeaders = exchange.getResponseHeaders();

        String origin = exchange.getRequestHeaders().getFirst("Origin");
        String accessControlHeaders = exchange.getRequestHeaders().getFirst("Access-Control-Request-Headers");

        // The origin must match an entry exactly, since List.contains compares with String.equals;
        // a missing Origin header is refused here, unlike on the GET path.
        if ((origin != null) && Arrays.asList(allowedOrigins).contains(origin)) {
          log.info("Origin known: '{}'. Access allowed.", origin);

          responseHeaders.add("Access-Control-Allow-Origin", origin);
          responseHeaders.add("Access-Control-Allow-Methods", "GET");

          if (accessControlHeaders != null) {
            responseHeaders.add("Access-Control-Allow-Headers", accessControlHeaders);
          }

          // A length of -1 tells HttpExchange that the response has no body.
          exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, -1);
        } else {
          log.warn("Origin unknown or missing: '{}'. Access forbidden.", origin);
          exchange.sendResponseHeaders(HttpURLConnection.HTTP_FORBIDDEN, -1);
        }
        return;
      }


      // handle CORS headers for the actual GET request

      Headers responseHeaders = exchange.getResponseHeaders();

      String origin = exchange.getRequestHeaders().getFirst("Origin");
      String accessControlHeaders = exchange.getRequestHeaders().getFirst("Access-Control-Request-Headers");

      // Clients that send no Origin header skip the CORS check and go straight to request
      // validation.
      if (origin != null) {
        if ((!Arrays.asList(allowedOrigins).contains(origin))) {
          log.warn("Origin unknown: '{}'. Access forbidden.", origin);
          exchange.sendResponseHeaders(HttpURLConnection.HTTP_FORBIDDEN, -1);
          return;
        } else {
          log.info("Origin known: '{}'. Access allowed.", origin);
          responseHeaders.add("Access-Control-Allow-Origin", origin);
          if (accessControlHeaders != null) {
            responseHeaders.add("Access-Control-Allow-Headers", accessControlHeaders);
          }
        }
      }


      // A null context ends handling here; nothing further is written by this method.
      ExchangeContext context = checkRequest(exchange, "GET");

      if (context == null) {
        return;
      }

      String connectorVersion = connector.getValue(Setting.connectorVersion);

      // Without a configured version, only the "rad" environment (from the de.obnefen.was.env
      // system property) falls back to the manifest. All others get 400. The manifest read can
      // still yield null.
      if (connectorVersion == null) {
        log.warn("COMbox connectors running as war file or startet within Docker containers do not support 'service/connector-data'");

        String env = System.getProperty("de.obnefen.was.env");
        boolean isRadEnv = "rad".equals(env);
        if (!isRadEnv) {
          exchange.sendResponseHeaders(HttpURLConnection.HTTP_BAD_REQUEST, -1);
          return;
        } else {
          // The manifest lookup can return null, and the response is then sent with a null
          // version.
          connectorVersion = readVersionFromManifest();
        }
      }

      log.debug("Connector version: " + connectorVersion);

      ConnectorDataResponseXml response = new ConnectorDataResponseXml();
      response.connectorVersion = connectorVersion;

      sendResponse(response, exchange, HttpURLConnection.HTTP_OK, context.iv, jaxbContext);

    } catch (IOException ex) {
      // IOException from sending is rethrown unchecked as ServiceException.
      throw new ServiceException("Error providing service message", ex);
    }
  }

  /*
   * Reads the Implementation-Version from the service plugin's manifest next to the working directory
   */
  private String readVersionFromManifest() {
    String version = null;
    String currentDir = System.getProperty("user.dir");
    log.debug("currentDir: " + currentDir);
    File manifestFile = new File(currentDir.substring(0, currentDir.lastIndexOf('\\')) + "/COMbox-Connector-ServicePlugin/Resources/META-INF-for-JAR/MANIFEST.MF");
    log.debug("Manifest file: " + manifestFile.getAbsolutePath());
    // A missing file is only logged; the Scanner constructor then throws FileNotFoundException,
    // which is caught below, so null is returned.
    if (!manifestFile.exists()) {
      log.error("File does not exist");
    }
    Scanner scanner = null;
    try {
      scanner = new Scanner(manifestFile);
      final String KEY = "Implementation-Version: ";
      while(scanner.hasNextLine()) {
        String line = scanner.nextLine();
        // The first matching line wins, and its remainder is taken as is, e.g.
        // "Implementation-Version: 4.2" yields "4.2".
        if (line.startsWith(KEY)) {
          version = line.substring(KEY.length());
          log.debug("Version found in manifest: '" + version + "'");
          break;
        }
      }
    } catch (FileNotFoundException ex) {
      log.error("FileNotFoundException", ex);
    } finally {
      // The Scanner is closed in finally so that the file handle is released after a break, an
      // exception or a normal end.
      if (scanner != null) {
        scanner.close();
      }
    }
    return version;
  }
}
