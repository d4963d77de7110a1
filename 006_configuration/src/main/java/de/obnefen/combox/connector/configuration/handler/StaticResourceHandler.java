package de.obnefen.combox.connector.configuration.handler;

import com.sun.net.httpserver.HttpExchange;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import lombok.SneakyThrows;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import de.obnefen.combox.connector.ConnectorContext;

/**
 * Delivers static resources.
 */
public class StaticResourceHandler {

  /**
   * Handler logger.
   */
  private static final Logger log = LoggerFactory.getLogger(StaticResourceHandler.class);

  /**
   * Resource file extensions (without '.') and MIME types.
   */
  private Map<String, String> mimeTypes = new HashMap<String, String>();

  /**
   * URL path prefix under which the static files can be retrieved.
   */
  private String urlPrefix;

  /**
   * Resource base classpath for locating the contents of the files.
   */
  private String resourceBase;

  /**
   * Creates a new static resource handler for files under the specified URL prefix.
   *
   * @param container Connector container.
   * @param urlPrefix URL path prefix for the static files.
   * @param resourceBase Resource base classpath for locating the contents of the files relative to the class loader root.
   */
  public StaticResourceHandler(ConnectorContext container, String urlPrefix, String resourceBase) {
    // Keys are lower-case and the lookup is case-sensitive, so "LOGO.PNG" is served as
    // application/octet-stream.
    this.mimeTypes.put("css", "text/css");
    this.mimeTypes.put("eot", "application/vnd.ms-fontobject");
    this.mimeTypes.put("gif", "image/gif");
    this.mimeTypes.put("htm", "text/html");
    this.mimeTypes.put("html", "text/html");
    this.mimeTypes.put("ico", "image/x-icon");
    this.mimeTypes.put("js", "text/javascript");
    this.mimeTypes.put("map", "text/xml");
    this.mimeTypes.put("otf", "application/x-font-opentype");
    this.mimeTypes.put("pdf", "application/pdf");
    this.mimeTypes.put("png", "image/png");
    this.mimeTypes.put("sfnt", "application/font-sfnt");
    this.mimeTypes.put("svg", "image/svg+xml");
    this.mimeTypes.put("ttf", "application/x-font-ttf");
    this.mimeTypes.put("txt", "text/plain");
    this.mimeTypes.put("woff", "application/font-woff");
    this.mimeTypes.put("woff2", "application/font-woff2");
    this.mimeTypes.put("xml", "text/xml");
    this.urlPrefix = urlPrefix;
    this.resourceBase = resourceBase;
  }

  /**
   * Handles requests for static resources.
   *
   * @param exchange Request and response wrapper.
   */
  @SneakyThrows
  public void handle(HttpExchange exchange) {
    String path = exchange.getRequestURI().getPath();
    // Only paths under the configured prefix are served. Anything else is answered with 404.
    if (!path.startsWith(this.urlPrefix)) {
      log.warn("Request URL path '{}' does not have prefix '{}', misconfigured dispatcher", path, this.urlPrefix);
      ResponseWriter.sendNotFound(exchange, path);
      return;
    }
    // For example, prefix "/media" and path "/media/css/layout.css" give "/css/layout.css".
    String resourceFile = path.substring(this.urlPrefix.length());
    InputStream resource = openResource(resourceFile);
    if (resource == null) {
      log.warn("Requested resource file '{}' does not exist", resourceFile);
      ResponseWriter.sendNotFound(exchange, path);
      return;
    }
    try {
      log.debug("Sending content of ressource file '{}'", resourceFile);
      exchange.getResponseHeaders().add("Content-Type", getMimeType(resourceFile));
      // A length of 0 selects chunked encoding, because the resource size is not known in advance.
      exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, 0);
      OutputStream o = exchange.getResponseBody();
      byte[] buffer = new byte[1024];
      int n;
      // read() on a non-empty buffer returns at least 1 byte or -1 at end of stream, so the loop
      // ends at end of stream.
      while ((n = resource.read(buffer)) > 0) {
        o.write(buffer, 0, n);
      }
      o.flush();
    } finally {
      resource.close();
    }
  }

  /**
   * Opens an input stream to the file relative to the base classpath.
   *
   * @param file File name relative to the classpath-based resource base path.
   * @return Input stream to the file, or NULL if the specified file could not be found (HTTP 404).
   */
  private InputStream openResource(String file) {
    StringBuilder resourcePath = new StringBuilder();
    resourcePath.append(this.resourceBase);
    // This keeps exactly one slash between base and file. For example, base "web" and file
    // "/css/a.css" give "web/css/a.css", and base "web/" gives the same.
    if (resourcePath.charAt(resourcePath.length() - 1) != '/') {
      resourcePath.append('/');
    }
    if (file.startsWith("/")) {
      resourcePath.append(file, 1, file.length());
    } else {
      resourcePath.append(file);
    }
    return getClass().getClassLoader().getResourceAsStream(resourcePath.toString());
  }

  /**
   * Gets the MIME type for a resource file.
   *
   * @param file File name.
   * @return MIME type.
   */
  private String getMimeType(String file) {
    String extension = null;
    // Only the text after the last dot counts. For example, "jquery.min.js" gives "js". Without a
    // dot the key is null, the HashMap lookup returns null, and application/octet-stream is used.
    int dotPos = file.lastIndexOf('.');
    if (dotPos >= 0) {
      extension = file.substring(dotPos + 1);
    }
    String mimeType = this.mimeTypes.get(extension);
    return mimeType != null ? mimeType : "application/octet-stream";
  }
}
