package de.obnefen.combox.connector.configuration.handler;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;

import de.obnefen.combox.connector.ConnectorContext;
import de.obnefen.combox.connector.Setting;
import de.obnefen.combox.connector.configuration.message.Message;
import de.obnefen.combox.connector.configuration.message.MessageType;
import de.obnefen.combox.connector.configuration.message.ProxySetting;

import java.io.IOException;
import java.io.StringWriter;
import java.net.ProxySelector;
import java.util.HashMap;
import java.util.Map;

import lombok.SneakyThrows;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.ProxyAuthenticationStrategy;
import org.apache.http.impl.conn.SystemDefaultRoutePlanner;
import org.apache.http.protocol.HTTP;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import de.obnefen.combox.connector.crypto.HttpClientFactory;

/**
 * Web handler for the proxy settings tab on the admin page.
 */
public class ProxySettingsHandler extends AbstractSettingsHandler {

  /**
   * Handler logger.
   */
  private static final Logger log = LoggerFactory.getLogger(ProxySettingsHandler.class);

  /**
   * Creates a new proxy settings handler.
   *
   * @param container Connector container.
   */
  public ProxySettingsHandler(ConnectorContext container) {
    super(container);
  }

  /**
   * Handles proxy settings GET (fetch current settings) and POST (save new settings) requests.
   *
   * @param exchange Request and response wrapper.
   */
  @Override
  @SneakyThrows
  public void handle(HttpExchange exchange) {
    // A fresh mapper and writer are used for each request. The finally block always serializes
    // proxySetting, so GET, POST, failures and any other method all get a JSON reply with status
    // 200. For any other method the reply is an empty ProxySetting.
    ObjectMapper mapper = new ObjectMapper();
    StringWriter writer = new StringWriter();
    ProxySetting proxySetting = new ProxySetting();
    try {
      if (exchange.getRequestMethod().equalsIgnoreCase("GET")) {
        // Fetch proxy settings
        proxySetting.type = container.getSetting(Setting.proxyType);
        proxySetting.host = container.getSetting(Setting.proxyHost);
        proxySetting.port = container.getSetting(Setting.proxyPort);
        proxySetting.pacUrl = container.getSetting(Setting.proxyPacUrl);
        // A missing user is returned as "" so the form gets a string and not null.
        String user = container.getSetting(Setting.proxyUser);
        proxySetting.user = StringUtils.isEmpty(user) ? "" : user;
        String password = container.getSetting(Setting.proxyPassword);
        // Write fixed length placeholder only if a password is set
        proxySetting.password = StringUtils.isEmpty(password) ? "" : MASKED_PASSWORD;
      } else if (exchange.getRequestMethod().equalsIgnoreCase("POST")) {
        // Save new proxy settings
        proxySetting = mapper.readValue(exchange.getRequestBody(), ProxySetting.class);
        proxySetting.deleteMessages();
        if (validate(proxySetting)) {
          // Settings are stored only after a ping through the submitted proxy succeeds. Failed
          // validation or a failed ping leaves the stored settings unchanged and returns the
          // messages instead.
          boolean pingSucceeded = testConnection(proxySetting);
          if (pingSucceeded) {
            log.warn("Ping connection test successful. Saving new proxy settings ...");
            Map<Setting<?>, Object> properties = new HashMap<>();
            properties.put(Setting.proxyType, proxySetting.type);
            properties.put(Setting.proxyHost, proxySetting.host);
            properties.put(Setting.proxyPort, proxySetting.port);
            properties.put(Setting.proxyPacUrl, proxySetting.pacUrl);
            properties.put(Setting.proxyUser, proxySetting.user);
            // The placeholder sent on GET means "keep the current password". When it comes back
            // unchanged, Setting.proxyPassword is left out of the map, so the stored value stays. An
            // empty string is still stored.
            if (!MASKED_PASSWORD.equals(proxySetting.password)) {
              properties.put(Setting.proxyPassword, proxySetting.password);
            }
            // The password is masked before the object is written back, so the reply never echoes
            // the submitted password.
            proxySetting.password = StringUtils.isEmpty(proxySetting.password) ? "" : MASKED_PASSWORD;
            container.applySettings(properties);
            proxySetting.messages.add(new Message(MessageType.SUCCESS, translate("adminpage.settings.proxytest.response.good")));
          } else {
            log.warn("Ping connection test not successful. New proxy settings not saved.");
            proxySetting.messages.add(new Message(MessageType.DANGER, translate("adminpage.settings.proxytest.response.fail")));
          }
        }
      }
    } catch (Exception e) {
      // Any failure, including an unparseable request body, is reported to the client as a DANGER
      // message with the exception text as is.
      log.debug("Error in settings", e);
      proxySetting.messages.add(new Message(MessageType.DANGER, e.getMessage()));
    } finally {
      mapper.writeValue(writer, proxySetting);
      ResponseWriter.sendJson(exchange, writer.toString());
    }
  }

