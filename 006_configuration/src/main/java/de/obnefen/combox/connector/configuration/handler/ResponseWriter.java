package de.obnefen.combox.connector.configuration.handler;

import com.sun.net.httpserver.HttpExchange;

import de.obnefen.combox.connector.ConnectorContext;
import de.obnefen.combox.connector.Setting;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.util.Locale;

import lombok.SneakyThrows;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import de.obnefen.combox.support.Validate;
import de.obnefen.combox.support.TextUtils;

/**
 * Support class for writing HTTP responses.
 */
public abstract class ResponseWriter {
  /** Logger for this class. */
  private static final Logger log = LoggerFactory.getLogger(ResponseWriter.class);

  /**
   * Sends a 404 error response.
   *
   * @param exchange Request and response wrapper.
   * @param path Path of the object associated with the request that could not be found.
   */
  @SneakyThrows
  public static void sendNotFound(HttpExchange exchange, String path) {
    // A length of 0 selects chunked encoding, because the page size is not known before it is
    // written.
    exchange.sendResponseHeaders(HttpURLConnection.HTTP_NOT_FOUND, 0);

    PrintWriter w = new PrintWriter(new OutputStreamWriter(exchange.getResponseBody(), "UTF-8"));
    try {
      w.println("<!DOCTYPE html PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\" \"http://www.w3.org/TR/html4/loose.dtd\">");
      w.println("<html>");
      w.println("<head>");
      w.println("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">");
      w.println("<link type=\"text/css\" rel=\"stylesheet\" href=\"/media/css/layout.css\" />");
      w.println("<title>Error 404: Object not found</title>");
      w.println("</head>");
      w.println("<body>");
      w.println("<h1>Error 404: Object not found!</h1>");
      // The path comes from the request URL and is escaped before it is put into HTML.
      w.println("<p>URL: " + TextUtils.escapeHtml(path) + "</p>");
      w.println("</body>");
      w.println("</html>");
    } finally {
      // The writer is flushed but not closed here.
      w.flush();
    }
  }

  /**
   * Sends a 503 error response.
   *
   * @param exchange Exchange from which the original request can be read.
   * @param message Error message.
   * @param contentType Content type or NULL.
   */
  @SneakyThrows
  public static void sendServiceUnavailable(HttpExchange exchange, String message, String contentType) {
    Validate.requireNotNull(exchange, "Exchange");
    Validate.requireNotNull(message, "Message");
    // A null or blank content type falls back to text/plain.
    if (StringUtils.isBlank(contentType)) {
      contentType = "text/plain";
    }
    exchange.getResponseHeaders().add("Content-Type", contentType);
    byte[] bytes = message.getBytes("UTF-8");
    // The declared length must be the byte count of the body, not the character count. For
    // example, "ä" is 1 char but 2 UTF-8 bytes.
    exchange.sendResponseHeaders(HttpURLConnection.HTTP_UNAVAILABLE, bytes.length);
    OutputStream os = exchange.getResponseBody();
    try {
      os.write(bytes);
    } finally {
      os.flush();
    }
  }

  /**
   * Sends a JSON response.
   *
   * @param exchange Exchange from which the original request can be read.
   * @param json JSON-formatted message.
   */
  @SneakyThrows
  public static void sendJson(HttpExchange exchange, String json) {
    Validate.requireNotNull(exchange, "Exchange");
    Validate.requireNotNull(json, "Message");
    // The charset in the header matches the getBytes("UTF-8") encoding used below.
    exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
    byte[] bytes = json.getBytes("UTF-8");
    exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, bytes.length);
    OutputStream os = exchange.getResponseBody();
    try {
      os.write(bytes);
    } finally {
      os.flush();
    }
  }

  /**
   * Sends a HTTP 301 redirect.
   *
   * @param exchange Request and response wrapper.
   * @param url Redirect URL.
   * @throws IOException If an I/O error occurs.
   */
  public static void redirect(HttpExchange exchange, String url) throws IOException {
    exchange.getResponseHeaders().add("Location", url);
    // A length of -1 means the response has no body.
    exchange.sendResponseHeaders(HttpURLConnection.HTTP_MOVED_PERM, -1);
  }

  /**
   * Gets a localized message, optionally escaped for HTML.
   *
   * @param container Connector container.
   * @param escapeForHtml Whether to escape the message for HTML.
   * @param tag Message tag.
   * @param arguments Tag arguments.
   * @return Localized message.
   */
  public static String getLocalizedMessage(ConnectorContext container, boolean escapeForHtml, String tag, Object... arguments) {
    // The locale is read from the settings on every call, so a locale change takes effect on the
    // next message.
    String message = container.getMessage(container.getSetting(Setting.connectorLocale), tag, arguments);
    if (escapeForHtml) {
      message = TextUtils.escapeHtml(message);
    }
    return message;
  }
}