  /**
   * Validates the proxy settings.
   *
   * @param proxySetting Proxy settings
   * @return {@code true} if the settings are valid, {@code false} if the settings are invalid.
   */
  private boolean validate(ProxySetting proxySetting) {
    // "direct" and unknown types pass without checks. A null type makes the string switch throw
    // NullPointerException, which handle() turns into a DANGER message.
    boolean result = true;
    switch (proxySetting.type) {
      case "direct":
      default:
        break;
      case "wpad":
        // check proxy login credentials
        if (!validateCredentials(proxySetting)) result = false;
        // copy field messages to message list
        moveFieldMessages(proxySetting);
        break;
      case "pac":
        // check proxy login credentials
        if (!validateCredentials(proxySetting)) result = false;

        String pacUrl = proxySetting.pacUrl;
        if (StringUtils.isBlank(pacUrl)) {
          String message = String.format(translate("adminpage.settings.msg.missingEntry"), translate("adminpage.settings.proxyType.pac"));
          proxySetting.fieldMessages.put("pacUrl", new Message(MessageType.DANGER, message));
          result = false;
        }
        // copy field messages to message list
        moveFieldMessages(proxySetting);

        if (pacUrl == null) {
          String message = translate("adminpage.settings.proxyType.pac.msg.urlMissing");
          proxySetting.fieldMessages.put("pacUrl", new Message(MessageType.DANGER, message));
          result = false;
        }

        break;
      case "manual":
        String host = proxySetting.host;
        if (StringUtils.isBlank(host)) {
          String message = String.format(translate("adminpage.settings.msg.missingEntry"), translate("adminpage.settings.proxyHost"));
          proxySetting.fieldMessages.put("host", new Message(MessageType.DANGER, message));
          result = false;
        }

        // StringUtils.isNumeric accepts only digits, so "", "-1" and "+80" count as a missing
        // entry. Digit strings beyond Integer.MAX_VALUE throw NumberFormatException, which
        // handle() catches. "0" reaches the not-positive branch.
        Integer port = proxySetting.port != null && StringUtils.isNumeric(proxySetting.port) ? new Integer(proxySetting.port) : null;
        if (port == null) {
          String message = String.format(translate("adminpage.settings.msg.missingEntry"), translate("adminpage.settings.proxyPort"));
          proxySetting.fieldMessages.put("port", new Message(MessageType.DANGER, message));
          result = false;
        } else if (port < 1) {
          String message = translate("adminpage.settings.proxyPort.msg.notPositive", port);
          proxySetting.fieldMessages.put("port", new Message(MessageType.DANGER, message));
          result = false;
        }
        // check proxy login credentials
        if (!validateCredentials(proxySetting)) result = false;
        // copy field messages to message list
        moveFieldMessages(proxySetting);
        break;
    }
    return result;
  }

  /**
   * Checks that user and password are either both present or both missing.
   *
   * @param proxySetting Proxy settings
   * @return {@code true} if the settings are valid, {@code false} if the settings are invalid.
   */
  private boolean validateCredentials(ProxySetting proxySetting) {
    // Blank counts as missing, so a user of only spaces is treated like no user. Both blank or
    // both set is valid.
    boolean result = true;
    if (StringUtils.isBlank(proxySetting.user) && StringUtils.isNotBlank(proxySetting.password)) {
      String message = String.format(translate("adminpage.settings.msg.missingEntry"), translate("adminpage.settings.proxyUser"));
      proxySetting.fieldMessages.put("user", new Message(MessageType.DANGER, message));
      result = false;
    } else if (StringUtils.isNotBlank(proxySetting.user) && StringUtils.isBlank(proxySetting.password)) {
      String message = String.format(translate("adminpage.settings.msg.missingEntry"), translate("adminpage.settings.proxyPassword"));
      proxySetting.fieldMessages.put("password", new Message(MessageType.DANGER, message));
      result = false;
    }
    return result;
  }

  /**
   * Send a ping to the server with the new proxy settings.
   *
   * @param proxySetting Proxy settings
   * @return {@code true} If connection test was successful, {@code false} otherwise.
   */
  private boolean testConnection(ProxySetting proxySetting) {
    // This tests the submitted settings, not the stored ones, by posting a fixed relay ping to
    // the relay URL. A placeholder password stands for the stored password. Only status 200 counts as
    // success. Every exception is logged and turned into false, so nothing propagates to handle().
    String pw = MASKED_PASSWORD.equals(proxySetting.password) ? container.getSetting(Setting.proxyPassword) : proxySetting.password;
    String user = proxySetting.user;
    String urlPing = container.getSetting(Setting.relayUrl);
    CloseableHttpClient httpClient = null;
    HttpResponse response = null;
    try {
      ProxySelector proxySelector = container.getComponents().getLicense().getProxySelector(proxySetting.type, proxySetting.host, proxySetting.port, proxySetting.pacUrl);
      if (proxySelector == null) {
        log.error("ProxySelector is null");
        return false;
      }
      HttpClientBuilder clientBuilder = HttpClientFactory.defaultHttpClientBuilder().setRoutePlanner(new SystemDefaultRoutePlanner(proxySelector));
      // Credentials and the proxy auth strategy are set only when both user and password are
      // non-empty.
      if (StringUtils.isNotEmpty(user) && StringUtils.isNotEmpty(pw)) {
        clientBuilder.setDefaultCredentialsProvider(HttpClientFactory.credentialsProvider(user, pw));
        clientBuilder.setProxyAuthenticationStrategy(new ProxyAuthenticationStrategy());
      }
      httpClient = clientBuilder.build();
      HttpPost httpping = new HttpPost(urlPing);
      httpping.setHeader(HTTP.CONTENT_TYPE, "application/xml");
      String pingString = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><relay-message version=\"2.0\" request-id=\"0\"><ping /></relay-message>";
      // The bytes are encoded as UTF-8 to match the encoding declared in the XML prolog.
      HttpEntity pingEntity = new ByteArrayEntity(pingString.getBytes("UTF-8"));
      httpping.setEntity(pingEntity);
      // Get the server's response
      response = httpClient.execute(httpping);
      // Check result
      if (response == null) {
        log.error("Ping response is null");
        return false;
      }
      if (response.getStatusLine() == null) {
        log.error("StatusLine is null");
        return false;
      }
      int statusCode = response.getStatusLine().getStatusCode();
      if (statusCode != 200) {
        log.error(statusCode + ": cannot connect " + urlPing);
        return false;
      }
      log.debug(statusCode + ": " + urlPing + " @@ working");
      return true;
    } catch (Exception ex) {
      log.error("Error while initiating http: " + ex, ex);
      return false;
    } finally {
      if (response != null) {
        response.getEntity();
      }
      // A failure to close is only logged, so it cannot replace the result already decided in the
      // try block.
      try {
        if (httpClient != null) {
          httpClient.close();
        }
      } catch (IOException ex) {
        log.error("Failed to close http test " + ex);
      }
    }
  }
}
